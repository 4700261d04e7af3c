/*
 * Footer row of the news list that shows load state as text and lets the user ask for more items.
 * A status code given to setStatus or refreshData picks the message, and a tap on the text calls
 * the listener's loadMore only in the click-to-load (1) and failed (5) states.
 */
package com.qihoo.souplugin.view.news;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qihoo.souplugin.R;
import com.qihoo.souplugin.interfaces.NewsInfoFlowListener;

public class NewsFooterHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    private View rootView;
    private NewsInfoFlowListener newsInfoFlowListener;
    private TextView mLoadingText;
    /**
     * Starts at 4, the loading state, so taps do nothing until a status of 1 or 5 is set.
     */
    private int mStatus = 4;
    private boolean isHome;

    public NewsFooterHolder(View itemView) {
        super(itemView);
        initView(itemView);
    }

    public NewsFooterHolder(View itemView,boolean isHome) {
        super(itemView);
        initView(itemView);
        this.isHome = isHome;
    }

    private void initView(View view) {
        rootView = view;
        mLoadingText = (TextView) view.findViewById(R.id.loading_text);
        mLoadingText.setOnClickListener(this);
    }

    public void setFooterListener(NewsInfoFlowListener listener){
        newsInfoFlowListener = listener;
    }

    public void refreshData(int status) {
        setStatus(status);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.loading_view || id == R.id.loading_text) {
            // retry after a failure (5) or load on request (1)
            if (mStatus == 5 || mStatus == 1) {
                // With no listener set, the tap is ignored.
                if (newsInfoFlowListener != null) {
                    newsInfoFlowListener.loadMore();
                }
            }
        }
    }

    /**
     * Stores any code, even an unrecognized one, which leaves the text as it was; 4 and 2 both
     * show the loading message, 1 offers click to load more, 5 offers retry after failure, 3 says
     * there is nothing more.
     */
    public void setStatus(int status) {
        mStatus = status;
        switch (status) {
            case 4:
                if (mLoadingText != null) {
                    mLoadingText.setText("正在加载新内容...");
                }
                break;
            case 2:
                if (mLoadingText != null) {
                    mLoadingText.setText("正在加载新内容...");
                }
                break;
            case 1:
                if (mLoadingText != null) {
                    mLoadingText.setText("点击此处 加载更多");
                }
                break;
            case 5:
                if (mLoadingText != null) {
                    mLoadingText.setText("加载失败 点击重试");
                }
                break;
            case 3:
                if (mLoadingText != null) {
                    mLoadingText.setText("已无更多");
                }
                break;
        }
    }
}
