/*
 * Fills a rounded, shadowed ViewGroup with two panels. One shows today's weather. The other shows
 * air quality and plate-number restrictions. A repeating handler task swaps between them every 3
 * seconds. createWeatherView must succeed before createLimitsView does anything, because the
 * limits panel reads the stored weather result and only appears once that is set. Both panels open
 * the weather web page for the area code last given. releaseRefs stops the swap cycle.
 */
package com.qihoo.msearch.base.control;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.base.shadowviewhelper.ShadowProperty;
import com.qihoo.msearch.base.shadowviewhelper.ShadowViewHelper;
import com.qihoo.msearch.base.utils.AnimUtils;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.base.utils.DotUtils;
import com.qihoo.msearch.base.utils.LimitsNumberUtils;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.base.utils.ResUtils;
import com.qihoo.msearch.base.utils.StringUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.msearch.usc.Weather1Utils;

public class WeatherViewController extends ViewController<ViewGroup> implements View.OnClickListener {
    public static final String TAG = "WeatherViewController";
    private View weatherView;
    private String weatherUrl;
    private View limitsView;

    private Weather1Utils.Weather1 weatherResult;
    private Handler mHandler = null;

    /**
     * True while the weather panel is the one on screen. The next tick closes the weather panel
     * and opens the limits panel. This matches the limits panel starting out GONE.
     */
    private boolean mSwitch = true;

