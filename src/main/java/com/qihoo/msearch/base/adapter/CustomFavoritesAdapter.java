package com.qihoo.msearch.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qihoo.msearch.base.bean.FavoritesItem;
import com.qihoo.msearch.base.filter.adapter.BaseListAdapter;

import java.util.List;

/**
 * The favourites to choose from in the favourites dialog: each row the place's name (or its alias)
 * and address; pages fetched from the cloud are added at the end until the list is complete.
 */
public class CustomFavoritesAdapter extends BaseListAdapter<FavoritesItem> {
    /** True once every favourite of the cloud is in the list. */
    public boolean isRequestToEnd = false;

    public boolean isRequestToEnd() {
        return isRequestToEnd;
    }

    public void setRequestToEnd(boolean requestToEnd) {
        isRequestToEnd = requestToEnd;
    }

    /** Adds a fetched page after the items shown. */
    public void addData(List<FavoritesItem> more) {
        addItems(more);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
            // the dialog's theme is a dark one: dark words on the light list
            ((TextView) convertView.findViewById(android.R.id.text1)).setTextColor(0xFF333333);
            ((TextView) convertView.findViewById(android.R.id.text2)).setTextColor(0xFF666666);
        }
        FavoritesItem item = getItem(position);
        TextView name = (TextView) convertView.findViewById(android.R.id.text1);
        TextView address = (TextView) convertView.findViewById(android.R.id.text2);
        String title = item.poiAlias;
        if ((title == null || title.length() == 0) && item.poiInfo != null) {
            title = item.poiInfo.name;
        }
        name.setText(title);
        address.setText(item.poiInfo == null ? "" : item.poiInfo.address);
        return convertView;
    }
}
