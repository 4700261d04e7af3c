/*
 * Stores app settings in one private SharedPreferences file named after TAG, using typed get and
 * put methods and the string keys declared here. getInstance builds one shared instance on first
 * use: it opens the file and its editor from the application context, then registers an
 * OnPreSetListener4Routine. Each put writes through the one shared editor and applies at once.
 * Only putInt first hands the editor, key and value to each registered listener, in the order they
 * were added. Each getter returns the caller's default when the key is absent or the file was
 * never opened.
 */
package com.qihoo.msearch.base.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.qihoo.msearch.activity.AppGlobal;
import com.qihoo.msearch.base.impl.OnPreSetListener4Routine;

import java.util.ArrayList;

/**
 * sharedperfenrence 封装
 */
public class SettingManager {
	public static final String TAG = "SettingManager";
	
	/**
	 * Route type codes. They must stay distinct, because a saved int is read back by its number
	 * alone.
	 */
	public static final int VALUE_ROUTE_TYPE_BUS = 0;///路线类型---公交
	public static final int VALUE_ROUTE_TYPE_CAR = 1;///路线类型---自驾
	public static final int VALUE_ROUTE_TYPE_WALK = 2;///路线类型---步行
	
	/**
	 * These strings are the keys actually persisted. Renaming one leaves values saved under the
	 * old string unreachable.
	 */
	public static final String KEY_LOGIN_FLAG = "login_flag";
    // update dialog
    public static final String KEY_UPDATE_PATH = "KEY_UPDATE_PATH";/*下载路径*/
    public static final String KEY_UPDATE_DIALOG = "update_dialog";/*是否需要版本更新*/
    public static final String KEY_UPDATE_DIALOG_TIME = "KEY_UPDATE_DIALOG_TIME";/*检测时间*/
    public static final String KEY_INSTALL_DIALOG = "install_dialog";/*是否需要安装应用*/
    public static final String KEY_INTRODUCTION_GUIDE = "introduction_guide";/*引导页*/
    public static final String KEY_HOME_POP_TIPS = "home_pop_tips";/*首页气泡*/
    public static final String KEY_INTRODUCTION_TIPS = "introduction_tips";/*引导提示*/
    public static final String KEY_ROUTE_TYPE= "routetype";// 路线查询类型
    public static final String KEY_QUIET_VOICE = "quiet";// 静音
    public static final String KEY_RECORD_VOICE = "record";// 录屏
    public static final String KEY_NAVI_HENSHU = "navihenshu";// 横竖屏
    public static final String KEY_NAVI_PARKING = "naviparking";// 标记车位
    public static final String KEY_NAVI_SCALE = "navi_scale";//导航比例尺
    public static final String KEY_PANEL_INDEX = "panel_index";//联网显示icon下标
    public static final String KEY_PANEL_STATE = "panel_state";//联网显示下标是否展现
    public static final String KEY_NAVI_VOICECONTENT= "navivoicecontent";// 导航语音内容
    public static final String KEY_NAVI_CARMODE= "navicarmode";// 导航三维车的模式
//VOICE
    public static final String KEY_NAVI_VOICE_BLUETOOTH= "navi_voice_bluetooth";// 蓝牙模式
    public static final String KEY_NAVI_VOICE_FLAG= "choiceflag";// 导航语音选择方式
    public static final String KEY_BOBAO_WARNING= "cb_warning";//拨报柜台拨报警示牌
    public static final String KEY_BOBAO_EYESTATE= "cb_eyestate";//拨报柜台拨报电子眼
    public static final String KEY_BOBAO_TRAFFICSTATE= "cb_trafficstate";//拨报柜台拨报交通状况
    public static final String KEY_TRAFFIC_QUICK_BROADCAST_OPEN = "cb_traffic_quick_broadcast_open";//开启路况快报
    public static final String KEY_TRAFFIC_QUICK_BROADCAST = "cb_traffic_quick_broadcast";//启用路况快报
    public static final String KEY_TRAFFICCON_PUSH_OPEN = "cb_trafficcon_push_open";//关注实时路况推送
    public static final String KEY_WEATHER_PUSH_OPEN = "cb_weather_push_open";//关注天气推送
    public static final String KEY_AUTO_DRIVE = "cb_auto_drive";//自动驾驶
    //电子眼
    public static final String KEY_ELECTRIC_EYE = "key_electric_eye";
    public static final String KEY_HOME_OFTEN_ADDR = "cb_often_addr";//常用地址
    public static final String KEY_HOME_FAV_ADDR = "cb_fav_addr";//收藏常去
    public static final String KEY_HOME_FAV_LOOK = "cb_home_fav_look";//首页收藏图标状态
    //公交车的属性
    public static final String KEY_BUS_POLICY = "buspolicy";//公交查询属性
    //车辆类型
    public static final String KEY_CAR_POLICY = "carpolicy";//车辆类型---收费道路优先
    public static final String KEY_CAR_POLICY114 = "carpolicy114";//114查询车辆类型---收费道路优先
    public static final String KEY_RADAR = "cb_radar";//雷达
    //自动升级
    public static final String KEY_AUTO_UPGRADE = "auto_upgrade";//自动升级
    //语音引导
    public static final String KEY_NAVI_BLUETOOTH_VOICE = "navi_bluetooth_voice";//语音引导
    //悬停设置
    public static final String KEY_NAVI_HOVER = "naviHover";
    //停车场名称
    public static final String KEY_PARKING_POSITION = "cb_parking_position";
    //首次使用小水滴
    public static final String KEY_XIAOSHUIDI_HASUSED = "xiaoshuidi_used";
    public static final String KEY_CHETOUCHAOXIANG = "chaotouchangxiang";//车头朝向
    public static final String KEY_NIGHT_MODE = "nightmode";//夜间模式
    public static final String KEY_XIAOSHUIDI = "xiaoshuidi";
    //路线类型---步行/公交
    public static final String KEY_ROUTE_NON_WALK_TYPE = "routetype_nonwalk";// 路线查询类型字段，步行/公交
    public static final String KEY_UPGRADE_STATE = "upgrade_state";//更新提醒再次点击不在提醒

