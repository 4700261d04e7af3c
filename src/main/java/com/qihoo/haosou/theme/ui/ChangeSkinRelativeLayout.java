/*
 * Gives a RelativeLayout a background that follows the app's current skin. Skin color and drawable
 * names come from XML attributes or the three-argument constructor. While the view is attached it
 * is registered with ThemeController under "global", and onSwitchSkin resolves those names against
 * the supplied SkinResources and applies them. Views that opt out of night mode use the day
 * theme's resources whenever those can be loaded.
 */
package com.qihoo.haosou.theme.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.qihoo.haosou.common.theme.SkinResources;
import com.qihoo.haosou.common.theme.SkinSwitchable;
import com.qihoo.haosou.common.theme.ThemeController;
import com.qihoo.haosou.common.theme.ThemeManager;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.haosou.ui.resource.R;

public class ChangeSkinRelativeLayout extends RelativeLayout implements SkinSwitchable {
    /**
     * Holds resource entry names, not ids; null or empty leaves that part of the background
     * untouched.
     */
    private String skincolor;
    private String skindrawable;
    /**
     * Defaults to true and is turned off only by the XML attribute or setIsSupportNightMode, so
     * views built in code follow night mode.
     */
    private boolean isSupportNightMode = true;

    public ChangeSkinRelativeLayout(Context context) {
        super(context);
    }
    public ChangeSkinRelativeLayout(Context context, String skincolor, String skindrawable) {
        super(context);
        this.skincolor = skincolor;
        this.skindrawable = skindrawable;
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registration lasts from attach to detach, so a detached view receives no skin switches
        // and the controller does not keep holding it once it leaves the window.
        ThemeController.getInstance().register("global", this);
    };

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        ThemeController.getInstance().unregister(this);

    }
    public ChangeSkinRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        Init(context, attrs);
    }

    public ChangeSkinRelativeLayout(Context context, AttributeSet attrs,
                                    int defStyle) {
        super(context, attrs, defStyle);
        Init(context, attrs);
    }

    /**
     * Reads two separate styleables and recycles each TypedArray before obtaining the next; a
     * missing nightModeSupport attribute yields true.
     */
    private void Init(final Context context, AttributeSet attrs) {
        TypedArray a = context.obtainStyledAttributes(attrs,
                R.styleable.DataDrive);
        skindrawable = a.getString(R.styleable.DataDrive_skindrawable);
        skincolor = a.getString(R.styleable.DataDrive_skincolor);
        a.recycle();
        a = context.obtainStyledAttributes(attrs,
                R.styleable.RichViewAttrs);
        isSupportNightMode=a.getBoolean(R.styleable.RichViewAttrs_nightModeSupport,true);
        a.recycle();
    }

    public void setIsSupportNightMode(boolean isSupportNightMode){
        this.isSupportNightMode=isSupportNightMode;
    }

    @Override
    public void onSwitchSkin(SkinResources mSkin) {
        // When the view opts out, the incoming skin is replaced by the day theme's "global"
        // resources; if that lookup throws, the error is logged and the supplied skin is used.
        if(!isSupportNightMode){
            try{
                mSkin= ThemeManager.getInstance().getTheme("theme_day").getResources("global");
            }catch(Exception e){
                LogUtils.e(e);
            }
        }
        try{
            if (!TextUtils.isEmpty(skincolor)) {
                // The id is found by a fully qualified name, e.g. skincolor "bg_main" becomes the
                // R$color class name plus ".bg_main"; any failure here leaves the previous
                // background without logging.
                setBackgroundColor(mSkin.getColor(mSkin.toId("com.qihoo.haosou.R$color." + skincolor)));
            }
        }catch(Exception e){
        }
        try{
            // Runs after the color step, so when both names are set the drawable replaces the
            // color; its own try block means a failed color lookup does not stop it.
            if(!TextUtils.isEmpty(skindrawable)) {
                setBackgroundDrawable(mSkin.getDrawable(mSkin.toId("com.qihoo.haosou.R$drawable." + skindrawable)));
            }
        }catch(Exception e){
        }
    }

}
