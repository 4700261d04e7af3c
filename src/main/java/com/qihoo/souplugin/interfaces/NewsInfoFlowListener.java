package com.qihoo.souplugin.interfaces;

import android.view.View;

/**
 * Description:新闻信息流接口
 **/

public interface NewsInfoFlowListener {
    //下拉刷新
    void pullDown();
    //加载更多
    void loadMore();
    //点击跳转
    void onclick(int position);
    //点击跳转
    void onclick(String url, String cmd);
    //更多操作
    void onVideoMore(int position);
    //视频播放进度
    void onVideoTime(int time);
    //删除问题
    void onDislikeClick(View view, int position);
}
