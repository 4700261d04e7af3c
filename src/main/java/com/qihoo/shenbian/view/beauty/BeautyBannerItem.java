/*
 * List row model that carries one beauty service card for a banner row in a list adapter.
 */
package com.qihoo.shenbian.view.beauty;

import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;

public class BeautyBannerItem extends AbstactListViewItem {

	public DefaultListBean.BeautyContent.ServiceCard mServiceCard;

	public BeautyBannerItem(
			DefaultListBean.BeautyContent.ServiceCard msServiceCard) {
		mServiceCard = msServiceCard;
	}

}