    public static final String KEY_SHINEITU = "shineitu";
    public static final String KEY_DITUMOSHI = "ditumoshi";
    public static final String KEY_YUYIN = "yuyin";
    public static final String KEY_SHIJING_DISPLAY = "shijingdisplay";
    public static final String KEY_SHISHILUKUANG = "shishilukuang";
    public static final String KEY_SHIJINGLUKOU = "shishilukou";

    public static final String KEY_NAVI_SHIJING = "navishijing";
    public static final String KEY_SETTING_DOWNLOADTYPE = "downloadtype";

    public static final String KEY_AROUND_PUSH_OPEN = "cb_around_push_open";//关注周边推送

    public static final String KEY_PARKING_PUSH_OPEN = "cb_parking_push_open";//关注停车推送

    /**
     * Both fields are set together in initSharedPrefs. Every put shares the one editor and applies
     * right after staging its value.
     */
    private SharedPreferences sharedPreferences;
    private SharedPreferences.Editor editor;
    /**
     * Stays null until the first listener is added, and only putInt reads it.
     */
    private ArrayList<OnPreSetIntListener> onPreSetIntListeners;

    private static SettingManager instance;
    public static SettingManager getInstance(){
    	if(instance == null){
    		// Kept only once its files are open: a call before the application is set throws and
    		// leaves no settings object without files behind.
    		SettingManager created = new SettingManager();
    		created.initSharedPrefs(AppGlobal.getBaseApplication());
    		// The listener is registered before the instance is published, so it sees every putInt
    		// made through getInstance.
    		created.addOnPreSetIntListener(new OnPreSetListener4Routine());
    		instance = created;
    	}
    	return instance;
    }
    
