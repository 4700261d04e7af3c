/*
 * Base for list rows built through CommonAdapter: a row carries its context, view holder and
 * adapter ContextInfo, and subclasses supply a layout id, view extras, view type and click
 * handling by overriding the default methods. setViewParams copies getLayoutId and getViewExtras
 * into fields, so it has to run after construction for layoutId and viewExtras to hold anything
 * but 0 and null.
 */
package com.qihoo.shenbian.view;

import android.content.Context;

import com.qihoo.shenbian.adapter.nativedetail.CommonAdapter;
import com.qihoo.shenbian.adapter.nativedetail.CommonViewHolder;
import com.qihoo.shenbian.view.detail.ViewExtra;

import java.util.List;

public abstract class AbstactListViewItem {
    protected Context context;
    protected CommonViewHolder holder;
    protected CommonAdapter.ContextInfo contextInfo;

    protected int layoutId;
    protected List<ViewExtra> viewExtras;

    private boolean consumeEvent = false;

    public AbstactListViewItem() {
    };

    public AbstactListViewItem(Context context) {
        this.context = context;


    }

    /**
     * consumeEvent stays false unless it is passed here.
     */
    public AbstactListViewItem(Context context, boolean consumeEvent) {
        this(context);
        this.consumeEvent = consumeEvent;
    }

    public void setViewParams() {
        layoutId = getLayoutId();
        viewExtras = getViewExtras();
    }

    public void setContextInfo(CommonAdapter.ContextInfo info) {
        contextInfo = info;
    }

    public void setHolder(CommonViewHolder holder) {
        this.holder = holder;
    }

    public CommonViewHolder getHolder() {
        return holder;
    }

    public int getLayoutId() {
        return 0;
    }

    public List<ViewExtra> getViewExtras() {
        return null;
    }

    public boolean consumeEvent() {
        return consumeEvent;
    }

    // 对与点击事件在子类中覆盖此方法进行分发
    public void onClick() {
    }

    public int getViewType() {
        return -1;
    }

    // 判断条目是否唯一
    public boolean uniqueInContext() {
        return false;
    }

}
