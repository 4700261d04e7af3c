/*
 * Scenic-spot variant of the detail source. It adds a catering-style title, a ticket list after
 * the hot-movie slot, and, later in the base order, business time, ticket info and highlight
 * modules. The ticket list gets the shared expandedModules so its expand state follows the source.
 */
package com.qihoo.shenbian.adapter.nativedetail.source;

import com.qihoo.shenbian.adapter.nativedetail.list.SceneTicketList;
import com.qihoo.shenbian.adapter.nativedetail.normal.BusinessTime;
import com.qihoo.shenbian.adapter.nativedetail.normal.Highlight;
import com.qihoo.shenbian.adapter.nativedetail.normal.Ticket;
import com.qihoo.shenbian.adapter.nativedetail.title.CateringTitle;
import com.qihoo.shenbian.bean.DefaultListBean;

public class SceneDetailSource extends AbstractDetailSource {

	@Override
	public void addNormalTitle(DefaultListBean.Poi poi) {
		detailModules.add(new CateringTitle(poi));
	}

	/**
	 * Overridden empty, so a call to addAllShops on this source adds no AllShop module.
	 */
	@Override
	public void addAllShops(DefaultListBean.Poi poi) {
			
	}

	@Override
	public void addSceneTicket(DefaultListBean.Poi poi) {
		// Receives expandedModules like the base list modules, so expand and collapse rows apply
		// to it.
		detailModules.add(new SceneTicketList(poi, expandedModules));
	}

	@Override
	public void addBusinessTime(DefaultListBean.Poi poi) {
		detailModules.add(new BusinessTime(poi));
	}

	@Override
	public void addSceneTicketInfo(DefaultListBean.Poi poi) {
		detailModules.add(new Ticket(poi));
	}

	@Override
	public void addHighLight(DefaultListBean.Poi poi) {
		detailModules.add(new Highlight(poi));
	}

}
