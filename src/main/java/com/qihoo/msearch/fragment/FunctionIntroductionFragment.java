/*
 * Shows the feature-list screen: it fills a description text for each feature and wires each
 * feature row to navigation. Tapping a row records an analytics event through DotUtils and asks
 * mapManager to open the matching detail screen; the repair row records its own event name. The
 * back button and the back key share one handler.
 */
package com.qihoo.msearch.fragment;

import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.msearch.base.barlibrary.ImmersionBar;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.map.R;

public class FunctionIntroductionFragment extends BaseFragment implements View.OnClickListener {
    public static final String Tag = "FunctionIntroductionFragment";

    /**
     * Description texts, one per feature row, written into the matching TextViews in onCreateView.
     */
    String detail_parkingstr = "帮你记录在转角停放的爱车";
    String detail_recommendstr = "降温天气及时提醒你穿暖\n提前推送上下班的路况";
    String detail_voicestr = "识别你的声音，感受你的心情\n不管遇到什么困难，请呼唤我";
    String detail_busnavistr = "贴心的公交到站提醒\n智能提醒悬浮窗，不错过下车站点";
    String detail_trafficscreen = "识别驾车后，自动在手机屏保上显示路况";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_function_introduction, null);
        view.findViewById(R.id.back).setOnClickListener(this);
        ((TextView) view.findViewById(R.id.tv_title)).setText("特色功能");

        ((TextView) view.findViewById(R.id.detail_recommend)).setText(detail_recommendstr);
        ((TextView) view.findViewById(R.id.detail_voice)).setText(detail_voicestr);
        ((TextView) view.findViewById(R.id.detail_busnavi)).setText(detail_busnavistr);
        ((TextView) view.findViewById(R.id.detail_parking_place)).setText(detail_parkingstr);
        ((TextView) view.findViewById(R.id.detail_trafficscreen)).setText(detail_trafficscreen);

        View tintView = view.findViewById(R.id.tint_view);
        // Transparent status bar on API 23 and above, a solid colour below; dark icons, and
        // tintView spaced under the bar.
        ImmersionBar.with(this).statusBarColor((Build.VERSION.SDK_INT >= 23) ? R.color.transparent : R.color.status_bar_color_nomap).statusBarDarkFont(true).titleBarMarginTop(tintView).init();

        // The row listeners call mapManager without checking it, so it must be set before the user
        // can tap a row.
        view.findViewById(R.id.parking_introduction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every introduction row except repair logs this same event name, so the rows
                // cannot be told apart from this event alone.
                DotUtils.onEvent("cl_set_function_introduction");
                mapManager.go2FunctionInnerParking();
            }
        });

        view.findViewById(R.id.function_repair).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The repair row logs a different event from the feature rows before opening the
                // repair screen.
                DotUtils.onEvent("sh_set_Jurisdiction");
                mapManager.go2FunctionRepair();
            }
        });

        //向我推荐
        view.findViewById(R.id.recommend_introduction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DotUtils.onEvent("cl_set_function_introduction");
                mapManager.go2FunctionInnerRecommend();
            }
        });
        //告诉语音你想去哪?
        view.findViewById(R.id.voice_introduction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DotUtils.onEvent("cl_set_function_introduction");
                mapManager.go2FunctionInnerVoice();
            }
        });

        view.findViewById(R.id.busnavi_introduction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DotUtils.onEvent("cl_set_function_introduction");
                mapManager.go2FunctionInnerBusnavi();
            }
        });

        view.findViewById(R.id.trafficscreen_introduction).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                DotUtils.onEvent("cl_set_function_introduction");
                mapManager.go2FunctionInnerTrafficScreen();
            }
        });

        return view;
    }

    @Override
    public void onClick(View v) {
        // Only the back button uses this listener; the feature rows have their own anonymous
        // listeners.
        if(v.getId() == R.id.back){
            onBackClicked();
        }
    }

    private void onBackClicked(){
        // If mapManager is null, back does nothing.
        if(mapManager != null){
            mapManager.back();
        }
    }

    @Override
    public void onBackKey() {
        // The hardware back key follows the same path as the title-bar back button.
        onBackClicked();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
