/*
 * Builds one shop-detail list item from a Detail bean, showing the shop's opening hours. The
 * constructor copies the four integer amenity flags and the hours string, turns line breaks in the
 * hours into spaces, and only then calls setViewParams. getViewExtras returns a single ViewExtra
 * for R.id.detail_hour. Its visibility is fixed when the extra is built, from whether getHours()
 * is empty, and its update writes the prefixed hours into that view. The amenity flags are also
 * offered as booleans and as a list of label and icon pairs.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.view.AbstactListViewItem;
import com.qihoo.shenbian.view.TextViewGroup;

import java.util.ArrayList;
import java.util.List;

public class ShopInfoView extends AbstactListViewItem {
    /**
     * getHours puts this prefix before non-empty hours. It is static, so every instance shares it.
     */
    public static String hourPre = "营业时间: ";
    /**
     * Each amenity flag counts as present only when it equals 1. Any other value, such as 0 or -1,
     * reads as absent.
     */
    private int has_wifi;
    private int has_park;
    private int has_private_rooms;
    private int has_credit_card;
    private String hours;

    private ViewExtra hoursExtra;
    private ViewExtra wifisExtra;

    public ShopInfoView(DefaultListBean.Poi.Detail detail, Context context) {
        super(context);
        this.has_wifi = detail.getHas_wifi();
        this.has_park = detail.getHas_park();
        this.has_private_rooms = detail.getHas_private_rooms();
        this.has_credit_card = detail.getHas_credit_card();
        this.hours = detail.getHours();

        if (!TextUtils.isEmpty(this.hours)) {
            // Flattens multi-line hours onto one line. For example, "9:00-12:00\n14:00-18:00"
            // becomes "9:00-12:00 14:00-18:00".
            this.hours = this.hours.replace("\n", " ");
        }

        setViewParams();
    }

    public String getHours() {
        // Null or empty hours come back unchanged, with no prefix, so callers testing emptiness
        // still see them as empty. Otherwise hourPre is prepended.
        return TextUtils.isEmpty(hours) ? hours : hourPre + hours;
    }

    public boolean hasPrivateRoom() {
        // Only the exact value 1 yields true.
        return (this.has_private_rooms == 1) ? true : false;

    }

    public boolean hasWifi() {
        return this.has_wifi == 1 ? true : false;
    }

    public boolean hasPark() {
        return this.has_park == 1 ? true : false;
    }

    public boolean hasCreditCard() {
        return this.has_credit_card == 1 ? true : false;
    }

    /**
     * Builds a new list on every call, in the fixed order WiFi, parking, private room, card. With
     * no flag equal to 1 the list is empty, never null.
     */
    public List<DrawableText> getWifis() {
        List<DrawableText> textViews = new ArrayList<DrawableText>();
        if (this.hasWifi()) {
            textViews.add(new DrawableText("WiFi", R.drawable.wifi_icon));
        }

        if (this.hasPark()) {
            textViews.add(new DrawableText("停车", R.drawable.park_icon));
        }

        if (this.hasPrivateRoom()) {
            textViews.add(new DrawableText("包厢", R.drawable.private_room_icon));
        }

        if (this.hasCreditCard()) {
            textViews.add(new DrawableText("刷卡", R.drawable.card_icon));
        }
        return textViews;
    }


    @Override
    public int getLayoutId() {
        return R.layout.detail_hour_wifis;
    }

    @Override
    public int getViewType() {
        // This constant type id sets the item apart from the other item types in this package,
        // such as 5 and 12.
        return 13;
    }

    @Override
    public boolean uniqueInContext() {
        return true;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();
        addHoursExtra(viewExtras);
        return viewExtras;
    }

    public void addWifisExtra(List<ViewExtra> viewExtras) {
        wifisExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                TextViewGroup wifis = (TextViewGroup) view;
                for (DrawableText textView : getWifis()) {
                    wifis.addTextView(textView.getText(), textView.getDrawableId());
                }
            }
        };

        wifisExtra.setResId(R.id.wifis_layout).setVisible((getWifis() != null && !(getWifis().isEmpty())));
        viewExtras.add(wifisExtra);
    }

    public void addHoursExtra(List<ViewExtra> viewExtras) {
        hoursExtra = new ViewExtra() {
            @Override
            public void update(View view) {
                setText(getHours(), view);
            }
        };

        // Visibility is decided here, from the hours as they are now. The hours never change after
        // construction, so the flag stays in step with what update writes.
        hoursExtra.setResId(R.id.detail_hour).setVisible(!TextUtils.isEmpty(getHours()));
        viewExtras.add(hoursExtra);
    }

    /**
     * An inner class that pairs a display label with a drawable resource id for one amenity.
     */
    public class DrawableText {
        String text;
        int drawableId;

        public DrawableText(String text, int drawableId) {
            setText(text);
            setDrawableId(drawableId);
        }

        public String getText() {
            return text;
        }

        public int getDrawableId() {
            return drawableId;
        }

        public void setText(String text) {
            this.text = text;
        }

        public void setDrawableId(int drawableId) {
            this.drawableId = drawableId;
        }

    }
}
