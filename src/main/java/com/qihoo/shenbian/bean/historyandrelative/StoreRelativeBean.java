/*
 * List item for a store suggestion, copying name, adcode, district, pguid and coordinates from a
 * parsed StoreSuggBean.ListBean entry; it reports type code 7 and StoreRelativeViewHolder.
 */
package com.qihoo.shenbian.bean.historyandrelative;

import com.qihoo.shenbian.bean.gson.StoreSuggBean;
import com.qihoo.shenbian.viewholder.StoreRelativeViewHolder;
import com.qihoo.shenbian.viewholder._IViewType;
import com.qihoo.shenbian.viewholder._ViewHolderBase;

public class StoreRelativeBean extends BaseItem implements _IViewType{

    public String name;
    public String adcode;
    public String district;
    public String pguid;
    public String x;
    public String y;

    @Override
    public int GetType() {
        return 7;
    }

    @Override
    public Class<? extends _ViewHolderBase> GetHolder() {
        return StoreRelativeViewHolder.class;
    }

    /**
     * Copies each getter result as is, with no defaults; a null listBean throws
     * NullPointerException.
     */
    public StoreRelativeBean(StoreSuggBean.ListBean listBean) {
        name = listBean.getName();
        adcode = listBean.getAdcode();
        district = listBean.getDistrict();
        pguid = listBean.getPguid();
        x = listBean.getX();
        y = listBean.getY();
    }
}
