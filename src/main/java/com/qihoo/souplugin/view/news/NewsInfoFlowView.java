/*
 * Shows one news channel as a scrolling list and keeps it filled from the network. requestData
 * fetches a fresh batch for pull-down refresh, sending "1" as the second argument to the URL
 * builder. requestMoreData fetches the next batch, sending "2". Both parse the JSON with Gson and
 * pass it to notifyData, which updates the adapter, footer and impression reports. The fields
 * loadingMore, otherStr and requestCount carry state across requests, and otherStr is persisted
 * per channel when the view detaches. initAdapter hands the adapter the current
 * newsInfoFlowListener, so initListener must already have run for item clicks to reach it.
 */
package com.qihoo.souplugin.view.news;

import android.content.Context;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.common.funccount.QdasManager;
import com.qihoo.haosou.common.http.HttpManager;
import com.qihoo.haosou.common.http.MSearchStringRequest;
import com.qihoo.shenbian._public.util.DeviceUtils;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.haosou.common.util.ResolutionUtil;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.ActivityHandler;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin._eventdefs.ApplicationEvents;
import com.qihoo.souplugin._eventdefs.SearchBrowserEvents;
import com.qihoo.souplugin.adapter.ChannelNewsAdapter;
import com.qihoo.souplugin.interfaces.NewsInfoFlowListener;
import com.qihoo.souplugin.json.ChannelNewsBean;
import com.qihoo.souplugin.json.ChannelNewsJson;
import com.qihoo.souplugin.properties.Config;
import com.qihoo.souplugin.properties.UrlConfig;
import com.qihoo.souplugin.tabhome.view.HomeNewsDislikeDialog;
import com.qihoo.souplugin.view.searchview.UrlParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewsInfoFlowView extends NewsView {
    /**
     * Server-supplied value taken from each response's getOther(). It is sent back on the next
     * request, restored from Config in initAdapter and saved again in onDetachedFromWindow.
     */
    private String otherStr = "";
    /**
     * Counts the batches that reach the adapter through notifyData. Each new count is passed to
     * setData along with the batch.
     */
    private int requestCount;
    private ChannelNewsAdapter mAdapter;
    private NewsInfoFlowListener newsInfoFlowListener;
    /**
     * Set from ShowViewPager events; while false, a dislike tap shows no dialog.
     */
    private boolean isShowViewPager = true;
    /**
     * Server control value from the last accepted response, forwarded to the adapter through
     * setVideoPlayFormat.
     */
    private String playCurrentList;
    /**
     * Holds the latest list for the delayed video delivery in testPreCache. Because the runnable
     * reads this field when it runs rather than when it is posted, the newest list is used.
     */
    private ArrayList<ChannelNewsBean> tempList;

    public NewsInfoFlowView(Context context) {
        super(context);
    }

    public NewsInfoFlowView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsInfoFlowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Appends the query pairs in order, then inserts the base address at index 0, so the result
     * reads base address then query. "t" is the current time in milliseconds, and "net" is the
     * network type code from NetworkUtils.
     */
    private String getVideoPlayUrl(ChannelNewsBean bean) {
        int net = NetworkUtils.getNetDjType(AppGlobal.getBaseApplication());
        StringBuilder params = new StringBuilder();
        params.append("u=").append(DeviceUtils.getVerifyId(AppGlobal.getBaseApplication())).append("&s_p=").append(
                bean.getS_p()).append("&t=")
                .append(System.currentTimeMillis()).append("&s=").append(bean.getS()).append("&c=").append(
                bean.getApp_channel())
                .append("&version=").append(AppGlobal.getVersionName()).append("&src=android").append("&net=")
                .append(net);
        params.insert(0, "http://flow.example/v1/general_flow/play?");
        return params.toString();
    }

    /**
     * Non-video channels get the list right away. The "video" channel gets it 3000 ms later, and
     * only if channelKey is still "video" then. Two calls within those 3 seconds both deliver the
     * second list, since each runnable reads tempList when it runs.
     */
    public void testPreCache(final boolean pullDown, ArrayList<ChannelNewsBean> list, final boolean clean, String
            key, final int requestCount) {
        if (!"video".equals(channelKey)) {
            mAdapter.setData(pullDown, list, clean, channelKey, requestCount);
        } else {
            this.tempList = list;
            // A Handler built with no arguments uses the calling thread's Looper, so this must be
            // called on a thread that has one, such as the main thread.
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    if ("video".equals(channelKey))
                        mAdapter.setData(pullDown, tempList, clean, channelKey, requestCount);
                }
            }, 3000);
        }
    }

    @Override protected void initAdapter() {
        mAdapter = new ChannelNewsAdapter(AppGlobal.getBaseApplication(), newsInfoFlowListener);
        homeAdapter = mAdapter;
        recyclerView.setAdapter(mAdapter);
        // Draws a divider in the global divider colour, 0.3 dp thick after conversion to pixels.
        recyclerView.addItemDecoration(new NewsDecoration(getResources().getColor(R.color.global_divider), ResolutionUtil
                .dip2px
                        (getContext(), 0.3f)));
        // When rows are removed, for example by a dislike, rows that newly scroll into view are
        // reported and precached at once, without waiting for a scroll.
        homeAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                newsShowVisible();
            }
        });
        // Restores the server value saved for the current channelKey in a previous session.
        otherStr = Config.getNewsOtherParam(channelKey);
    }

    /**
     * Forwards the channel to the adapter, so initAdapter must have created mAdapter first.
     */
    @Override public void setChannel(String name, String c) {
        super.setChannel(name, c);
        mAdapter.setChannel(c);
    }

    @Override protected void initListener() {
        super.initListener();
        newsInfoFlowListener = new NewsInfoFlowListener() {
            // Opens the tapped item and reports the click. ShowBrowserFragment is posted first,
            // then LoadUrl is posted as sticky so a subscriber that registers later still gets it.
            // A click report is then sent as a POST, and a page-view statistic is recorded. Any
            // exception along the way is logged and dropped.
            @Override public void onclick(int position) {
                try {
                    final ChannelNewsBean tempBean = mAdapter.getItemBean(position);
                    if (tempBean != null) {
                        QEventBus.getEventBus().post(new ApplicationEvents.ShowBrowserFragment());
                        QEventBus.getEventBus().postSticky(new SearchBrowserEvents.LoadUrl(tempBean.getU(),
                                UrlParams.OpenType.replace,
                                UrlParams.BackTo.current));
                        String qid = "";
                        String url = UrlConfig.HomeNewsClkReport(tempBean.getApp_channel(), tempBean.getS(), qid);
                        // Both listeners are null, so the report's response and any error are
                        // ignored. The form body comes from the getParams override, which sends
                        // only the item's c_l value.
                        StringRequest jsonObjRequest = new StringRequest(Request.Method.POST, url,
                                null, null) {
                            @Override protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("c_l", tempBean.getC_l());
                                return params;
                            }
                        };

                        HttpManager.getInstance().addToRequestQueue(jsonObjRequest);
                        String type = getViewTypeString(tempBean.getApp_view_type());
                        QdasManager.getInstance().newsDetailPv(type, tempBean
                                        .getApp_view_position(),
                                tempBean.getApp_view_refresh(), channelKey, tempBean.getS());
                    }
                } catch (Exception e) {
                    Log.e("flowdev", "click error" + e);
                }
            }

            @Override public void onclick(String url, String title) {
                // A url equal to "2008" (any case) triggers a refresh. Any other url, including an
                // empty one, is opened in the browser fragment.
                if (!TextUtils.isEmpty(url) && url.equalsIgnoreCase(String.valueOf(2008))) {
                    autoPullDown();
                } else {
                    QEventBus.getEventBus().post(new ApplicationEvents.ShowBrowserFragment());
                    QEventBus.getEventBus().postSticky(new SearchBrowserEvents.LoadUrl(url,
                            UrlParams.OpenType.replace, UrlParams
                            .BackTo.current));
                }
            }

            @Override public void onDislikeClick(View view, int position) {
                if (isShowViewPager) {
                    ShowDislikeDialog(view, position);
                    QdasManager.getInstance().onEvent("home_dislike_clk");
                }
            }

            @Override public void onVideoTime(int progress) {

            }

            @Override public void loadMore() {
                // The loadingMore guard keeps a second scroll-to-end from starting a parallel
                // request. The footer is set to state 2 before the request goes out.
                if (!loadingMore) {
                    homeAdapter.setFooterState(2);
                    requestMoreData();
                }
            }

            @Override public void pullDown() {
                autoPullDown();
            }

            @Override public void onVideoMore(int position) {
                mAdapter.getItemBean(position);
            }
        };
    }

    /**
     * Returns at once while any request is in flight. The flag stays set until the response or
     * error arrives. The last argument is "1" only while firstRequest is true, and notifyData
     * clears it after a pull-down response that carries a list.
     */
    @Override protected void requestData(final boolean clean) {
        Log.e("flowreq", "requestData  ");
        if (loadingMore) {
            return;
        }
        loadingMore = true;
        String qid = "";
        int net = NetworkUtils.getNetDjType(AppGlobal.getBaseApplication());
        String url = UrlConfig.getChannelNewsData(qid, String.valueOf(1), String
                .valueOf(net), channelKey, otherStr,
                firstRequest ? "1" : "");
        Log.e("news", "url = " + url);
        MSearchStringRequest stringRequest = new MSearchStringRequest(Request.Method.GET, url, new
                Response
                        .Listener<String>() {
            @Override public void onResponse(String rootObject) {
                if (debug) {
                    Log.e("news", "onResponse: " + rootObject);
                }
                // Cleared before parsing, so a parse exception cannot leave the view blocked from
                // making further requests.
                loadingMore = false;

                try {
                    final Gson gson = new Gson();
                    final ChannelNewsJson base = gson.fromJson(rootObject, new TypeToken<ChannelNewsJson>()
                    {
                    }
                            .getType());
                    // A non-zero errno or an unparsable body delivers nothing, but the refresh
                    // indicator below is still closed.
                    if (base != null && base.getErrno() == 0) {
                        notifyData(true, clean, base.getData());//自动下拉刷新
                    }

                } catch (Exception e) {
                    Log.e("news", "requestData error!!!" + e);
                }
                refreshLayout.refreshComplete();

            }
        }, new Response.ErrorListener() {
            // On a network error the pull-down path shows the error view and does not call
            // refreshComplete.
            @Override public void onErrorResponse(VolleyError error) {
                loadingMore = false;
                showError();
                Log.e("news", "request error!!! " + error.getMessage());
            }
        });
        HttpManager.getInstance().addToRequestQueue(stringRequest);
        if ("video".equals(channelKey)) {
        }
    }

    /**
     * A missing data object or list returns before otherStr changes, so the next request reuses
     * the old value.
     */
    private void notifyData(boolean pullDown, boolean clean, ChannelNewsJson.ChannelNewsJsonData data) {
        if (data == null || data.getList() == null) {
            return;
        }
        otherStr = data.getOther();
        playCurrentList = data.getControl_play_current();
        mAdapter.setVideoPlayFormat(playCurrentList);
        // For a pull-down, an empty adapter or an empty batch shows the "no more" popup, sets
        // footer state 3 and stops. Otherwise the popup shows the batch size; for example, 10
        // items formats the refresh string with 10.
        if (pullDown) {
            firstRequest = false;
            if (mAdapter.getItemCount() <= 0 || data.getList().size() <= 0) {
                startPopText(AppGlobal.getBaseApplication().getResources().getString(R
                        .string
                        .news_hot_pop_nomore));
                mAdapter.setFooterState(3);
                return;
            } else {
                startPopText(String.format(AppGlobal.getBaseApplication().getResources().getString(R
                        .string
                        .news_hot_pop_refresh), data.getList().size()));
            }
        } else {
            // For load-more, an empty batch on a non-empty list sets footer state 3 and stops. An
            // empty batch on an empty adapter falls through to setData.
            if (mAdapter.getItemCount() > 0 && data.getList().size() <= 0) {
                mAdapter.setFooterState(3);
                return;
            }
        }
        requestCount++;
        // setData returns the index passed to newsShow for a load-more. A pull-down instead waits
        // 400 ms and then reports every visible row.
        int listIndex = mAdapter.setData(pullDown, data.getList(), clean, channelKey, requestCount);
        mAdapter.setFooterState(4);
        QdasManager.getInstance().newsPagePv(channelKey, pullDown);
        //自动下拉不做同上处理
        if (!pullDown) {
            newsShow(listIndex);
        } else {
            new Handler().postDelayed(new Runnable() {
                @Override public void run() {
                    newsShowVisible();
                }
            }, 400);
        }
    }

    /**
     * Has no loadingMore check of its own; loadMore in the listener performs it before calling.
     * The last URL argument is always empty here.
     */
    @Override protected void requestMoreData() {
        loadingMore = true;
        String qid = "";
        int net = NetworkUtils.getNetDjType(AppGlobal.getBaseApplication());
        String url = UrlConfig.getChannelNewsData(qid, String.valueOf(2), String
                .valueOf(net), channelKey, otherStr, "");
        MSearchStringRequest stringRequest = new MSearchStringRequest(Request.Method.GET, url, new
                Response
                        .Listener<String>() {
            @Override public void onResponse(String rootObject) {
                loadingMore = false;
                try {
                    final Gson gson = new Gson();
                    final ChannelNewsJson base = gson.fromJson(rootObject, new TypeToken<ChannelNewsJson>()
                    {
                    }
                            .getType());
                    // A non-zero errno, a parse exception or a network error sets footer state 5.
                    // Only the first two paths also call refreshComplete.
                    if (base != null && base.getErrno() == 0) {
                        notifyData(false, false, base.getData());
                    } else {
                        mAdapter.setFooterState(5);
                    }
                } catch (Exception e) {
                    Log.e("news", "requestData error!!!" + e);
                    mAdapter.setFooterState(5);
                }
                refreshLayout.refreshComplete();
            }
        }, new Response.ErrorListener() {
            @Override public void onErrorResponse(VolleyError error) {
                loadingMore = false;
                mAdapter.setFooterState(5);
                showError();
                Log.e("news", "request error!!! " + error.getMessage());
            }
        });
        HttpManager.getInstance().addToRequestQueue(stringRequest);
        if ("video".equals(channelKey)) {
        }
    }

    @Override protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Saves the last server value so a later initAdapter for this channel sends it again.
        Config.saveNewsOtherParam(channelKey, otherStr);
    }

    /**
     * 显示dislike Dialog
     */
    private void ShowDislikeDialog(View view, int position) {
        final int[] location = new int[2];
        // The row's on-screen y coordinate is passed to the dialog along with the position and the
        // item.
        view.getLocationOnScreen(location);
        int y = location[1];
        ChannelNewsBean dislikeBean = mAdapter.getItemBean(position);
        if (dislikeBean != null) {
            HomeNewsDislikeDialog dialog = new HomeNewsDislikeDialog(ActivityHandler.getMainActivity(), y, position,
                    dislikeBean);
            dialog.setListener(new HomeNewsDislikeDialog.DisLikeBtnClickListener() {
                @Override public void onDislikeClick(int position) {

                    // The item is removed only while a network connection exists; otherwise a
                    // network-error toast is shown and the row stays. A removal fires the observer
                    // registered in initAdapter.
                    if (NetworkUtils.isNetworkConnected(AppGlobal.getBaseApplication())) {
                        Toast.makeText(ActivityHandler.getMainActivity(), AppGlobal.getBaseApplication().getString(R.string.news_dislike_toast), Toast
                                .LENGTH_SHORT).show();
                        mAdapter.removeData(position);
                    } else {
                        Toast.makeText(ActivityHandler.getMainActivity(), AppGlobal.getBaseApplication().getString(R.string.net_err), Toast
                                .LENGTH_SHORT).show();
                    }
                }
            });
            dialog.show();
        }
    }

    /**
     * Reports each item at most once: the app_qdas_show flag is set before reporting, so later
     * calls for the same bean skip it. A null bean or an empty view-type string produces no
     * report.
     */
    @Override protected void newsShow(int position) {
        ChannelNewsBean bean = mAdapter.getItemBean(position);
        if (bean != null && !bean.isApp_qdas_show()) {
            bean.setApp_qdas_show(true);
            String viewType = getViewTypeString(bean.getApp_view_type());
            if (!TextUtils.isEmpty(viewType)) {
                QdasManager.getInstance().newsShow(viewType, bean
                                .getApp_view_position(),
                        bean.getApp_view_refresh(), channelKey, bean.getS());
            }
            if (8 == bean.getApp_view_type()) {
            }
        }
    }

    /**
     * Does nothing until layoutManager exists. Video precache runs first, then image precache up
     * to the last visible position. Every position from first to last visible, inclusive, goes
     * through newsShow.
     */
    public void newsShowVisible() {
        if (layoutManager != null) {
            int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastItemPosition = layoutManager.findLastVisibleItemPosition();
            preVideoCache();
            mAdapter.preCacheImage(lastItemPosition);
            for (int i = firstItemPosition; i <= lastItemPosition; i++) {
                newsShow(i);
            }
        }
    }


    /**
     * Event carrying a video id and its liked state, consumed by onEventMainThread below.
     */
    public static class DetailZanClick {
        public boolean isliked;
        public String video_rid;

        public DetailZanClick(String r, boolean isliked) {
            this.isliked = isliked;
            this.video_rid = r;
        }
    }

    public void onEventMainThread(ApplicationEvents.ShowViewPager event) {
        // The new value gates onDislikeClick in the listener.
        isShowViewPager = event.showPager;
    }

    @Override
    protected void itemInvisible(final int position) {
        // Stops precaching for a position that has left the screen.
        mAdapter.cancelPrecache(position);
    }

    @Override
    protected void preVideoCache() {
        // Skips precaching while the adapter reports loading mode. Unlike newsShowVisible, this
        // reads layoutManager without a null check.
        if (mAdapter.isLoadingMode()) {
            return;
        }
        int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
        int lastItemPosition = layoutManager.findLastVisibleItemPosition();
        mAdapter.preCache(firstItemPosition, lastItemPosition);
    }

    @Override
    protected void cancelVideoPrecache() {
        // No-op when initAdapter has not yet created the adapter.
        if (mAdapter != null)
            mAdapter.cancelPrecacheAll();
    }

    public void onEventMainThread(DetailZanClick event) {
        // Only the "video" channel reacts, and only while the view is visible. The adapter then
        // refreshes the matching video's liked state.
        if (channelKey.equalsIgnoreCase("video")) {
            if (isVisible == false) return;
            Log.i("flowdev", event.video_rid + "," + event.isliked);
            if (mAdapter != null) {
                mAdapter.RefreshVideoData(event.video_rid, event.isliked);
            }
        }
    }
}
