/*
 * Shows the home recommendation news feed in a RecyclerView and keeps it in step with the shared
 * HomeMsgModel news list. initListener builds the click, dislike, load-more and pull-down
 * callbacks, and initAdapter hands them to a ChannelHomeAdapter. Requests go through
 * requsetNewsData with action "1" for pull-down or "2" for load-more; the loadingMore flag and a
 * 5-second timer keep two requests from overlapping. Each successful response re-reads the model's
 * whole list into the adapter through notifyData, which also handles the refresh tip, the footer
 * state and exposure stats. Bus events for the recommendation tab set fromHomeScroll and
 * isShowViewPager, which change how requestData and dislike clicks behave.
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
import com.android.volley.toolbox.StringRequest;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.haosou.common.funccount.QdasManager;
import com.qihoo.haosou.common.http.HttpManager;
import com.qihoo.haosou.msearchpublic.util.NetworkUtils;
import com.qihoo.haosou.common.util.ResolutionUtil;
import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.souplugin.ActivityHandler;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin._eventdefs.ApplicationEvents;
import com.qihoo.souplugin._eventdefs.SearchBrowserEvents;
import com.qihoo.souplugin.adapter.ChannelHomeAdapter;
import com.qihoo.souplugin.fragment.NewsFragment;
import com.qihoo.souplugin.interfaces.NewsInfoFlowListener;
import com.qihoo.souplugin.json.ChannelNewsBean;
import com.qihoo.souplugin.properties.UrlConfig;
import com.qihoo.souplugin.tabhome.HomeMsgModel;
import com.qihoo.souplugin.tabhome.json.HomeNewsBean;
import com.qihoo.souplugin.tabhome.view.HomeNewsDislikeDialog;
import com.qihoo.souplugin.view.searchview.UrlParams;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class NewsHomeView extends NewsView {
    /**
     * Set by the ShowTabTuijian event and cleared by the next requestData, which then redraws
     * cached model data instead of going to the network.
     */
    private boolean fromHomeScroll = false;
    /**
     * Follows ShowViewPager events; while false, dislike taps are ignored.
     */
    private boolean isShowViewPager = true;
    /**
     * Goes up by one each time notifyData reaches setData, and is passed with every model request.
     */
    private int requestCount;
    private ChannelHomeAdapter mAdapter;
    private NewsInfoFlowListener newsInfoFlowListener;
    public NewsHomeView(Context context) {
        super(context);
    }

    public NewsHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NewsHomeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initAdapter() {
        Log.i("rrrr","initAdapter"+ AppGlobal.getBaseApplication());
        // The adapter gets whatever newsInfoFlowListener holds now, so initListener must already
        // have run for row callbacks to reach this view.
        mAdapter = new ChannelHomeAdapter(AppGlobal.getBaseApplication(),newsInfoFlowListener);
        homeAdapter = mAdapter;
        recyclerView.setAdapter(mAdapter);
        recyclerView.addItemDecoration(new NewsDecoration(getResources().getColor(R.color.global_divider),
                ResolutionUtil.dip2px(getContext(),0.3f)));
        // Removing a row, such as a dislike removal, shifts new rows into view, so exposure is
        // reported again; rows already reported are skipped by their app_qdas_show flag.
        homeAdapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                super.onItemRangeRemoved(positionStart, itemCount);
                newsShowVisible();
            }
        });
    }

    @Override
    protected void initListener() {
        super.initListener();
        newsInfoFlowListener = new NewsInfoFlowListener() {
            @Override
            public void onclick(int position) {
                // Opens the tapped item in the browser, then sends a click report and a detail
                // page-view stat; any exception is logged so a bad row cannot break the tap.
                try {
                    final ChannelNewsBean tempBean = mAdapter.getItemBean(position);
                    if(tempBean!=null) {
                        QEventBus.getEventBus().post(new ApplicationEvents.ShowBrowserFragment());
                        QEventBus.getEventBus().postSticky(
                                new SearchBrowserEvents.LoadUrl(tempBean.getU(), UrlParams.OpenType.replace, UrlParams.BackTo.current));
                        String qid = "";
                        String url = UrlConfig.HomeNewsClkReport(tempBean.getApp_channel(),tempBean.getS(),qid);
                        // Both listeners are null, so the report's response and errors are
                        // ignored; getParams supplies c_l as the POST form body.
                        StringRequest jsonObjRequest = new StringRequest(Request.Method.POST,url,null,null){
                            @Override
                            protected Map<String, String> getParams() throws AuthFailureError {
                                Map<String,String> params = new HashMap<>();
                                params.put("c_l",tempBean.getC_l());
                                return params;
                            }
                        };
                        HttpManager.getInstance().addToRequestQueue(jsonObjRequest);
                        String type = getViewTypeString(tempBean.getApp_view_type());
                        QdasManager.getInstance().newsDetailPv(type,tempBean.getApp_view_position(),tempBean.getApp_view_refresh(),channelKey,tempBean.getS());
                    }
                }catch (Exception e){
                    Log.e("yindan","click error"+e);
                }
            }

            @Override
            public void onclick(String url,String title) {
                // "2008" is the refresh marker, anything else is opened in the browser
                if (!TextUtils.isEmpty(url) && url.equalsIgnoreCase(String.valueOf(2008))) {
                    autoPullDown();
                }else{
                    QEventBus.getEventBus().post(new ApplicationEvents.ShowBrowserFragment());
                    QEventBus.getEventBus().postSticky(
                            new SearchBrowserEvents.LoadUrl(url, UrlParams.OpenType.replace, UrlParams.BackTo.current));
                }
            }
            @Override
            public void onDislikeClick(View view, int position) {
                // Besides showing the dialog, this also records the dislike click event.
                if(isShowViewPager) {
                    ShowDislikeDialog(view, position);
                    QdasManager.getInstance().onEvent("home_dislike_clk");
                }
            }

            @Override
            public void onVideoTime(int respone) {

            }

            @Override
            public void loadMore() {
                // A tap while a request is running does nothing; otherwise the footer moves to
                // state 2 before the load-more request starts.
                if (!loadingMore) {
                    homeAdapter.setFooterState(2);
                    requestMoreData();
                }
            }

            @Override
            public void pullDown() {
                autoPullDown();
            }

            @Override
            public void onVideoMore(int adapatePosition) {

            }
        };
    }

    @Override
    protected void requestData(boolean fromHome) {
        Log.e("yindan","requestData  fromHomeScroll="+fromHomeScroll);
        if(fromHomeScroll){
            ArrayList<HomeNewsBean> modelData =  HomeMsgModel.getInstance().getModelNews();
            // An update count of 0 means notifyData shows no "new items" tip.
            notifyData(true,fromHomeScroll,modelData,0);
            fromHomeScroll = false;
        }else {
            if(fromHome){
                ArrayList<HomeNewsBean> modelData = HomeMsgModel.getInstance().getModelNews();
                if(HomeMsgModel.getInstance().getModelNews().size()>0){
                    notifyData(false,false,modelData,-1);//tuijian没有刷新策略 需要notify更新
                    return;
                }
            }
            requsetNewsData("1",false,false,false);
        }
    }

    private void requsetNewsData(final String action ,boolean byBottom, final boolean firstRequest, final boolean byReadTips){
        // loadingMore is shared with loadMore, so at most one request is in flight.
        if(!loadingMore){
            loadingMore = true;
            // This timer is never cancelled, so it clears loadingMore and ends the refresh
            // animation 5 s after the request, even if the response came back earlier.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("yindan", "request not returned ");
                    loadingMore = false;
                    if (refreshLayout != null) {
                        refreshLayout.refreshComplete();
                    }
                }
            }, 5000);
            String qid = "";
            int net = NetworkUtils.getNetDjType(AppGlobal.getBaseApplication());
            // This method's firstRequest parameter hides the field of the same name and becomes
            // "1" or "0" in the URL.
            String url = UrlConfig.getHomeNewsData(qid, action,String.valueOf(net),firstRequest ? "1" : "0",HomeMsgModel.getInstance().getOtherStr());
            Log.i("yindan","requsetNewsData   url="+url);
            HomeMsgModel.getInstance().requestNewsData(action,byBottom, url, requestCount, new HomeMsgModel.requestCallBack() {
                @Override
                public void onSuccess(ArrayList<HomeNewsBean> data,int updateCount) {
                    loadingMore = false;
                    ArrayList<HomeNewsBean> modelData =  HomeMsgModel.getInstance().getModelNews();
                    // The whole model list is shown, not only data; only action "1" counts as a
                    // pull-down.
                    notifyData(action.equalsIgnoreCase("1"),false,modelData,updateCount);
                    refreshLayout.refreshComplete();

                }

                @Override
                public void onFailed() {
                    // The refresh indicator is not stopped here; the 5-second timer stops it.
                    loadingMore = false;
                    showError();
                }
            });
        }
    }

    /**
     * Pushes the full list into the adapter, then reports a page view and exposure.
     */
    private void notifyData(boolean pullDown,boolean fromScroll, ArrayList<HomeNewsBean> data,int updateCount){
        if(data==null||data==null){
            return;
        }
        if(pullDown){
            firstRequest = false;
            // Example: with rows already shown and updateCount 8, the string is formatted with 8
            // and popped up; a first load or a tab-scroll redraw shows no tip.
            if(!fromScroll&&(mAdapter.getItemCount()>0)&&updateCount>0){
                String tipTxt = String.format(AppGlobal.getBaseApplication()
                        .getResources()
                        .getString(R.string.news_hot_pop_refresh), updateCount);
                startPopText(tipTxt);
            }
        }else{//加载更多防空
            // An empty load-more result sets footer state 3 and keeps the current rows.
            if(mAdapter.getItemCount()>0&&data.size()<=0){
                mAdapter.setFooterState(3);
                return;
            }
        }
        requestCount ++;
        mAdapter.setData(data);
        mAdapter.setFooterState(4);
        QdasManager.getInstance().newsPagePv(channelKey,pullDown);
        if(!pullDown){
            // Example: 30 items with 10 new gives position 19. The cached home path passes -1, so
            // position equals data.size().
            newsShow(data.size()-updateCount-1);
        }else{
            // The 500 ms delay means the visible range is read after the list has had time to lay
            // out the new rows.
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
        // Load-more uses action "2" with byBottom true and is never a first request.
        requsetNewsData("2",true,false,false);
    }



    /**
     * 展示dislike弹窗
     */
    private void ShowDislikeDialog(View view , final int position){
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        int y = location[1];
        final  ChannelNewsBean dislikeBean = mAdapter.getItemBean(position);
        if(dislikeBean==null){
            return ;
        }
        HomeNewsDislikeDialog dialog = new HomeNewsDislikeDialog(ActivityHandler.getMainActivity(), y, position,dislikeBean);
        dialog.setListener(new HomeNewsDislikeDialog.DisLikeBtnClickListener() {
            @Override
            public void onDislikeClick(int position) {
                // The row is removed only while the network is connected; the removal fires the
                // observer set up in initAdapter.
                if(NetworkUtils.isNetworkConnected(AppGlobal.getBaseApplication())){
                    Toast.makeText(ActivityHandler.getMainActivity(), AppGlobal.getBaseApplication().getString(R.string.news_dislike_toast), Toast.LENGTH_SHORT).show();
                    mAdapter.removeData(position);
                }else{
                    Toast.makeText(ActivityHandler.getMainActivity(),AppGlobal.getBaseApplication().getString(R.string.net_err), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    @Override
    protected void newsShow(int position) {
        if(position>=0){
            ChannelNewsBean bean = mAdapter.getItemBean(position);
            if (bean != null && !bean.isApp_qdas_show()) {
                bean.setApp_qdas_show(true);
                String viewType = mAdapter.getViewTypeString(bean.getApp_view_type());
                if(!TextUtils.isEmpty(viewType)){
                    QdasManager.getInstance().newsShow(
                            viewType,
                            bean.getApp_view_position(), bean.getApp_view_refresh(),
                            channelKey,
                            bean.getS());
                }
            }

        }
    }
    public void newsShowVisible() {
        if (layoutManager != null) {
            int firstItemPosition = layoutManager.findFirstVisibleItemPosition();
            int lastItemPosition = layoutManager.findLastVisibleItemPosition();
            Log.e("qdas","first="+firstItemPosition+" last="+lastItemPosition);
            // Both ends are inclusive. If nothing is laid out, both positions come back as -1, and
            // newsShow skips that value.
            for (int i = firstItemPosition; i <= lastItemPosition; i++) {
                newsShow(i);
            }
        }
    }

    /**
     * Scrolls to the top and redraws cached model data as a pull-down. With an empty adapter,
     * fromHomeScroll stays set until the next requestData.
     */
    public void onEventMainThread(ApplicationEvents.ShowTabTuijian event){
        fromHomeScroll = true;
        recyclerView.scrollToPosition(0);
        if(homeAdapter.getItemCount()>0) {
            requestData(false);
        }
    }
    public void onEventMainThread(ApplicationEvents.ShowViewPager event){
        isShowViewPager = event.showPager;
    }
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The event goes to the bus named after NewsFragment, and reports the fragment as
        // user-visible each time this view is attached.
        QEventBus.getEventBus(NewsFragment.class.getName()).post(new ApplicationEvents.NewsFragmentUserVisible(true,true));
    }

}
