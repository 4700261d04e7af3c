package com.qihoo.msearch.base.manager;

import android.content.DialogInterface;

import com.qihoo.msearch.base.bean.MapPoiWrapper;
import com.qihoo.msearch.base.control.CarDetailShrinkViewController;
import com.qihoo.msearch.base.control.MapMediator;
import com.qihoo.shenbian.bean.SingleAndDetailInfo;
import com.norbelix.mobile.lbs.map.MyLocationConfiguration;
import com.norbelix.mobile.lbs.map.RouteLine;
import com.norbelix.mobile.lbs.model.LatLng;
import com.norbelix.mobile.lbs.navi.QHRouteSegment;
import com.norbelix.mobile.lbs.search.SearchResult;
import com.norbelix.mobile.lbs.transit.QHTransitRoute;
import com.norbelix.mobile.lbs.transit.QHTransitRouteResult;

import java.util.ArrayList;

/**
 * Navigation contract for the map screens: each go2* opens a page, and requestTag, where given, is
 * the back-stack return marker that lets the opened page report back to its caller.
 */
public interface MapManager {

    /**
     * 地图主页
     */
    public void go2map();

    /**
     * 搜索主页
     *
     * @param keyword       关键字
     * @param requestTag    栈请求返回标记
     */
    public void go2Search(String keyword, int requestTag);

    /**
     * Same as go2Search(keyword, requestTag), with the search scoped to the given city.
     */
    public void go2Search(String city, String keyword, int requestTag);

    /**
     * Common-address search without a hint; tag and type follow the go2SearchOftenWithHint
     * parameters.
     */
    public void go2SearchOften(String tag, String type, int requestTag);

    /**
     * 搜索常用地址
     *
     * @param tag             搜索常用地址类型
     * @param type            搜索类型.
     * @param hint            hint提示
     */
    public void go2SearchOftenWithHint(String tag, String type, String hint, int requestTag, int frominfo);

    /**
     * 搜索常用地址
     *
     * @param tag             搜索常用地址类型
     * @param type            搜索类型
     * @param hint            hint提示
     */
    public void go2SearchOftenWithHint(String tag, String type, String hint, int requestTag);

    /**
     * 搜索主页
     *
     * @param tag             搜索主页tag
     * @param keyword         关键字
     * @param hint            hint提示
     * @param requestTag      栈请求返回标记
     */
    public void go2SearchWithHint(String tag, String keyword, String hint, int requestTag);

    /**
     * 搜索主页
     *
     * @param tag             搜索主页tag
     * @param keyword         关键字
     * @param hint            hint提示
     * @param requestTag      栈请求返回标记
     * @param frominfo        来源信息
     */
    public void go2SearchWithHint(String tag, String keyword, String hint, int requestTag, int frominfo);

    /**
     * 搜索主页
     *
     * @param tag             搜索主页tag
     * @param keyword         关键字
     * @param hint            hint提示
     * @param from            来源控件
     */
    public void go2SearchWithHint(String tag, String keyword, String hint, LatLng from);

    /**
     * 搜索主页模式
     *
     * @param tag             搜索主页tag
     * @param keyword         关键字
     * @param hint            hint提示
     * @param requestTag      栈请求返回标记
     * @param from            来源控件
     */
    public void go2SearchWithHint(String tag, String keyword, String hint, int requestTag, LatLng from);

    /**
     * 沿途搜索页
     *
     * @param tag      标签
     * @param keyword  关键字
     * @param around   多个点坐标集合
     */
    public void go2mapPoiListWithAroundData(String tag, String keyword, String around);

    /**
     * 沿途搜索页
     *
     * @param keyword  关键字
     * @param tag      标签
     */
    public void go2mapPoiList(String tag, String keyword);

    /**
     * Same as go2mapPoiList(tag, keyword), also passing frominfo as the source marker.
     */
    public void go2mapPoiList(String tag, String keyword, String frominfo);

    /**
     * Opens the POI list page with only a tag and no keyword.
     */
    public void go2plainPoiList(String tag);

    /**
     * 分类过滤页
     *
     * @param tag      标签
     * @param from     来源控件
     * @param keyword  关键字
     */
    public void go2ClassifyFilter(String tag, String from, String keyword);

