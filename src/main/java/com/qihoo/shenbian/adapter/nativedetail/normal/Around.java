/*
 * Offers a nearby-search block for a place that has a name, a city and both coordinates.
 * shouldAddModule records the name, getTitle shortens it for the heading, and createContentView
 * passes the place's coordinates and city to the search view.
 */
package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean.Poi;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.AroundView;
import com.qihoo.shenbian.view.detail.ModuleTitleView;

public class Around extends DetailModule {

    public static final String AROUND_MODULE = " 周边查询";

    private String name;

    public Around(Poi poi) {
        super(AROUND_MODULE, poi);
    }

    /**
     * Reads the name cached by shouldAddModule, so that check must succeed first. A 20-character
     * name becomes its first 14 characters plus "... ", while a name of 14 or fewer characters is
     * returned unchanged.
     */
    public String getTitle() {
        final String suffix = "... ";

        final int AROUND_SIZE = 14;

        if (name.length() > AROUND_SIZE) {
            return name.substring(0, AROUND_SIZE) + suffix;
        } else {
            return name;
        }
    }

    @Override
    public boolean shouldAddModule() {
        if (data != null) {
            Poi poi = (Poi) data;
            String name = poi.getName();
            if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(poi.getCity())
                    && !TextUtils.isEmpty(poi.getX()) && !TextUtils.isEmpty(poi.getY())) {
                this.name = name;
                return true;
            }
        }
        return false;
    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        Poi poi = (Poi) data;
        String latitude = poi.getX();
        String longitude = poi.getY();
        String city = poi.getCity();
        return new AroundView(latitude, longitude, city, context);
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        return new ModuleTitleView(getTitle() + " 周边查询", context);
    }

    @Override
    public String getModuleName() {
        return AROUND_MODULE;
    }

    @Override
    public Object getModuleData() {
        // Returns the place whatever the check result, unlike the modules that return null when
        // they are hidden.
        return data;
    }


}
