/*
 * Base list adapter that keeps its items in the beans list and answers count and item lookups from
 * it, leaving row views, view types and filtering to subclasses. Each instance registers itself on
 * the shared event bus in its constructor and is unregistered by onDestroy or by finalize.
 */
package com.qihoo.shenbian.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;

import com.qihoo.haosou.common.eventbus.QEventBus;

import java.util.ArrayList;
import java.util.List;

public abstract class FilterBaseAdapter<E> extends BaseAdapter {
    /**
     * Subclasses create this filter and return it from getFilter; nothing here sets it.
     */
    protected FilterBaseAdapter<E>.ContentFilter mFilter;
    protected Context mContext;
    protected List<E> beans = new ArrayList<E>();
    protected LayoutInflater mInflater;

    @Override
    protected void finalize() throws Throwable {
        // Registration happens in the constructor. While registered, the bus holds the adapter,
        // so this cannot run before onDestroy unregisters it.
        QEventBus.getEventBus().unregister(this);
        super.finalize();
    }

    /** The owning screen calls this when it is destroyed, so the bus lets the adapter go. */
    public void onDestroy() {
        QEventBus.getEventBus().unregister(this);
    }

    public FilterBaseAdapter(Context context) {
        QEventBus.getEventBus().register(this);
        this.mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return beans.size();
    }

    /**
     * The id is the row position, so ids shift whenever beans is filtered or reordered.
     */
    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public E getItem(int position) {
        return beans.get(position);
    }

    @Override
    public abstract View getView(int i, View view, ViewGroup viewGroup);

    @Override
    public abstract int getItemViewType(int position);

    @Override
    public abstract int getViewTypeCount();

    /**
     * This is an inner, non-static class, so each filter belongs to one adapter instance and can
     * read and replace that adapter's beans.
     */
    public abstract class ContentFilter extends Filter {
        @Override
        protected abstract FilterResults performFiltering(CharSequence charSequence);

        @Override
        protected abstract void publishResults(CharSequence charSequence, FilterResults filterResults);
    }

    public abstract Filter getFilter();
}
