/*
 * Shows up to two upcoming highway outlets, such as exits (出口) and service areas (服务区), in two
 * stacked panels during navigation. Callers pass guide data to showHighwayInfo, which stores it
 * and queues its outlet array on a Handler. The handler drops type 2 outlets, picks how many
 * panels to show, and fills in icons, backgrounds, names and distances. A user-hide flag is set by
 * hideHighWayInfo and its alias callbacks and cleared by reshowHighWayInfo; while it is set,
 * queued redraws are dropped. reinitMainView replays the last guide data onto freshly inflated
 * views.
 */
package com.qihoo.msearch.base.control;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.NavigateLogUtil;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.AutoResizeTextView;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;

import java.util.ArrayList;

public class HighWayInfoViewController extends ViewController<RelativeLayout> {
    /**
     * Message codes for highwayInfoHandler: 1 redraws the panels from the outlet array in msg.obj,
     * and 2 hides both panels.
     */
    private static final int RESHOW_SHIJING = 1;
    private static final int USER_HIDE_HIGHWAY = 2;
    private RelativeLayout rl_highway_first;
    private RelativeLayout rl_highway_second;
    private ImageView iv_highway_first;
    private ImageView iv_highway_second;
    private AutoResizeTextView tv_highway_first_desc1;
    private AutoResizeTextView tv_highway_first_desc2;
    private TextView tv_highway_first_dist;
    private AutoResizeTextView tv_highway_below_desc;
    private TextView tv_highway_below_dist;
    /**
     * Last guide data passed to showHighwayInfo, possibly null. reinitMainView and
     * reshowHighWayInfo reuse it to redraw without a new update.
     */
    private QHGuideInfo guideInfo;
    /**
     * Set only by hideHighWayInfo and cleared only by reshowHighWayInfo; while it is true, redraw
     * messages are ignored. onYawn and onStopNavigation hide the panels without setting it, so the
     * next guide update shows them again.
     */
    private boolean isUserHideHighWayInfo;

    @Override
    protected void initAfterSetMainView(RelativeLayout view) {
        initViews(view);
    }

    /**
     * Both panels start GONE and the three description views are held to one line each. This runs
     * again on every view rebuild, so the fields always point at the latest layout.
     */
    private void initViews(RelativeLayout view) {

        rl_highway_first = (RelativeLayout) view.findViewById(R.id.rl_highway_first);

        rl_highway_first.setVisibility(View.GONE);
        rl_highway_second = (RelativeLayout) view.findViewById(R.id.rl_highway_second);
        rl_highway_second.setVisibility(View.GONE);

        iv_highway_first = (ImageView) view.findViewById(R.id.iv_highway_first);
        iv_highway_second = (ImageView) view.findViewById(R.id.iv_highway_second);

        tv_highway_first_desc1 = (AutoResizeTextView) view.findViewById(R.id.tv_highway_first_desc1);
        tv_highway_first_desc1.setMaxLines(1);
        tv_highway_first_desc2 = (AutoResizeTextView) view.findViewById(R.id.tv_highway_first_desc2);
        tv_highway_first_desc2.setMaxLines(1);
        tv_highway_first_dist = (TextView) view.findViewById(R.id.tv_highway_first_dist);
        tv_highway_below_desc = (AutoResizeTextView) view.findViewById(R.id.tv_highway_below_desc);
        tv_highway_below_desc.setMaxLines(1);
        tv_highway_below_dist = (TextView) view.findViewById(R.id.tv_highway_below_dist);

    }

    /**
     * Order matters here. The redraw is only queued, while the hide below runs at once; when the
     * queued message arrives it is skipped because the flag is still set, so a user-hidden panel
     * stays hidden after the rebuild.
     */
    public void reinitMainView(RelativeLayout view) {
        initViews(view);
        showHighwayInfo(guideInfo);
        if (isUserHideHighWayInfo) {
            if (rl_highway_first != null) {
                rl_highway_first.setVisibility(View.GONE);
            }
            if (rl_highway_second != null) {
                rl_highway_second.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Built with the no-argument constructor, so it handles messages on the Looper of the thread
     * that creates this controller. Show and hide requests from the public methods are handled in
     * the order they were posted.
     */
    private Handler highwayInfoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == RESHOW_SHIJING) {
                QHGuideInfo.QHighwayOutlet[] highwayOutlets = (QHGuideInfo.QHighwayOutlet[]) msg.obj;
                if (!isUserHideHighWayInfo) {
                    showHighwayInfoInternal(highwayOutlets);
                }
            } else if (msg.what == USER_HIDE_HIGHWAY) {
                if (rl_highway_first != null) {
                    rl_highway_first.setVisibility(View.GONE);
                }
                if (rl_highway_second != null) {
                    rl_highway_second.setVisibility(View.GONE);
                }
            }
        }
    };

