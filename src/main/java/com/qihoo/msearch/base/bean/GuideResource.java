/*
 * Maps navigation guidance codes to drawables and to Chinese instruction text. The three turn-icon
 * methods first ask QHNavi.getTurnIcon to turn guide type, turn type and exit number into an icon
 * type. getTurnIconRes then looks that type up in the fixed table in getTurnResId, while the other
 * two find a drawable by name prefix through MapUtil.getLocalResId. getLaneRes builds a drawable
 * name from a lane's bit flags, and the instruction methods switch on turn or guide codes; every
 * method is static and none keeps state.
 */
package com.qihoo.msearch.base.bean;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.navi.QHLaneInfo;
import com.norbelix.mobile.lbs.navi.QHNavi;

public class GuideResource {
    /**
     * 根据引导类型、转向类型和出口号获取转向图标资源
     *
     * @param guideType 引导类型
     * @param turnType  转向类型
     * @param outlet    出口号
     */
    public static int getTurnIconRes(int guideType, int turnType, int outlet) {
        int iconType = QHNavi.getTurnIcon(guideType, turnType, outlet);
        return getTurnResId(iconType);
    }

    /**
     * 根据引导类型、转向类型和出口号获取navi_icon_前缀的转向图标资源
     *
     * @param guideType 引导类型
     * @param turnType  转向类型
     * @param outlet    出口号
     */
    public static int getTurnIconRes1(int guideType, int turnType, int outlet) {
        int iconType = QHNavi.getTurnIcon(guideType, turnType, outlet);
        // The "navi_icon_" prefix and the icon type go to MapUtil to find the resource; the table
        // in getTurnResId plays no part here.
        return MapUtil.getLocalResId("navi_icon_", iconType);
    }

    /**
     * 根据引导类型、转向类型和出口号获取fly_navi_icon_前缀的转向图标资源
     *
     * @param guideType 引导类型
     * @param turnType  转向类型
     * @param outlet    出口号
     */
    public static int getTurnIconFlyRes(int guideType, int turnType, int outlet) {
        int iconType = QHNavi.getTurnIcon(guideType, turnType, outlet);
        // Same as getTurnIconRes1 except that the name prefix is "fly_navi_icon_".
        return MapUtil.getLocalResId("fly_navi_icon_", iconType);
    }

    /**
     * Returns 0 for any icon type not listed, including 0 and negatives, so callers must treat 0
     * as meaning no icon. Some types share a drawable: 9 and 31 both give detail_icon_1, and 19
     * and 33 both give kicon_underpass.
     */
    public static int getTurnResId(int iconType) {
        int iconResId = 0;
        switch (iconType) {
            case 31:
                iconResId = R.drawable.detail_icon_1;
                break;
            case 1:
                iconResId = R.drawable.detail_icon_2;
                break;
            case 2:
                iconResId = R.drawable.detail_icon_10;
                break;
            case 3:
                iconResId = R.drawable.detail_icon_30;
                break;
            case 4:
                iconResId = R.drawable.detail_icon_9l;
                break;
            case 5:
                iconResId = R.drawable.detail_icon_3;
                break;
            case 6:
                iconResId = R.drawable.detail_icon_20;
                break;
            case 7:
                iconResId = R.drawable.detail_icon_40;
                break;
            case 8:
                iconResId = R.drawable.detail_icon_9r;
                break;
            case 9:
                iconResId = R.drawable.detail_icon_1;
                break;
            case 10:
                iconResId = R.drawable.detail_icon_12;
                break;
            case 11:
                iconResId = R.drawable.detail_icon_22;
                break;
            case 12:
                iconResId = R.drawable.detail_icon_8;
                break;
            case 13:
                iconResId = R.drawable.detail_icon_13;
                break;
            case 14:
                iconResId = R.drawable.detail_icon_23;
                break;
            case 15:
                iconResId = R.drawable.detail_icon_4;
                break;
            case 16:
                iconResId = R.drawable.detail_icon_63;
                break;
            case 17:
                iconResId = R.drawable.detail_icon_60;
                break;
            case 18:
                iconResId = R.drawable.detail_icon_62;
                break;
            case 19:
                iconResId = R.drawable.kicon_underpass;
                break;
            case 20:
                iconResId = R.drawable.detail_icon_61;
                break;
            case 21:
                iconResId = R.drawable.detail_icon_64;
                break;
            case 22:
                iconResId = R.drawable.detail_icon_51;
                break;
            case 23:
                iconResId = R.drawable.detail_icon_52;
                break;
            case 24:
                iconResId = R.drawable.detail_icon_53;
                break;
            case 25:
                iconResId = R.drawable.detail_icon_54;
                break;
            case 26:
                iconResId = R.drawable.detail_icon_55;
                break;
            case 27:
                iconResId = R.drawable.detail_icon_56;
                break;
            case 28:
                iconResId = R.drawable.detail_icon_57;
                break;
            case 29:
                iconResId = R.drawable.detail_icon_58;
                break;
            case 30:
                iconResId = R.drawable.detail_icon_59;
                break;
            case 32:
                iconResId = R.drawable.kicon_overpass;
                break;
            case 33:
                iconResId = R.drawable.kicon_underpass;
                break;
            default:
                break;
        }

        return iconResId;
    }