    @Override
    protected void initAfterSetMainView(ViewGroup mainView) {
        // The handler is kept across main-view changes. The call below clears any pending swap
        // task, so only one cycle runs at a time.
        if (mHandler == null) {
            mHandler = new Handler();
        }
        // Every 3000 ms this swaps between the weather and limits panels, and it does nothing
        // until both exist. It reposts itself until releaseRefs; a new main view restarts it.
        mHandler.removeCallbacksAndMessages(null);
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (weatherView != null && limitsView != null) {
                    if (mSwitch) {
                        AnimUtils.animatePopupClose(weatherView);
                        AnimUtils.animatePopupOpen(limitsView);
                        mSwitch = false;
                    } else {
                        AnimUtils.animatePopupClose(limitsView);
                        AnimUtils.animatePopupOpen(weatherView);
                        mSwitch = true;
                    }
                }
                // The task posts itself again even when a panel is missing. The cycle keeps
                // running and starts swapping once both panels exist.
                mHandler.postDelayed(this, 3000);
            }
        }, 3000);
    }

    @Override
    public void releaseRefs() {
        super.releaseRefs();
        // This drops the pending swap task. Without it the task would keep posting itself after
        // release.
        if (mHandler != null) {
            mHandler.removeCallbacksAndMessages(null);
        }
    }


    /**
     * Formats today's date as yyyy-MM-dd and returns the first forecast entry whose date string
     * equals it exactly. It returns -1 when no entry matches.
     */
    private int getCurWeatherIndex(Weather1Utils.Weather1 result) {
        String date = StringUtils.getDataTime("yyyy-MM-dd");
        for (int i = 0; i < result.weather.size(); i++) {
            Weather1Utils.WeatherBase base = result.weather.get(i);
            if (TextUtils.equals(base.date, date))
                return i;
        }
        return -1;
    }

    /**
     * weatherUrl is read at click time, so both panels open the page for the most recent area
     * code. The click also records the cl_weather_button event.
     */
    private void setOnClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapMediator.getMapManager().go2Webview("MapFragment", weatherUrl);
                DotUtils.onEvent("cl_weather_button");
            }
        });
    }

    public void initShadowView() {
        if (mainView != null) {
            // Draws a translucent black shadow under the container. The offset, blur and corner
            // sizes are passed through DisplayUtils.toPixel before use.
            ShadowViewHelper.bindShadowHelper(new ShadowProperty()
                    .setShadowColor(0x33000000)
                    .setShadowDx(DisplayUtils.toPixel(0))
                    .setShadowDy(DisplayUtils.toPixel(2))
                    .setShadowRadius(DisplayUtils.toPixel(2))
                    .setCornerRadius(DisplayUtils.toPixel(20)), mainView);
        }
    }

    @SuppressLint("UseSparseArrays")
    public void createWeatherView(String adCode, Weather1Utils.Weather1 result) {
        try {
            // When no entry matches today's date, nothing changes, including weatherUrl and
            // weatherResult.
            int index = getCurWeatherIndex(result);
            if (index != -1) {
                weatherUrl = "http://m.map.so.com/weather.html?adcode=" + adCode;

                weatherResult = result;
                Weather1Utils.WeatherInfo info = weatherResult.weather.get(index).info;
                // The panel is inflated and attached only once. Later calls rewrite its image and
                // texts in place.
                if (weatherView == null) {
                    weatherView = LayoutInflater.from(this.mainView.getContext()).inflate(R.layout.weather_viewcontroller, null);
                    mainView.addView(weatherView);
                    setOnClickListener(weatherView);
                }
                {
                    ImageView weather_img = (ImageView) weatherView.findViewById(R.id.weather_img);
                    TextView weather_title1 = (TextView) weatherView.findViewById(R.id.weather_title1);
                    TextView weather_title2 = (TextView) weatherView.findViewById(R.id.weather_title2);

                    if (weather_img != null) {
                        // The icon is looked up by resource name built from the realtime weather
                        // code. For example, code "1" gives the drawable name "ic_1".
                        String weather = "ic_" + weatherResult.realtime.weather;
                        int resId = ResUtils.getId("drawable", weather);
                        weather_img.setImageResource(resId);
                    }

                    if (weather_title1 != null) {
                        String title = weatherResult.realtime.weather_name;
                        weather_title1.setText(title);
                    }

                    if (weather_title2 != null) {
                        // The range shows the night temperature first, then the day temperature.
                        // For example, night 5 and day 12 give "5~12℃".
                        String title = "";
                        title += info.night.temperature;
                        title += "~";
                        title += info.day.temperature;
                        title += "℃";
                        weather_title2.setText(title);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("UseSparseArrays")
    public void createLimitsView(LimitsNumberUtils.LimitsNumberInfo result) {
        try {
            // The limits panel is built at most once, and only after a weather result exists.
            // Later calls return without changing the texts.
            if (weatherResult != null && limitsView == null) {
                limitsView = LayoutInflater.from(this.mainView.getContext()).inflate(R.layout.limits_viewcontroller, null);
                // The panel starts hidden, so the weather panel is the one first seen. The swap
                // cycle then brings this panel in.
                limitsView.setVisibility(View.GONE);
                mainView.addView(limitsView);
                setOnClickListener(limitsView);

                TextView aqi_title1 = (TextView) limitsView.findViewById(R.id.aqi_title1);
                TextView aqi_title2 = (TextView) limitsView.findViewById(R.id.aqi_title2);
                if (aqi_title1 != null) {
                    // The AQI text from parseAQI is padded with a space on each side. The raw aqi
                    // value goes in the second label.
                    aqi_title1.setText(" " + Weather1Utils.parseAQI(weatherResult.air.aqi) + " ");
                }

                if (aqi_title2 != null) {
                    aqi_title2.setText(weatherResult.air.aqi);
                }

                View left_limits_number = limitsView.findViewById(R.id.left_limits_number);
                TextView tv_limits_text0 = (TextView) limitsView.findViewById(R.id.tv_limits_text0);
                TextView tv_limits_text1 = (TextView) limitsView.findViewById(R.id.tv_limits_text1);
                TextView tv_limits_text2 = (TextView) limitsView.findViewById(R.id.tv_limits_text2);

                TextView tv_limits_text3 = (TextView) limitsView.findViewById(R.id.tv_limits_text3);

                boolean isToday = true;
                int hour = MapUtil.getHour();
                if (hour >= 20 && hour < 24) {//时间在20:00-24:00，显示明日结果，否则显示今日结果
                    isToday = false;
                }

                // Entry 0 of listParam is used for today and entry 1 for tomorrow. In the evening
                // the list needs at least two entries. Otherwise the exception is caught and
                // logged below.
                LimitsNumberUtils.LimitsNumberParam param = null;
                if (isToday) {
                    param = result.listParam.get(0);
                    tv_limits_text0.setText("今日");
                } else {
                    param = result.listParam.get(1);
                    tv_limits_text0.setText("明日");
                }

                // val is comma-separated. For "1,6", the two numbers go in labels 1 and 2,
                // followed by "限行". A single "不限" is shown alone in label 3. Any other single
                // value goes in label 1 at 9dip, and label 2 is hidden.
                String[] arr = param.val.split(",");
                if (arr.length > 1) {
                    tv_limits_text1.setText(arr[0]);
                    tv_limits_text1.setVisibility(View.VISIBLE);

                    tv_limits_text2.setText(arr[1]);
                    tv_limits_text2.setVisibility(View.VISIBLE);

                    tv_limits_text3.setText("限行");
                } else {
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

                if (left_limits_number != null)
                    left_limits_number.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Panel clicks are handled by the listeners from setOnClickListener. This method is never
     * registered on a view here.
     */
    @Override
    public void onClick(View v) {

    }
}
