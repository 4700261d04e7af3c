/*
 * Shows a local-news feed in a pull-to-refresh list. Pull-down loads go through requestData and
 * scroll-to-end loads through requestMoreData. Both send a signed GET request, turn the JSON reply
 * into NewsHotBean items with parseData, and hand a non-empty result to notifyData, which fills
 * the adapter and logs impressions. Each successful parse updates the paging cursor
 * jsonStart/jsonWord, and getRequestUrl reads it, so every request continues from the previous
 * reply; detaching resets the cursor. The shared loadingMore flag is checked by requestData and by
 * the loadMore callback, so neither starts a request while one is pending. When the refresh pop
 * text closes after a pull-down, the location pop text is shown.
 */
package com.qihoo.souplugin.view.news;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.common.funccount.QdasManager;
import com.qihoo.haosou.common.http.HttpManager;
import com.qihoo.haosou.common.http.MSearchStringRequest;
import com.qihoo.shenbian._public.util.DeviceUtils;
import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.haosou.core.util.WidgetUtils;
import com.qihoo.souplugin.ActivityHandler;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin._eventdefs.ApplicationEvents;
import com.qihoo.souplugin._eventdefs.SearchBrowserEvents;
import com.qihoo.souplugin.adapter.NewsHotAdapter;
import com.qihoo.souplugin.bean.AroundVideoBean;
import com.qihoo.souplugin.interfaces.NewsInfoFlowListener;
import com.qihoo.souplugin.json.NewsHotBean;
import com.qihoo.souplugin.properties.UrlConfig;
import com.qihoo.souplugin.view.searchview.UrlParams;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsLocalView extends NewsView{
    private NewsHotAdapter mAdapter;
    private NewsInfoFlowListener newsInfoFlowListener;
    /**
     * Counts parsed replies whose data array was non-empty; each bean built from such a reply is
     * stamped with this value as its refresh number for impression logging.
     */
    private int requestCount;
    /**
     * Paging cursor taken from attr.eng_start and attr.words of the last reply; both are empty
     * before the first reply and after detach, which makes getRequestUrl ask for the first page.
     */
    private String jsonStart = "";
    private String jsonWord = "";

    /**
     * Set after a pull-down adds items; while true, each dismissal of the refresh pop text shows
     * the location prompt.
     */
    private boolean locationShow = false;
    private LocationPopText mLocationText;

    public NewsLocalView(Context context) {
        super(context);
    }

    public NewsLocalView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsLocalView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the cursor makes a re-attached view start again from the first page. The next
        // line relies on initAdapter having already created mLocationText.
        jsonStart = "";
        mLocationText.onDestroy();
    }

    @Override
    protected void initAdapter() {
        mLocationText = new LocationPopText((TextView) findViewById(R.id.pop_text_location));
        locationShow = false;
        parentUserVisible = true;
        // The pop text calls this both when it times out and when hideText is called, so the
        // location prompt follows every refresh message once locationShow is set.
        mPopText.setDismissListener(new NewsPopText.PopTextDismissListener() {
            @Override
            public void dismiss() {
                if(locationShow){
                    showLocationText(ActivityHandler.getMainActivity());
                    QdasManager.getInstance().onEvent("news_page_ask_show");
                }
            }
        });
        // The adapter receives whatever newsInfoFlowListener holds at this moment, so initListener
        // must already have run for clicks and load-more to reach the callbacks below.
        mAdapter = new NewsHotAdapter(AppGlobal.getBaseApplication(),newsInfoFlowListener,false);
        homeAdapter = mAdapter;
        recyclerView.setAdapter(mAdapter);
    }

    @Override
    protected void initListener() {
        super.initListener();
        newsInfoFlowListener = new NewsInfoFlowListener() {
            @Override
            public void onclick(int position) {

            }

            @Override
            public void onclick(String url,String title) {
                // A URL equal to the string 2008 (case ignored) triggers a refresh instead of a
                // page load. Any other URL opens the browser fragment, and a sticky LoadUrl event
                // replaces the current page with that URL.
                if(!TextUtils.isEmpty(url) && url.equalsIgnoreCase(String.valueOf(2008))){
                    autoPullDown();
                }else{
                    QEventBus.getEventBus().post(new ApplicationEvents.ShowBrowserFragment());
                    QEventBus.getEventBus().postSticky(new SearchBrowserEvents.LoadUrl(url, UrlParams.OpenType.replace,UrlParams.BackTo.current));
                }
            }

            @Override
            public void onDislikeClick(View view, int position) {

            }

            @Override
            public void onVideoTime(int time) {

            }

            @Override
            public void loadMore() {
                // Ignored while a request is pending, so repeated scroll-to-end callbacks do not
                // queue duplicate page requests.
                if(!loadingMore){
                    homeAdapter.setFooterState(2);
                    requestMoreData();
                }
            }

            @Override
            public void pullDown() {
                autoPullDown();
            }

            @Override
            public void onVideoMore(int count) {

            }
        };
    }

    @Override
    protected void requestData(final boolean clean){
        // Skips the call entirely while another request is in flight. The clean argument does not
        // change the request.
        if(!loadingMore){
            loadingMore = true;
            final String url = getRequestUrl();
            MSearchStringRequest stringRequest = new MSearchStringRequest(Request.Method.GET, url, new Response.Listener<String>() {
                @Override
                public void onResponse(String rootObject) {
                    if(debug){
                        Log.e("news","requestHotWord: " + rootObject);
                    }
                    // Cleared before parsing, so the next request is allowed whatever the reply
                    // contains.
                    loadingMore = false;
                    ArrayList<NewsHotBean> list = parseData(rootObject);
                    // A null result (empty body, non-zero errno, no data array or a parse error)
                    // changes nothing on screen. An empty list, produced when attr.is_end is true,
                    // shows the no-more pop text.
                    if(list != null) {
                        if(list.size() > 0) {
                            notifyData(true,list);
                        }else{
                            startPopText(AppGlobal.getBaseApplication().getResources().getString(R.string.footer_no_more));
                        }
                    }
                    refreshLayout.refreshComplete();
                }
            }, new Response.ErrorListener(){
                @Override
                public void onErrorResponse(VolleyError error) {
                    loadingMore = false;
                    showError();
                    if(debug){
                        Log.e("news","request error!!! " + error.getMessage());
                    }
                }
            }
            );
            setRequestSign(stringRequest);
            HttpManager.getInstance().addToRequestQueue(stringRequest);
        }
    }

    /**
     * Marks the first load as done and passes the new beans to the adapter; setData returns the
     * index that is used for impression logging when appending.
     */
    private void notifyData(boolean isPullDown,ArrayList<NewsHotBean> list){
        firstRequest = false;
        int itemCount = mAdapter.setData(isPullDown,list,false);
        mAdapter.setFooterState(4);
        // For example, a pull-down that brings 10 items formats the refresh message with 10. It
        // also hides any location prompt and arms locationShow, so the prompt returns once this
        // message closes.
        if(isPullDown && mAdapter.getItemCount() > 0 && list.size() > 0) {
            locationShow = true;
            startPopText(String.format(AppGlobal.getBaseApplication().getResources().getString(R.string.news_hot_pop_refresh),list.size()));
            hideLocationText();
        }
        QdasManager.getInstance().newsPagePv(channelKey,isPullDown);
        // An appended page logs only the item at the index setData returned. A pull-down waits 500
        // ms, giving the list time to lay out the new rows, and then logs every visible row.
        if(!isPullDown){
            newsShow(itemCount);
        }else{
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    newsShowVisible();

                }
            },500);
        }
    }

    @Override
    protected void requestMoreData(){
        // Unlike requestData, this does not check loadingMore; the loadMore callback does that
        // check before calling it.
        loadingMore = true;
        final String url = getRequestUrl();
        MSearchStringRequest stringRequest = new MSearchStringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String rootObject) {
                if(debug){
                    Log.e("news","requestHotWord: " + rootObject);
                }
                loadingMore = false;
                ArrayList<NewsHotBean> list = parseData(rootObject);
                // The footer shows state 5 when the reply could not be used, state 3 when the
                // server reports the end, and otherwise the new beans are appended.
                if(list == null) {
                    mAdapter.setFooterState(5);
                }else if(list.size() == 0){
                    mAdapter.setFooterState(3);
                }else{
                    notifyData(false,list);
                }
                refreshLayout.refreshComplete();
            }
        }, new Response.ErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                loadingMore = false;
                showError();
                // A network error also sets footer state 5, so it shows the same footer as an
                // unusable reply.
                mAdapter.setFooterState(5);
                if(debug){
                    Log.e("news","request error!!! " + error.getMessage());
                }
            }
        }
        );
        setRequestSign(stringRequest);
        HttpManager.getInstance().addToRequestQueue(stringRequest);
    }

    public String getRequestUrl(){
        // The cursor values from the last reply select the next page; empty values ask for the
        // first page.
        return UrlConfig.getNewsAroundUrl(jsonStart,jsonWord);
    }

    /**
     * Adds two headers taken from the current Unix time in seconds. Header t is that time XORed
     * with a fixed constant, written in decimal. Header sign is the MD5 of the decimal time
     * followed by a fixed suffix. The same seconds value feeds both headers, so they always match
     * each other.
     */
    private void setRequestSign(MSearchStringRequest stringRequest){
        long param1 = 5436785431L;
       long seconds = System.currentTimeMillis()/1000;
        String param=String.valueOf(param1^seconds);
        String param2 = String.valueOf(seconds) + "^%$#edfDv(*wqa1.0.2";

        String sign = DeviceUtils.md5(param2);
        stringRequest.addheader("t", param);
        stringRequest.addheader("sign", sign);
        if(debug){
            Log.e("news","param1=" + param + " param2=" + sign);
        }
    }

    /**
     * Returns null for an empty body, a non-zero errno, a missing data array or any exception. It
     * returns an empty list when attr.is_end is true. Otherwise it returns one bean for each
     * usable element of data.
     */
    private ArrayList<NewsHotBean> parseData(String rootObject){
        if(TextUtils.isEmpty(rootObject)){
            return null;
        }
        try {
            JSONObject item = new JSONObject(rootObject);
            int errno = item.optInt("errno");
            if(errno != 0){
                return null;
            }
            JSONObject attrObject = item.optJSONObject("attr");
            if(attrObject != null){
                boolean isEnd = attrObject.optBoolean("is_end");
                // The end check returns before the cursor lines below, so the cursor keeps the
                // values from the previous page.
                if(isEnd){
                    return new ArrayList<>();
                }
                jsonStart = attrObject.optString("eng_start");
                jsonWord = attrObject.optString("words");
            }
            JSONArray jsonArray = item.optJSONArray("data");
            if(jsonArray != null){
                ArrayList<NewsHotBean> beanArrayList = new ArrayList<>();
                // Only replies with at least one element advance the count, so the first such
                // reply stamps its beans with refresh number 1.
                if(jsonArray.length() > 0){
                    requestCount++;
                }
                for(int i = 0;i < jsonArray.length();i++){
                    if(jsonArray.get(i) == null){
                        continue;
                    }
                    // An element that is not a JSON object throws here; the catch below then turns
                    // the whole reply into null.
                    JSONObject object = (JSONObject) jsonArray.get(i);
                    NewsHotBean bean = new NewsHotBean();
                    bean.setMedia_site(object.optString("media_site"));
                    bean.setNews_title(object.optString("title"));
                    bean.setTimestamp(object.optString("timestamp"));
                    bean.setTransfer_news_url(object.optString("url"));
                    bean.setImage_url(object.optString("image"));
                    // The view type starts at 0 and is refined below. Lightbox items with an image
                    // become 5, items with three images become 4, items without any image become
                    // 1, and usable videos become 6.
                    bean.setNews_view_type(0);
                    //有大图的文字
                    if(bean.getIs_lightbox() == 1 && !TextUtils.isEmpty(bean.getImage_url())){
                        bean.setNews_view_type(5);
                    }else {
                        JSONArray imagesArray = object.optJSONArray("total_images");
                        //图集 或图文
                        if (imagesArray != null && imagesArray.length() > 0) {
                            ArrayList<String> stringArrayList = new ArrayList<>();
                            // At most the first three images are kept; for example, five images
                            // give a list of three, and the first one also becomes the item's main
                            // image.
                            int len = imagesArray.length()>3?3:imagesArray.length();
                            for (int k =0;k<len;k++) {
                                if(imagesArray.get(k) != null) {
                                    stringArrayList.add((String) imagesArray.get(k));
                                }
                            }
                            bean.setTotal_images(stringArrayList);
                            bean.setImage_url(stringArrayList.size() > 0 ? stringArrayList.get(0) : "");
                            // Type 4 needs all three images, so an item with one or two images
                            // keeps type 0 and shows a single picture.
                            if(stringArrayList.size() > 2){
                                bean.setNews_view_type(4);
                            }
                        }
                    }
                    // Items left with no image and no other type become text-only rows.
                    if (TextUtils.isEmpty(bean.getImage_url()) && bean.getNews_view_type() == 0) {
                        bean.setNews_view_type(1);
                    }

                    int jsonType = object.optInt("type");
                    //视频信息
                    if (jsonType == 2) {
                        JSONArray videoArray = object.optJSONArray("resources");
                        if (videoArray != null && videoArray.length() > 0) {
                            ArrayList<AroundVideoBean> videoBeanArrayList = new ArrayList<>();
                            for (int j = 0; j < videoArray.length(); j++) {
                                if (videoArray.get(j) == null) {
                                    continue;
                                }
                                JSONObject videoObject = (JSONObject) videoArray.get(j);
                                AroundVideoBean videoBean = new AroundVideoBean();
                                videoBean.setDefinition(videoObject.optString("definition"));
                                videoBean.setVideo_url(videoObject.optString("video_url"));
                                videoBean.setPlay_url(videoObject.optString("play_url"));
                                videoBeanArrayList.add(videoBean);
                            }
                            bean.setResources(videoBeanArrayList);
                            bean.setNews_view_type(6);
                            QdasManager.getInstance().onEvent("news_page_video_show");
                        }else{
                            // A type 2 item without resources is dropped entirely, so it is not
                            // added and does not use up a position number.
                            continue;
                        }
                    }
                    // Positions are 1-based among the beans actually kept; for example, the third
                    // kept bean gets position 3 even if an earlier element was skipped.
                    bean.setApp_view_position(beanArrayList.size()+1);
                    bean.setApp_view_refresh(requestCount);
                    beanArrayList.add(bean);
                }
                return beanArrayList;
            }
        } catch (Exception e) {
            LogUtils.e(e);
        }
        return null;
    }

    public void showLocationText(Context mContext){
        // The prompt is only shown while this view is attached to a window, so a delayed dismissal
        // after detach does nothing.
        if(mLocationText != null && WidgetUtils.isAttachedToWindow(this)){
           mLocationText.showText(mContext);
        }
    }

    public void hideLocationText(){
        if(mLocationText != null){
            mLocationText.hideText();
        }
    }

    /**
     * Logs one impression for the adapter item at viewPosition, but only if the bean exists and
     * its view type maps to a non-empty type name.
     */
    @Override
    protected void newsShow(final int viewPosition) {
        NewsHotBean bean = mAdapter.getItemBean(viewPosition);
        if(bean != null) {
            String typeStr = getViewTypeString(bean.getNews_view_type());
            if (!TextUtils.isEmpty(typeStr)) {
                QdasManager.getInstance().newsShow(typeStr, bean.getApp_view_position(), bean.getApp_view_refresh(), channelKey, "");
            }
        }
    }

    /**
     * Logs an impression for every row from the first to the last visible position, inclusive.
     */
    public void newsShowVisible(){
        //pv
        if(layoutManager != null) {
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastVisibleItemPosition = layoutManager.findLastVisibleItemPosition();
            for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                newsShow(i);
            }
        }
    }
}
