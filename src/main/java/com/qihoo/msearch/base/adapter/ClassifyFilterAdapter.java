package com.qihoo.msearch.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.norbelix.mobile.lbs.search.SearchResult.PoiInfo;
import com.qihoo.msearch.base.filter.adapter.BaseListAdapter;
import com.qihoo.msearch.base.manager.MapManager;
import com.qihoo.msearch.base.utils.ImageUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;

/**
 * The places of a category (the shops of a mall, by floor) on the category filter screen, page by
 * page: photo, name, deal mark, rating, price per person and floor with the last tag; a row opens
 * the place's detail. The rows are those of the place detail's category module.
 */
public class ClassifyFilterAdapter extends BaseListAdapter<DefaultListBean.Poi.ClassifyItem> {
    private MapManager mapManager;

    public void setMapManager(MapManager mapManager) {
        this.mapManager = mapManager;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_classify_detail_view, parent, false);
        }
        final DefaultListBean.Poi.ClassifyItem item = getItem(position);
        ImageUtils.loadImage(item.photo_url, (ImageView) convertView.findViewById(R.id.iv_image));
        ((TextView) convertView.findViewById(R.id.tv_name)).setText(item.name);
        convertView.findViewById(R.id.iv_deal).setVisibility(item.has_deal == 1 ? View.VISIBLE : View.GONE);
        ((RatingBar) convertView.findViewById(R.id.rb_rating)).setRating(item.avg_rating);
        TextView price = (TextView) convertView.findViewById(R.id.tv_price);
        if (item.avg_price > 0) {
            price.setText("¥" + item.avg_price + "/人");
            price.setVisibility(View.VISIBLE);
        } else {
            price.setVisibility(View.GONE);
        }
        String floor = item.floor == null ? "" : item.floor;
        if (item.tags != null && item.tags.size() > 0) {
            floor = floor + "  " + item.tags.get(item.tags.size() - 1);
        }
        ((TextView) convertView.findViewById(R.id.tv_floor)).setText(floor);
        convertView.findViewById(R.id.convertView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openDetail(v, item);
            }
        });
        return convertView;
    }

    private void openDetail(View view, DefaultListBean.Poi.ClassifyItem item) {
        if (mapManager == null) {
            return;
        }
        PoiInfo poiInfo = new PoiInfo();
        poiInfo.pid = item.id;
        poiInfo.name = item.name;
        poiInfo.address = view.getResources().getString(R.string.fetch_data);
        mapManager.go2SingleAndDetail("detail_action",
                SingleAndDetailInfo.buildSearchInfoForChildren(poiInfo, ""));
    }
}
