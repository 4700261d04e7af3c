/*
 * Builds a detail list module from the Detail's tickets. shouldAddModule checks for a Detail with
 * a non-empty ticket list, and getModuleData reruns that check and returns the list or null. The
 * factories make an iconed ModuleTitleView header and one SceneTicketViewItem per ticket.
 */
package com.qihoo.shenbian.adapter.nativedetail.list;

import android.content.Context;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean.Poi;
import com.qihoo.shenbian.bean.DefaultListBean.Poi.Detail;
import com.qihoo.shenbian.bean.DefaultListBean.Poi.Detail.Ticket;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.ModuleTitleView;
import com.qihoo.shenbian.view.detail.SceneTicketViewItem;

import java.util.List;

public class SceneTicketList extends DetailListModule {

	private static String TICKET_BOOK = "门票预订";
	public SceneTicketList(Poi poi, List<String> expandList) {
		super(TICKET_BOOK, poi, expandList);
	}

	@Override
	public int needExpandSize() {
		return 3;
	}
	
	@Override
	public boolean shouldAddModule() {
		boolean result = false;
		if (data != null) {
			Poi poi = (Poi)data;
			if (poi.getDetail() != null) {
				Detail detail = poi.getDetail();
				if (!isListEmpty(detail.getTickets())) {
					result = true;
				}
			}
		}
		return result;
	}

	@Override
	public AbstactListViewItem createItemView(AbstractDataItem data, int pos, Context mContext) {
		// The cast requires each row item to be a Ticket, as in the list getModuleData returns.
		return new SceneTicketViewItem((Ticket)data, mContext);
	}

	@Override
	public AbstactListViewItem createTitleView(Context mContext) {
		return new ModuleTitleView(TICKET_BOOK, R.drawable.scene_ticket_icon, mContext);
	}

	@Override
	public String getModuleName() {
		return TICKET_BOOK;
	}
	
	@Override
	public Object getModuleData() {
		// Null means the module is absent; after a true check, getDetail and getTickets are known
		// non-null.
		List<Ticket> tickets = null;
		if (shouldAddModule()) {
			Poi poi = (Poi)data;
			tickets = poi.getDetail().getTickets();
		}
		return tickets;
	}

}
