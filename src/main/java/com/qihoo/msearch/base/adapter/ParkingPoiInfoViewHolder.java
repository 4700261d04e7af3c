/*
 * Shows a saved parking spot as a POI list row. It reuses the base holder's view lookup and
 * binding, and adds a parking-time line and a low-accuracy mark on the address. bindView must run
 * before bindData, because bindData writes to the views it looks up. bindData first rewrites the
 * title through parsePoiInfo, then lets the base class fill the name, distance and address. Only
 * after that does it edit the address, so the base binding cannot overwrite the addition.
 */
package com.qihoo.msearch.base.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.qihoo.msearch.base.bean.MapListIndexInfo;
import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.search.SearchResult;

public class ParkingPoiInfoViewHolder extends PoiInfoBaseViewHolder {

    public TextView poiTime;

    @Override
    public void bindView(View convertView) {
        // poi_time may be missing from the inflated layout, so bindData checks it for null before
        // use.
        poiTime = (TextView) convertView.findViewById(R.id.poi_time);
        // Set before super.bindView because initStaticContants, called from there, reads it to
        // pick rightPadding; true makes single-item rows use rightPadding equal to leftPadding.
        isNormalItem = true;
        super.bindView(convertView);
    }

    @Override
    public void bindData(SingleAndDetailInfo info, LatLng myPt, int position,
                         MapListIndexInfo mapListIndexInfo, AdapterView.OnItemClickListener itemClickListener,
                         PoiInfoBaseViewHolder.OnBuslineClickListener buslineClickListener){
        SearchResult.PoiInfo poiInfo = parsePoiInfo(info.poiInfo, info.poiAlias);
        bindData(poiInfo, myPt, position, mapListIndexInfo, itemClickListener, buslineClickListener);

        // Runs after the base bindData, so the suffix is appended to the short address that call
        // has just set.
        if (this.address != null && info.result != null) {
            String addressStr = this.address.getText().toString();
            // 置信度不高于70时标注准确度低
            if (info.result.getConfidence() <= 70)
                addressStr = addressStr + "  准确度 : 低";
            this.address.setText(addressStr);
        }
        if(poiTime != null){
            // info.poiDate goes in as text, so a null date shows as "null".
            String showTime = String.format("%s : %s", "停车时间", info.poiDate);
            poiTime.setText(showTime);
        }
        int displayImageCount = 0;
        // With zero icons, fixTitleMaxWidth reserves only one iconDividerWidth beside the title.
        super.fixTitleMaxWidth(displayImageCount);
        super.displayImageIfNeeded(poiInfo, R.drawable.scene_default);
    }

    /**
     * Returns the same object when title is empty, otherwise a clone, so the shared PoiInfo keeps
     * its name. With title 停车地点 and name A the result is 停车地点(A附近), and any other title T gives
     * T(A). A name that MapUtil.isNullAddress accepts leaves just the title.
     */
    public SearchResult.PoiInfo parsePoiInfo (SearchResult.PoiInfo poiInfo, String title) {
        // 有别名时以别名作为标题，原名称不为空时附在括号中
        SearchResult.PoiInfo result = poiInfo;
        if (!TextUtils.isEmpty(title)) {
            result = (SearchResult.PoiInfo) poiInfo.clone();
            if (MapUtil.isNullAddress(poiInfo.name)) {
                result.name = title;
            } else {
                if (TextUtils.equals(title, "停车地点"))
                    result.name = String.format("%s(%s附近)", title, poiInfo.name);
                else
                    result.name = String.format("%s(%s)", title, poiInfo.name);
            }
        }

        return result;
    }

}
