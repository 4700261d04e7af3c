/*
 * Draws the route congestion bar during navigation and places a cursor for how far along the route
 * the vehicle is. setData stores the latest traffic segments and distances, hands them to the bar
 * view, and converts driven distance into a cursor offset. onGuideChanged converts the distance to
 * a ramp or exit into an offset for the exit tag using the same height-per-meter ratio, so it
 * depends on totalLength from the last setData. Calls that arrive before the child views exist are
 * either dropped (setData) or kept for replay (onGuideChanged via initAfterSetMainView). The
 * visible field remembers the requested visibility, so data arriving later does not show a bar
 * that was hidden.
 */
package com.qihoo.msearch.base.control;

import android.annotation.TargetApi;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.NavigateLogUtil;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.view.TmcBarView;
import com.norbelix.mobile.lbs.navi.QHGuideInfo;
import com.norbelix.mobile.lbs.navi.QHNaviTrafficStatus;

import java.util.List;

public class TmcBarViewController extends ViewController<RelativeLayout> implements TmcBarView.TmcBarListener {
    TmcBarView tmcBarView;
    ImageView navi_tmc_cursor;
    View bg_middle;//背景条中线
    TextView tmc_bottom_tag;//小红旗，背景条最底部到相应位置的距离
    private TextView naviOutletTag;//下一个出口位置

    private List<QHNaviTrafficStatus> aList;
    private int resDis;
    private int totalLength;
    private QHNaviTrafficStatus qStatus;
    private int qIndex;

    private boolean hasData;//是否已经收到拥堵状态数据
    private int visible = View.VISIBLE;//当前是否可见

    private int tmcBarHeight = DisplayUtils.toPixel(313.5f);//背景条高度

    float maxProgress = 0f;//游标到顶部的最大距离

    private QHGuideInfo guideInfo;
    private int outLetItemHeight;//出口item高度
    private float outletTagTranlateY;//出口标语距离背景顶部的距离

    @Override
    protected void initAfterSetMainView(RelativeLayout mainView) {
        // The bar starts hidden and is shown by setData once congestion data exists.
        mainView.setVisibility(View.GONE);
        tmcBarView = (TmcBarView) mainView.findViewById(R.id.tmc_bar_view);
        navi_tmc_cursor = (ImageView) mainView.findViewById(R.id.navi_tmc_cursor);
        bg_middle = mainView.findViewById(R.id.bg_middle);
        tmc_bottom_tag = (TextView) mainView.findViewById(R.id.tmc_bottom_tag);
        tmcBarView.setTmcBarListener(this);
        naviOutletTag = (TextView) mainView.findViewById(R.id.navi_tmc_outlet);
        naviOutletTag.setVisibility(View.GONE);
        outLetItemHeight = DisplayUtils.toPixel(24f);
        // Reapplies guide info that arrived before the views existed.
        onGuideChanged(guideInfo);//重新获取下出口信息
    }


    public void setTmcBarHeight(int height){
        tmcBarHeight = height;
    }

    /**
     * Replays the last stored data. Before any successful setData, this passes nulls and zeros.
     */
    public void resetData(){
        setData(aList,resDis,totalLength,qStatus,qIndex);
    }

    @TargetApi(11)
    public void setData(List<QHNaviTrafficStatus> aList, int resDis, int totalLength, QHNaviTrafficStatus qStatus, int qIndex){
        // Data sent before initAfterSetMainView is not stored, so resetData cannot recover it.
        if(tmcBarView!=null){
            this.aList = aList;
            this.resDis = resDis;
            this.totalLength = totalLength;
            this.qStatus = qStatus;
            this.qIndex = qIndex;
            tmcBarView.setData(aList,totalLength,qStatus,qIndex);

            int tmcH = tmcBarView.getTmcBarHeight();
            // Example: bar height 300, totalLength 10000, resDis 4000. Driven length is 6000,
            // ratio is 0.03, and driven height is 180. The cursor offset is 300 - 180 - 8 = 112
            // from the top, so the cursor rises as the trip progresses.
            int drivenLength = totalLength - resDis;
            float ratio = tmcH*1.0f / (totalLength*1.0f);
            int drivenHeight = Math.round(drivenLength*ratio);
            maxProgress = tmcH - drivenHeight - 8.0f;
            navi_tmc_cursor.setTranslationY(maxProgress);
            tmcBarView.setCursorPos(maxProgress);

            tmcBarView.invalidate();
            hasData = true;
            // The bar is made visible here only if no one has set it to another visibility.
            if(visible == View.VISIBLE){
                mainView.setVisibility(View.VISIBLE);
            }
        }
    }

