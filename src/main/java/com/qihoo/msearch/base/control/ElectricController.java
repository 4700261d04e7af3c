/*
 * Drives the ImageView that toggles electric-eye prompts during navigation. The on/off state is
 * read from the "key_electric_eye" setting, which defaults to true, shown as one of two icons and
 * pushed to the map mediator. A click flips the state, and it is saved and sent to the mediator
 * only when a mediator exists. The dark or light background is applied on the view's message
 * queue. reinitAfterSetMainView binds a new view, reapplies the remembered theme, and on
 * pre-KitKat devices resets the layout size and margin.
 */
package com.qihoo.msearch.base.control;

import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.LogUtils;
import com.qihoo.msearch.base.utils.SettingManager;
import com.qihoo.msearch.map.R;
import com.qihoo.sdk.report.QHStatAgent;

public class ElectricController extends ViewController<ImageView> implements
        View.OnClickListener {

    private boolean isEyeEnabled;
    /**
     * Written by setIconHide and setIconShow but never read in this class.
     */
    private boolean isVisible;
    private boolean isDark;
    private String tag;

    @Override
    protected void initAfterSetMainView(ImageView imageView) {
        isEyeEnabled = SettingManager.getInstance().getBoolean(
                "key_electric_eye", true);
        mainView.setImageResource(isEyeEnabled ? R.drawable.ic_elec_eye
                : R.drawable.ic_elec_eye_close);
        imageView.setOnClickListener(this);
        // Unlike the reinit path, the first bind does not apply the dark or light background.
        if (mapMediator != null) {
            mapMediator.enableEEyePrompt(isEyeEnabled);
        }

    }

    public void reinitAfterSetMainView(ImageView view) {
        this.mainView = view;
        isEyeEnabled = SettingManager.getInstance().getBoolean(
                "key_electric_eye", true);
        mainView.setImageResource(isEyeEnabled ? R.drawable.ic_elec_eye
                : R.drawable.ic_elec_eye_close);
        view.setOnClickListener(this);
        // Reapplies the last remembered theme, so a swapped view keeps the night or day
        // background.
        onLightChanged(isDark);
        if (mapMediator != null) {
            mapMediator.enableEEyePrompt(isEyeEnabled);
        }

        // Below API 19 the XML layout params are replaced by a square sized from
        // traffic_control_side with a 67dp top margin; this assumes the parent is a
        // RelativeLayout.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                    (int) mainView
                            .getContext()
                            .getResources()
                            .getDimension(R.dimen.traffic_control_side),
                    (int) mainView
                            .getContext()
                            .getResources()
                            .getDimension(R.dimen.traffic_control_side));

            params.topMargin = DisplayUtils.dp2px(67);
            mainView.setLayoutParams(params);
        }

    }

    public boolean isEyeEnabled() {
        return isEyeEnabled;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The listener reacts only when the clicked view has the electricEye id, so a view bound
        // with another id ignores clicks.
        if (id == R.id.electricEye) {
            isEyeEnabled = !isEyeEnabled;
            mainView.setImageResource(isEyeEnabled ? R.drawable.ic_elec_eye
                    : R.drawable.ic_elec_eye_close);
            // With no mediator the icon and in-memory flag still flip, but nothing is saved, so
            // the next init reads back the old stored value.
            if (null != mapMediator) {
                SettingManager.getInstance()
                        .putBoolean(
                                "key_electric_eye",
                                isEyeEnabled);
                LogUtils.d("electricEye", " ==== " + isEyeEnabled);
                mapMediator.enableEEyePrompt(isEyeEnabled);
            }
            QHStatAgent.onEvent(mainView.getContext(), "cl_discov_eyeswitch");
        }
    }

    public void onLightChanged(final boolean isDark) {
        this.isDark = isDark;
        if (null != mainView) {
            // Posting defers the background change to the view's queue; the final isDark parameter
            // is captured, so the value at call time is used.
            mainView.post(new Runnable() {

                @Override
                public void run() {
                    if (isDark) {
                        mainView.setBackgroundDrawable(mainView.getResources()
                                .getDrawable(R.drawable.control_bg_night));

                    } else {
                        mainView.setBackgroundDrawable(mainView.getResources()
                                .getDrawable(R.drawable.traffic_control_bg));

                    }

                }
            });

        }

    }

    /**
     * Returns the stored tag string, not a boolean.
     */
    public String isTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setIconHide() {
        if (mainView != null) {
            mainView.setVisibility(View.GONE);
            isVisible = false;
        }
    }

    void setIconShow() {
        // isShown is also false when a parent is hidden; in that case this still sets VISIBLE and
        // marks isVisible true.
        if (mainView != null && !mainView.isShown()) {
            mainView.setVisibility(View.VISIBLE);
            isVisible = true;
        }
    }
}
