/*
 * Shows one card offer as a detail item with three text fields: data site, detail, and a display
 * time. getViewExtras creates one ViewExtra per field, each bound to its view id. Each field's
 * visibility is fixed from whether its getter returns empty text at that moment, while update
 * reads the getter again when it fills the view.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;

import java.util.ArrayList;
import java.util.List;

public class CardViewItem extends AbstactListViewItem {

    /**
     * getDataSite and getDetail need this non-null; getDisplayTime returns null when it is null.
     */
    private DefaultListBean.Poi.Detail.CardOffer cardOffer;
    private ViewExtra bankExtra;
    private ViewExtra detailExtra;
    private ViewExtra timeExtra;
    
    public static String TO = " 至 ";
    public static String BEFORE = "截止到 ";
    
	public CardViewItem(DefaultListBean.Poi.Detail.CardOffer cardOffer, Context context) {
		super(context);
		this.cardOffer = cardOffer;
		setViewParams();
	}
	
    public String getDataSite() {
        return cardOffer.getDatasite();
    }
    
    public String getDetail() {
        return cardOffer.getDetail();
    }
    
    /**
     * Picks a label from whichever of starttime and endtime are non-empty. Both give start, TO,
     * then end; only a start gives the start alone; only an end gives BEFORE followed by the end.
     * Neither gives null, which hides the time view.
     */
    public String getDisplayTime()
    {
    	if(cardOffer != null)
    	{
    		if(!TextUtils.isEmpty(cardOffer.starttime) && !TextUtils.isEmpty(cardOffer.endtime))
    		{
    			return cardOffer.starttime+TO+cardOffer.endtime;
    		}
    		
    		if(!TextUtils.isEmpty(cardOffer.starttime))
    		{
    			return cardOffer.starttime;
    		}
    		
    		if(!TextUtils.isEmpty(cardOffer.endtime))
    		{
    			return BEFORE+cardOffer.endtime;
    		}
    	}
    	return null;
    }
    

	@Override
	public int getLayoutId() {
		return R.layout.detail_card_item;
	}

	@Override
	public List<ViewExtra> getViewExtras() {
		List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();
		addBankExtra(viewExtras);
		addDetailExtra(viewExtras);
		addTimeExtra(viewExtras);
		return viewExtras;
	}
	
	private void addBankExtra(List<ViewExtra> viewExtras) {
        bankExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                setText(getDataSite(), view);
            }

        };
        // Visibility and text come from the same getter, so the view is hidden exactly when the
        // data site is null or empty.
        bankExtra.setResId(R.id.card_type).setVisible(!TextUtils.isEmpty(getDataSite()));
        viewExtras.add(bankExtra);
    }
    
    private void addDetailExtra(List<ViewExtra> viewExtras) {
        detailExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                setText(getDetail(), view);
            }

        };
        detailExtra.setResId(R.id.card_detail).setVisible(!TextUtils.isEmpty(getDetail()));
        viewExtras.add(detailExtra);
    }
    
    private void addTimeExtra(List<ViewExtra> viewExtras) {
        timeExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                setText(getDisplayTime(), view);
            }

        };
        // The view is hidden exactly when getDisplayTime returns null or empty, matching the text
        // update would set.
        timeExtra.setResId(R.id.card_time).setVisible(!TextUtils.isEmpty(getDisplayTime()));
        viewExtras.add(timeExtra);
    }

	@Override
	public int getViewType() {
		return 4;
	}

	@Override
	public boolean uniqueInContext() {
		return true;
	}

}