    /**
     * 更多功能搜索页
     *
     * @param tag      标签
     * @param from     来源控件
     * @param keyword  关键字
     */
    public void go2poiListSearch(String tag, String from, String keyword);

    /**
     * 选择搜索页
     *
     * @param tag          标签
     * @param from         来源控件
     * @param requestTag   栈请求返回标记
     */
    public void go2poiListChooser(String tag, String from, int requestTag);

    /**
     * 快速路线搜索页(导航的结果页面)
     *
     * @param tag   标签
     * @param from  起点
     * @param to    终点
     */
    public void go2quicknavigate(String tag, SearchResult.PoiInfo from, SearchResult.PoiInfo to);

    /**
     * 快速路线搜索页(导航的结果页面)
     *
     * @param tag        标签
     * @param from       起点
     * @param to         终点
     * @param requestTag 栈请求返回标记
     */
    public void go2quicknavigate(String tag, SearchResult.PoiInfo from, SearchResult.PoiInfo to, int requestTag);

    /**
     * 快速路线搜索页 标签
     *
     * @param tag     标签
     * @param from    起点
     * @param to      终点
     */
    public void go2quicknavigate1(String tag, String from, String to);

    /**
     * 返回
     */
    public void back();

    /**
     * 回到标签页面
     *
     * @param tag  标签
     */
    public void back2Tag(String tag);

    /**
     * 周边页
     *
     * @param from  周边对应
     */
    public void go2zhoubian(String from);

    /**
     * 周边页
     *
     * @param keyword     关键字
     * @param poiInfoFrom 周边对应
     */
    public void go2zhoubian(String keyword, SearchResult.PoiInfo poiInfoFrom);

    /**
     * 周边页
     *
     * @param keyword      关键字
     * @param poiInfoFrom  周边对应
     */
    public void go2zhoubian(String keyword, SearchResult.PoiInfo poiInfoFrom, String fromInfo);

    /**
     * 设置主页
     */
    public void go2setting();

    /**
     * 下载设置页
     */
    public void go2settingDownload();

    /**
     * 常规设置页
     */
    public void go2SettingInner();

    /**
     * 导航设置页
     */
    public void go2settingNavigate();

    /**
     * 下载条件设置页
     */
    public void go2settingDownloadCondition();

    /**
     * 语音设置页
     */
    public void go2BluetoothVoiceChoose();

    /**
     * 常用地址主页
     */
    public void go2OftenAddress();

    /**
     * 我的城市主页
     */
    public void go2OftenPlace();

    /**
     * 地图设置页
     */
    public void go2SettingMap();

    /**
     * 语音功能页
     */
    public void go2FunctionInnerVoice();

    /**
     * 交通大屏页
     */
    public void go2FunctionInnerTrafficScreen();

    /**
     * 序盘推荐页
     */
    public void go2FunctionInnerRecommend();

    /**
     * 公交导航
     */
    public void go2FunctionInnerBusnavi();

    /**
     * 停车服务
     */
    public void go2FunctionInnerParking();

    /**
     * 用户体验
     */
    public void go2UserExperience();

    /**
     * 协议与声明
     */
    public void go2FunctionIntroduciton();

    /**
     * 实用小工具
     */
    public void go2FunctionRepair();

    /**
     * 信息推送
     */
    public void go2SettingMessagePush();

    /**
     * 关于地图
     */
    public void go2AboutMap();

    /**
     * 导航页面
     *
     * @param tag      标签
     */
    public void go2navigate1(String tag);

    /**
     * 导航页面
     *
     * @param tag    标签
     */
    public void go2navigate(String tag);

    /**
     * 导航页面
     *
     * @param tag    标签
     */
    public void go2navigatefly(String tag);

    /**
     * 飞行导航页面
     *
     * @param flag   标签
     */
    public void go2flynavigate(String flag);

    /**
     * 模拟导航页面
     *
     * @param flag   标签
     */
    public void go2EmulateNavi(String flag);

    /**
     * 路线规划主页
     *
     * @param mFlag    标签
     */
    public void go2routine(String mFlag);

    /**
     * h5路线规划页面
     *
     * @param type        类型
     * @param requestTag  栈请求返回标记
     */
    public void go2routineH5(String type, int requestTag);

