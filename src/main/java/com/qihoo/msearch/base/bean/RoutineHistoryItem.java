/*
 * Route history record holding a start point, an end point, via points and a type, whose equals
 * decides when two records describe the same route. Start and end are each compared by name, or by
 * exact coordinates when both sides carry the name 地图选点. Via points are compared only when at
 * least one record has type 2, and the three results must all be true.
 */
package com.qihoo.msearch.base.bean;

import android.text.TextUtils;

import com.qihoo.msearch.base.utils.LogUtils;
import com.norbelix.mobile.lbs.search.SearchResult;

import java.util.ArrayList;

public class RoutineHistoryItem {
    public String time;
    public SearchResult.PoiInfo qidian;
    public SearchResult.PoiInfo zhongdian;
    public ArrayList<SearchResult.PoiInfo> passPoiInfo = new ArrayList<>();//只有是途经点型才有
    /**
     * type
     * 0 正常搜索
     * 2 途经点型
     */
    public int type = 0;

    @Override
    public boolean equals(Object o) {
        if (o instanceof RoutineHistoryItem) {
            RoutineHistoryItem item = (RoutineHistoryItem) o;
            boolean isqidianequal = false;
            if (qidian.name.equals("地图选点") && item.qidian.name.equals("地图选点")) {
                isqidianequal = (qidian.x == item.qidian.x) & (qidian.y == item.qidian.y);
            } else {
                isqidianequal = qidian.name.equals(item.qidian.name);
            }
            boolean iszhongdianequal = false;
            if (zhongdian.name.equals("地图选点") && item.zhongdian.name.equals("地图选点")) {
                iszhongdianequal = (zhongdian.x == item.zhongdian.x) & (zhongdian.y == item.zhongdian.y);
            } else {
                iszhongdianequal = zhongdian.name.equals(item.zhongdian.name);
            }

            // Debug logging only; it does not affect the result.
            for (int i = 0; i < passPoiInfo.size(); i++) {
                LogUtils.d("fragment passPoiInfo name = " + passPoiInfo.get(i).name + " type = " + type);
            }
            boolean istujingdianequal = true;
            // When neither record has type 2 this block is skipped, so their via-point lists are
            // never compared and istujingdianequal stays true.
            if (type == 2 || item.type == 2) {
                //只有有他把一个是途经点型才比较
                if (passPoiInfo.size() != item.passPoiInfo.size()) {
                    istujingdianequal = false;
                } else {
                    // Sizes match here but types may still differ: type 0 against type 2, both
                    // with empty lists, reaches this branch and comes out not equal.
                    if (type != 2 && item.type == 2) {
                        //这个是正常搜索  item是途径点型
                        istujingdianequal = false;
                    } else if (type == 2 && item.type != 2) {
                        //这个时途径点，那个是正常搜索
                        istujingdianequal = false;
                    } else {
                        //都是途经点
                        for (int i = 0; i < passPoiInfo.size(); i++) {
                            if (!TextUtils.equals(passPoiInfo.get(i).name, item.passPoiInfo.get(i).name)) {
                                istujingdianequal = false;
                                break;
                            }
                            istujingdianequal = true;
                        }
                    }

                }
            }
            LogUtils.d("fragment return value = " + (istujingdianequal & iszhongdianequal & isqidianequal));
            return istujingdianequal & iszhongdianequal & isqidianequal;
        }
        return false;
    }
}
