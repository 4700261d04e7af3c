/*
 * Shows a card-offer block only for a Poi whose detail lists at least one offer. getModuleData
 * hands out the first offer from that list, and createContentView casts its argument to an offer,
 * so the view is built from that single offer rather than from the whole place.
 */
package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean.Poi;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.CardViewItem;
import com.qihoo.shenbian.view.detail.ModuleTitleView;

public class Card extends DetailModule {

    private static String CARD_MODULE = "刷卡优惠";

    public Card(AbstractDataItem poi) {
        super(CARD_MODULE, poi);
    }

    @Override
    public boolean shouldAddModule() {
        if (data == null){
            return false;
        }else{
            if (data instanceof Poi){
                // A missing detail, or a null or empty offer list, hides the block.
                if (((Poi) data).getDetail() != null) {
                    Poi.Detail detail = ((Poi) data).getDetail();
                    if (detail.getCard_offers() != null && !detail.getCard_offers().isEmpty()) {
                        return true;
                    }
                }
            }else {
                // The non-Poi branch adds no module, since its data cannot be read as a Poi
                // here.
                if (data instanceof Poi && ((Poi) data).getDetail() != null) {
                    Poi.Detail detail = ((Poi) data).getDetail();
                    if (detail.getCard_offers() != null && !detail.getCard_offers().isEmpty()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        // Expects the offer object from getModuleData, not the Poi held in data.
        return new CardViewItem(( Poi.Detail.CardOffer) data, context);
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        return new ModuleTitleView(CARD_MODULE, context);
    }

    @Override
    public String getModuleName() {
        return CARD_MODULE;
    }

    @Override
    public Object getModuleData() {
        Object object = null;
        if(shouldAddModule()){
            // Index 0 exists because shouldAddModule has just confirmed that the offer list is
            // non-empty. Any later offers are not returned.
            if(data instanceof Poi){
                object = ((Poi) data).getDetail().getCard_offers().get(0);
            }else{
                object = ((Poi) data).getDetail().getCard_offers().get(0);
            }
        }
        return object;
    }
}
