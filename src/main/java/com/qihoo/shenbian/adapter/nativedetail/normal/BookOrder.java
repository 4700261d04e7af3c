/*
 * Adds a queueing and indoor-map block for any non-null detail item and hands the Poi to its view.
 * There is no title view.
 */
package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean.Poi;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.BookOrderViewItem;

public class BookOrder extends DetailModule {

    private static String ADD_MODULE = "排队室内图";

    public BookOrder(AbstractDataItem poi) {
        super(ADD_MODULE, poi);
    }

    @Override
    public boolean shouldAddModule() {
        if (data == null){
            return false;
        }else{
            // Every non-null item passes. A Poi that passed instanceof cannot be null, and other
            // item types return true directly.
            if (data instanceof Poi){
                Poi poi = (Poi) data;
                if (poi != null){
                    return true;
                }
            }else {
                return true;
            }
        }
        return false;
    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        return new BookOrderViewItem(( Poi) data, context);
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        return null;
    }

    @Override
    public String getModuleName() {
        return ADD_MODULE;
    }

    @Override
    public Object getModuleData() {
        // Only a Poi is returned as module data, so a shown non-Poi item yields null.
        return shouldAddModule() && data instanceof Poi ? (Poi) data : null ;
    }
}
