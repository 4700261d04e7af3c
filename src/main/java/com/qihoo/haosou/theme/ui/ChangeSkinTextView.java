/*
 * Keeps a TextView's text color, background, hint color and alpha in step with the current skin.
 * Names come from XML attributes, or for color and drawable only, the three-argument constructor.
 * The view is registered with ThemeController under "global" from attach to detach, and
 * onSwitchSkin resolves each non-empty name against the given SkinResources. Each property is
 * applied in its own try block, so one missing resource does not stop the rest, and views that opt
 * out of night mode use the day theme where it loads.
 */
package com.qihoo.haosou.theme.ui;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import com.qihoo.haosou.common.theme.SkinResources;
import com.qihoo.haosou.common.theme.SkinSwitchable;
import com.qihoo.haosou.common.theme.ThemeController;
import com.qihoo.haosou.common.theme.ThemeManager;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.haosou.ui.resource.R;

public class ChangeSkinTextView extends TextView implements SkinSwitchable{
    String skinColor;
    String skinDrawable;
    String skinHintColor;
    /**
     * Only checked for emptiness; its value never picks the resource, which is the fixed
     * around_viewAlpha string.
     */
    private String skinalpha;
    private boolean isSupportNightMode=true;

    public ChangeSkinTextView(Context context) {
        super(context);
    }
    /**
     * Leaves hint color and alpha unset, so only text color and background follow the skin.
     */
    public ChangeSkinTextView(final Context context, String skinColor,String skindrawable){
        super(context);
        Init(skinColor,skindrawable);
    }
    public ChangeSkinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context, attrs);
    }

    public ChangeSkinTextView(Context context, AttributeSet attrs,
                              int defStyle) {
        super(context, attrs, defStyle);
        Init(context, attrs);
    }
    /**
     * Reads color, drawable, hint color and alpha names from DataDrive, then nightModeSupport from
     * RichViewAttrs defaulting to true, recycling each TypedArray before obtaining the next.
     */
    private void Init(final Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DataDrive);
        skinColor = a.getString(R.styleable.DataDrive_skincolor);
        skinDrawable = a.getString(R.styleable.DataDrive_skindrawable);
        skinHintColor = a.getString(R.styleable.DataDrive_skinhintcolor);
        skinalpha = a.getString(R.styleable.DataDrive_skinalpha);
        a.recycle();
        a = context.obtainStyledAttributes(attrs,
                R.styleable.RichViewAttrs);
        isSupportNightMode=a.getBoolean(R.styleable.RichViewAttrs_nightModeSupport,true);
        a.recycle();

    }
    private void Init(String skinColor,String skindrawable){
        this.skinColor =skinColor;
        this.skinDrawable = skindrawable;
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        ThemeController.getInstance().register("global",this);
    }
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeController.getInstance().unregister(this);
    }
    @TargetApi(11)
    @Override
    public void onSwitchSkin(SkinResources mSkin) {
        if(!isSupportNightMode){
            try{
            // If this throws, the error is logged and the incoming skin is kept.
            mSkin=ThemeManager.getInstance().getTheme("theme_day").getResources("global");
            }catch(Exception e){
                LogUtils.e(e);
            }
        }
        if (!TextUtils.isEmpty(skinColor)) {
            try{
            // Unlike the later steps, a failure here is not logged and the previous text color
            // stays.
            setTextColor(mSkin.getColor(mSkin.toId("com.qihoo.haosou.R$color." + skinColor)));
            }catch(Exception e){

            }
        }
        if(!TextUtils.isEmpty(skinDrawable)) {
            try{
                // Looks the name up in the drawable namespace, so skinDrawable must name a
                // drawable entry rather than a color.
                setBackgroundDrawable(mSkin.getDrawable(mSkin.toId("com.qihoo.haosou.R$drawable." + skinDrawable)));
            }catch(Exception e){
                LogUtils.e(e);
            }
        }
        if(!TextUtils.isEmpty(skinHintColor)){
            try{
                setHintTextColor(mSkin.getColor(mSkin.toId("com.qihoo.haosou.R$color." + skinHintColor)));
            }catch(Exception e){
                LogUtils.e(e);
            }
        }
        if(!TextUtils.isEmpty(skinalpha)){
            try{
                // The string resource is parsed as a float, e.g. "0.5" gives alpha 0.5; a
                // non-numeric value throws NumberFormatException, which is logged and leaves the
                // opacity as it was.
                float alpha=Float.parseFloat(mSkin.getString(mSkin.toId("com.qihoo.haosou.R$string.around_viewAlpha")));
                // Up to and including HONEYCOMB, opacity is applied with a zero-length
                // AlphaAnimation whose start and end are both alpha and whose fillAfter holds that
                // state; newer versions set the view's alpha property directly.
                if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB){
                    AlphaAnimation anmimationAlpha = new AlphaAnimation(alpha,alpha);
                    anmimationAlpha.setDuration(0);
                    anmimationAlpha.setFillAfter(true);
                    ChangeSkinTextView.this.startAnimation(anmimationAlpha);
                }else{
                    setAlpha(alpha);
                }
            }catch (Exception e){
                LogUtils.e(e);
            }
        }
    }
}
