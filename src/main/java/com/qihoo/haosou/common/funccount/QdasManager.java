/*
 * Reports usage statistics through QHStatAgent. Every instance shares one static Context from
 * setContext, and every call passes that context to the agent, so setContext must run before
 * reporting. getInstance builds a new instance per call, which works because instances keep no
 * other state. Most methods put their arguments into a fresh HashMap under fixed keys, turning
 * numbers and booleans into strings, and send it with a fixed event id; the rest send a bare id.
 * getStackTraceString formats a throwable for crash reporting and skips host lookup failures.
 */
package com.qihoo.haosou.common.funccount;

import android.content.Context;
import android.text.TextUtils;

import com.qihoo.sdk.report.QHStatAgent;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.UnknownHostException;
import java.util.HashMap;

public class QdasManager {

    /**
     * Static and shared by every instance; it stays null until setContext runs.
     */
    private static Context mContext;

    private static class SingletonHolder
    {
        private static QdasManager instance = new QdasManager();
    }

    public static QdasManager getInstance()
    {
        return new QdasManager();
    }

    public static void setContext(Context context)
    {
        mContext = context;
    }

    public void onEvent(String Id)
    {
        // Base call used by the no-parameter reporters below; it passes the shared context and the
        // id without a map.
        QHStatAgent.onEvent(mContext, Id);
    }

    public void onPageStart(String key)
    {
        QHStatAgent.onPageStart(mContext, key);
    }

    public void onPageEnd(String key)
    {
        QHStatAgent.onPageEnd(mContext, key);
    }
    /**
     * 新首页展示
     */
    public void homePageShow(String id){
        // Sends the given id with no parameters, just as onEvent does.
        QHStatAgent.onEvent(mContext, id);
    }


    /**
     * HomeMsgClk:接入参数
     *
     * @position: 入口所在页面  来自搜索 baidu  来自卫士 sys
     * @menusize: 点击信息用用的数量（0 无用户有用，n 有多个）
     * @clickindex: 点击的信息（0 无应用  1，2，3 点击的哪个应用）
     */
    public void HomeMsgClk(String position, int menusize, String clickindex)
    {
        // menusize becomes a decimal string, so 3 gives "3". position is sent under the key pos.
        HashMap<String, String> map = new HashMap<>();
        map.put("pos",position);
        map.put("menusize",menusize+"");
        map.put("clickindex",clickindex);
        QHStatAgent.onEvent(mContext, "home_msg_clk", map);
    }

    /**
     * HomeMsgShow
     * @param sys: 入口所在的页面
     * @param menusize: 展现信息应用的数量
     */
    public void HomeMsgShow(String sys, int menusize)
    {
        HashMap<String, String> map = new HashMap<>();
        map.put("sys", sys);
        // The count goes under the key menu, not menusize.
        map.put("menu", menusize + "");
        QHStatAgent.onEvent(mContext, "home_msg_show", map);
    }

    /**
     * 资讯频道页pv
     * @param channel 频道
     * @param isClick 是否点击
     */
    public void newsPagePv(String channel,boolean isClick){
        HashMap<String,String> map = new HashMap<>();
        map.put("channel",channel);
        // true is sent as 1 and false as 2.
        map.put("action",isClick?"1":"2");
        QHStatAgent.onEvent(mContext,"newsPagePv",map);
    }

    /**
     * 首页资讯页pv
     */
    public void homeNewsPagePv(String climb){
        HashMap<String,String> map = new HashMap<>();
        // climb is sent unchanged as the action value.
        map.put("action",climb);
        QHStatAgent.onEvent(mContext,"homeNewsPagePv",map);
    }

    /**
     * 资讯点击
     * */
    public void newsClick(int type,String qid,String url,String title){
        HashMap<String,String> map = new HashMap<>();
        // qid is left out entirely when null or empty. url and title are put as given, null
        // included.
        if(!TextUtils.isEmpty(qid))
            map.put("qid",qid);
        map.put("type",type+"");
        map.put("url",url);
        map.put("title",title);
        QHStatAgent.onEvent(mContext,"newsClick",map);
    }

    /**
     * 资讯频道
     * */
    public void newsChannel(String cennel){
        HashMap<String,String> map = new HashMap<>();
        map.put("channel",cennel);
        QHStatAgent.onEvent(mContext,"newsChannel",map);
    }

    /**
     * 点击或下拉
     * type 1:点击  2:落地  3:下拉  4:判定下拉为true后向下移动距离到阈值内时，转为点击
     * */
    public void newsClick(String type){
        // Shares the newsClick event id with the four-argument overload but sends only type.
        HashMap<String,String> map = new HashMap<>();
        map.put("type",type);
        QHStatAgent.onEvent(mContext,"newsClick",map);
    }