    /**
     * Route planning page with a starting point and no requestTag, so the caller gets no return
     * marker.
     */
    public void go2routine(String mFlag, String from);

    /**
     * 路线规划列表页面
     *
     * @param mFlag       标签
     * @param from        起点
     * @param requestTag  栈请求返回标记
     */
    public void go2routine(String mFlag, String from, int requestTag);

    /**
     * 路线规划列表页面
     *
     * @param mFlag        标签
     * @param from         起点
     * @param to           目的地
     * @param requestTag   栈请求返回标记
     */
    public void go2routine(String mFlag, String from, String to, int requestTag);

    /**
     * 公交结果页
     *
     * @param result   公交结果（含多种方案）
     */
    public void go2busResult(QHTransitRouteResult result);

    /**
     * Bus result page that also carries the chosen strategy together with the multi-plan result.
     */
    public void go2busResult1(String strategy, QHTransitRouteResult result);

    /**
     * 路线规划结果页
     *
     * @param strategy     策略
     * @param result       结果
     * @param preference   偏好
     */
    public void go2routineResult(String strategy, QHTransitRouteResult result, String preference);

    /**
     * 路线规划结果页
     *
     * @param type        类型
     * @param result      结果 含多种方案
     */
    public void go2routineResult(String type, QHTransitRouteResult result);

    /**
     * 公交、驾车 分段式结果
     *
     * @param routine     路线
     */
    public void go2routineResult(String routine);

    /**
     * 公交 刷新方案
     *
     * @param tag    标签
     * @param isRedo 是否制动移动地图
     */
    public void go2routineResult(String tag, boolean isRedo);

    /**
     * Route result page given a preference; requestTag is the back-stack return marker.
     */
    public void go2routineResult(String tag, String preference, int requestTag);

    /**
     * 跟车页面
     *
     * @param bundle  参数
     */
    public void go2setupNavigate(String bundle);

    /**
     * 公交导航
     *
     * @param bundle    参数
     * @param transit   路线
     */
    public void go2busNavigate(String bundle, QHTransitRoute transit);

    /**
     * 城市内跨城页
     *
     * @param transit     路线
     */
    public void go2cityCrossDetail(QHTransitRoute transit);


    /**
     * 公交详情
     *
     * @param content   参数
     */
    public void go2BusRoutineDetail(QHTransitRoute content);

    /**
     * Bus route detail page built from the full multi-plan result instead of one QHTransitRoute.
     */
    public void go2BusRoutineResultDetail(String tag, QHTransitRouteResult result);

    /**
     * Opens a map POI page; MapPoiWrapper bundles the page arguments.
     */
    public void go2MapPoi(String tag, MapPoiWrapper args);

    /**
     * Picks a point on the map; the choice is returned through requestTag.
     */
    public void go2PoiOnMap(String tag, int requestTag);

    /**
     * Map point picker seeded with a POI given as JSON.
     */
    public void go2PoiOnMap(String tag, int requestTag, String poiJson);

    /**
     * Map point picker seeded with a POI given as JSON, for moving the stored parking record whose
     * hash_id is parkingId.
     */
    public void go2PoiOnMap(String tag, int requestTag, String poiJson, String parkingId);

    /**
     * Map point picker seeded with a POI given as JSON; saveToHistory tells the page whether a
     * confirmed point may be written to search history.
     */
    public void go2PoiOnMap(String tag, int requestTag, String poiJson, boolean saveToHistory);

    /**
     * 公交选择结果页
     *
     * @param strategy     策略
     * @param simplePoint  路线分段节点
     */
    public void go2poiListChooser4SearchStart(String strategy, String simplePoint);

    /**
     * City chooser without a requestTag, so no result goes back to a caller.
     */
    public void go2cityListChooser(String args, String start);

    /**
     * City chooser that returns its choice through requestTag.
     */
    public void go2cityListChooser(String args, String start, int requestTag);

    /**
     * 汽车路线详情页
     *
     * @param fenduanDetail  路线分段节点
     * @param requestTag     栈请求返回标记
     */
    public void go2CarFenduan(ArrayList<QHRouteSegment> fenduanDetail, int requestTag);

