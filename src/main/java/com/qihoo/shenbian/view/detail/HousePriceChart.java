/*
 * Renders a detail-page block of monthly house prices: a headline with a price from the list and a
 * line chart comparing local and surrounding prices per month. The list given to the constructor
 * is kept and read later by two ViewExtra callbacks returned from getViewExtras, and each
 * callback's update fills the view found under its resource id. The chart callback turns each list
 * entry into one x label and one point on each of two series, which are built and styled by
 * createLocalHouseData and createAroundHouseData.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.utils.Utils;
import com.github.mikephil.charting.utils.ValueFormatter;
import com.qihoo.msearch.base.detail.HousePriceParser;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.view.AbstactListViewItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 房价信息
 */
public class HousePriceChart extends AbstactListViewItem {
    /**
     * Ordered monthly records. The list index becomes the x position on the chart, and the final
     * element supplies the headline price. It is read only inside the update callbacks, not when
     * they are created.
     */
    ArrayList<HousePriceParser.HousePrice> housePrices;

    public HousePriceChart(ArrayList<HousePriceParser.HousePrice> housePrices, Context context) {
        super(context);
        setViewParams();
        this.housePrices = housePrices;
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_module_house_price_chart;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();
        addHousePriceChart(viewExtras);
        addHousePriceTitle(viewExtras);
        return viewExtras;
    }

    /**
     * 设置房价title
     *
     * @param viewExtras
     */
    private void addHousePriceTitle(List<ViewExtra> viewExtras) {
        final ViewExtra viewExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                // The headline uses the final entry of the list, so the list needs at least one
                // element when this runs or get throws.
                HousePriceParser.HousePrice housePrice = housePrices.get(housePrices.size() - 1);
                String unit = view.getContext().getString(R.string.detail_house_price);
                String price = String.valueOf(housePrice.local_price);
                String title = String.format("%s%s", price, unit);
                SpannableString ss = new SpannableString(title);
                // Only the price text, characters 0 up to price.length(), gets the colour span,
                // and the unit after it keeps the TextView's own colour. For a price text "52000"
                // the span covers indexes 0 to 5.
                ss.setSpan(new ForegroundColorSpan(Color.parseColor("#e62e2e")), 0, price.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                TextView content = (TextView) view;
                content.setText(ss);
            }
        }.setResId(R.id.house_price).setVisible(true);
        viewExtras.add(viewExtra);
    }

    /**
     * 添加房价图表
     *
     * @param viewExtras
     */
    private void addHousePriceChart(List<ViewExtra> viewExtras) {
        final ViewExtra viewExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                LinearLayout linearLayout = (LinearLayout) view;
                LineChart mChart = new LineChart(context);
                //需要在Utils初始化化一些参数
                Utils.init(view.getContext());
                List<String> xVals = new ArrayList<String>();
                List<Entry> yVals1 = new ArrayList<Entry>();
                List<Entry> yVals2 = new ArrayList<Entry>();
                // Both series use index i as their x position, matching xVals at index i, so the
                // local and surrounding prices of one record line up. A first record with month 3
                // gives the label "3月" at x index 0, with one point on each series.
                for (int i = 0; i < housePrices.size(); i++) {
                    HousePriceParser.HousePrice housePrice = housePrices.get(i);
                    Entry entry1 = new Entry(housePrice.local_price, i);
                    Entry entry2 = new Entry(housePrice.around_price, i);
                    xVals.add(housePrice.month + "月");
                    yVals1.add(entry1);
                    yVals2.add(entry2);
                }
                List<LineDataSet> lineDataSets = new ArrayList<LineDataSet>();
                lineDataSets.add(createLocalHouseData(yVals1));
                lineDataSets.add(createAroundHouseData(yVals2));
                // LineData pairs the month labels with both data sets, holding them in list order:
                // local first, then surrounding.
                LineData lineData = new LineData(xVals, lineDataSets);
                mChart.setData(lineData);
                // 去除图表说明
                mChart.setDescription("");
                // 设置背景
                mChart.setGridBackgroundColor(0x70ffffff);
                mChart.setDragEnabled(false);// 是否可以拖拽
                mChart.setScaleEnabled(false);// 是否可以缩放
                mChart.setPinchZoom(false);
                // 不显示y轴右边的值
                mChart.getAxisRight().setEnabled(false);
                // 显示X轴侧边线
                XAxis xAxis = mChart.getXAxis();
                xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
                xAxis.setDrawGridLines(false);
                // Avoiding first and last clipping keeps the end labels inside the chart bounds.
                // Skipping 0 labels forces every month label to be drawn.
                xAxis.setAvoidFirstLastClipping(true);
                xAxis.setLabelsToSkip(0);
                // 显示Y轴侧边线
                YAxis yAxisLeft = mChart.getAxisLeft();
                yAxisLeft.setValueFormatter(new ValueFormatter() {
                    @Override
                    public String getFormattedValue(float value) {
                        // Axis values are shown in units of ten thousand with one decimal,
                        // followed by three trailing spaces that pad the label. For example, 35000
                        // becomes "3.5万   ".
                        return String.format("%.1f万   ", (value / 10000) * 1.0f);
                    }
                });
                yAxisLeft.setAxisLineColor(Color.GRAY);
                yAxisLeft.setGridColor(Color.WHITE);
                // Lets the y range follow the data instead of starting at zero, so close prices
                // stay visually apart.
                yAxisLeft.setStartAtZero(false);
                yAxisLeft.setEnabled(true);
                // The height of 200 and the right margin of 20 go through DisplayUtils.toPixel
                // before use, and the width fills the container.
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, DisplayUtils.toPixel(200));
                layoutParams.setMargins(0, 0, DisplayUtils.toPixel(20), 0);
                linearLayout.addView(mChart, layoutParams);
            }
        };
        viewExtra.setResId(R.id.container_house_price_chart).setVisible(true);
        viewExtras.add(viewExtra);
    }

    /**
     * Local series: label "本小区", one colour shared by the line and its points, and hollow circles
     * of size 6. createAroundHouseData differs only in its label and colour.
     */
    private LineDataSet createLocalHouseData(List<Entry> yVals) {
        // y轴的数据
        LineDataSet lineDataSet = new LineDataSet(yVals, "本小区");
        int color = Color.parseColor("#50c2c2");
        lineDataSet.setColor(color);// 显示颜色
        lineDataSet.setCircleColor(color);// 圆点颜色
        lineDataSet.setLineWidth(DisplayUtils.toPixel(1));// 显示的线的粗细
        lineDataSet.setCircleSize(6f);// 圆点大小
        lineDataSet.setDrawCircleHole(true);//在点图形上创建一个洞
        return lineDataSet;
    }

    /**
     * Uses the same styling as the local series but its own label and colour, so the two lines
     * differ only in hue and legend text.
     */
    private LineDataSet createAroundHouseData(List<Entry> yVals) {
        // y轴的数据
        LineDataSet lineDataSet = new LineDataSet(yVals, "周边");
        int color = Color.parseColor("#36A2EB");
        lineDataSet.setColor(color);// 显示颜色
        lineDataSet.setCircleColor(color);// 圆点颜色
        lineDataSet.setLineWidth(DisplayUtils.toPixel(1));// 显示的线的粗细
        lineDataSet.setCircleSize(6f);// 圆点大小
        lineDataSet.setDrawCircleHole(true);//在点图形上创建一个洞
        return lineDataSet;
    }
}
