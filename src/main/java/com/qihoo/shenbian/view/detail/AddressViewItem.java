/*
 * Shows a place's address and phone numbers as one detail list item built from a
 * DefaultListBean.Poi. The constructor copies the POI's fields and joins its phone list into one
 * display string. getViewExtras then binds four views. The address text and address layout post a
 * PoiDetailAddressOnClick event on the shared event bus, while the phone text and phone layout
 * hand the POI's phone list to MapUtil.callPhone. Each view's visibility is decided from the POI
 * at the moment the extras are built.
 */
package com.qihoo.shenbian.view.detail;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.qihoo.msearch.base.utils.MapUtil;
import com.qihoo.msearch.map.R;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian.bean.DefaultListBean;
import com.qihoo.shenbian.eventdefs.ApplicationEvents;
import com.qihoo.shenbian.view.AbstactListViewItem;

import java.util.ArrayList;
import java.util.List;

public class AddressViewItem extends AbstactListViewItem {

    private String address;
    private String x;
    private String y;
    private String pguid;
    private String photo_url;
    private String name;
    private String tel;
    private DefaultListBean.Poi poi;
    private ViewExtra telImgExtra;
    private ViewExtra telTextExtra;
    private ViewExtra addressImgExtra;
    private ViewExtra addressTextExtra;
    private ViewExtra addressLayoutExtra;
    private ViewExtra telLayoutExtra;

    public AddressViewItem(DefaultListBean.Poi poi, Context context) {
        super(context);
        this.poi = poi;
        this.address = this.poi.getAddress();
        this.x = this.poi.getX();
        this.y = this.poi.getY();
        this.pguid = this.poi.getPguid();

        // Several numbers are joined with " , ", so ["123", "456"] becomes "123 , 456"; a null or
        // empty list leaves tel null.
        List<String> tels = this.poi.getTels();
        if ((tels != null) && (tels.size() > 0)) {
            this.tel = TextUtils.join(" , ", tels);
        }

        // Called last, once every field above has been read from the POI.
        setViewParams();
    }

    /**
     * Reads from the POI on each call rather than from the address field copied in the
     * constructor.
     */
    public String getAddress() {
        return this.poi.getAddress();
    }

    public List<String> getTels() {
        return this.poi.getTels();
    }

    @Override
    public int getLayoutId() {
        return R.layout.detail_address_item;
    }

    @Override
    public List<ViewExtra> getViewExtras() {
        List<ViewExtra> viewExtras = new ArrayList<ViewExtra>();

        addAddressTextExtra(viewExtras);
        addTelTextExtra(viewExtras);
        addAddressLayoutExtra(viewExtras);
        addTelLayoutExtra(viewExtras);

        return viewExtras;
    }

    private void addAddressTextExtra(List<ViewExtra> viewExtras) {
        addressTextExtra = new ViewExtra() {

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void update(View view) {
                // Writes the address captured in the constructor, not a fresh getAddress() result.
                setText(AddressViewItem.this.address, view);
            }

            @Override
            public void onClick(View view) {
                QEventBus.getEventBus().post(new ApplicationEvents.PoiDetailAddressOnClick());
            }
        };

        // The address text is hidden when the address is null or empty; the address layout below
        // uses the same test.
        addressTextExtra.setResId(R.id.detail_address_text)
                .setVisible(!TextUtils.isEmpty(getAddress()));
        viewExtras.add(addressTextExtra);
    }

    private void addAddressLayoutExtra(List<ViewExtra> viewExtras) {
        addressLayoutExtra = new ViewExtra() {

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                QEventBus.getEventBus().post(new ApplicationEvents.PoiDetailAddressOnClick());
            }
        };

        addressLayoutExtra.setResId(R.id.detail_tel_up_layout)
                .setVisible(!TextUtils.isEmpty(getAddress()));
        viewExtras.add(addressLayoutExtra);
    }

    private void addTelLayoutExtra(List<ViewExtra> viewExtras) {
        telLayoutExtra = new ViewExtra() {

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                // Passes the POI's raw phone list rather than the joined display string.
                MapUtil.callPhone(context, poi.getTels());
            }
        };

        // The phone views depend only on the list being non-null, while the address views also
        // test for emptiness.
        telLayoutExtra.setResId(R.id.detail_tel_down_layout).setVisible(getTels() != null);
        viewExtras.add(telLayoutExtra);
    }

    private void addTelTextExtra(List<ViewExtra> viewExtras) {
        telTextExtra = new ViewExtra() {

            @Override
            public void update(View view) {
                // Shows the string joined in the constructor, which is null when the POI had no
                // numbers.
                setText(AddressViewItem.this.tel, view);
            }

            @Override
            public boolean consumeEvent() {
                return true;
            }

            @Override
            public void onClick(View view) {
                MapUtil.callPhone(context, poi.getTels());
            }
        };

        telTextExtra.setResId(R.id.detail_tel_text).setVisible(getTels() != null);
        viewExtras.add(telTextExtra);
    }

    @Override
    public int getViewType() {
        return 19;
    }

    @Override
    public boolean uniqueInContext() {
        return false;
    }

}