    public int getTmcBarVisibility(){
        return mainView!=null?mainView.getVisibility():View.GONE;
    }

    @Override
    public void hideWgtTag() {
        if(tmc_bottom_tag!=null){
            tmc_bottom_tag.setVisibility(View.GONE);
        }
    }

    @TargetApi(11)
    @Override
    public void showWgtTag(TmcBarView.TmcTag tTag) {
        if(tmc_bottom_tag!=null){
            tmc_bottom_tag.setText(MapUtil.getDistInstr(tTag.length));
            tmc_bottom_tag.setTextColor(tTag.color);
            tmc_bottom_tag.setBackgroundResource(tTag.resId);
            tmc_bottom_tag.setTranslationY(tTag.transY);
            tmc_bottom_tag.setVisibility(View.GONE);
        }
    }

    /**
     * Applies v only when it differs from the last recorded value and the root view exists.
     * Recording v also controls whether a later setData shows the bar.
     */
    public void setTmcBarVisibility(int v){
        if(v!=visible&&mainView!=null){
            if(hasData && v == View.VISIBLE){
                mainView.setVisibility(v);
            }else{
                mainView.setVisibility(v);
            }
            visible = v;
        }
    }

    public void doChangeBaseWgtTheme(boolean isToDay) {
    }

    @TargetApi(11)
    public void onGuideChanged(QHGuideInfo guideInfo){
        // Guide types 6 and 7 are the ramp types named in the comment below. Before the views
        // exist, the info is only kept so initAfterSetMainView can reapply it.
        if(tmcBarView == null || naviOutletTag == null){
            this.guideInfo = guideInfo;
            return;
        }
        if(guideInfo != null && (guideInfo.getGuideType() == 6||guideInfo.getGuideType() == 7 )){
            //QHGuideInfo.GUIDE_TYPE_RAMP = 6 --机动车道(匝道)行驶
            //QHGuideInfo.GUIDE_TYPE_EXIT_RAMP 7 --机动车道出口
            //Block--CrossDist
            //Poi---TargetDist   CrossDist -- 使用TargetDist - CrossDist 计算
            int cr = guideInfo.getCrossDist();
            // Example: targetDist 1000, crossDist 200, bar height 300, totalLength 10000. left =
            // 800, and 800 × 0.03 gives a tag offset of 24 px.
            int tmcH = tmcBarView.getTmcBarHeight();

            int left = guideInfo.getTargetDist()- cr;
            float ratio = tmcH*1.0f / (totalLength*1.0f);
            float sizeToPro = Math.round(left*ratio);
            outletTagTranlateY = sizeToPro;

            NavigateLogUtil.log("tmcbar",String.format("onGuide: cr:%s  tmcH:%s left:%s",cr+"",tmcH+"",left+""));
            naviOutletTag.setTranslationY(outletTagTranlateY);
            naviOutletTag.setVisibility(View.GONE);//临时

            this.guideInfo = guideInfo;
            // The tag text shows the crossing distance itself, not left.
            naviOutletTag.setText(MapUtil.getDistInstr2(guideInfo.getCrossDist()));
        }else{
            naviOutletTag.setVisibility(View.GONE);
            // Clearing the stored info means a later initAfterSetMainView replays no stale exit.
            this.guideInfo = null;
        }
    }
}
