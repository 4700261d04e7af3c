/*
 * Adds a ticket information section when the POI detail has non-empty ticket_info. shouldAddModule
 * copies that text into the detail's shop inform field, the same field Highlight writes, and the
 * content is a TextInfoView over the detail.
 */
package com.qihoo.shenbian.adapter.nativedetail.normal;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.shenbian.adapter.nativedetail.AbstractDataItem;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.detail.ModuleTitleView;
import com.qihoo.shenbian.view.detail.TextInfoView;

public class Ticket extends DetailModule {

    private static String TICKET_INFO = "门票信息";

    public Ticket(DefaultListBean.Poi data) {
        super(TICKET_INFO, data);
    }

    @Override
    public boolean shouldAddModule() {
        if (data == null) {
            return false;
        }
        DefaultListBean.Poi poi = (DefaultListBean.Poi) data;
        if (poi.getDetail() == null) {
            return false;
        }
        DefaultListBean.Poi.Detail detail = poi.getDetail();
        if (!TextUtils.isEmpty(detail.getTicket_info())) {
            // Overwrites whatever setShopInform held before; if Highlight and Ticket both check
            // the same detail, the field holds the text of whichever ran last.
            detail.setShopInform(detail.getTicket_info());
            return true;
        } else {
            return false;
        }
    }

    @Override
    public AbstactListViewItem createContentView(AbstractDataItem data, Context context) {
        return new TextInfoView((DefaultListBean.Poi.Detail) data, context);
    }

    @Override
    public AbstactListViewItem createTitleView(Context context) {
        return new ModuleTitleView(TICKET_INFO, context);
    }

    @Override
    public String getModuleName() {
        return TICKET_INFO;
    }

    @Override
    public Object getModuleData() {
        // Reruns the check, which writes the ticket text into the field again.
        if (shouldAddModule()) {
            DefaultListBean.Poi poi = (DefaultListBean.Poi) data;
            return poi.getDetail();
        }
        return null;
    }
}