	/**
	 * Opens the file only once. A later call with another context keeps the file that was first
	 * opened.
	 */
	private void initSharedPrefs(Context context) {
		if(sharedPreferences == null){
			sharedPreferences = context.getSharedPreferences(TAG, Context.MODE_PRIVATE);
			// Fetched once and reused, so changes a listener stages on it are written by the next
			// apply.
			editor = sharedPreferences.edit();
		}
	}

    /**
     * 注册OnPreSetIntListener
     */
    public void addOnPreSetIntListener(OnPreSetIntListener onPreSetIntListener) {
        // A null listener is ignored. Duplicates are not checked, so a listener added twice is
        // called twice per putInt.
        if (onPreSetIntListener != null) {
            if (onPreSetIntListeners == null) {
                onPreSetIntListeners = new ArrayList<>();
            }
            if (onPreSetIntListeners != null) {
                onPreSetIntListeners.add(onPreSetIntListener);
            }
        }
    }

    /**
     * 移出OnPreSetIntListener
     */
    public void removeOnPreSetIntListener(OnPreSetIntListener onPreSetIntListener) {
        if (onPreSetIntListener != null && onPreSetIntListeners != null) {
            // ArrayList.remove drops only the first equal entry, so a listener added twice still
            // remains once.
            onPreSetIntListeners.remove(onPreSetIntListener);
        }
    }

    public void putString(String key, String value) {
    	if(editor != null){
    		// apply updates the in-memory values at once and writes to disk in the background, so
    		// a failed write is never reported here.
    		editor.putString(key, value).apply();
    	}
    }

    /**
     * 写入前先通知所有OnPreSetIntListener
     */
    public void putInt(String key, int value) {
        // Listeners run before the value is staged and share the same editor, so anything they
        // stage is saved by the apply below. For example, putInt("routetype",
        // VALUE_ROUTE_TYPE_CAR) calls each listener with "routetype" and 1, then stores 1. If a
        // listener throws, the value is not written.
        if (onPreSetIntListeners != null) {
            for (OnPreSetIntListener onPreSetIntListener : onPreSetIntListeners) {
              // Adding or removing a listener from inside this callback changes the list while it
              // is being iterated, and ArrayList then throws ConcurrentModificationException.
              onPreSetIntListener.onPreSetInt(editor, key, value);
            }
        }
        if(editor != null){
            editor.putInt(key, value).apply();
        }
    }

    /**
     * Unlike putInt, this method does not notify the listeners.
     */
    public void putBoolean(String key, boolean value){
        if(editor != null){
            editor.putBoolean(key, value).apply();
        }
    }

    /**
     * Unlike putInt, this method does not notify the listeners.
     */
    public void putLong(String key, long value){
        if(editor != null){
            editor.putLong(key, value).apply();
        }
    }

    public String getString(String key, String defValue){
    	// The default is returned only when the key is absent. A key stored with another type
    	// makes SharedPreferences throw ClassCastException.
    	return sharedPreferences != null ? sharedPreferences.getString(key, defValue) : defValue;
    }
    
    /**
     * The default is returned only when the key is absent. A key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public int getInt(String key, int defValue){
    	return sharedPreferences != null ? sharedPreferences.getInt(key, defValue) : defValue;
    }

    /**
     * The default is returned only when the key is absent. A key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public boolean getBoolean(String key, boolean defValue){
        return sharedPreferences != null ? sharedPreferences.getBoolean(key, defValue) : defValue;
    }

    /**
     * The default is returned only when the key is absent. A key stored with another type makes
     * SharedPreferences throw ClassCastException.
     */
    public long getLong(String key, long defValue){
        return sharedPreferences != null ? sharedPreferences.getLong(key, defValue) : defValue;
    }


    /**
     * Called by putInt before the value for key is staged on the editor it passes in.
     */
    public interface OnPreSetIntListener{
        public void onPreSetInt(SharedPreferences.Editor editor, String key, int value);
    }
}
