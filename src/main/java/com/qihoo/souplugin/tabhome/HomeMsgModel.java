/*
 * Keeps one shared, ordered list of home-feed items: message cards at the head, then news,
 * hot-word and trend blocks, plus optional refresh and footer marker rows. Each request fetches
 * JSON through Volley, parses it with Gson, gives every kept entry a view type, splices the
 * entries into the shared list and passes that same list object to the caller's callback. Message
 * responses replace the leading run of message cards. News responses either go in right after the
 * messages (action "1") or are appended before a fresh footer. The news "other" paging value and
 * the last header key carry over between requests, and otherStr can be saved to and restored from
 * Config.
 */
package com.qihoo.souplugin.tabhome;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.gson.Gson;
import com.qihoo.haosou.common.funccount.QdasManager;
import com.qihoo.haosou.common.http.HttpManager;
import com.qihoo.souplugin.properties.Config;
import com.qihoo.souplugin.tabhome.json.HomeMsgBean;
import com.qihoo.souplugin.tabhome.json.HomeMsgJson;
import com.qihoo.souplugin.tabhome.json.HomeNewsBean;
import com.qihoo.souplugin.tabhome.json.HomeNewsJson;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A single instance is reached through getInstance and is created when the holder class first
 * loads. Its list is handed out by getModel and the callbacks, so later changes made here show up
 * in every caller's hands.
 */
public class HomeMsgModel {
	
	
	/**
	 * onSuccess always receives the model list itself; news requests pass the size of the filtered
	 * batch, and message requests pass 0.
	 */
	public static interface requestCallBack{
		public void onFailed();
		
		public void onSuccess(final ArrayList<HomeNewsBean> data, final int pageCount);
	}
	
	private static class SingletonHolder{
			//实例化一个外部类对象
		private static HomeMsgModel instance = new HomeMsgModel();
	}
	
	/**
	 *		静态方法，等SingletonHolder加载之后，外部类HomeMsgModel也加载了，
	 *		所以SingletonHolder加载之后,也就对HomeMsgModel进行了初始化
	 */
	public static HomeMsgModel getInstance(){
		
		return SingletonHolder.instance;
	}

	private ArrayList<HomeNewsBean> modleData;//多类型的列表
	private  String otherStr;//请求新闻时所用的other参数 
	/**
	 * Header key of the previous news response; a refresh whose key differs from it clears
	 * top-flagged items from the feed.
	 */
	private  String mLastHeaderKey;
	
	private HomeMsgModel(){
		
		modleData = new ArrayList<HomeNewsBean>();
		otherStr = "";
		mLastHeaderKey = "";
	}
	
	public ArrayList<HomeNewsBean> getModel(){
		return modleData;
	}
	
	
	// 将消息去掉，只返回其余条目
	public ArrayList<HomeNewsBean> getModelNews(){
		
		ArrayList<HomeNewsBean> retList = new ArrayList<HomeNewsBean>();
		for (int i = 0; i < modleData.size(); i++) {
			
			if (modleData.get(i).getApp_view_type() != HomeMsgAdapter.TYPE_MSG) {
				
				retList.add(modleData.get(i));
			}
		}
		
		return retList;
		
	}
	