    /**
     * Saves guideInfo even when it is null, then queues a redraw. With null data or no outlets the
     * message carries a null or empty array, and the handler then hides both panels.
     */
    public void showHighwayInfo(QHGuideInfo guideInfo) {
        this.guideInfo = guideInfo;
        QHGuideInfo.QHighwayOutlet[] highwayOutlets = null;
        if (guideInfo != null) {
            highwayOutlets = guideInfo.getHighwayOutlets();
        }
        final Message msg = Message.obtain();
        msg.what = RESHOW_SHIJING;
        msg.obj = highwayOutlets;

        if (highwayInfoHandler != null) {
            highwayInfoHandler.sendMessage(msg);
        }
    }

    /**
     * Example: outlets of types 2, 13 and 13 become two type 13 entries, so the two-panel branch
     * runs with entries 0 and 1. Any outlets after the second are never drawn.
     */
    private void showHighwayInfoInternal(QHGuideInfo.QHighwayOutlet[] highwayOutlets) {

        //去掉类型为2的出口信息
        ArrayList<QHGuideInfo.QHighwayOutlet> highwayOutletList = new ArrayList<>(2);
        if (highwayOutlets != null) {
            for (QHGuideInfo.QHighwayOutlet highwayOutlet :
                    highwayOutlets) {
                if (highwayOutlet.outletType != 2) {
                    highwayOutletList.add(highwayOutlet);
                }
            }
        }
        highwayOutlets = highwayOutletList.toArray(new QHGuideInfo.QHighwayOutlet[highwayOutletList.size()]);

        //无高速信息处理
        if (highwayOutlets == null || highwayOutlets.length == 0) {
            if (rl_highway_first != null) {
                rl_highway_first.setVisibility(View.GONE);
            }
            if (rl_highway_second != null) {
                rl_highway_second.setVisibility(View.GONE);
            }
        } else if (highwayOutlets.length == 1) {
            if (iv_highway_first != null) {
                // Icon and background depend only on outletType. Types other than 2 and 13 get
                // resource id 0, and a background resource of 0 removes the panel background.
                int iconId = getHighWayIcon(highwayOutlets[0].outletType, false);
                this.iv_highway_first.setImageResource(iconId);
                int bgId = getHighWayBg(highwayOutlets[0].outletType, false);

                rl_highway_first.setBackgroundResource(bgId);
            }
            if (tv_highway_first_desc1 != null && tv_highway_first_dist != null) {
                showHighWayText(tv_highway_first_desc1, tv_highway_first_desc2, tv_highway_first_dist, highwayOutlets[0]);
            }
            if (rl_highway_first != null) {
                rl_highway_first.setVisibility(View.VISIBLE);
            }
            if (rl_highway_second != null) {
                rl_highway_second.setVisibility(View.GONE);
            }
        } else {
            if (iv_highway_first != null) {
                int iconId = getHighWayIcon(highwayOutlets[0].outletType, false);
                this.iv_highway_first.setImageResource(iconId);
                int bgId = getHighWayBg(highwayOutlets[0].outletType, false);

                rl_highway_first.setBackgroundResource(bgId);
            }
            if (tv_highway_first_desc1 != null && tv_highway_first_dist != null) {
                showHighWayText(tv_highway_first_desc1, tv_highway_first_desc2, tv_highway_first_dist, highwayOutlets[0]);
            }
            if (iv_highway_second != null) {
                // isSecond selects the dark background variant for the lower panel.
                int iconId = getHighWayIcon(highwayOutlets[1].outletType, true);
                this.iv_highway_second.setImageResource(iconId);
                int bgId = getHighWayBg(highwayOutlets[1].outletType, true);
                rl_highway_second.setBackgroundResource(bgId);
            }
            if (tv_highway_below_desc != null && tv_highway_below_dist != null) {
                // The lower panel shows only the second outlet's distance, formatted by
                // MapUtil.getDistInstr2, and not its name.
                showPreviouDist(tv_highway_below_dist, highwayOutlets[1]);
            }

            if (rl_highway_first != null) {
                rl_highway_first.setVisibility(View.VISIBLE);
            }
            if (rl_highway_second != null) {
                rl_highway_second.setVisibility(View.VISIBLE);
            }
        }
    }

    public void onMapClick() {
    }

    /**
     * Hides the panels through the handler without touching the user-hide flag.
     */
    public void onYawn() {
        if (highwayInfoHandler != null) {
            highwayInfoHandler.sendEmptyMessage(USER_HIDE_HIGHWAY);
        }
    }

    public void onStopNavigation() {
        if (highwayInfoHandler != null) {
            highwayInfoHandler.sendEmptyMessage(USER_HIDE_HIGHWAY);
        }
    }

    private int getHighWayIcon(int outletType, boolean isSecond) {
        int resId = 0;
        switch (outletType) {
            case 2:
                resId = R.drawable.chukou_light;
                break;
            case 13:
                resId = R.drawable.fuwuqu_light;
                break;
        }
        return resId;
    }

    private int getHighWayBg(int outletType, boolean isSecond) {
        int resId = 0;
        switch (outletType) {
            case 2:
                resId = isSecond ? R.drawable.gaosu_green_dark_bg
                        : R.drawable.gaosu_green_light_bg;
                break;
            case 13:
                resId = isSecond ? R.drawable.gaosu_blue_dark_bg
                        : R.drawable.gaosu_blue_light_bg;
                break;
        }
        return resId;
    }

