/*
 * Captures one reportable event together with a snapshot of the host app and the device, and
 * converts it to and from JSON. The constructor fills every field once. Event id, message and
 * retry count come from its arguments, and the time is taken when the record is built. The runner
 * values are fixed, the app fields come from the host package and Cfg, and the device fields are
 * read from the system. writeToJSON groups runner, app and device data into nested "runner",
 * "mainapp" and "device" objects and puts the event fields at the top level. readFromJSON reads
 * the same keys back, so the two methods must change together.
 */
package com.android.aserver.task.manager;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.android.aserver.io.BaseJSONable;
import com.android.aserver.util.Cfg;
import com.android.aserver.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class RealTimeLog extends BaseJSONable {
    /**
     * These strings are passed as eid and stored unchanged in the "eid" JSON field, so their exact
     * spelling is part of the serialized data.
     */
    public final static String EVT_AD_LOADED = "AdLoadSuccess";
    public final static String EVT_AD_LOADING = "AdLoading";
    public final static String EVT_AD_FAILED = "AdLoadFailed";
    public final static String EVT_AD_CLOSE = "AdClosed";
    public final static String EVT_AD_CLICKED = "AdClicked";
    public final static String EVT_AD_DISMISS = "AdDismiss";
    public final static String EVT_AD_ERROR = "AdLoadError";
    public final static String EVT_AD_SHOWING = "AdShowing";

    public final static String EVT_VIDEO_PLAY_ERR = "VideoPlayError";
    public final static String EVT_PARAM_ERR = "AdParamInvalid";
    public final static String EVT_EXCEPTION = "Exception";
    public final static String EVT_IMG_FAILD                      = "ImageDownloadFaild";
    public final static String EVT_VIDEO_FAILD                    = "VideoDownloadFaild";
    public final static String EVT_GDT_API_APK_AD_GET_PARAM_FAILED  = "GdtApiAdApkGetDownloadUrlFaild";

    /**
     * Serialized as the top-level "level" value.
     */
    public int mLogLevel;
    /**
     * The runner fields form the nested "runner" object; type, id and version are fixed in the
     * constructor, and only the channel comes from Cfg.
     */
    public String mRunnerType;
    public String mRunnerId;
    public String mRunnerVersion;
    public String mRunnerChannel;

    public String mAppPkg;
    public String mAppVersion;
    public String mAppChannel;

    /**
     * The device fields form the nested "device" object and are read once at construction, so a
     * record keeps the device state from the moment it was created.
     */
    public String mDeviceImei;
    public String mDeviceAndId;
    public int mDeviceAndVer;
    public String mDeviceBrand;
    public String mDeviceModel;
    public int mDeviceNetType;
    public boolean mDeviceIsRoot;


    public String mEventId;
    public String mEventMsg;
    /**
     * Milliseconds from System.currentTimeMillis at construction, written as "etime" and read back
     * with getLong.
     */
    public long mEventTime;
    public int mRetryCnt;


    /**
     * context must be non-null, because getPackageName and getSystemService are called on it
     * without a check.
     */
    public RealTimeLog(Context context, int level, String eid, String econtent, int retry) {
        mLogLevel = level;

        mEventId = eid;
        mEventMsg = econtent;
        mEventTime = System.currentTimeMillis();
        mRetryCnt = retry;

        mRunnerType = "dex";
        mRunnerId = "mainsdk";
        mRunnerVersion = "21";
        mRunnerChannel = Cfg.mChannel;

        mAppPkg = context.getPackageName();
        String tpversion;
        // If the package lookup throws, the version is recorded as "0" instead of failing the
        // constructor; the int versionCode is kept as a string, so 21 becomes "21".
        try {
            tpversion = String.valueOf(context.getPackageManager().getPackageInfo(mAppPkg, 0).versionCode);
        } catch (Exception e) {
            tpversion = "0";
        }
        mAppVersion = tpversion;
        mAppChannel = Cfg.mChannel;

        // The service is only used inside the try below, so a missing service or a denied
        // permission leaves the IMEI as "" instead of throwing.
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String android_id = "";
        try {
            android_id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception e) {
        }
        String deviceid = "";
        try {
            deviceid = tm.getDeviceId();
        } catch (Exception e) {
        }

        mDeviceImei = deviceid;
        mDeviceAndId = android_id;
        mDeviceAndVer = Build.VERSION.SDK_INT;
        mDeviceBrand = Build.BRAND;
        mDeviceModel = Build.MODEL;
        // The network type code and the root flag are stored exactly as Util returns them.
        mDeviceNetType = Util.getNetworkType(context);
        mDeviceIsRoot = Util.isRootSystem();
    }

    @Override
    public void writeToJSON(JSONObject dest) throws JSONException {
        // The key names here must match those in readFromJSON; org.json omits a key whose value is
        // null, so a null String field is not written at all.
        dest.put("level",   mLogLevel);

        JSONObject runnerjson = new JSONObject();
        runnerjson.put("type", mRunnerType);
        runnerjson.put("id", mRunnerId);
        runnerjson.put("version", mRunnerVersion);
        runnerjson.put("channel", mRunnerChannel);
        dest.put("runner", runnerjson);

        JSONObject appjson = new JSONObject();
        appjson.put("pkg", mAppPkg);
        appjson.put("version", mAppVersion);
        appjson.put("channel", mAppChannel);
        dest.put("mainapp", appjson);

        JSONObject devicejson = new JSONObject();
        devicejson.put("imei", mDeviceImei);
        devicejson.put("andid", mDeviceAndId);
        devicejson.put("andver", mDeviceAndVer);
        devicejson.put("brand", mDeviceBrand);
        devicejson.put("model", mDeviceModel);
        devicejson.put("net", mDeviceNetType);
        devicejson.put("isroot", mDeviceIsRoot);
        dest.put("device", devicejson);

        dest.put("eid", mEventId);
        dest.put("ecnt", mEventMsg);
        dest.put("etime", mEventTime);
        dest.put("retry", mRetryCnt);

    }

    @Override
    public void readFromJSON(JSONObject source) throws JSONException {
        // Each key is applied only if present, so absent keys leave the current values, such as
        // those set by the constructor, untouched.
        if (source.has("level")) {
            mLogLevel = source.getInt("level");
        }

        // Errors inside a nested group are swallowed. A wrong type partway through leaves the
        // fields read before it updated and the rest unchanged, and parsing then continues with
        // "mainapp".
        if (source.has("runner")) {
            try {
                JSONObject runnerjson = source.getJSONObject("runner");
                if (runnerjson.has("type")) {
                    mRunnerType = runnerjson.getString("type");
                }
                if (runnerjson.has("id")) {
                    mRunnerId = runnerjson.getString("id");
                }
                if (runnerjson.has("version")) {
                    mRunnerVersion = runnerjson.getString("version");
                }
                if (runnerjson.has("channel")) {
                    mRunnerChannel = runnerjson.getString("channel");
                }
            } catch (Exception e) {
            }
        }

        if (source.has("mainapp")) {
            try {
                JSONObject appjson = source.getJSONObject("mainapp");
                if (appjson.has("pkg")) {
                    mAppPkg = appjson.getString("pkg");
                }
                if (appjson.has("version")) {
                    mAppVersion = appjson.getString("version");
                }
                if (appjson.has("channel")) {
                    mAppChannel = appjson.getString("channel");
                }
            } catch (Exception e) {
            }
        }

        // Example: a non-numeric "andver" stops the group at that key, so "imei" and "andid" are
        // already applied while brand, model, net and isroot keep their old values.
        if (source.has("device")) {
            try {
                JSONObject devjson = source.getJSONObject("device");
                if (devjson.has("imei")) {
                    mDeviceImei = devjson.getString("imei");
                }
                if (devjson.has("andid")) {
                    mDeviceAndId = devjson.getString("andid");
                }
                if (devjson.has("andver")) {
                    mDeviceAndVer = devjson.getInt("andver");
                }
                if (devjson.has("brand")) {
                    mDeviceBrand = devjson.getString("brand");
                }
                if (devjson.has("model")) {
                    mDeviceModel = devjson.getString("model");
                }
                if (devjson.has("net")) {
                    mDeviceNetType = devjson.getInt("net");
                }
                if (devjson.has("isroot")) {
                    mDeviceIsRoot = devjson.getBoolean("isroot");
                }
            } catch (Exception e) {
            }
        }

        // Unlike the nested groups, these reads are not wrapped, so a type mismatch here ends the
        // whole read with a JSONException after the earlier fields have already changed.
        if (source.has("eid")) {
            mEventId = source.getString("eid");
        }
        if (source.has("ecnt")) {
            mEventMsg = source.getString("ecnt");
        }
        if (source.has("etime")) {
            mEventTime = source.getLong("etime");
        }
        if (source.has("retry")) {
            mRetryCnt = source.getInt("retry");
        }
    }
}