	/**
	 * A null Gson result or a null inner list throws here and ends in onFailed. An empty or
	 * missing list still succeeds, but it clears the current message cards.
	 */
	public void requestMsgData(String url, final requestCallBack callback){
		
		StringRequest jsonObjRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String rootObject) {
						Log.i("yindan", "loadHomeMsgData: rootObject = " + rootObject);
						try {
							
							Gson gson = new Gson();
							
							HomeMsgJson msgData = gson.fromJson(rootObject, HomeMsgJson.class);
							if (msgData.getData() != null && msgData.getData().getList().size() > 0) {
								updateMsgList(setMsgList(msgData.getData().getList()));
							}else {
								updateMsgList(null);
							}
							
							// onSuccess runs inside the try, so an exception thrown by the
							// callback itself also leads to onFailed.
							callback.onSuccess(modleData, 0);
						} catch (Exception e) {
							Log.i("yindan", "loadHomeMsgData e = " + e);
							callback.onFailed();
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.i("yindan", "loadHomeMsgData=            onErrorResponse" + arg0);
						callback.onFailed();
					}
				});
		
		HttpManager.getInstance().addToRequestQueue(jsonObjRequest);
	}
	
	public String getOtherStr(){
		
		return otherStr;
	}
	
	/**
	 * Action "1" inserts the batch under the message cards; any other value appends it at the end.
	 */
	public void requestNewsData(final String action, final boolean bbottom, final String url, final int requestCount, final requestCallBack callback){
		
		StringRequest jsonObjRequest = new StringRequest(Request.Method.GET, url,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String rootObject) {
						Log.i("yindan", "requestNewsData: rootObject is empty :" + TextUtils.isEmpty(rootObject));
						boolean isSuccess = false;

						try {
							
							Gson gson = new Gson();
							
							HomeNewsJson newsData = gson.fromJson(rootObject, HomeNewsJson.class);
							if (newsData != null && newsData.getData() != null && newsData.getData().getList().size() > 0) {
								
								String headerKey = newsData.getData().getLast_head_key();
								
								setNewsData(newsData.getData().getList(), action, bbottom, requestCount, headerKey, callback);								
								// otherStr changes only after setNewsData has already called
								// onSuccess, so getOtherStr still returns the previous value
								// during that callback.
								otherStr = newsData.getData().getOther();
								isSuccess = true;
							}
						} catch (Exception e) {
							Log.i("yindan", "requestNewsData: e = " + e);
						}
						
						// Fires when the body fails to parse, has no data or an empty list, or any
						// later step throws; this includes an exception from onSuccess after it
						// has run.
						if (!isSuccess) {
							callback.onFailed();
						}
						
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError arg0) {
						Log.e("yindan", "requestNewsData = onErrorResponse" + arg0);
						callback.onFailed();
					}
				});
		
		HttpManager.getInstance().addToRequestQueue(jsonObjRequest);
	}
	
	/**
	 * Keeps only the six listed templates, compared ignoring case, and drops every other entry. A
	 * null template throws a NullPointerException, which the request's catch handles.
	 */
	private ArrayList<HomeNewsBean> setMsgList(ArrayList<HomeMsgBean> list){
		
		ArrayList<HomeNewsBean> mDataList = new ArrayList<HomeNewsBean>();
		
		for (HomeMsgBean iter : list) {
			if (iter.getTemplate().equalsIgnoreCase("tdi") || iter.getTemplate().equalsIgnoreCase("ti") 
					|| iter.getTemplate().equalsIgnoreCase("td")|| iter.getTemplate().equalsIgnoreCase("t") 
					||iter.getTemplate().equalsIgnoreCase("login") || iter.getTemplate().equalsIgnoreCase("span_screen")) {
				
				iter.setApp_view_type(HomeMsgAdapter.TYPE_MSG);
				mDataList.add(iter);
				
				if (iter.getTemplate().equalsIgnoreCase("login")) {
					
					Config.setLoginCardShowing(true);
				}
				
				if (iter.getTemplate().equalsIgnoreCase("span_screen")) {
					
					QdasManager.getInstance().onEvent("home_transfer_show");
				}
				
				// Number of menu actions reported to the show statistic; it is 0 when the card has
				// no menu.
				int actNum = 0;
				if (iter.getMenu() != null) {
					actNum = iter.getMenu().size();
				}
				
				QdasManager.getInstance().HomeMsgShow(iter.getSystem(), actNum);
			}
			
		}
		
		return mDataList;
	}
	
	
	//在网络数据返回网络消息后，更新底层model
	private void updateMsgList(ArrayList<HomeNewsBean> list){
		
		List<HomeNewsBean> modifyList = new ArrayList<HomeNewsBean>();
		for (HomeNewsBean iter : modleData) {
			if (iter.getApp_view_type() == HomeMsgAdapter.TYPE_MSG) {
				modifyList.add(iter);
				Log.i("yindan", "updateMsgList msg ");
			}else if (iter.getApp_view_type() != HomeMsgAdapter.TYPE_MSG) {
				Log.i("yindan", "updateMsgList break ");
				break;
			}
		}
		
		modleData.removeAll(modifyList);
		if (list != null) {
			modleData.addAll(0, list);
		}
	}
	
	private void setNewsData(ArrayList<HomeNewsBean> data, final String action, final boolean bbottom, final int requestCount, String headerKey, final requestCallBack callback){
		
		ArrayList<HomeNewsBean> dataList = new ArrayList<HomeNewsBean>();
		boolean hasTop=false;
		
		for (HomeNewsBean iter : data) {
			if("t".equals(iter.getA())){
				hasTop=true;
			}
			// The position is set before the entry's type is checked, so skipped entries do not
			// move later numbers on. For kept, skipped, kept the positions are 1, 2, 2.
			iter.setApp_view_position(dataList.size() + 1);
			iter.setApp_view_refresh(requestCount + 1);
			
			// Every entry must have a non-null data type, and an info_flow entry a non-null style;
			// otherwise the NullPointerException fails the whole request.
			if (iter.getData_type().equalsIgnoreCase("info_flow")) {

				if (iter.getStyle().equalsIgnoreCase("video")) {
					
					iter.setApp_view_type(HomeMsgAdapter.TYPE_VIDEO);
					QdasManager.getInstance().onEvent("home_video_show");
				}else if (iter.getStyle().equalsIgnoreCase("large-img")) {
					
					iter.setApp_view_type(HomeMsgAdapter.TYPE_NEWS_ONE_BIG);
				}else if (iter.getStyle().equalsIgnoreCase("right-img")) {
					
					iter.setApp_view_type(HomeMsgAdapter.TYPE_NEWS_ONE_SMALL);
				}else if (iter.getStyle().equalsIgnoreCase("multi-img")) {
					
					iter.setApp_view_type(HomeMsgAdapter.TYPE_NEWS_THREE);
				}else {
					
					iter.setApp_view_type(HomeMsgAdapter.TYPE_NEWS_NO_IMG);
				}
				
				iter.setApp_channel("youlike");//新闻猜你喜欢
				dataList.add(iter);
			}else if (iter.getShow_type().equalsIgnoreCase("list")) {
				
				// A hot-word block needs at least 5 sub-items and a trend block at least 6;
				// shorter ones are dropped.
				if (iter.getList() != null && iter.getList().size() >= 5) {
					
					iter.setApp_view_type(HomeMsgAdapter.TYPE_HOTWORD);
					dataList.add(iter);
				}
			}else if (iter.getShow_type().equalsIgnoreCase("block")) {
				
				if (iter.getList() != null && iter.getList().size() >= 6) {
					
					iter.setApp_view_type(HomeMsgAdapter.TYPE_QUSHI);
					dataList.add(iter);
				}
			}
		}
		

		updateNewsList(dataList, action, bbottom, hasTop, headerKey, callback);
	}
	
	/**
	 * msgPos ends as the count of message cards minus one, which is the index of the last card
	 * when cards lead the list, or -1 when there are none.
	 */
	private void updateNewsList(ArrayList<HomeNewsBean> dataList, final String action, final boolean bbottom, boolean hasTop, String headerKey, final requestCallBack callback){
		
		int msgPos = -1;
		int index = 0, removeCount=0;
		boolean isPullToRefresh = false;
		
		Iterator<HomeNewsBean> iter = modleData.iterator();
		
		
		while(iter.hasNext()) {
			HomeNewsBean item = iter.next();
			if (item.getApp_view_type() == HomeMsgAdapter.TYPE_MSG) {
				msgPos = index;
				index++;
			}else if (item.getApp_view_type()!= HomeMsgAdapter.TYPE_MSG && "1".equals(action) && (hasTop || !mLastHeaderKey.equals(headerKey))){
				if(removeCount>10){
					break;
				}
				removeCount++;
				if("t".equals(item.getA())){
					Log.e("dlmu","remove!!!!!!!!!!!!!!!!");
					iter.remove();					
				}
				
			}
		}
		
		// This value is stored after the comparison, so the next response is compared against this
		// one.
		mLastHeaderKey  =  headerKey;
		
		// True when at least four items follow the last message card. With msgPos 1, a size of 6
		// gives 5 > 4; with no cards, a size of 4 gives 4 + 1 = 5.
		if ((modleData.size() - msgPos) > 4) {
			isPullToRefresh = true;
		}
		
		if (action.equalsIgnoreCase("1")) {
			
			if (isPullToRefresh) {
				
				RemoveRefreshView();
			}
			
			if (msgPos == -1) {
				
				// A refresh marker separates a batch of more than 3 items from the older feed; the
				// stale marker was removed just above.
				if (isPullToRefresh && dataList != null && dataList.size() > 3) {
					
					AddRefreshView(0);
				}
				
				modleData.addAll(0, dataList);
			}else {
				
				if (isPullToRefresh && dataList != null && dataList.size() > 3) {
					
					AddRefreshView(msgPos + 1);
				}
				
				modleData.addAll(msgPos + 1, dataList);
			}
			
			// A short or empty feed gets a footer after the first batch instead of a refresh
			// marker.
			if (!isPullToRefresh) {
				
				AddFooterView();
			}
		}else {
			
			// Load-more drops the trailing footer, appends the batch and adds a new footer. An
			// empty list takes the batch with no footer.
			if (modleData.size() > 0) {
				
				if (modleData.get(modleData.size() - 1).getApp_view_type() == HomeMsgAdapter.TYPE_NEWS_FOOTER) {
					
					modleData.remove(modleData.size() - 1);
				}
				
				modleData.addAll(modleData.size(), dataList);
				AddFooterView();
			}else {
				
				Log.e("yindan", "add more but has no news");
				
				modleData.addAll(0, dataList);
			}
		}
		
		callback.onSuccess(modleData, dataList.size());
	}
	
	private int FindRefreshView() {
		int findPos = -1;
		for (int i = 0; i < modleData.size(); i++) {
			if (modleData.get(i).getApp_view_type() == HomeMsgAdapter.TYPE_NEWS_REFRESH) {
				findPos = i;
				break;
			}
		}
		return findPos;
	}
	
	/**
	 * Removes only the first refresh marker found.
	 */
	private void RemoveRefreshView() {
		int findPos = -1;
		for (int i = 0; i < modleData.size(); i++) {
			if (modleData.get(i).getApp_view_type() == HomeMsgAdapter.TYPE_NEWS_REFRESH) {
				findPos = i;
				break;
			}
		}
		if (findPos != -1) {
			modleData.remove(findPos);
		}
	}
	
	private void AddRefreshView(int pos) {
		HomeNewsBean temp = new HomeNewsBean();
		temp.setApp_view_type(HomeMsgAdapter.TYPE_NEWS_REFRESH);
		modleData.add(pos, temp);
	}
	
	private void AddFooterView(){
		
		HomeNewsBean temp = new HomeNewsBean();
		temp.setApp_view_type(HomeMsgAdapter.TYPE_NEWS_FOOTER);
		modleData.add(temp);
	}
	
	
	/**
	 * Removes the first login card only and returns the same shared list.
	 */
	public ArrayList<HomeNewsBean> deleteLoginItem(){
		
		for (int i = 0; i < modleData.size(); i++) {
			if (modleData.get(i) instanceof HomeMsgBean) {
				
				String str = ((HomeMsgBean)modleData.get(i)).getTemplate();
				
				if (str != null && str.equalsIgnoreCase("login")) {
					modleData.remove(i);
					
					break;
				}
			}
		}
		
		return modleData;
	}
	
	/**
	 * pos must be a valid index, such as one from getSpanScreenIndex. Passing its -1 result throws
	 * IndexOutOfBoundsException.
	 */
	public ArrayList<HomeNewsBean> deleteSpanScreenItem(int pos){
		
		modleData.remove(pos);
		
		return modleData;
	}
	
	/**
	 * Index of the first span_screen card, or -1 when there is none.
	 */
	public int getSpanScreenIndex(){
		
		for (int i = 0; i < modleData.size(); i++) {
			if (modleData.get(i) instanceof HomeMsgBean) {
				
				String str = ((HomeMsgBean)modleData.get(i)).getTemplate();
				
				if (str != null && str.equalsIgnoreCase("span_screen")) {
					
					return i;
				}
			}
		}
		
		return -1;
	}
	
	/**
	 * Persists the paging value under the "youlike" channel key that initOtherStr reads back.
	 */
	public void saveOtherStr(){
		
		Config.saveNewsOtherParam("youlike", otherStr);
	}
	
	public void initOtherStr(){
		
		otherStr = Config.getNewsOtherParam("youlike");
	}
	
	/**
	 * Empties cards, news and markers alike, but leaves otherStr and mLastHeaderKey unchanged.
	 */
	public void clearData(){
		
		modleData.clear();
	}

}
