/*
 * Feeds route-segment cards to a Gallery with positions that wrap around. getCount multiplies the
 * list size by SCALE_NUM, and getItem takes the position modulo the size, so position 10003 over 4
 * segments shows segment 3. Each card is sized to the screen width minus 2 pixels and toPixel(50)
 * high. setFenduanInfos must be called before the Gallery queries the adapter, since getCount
 * reads the list directly.
 */
package com.qihoo.msearch.base.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import com.qihoo.msearch.base.bean.FenduanInfo;
import com.qihoo.msearch.base.utils.DisplayUtils;
import com.qihoo.msearch.map.R;

import java.util.List;

public class FenduanInfoAdapter extends BaseAdapter {
    /**
     * Multiplier for the position range; a list of 4 segments gives 40000 positions.
     */
    public final static int SCALE_NUM = 10000;

    private List<FenduanInfo> fenduanInfos;

    @Override
    public int getCount() {
        return fenduanInfos.size() * SCALE_NUM;
    }

    @Override
    public Object getItem(int position) {
        return fenduanInfos.get(position % fenduanInfos.size());
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The wrapped segment for this position.
        FenduanInfo detailInfo = (FenduanInfo) getItem(position);
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(
                    R.layout.routine_detail_item_segment, null);
        }

        ImageView iv_middle = (ImageView) convertView.findViewById(R.id.iv_middle);
        if (detailInfo.resId != 0) {
            iv_middle.setImageResource(detailInfo.resId);
            iv_middle.setVisibility(View.VISIBLE);
        }

        TextView description = (TextView) convertView.findViewById(R.id.tv_middle);
        description.setTextColor(Color.parseColor("#ffffff"));
        // getDimension already returns pixels, so COMPLEX_UNIT_PX avoids scaling the size a second
        // time.
        description.setTextSize(TypedValue.COMPLEX_UNIT_PX, convertView.getResources()
                .getDimension(R.dimen.defaulttextsize));
        description.setText(detailInfo.description);

        int scaleWidth = DisplayUtils.screenWidth() - 2;

        // Gallery.LayoutParams is set on every bind, so recycled cards keep the screen-based size.
        convertView.setLayoutParams(new Gallery.LayoutParams(scaleWidth, DisplayUtils
                .toPixel(50)));

        return convertView;
    }

    public List<FenduanInfo> getFenduanInfos() {
        return fenduanInfos;
    }

    /**
     * Stores the caller's list reference; a null list makes getCount throw.
     */
    public void setFenduanInfos(List<FenduanInfo> fenduanInfos) {
        this.fenduanInfos = fenduanInfos;
    }

}