    /**
     * Returns null when lane is null or when the built name matches no resource. The name starts
     * with "lane", adds direction parts in the fixed order straight, right, left, uturn, and ends
     * with MapUtil's suffix; for example, lane type 5 (bits 0x01 and 0x04) gives
     * "lane_straight_left" followed by that suffix.
     */
    public static Drawable getLaneRes(Context context, QHLaneInfo.QHLane lane, QHLaneInfo laneInfo) {
        Drawable drawable = null;
        if (lane != null) {
            StringBuilder drawbleStr = new StringBuilder();

            // Type bits map to parts: type 0 on a bus lane, or bit 0x01, adds "_straight"; 0x02 or
            // 0x10 add "_right"; 0x04 or 0x20 add "_left"; and 0x08, 0x40 or 0x80 add "_uturn".
            // Each part appears at most once, and a non-bus lane of type 0 gets no direction part
            // at all.
            drawbleStr.append("lane");
            // 直行
            if (lane.getLaneType() == 0 && lane.isBusLane()) {
                drawbleStr.append("_straight");
            }

            if ((lane.getLaneType() & 1) == 1) {
                drawbleStr.append("_straight");
            }
            // 右转
            if ((lane.getLaneType() & 2) == 2 ||
                    (lane.getLaneType() & 0x10) == 0x10) {
                drawbleStr.append("_right");
            }
            // 左转
            if ((lane.getLaneType() & 4) == 4 ||
                    (lane.getLaneType() & 0x20) == 0x20) {
                drawbleStr.append("_left");
            }
            //掉头
            if ((lane.getLaneType() & 8) == 8
                    || (lane.getLaneType() & 0x80) == 0x80
                    || (lane.getLaneType() & 0x40) == 0x40) {
                drawbleStr.append("_uturn");
            }
            // The suffix depends on both this lane and the whole lane info passed in.
            drawbleStr.append(MapUtil.getImgSuffex(lane, laneInfo));
            String drawbleStrWithPixel = drawbleStr.toString();
            drawbleStrWithPixel.replace("_straight_right_left_uturn", "_all");
            int drawableResId = MapUtil.getLocalResId(drawbleStrWithPixel);
            // A resource id of 0 counts as no match and leaves the result null.
            if (drawableResId != 0) {
                drawable = context.getResources().getDrawable(drawableResId);
            }
        }

        return drawable;
    }

    /**
     * 转向类型对应的转向描述（汽车）
     *
     * @param turnType
     */
    public static String getTurnInstr4Car(int turnType) {
        // Returns null for any turn type not listed. Types 4, 5, 6 and 12 all give the straight-on
        // text, 10 and 13 give keep-left, and 11 and 14 give keep-right.
        String roadTurn = null;
        switch (turnType) {
            case 0:
                roadTurn = "调头";
                break;
            case 1:
                roadTurn = "右后转";
                break;
            case 2:
                roadTurn = "右转";
                break;
            case 3:
                roadTurn = "向右前方行驶";
                break;
            case 4:
            case 5:
            case 6:
            case 12:
                roadTurn = "直行";
                break;
            case 7:
                roadTurn = "向左前方行驶";
                break;
            case 8:
                roadTurn = "左转";
                break;
            case 9:
                roadTurn = "左后转";
                break;
            case 10:
            case 13:
                roadTurn = "靠左";
                break;
            case 11:
            case 14:
                roadTurn = "靠右";
                break;
        }
        return roadTurn;
    }

    /**
     * 获取转向引导（汽车）
     *
     * @param guideType 引导类型
     * @param roadName  道路名称
     */
    public static String getRoadNameInstr4Car(final int guideType, String roadName) {
        // Guide type 20 gives the arrival text whatever the road name is. Any other type gives
        // "进入" followed by the road name, or by "普通道路" when the name is null or empty; for
        // example, (5, "") gives "进入普通道路".
        String roadStr;
        if (guideType == 20) {//20：终点
            roadStr = "到达目的地";
        } else {
            roadStr = "进入";
            if (TextUtils.isEmpty(roadName)) {
                roadStr += "普通道路";
            } else {
                roadStr += roadName;
            }
        }
        return roadStr;
    }

    /**
     * 转向类型对应的转向描述（步行）
     *
     * @param turnType
     */
    public static String getTurnInstr4Walk(int turnType) {
        // Same codes and null default as getTurnInstr4Car; only types 3 and 7 differ, using
        // walking wording for the forward-right and forward-left moves.
        String roadTurn = null;
        switch (turnType) {
            case 0:
                roadTurn = "调头";
                break;
            case 1:
                roadTurn = "右后转";
                break;
            case 2:
                roadTurn = "右转";
                break;
            case 3:
                roadTurn = "向右前方步行";
                break;
            case 4:
            case 5:
            case 6:
            case 12:
                roadTurn = "直行";
                break;
            case 7:
                roadTurn = "向左前方步行";
                break;
            case 8:
                roadTurn = "左转";
                break;
            case 9:
                roadTurn = "左后转";
                break;
            case 10:
            case 13:
                roadTurn = "靠左";
                break;
            case 11:
            case 14:
                roadTurn = "靠右";
                break;
        }
        return roadTurn;
    }
}