    private void showPreviouDist(TextView tv_highway_below_dist,
                                 QHGuideInfo.QHighwayOutlet highwayOutlet) {
        String distInstr = MapUtil.getDistInstr2(highwayOutlet.outletDist);
        if (tv_highway_below_dist != null) {
            tv_highway_below_dist.setText(distInstr);
        }
    }

    /**
     * Fills the two name lines and the distance for one outlet. For type 2 it removes 出口 and falls
     * back to 出口 if nothing is left, then splits on '/': "A出口/B" becomes "A/B", so desc1 shows A
     * and desc2 shows B. A name that reduces to just "/" splits into an empty array, which hides
     * both lines. Outlet types other than 2 and 13 leave all three views unchanged.
     */
    private void showHighWayText(TextView tv_highway_first_desc1, TextView tv_highway_first_desc2, TextView tv_highway_first_dist, QHGuideInfo.QHighwayOutlet highwayOutlet) {
        String text = highwayOutlet.outletName;
        if (text == null) {
            text = "";
        }
        switch (highwayOutlet.outletType) {
            case 2:
                text = text.replaceAll("出口", "");
                if (TextUtils.isEmpty(text)) {
                    text = "出口";
                }
                String split[] = text.split("\\/");
                if (split != null && split.length != 0) {
                    if (split.length == 1) {
                        tv_highway_first_desc1.setText(split[0]);
                        tv_highway_first_desc1.setVisibility(View.VISIBLE);
                        tv_highway_first_desc2.setVisibility(View.GONE);
                    } else if (split.length > 1) {
                        tv_highway_first_desc1.setText(split[0]);
                        tv_highway_first_desc2.setText(split[1]);
                        tv_highway_first_desc1.setVisibility(View.VISIBLE);
                        tv_highway_first_desc2.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_highway_first_desc1.setVisibility(View.GONE);
                    tv_highway_first_desc2.setVisibility(View.GONE);
                }
                String distInstr = MapUtil.getDistInstr2(highwayOutlet.outletDist);
                if (tv_highway_first_dist != null) {
                    tv_highway_first_dist.setText(distInstr);
                }
                break;
            case 13:
                // For service areas, slashes become line breaks and 服务区 is removed; if the result
                // is empty, 服务区 itself is shown.
                text = text.replaceAll("\\/", "\n").replaceAll("服务区", "");
                if (TextUtils.isEmpty(text)) {
                    text = "服务区";
                }
                split = text.split("\\/");
                if (split != null && split.length != 0) {
                    if (split.length == 1) {
                        tv_highway_first_desc1.setText(split[0]);
                        tv_highway_first_desc1.setVisibility(View.VISIBLE);
                        tv_highway_first_desc2.setVisibility(View.GONE);
                    } else if (split.length > 1) {
                        tv_highway_first_desc1.setText(split[0]);
                        tv_highway_first_desc2.setText(split[1]);
                        tv_highway_first_desc1.setVisibility(View.VISIBLE);
                        tv_highway_first_desc2.setVisibility(View.VISIBLE);
                    }
                } else {
                    tv_highway_first_desc1.setVisibility(View.GONE);
                    tv_highway_first_desc2.setVisibility(View.GONE);
                }

                String distInstr1 = MapUtil.getDistInstr2(highwayOutlet.outletDist);
                if (tv_highway_first_dist != null) {
                    tv_highway_first_dist.setText(distInstr1);
                }

                break;
        }
        // Logs the text as it stands after the type-specific edits.
        NavigateLogUtil.log("HighWayInfo", String.format("showHighWaytext 原始信息:%s", text));
    }

    /**
     * Sets the flag before queuing the hide, so any redraw handled afterwards is skipped. Repeat
     * calls do nothing while the panels are already user-hidden.
     */
    public void hideHighWayInfo() {
        if (!isUserHideHighWayInfo) {
            isUserHideHighWayInfo = true;
            highwayInfoHandler.sendEmptyMessage(USER_HIDE_HIGHWAY);
        }
    }

    public void onLeaveMyLocation() {
        hideHighWayInfo();
    }

    public void seeLandWholeRoutine() {
        hideHighWayInfo();
    }

    public void seeWholeRoutine() {
        hideHighWayInfo();
    }

    /**
     * Acts only if the user hid the panels and guide data exists. The flag is cleared before
     * queuing so the handler will draw, and the outlets are read again from the stored guide data.
     */
    public void reshowHighWayInfo() {
        if (isUserHideHighWayInfo && guideInfo != null) {
            isUserHideHighWayInfo = false;
            final Message msg = Message.obtain();
            msg.what = RESHOW_SHIJING;
            msg.obj = guideInfo.getHighwayOutlets();
            highwayInfoHandler.sendMessage(msg);
        }
    }

    public void continueNavigate() {
        reshowHighWayInfo();
    }

    public void onBackMyLocation() {

        reshowHighWayInfo();
    }

}
