/*
 * Channel management screen that lays out the user's channels and the other channels in a
 * four-column grid, with drag support from an ItemTouchHelper. Both lists come from
 * NewsChannelUtils, and the adapter renders them. Tapping one of the user's channels returns that
 * channel's key to the caller and closes the screen.
 */
package com.qihoo.souplugin.newschannel;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.qihoo.haosou.common.funccount.QdasManager;
import com.qihoo.souplugin.R;
import com.qihoo.souplugin.activity.BaseActivity;
import com.qihoo.souplugin.json.ChannelEntity;
import com.qihoo.souplugin.newschannel.helper.ItemDragHelperCallback;

import java.util.ArrayList;

/**
 * @Title: ChannelActivity
 * @Description:  频道管理页
 */
public class ChannelActivity extends BaseActivity {

    /**
     * Replaced in init by the list from NewsChannelUtils, and the click listener later reads this
     * same list object that the adapter receives.
     */
    private ArrayList<ChannelEntity> items = new ArrayList<>();
    private ArrayList<ChannelEntity> otherItems = new ArrayList<>();
    private RecyclerView mRecy;
    private ChannelAdapter adapter;

    private int REQUEST_CODE = 0x19;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_channel);
        //数据统计
        QdasManager.getInstance().onEvent("news_set_pv");
        mRecy = (RecyclerView) findViewById(R.id.recy);
        init();
    }

    private void init() {
        items = NewsChannelUtils.getInstance().getChannelData();
        otherItems = NewsChannelUtils.getInstance().getOtherChannelData();

        // Four columns, so every span size returned below must be between 1 and 4.
        GridLayoutManager manager = new GridLayoutManager(this, 4);
        mRecy.setLayoutManager(manager);

        ItemTouchHelper.Callback callback = new ItemDragHelperCallback();
        final ItemTouchHelper helper = new ItemTouchHelper(callback);
        // The same helper is also passed to the adapter below.
        helper.attachToRecyclerView(mRecy);

        adapter = new ChannelAdapter(this, helper, items, otherItems);

        // This lookup calls the adapter, so the adapter must already be assigned. For example,
        // four type-1 items fill one row, while a header type takes a whole row.
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int viewType = adapter.getItemViewType(position);
                // channel items take one cell, everything else spans the full row
                return (viewType == 1 || viewType == 3) ? 1 : 4;
            }
        });

        mRecy.setAdapter(adapter);

        adapter.setOnMyChannelItemClickListener(new ChannelAdapter.OnMyChannelItemClickListener() {
            @Override
            public void onItemClick(View v, int position) {
                Bundle bundle = new Bundle();
                NewsChannelUtils.getInstance();
                // The channel's key goes under "c_key" in the launching intent's extras, and that
                // intent is returned as the result before the screen finishes.
                bundle.putString("c_key", items.get(position).getC());
                setResult(REQUEST_CODE, getIntent().putExtras(bundle));
                finish();
            }
        });
    }
}
