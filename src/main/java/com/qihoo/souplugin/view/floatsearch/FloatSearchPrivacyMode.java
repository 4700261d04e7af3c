/*
 * Switch row that shows and sets privacy mode, which is stored through Config. Before its first
 * draw the switch is synced to Config without firing its listener, and that pre-draw listener then
 * removes itself. A user toggle stores the new value at once, then 300 ms later switches the theme
 * and posts an OnPrivacyTheme event on the event bus. onChangePrivacyMode lets outside code move
 * the switch to match a new value.
 */
package com.qihoo.souplugin.view.floatsearch;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.CompoundButton;

import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.common.eventdefs.GlobalEvents;
import com.qihoo.haosou.common.theme.ThemeController;
import com.qihoo.haosou.theme.ui.ChangeSkinRelativeLayout;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin.properties.Config;
import com.qihoo.souplugin.view.SwitchButton;

public class FloatSearchPrivacyMode extends ChangeSkinRelativeLayout {
    private Context mCntext;
    private SwitchButton mPrivacy_checkbox;
    /**
     * Runs once, just before the first draw, so the switch reflects any change to Config made
     * after construction; returning true lets that draw go ahead.
     */
    private ViewTreeObserver.OnPreDrawListener mOnPreDrawListener = new ViewTreeObserver.OnPreDrawListener() {
        @Override
        public boolean onPreDraw() {
            mPrivacy_checkbox.setCheckedImmediatelyNoEvent(Config.isPrivacyMode());
            getViewTreeObserver().removeOnPreDrawListener(this);
            return true;
        }
    };

    public FloatSearchPrivacyMode(Context context) {
        super(context);
        mCntext = context;
        init();
    }

    public FloatSearchPrivacyMode(Context context, AttributeSet attrs) {
        super(context, attrs);
        mCntext = context;
        init();
    }

    public FloatSearchPrivacyMode(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mCntext = context;
        init();
    }

    private void init() {
        View v = LayoutInflater.from(mCntext).inflate(R.layout.privacy_search_tips, this, true);
        mPrivacy_checkbox = (SwitchButton) findViewById(R.id.privacy_checkbox);
        ViewTreeObserver observer = v.getViewTreeObserver();
        observer.addOnPreDrawListener(mOnPreDrawListener);
        mPrivacy_checkbox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, final boolean isChecked) {
                Config.setPrivacyMode(isChecked);
                // The delayed task reads Config when it runs rather than using the captured
                // isChecked, so after quick toggles each pending task applies the latest stored
                // value.
                FloatSearchPrivacyMode.this.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (Config.isPrivacyMode()) {
                            ThemeController.getInstance().switchTheme("theme_privacy");
                        } else {
                            ThemeController.getInstance().switchTheme("theme_day");
                        }
                        QEventBus.getEventBus().post(new GlobalEvents.OnPrivacyTheme(Config.isPrivacyMode(),1));
                    }
                }, 300);

            }
        });
    }

    public void onChangePrivacyMode(boolean isChecked) {
        if (mPrivacy_checkbox != null) {
            // XOR is false when the switch already matches, e.g. checked true with isChecked true,
            // and the method returns untouched; otherwise the switch is moved through
            // setCheckedImmediatelyNoEvent rather than the plain setter.
            if (!(mPrivacy_checkbox.isChecked() ^ isChecked)) {
                return;
            } else {
                mPrivacy_checkbox.setCheckedImmediatelyNoEvent(isChecked);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

}
