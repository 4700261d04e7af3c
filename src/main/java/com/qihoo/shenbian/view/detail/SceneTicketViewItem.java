/*
 * Builds one ticket row for a scenic spot, showing the ticket name, a price prefixed with "¥" and
 * a booking button. The constructor copies the ticket's fields. The name and price bindings read
 * those fields only when update runs, so a price set later through setPrice shows on the next
 * update. Both the booking button and a tap on the row open murl_q when it is non-empty, and murl
 * otherwise.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.msearch.map.R;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian._public.funcount.UrlCount;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;

import java.util.ArrayList;
import java.util.List;

public class SceneTicketViewItem extends AbstactListViewItem {
    private String name;
    private String price;
    private String murl;
    private String murl_q;
    private ViewExtra nameExtra;
    private ViewExtra priceExtra;
    private ViewExtra bookExtra;


    public SceneTicketViewItem(DefaultListBean.Poi.Detail.Ticket ticket, Context context) {
        super(context, true);

        name = ticket.getName();
        // String concatenation gives "¥50" for a price of "50", and "¥null" when getPrice returns
        // null.
        price = "¥" + ticket.getPrice();
        murl = ticket.getMurl();
        murl_q = ticket.getMurl_q();

        // Called after the fields are set, so the name and price are already in place before the
        // view parameters are set up.
        setViewParams();
    }

    public void setPrice(String price) {
        // Applies the same "¥" prefix as the constructor, so callers pass the bare amount.
        this.price = "¥" + price;
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_scene_ticket_item;
    }


    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();

        addNameExtra(viewExtras);
        addPriceExtra(viewExtras);
        addBookExtra(viewExtras);

        return viewExtras;
    }

    public void addNameExtra (List<ViewExtra> viewExtras) {
        nameExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                setText(name, view);
            }
        };
        nameExtra.setResId(R.id.detail_scene_ticket_name).setVisible(true);
        viewExtras.add(nameExtra);

    }

    public void addPriceExtra (List<ViewExtra> viewExtras) {
        priceExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                setText(price, view);
            }
        };
        priceExtra.setResId(R.id.detail_scene_ticket_price).setVisible(true);
        viewExtras.add(priceExtra);

    }

    public void addBookExtra (List<ViewExtra> viewExtras) {
        bookExtra = new ViewExtra() {

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View v) {
                String url;
                // An empty or null murl_q falls back to murl.
                if(TextUtils.isEmpty(murl_q)) {
                    url = murl;
                } else {
                    url = murl_q;
                }
                // The DetailSceneTicket counter is bumped only for a non-empty URL. forwardUrl is
                // still called in every case, including with an empty or null URL.
                if (!TextUtils.isEmpty(url)) {
                    UrlCount.functionCount(UrlCount.FunctionCount.DetailSceneTicket);
                }
                forwardUrl(url);
            }
        };
        bookExtra.setResId(R.id.detail_scene_ticket_btn).setVisible(true);
        viewExtras.add(bookExtra);
    }

    @Override
    public void onClick() {
        String url;
        if(TextUtils.isEmpty(murl_q)) {
            url = murl;
        } else {
            url = murl_q;
        }
        // Unlike the button, a row tap does nothing at all when both URLs are empty. Otherwise it
        // asks the browser to load the URL through a LoadUrl event on QEventBus.
        if (!TextUtils.isEmpty(url)) {
            UrlCount.functionCount(UrlCount.FunctionCount.DetailSceneTicket);
            QEventBus.getEventBus().post(new BrowserEvents.LoadUrl(url, false, null, false));
        }
    }

    @Override
    public int getViewType() {
        // Type 11 keeps ticket rows apart from the scene header, which reports 10.
        return 11;
    }
}
