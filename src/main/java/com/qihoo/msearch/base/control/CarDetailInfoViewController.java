/*
 * Builds a vertical step-by-step route list inside a ScrollView for car, bike or walking routes,
 * and reacts to taps on it. setSegment stores the route segments, reads the start and end places
 * from the fragment tagged "RoutineFragment" and calls setSegmentForWalk. That method turns the
 * segments into text lines and turn icons and adds them, between start and end rows, to a new
 * NavigateDetailLayout. Each row gets a small numeric id starting at 1, and onClick uses those ids
 * to open a segment through the map manager. The emulate-navigation row appears only for car
 * travel and starts a simulated drive.
 */
package com.qihoo.msearch.base.control;

import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.qihoo.msearch.base.bean.GuideResource;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.fragment.RoutineFragment;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.NavigateDetailLayout;
import com.norbelix.mobile.lbs.navi.QHNavi;
import com.norbelix.mobile.lbs.navi.QHRouteSegment;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;

public class CarDetailInfoViewController extends ViewController<ScrollView> implements View.OnClickListener{
    public static final String TAG = "CarDetailInfoViewController";
    /**
     * Holds the segments from the last non-null setSegment call. setSegmentForWalk reads them, and
     * a row tap passes the whole list to go2CarFenduan.
     */
    private ArrayList<QHRouteSegment> arrSegments;

    /**
     * Left empty because the content is built later, when setSegment supplies the segments.
     */
    @Override
    protected void initAfterSetMainView(ScrollView view) {

    }


    /**
     * Works in two passes. The first folds segments into one text line and one icon id per step,
     * in two parallel lists of equal length. The second creates the views from those lists. The
     * method uses mainView, so the main view must already be set.
     */
    protected void setSegmentForWalk(SearchResult.PoiInfo startPoi, SearchResult.PoiInfo endPoi) {
        int distance;
        QHRouteSegment naviSeg;
        String roadName;
        String guideType;
        String strTurnType;
        String strDist;
        String strDetail;
        int roundaboutOutlet;

        ArrayList<String> arrDetail = new ArrayList<String>();
        ArrayList<Integer> arrImgId = new ArrayList<Integer>();
        for (int i = 0; i < arrSegments.size(); i++) {
            naviSeg = arrSegments.get(i);
            distance = naviSeg.getDistance(); //获取每段segment的距离
            // A segment with priority above 1 absorbs the segments after it until one with
            // priority 1 or less is reached. Example: distances 100 (priority 2), 80 (priority 2)
            // and 50 (priority 1) become one line for 230. Its turn and road come from the third
            // segment, because naviSeg ends on the last segment absorbed, and the for loop then
            // continues after it. If the list ends while priority is still above 1, the last
            // segment read is used.
            while (naviSeg.getPriority() > 1 && i < arrSegments.size()) { //priority 大于1时，把后续segment的距离累加进来
                i++;
                if (i < arrSegments.size()) {
                    naviSeg = arrSegments.get(i);
                    distance += naviSeg.getDistance();
                }
            }
            strDist = MapUtil.getDistInstr(distance); //按规范拉取距离信息
            strTurnType = GuideResource.getTurnInstr4Car(naviSeg.getTurnType());  //按规范拉取转弯信息
            roadName = GuideResource.getRoadNameInstr4Car(naviSeg.getGuideType(), naviSeg.getNextRoadName()); //按规范拉取下一路名称
            guideType = String.format("%s%s%s", strTurnType, strDist, roadName); //规范车导详细路线导航指示
            // Only the leading verb depends on travel mode: car and bike each have their own, and
            // every other mode falls back to walking.
            if (mapMediator.getNaviData().travelMode == QHNavi.kTravelByCar) {
                strDetail = String.format("行驶%s%s%s", strDist, strTurnType, roadName);
            } else if (mapMediator.getNaviData().travelMode == QHNavi.kTravelByBike) {
                strDetail = String.format("骑行%s%s%s", strDist, strTurnType, roadName);
            } else {
                strDetail = String.format("步行%s%s%s", strDist, strTurnType, roadName);
            }
            arrDetail.add(strDetail);
            roundaboutOutlet = naviSeg.getRoundaboutOutlet(); //返回Segment所在环岛的出口数
            // The icon is chosen from the guide type, turn type and roundabout exit count of the
            // same segment that supplied the text.
            int resId = GuideResource.getTurnIconRes(naviSeg.getGuideType(), naviSeg.getTurnType(), roundaboutOutlet);
            arrImgId.add(resId); //按规范拉取图片id
        }
        NavigateDetailLayout navigateDetailLayout = new NavigateDetailLayout(mainView.getContext());
        TextView tv_start = new TextView(mainView.getContext()); //新建起点TextView
        // View ids are given in order from 1: the start row is 1, step rows are 2 to n+1 and the
        // end row is n+2. onClick depends on these small positive ids to tell rows apart from the
        // emulate button.
        int index = 1;
        tv_start.setId(index++);
        tv_start.setTextColor(Color.BLACK);
        tv_start.setText(startPoi.name);
        tv_start.setSingleLine();
        tv_start.setGravity(Gravity.CENTER_VERTICAL);
        tv_start.setEllipsize(TextUtils.TruncateAt.END);
        tv_start.setPadding(0, 0, DisplayUtils.toPixel(10), 0);
        tv_start.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f); //设置文字大小
        tv_start.setOnClickListener(this);

