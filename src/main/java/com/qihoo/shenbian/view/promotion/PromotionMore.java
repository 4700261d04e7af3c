/*
 * List item that carries only a name string, kept in a public field that the constructor sets.
 */
package com.qihoo.shenbian.view.promotion;

import com.qihoo.shenbian.view.AbstactListViewItem;

public class PromotionMore extends AbstactListViewItem {

	public String name;

	public PromotionMore(String name) {
		this.name = name;
	}

}
