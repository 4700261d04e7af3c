/*
 * Opens native apps from web pages. A console message carrying the token and a JSON payload is
 * checked in onConsole, parsed in onConsoleMessage, and routed to openApp for a scheme link or to
 * openAppByPkg for a package name. openApp first tries the plugin route and falls back to a plain
 * VIEW intent. Parsed web_url and leidian_url stay in fields for the listener's onAppNotFound.
 */
package com.qihoo.haosou.jump;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qihoo.haosou.msearchpublic.util.AdaptationUtil;
import com.qihoo.haosou.plugin.base.PluginConstans;
import com.qihoo.haosou.plugin.base.PluginHelper;
import com.qihoo.haosou.plugin.base.PluginProcessListener;
import com.qihoo.haosou.msearchpublic.util.LogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 360搜索打开APP
 */
public class OpenAppUtils {
	private final static String TAG = OpenAppUtils.class.getSimpleName();
	
	private final static String PREVIEW_ACTION = "cn.qihoo.msearch.safebarcode.preview";
	private final static String PREVIEW_ACTIVITY = "com.qihoo360.plugins.barcode.a.MainActivity";
	private final static String BCODE_PLUGIN_TAG = "safebarcode";
	
	/**
	 * Set only by onConsole; openAppByPkg relies on it, so it must follow a console message.
	 */
	private Context mContext;
	
	private String app_url;//app的schema链接
	private String web_url;//网页或手机市场URL
	private String leidian_url;//金刚雷电推广标识
	private String pkg_name;//包名
	
	/**
	 * 接收js传递过来的app（360搜索）跳转协议
	 * @param context
	 * @param message
	 */
	public void onConsole(Context context, String message){
		// The message must both contain the token and begin with the prefix. E.g. prefix + token +
		// "#{\"app_url\":\"x\"}" splits into two parts, and the second becomes {"app_url":"x"}. A
		// payload containing "#{" again gives more parts and is ignored.
		if (message.contains(NativeAppUtil.getMseToken()) 
				&& message.startsWith("$web_app#scheme_url:")){
			try{
				mContext = context;
				String[] splitTexts = message.split("#\\{");
				if( splitTexts.length == 2 ) {
					onConsoleMessage( "{" + splitTexts[1] );
				}
			}catch( Exception e) {
				if (mAppListener != null) { 
					mAppListener.onError("" + e);
				}
			}
		}
	}
	
	/**
	 * 解析js传递过来的app（360搜索）跳转协议
	 * @param urlMsg
	 */
	private void onConsoleMessage(String urlMsg ) {
		try {
			JSONObject postJson = new JSONObject( urlMsg );
			app_url  = postJson.optString("app_url", "");
			web_url  = postJson.optString("web_url", "");
			leidian_url = postJson.optString("leidian_url", "");
			pkg_name = postJson.optString("pkg_name", "");
			
			// app_url wins over pkg_name; when both are empty nothing is opened and no listener is
			// called.
			if( !TextUtils.isEmpty(app_url)) {
				openApp(mContext, app_url, null);
			}else if(!TextUtils.isEmpty(pkg_name)){
				openAppByPkg(pkg_name);
			}
		} catch (JSONException e) {
			if (mAppListener != null) { 
				mAppListener.onError("" + e);
			}
		}
	}
	
	private OnOpenAppListener mAppListener;
	public void setOnOpenAppListener(OnOpenAppListener l){
		mAppListener = l;
	}
	
	public void openAppByPkg(String appPackageName){
        Intent intent = null;
		// Any failure, including an unknown package, reports onAppNotFound with the last parsed
		// web_url and leidian_url.
		try {
			intent = mContext.getPackageManager().getLaunchIntentForPackage(appPackageName);
			mContext.startActivity(intent);
        }catch (Exception e){
            if(mAppListener!=null){
                mAppListener.onAppNotFound(web_url, leidian_url);
            }
        }
	}
	
	/**
	 * 打开app
	 * @param context
	 * @param app_url schema链接
	 * @return
	 */
	public boolean openApp(Context context, String app_url){
		return openApp(context, app_url, null);
	}
	
	public boolean openApp(Context context, String app_url, HashMap<String, String> params) {
		return openApp(context, app_url, params,null);
	}
	
