/*
 * Callbacks a video detail page raises to its host: paging, list and link clicks, the more menu,
 * autoplay of the next video, playback progress and detail changes.
 */
package com.qihoo.souplugin.interfaces;

/**
 * Description:视频详情页
 **/

public interface VideoDetaiListener {

    //加载更多
    void loadMore();
    //自动播放下一个视频
    void onVideoAutoCompletion(int position);

    //点击list条目
    void onclick(int position);
    //点击视频超链接跳转
    void onclick(String url, String cmd);

    //更多操作
    void onVideoMore(String newsId,String news_title,String transfer_news_url);
    //播放视频
    void onVideoPlayPostion(int position);
    //视频播放进度
    void onVideoTime(int time);
    //视频播放进度
    void onVideoTime(int time, String playTime, int duration);
    void onVideoDetailChange();
}
