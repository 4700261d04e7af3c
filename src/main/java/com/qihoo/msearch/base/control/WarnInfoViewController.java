/*
 * Shows or hides a traffic-sign icon during navigation. It maps the sign type in each guidance
 * update to a drawable, and it hides the icon on the dismiss messages that onYawn and
 * onStopNavigation post. The last sign and the dark or light mode are kept in fields, so
 * reInitMainView can apply them again to a new view. Work is done on the calling thread or on the
 * thread whose Looper the handler was built on.
 */
package com.qihoo.msearch.base.control;

import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHSignInfo;

/**
 * 导航中交通警示标志的icon
 */
public class WarnInfoViewController extends ViewController<ImageView> {
    /**
     * Holds the last sign passed to showWarnInfoaInternal, which can be null. reInitMainView reads
     * it back.
     */
    private QHSignInfo signInfo;
    /**
     * Holds the last value passed to onLightChanged, which reInitMainView reads back.
     */
    private boolean isDark;
    private ImageView warnInfoView;

    @Override
    protected void initAfterSetMainView(ImageView mainView) {
        // warnInfoView is the view that later updates act on. reInitMainView can replace it
        // without changing mainView.
        warnInfoView = mainView;
        warnInfoView.setClickable(true);
        warnInfoView.setVisibility(View.GONE);
    }

    /**
     * Binds a new view and replays the last sign and light mode so the replacement looks like the
     * old one.
     */
    public void reInitMainView(ImageView mainView) {
        warnInfoView = mainView;
        warnInfoView.setClickable(true);
        warnInfoView.setVisibility(View.GONE);
        // If the stored sign is null, the new view stays GONE from the lines above.
        showWarnInfoaInternal(signInfo);
        onLightChanged(isDark);
    }

    public void showWarnInfo(QHGuideInfo guideInfo) {
        QHSignInfo warnInfo = guideInfo.getTrafficSign();
        showWarnInfoaInternal(warnInfo);
    }

    /**
     * The sign is stored before the null check, so a null sign clears what reInitMainView will
     * replay. A null sign leaves the current view unchanged.
     */
    private void showWarnInfoaInternal(QHSignInfo signInfo) {
        this.signInfo = signInfo;
        if (signInfo != null) {
            int resId = 0;
            int signType = signInfo.signType;
            // Only signType values 6 through 14 select a drawable. Any other value keeps resId at
            // 0, and the icon is hidden below.
            switch (signType) {
                case 6:
                    resId = R.drawable.kwarn_school;
                    break;
                case 7:
                    resId = R.drawable.kwarn_railway;
                    break;
                case 8:
                    resId = R.drawable.kwarn_mergeleft;
                    break;
                case 9:
                    resId = R.drawable.kwarn_mergeright;
                    break;
                case 10:
                    resId = R.drawable.kwarn_village;
                    break;
                case 11:
                    resId = R.drawable.kwarn_riskroad;
                    break;
                case 12:
                    resId = R.drawable.kwarn_accident;
                    break;
                case 13:
                    resId = R.drawable.jizhuanwan;
                    break;
                case 14:
                    resId = R.drawable.doupo;
                    break;
            }
            if (warnInfoView != null) {
                if (resId != 0) {
                    // This changes the image and makes the view visible, so a view hidden
                    // earlier is shown again.
                    warnInfoView.setImageResource(resId);
                    warnInfoView.setVisibility(View.VISIBLE);
                } else {
                    warnInfoView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this controller.
     * what 3 carries a QHSignInfo in obj and shows it. what 2 hides the icon.
     */
    private Handler warnInfoHandler = new Handler() {

        public void handleMessage(android.os.Message msg) {
            if (msg.what == 3) {
                QHSignInfo signInfo = (QHSignInfo) msg.obj;
                showWarnInfoaInternal(signInfo);
            } else if (msg.what == 2) {
                dismissWarnView();
            }
        }
    };

    /**
     * Hiding goes through the handler, not straight to the view, so it runs on the handler's
     * thread.
     */
    public void onYawn() {
        if (warnInfoHandler != null) {
            warnInfoHandler.sendEmptyMessage(2);
        }
    }

    public void onStopNavigation() {
        if (warnInfoHandler != null) {
            warnInfoHandler.sendEmptyMessage(2);
        }
    }

    private void dismissWarnView() {
        if (warnInfoView != null) {
            warnInfoView.setVisibility(View.GONE);
        }
    }

    /**
     * The flag is saved before the null check, so a value set before any main view exists is still
     * replayed by reInitMainView. The background is set inside a posted Runnable on the view's
     * thread. It is applied to warnInfoView, while mainView only provides the post and the
     * resources.
     */
    public void onLightChanged(final boolean isDark) {
        this.isDark = isDark;
        if (mainView != null) {
            mainView.post(new Runnable() {

                @Override
                public void run() {
                    if (isDark) {
                        warnInfoView.setBackgroundDrawable(mainView.getResources().getDrawable(R.drawable.control_bg_unpressed_night));
                    } else {
                        warnInfoView.setBackgroundDrawable(mainView.getResources().getDrawable(R.drawable.control_bg_unpressed));
                    }
                }
            });
        }
    }

}