	/**
	 * 打开app
	 * @param context
	 * @param app_url schema链接
	 * @param params 额外参数传递
	 * @return
	 */
	public boolean openApp(Context context, String app_url, HashMap<String, String> params, Integer flags){
	    
        // A stored false in this preference makes every open a silent no-op that returns false;
        // when the key is absent it defaults to true.
        boolean isLoadPugn = context.getSharedPreferences("loadplugin", context.MODE_PRIVATE).getBoolean("loadnovel",true);//是否具备打开小说插件权限

        if(!isLoadPugn){//点击无效
            return false;
        }
        
		boolean intercept = false;
		if(AdaptationUtil.isPluginsSupport()){
    		//保存当前启动时间
    		PluginConstans.storeLastStartUpTime(context);
			//插件化前，通知辅助插件启动开关。
			PluginConstans.notifyPluginStart(context);
			
			//如果支持插件化则走插件化唤起态逻辑
    		intercept = openPluginApp(context, app_url, params, flags);
			// A false result from the plugin route falls through to the plain VIEW intent below.
			if (intercept){
			    return true;
			}
		}
			
		try			
		{
			Uri url = Uri.parse(app_url);
			Intent intent = new Intent(Intent.ACTION_VIEW, url);
			// The fallback always uses only NEW_TASK; the flags argument applies only on the
			// plugin route.
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			if (params != null)
			{
				try {
					Set<Map.Entry<String, String>> entrySet = params.entrySet();
					for (Map.Entry<String, String> entry : entrySet) {
						intent.putExtra(entry.getKey(), entry.getValue());
					}
				} catch (Exception e) {
					LogUtils.e(e);
				}
			}
			context.startActivity(intent);
			if(mAppListener!=null){
				mAppListener.onOpenApp();
			}
			intercept = true;
		}
		catch (Exception e)
		{
			if(mAppListener!=null){
				mAppListener.onAppNotFound(web_url, leidian_url);
			}
			intercept = false;
		}
		return intercept;
	}
	/**
	 * 启动插件化搜索化
	 * */
	public boolean startPluginActivity(final Context context,final Intent intent){
		// Returns true at once. The activity starts later in onConnected, and failures there reach
		// the listener, not the caller.
		PluginHelper.startPluginProcess(context, new PluginProcessListener() {
			@Override
			public void onConnected() {
				try {
					context.startActivity(intent);
				} catch (Exception e) {
					LogUtils.e(TAG, e);
					if (mAppListener != null) {
						mAppListener.onAppNotFound(web_url, leidian_url);
					}
				}  
			}
		});
		return true;
	}
	/**
	 * 通过插件化实现原生app的跳转
	 * */
	public boolean openPluginApp(Context context, String app_url, HashMap<String, String> params, Integer flags){
		Intent oriIntent = null;
		try {
			// The preview action is matched exactly and launches a fixed class in the caller's
			// package, with no extras.
			if(PREVIEW_ACTION.equals(app_url)) {
				oriIntent = new Intent();
				oriIntent.setClassName(context, PREVIEW_ACTIVITY);
			}else {
				oriIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(app_url));
				if (params != null) {
					Set<String> keySet = params.keySet();
					for (String string : keySet) {
						oriIntent.putExtra(string, params.get(string));
					}
				}
			}
			if(flags!=null){
				// setFlags replaces all flags on the intent rather than adding to them.
				oriIntent.setFlags(flags);
			}
		} catch (Exception e) {
			LogUtils.e(e);
		}
		//地图插件正在加载或启动过于频繁时直接拦截
		MapPluginLoadListener mapPluginLoadListener = MapPluginLoadListener.getInstance();
		if(null != oriIntent){
			boolean mapResult = null!=mapPluginLoadListener && mapPluginLoadListener.isMapPlugin(app_url);
			// isTooOften runs only when not loading, so only those taps update its timestamp. A
			// throttled map link returns true, so nothing else opens it.
			if(mapResult && (mapPluginLoadListener.isIsloading() || mapPluginLoadListener.isTooOften())){
				return true;
			}else{
				return startPluginActivity(context,oriIntent);
			}
		}else{
			// If no intent could be built, map links are still claimed as handled, while other
			// links fall back to the plain intent.
			return null!=mapPluginLoadListener && mapPluginLoadListener.isMapPlugin(app_url);
		}
	}
	
	/**
	 * 打开app监听
	 */
	public interface OnOpenAppListener{
		void onOpenApp();
		void onAppNotFound(String web_url,String leidian_url);
		void onError(String error);
	}
}