    /**资讯文章新闻详情页浏览量
     * @param channel */
    public void newsDetailPv(String type,int index,int refresh,String channel,String from){
        HashMap<String,String> map = new HashMap<>();
        map.put("type",type);
        // index and refresh are ints turned into decimal strings, so index 0 and refresh 1 give
        // "0" and "1".
        map.put("index",index+"");
        map.put("refresh",refresh+"");
        map.put("channel",channel);
        map.put("from",from);
        QHStatAgent.onEvent(mContext,"news_detail_pv",map);
    }

    /**
     * 新首页资讯详情页浏览
     */
    public void homeNewsDetailPv(String type,int index,int refresh){
        HashMap<String,String> map = new HashMap<>();
        map.put("type",type);
        map.put("index",index+"");
        map.put("refresh",refresh+"");
        // Uses the same news_detail_pv id as newsDetailPv but without channel and from, so both
        // feed one event.
        QHStatAgent.onEvent(mContext,"news_detail_pv",map);
    }

    /**资讯文章新闻详情页浏览时长
     * @param type 联播、专题、普通详情页
     * @param channel 资讯频道
     */
    public void newsShow(String type,int index,int refresh,String channel,String from){
        HashMap<String,String> map = new HashMap<>();
        map.put("type",type);
        map.put("index",index+"");
        map.put("refresh",refresh + "");
        map.put("channel",channel);
        map.put("from",from);
        // Reports under news_show, while homeNewsShow uses home_news_show.
        QHStatAgent.onEvent(mContext,"news_show",map);
    }

    /**新首页资讯浏览时长
     * @param type 联播、专题、普通详情页
     */
    public void homeNewsShow(String type,int index,int refresh){
        HashMap<String,String> map = new HashMap<>();
        map.put("type",type);
        map.put("index",index+"");
        map.put("refresh",refresh+"");
        QHStatAgent.onEvent(mContext,"home_news_show",map);
    }

    /**
     * 一、插件数据调用
     */
    public void pluginWeb(String name) {
        HashMap<String, String> ap = new HashMap<String, String>();
        ap.put("name", name);
        QHStatAgent.onEvent(mContext, "plugin_web", ap);
    }

    /**
     * 清除数据
     * @param type WebData：12 推荐:16 细分：WebData点击：13  推荐点击：17  网站名称：14 清除数据0全清  1 清WebData  2 清推荐 3 清踩过  4 清举报  5 清收藏 6 清登录 7清历史
     * */
    public void cleanData(String type){
        HashMap<String,String> params = new HashMap<String,String>();
        // type is passed through unchanged; the code values listed above are not checked.
        params.put("type",type);
        QHStatAgent.onEvent(mContext,"clean_data",params);
    }

    /*****************************************************************************************************************************************************************
     * 崩溃统计
     *****************************************************************************************************************************************************************/

    public String getStackTraceString(Throwable tr){
        // A null throwable gives an empty string.
        if(tr == null){
            return "";
        }
        // Walks the whole cause chain. An UnknownHostException wrapped at any depth, for example
        // inside a RuntimeException, also yields an empty string.
        for(Throwable t = tr; t != null; t = t.getCause()){
            if(t instanceof UnknownHostException){//网络上的异常不再进行统计
                return "";
            }
        }
        StringWriter sw = new StringWriter();
        // The flush below pushes any pending output into the StringWriter before its text is read.
        PrintWriter pw = new PrintWriter(sw, false);
        // printStackTrace also prints each Caused by section, so the string covers the full chain.
        tr.printStackTrace(pw);
        pw.flush();
        return sw.toString();
    }

    /**
     * 打开新窗口事件
     *
     */
    public void addTab(){
        // addTab and clearTab send only their event id.
        QHStatAgent.onEvent(mContext, "add_tab");
    }

    /**
     * 一键关闭所有窗口事件
     *
     */
    public void clearTab(){
        QHStatAgent.onEvent(mContext, "clear_tab");
    }

    /**
     * 关闭任意窗口事件
     *
     */
    public void delTab(int index){
        QHStatAgent.onEvent(mContext, "del_tab");
    }

    /**
     * 切换到任意窗口事件
     *
     */
    public void switchTab(int index){
        HashMap<String,String> params = new HashMap<String,String>();
        // index is sent as its decimal string, so 2 gives "2".
        params.put("index",String.valueOf(index));
        QHStatAgent.onEvent(mContext, "switch_tab",params);
    }
    /**
     * 页内搜索事件
     *
     */
    public void pageSearch(){
        // Goes through onEvent, which sends the id without parameters.
        onEvent("page_search_clk");
    }
    /**
     * 添加收藏事件
     *
     */
    public void addCollection(){
        onEvent("add_collection");
    }

    public void openFSearch(String from){
        HashMap<String,String> params = new HashMap<String,String>();
        // from is sent as given; a null value still goes into the map.
        params.put("from",from);
        QHStatAgent.onEvent(mContext, "open_fsearch",params);
    }

    public void fSearchItemClick(String type){
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("type",type);
        QHStatAgent.onEvent(mContext, "fsearch_item_clk",params);
    }
    // 分词点击
    public void wordBreaks() {
        onEvent("word_breaker_clk");
    }

