/*
 * Decides whether a place's address-and-phone block appears on the detail page, and supplies the
 * Poi that the block's view is built from. shouldAddModule gates both showing the block and
 * getModuleData, and the block has no title view.
 */
package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean.Poi;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.AddressViewItem;

public class Address extends DetailModule{

    private static String ADD_MODULE = "地址电话";

    public Address(AbstractDataItem poi) {
        super(ADD_MODULE, poi);
    }

    @Override
    public boolean shouldAddModule() {
        if (data == null){
            return false;
        }else{
           // A non-Poi item is always shown. A Poi is hidden only when its address is empty and
           // its phone list is null, so an empty but non-null list still shows it.
           if (data instanceof Poi){
                Poi poi = (Poi) data;
                if (TextUtils.isEmpty(poi.getAddress()) && poi.getTels()== null){
                }else{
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
        return new AddressViewItem(( Poi) data, context);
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
        return shouldAddModule() && data instanceof Poi ? (Poi) data : null ;
    }
}
