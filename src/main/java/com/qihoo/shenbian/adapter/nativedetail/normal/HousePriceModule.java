/*
 * Shows a house price chart for a POI, with no title row. shouldAddModule parses prices from the
 * POI through HousePriceParser and keeps the list in a field, and createContentView hands that
 * stored list to HousePriceChart. shouldAddModule must therefore run before createContentView, or
 * the chart receives null.
 */
package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;

import com.qihoo.msearch.base.detail.HousePriceParser;
import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.HousePriceChart;

import java.util.ArrayList;

public class HousePriceModule extends DetailModule {

    public static final String MODULE_NAME = "小区二手房参考均价";

    /**
     * Set only by shouldAddModule; each call replaces it with a fresh parse.
     */
    private ArrayList<HousePriceParser.HousePrice> housePrices;

    public HousePriceModule(AbstractDataItem data) {
        super(MODULE_NAME, data);
    }

    public HousePriceModule(String moduleName, AbstractDataItem data) {
        super(moduleName, data);
    }

    @Override
    public boolean shouldAddModule() {
        // Casts without a null check, so data must be a non-null Poi.
        DefaultListBean.Poi poi = (DefaultListBean.Poi) data;
        HousePriceParser housePriceParser = new HousePriceParser();
        housePrices = housePriceParser.parse(poi);
        // At least two price points are needed; a null list or a single price hides the module.
        return housePrices != null && housePrices.size() >= 2;
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        return null;
    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        return new HousePriceChart(housePrices, context);
    }

    @Override
    public String getModuleName() {
        return MODULE_NAME;
    }

    @Override
    public Object getModuleData() {
        return data;
    }

}
