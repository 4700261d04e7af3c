/*
 * Shows sort categories as a grid of hot items in a list header above a list, both fed from the
 * application's shared SortBean. If the bean does not exist yet, onCreate loads "sort.json"
 * synchronously before building the adapters. Tapping a grid item builds a URL from the item's
 * destination, a location suffix and counting parameters, then posts it as a
 * BrowserEvents.LoadUrl. A background bus event reloads the JSON and posts a done event, and the
 * main-thread handler pushes the new bean into both adapters. Intent extras supply cookie values
 * for two domains.
 */
package com.qihoo.shenbian.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qihoo.haosou.msearchpublic.util.LogUtils;
import com.qihoo.msearch.map.R;
import com.qihoo.shenbian.QihooApplication;
import com.qihoo.haosou.common.eventbus.QEventBus;
import com.qihoo.shenbian._public.eventdefs.BrowserEvents;
import com.qihoo.shenbian._public.funcount.UrlCount;
import com.qihoo.shenbian.adapter.SortGridViewAdapter;
import com.qihoo.shenbian.adapter.SortListViewAdapter;
import com.qihoo.shenbian.bean.gson.SortBean;
import com.qihoo.shenbian.manager.NetConfigMgr;
import com.qihoo.shenbian.properties.UrlConfig;
import com.qihoo.shenbian.util.CookieUtils;

public class SortActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout mBackLayout;
    private TextView mTitle;
    private View mHeaderView = null;
    private GridView mHeaderGridView = null;
    private ListView mListView = null;
    private SortGridViewAdapter mSortGridViewAdapter = null;
    private SortListViewAdapter mSortListViewAdapter = null;
    private SortBean mSortBean=null;
    /**
     * Click counters indexed by grid position. Only the first eight positions are counted,
     * matching this array's length.
     */
    private  UrlCount.FunctionCount functionStr[]= {UrlCount.FunctionCount.SORT_FOOD,UrlCount.FunctionCount.SORT_MOVIE,UrlCount.FunctionCount.SORT_COUPON,UrlCount.FunctionCount.SORT_SCENE,UrlCount.FunctionCount.SORT_HOTEL,UrlCount.FunctionCount.SORT_SHOW,UrlCount.FunctionCount.SORT_TAKEOUT,UrlCount.FunctionCount.SORT_BUS};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_sort);
        // Inflated without a parent and added as a list header, so the grid scrolls with the list.
        // It is added before setAdapter because older platforms require headers first.
        mHeaderView = LayoutInflater.from(this).inflate(R.layout.item_sort_gridview, null);

        mHeaderGridView = (GridView) mHeaderView.findViewById(R.id.item_sort_gridview);
        mListView = (ListView) findViewById(R.id.sort_listview);
        mListView.addHeaderView(mHeaderView);

        if( QihooApplication.getInstance().getSortBean() == null)
        {
            new NetConfigMgr(this).loadDataFromJSON("sort.json");
        }

        mSortBean = QihooApplication.getInstance().getSortBean();
        mSortGridViewAdapter = new SortGridViewAdapter(this,mSortBean);
        mSortListViewAdapter = new SortListViewAdapter(this,mSortBean);

        mHeaderGridView.setAdapter(mSortGridViewAdapter);
        mListView.setAdapter(mSortListViewAdapter);
        mHeaderGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions beyond the header list are ignored.
                if( position < mSortBean.getSort_header().size()) {
                    String destUrl;
                    destUrl = mSortBean.getSort_header().get(position).getDest_url();
                    // The destination URL D gets the location suffix for the item's id, giving
                    // D+S. UrlCount then decorates it with "sort_hot" and the item title. A null
                    // result posts nothing.
                    StringBuffer sb = new StringBuffer(destUrl);
                    destUrl = sb.append(UrlConfig.getLocationRelateUrlSuffix(mSortBean.getSort_header().get(position).getId())).toString();
                    destUrl = UrlCount.getUserInfoURLCount(SortActivity.this, destUrl, "sort_hot", mSortBean.getSort_header().get(position).getTitle());
                    String title = mSortBean.getSort_header().get(position).getTitle();
                    if (destUrl != null) {
                        // The URL goes out as a bus event instead of starting a page here. The
                        // true flag asks the receiver to use the item title.
                        QEventBus.getEventBus().post(new BrowserEvents.LoadUrl(destUrl, true, title, false));
                        //统计URL点击
                        if (position < 8) {
                            // The position < 8 check keeps the index inside functionStr.
                            UrlCount.functionCount(functionStr[position]);
                        }
                    }
                }
            }
        });

        mTitle = (TextView)findViewById(R.id.title);
        mTitle.setText(R.string.tab_sort_more);
        mBackLayout = (RelativeLayout)findViewById(R.id.backlayout);
        mBackLayout.setOnClickListener(this);

        // Registering after the adapters exist keeps the done handler from finding null adapters.
        QEventBus.getEventBus().register(this);
        UrlCount.functionCount(UrlCount.FunctionCount.HAOSOU_SORT);
        checkIntent();
    }

    /**
     * Copies cookie values for the two domains from extras, and ignores any failure.
     */
    private void checkIntent() {
        try {
            Intent intent = getIntent();
            if (intent != null) {
                String so = intent.getStringExtra("so.com");
                String haosou = intent.getStringExtra("haosou.com");
                CookieUtils.setCookie(this, "so.com", so);
                CookieUtils.setCookie(this, "haosou.com", haosou);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Runs on the main thread, so the bean is swapped into both adapters on the UI thread.
     */
    public void onEventMainThread(QihooApplication.InitLocalInfoDone.SortData event){
        if (event != null) {
            LogUtils.e("hpp_pl", "sort done");
            mSortBean = QihooApplication.getInstance().getSortBean();
            mSortGridViewAdapter.setSortBean(mSortBean);
            mSortListViewAdapter.setSortBean(mSortBean);
        }
    }

    /**
     * Parses the JSON off the main thread, then posts the done event handled above.
     */
    public void onEventBackgroundThread(QihooApplication.InitLocalInfo.SortData event){
        if( event != null) {
            new NetConfigMgr(this).loadDataFromJSON("sort.json");
            QEventBus.getEventBus().post(new QihooApplication.InitLocalInfoDone.SortData());
        }
    }

    public void onDestroy() {
        QEventBus.getEventBus().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        // The title bar's back area triggers the normal back behaviour.
        if(view.getId() == R.id.backlayout )
        {
            onBackPressed();
        }
    }

}