        LinearLayout.LayoutParams paramStartIcon = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView iv_start = new ImageView(mainView.getContext());
        iv_start.setImageResource(R.drawable.qidian); //图标
        paramStartIcon.gravity = Gravity.CENTER;
        iv_start.setLayoutParams(paramStartIcon);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50));
        tv_start.setLayoutParams(params);
        navigateDetailLayout.addItem(iv_start, tv_start);

        for (int i = 0; i < arrDetail.size(); i++) {
            String line = arrDetail.get(i);
            int imgId = arrImgId.get(i);
            TextView textView = new TextView(mainView.getContext()); //铺开路线
            textView.setId(index++);
            textView.setOnClickListener(this);
            textView.setTextColor(Color.parseColor("#999999"));
            textView.setGravity(Gravity.CENTER_VERTICAL);
            textView.setSingleLine();
            textView.setEllipsize(TextUtils.TruncateAt.END);
            textView.setPadding(0, 0, DisplayUtils.toPixel(10), 0);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            textView.setText(line);
            LinearLayout.LayoutParams paramText = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50));
            textView.setLayoutParams(paramText);
            LinearLayout.LayoutParams paramImage = new LinearLayout.LayoutParams(DisplayUtils.toPixel(17.5f), DisplayUtils.toPixel(17.5f));
            ImageView imageView = new ImageView(mainView.getContext());
            imageView.setImageResource(imgId);//路线对应图标
            ColorMatrix matrixA = new ColorMatrix();
            // Setting saturation to 0 makes every step icon gray, while the start and end icons
            // keep their colors.
            matrixA.setSaturation(0); //饱和度设为0，图标显示为灰色
            ColorMatrixColorFilter colorMatrixColorFilterA = new ColorMatrixColorFilter(matrixA);
            imageView.setColorFilter(colorMatrixColorFilterA);
            paramImage.gravity = Gravity.CENTER;
            imageView.setLayoutParams(paramImage);
            navigateDetailLayout.addItem(imageView, textView);
        }
        TextView tv_end = new TextView(mainView.getContext());//新建终点textview
        tv_end.setId(index++);
        tv_end.setTextColor(Color.BLACK);
        tv_end.setGravity(Gravity.CENTER_VERTICAL);
        tv_end.setText(endPoi.name);
        tv_end.setSingleLine();
        tv_end.setEllipsize(TextUtils.TruncateAt.END);
        tv_end.setPadding(0, 0, DisplayUtils.toPixel(10), 0);
        tv_end.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        tv_end.setOnClickListener(this);
        LinearLayout.LayoutParams endParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(50));
        tv_end.setLayoutParams(endParams);
        LinearLayout.LayoutParams paramEndIcon = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView iv_end = new ImageView(mainView.getContext());
        iv_end.setImageResource(R.drawable.zhongdian);
        paramEndIcon.gravity = Gravity.CENTER;
        iv_end.setLayoutParams(paramEndIcon);
        navigateDetailLayout.addItem(iv_end, tv_end);

        TextView tv_emulate_navigate = new TextView(mainView.getContext()); //新建模拟导航textview
        tv_emulate_navigate.setId(R.id.emulate_navigate);
        tv_emulate_navigate.setTextColor(mainView.getContext().getResources().getColor(R.color.check_green));
        tv_emulate_navigate.setGravity(Gravity.CENTER_VERTICAL);
        tv_emulate_navigate.setText("模拟导航");
        tv_emulate_navigate.setPadding(0, 0, DisplayUtils.toPixel(10), 0);
        tv_emulate_navigate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15.0f);
        tv_emulate_navigate.setOnClickListener(this);
        tv_emulate_navigate.setCompoundDrawablesWithIntrinsicBounds(R.drawable.start_emulate_navigate, 0, 0, 0);
        tv_emulate_navigate.setCompoundDrawablePadding(DisplayUtils.toPixel(5));
        // The emulate row is added only in car mode. It is added directly rather than paired with
        // an icon like the other rows.
        if (mapMediator.getNaviData().travelMode == QHNavi.kTravelByCar) {
            LinearLayout.LayoutParams emulateParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, DisplayUtils.toPixel(50));
            tv_emulate_navigate.setLayoutParams(emulateParams);
            navigateDetailLayout.addView(tv_emulate_navigate);
        }

        // A ViewGroup skips its own onDraw by default, and clearing this flag makes the layout's
        // drawing code run.
        navigateDetailLayout.setWillNotDraw(false);
        // Each call adds one more layout to mainView and does not replace an earlier one.
        mainView.addView(navigateDetailLayout);
    }

    /**
     * A null list is ignored and the earlier segments are kept. The context must be a
     * FragmentActivity, or the cast throws a ClassCastException. If no fragment is tagged
     * "RoutineFragment", the segments are stored but no views are built.
     */
    public void setSegment(ArrayList<QHRouteSegment> arrSegments) {
        if (arrSegments != null) {
            this.arrSegments = arrSegments;
            FragmentActivity fragmentActivity = (FragmentActivity) this.mainView.getContext();
            RoutineFragment routineFragment = (RoutineFragment) fragmentActivity.getSupportFragmentManager().findFragmentByTag("RoutineFragment");
            if (routineFragment != null) {
                SearchResult.PoiInfo startPoi = routineFragment.getStartPoi();
                SearchResult.PoiInfo endPoi = routineFragment.getEndPoi();
                setSegmentForWalk(startPoi, endPoi);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.emulate_navigate) {
            DotUtils.onEvent("mnav_xq_driving_route");
            onEmulateNavigate();
        } else if (v.getId() < 0x7F000000) {
            if(mapMediator.getNaviData().travelMode == QHNavi.kTravelByCar){
                DotUtils.onEvent("fdview_xq_driving_route");
            } else {
                DotUtils.onEvent("fdview_xq_walking_route");
            }
            onDetailInfoClicked(v.getId());
        }
    }

    private void onDetailInfoClicked(int position){
        MapManager mapManager = mapMediator.getMapManager();
        // Passes the row id minus one, so the start row gives 0 and the first step row gives 1.
        // Because one step can merge several segments, a row number matches a segment index only
        // where no merging took place.
        mapManager.go2CarFenduan(arrSegments, position - 1);
    }

    private void onEmulateNavigate(){
        MapManager mapManager = mapMediator.getMapManager();
        // TAG is passed as the caller identifier for the emulated navigation.
        mapManager.go2EmulateNavi(TAG);
    }
}