    /**
     * Car route segment page without a requestTag.
     */
    public void go2CarFenduan(ArrayList<QHRouteSegment> fenduanDetail);

    /**
     * 汽车路线详情页
     *
     * @param simplePoint    路线分段节点
     * @param content        路线
     * @param requestTag     栈请求返回标记
     */
    public void go2CarFenduan(ArrayList<QHRouteSegment> simplePoint, ArrayList<CarDetailShrinkViewController.DetailSegment> content, int requestTag);

    /**
     * 公交路线详情页
     *
     * @param simplePoint  路线
     */
    public void go2BusFenduan(QHTransitRoute simplePoint);

    /**
     * Bus route segment page that returns through requestTag.
     */
    public void go2BusFenduan(QHTransitRoute simplePoint, int requestTag);

    /**
     * Collapsed bus line page built from a line response string.
     */
    public void go2BusLineCollapsed(String lineResponsePoi);

    /**
     * Car route detail built from route segments; requestTag is the return marker.
     */
    public void go2CarRoutineDetail(ArrayList<QHRouteSegment> mRouteSegments, int requestTag);

    /**
     * Walking route detail built from route segments; requestTag is the return marker.
     */
    public void go2WalkRoutineDetail(ArrayList<QHRouteSegment> mRouteSegments, int requestTag);

    /**
     * Destination chooser that keeps the already chosen start.
     */
    public void go2poiListChooser4SearchEnd(String mFlag, String mStartKey, SearchResult.PoiInfo start);

    /**
     * POI detail page; nearby is passed through as given.
     */
    public void go2poiDetail(String nearby, SearchResult.PoiInfo poiDetail);

    /**
     * Intercity transit result page; requestTag is the return marker.
     */
    public void go2CityToCity(String mFlag, QHTransitRouteResult mItinerary, int requestTag);

    public void go2ParkingHistory();

    public void go2BusLineList(String mFlag);

    /**
     * Bus line page opened from a search Busline object.
     */
    public void go2BusLine(String mFlag, SearchResult.Busline bus, int requestTag);

    /**
     * Bus line page opened by line name and key instead of an object.
     */
    public void go2BusLine(String mFlag, String line, String key, int requestTag);

    /**
     * Web page with an explicit title.
     */
    public void go2Webview(String url, String title);

    public void go2Webview(String url);

    /**
     * Web page that sets whether sharing is enabled, the share title and the share URL flag.
     */
    public void go2Webview(String mFlag, String url, Boolean shareEnabled, String sharetTitle, Boolean shareUrl);

    public void go2testbusstation(String line);

    public void go2SearchBusDetail(String city, String lineName);

    public void go2BusLineDetail(String title, String city);

    public void go2BusLineDetail(String lineName);

    public void go2Favorites();

    /**
     * isUpdateUI tells the traffic page whether to refresh its UI when opened.
     */
    public void go2TrafficQuickOnline(String citycode, boolean isUpdateUI);

    public void go2TrafficQuickOnline(String citycode);

    /**
     * isUpdateUI tells the intercity car page whether to refresh its UI when opened.
     */
    public void go2CityToCityCar(String citycode, boolean isUpdateUI);

    public void go2SingleAndDetail(String mFlag, SingleAndDetailInfo info);

    /**
     * Web page rendered from the given content, not from a URL.
     */
    public void go2Web(String mFlag, String title, String content);

    /**
     * 处理经纬度信息
     *
     * @param locationMode 定位模式
     */
    public void onLocationClick(MyLocationConfiguration.LocationMode locationMode);


    public void removeXiaoShuiDis();

    /**
     * Called when the user taps a route line drawn on the map.
     */
    void onRoutineClicked(RouteLine routeLine);

    /**
     * Gives access to the shared MapMediator that coordinates the map controllers.
     */
    MapMediator getMapMediator();

    /**
     * Resets the state that isBacking reports, so later navigation is not treated as a back step.
     */
    void clearBackState();

    /**
     * True while a back navigation is running; lets callers skip actions during it.
     */
    boolean isBacking();

    public void showProgress();

    /**
     * Progress dialog that runs cancelListener when the user cancels it.
     */
    public void showProgress(DialogInterface.OnCancelListener cancelListener);

    public void hideProgress();

}
