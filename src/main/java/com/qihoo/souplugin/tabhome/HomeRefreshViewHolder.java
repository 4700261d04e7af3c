/*
 * A clickable list row with no bound data; tapping anywhere on it calls pullDown on the
 * NewsInfoFlowListener given to the constructor, so that listener must not be null.
 */
package com.qihoo.souplugin.tabhome;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.qihoo.souplugin.interfaces.NewsInfoFlowListener;

/**
 * Description:图文刷新View的holder
 */
public class HomeRefreshViewHolder extends RecyclerView.ViewHolder  {


    private NewsInfoFlowListener newsInfoFlowListener;


    public HomeRefreshViewHolder(View itemView, NewsInfoFlowListener listFooterListener) {
        super(itemView);
        this.newsInfoFlowListener = listFooterListener;
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                newsInfoFlowListener.pullDown();


            }
        });

    }



}
