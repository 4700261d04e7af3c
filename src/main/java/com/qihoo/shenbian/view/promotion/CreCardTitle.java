/*
 * List item with no data, so only its class tells this row apart from others.
 */
package com.qihoo.shenbian.view.promotion;

import com.qihoo.shenbian.view.AbstactListViewItem;

public class CreCardTitle extends AbstactListViewItem {

    public CreCardTitle() {

    }
}
