package com.qihoo.msearch.base.filter.adapter;

import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/** A list adapter over a list of items; subclasses make the item views (getView). */
public abstract class BaseListAdapter<T> extends BaseAdapter {
    protected List<T> items;

    public void setItems(List<T> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    public List<T> getItems() {
        return items;
    }

    /** Adds the items (a fetched page) after those shown. */
    public void addItems(List<T> more) {
        List<T> all = items == null ? new ArrayList<T>() : new ArrayList<T>(items);
        if (more != null) {
            all.addAll(more);
        }
        setItems(all);
    }

    /** Puts the item in place of the one at position, when there is one. */
    public void setItem(int position, T item) {
        if (items != null && position >= 0 && position < items.size()) {
            items.set(position, item);
            notifyDataSetChanged();
        }
    }

    /** Takes out the item at position, when there is one. */
    public void removeItem(int position) {
        if (items != null && position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    /** Empties the adapter (the caller's list is left as it is). */
    public void clear() {
        items = new ArrayList<T>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items == null || position < 0 || position >= items.size() ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
