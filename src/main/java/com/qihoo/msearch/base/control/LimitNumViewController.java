/*
 * Builds, once, a panel showing restriction numbers and an optional air quality header, and adds
 * it to mainView. createLimitsView finds today's weather entry by date and inflates the layout on
 * the first call only. It fills the AQI header from the weather result. It then picks today's or
 * tomorrow's restriction entry by the hour and splits its comma-separated value into the number
 * labels. Later calls only replace weatherResult, and errors are caught and printed rather than
 * thrown.
 */
package com.qihoo.msearch.base.control;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qihoo.msearch.base.utils.LimitsNumberUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.usc.Weather1Utils;

/**
 * 限号菜单
 */
public class LimitNumViewController extends ViewController<ViewGroup> implements View.OnClickListener {

    private View limitsView;
    private Weather1Utils.Weather1 weatherResult;
    public static final String TAG = "LimitNumViewController";

    /**
     * Returns the index of the first weather entry whose date equals the string getDataTime gives
     * for yyyy-MM-dd. Returns -1 when nothing matches or the list is empty.
     */
    private int getCurWeatherIndex(Weather1Utils.Weather1 result) {
        final String date = StringUtils.getDataTime("yyyy-MM-dd");
        for (int i = 0; i < result.weather.size(); i++) {
            Weather1Utils.WeatherBase log = result.weather.get(i);
            if (TextUtils.equals(log.date, date)) {
                return i;
            }
        }
        return -1;
    }

    @SuppressLint("UseSparseArrays")
    public void createLimitsView(LimitsNumberUtils.LimitsNumberInfo result, Weather1Utils.Weather1 result2, final boolean isShow) {
        try {
            // This runs before the inflate check, so a null weather result throws here and the
            // outer catch skips the whole panel.
            final int index = getCurWeatherIndex(result2);
            weatherResult = result2;
            // The panel is inflated and filled only on the first call; later calls leave its text
            // as it was.
            if (limitsView == null) {
                limitsView = LayoutInflater.from(mainView.getContext()).inflate(R.layout.limits_viewcontroller, null);
                mainView.addView(limitsView);
                try {
                    final LinearLayout aqi_layout = (LinearLayout) limitsView.findViewById(R.id.aqi_layout);
                    if (isShow) {
                        aqi_layout.setVisibility(View.VISIBLE);
                    } else {
                        aqi_layout.setVisibility(View.GONE);
                    }
                    // Having no entry for today hides the AQI header even when isShow is true.
                    if (index == -1) {
                        aqi_layout.setVisibility(View.GONE);
                    }

                    final TextView headerTxt = (TextView) limitsView.findViewById(R.id.aqi_title1);
                    final TextView headerNum = (TextView) limitsView.findViewById(R.id.aqi_title2);
                    if (headerTxt != null) {
                        // The header text and number come from weatherResult.air, not from the
                        // entry found by index.
                        headerTxt.setText(" " + Weather1Utils.parseAQI(weatherResult.air.aqi) + " ");
                    }
                    if (headerNum != null) {
                        headerNum.setText(weatherResult.air.aqi);
                    }
                } catch (Exception e) {
                    // This inner catch keeps an AQI failure from stopping the restriction labels
                    // below.
                    e.printStackTrace();
                }

                final View left_limits_number = limitsView.findViewById(R.id.left_limits_number);
                final TextView tv_limits_text0 = (TextView) limitsView.findViewById(R.id.tv_limits_text0);
                final TextView tv_limits_text1 = (TextView) limitsView.findViewById(R.id.tv_limits_text1);
                final TextView tv_limits_text2 = (TextView) limitsView.findViewById(R.id.tv_limits_text2);
                final TextView tv_limits_text3 = (TextView) limitsView.findViewById(R.id.tv_limits_text3);

                boolean isToday = true;
                final int hour = MapUtil.getHour();
                // From hour 20 to 23 the panel shows tomorrow: hour 21 reads listParam index 1
                // with the tomorrow label, while hour 19 reads index 0. The evening case needs at
                // least two entries in the list.
                if (hour >= 20 && hour < 24) {
                    isToday = false;
                }
                LimitsNumberUtils.LimitsNumberParam param;
                if (isToday) {
                    // 为当天。
                    param = result.listParam.get(0);
                    tv_limits_text0.setText("今日");
                } else {
                    param = result.listParam.get(1);
                    tv_limits_text0.setText("明日");
                }

                final String val = param.val;
                final String[] arr = val.split(",");
                // Two or more values fill both number labels, so "1,6" shows 1 and 6. Any values
                // past the second are not shown.
                if (arr.length > 1) {
                    tv_limits_text1.setText(arr[0]);
                    tv_limits_text1.setVisibility(View.VISIBLE);
                    tv_limits_text2.setText(arr[1]);
                    tv_limits_text2.setVisibility(View.VISIBLE);
                    tv_limits_text3.setText("限行");
                } else {
                    // A lone 不限 value is shown by itself in the last label. Any other lone value
                    // goes into the first label at a smaller 9 dip size, with the second label
                    // hidden.
                    if (arr[0].equals("不限")) {
                        tv_limits_text3.setText(arr[0]);
                    } else {
                        tv_limits_text1.setText(arr[0]);
                        tv_limits_text1.setVisibility(View.VISIBLE);
                        tv_limits_text1.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 9);
                        tv_limits_text2.setVisibility(View.GONE);
                        tv_limits_text3.setText("限行");
                    }
                }
                // Made visible only after the labels are set, so an exception above leaves its
                // visibility as the layout defines it.
                left_limits_number.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    protected void initAfterSetMainView(ViewGroup mainView) {

    }
}
