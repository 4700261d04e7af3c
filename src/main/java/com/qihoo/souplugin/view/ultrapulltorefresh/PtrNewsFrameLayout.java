/*
 * A PtrFrameLayout that installs a PtrRotationHeader both as its header view and, through
 * addPtrUIHandler, as a receiver of refresh callbacks. Every constructor runs initViews. The other
 * methods forward to that header: its top margin, the mask view shown and hidden with it, and
 * hiding that mask.
 */
package com.qihoo.souplugin.view.ultrapulltorefresh;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * 描述："下拉刷新"主界面UI容器
 */
public class PtrNewsFrameLayout extends PtrFrameLayout {

    private PtrRotationHeader mHeader;

    public PtrNewsFrameLayout(Context context) {
        super(context);
        initViews(context);
    }


    public PtrNewsFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public PtrNewsFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    private void initViews(Context context) {
        mHeader = new PtrRotationHeader(context);
        setHeaderView(mHeader);
        addPtrUIHandler(mHeader);
    }


    public PtrRotationHeader getHeader() {
        return mHeader;
    }

    public void refreshCompleteAnim(PtrNewsHeader.RefreshHeaderListener mListner) {

    }

    /**
     * The cast requires the header's layout params to be MarginLayoutParams. setLayoutParams is
     * called again so the changed margin takes effect.
     */
    public void setHeaderPosition(int headerTopMargin) {
        if(mHeader!=null) {
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) mHeader.getLayoutParams();
            lp.topMargin = headerTopMargin;
            mHeader.setLayoutParams(lp);
        }
    }

    public void setMaskHeader(View view) {
        mHeader.setMaskHeader(view);
    }

    public void resetMaskView() {
        mHeader.setMaskHeaderVisible(false);
    }
}
