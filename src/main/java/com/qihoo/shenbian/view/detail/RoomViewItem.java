/*
 * Shows one hourly room offer: a "duration + type" label, a price with its unit prefix, and a book
 * button. The constructor fills BOOK_URL with the hotel id, room id, price, duration and pguid, in
 * that order. canBook reads the device's current hour. It greys the button when the row is bound
 * outside the hours 8 to 17, and it blocks the booking link when the button is tapped outside
 * those hours.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.view.View;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class RoomViewItem extends AbstactListViewItem {

    public String type;
    public String duration;
    public String price;
    public String url;
    private ViewExtra typeExtra;
    private ViewExtra priceExtra;
    private ViewExtra bookExtra;

    /**
     * Example: duration "3" and type "Standard" give "3小时 - Standard".
     */
    public String getType() {
        return duration + "小时 - " + type;
    }

    /**
     * Five %s slots, filled in the constructor in the order hotelId, room id, price, duration,
     * pguid.
     */
    public static String BOOK_URL = "http://m.map.haosou.com/#search/hotel_hour/&hotelId=%s&id=%s&price=%s&duration=%s&pguid=%s";

    public static String BOOK_TIMEOUT = "因酒店系统原因, 每日18点后至次日8点, 不支持在线预订服务, 请拨打酒店电话咨询";

    public RoomViewItem(DefaultListBean.Poi.Detail.Youjianfang.Room room, String hotelId, String pguid, Context _context) {
        super(_context);
        type = room.type;
        duration = room.duration;
        price = room.price;
        url = String.format(BOOK_URL, hotelId, room.id, room.price, room.duration, pguid);
        setViewParams();
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_youjianfang_item;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();

        addTypeExtra(viewExtras);
        addPriceExtra(viewExtras);
        addBookExtra(viewExtras);
        return viewExtras;
    }

    public void addTypeExtra(List<ViewExtra> viewExtras) {
        typeExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setText(getType(), view);
            }
        };
        typeExtra.setResId(R.id.book_room_type).setVisible(true);
        viewExtras.add(typeExtra);
    }

    public void addPriceExtra(List<ViewExtra> viewExtras) {
        priceExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                // The price is prefixed with the price_unit string resource.
                setText(context.getString(R.string.price_unit) + price, view);
            }
        };
        priceExtra.setResId(R.id.book_room_price).setVisible(true);
        viewExtras.add(priceExtra);
    }

    public void addBookExtra(List<ViewExtra> viewExtras) {
        bookExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                // The hour is checked when the row is bound; inside booking hours the background
                // is left unchanged.
                if (!canBook()) {
                    setBackgroundColor(context.getResources().getColor(R.color.tab_text_color), view);
                }
            }

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                // Checked again at tap time, since the hour can cross the cutoff after the row was
                // rendered.
                if (canBook()) {
                    forwardUrl(url);
                }
            }
        };
        bookExtra.setResId(R.id.detail_hour_room_btn).setVisible(true);
        viewExtras.add(bookExtra);
    }

    /**
     * Uses the default Calendar, that is, the device's local time zone. Hours 8 through 17
     * inclusive allow booking: 17:59 returns true, while 18:00 and 7:59 return false.
     */
    public static boolean canBook() {
        Calendar c = Calendar.getInstance();
        int h = c.get(Calendar.HOUR_OF_DAY);
        if (h >= 8 && h <= 17) {
            return true;
        }
        return false;
    }

    @Override
    public int getViewType() {
        return 16;
    }
}
