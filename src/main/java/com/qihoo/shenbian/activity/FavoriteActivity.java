/*
 * Shows the user's saved favorites in one list with two tabs, coupons at tab 0 and places at tab
 * 1, and lets the user delete checked entries. One POST request fills both tab lists through
 * dispatchFavorites, and refreshList then gives the adapter whichever list matches showCouponTab.
 * In edit mode the user checks entries, and a delete request sends every checked entry from both
 * tabs. Once the server confirms, delCheckedFavorites removes those entries locally. Both requests
 * use sendPostRequest, which sends the account cookies and device ids built by getPostParam as the
 * POST body.
 */
package com.qihoo.shenbian.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.shenbian._public.http.CookieMgr;
import com.qihoo.msearch.base.utils.HttpManager;
import com.qihoo.shenbian._public.util.DeviceUtils;
import com.qihoo.msearch.base.utils.ToastUtils;
import com.qihoo.shenbian.adapter.FavoriteAdapter;
import com.qihoo.shenbian.bean.FavoriteBean;
import com.qihoo.shenbian.bean.FavoriteBean.Favorite;
import com.qihoo.shenbian.bean.FavoriteSimpleBean;
import com.qihoo.shenbian.properties.UrlConfig;
import com.qihoo.shenbian.view.WaitingPageForList;
import com.qihoo.shenbian.view.indicator.DoubleTabsIndicator;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FavoriteActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mBackLayout;
    private ListView mListView;
    private TextView mTitle;
    private LinearLayout mDelLayout;
    private FavoriteAdapter mAdapter;
    private WaitingPageForList waitingPage;
    private View addedFooter;
    private DoubleTabsIndicator indicator;
    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyHint;

    /**
     * Filled only by dispatchFavorites, which skips nulls, so the loops below that call isChecked
     * without a null check stay valid.
     */
    private List<FavoriteBean.Favorite> couponList = new ArrayList<FavoriteBean.Favorite>();
    private List<FavoriteBean.Favorite> poiList = new ArrayList<FavoriteBean.Favorite>();

    /**
     * Shared by refreshList, showEditable and the delete flow; showCouponTab picks which of the
     * two lists the adapter shows.
     */
    private boolean editable = false;
    private boolean showCouponTab = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_favorite);
        // Must exist before initViews, because initListView calls setFooter, which adds this view.
        waitingPage = new WaitingPageForList(this);
        initViews();
        requestList();
    }

    /**
     * addedFooter remembers the footer last added, so it can be removed before waitingPage is
     * added again and two spinners never stack.
     */
    public void setFooter() {
        if (mListView.getFooterViewsCount() > 0) {
            mListView.removeFooterView(addedFooter);
        }
        addedFooter = waitingPage;
        mListView.addFooterView(waitingPage);
    }

    public void showLoading() {
        setFooter();
        waitingPage.showLoading();
    }

    public void removeFooter() {
        if (mListView.getFooterViewsCount() > 0) {
            mListView.removeFooterView(addedFooter);
        }
    }

    public void dismissWaitingPage() {
        removeFooter();
        // The empty view is attached only after loading ends, so the empty hint cannot show while
        // the spinner is still running.
        mListView.setEmptyView(emptyView);
    }

    public void initViews() {
        initTitleBar();
        initIndicator();
        initListView();
        initDelLayout();
    }

    public void initTitleBar() {
        mTitle = (TextView) findViewById(R.id.title);
        mTitle.setText(getString(R.string.my_favirote));

        mBackLayout = (RelativeLayout) findViewById(R.id.backlayout);
        mBackLayout.setOnClickListener(this);
    }

    public void initIndicator() {
        indicator = (DoubleTabsIndicator) findViewById(R.id.favorite_tabs);
        indicator.setOnTabClickListener(new DoubleTabsIndicator.onTabClickListerner() {
            @Override
            public void onTabClick(int position) {
                // Position 0 is the coupon tab and any other position is the place tab. The empty
                // hint text changes to match, and the list is redrawn with the current edit mode.
                if (position == 0) {
                    //切换到优惠收藏
                    emptyHint.setText(R.string.coupon_favorite_empty);
                    setShowCouponTab(true);
                    refreshList(showCouponTab, editable);
                } else {
                    emptyHint.setText(R.string.poi_favorite_empty);
                    setShowCouponTab(false);
                    refreshList(showCouponTab, editable);
                }
            }
        });
        indicator.setText(1, getString(R.string.favorite_tab_poi));
        indicator.setText(0, getString(R.string.favorite_tab_coupon));
    }

    public void initListView() {
        mListView = (ListView) findViewById(R.id.favorite_listview);
        // The footer is added before setAdapter and removed right after. On older Android releases
        // this lets the ListView wrap its adapter so footers can still be added later, as
        // showLoading does.
        setFooter();
        mAdapter = new FavoriteAdapter(this);
        mListView.setAdapter(mAdapter);
        removeFooter();
        emptyView = findViewById(R.id.coupon_empty);
        emptyHint = (TextView) emptyView.findViewById(R.id.empty_text);
        emptyHint.setText(R.string.coupon_favorite_empty);
        emptyImage = (ImageView) emptyView.findViewById(R.id.empty_image);
        emptyImage.setImageResource(R.drawable.favorite_empty);
    }

    public void initDelLayout() {
        mDelLayout = (LinearLayout) findViewById(R.id.my_favorite_delete_layout);
        mDelLayout.setOnClickListener(this);
    }

    /**
     * Leaving edit mode unchecks every entry in both tabs, so a later delete cannot pick up old
     * selections.
     */
    public void showEditable(boolean editable) {
        this.editable = editable;
        if (editable) {
            mDelLayout.setVisibility(View.VISIBLE);
        } else {
            resetCheckState();
            mDelLayout.setVisibility(View.GONE);
        }
        if (mAdapter != null) {
            mAdapter.setEditable(editable);
            refreshList(showCouponTab, editable);
        }
    }

    public void setShowCouponTab(boolean showCoupon) {
        this.showCouponTab = showCoupon;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.my_favorite_delete_layout) {
            // The delete request goes out only if at least one entry is checked, so getDelParam
            // never sends an empty list.
            if (hasCheckedFavor()) {
                requestDel();
            }
        } else if (id == R.id.backlayout) {
            finish();
        }
    }

    //request methods
    public void requestList() {
        showLoading();
        String url = getRequestListUrl();
        sendPostRequest(Request.Method.POST, url, getFavorListResponseListener(), getFavorListErrorListener());
    }

    public String getRequestListUrl() {
        // The list URL is built with four zero arguments, which means one request fetches every
        // favorite of both kinds.
        return UrlConfig.getApiFavoriteListUrl(0, 0, 0, 0);
    }

    public Response.Listener<String> getFavorListResponseListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                dismissWaitingPage();
                Gson gson = new Gson();
                FavoriteBean favoriteBean = null;
                // A parse failure is ignored and leaves favoriteBean null, which then goes to the
                // failure toast below.
                try {
                    favoriteBean = (FavoriteBean) gson.fromJson(response, FavoriteBean.class);
                } catch (Exception e) {

                }
                if (favoriteBean != null && favoriteBean.success()) {
                    List<FavoriteBean.Favorite> favorites = favoriteBean.getData();
                    // On success with an empty or missing data list, both tab lists stay as they
                    // are and the adapter is not refreshed.
                    if (favorites != null && !favorites.isEmpty()) {
                        dispatchFavorites(favorites);
                        refreshList(showCouponTab, editable);
                    }
                } else {
                    showFavorToast(getString(R.string.get_favorite_list_fail));
                }
            }
        };
    }

    public Response.ErrorListener getFavorListErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // The toast is shown before the spinner is removed; a network error leaves the
                // lists unchanged.
                showFavorToast(getString(R.string.no_suggess));
                dismissWaitingPage();
            }
        };
    }


    public void requestDel() {
        String url = getRequestDelUrl();
        sendPostRequest(Request.Method.POST, url, getDelFavorResponseListener(), getDelErrorListener());
    }

    public String getRequestDelUrl() {
        String param = getDelParam();
        return UrlConfig.getApiFavoriteDel(param);
    }

    /**
     * Builds one comma-separated string of checked entries, coupons first and then places. A comma
     * goes in only when the buffer already has text, so there is no leading comma. For example, a
     * checked coupon (id 7, pguid a, type 2, coupon c9) and a checked place (id 8, pguid b, type
     * 1, no coupon) give "7-a-2-c9,8-b-1".
     */
    public String getDelParam() {
        StringBuffer parambuffer = new StringBuffer();
        for (Favorite couponFavorite : couponList) {
            if (couponFavorite != null && couponFavorite.isChecked()) {
                if (!TextUtils.isEmpty(parambuffer.toString())) {
                    parambuffer.append(",");
                }
                setSingleDelParam(parambuffer, couponFavorite.getId(), couponFavorite.getPguid(),
                        couponFavorite.getType(), couponFavorite.getCoupon_id());
            }
        }
        for (Favorite poiFavorite : poiList) {
            if (poiFavorite != null && poiFavorite.isChecked()) {
                if (!TextUtils.isEmpty(parambuffer.toString())) {
                    parambuffer.append(",");
                }
                setSingleDelParam(parambuffer, poiFavorite.getId(), poiFavorite.getPguid(),
                        poiFavorite.getType(), poiFavorite.getCoupon_id());
            }
        }
        return parambuffer.toString();
    }

    /**
     * Each entry is id-pguid-type, plus -couponId only when a coupon id is present; a null buffer
     * leaves it as a no-op.
     */
    public void setSingleDelParam(StringBuffer parambuffer, String id, String pguid, int type, String couponId) {
        if (parambuffer != null) {
            parambuffer.append(id);
            parambuffer.append("-").append(pguid);
            parambuffer.append("-").append(type);
            if (!TextUtils.isEmpty(couponId)) {
                parambuffer.append("-").append(couponId);
            }
        }
    }

    public Response.Listener<String> getDelFavorResponseListener() {
        return new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Gson gson = new Gson();
                FavoriteSimpleBean favoriteBean = null;
                try {
                    Type type = new TypeToken<FavoriteSimpleBean>() {
                    }.getType();
                    favoriteBean = (FavoriteSimpleBean) gson.fromJson(response, type);
                } catch (Exception e) {

                }
                // Checked entries are removed locally only after the server confirms. Unparseable
                // replies get a generic failure toast; other failures show the server's errmsg.
                if (favoriteBean != null && favoriteBean.success()) {

                    delCheckedFavorites();
                } else if (favoriteBean == null) {
                    showFavorToast(getString(R.string.cancel_favorite_fail));
                } else {
                    showFavorToast(favoriteBean.getErrmsg());
                }
            }
        };
    }

    public Response.ErrorListener getDelErrorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                showFavorToast(getString(R.string.cancel_favorite_fail));
            }
        };
    }


    /**
     * A non-empty list is loaded into the adapter, and the adapter is set on the ListView again so
     * the rows rebuild. An empty list only clears the adapter, which lets the empty view appear.
     */
    public void refreshList(boolean showCoupon, boolean editable) {
        List<FavoriteBean.Favorite> listData = null;
        if (showCoupon) {
            listData = couponList;
        } else {
            listData = poiList;
        }
        if (listData != null && !listData.isEmpty()) {
            mAdapter.setFavorites(listData);
            mAdapter.setEditable(editable);
            mListView.setAdapter(mAdapter);
        } else {
            if (mAdapter != null) {
                mAdapter.clearData();
            }
        }
    }

    /**
     * getParams is overridden so the POST body comes from getPostParam, read when Volley builds
     * the request. The retry policy gives a 15000 ms timeout and zero retries, so each action
     * sends a single attempt.
     */
    public void sendPostRequest(int postType, String uri, Response.Listener<String> response, Response.ErrorListener error) {

        StringRequest request = new StringRequest(postType, uri,
                response, error) {

            @Override
            protected Map<String, String> getParams()
                    throws AuthFailureError {
                return getPostParam();
            }

        };
        request.setRetryPolicy(new DefaultRetryPolicy(15000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        HttpManager.getInstance().addToRequestQueue(request);
    }

    /**
     * The Q and T cookie values are URL-decoded and added only when non-empty. If decoding throws,
     * the error is logged and the parameters built so far are still sent. The guid cookie entries
     * and wid are added after them, so they replace any entry with the same key.
     */
    public Map<String, String> getPostParam() {
        Map<String, String> params = new HashMap<String, String>();
        Map<String, String> qt = new HashMap<String, String>();
        qt.putAll(CookieMgr.getQTCookie(QihooApplication.getInstance()));
        String q = qt.get("Q");
        String t = qt.get("T");
        try {
            if (!TextUtils.isEmpty(q)) {
                q = URLDecoder.decode(q, "UTF-8");
                params.put("q", q);
            }
            if (!TextUtils.isEmpty(t)) {
                t = URLDecoder.decode(t, "UTF-8");
                params.put("t", t);
            }
        } catch (UnsupportedEncodingException e) {
            LogUtils.e(e.getMessage());
        }
        params.putAll(CookieMgr.getGuidCookie(QihooApplication.getInstance()));
        params.put("wid", DeviceUtils.getVerifyId(QihooApplication.getInstance()));
        return params;
    }

    public void resetCheckState() {
        for (FavoriteBean.Favorite couponFavorite : couponList) {
            if (couponFavorite != null) {
                couponFavorite.setChecked(false);
            }
        }
        for (FavoriteBean.Favorite poiFavorite : poiList) {
            if (poiFavorite != null) {
                poiFavorite.setChecked(false);
            }
        }
    }

    /**
     * Stops at the first checked entry, coupon list first; returns false when both lists are
     * empty.
     */
    public boolean hasCheckedFavor() {
        for (Favorite couponFavorite : couponList) {
            if (couponFavorite != null && couponFavorite.isChecked()) {
                return true;
            }
        }
        for (Favorite poiFavorite : poiList) {
            if (poiFavorite != null && poiFavorite.isChecked()) {
                return true;
            }
        }
        return false;
    }

    /**
     * Both lists are cleared first, so each response replaces all prior data. An entry that is
     * neither a place nor a coupon is dropped. An entry reporting both types goes to the place
     * list, because isPoiType is tested first.
     */
    public void dispatchFavorites(List<FavoriteBean.Favorite> favoriteList) {
        poiList.clear();
        couponList.clear();
        for (Favorite favor : favoriteList) {
            if (favor != null) {
                if (favor.isPoiType()) {
                    poiList.add(favor);
                } else if (favor.isCouponType()) {
                    couponList.add(favor);
                }
            }
        }
    }

    public void delCheckedFavorites() {
        if (!couponList.isEmpty()) {
            // The iterator's remove is used, so entries can be deleted during the loop without a
            // ConcurrentModificationException.
            Iterator<Favorite> couponIterator = couponList.iterator();
            while (couponIterator != null && couponIterator.hasNext()) {
                Favorite couponFavorite = couponIterator.next();
                if (couponFavorite.isChecked()) {
                    couponIterator.remove();
                }
            }
        }
        if (!poiList.isEmpty()) {
            Iterator<Favorite> poiIterator = poiList.iterator();
            while (poiIterator != null && poiIterator.hasNext()) {
                Favorite poiFavorite = poiIterator.next();
                if (poiFavorite.isChecked()) {
                    poiIterator.remove();
                }
            }
        }
        // Only the visible tab is redrawn; the other tab picks up the change when its tab is
        // clicked.
        refreshList(showCouponTab, editable);
    }

    public void showFavorToast(String toasttext){
        ToastUtils.show(this, toasttext);
    }
}