    public void deleteRecInputOrCopy(String type){
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("type",type);
        // Reports under fsearch_item_delete; deleteAllRecInput uses a separate id with no
        // parameters.
        QHStatAgent.onEvent(mContext, "fsearch_item_delete",params);
    }

    public void deleteAllRecInput(){
        QHStatAgent.onEvent(mContext, "fsearch_item_delete_all");
    }

    /**
     *webtitle点击,上报参数type：0：未识别url 1：识别到url，清除 2：识别到url，短的不超屏，使用了长按 3：识别到url，短的超屏，未使用长按
     * @param type
     */
    public void webTitleItemClick(String type){
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("type", type);
        // Every type code is reported under the single id web_title_long_clk.
        QHStatAgent.onEvent(mContext,"web_title_long_clk",params);
    }
    public void searchTitleRefreshClick(boolean isSearch){
        HashMap<String,String> params = new HashMap<String,String>();
        // true is sent as 1 and false as 0, unlike newsPagePv, which uses 2 for false.
        params.put("isSearch", isSearch? "1":"0");
        QHStatAgent.onEvent(mContext,"web_title_refresh",params);
    }

    /*
    webview 刷新, type:from 0:sug页滑动刷新 1：底部刷新, 2：三方面菜单刷新 3：分享后刷新 4下拉刷新
     */
    public void webRefresh(String from){
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("from", from);
        // from carries the refresh source code listed above, as a string.
        QHStatAgent.onEvent(mContext,"web_refresh",params);
    }
    /**
     * 点击新推荐按钮
     */
    public void onSFRecommandBtnClick() {
        onEvent("guess_click");
    }

    /**
     * 点击剪切板按钮
     */
    public void onSFClipboardBtnClick() {
        onEvent("copyboard_click");
    }

    /**
     * 点击新推荐项
     */
    public void onSFRecommandItemClick() {
        onEvent("guess_item_click");
    }

    /**
     * 点击剪切板项
     */
    public void onSFClipboardItemClick() {
        onEvent("copyboard_item_click");
    }

    /**
     * Top栏切换
     */
    public void onTopNavClick(String name){
        HashMap<String,String> params = new HashMap<>();
        params.put("name",name);
        QHStatAgent.onEvent(mContext,"topnav_clk",params);
    }

    /**频道页点击+，进入频道编辑
     * inwhere是否在首页 false不在首页 ,true在首页
     *  @param inwhere*/
    public void toChannelEdit(String inwhere){
        HashMap<String,String> params = new HashMap<>();
        // The caller's string goes under the key name.
        params.put("name",inwhere);
        QHStatAgent.onEvent(mContext,"news_editor_pv",params);
    }
    /**
     * 上报参数 key ：错误事件的具体错误信息
     * @param key
     */
    public void errorMessage(String key){
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("key", key);
        QHStatAgent.onEvent(mContext,"err_msg",params);
    }
    /**点击+出现资讯频道框*/
    public void newsSoShow() {
        onEvent("news_so_show");
    }

    /**
     * 点击网站时https证书判断的统计，统计点：1：判定证书为有效证书
     *                                  2：判断证书为无效证书
     *                                  3：判定时内存泄漏导致判定不通过
     *                                  4：两秒钟以上的还没判定，显示后11秒钟退出
     */
    public void onReceivedSslError(String key){
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("key",key);
        // key is one of the codes listed above, passed as a string without checking.
        QHStatAgent.onEvent(mContext,"ReceivedSslError",params);
    }
    /**
     *  一、阅读插件相关统计
     *  1.阅读插件进入
     * */
    public void toNovelPlugin(String type){
        HashMap<String , String> params  = new HashMap<>();
        // type goes under the key name.
        params.put("name",type);
        QHStatAgent.onEvent(mContext,"discover_novel",params);
    }


    /**
     * httpDns统计
     */
    public void httpDNS(String localIP, String netType, String url){
        HashMap<String, String> params = new HashMap<>();
        params.put("localIP", localIP);
        params.put("netType", netType);
        params.put("url", url);
        // All three values go in as given, so nulls reach the agent as null map values.
        QHStatAgent.onEvent(mContext, "httpDNS", params);
    }

    /**
     * from标识 1表示点击了视频详情页关闭按钮 2表示点击了列表页关闭按钮
     * @param from
     */
    public void showTuijian(String from){
        HashMap<String, String> params = new HashMap<>();
        params.put("from", from);
        // The from codes 1 and 2 are passed through as strings.
        QHStatAgent.onEvent(mContext, "tuijian_show", params);
    }

    /*
    tab发现点击统计
     */
    public void tabFoundClick() {
        onEvent("discover_pv");
    }

    public void onVideoFullScreen(String toFull) {
        HashMap<String, String> params = new HashMap<>();
        // Sent under the lowercase key tofull.
        params.put("tofull", toFull);
        QHStatAgent.onEvent(mContext, "videolist_full_clk", params);
    }

}
