/*
 * A pull-to-refresh header with one image that spins without end while a refresh runs.
 * onUIRefreshBegin starts a fresh rotation at 600 ms per turn, and onUIReset cancels it. Its own
 * visibility is tied to the optional mask view. Setting a mask hides the header,
 * onUIRefreshPrepare shows both, and onUIReset or setMaskHeaderVisible(false) hides both; without
 * a mask these calls leave visibility alone.
 */
package com.qihoo.souplugin.view.ultrapulltorefresh;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.qihoo.souplugin.R;
import com.qihoo.souplugin.view.ultrapulltorefresh.indicator.PtrIndicator;

/**
 * 描述："下拉刷新"效果，旋转loading
 */
public class PtrRotationHeader extends FrameLayout implements PtrUIHandler {
    private final String TAG = "ptr";
    ImageView img;
    /**
     * Replaced on each onUIRefreshBegin; only the latest one is cancelled in onUIReset.
     */
    private ObjectAnimator rotateAnim;
    private View maskHeadrView;

    public PtrRotationHeader(Context context) {
        super(context);
        initView(context);
    }

    public PtrRotationHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context){
        inflate(context, R.layout.ptr_header,this);
        img = (ImageView) findViewById(R.id.ptr_header_img);
    }


    @Override
    public void onUIReset(PtrFrameLayout ptrFrameLayout) {
        Log.e(TAG, "onUIReset..");
        if(rotateAnim!=null)
            rotateAnim.cancel();
        // clearAnimation affects only view animations, not the ObjectAnimator, so rotateAnim is
        // cancelled separately above.
        img.clearAnimation();
        if(maskHeadrView!=null) {
            Log.i(TAG, "invisible");
            setVisibility(View.INVISIBLE);
            maskHeadrView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUIRefreshPrepare(PtrFrameLayout ptrFrameLayout) {
        Log.e(TAG, "onUIRefreshPrepare..");
        if(maskHeadrView!=null) {
            setVisibility(View.VISIBLE);
            maskHeadrView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onUIRefreshBegin(PtrFrameLayout ptrFrameLayout) {
        Log.e(TAG, "onUIRefreshBegin..");
        // 0 to 360 degrees over 600 ms, repeated forever with linear timing: a steady 600 degrees
        // per second.
        rotateAnim = ObjectAnimator.ofFloat(img,"rotation",0, 360);
        rotateAnim.setDuration(600);
        rotateAnim.setRepeatCount(Animation.INFINITE);
        rotateAnim.setInterpolator(new LinearInterpolator());
        rotateAnim.start();
    }

    @Override
    public void onUIRefreshComplete(PtrFrameLayout ptrFrameLayout) {
        Log.e(TAG, "onUIRefreshComplete..");
    }

    @Override
    public void onUIPositionChange(PtrFrameLayout ptrFrameLayout, boolean isUnderTouch, byte status, PtrIndicator ptrIndicator) {

    }

    /**
     * Hides the header at once; it stays hidden until onUIRefreshPrepare shows it together with
     * the mask.
     */
    public void setMaskHeader(View view) {
        maskHeadrView=view;
        Log.i(TAG,"invisible");
        setVisibility(View.INVISIBLE);
    }

    /**
     * Only false has an effect, and only when a mask is set and currently VISIBLE. Passing true,
     * or a mask that is already hidden, leaves both views as they are.
     */
    public void setMaskHeaderVisible(boolean isVisible)
    {
        if((isVisible==false)&&(maskHeadrView!=null)) {
            if (maskHeadrView.getVisibility() == VISIBLE) {
                Log.i(TAG, "invisible");
                setVisibility(View.INVISIBLE);
                maskHeadrView.setVisibility(View.GONE);
            }
        }
    }
}
