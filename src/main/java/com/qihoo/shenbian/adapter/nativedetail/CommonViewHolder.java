package com.qihoo.shenbian.adapter.nativedetail;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * The view holder of the place-detail lists: inflates an item's layout once, keeps it as the row's tag
 * and finds its views by id once. A row is reused only for the same layout.
 */
public class CommonViewHolder {
    private final View convertView;
    private final int layoutId;
    private final SparseArray<View> views = new SparseArray<View>();
    private boolean useCache;

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
        this.layoutId = layoutId;
        this.convertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        this.convertView.setTag(this);
    }

    public static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        if (convertView != null && convertView.getTag() instanceof CommonViewHolder) {
            CommonViewHolder holder = (CommonViewHolder) convertView.getTag();
            if (holder.layoutId == layoutId) {
                holder.useCache = true;
                return holder;
            }
        }
        return new CommonViewHolder(context, parent, layoutId);
    }

    /** True when this row was reused rather than inflated now. */
    public boolean useCache() {
        return useCache;
    }

    public View getConvertView() {
        return convertView;
    }

    public View getView(int id) {
        View view = views.get(id);
        if (view == null) {
            view = convertView.findViewById(id);
            views.put(id, view);
        }
        return view;
    }

    /** The view of this id inside the given parent (for ids that repeat in a row). */
    public View getView(int id, View parent) {
        return parent == null ? null : parent.findViewById(id);
    }
}
