/*
 * Fills a bus-line summary card from the SearchResult.Busline held in this controller: line name,
 * start and end stops, first and last departure times, fare and stop count. setBusline must be
 * called before initAfterSetMainView runs, because every field is read through getBusline() with
 * no null check. Each time goes through checkBusTimeValid, and a time that fails it hides its
 * label and its spacer view.
 */
package com.qihoo.msearch.base.control;

import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.msearch.map.R;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.List;

public class BuslineInfoViewController extends ViewController<RelativeLayout>{
    private SearchResult.Busline busline;

    /**
     *  检测时间是否有效，有效时返回 HH:mm 格式，否则返回 null
     */
    private String checkBusTimeValid(String time) {
        String str = null;
        if (!TextUtils.isEmpty(time)) {
            // Colons are removed first, so "05:30" and "0530" both become "0530". A four-digit
            // result from 0000 to 2400 is then split again as "05:30". Inputs such as "530",
            // "24:01" or "5:3a" give null.
            String value = time.replaceAll("\\:", "");
            if (TextUtils.isDigitsOnly(value) && value.length() == 4 && Integer.valueOf(value) <= 2400 && Integer.valueOf(value) >= 0) {
                str = value.substring(0, 2) + ":" + value.substring(2, 4);
            }
        }
        return str;
    }

    @Override
    protected void initAfterSetMainView(RelativeLayout view) {
        TextView tv_busline_name = (TextView) view.findViewById(R.id.tv_busline_name);
        // Only the name and station-count views are null-checked. The other views are assumed to
        // exist in every layout that uses this controller.
        if (tv_busline_name != null) {
            tv_busline_name.setText(getBusline().name);
        }
        TextView tv_busline_qizhong = (TextView) view.findViewById(R.id.tv_busline_qizhong);
        tv_busline_qizhong.setText(String.format("%s - %s", getBusline().startname, getBusline().endname));
        TextView tv_bus_start_time = (TextView) view.findViewById(R.id.tv_bus_start_time);
        String starttime = checkBusTimeValid(getBusline().starttime);
        // A missing or invalid time hides both the label and its padding view with GONE, so no
        // empty gap is left in the row.
        if (TextUtils.isEmpty(starttime)) {
            tv_bus_start_time.setVisibility(View.GONE);
            view.findViewById(R.id.tv_bus_start_time_padding).setVisibility(View.GONE);
        } else {
            tv_bus_start_time.setVisibility(View.VISIBLE);
            tv_bus_start_time.setText(starttime);
        }
        TextView tv_bus_end_time = (TextView) view.findViewById(R.id.tv_bus_end_time);
        String endTime = checkBusTimeValid(getBusline().endtime);
        if (TextUtils.isEmpty(endTime)) {
            tv_bus_end_time.setVisibility(View.GONE);
            view.findViewById(R.id.tv_bus_end_time_padding).setVisibility(View.GONE);
        } else {
            tv_bus_end_time.setVisibility(View.VISIBLE);
            tv_bus_end_time.setText(endTime);
        }
        TextView tv_price = (TextView)view.findViewById(R.id.tv_price);
        String strPrice = getBusline().totalprice;
        // Empty, "nan" in any case, "0" and "0.0" all count as no fare. The view then becomes
        // INVISIBLE, which keeps its space, and the raw value is still set as its text. A value of
        // "2" is shown as "2元".
        if (!TextUtils.isEmpty(strPrice) && !strPrice.equalsIgnoreCase("nan") && (!strPrice.equals("0.0") && !strPrice.equals("0"))) {
            tv_price.setVisibility(View.VISIBLE);
            strPrice += "元";
        } else {
            tv_price.setVisibility(View.INVISIBLE);
        }
        tv_price.setText(strPrice);
        TextView tv_station_count = (TextView)view.findViewById(R.id.tv_station_count);
        // The stop list must be non-null whenever the count view exists, because size() is called
        // on it.
        List<SearchResult.BusStation> buslineStation = getBusline().buslineStation;
        if (tv_station_count != null) {
            tv_station_count.setText(String.format("共%s站", buslineStation.size()));
        }
    }

    public SearchResult.Busline getBusline() {
        return busline;
    }

    public void setBusline(SearchResult.Busline busline) {
        this.busline = busline;
    }
}
