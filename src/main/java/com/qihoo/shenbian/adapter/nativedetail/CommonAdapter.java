/*
 * Base list adapter whose rows describe themselves. Each AbstactListViewItem supplies its layout
 * id and a list of ViewExtra entries, and getView applies every ViewExtra to the matching child
 * view, found through CommonViewHolder. An item can skip rebinding when the holder reports a
 * cached view. Whole rows and single child views get click listeners only when they report that
 * they consume events. Data arrives through setData, and contextInfo is handed to every item as it
 * is bound.
 */
package com.qihoo.shenbian.adapter.nativedetail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.ViewExtra;

import java.util.ArrayList;
import java.util.List;

public abstract class CommonAdapter extends BaseAdapter {
    protected List<AbstactListViewItem> datas;
    protected Context context;
    private LayoutInflater inflater;
    protected ContextInfo contextInfo;

    public CommonAdapter(Context context) {
        this.datas = new ArrayList<>();
        this.context = context;
        this.inflater = LayoutInflater.from(context);

    }

    public Context getContext() {
        return context;
    }

    /**
     * Copies the items into the adapter's own list instead of keeping the caller's list; it does
     * not call notifyDataSetChanged, so the caller must do that for the list to redraw, and a null
     * argument throws from addAll.
     */
    public void setData(List<AbstactListViewItem> listItems) {
        datas.clear();
        datas.addAll(listItems);
    }
    
    public void clearData(){
        datas.clear();
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final AbstactListViewItem data = datas.get(position);

        CommonViewHolder holder = CommonViewHolder.get(context, convertView, parent, data.getLayoutId(), position);
        data.setHolder(holder);
        data.setContextInfo(contextInfo);
        // When the holder reports a reused cached view and the item is unique in its context, the
        // existing view is returned as it is and no ViewExtra is applied again.
        if (holder.useCache() && data.uniqueInContext()) {
            return holder.getConvertView();
        }

        List<ViewExtra> viewExtras = data.getViewExtras();
        for (ViewExtra viewExtra : viewExtras) {
            convert(viewExtra, holder);
        }
        if (data.consumeEvent()) {
            holder.getConvertView().setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    data.onClick();
                }
            });
        }
        return holder.getConvertView();
    }

    public void convert(final ViewExtra viewExtra, final CommonViewHolder holder) {
        View viewNeedUpdate;
        // A ViewExtra with a parent extra is looked up inside that parent's view, so the same
        // child id can appear under several parents in one row.
        if (viewExtra.getParentExtra() == null) {
            viewNeedUpdate = holder.getView(viewExtra.getResId());
        } else {
            final View parentView = holder.getView(viewExtra.getParentExtra().getResId());
            viewNeedUpdate = holder.getView(viewExtra.getResId(), parentView);
        }

        if (viewExtra.isVisible()) { //ui显示

            if (viewNeedUpdate != null) {
                viewNeedUpdate.setVisibility(View.VISIBLE);
            }
            // update runs even when no view was found, so ViewExtra.update can receive null.
            viewExtra.update(viewNeedUpdate);
        } else {  //ui不显示语义
            if (viewNeedUpdate != null) {
                viewNeedUpdate.setVisibility(View.GONE);
            }
        }

        // The listener is attached only when the view exists, and the ViewExtra receives the
        // clicked view.
        if (viewExtra.consumeEvent()) {
            final ViewExtra finalViewExtra = viewExtra;
            if (viewNeedUpdate != null) {
                viewNeedUpdate.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finalViewExtra.onClick(v);
                    }
                });
            }
        }
    }

    public class ContextInfo {

    }

}
