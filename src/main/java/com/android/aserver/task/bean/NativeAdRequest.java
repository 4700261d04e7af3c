/*
 * Builds and parses the JSON body of an ad request. The outer object holds caller-set app identity
 * and slot settings in public fields. buildAdRequset or getAdRequset picks one of five builders by
 * slot type. Each builder fills a MainAdRequest through buildCommonRequest, which reads app,
 * device and network data from the Context, and then adds a single AdSpace. Each nested type has a
 * toJson and a fromJson that map its fields to fixed JSON keys. MainAdRequest.toJson calls them in
 * turn to write the whole tree, and its fromJson rebuilds the tree from a parsed object, reading
 * every key in its own try block so one bad value is printed and skipped instead of stopping the
 * rest.
 */
package com.android.aserver.task.bean;

import android.content.Context;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.android.aserver.io.JSONable;
import com.android.aserver.util.DeviceUtils;
import com.android.aserver.util.LogUtils;
import com.android.aserver.util.Util;

import java.lang.reflect.Method;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NativeAdRequest {
    /**
     * buildCommonRequest writes these two strings into api_version and sdk_version of every
     * request it builds.
     */
    private static final String AD_REQUSET_API_VERSION = "1.0";
    private static final String AD_REQUSET_SDK_VERSION = "21";

    /**
     * Keys of the top-level request object, shared by MainAdRequest.toJson and fromJson so that
     * the two stay symmetric.
     */
    private static final String AD_REQUEST_FIELD_NAME_BID = "bid";
    private static final String AD_REQUEST_FIELD_NAME_API_VERSION = "api_version";
    private static final String AD_REQUEST_FIELD_NAME_SDK_VERSION = "sdk_version";
    private static final String AD_REQUEST_FIELD_NAME_UA = "ua";
    private static final String AD_REQUEST_FIELD_NAME_APP = "app";
    private static final String AD_REQUEST_FIELD_NAME_DEVICE = "device";
    private static final String AD_REQUEST_FIELD_NAME_NETWORK = "network";
    private static final String AD_REQUEST_FIELD_NAME_GPSINFO = "gps";
    private static final String AD_REQUEST_FIELD_NAME_USER = "user";
    private static final String AD_REQUEST_FIELD_NAME_AD_SPACES = "adspaces";
    private static final String AD_REQUEST_FIELD_NAME_IS_DEBUG = "is_debug";
    private static final String AD_REQUEST_FIELD_NAME_EXT = "ext";

    /**
     * Keys of each entry in the adspaces array, read and written by AdSpace.
     */
    private static final String AD_REQUEST_FIELD_NAME_AD_SPACE_ID = "adspace_id";
    private static final String AD_REQUEST_FIELD_NAME_AD_SPACE_TYPE = "adspace_type";
    private static final String AD_REQUEST_FIELD_NAME_AD_SPACE_POSITION = "adspace_position";
    private static final String AD_REQUEST_FIELD_NAME_AD_SPACE_ALLOW_HTML = "allowed_html";
    private static final String AD_REQUEST_FIELD_NAME_AD_SPACE_WIDTH = "width";
    private static final String AD_REQUEST_FIELD_NAME_AD_SPACE_HEIGHT = "height";
    private static final String AD_REQUEST_FIELD_NAME_AD_SPACE_IMPRESSION_NUMBER = "impression_num";
    private static final String AD_REQUEST_FIELD_NAME_AD_SPACE_KEYWORDS = "keywords";
    private static final String AD_REQUEST_FIELD_NAME_AD_SPACE_OPEN_TYPE = "open_type";
    private static final String AD_REQUEST_FIELD_NAME_AD_SPACE_INTERACTION_TYPE = "interaction_type";
    private static final String AD_REQUEST_FIELD_NAME_AD_SPACE_ASSET = "asset";
    private static final String AD_REQUEST_FIELD_NAME_AD_SPACE_IMPRESSION_TIME = "impression_time";
    private static final String AD_REQUEST_FIELD_NAME_AD_SPACE_PAGE_ID = "page_id";

    /**
     * Keys of the device object. device_id serves twice: it names the array in DeviceInfo, and it
     * also names the id string inside each DeviceId element of that array.
     */
    private static final String AD_REQUEST_FIELD_NAME_DEVICE_IDS = "device_id";
    private static final String AD_REQUEST_FIELD_NAME_DEVICE_OSTYPE = "os_type";
    private static final String AD_REQUEST_FIELD_NAME_DEVICE_OSVERSION = "os_version";
    private static final String AD_REQUEST_FIELD_NAME_DEVICE_BRAND = "brand";
    private static final String AD_REQUEST_FIELD_NAME_DEVICE_MODEL = "model";
    private static final String AD_REQUEST_FIELD_NAME_DEVICE_TYPE = "device_type";
    private static final String AD_REQUEST_FIELD_NAME_DEVICE_LANGUAGE = "language";
    private static final String AD_REQUEST_FIELD_NAME_DEVICE_SCREEN_WIDTH = "screen_width";
    private static final String AD_REQUEST_FIELD_NAME_DEVICE_SCREEN_HEIGHT = "screen_height";
    private static final String AD_REQUEST_FIELD_NAME_DEVICE_SCREEN_DENSITY = "screen_density";
    private static final String AD_REQUEST_FIELD_NAME_DEVICE_SCREEN_ORIENTATION = "screen_orientation";
    private static final String AD_REQUEST_FIELD_NAME_DEVICE_SENSORS = "sensors";
    private static final String AD_REQUEST_FIELD_NAME_DEVICE_IS_JAILNBROKEN = "jailbreaked";

    /**
     * Keys of each DeviceId element, next to the device_id key above.
     */
    private static final String AD_REQUEST_FIELD_NAME_DEVICE_ID_TYPE = "device_id_type";
    private static final String AD_REQUEST_FIELD_NAME_DEVICE_HASH_TYPE = "hash_type";

    /**
     * Keys of the app object written by AppInfo.
     */
    private static final String AD_REQUEST_FIELD_NAME_APP_ID = "app_id";
    private static final String AD_REQUEST_FIELD_NAME_APP_NAME = "app_name";
    private static final String AD_REQUEST_FIELD_NAME_APP_CHANNELID = "channel_id";
    private static final String AD_REQUEST_FIELD_NAME_APP_PACKAGE_NAME = "package_name";
    private static final String AD_REQUEST_FIELD_NAME_APP_CATEGORY = "category";
    private static final String AD_REQUEST_FIELD_NAME_APP_KEYWORDS = "app_keywords";
    private static final String AD_REQUEST_FIELD_NAME_APP_VERSION = "app_version";


    /**
     * Caller-set values copied into every built request. The app strings go into AppInfo through
     * buildCommonRequest. mAdId, mAdWidth, mAdHeight and mCount fill the one AdSpace of each
     * builder, with mCount becoming impression_num. Set them before calling a builder; a string
     * left null is sent as an empty string.
     */
    public String mChannelId;
    public String mAppid;
    public String mAppName;
    public String mAppPkg;
    public String mAppVer;
    public String mAdId;
    public int mAdType = AdSpace.AD_SPACE_TYPE_NATIVE;

    public int mAdWidth;
    public int mAdHeight;
    public int mCount;

    /**
     * Root of the request tree. It is an inner, non-static class, so an instance needs an
     * enclosing NativeAdRequest, which the builders supply implicitly. The app, device and network
     * parts are always present in its JSON, while gps and user appear only when their fields are
     * non-null.
     */
    public class MainAdRequest implements JSONable {
        public static final String API_VERSION = "1.0";
        public String mBid;
        public String mApiVersion;
        public String mSdkVersion;
        public String mUA;
        public AppInfo mAppInfo;
        public DeviceInfo mDeviceInfo;
        public NetworkInfo mNetworkInfo;
        public GPSInfo mGpsInfo;
        public UserInfo mUserInfo;
        public ArrayList<AdSpace> mAdSpaces;
        public boolean mIsDebug;
        /**
         * Sent under ext only when non-null; buildCommonRequest sets it to null, so built requests
         * carry no ext key.
         */
        public String mExtrString;

        /**
         * Both JSONable methods delegate to toJson and fromJson, which catch every Exception
         * themselves, so the declared JSONException never actually leaves either method.
         */
        @Override
        public void writeToJSON(JSONObject dest) throws JSONException {
            toJson(dest);
        }

        @Override
        public void readFromJSON(JSONObject source) throws JSONException {
            fromJson(source);
        }

        /**
         * Serialises into a fresh object. Because toJson creates any missing app, device or
         * network part, calling toString also leaves those three fields non-null on this instance.
         */
        @Override
        public String toString() {
            JSONObject rootObj = new JSONObject();
            toJson(rootObj);
            return rootObj.toString();
        }

        /**
         * Fills fields from a parsed request. A missing key leaves the current value untouched. A
         * key holding the wrong type prints a stack trace and is skipped, so the object can end up
         * only partly populated. Nested objects are replaced by new instances rather than merged
         * into the old ones.
         */
        public void fromJson(JSONObject obj) {
            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_BID)) {
                    mBid = obj.getString(AD_REQUEST_FIELD_NAME_BID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_API_VERSION)) {
                    mApiVersion = obj.getString(AD_REQUEST_FIELD_NAME_API_VERSION);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_SDK_VERSION)) {
                    mSdkVersion = obj.getString(AD_REQUEST_FIELD_NAME_SDK_VERSION);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_UA)) {
                    mUA = obj.getString(AD_REQUEST_FIELD_NAME_UA);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // getJSONObject throws before the assignment when the value is not an object, so a
                // malformed app value leaves mAppInfo exactly as it was.
                if (obj.has(AD_REQUEST_FIELD_NAME_APP)) {
                    JSONObject appObj = obj.getJSONObject(AD_REQUEST_FIELD_NAME_APP);
                    mAppInfo = new AppInfo();
                    mAppInfo.fromJson(appObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_DEVICE)) {
                    JSONObject deviceObj = obj.getJSONObject(AD_REQUEST_FIELD_NAME_DEVICE);
                    mDeviceInfo = new DeviceInfo();
                    mDeviceInfo.fromJson(deviceObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_NETWORK)) {
                    JSONObject networkObj = obj.getJSONObject(AD_REQUEST_FIELD_NAME_NETWORK);
                    mNetworkInfo = new NetworkInfo();
                    mNetworkInfo.fromJson(networkObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_GPSINFO)) {
                    JSONObject gpsObj = obj.getJSONObject(AD_REQUEST_FIELD_NAME_GPSINFO);
                    mGpsInfo = new GPSInfo();
                    mGpsInfo.fromJson(gpsObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_USER)) {
                    JSONObject userObj = obj.getJSONObject(AD_REQUEST_FIELD_NAME_USER);
                    mUserInfo = new UserInfo();
                    mUserInfo.fromJson(userObj);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The list is cleared as soon as the key exists, before the array is read. A
                // non-array value therefore leaves it empty, and a bad element mid-array keeps
                // only the spaces parsed before it. An absent key keeps the old list.
                if (obj.has(AD_REQUEST_FIELD_NAME_AD_SPACES)) {
                    if (mAdSpaces == null) {
                        mAdSpaces = new ArrayList<AdSpace>();
                    }
                    mAdSpaces.clear();

                    JSONArray array = obj.getJSONArray(AD_REQUEST_FIELD_NAME_AD_SPACES);
                    if (array != null && array.length() > 0) {
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject spaceObj = array.getJSONObject(i);
                            AdSpace space = new AdSpace();
                            space.fromJson(spaceObj);

                            mAdSpaces.add(space);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_IS_DEBUG)) {
                    // Only a present key changes mIsDebug; otherwise it keeps its current value,
                    // which is false on a new instance.
                    mIsDebug = obj.getBoolean(AD_REQUEST_FIELD_NAME_IS_DEBUG);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_EXT)) {
                    mExtrString = obj.getString(AD_REQUEST_FIELD_NAME_EXT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Writes the whole tree into obj. Null strings become empty strings, so those keys are
         * always present. App, device and network are created empty when missing, so the output
         * always carries those three objects. All puts share one try block, so an exception stops
         * writing at that point and leaves obj partly filled.
         */
        public void toJson(JSONObject obj) {
            try {
                obj.put(AD_REQUEST_FIELD_NAME_BID, mBid == null ? "" : mBid);
                obj.put(AD_REQUEST_FIELD_NAME_API_VERSION, mApiVersion == null ? "" : mApiVersion);
                obj.put(AD_REQUEST_FIELD_NAME_SDK_VERSION, mSdkVersion == null ? "" : mSdkVersion);
                obj.put(AD_REQUEST_FIELD_NAME_UA, mUA == null ? "" : mUA);

                JSONObject appJson = new JSONObject();
                if (mAppInfo == null) {
                    mAppInfo = new AppInfo();
                }
                // The nested object is filled before it is put, and the key is then bound to that
                // filled instance.
                mAppInfo.toJson(appJson);
                obj.put(AD_REQUEST_FIELD_NAME_APP, appJson);

                JSONObject deviceJson = new JSONObject();
                if (mDeviceInfo == null) {
                    mDeviceInfo = new DeviceInfo();
                }
                mDeviceInfo.toJson(deviceJson);
                obj.put(AD_REQUEST_FIELD_NAME_DEVICE, deviceJson);

                if (mNetworkInfo == null) {
                    mNetworkInfo = new NetworkInfo();
                }
                JSONObject networkJson = new JSONObject();
                mNetworkInfo.toJson(networkJson);
                obj.put(AD_REQUEST_FIELD_NAME_NETWORK, networkJson);

                // gps and user are optional: when the field is null, the key is left out entirely
                // rather than written as an empty object.
                if (mGpsInfo != null) {
                    JSONObject gpsJson = new JSONObject();
                    mGpsInfo.toJson(gpsJson);
                    obj.put(AD_REQUEST_FIELD_NAME_GPSINFO, gpsJson);
                }

                if (mUserInfo != null) {
                    JSONObject userJson = new JSONObject();
                    mUserInfo.toJson(userJson);
                    obj.put(AD_REQUEST_FIELD_NAME_USER, userJson);
                }

                // adspaces is always written, as an empty array when the list is null or has no
                // entries.
                JSONArray spaceArray = new JSONArray();
                if (mAdSpaces != null && mAdSpaces.size() > 0) {
                    for (AdSpace space : mAdSpaces) {
                        JSONObject spaceJson = new JSONObject();
                        space.toJson(spaceJson);
                        spaceArray.put(spaceJson);
                    }
                }
                obj.put(AD_REQUEST_FIELD_NAME_AD_SPACES, spaceArray);
                // is_debug is always written, so a reader sees false rather than a missing key
                // when debugging is off.
                obj.put(AD_REQUEST_FIELD_NAME_IS_DEBUG, mIsDebug);
                if (mExtrString != null) obj.put(AD_REQUEST_FIELD_NAME_EXT, mExtrString);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One requested ad slot. The constant groups are the integer codes sent for slot type,
     * position, open type, interaction kinds and asset kinds, and the builders pick from them.
     */
    public static class AdSpace {
        public static final int AD_SPACE_TYPE_BANNER = 1;
        public static final int AD_SPACE_TYPE_NATIVE = 4;
        public static final int AD_SPACE_TYPE_OPENING = 2;
        public static final int AD_SPACE_TYPE_INTERSTITIAL = 3;
        public static final int AD_SPACE_TYPE_TEXT = 5;

        public static final int POSITION_TYPE_NONE = 0;
        public static final int POSITION_TYPE_FST_POS = 1;
        public static final int POSITION_TYPE_OTHER = 2;

        public static final int OPEN_TYPE_ALL = 0;
        public static final int OPEN_TYPE_INNER = 1;
        public static final int OPEN_TYPE_OUTER = 2;

        public static final int INTERACTION_ALL = 0;
        public static final int INTERACTION_NONE = 1;
        public static final int INTERACTION_BROWSER = 2;
        public static final int INTERACTION_DOWNLOAD = 3;
        public static final int INTERACTION_DAILING = 4;
        public static final int INTERACTION_MESSAGE = 5;
        public static final int INTERACTION_EMAIL = 6;
        public static final int INTERCATION_VIDEO = 7;

        public static final int ASSET_TITLE = 1;
        public static final int ASSET_TEXT = 2;
        public static final int ASSET_ICON_IMAGE = 3;
        public static final int ASSET_MAIN_IMAGE = 4;

        public String mId;
        public int mType;
        public int mPosition;
        public boolean mAllowHtml;
        public int mWidth;
        public int mHeight;
        public int mImpressionCount;
        public String mKeywords;
        public int mOpenType;
        /**
         * Lists of INTERACTION_ and ASSET_ codes, sent as JSON arrays only when they are
         * non-empty.
         */
        public ArrayList<Integer> mInteractionType;
        public ArrayList<Integer> mAssets;
        public int mImpressionTime;
        public String mPageId;

        /**
         * Uses the same per-key pattern as MainAdRequest.fromJson: an absent key keeps the current
         * value, and a mistyped one is printed and skipped.
         */
        public void fromJson(JSONObject obj) {
            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_AD_SPACE_ID)) {
                    mId = obj.getString(AD_REQUEST_FIELD_NAME_AD_SPACE_ID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_AD_SPACE_TYPE)) {
                    mType = obj.getInt(AD_REQUEST_FIELD_NAME_AD_SPACE_TYPE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_AD_SPACE_POSITION)) {
                    mPosition = obj.getInt(AD_REQUEST_FIELD_NAME_AD_SPACE_POSITION);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_AD_SPACE_ALLOW_HTML)) {
                    mAllowHtml = obj.getBoolean(AD_REQUEST_FIELD_NAME_AD_SPACE_ALLOW_HTML);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_AD_SPACE_WIDTH)) {
                    mWidth = obj.getInt(AD_REQUEST_FIELD_NAME_AD_SPACE_WIDTH);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_AD_SPACE_HEIGHT)) {
                    mHeight = obj.getInt(AD_REQUEST_FIELD_NAME_AD_SPACE_HEIGHT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_AD_SPACE_IMPRESSION_NUMBER)) {
                    mImpressionCount = obj.getInt(AD_REQUEST_FIELD_NAME_AD_SPACE_IMPRESSION_NUMBER);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_AD_SPACE_KEYWORDS)) {
                    mKeywords = obj.getString(AD_REQUEST_FIELD_NAME_AD_SPACE_KEYWORDS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_AD_SPACE_OPEN_TYPE)) {
                    mOpenType = obj.getInt(AD_REQUEST_FIELD_NAME_AD_SPACE_OPEN_TYPE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Unlike adspaces, the interaction list is replaced only when the array has at
                // least one element, so an empty array keeps the previous list. An element that is
                // not an int aborts the loop, keeping the entries added before it.
                if (obj.has(AD_REQUEST_FIELD_NAME_AD_SPACE_INTERACTION_TYPE)) {
                    JSONArray array = obj.getJSONArray(AD_REQUEST_FIELD_NAME_AD_SPACE_INTERACTION_TYPE);
                    if (array != null && array.length() > 0) {
                        if (mInteractionType == null) {
                            mInteractionType = new ArrayList<Integer>();
                        }

                        mInteractionType.clear();

                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            mInteractionType.add(array.getInt(i));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // Follows the same rule as interaction_type: the asset list is cleared and
                // refilled only for a non-empty array.
                if (obj.has(AD_REQUEST_FIELD_NAME_AD_SPACE_ASSET)) {
                    JSONArray array = obj.getJSONArray(AD_REQUEST_FIELD_NAME_AD_SPACE_ASSET);
                    if (array != null && array.length() > 0) {
                        if (mAssets == null) {
                            mAssets = new ArrayList<Integer>();
                        }

                        mAssets.clear();

                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            mAssets.add(array.getInt(i));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_AD_SPACE_IMPRESSION_TIME)) {
                    mImpressionTime = obj.getInt(AD_REQUEST_FIELD_NAME_AD_SPACE_IMPRESSION_TIME);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_AD_SPACE_PAGE_ID)) {
                    mPageId = obj.getString(AD_REQUEST_FIELD_NAME_AD_SPACE_PAGE_ID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Scalars and strings are always written, with null strings as empty. interaction_type and
         * asset are left out when null or empty, so a reader that applies fromJson to this output
         * keeps whatever lists it already held.
         */
        public void toJson(JSONObject obj) {
            try {
                obj.put(AD_REQUEST_FIELD_NAME_AD_SPACE_ID, mId == null ? "" : mId);
                obj.put(AD_REQUEST_FIELD_NAME_AD_SPACE_TYPE, mType);
                obj.put(AD_REQUEST_FIELD_NAME_AD_SPACE_POSITION, mPosition);
                obj.put(AD_REQUEST_FIELD_NAME_AD_SPACE_ALLOW_HTML, mAllowHtml);
                obj.put(AD_REQUEST_FIELD_NAME_AD_SPACE_WIDTH, mWidth);
                obj.put(AD_REQUEST_FIELD_NAME_AD_SPACE_HEIGHT, mHeight);
                obj.put(AD_REQUEST_FIELD_NAME_AD_SPACE_IMPRESSION_NUMBER, mImpressionCount);
                obj.put(AD_REQUEST_FIELD_NAME_AD_SPACE_KEYWORDS, mKeywords == null ? "" : mKeywords);
                obj.put(AD_REQUEST_FIELD_NAME_AD_SPACE_OPEN_TYPE, mOpenType);

                if (mInteractionType != null && mInteractionType.size() > 0) {
                    JSONArray array = new JSONArray();

                    for (Integer interactionType : mInteractionType) {
                        array.put(interactionType);
                    }

                    obj.put(AD_REQUEST_FIELD_NAME_AD_SPACE_INTERACTION_TYPE, array);
                }

                if (mAssets != null && mAssets.size() > 0) {
                    JSONArray array = new JSONArray();

                    for (Integer asset : mAssets) {
                        array.put(asset);
                    }

                    obj.put(AD_REQUEST_FIELD_NAME_AD_SPACE_ASSET, array);
                }

                obj.put(AD_REQUEST_FIELD_NAME_AD_SPACE_IMPRESSION_TIME, mImpressionTime);
                obj.put(AD_REQUEST_FIELD_NAME_AD_SPACE_PAGE_ID, mPageId == null ? "" : mPageId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Describes the device. init reads the values from the platform, and fromJson and toJson
     * convert them to and from the device object.
     */
    public static class DeviceInfo {
        public static final int OS_TYPE_UNKNOWN = 0;
        public static final int OS_TYPE_IOS = 1;
        public static final int OS_TYPE_ANDROID = 2;
        public static final int OS_TYPE_WP = 3;

        public static final int DEVICE_TYPE_UNKNOWN = 0;
        public static final int DEVICE_TYPE_TABLET = 1;
        public static final int DEVICE_TYPE_PHONE = 2;

        public static final int SCREEN_ORIENTATION_UNKNOWN = 0;
        public static final int SCREEN_ORIENTATION_PORTRAIT = 1;
        public static final int SCREEN_ORIENTATION_LANDSCAPE = 2;

        public static final int SENSOR_TYPE_ACCELEROMETER = 1;
        public static final int SENSOR_TYPE_MAGNETIC_FIELD = 2;
        public static final int SENSOR_TYPE_ORIENTATION = 3;
        public static final int SENSOR_TYPE_GYROSCOPE = 4;
        public static final int SENSOR_TYPE_LIGHT = 5;
        public static final int SENSOR_TYPE_PRESSURE = 6;
        public static final int SENSOR_TYPE_TEMPERATURE = 7;
        public static final int SENSOR_TYPE_PROXIMITY = 8;
        public static final int SENSOR_TYPE_GRAVITY = 9;
        public static final int SENSOR_TYPE_LINEAR_ACCELERATION = 10;
        public static final int SENSOR_TYPE_ROTATION_VECTOR = 11;
        public static final int SENSOR_TYPE_RELATIVE_HUMIDITY = 12;
        public static final int SENSOR_TYPE_AMBIENT_TEMPERATURE = 13;
        public static final int SENSOR_TYPE_MAGNETIC_FIELD_UNCALIBRATED = 14;
        public static final int SENSOR_TYPE_GAME_ROTATION_VECTOR = 15;
        public static final int SENSOR_TYPE_GYROSCOPE_UNCALIBRATED = 16;
        public static final int SENSOR_TYPE_SIGNIFICANT_MOTION = 17;
        public static final int SENSOR_TYPE_STEP_DETECTOR = 18;
        public static final int SENSOR_TYPE_STEP_COUNTER = 19;
        public static final int SENSOR_TYPE_GEOMAGNETIC_ROTATION_VECTOR = 20;

        /**
         * Sent as jailbreaked. init sets it from Util.isRootSystem.
         */
        public boolean mIsRoot;
        public ArrayList<DeviceId> mDeviceIds;
        public int mOsType;
        public String mOsVersion;
        public String mBrand;
        public String mModel;
        public int mDeviceType;
        public String mLanguage;
        public int mScreenWidth;
        public int mScreenHeight;
        /**
         * A density scale from DisplayMetrics, stored as a double so that a fractional value such
         * as 2.75 keeps its fraction in JSON.
         */
        public double mDesity;
        public int mScreenOrientation;
        public ArrayList<Integer> mSensors;

        /**
         * Collects ids and display data from ctx. Ids are appended in a fixed order: android id,
         * IMSI, serial, MAC, then IMEI. Each of the first four is added only when non-null and
         * non-empty, and each is marked HASH_TYPE_NONE. The android id and IMSI lookups sit in try
         * blocks, so a thrown exception just leaves that id out.
         */
        public void init(Context ctx) {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);

            // Stays empty when the lookup throws, so the length check below skips adding an entry.
            String android_id = "";
            try {
                android_id = Settings.Secure.getString(ctx.getContentResolver(),
                        Settings.Secure.ANDROID_ID);
            } catch (Exception e) {
            }

            // If tm is null, the call below throws inside the try, and imsi stays empty.
            String imsi = "";
            try {
                imsi = tm.getSubscriberId();
            } catch (Exception e) {
            }

            mDeviceIds = new ArrayList<DeviceId>();
            if (android_id != null && android_id.length() > 0) {
                DeviceId did = new DeviceId();
                did.mId = android_id;
                did.mIdType = DeviceId.DEVICE_ID_TYPE_AAID;
                did.mHashType = DeviceId.HASH_TYPE_NONE;
                mDeviceIds.add(did);
            }

            if (imsi != null && imsi.length() > 0) {
                DeviceId did = new DeviceId();
                did.mId = imsi;
                did.mIdType = DeviceId.DEVICE_ID_TYPE_IMSI;
                did.mHashType = DeviceId.HASH_TYPE_NONE;
                mDeviceIds.add(did);
            }

            // The serial comes from Build.SERIAL and is added under the same non-empty rule as the
            // ids above.
            String serialNumber = Build.SERIAL;
            if (serialNumber != null && serialNumber.length() > 0) {
                DeviceId did = new DeviceId();
                did.mId = serialNumber;
                did.mIdType = DeviceId.DEVICE_ID_TYPE_SERIALID;
                did.mHashType = DeviceId.HASH_TYPE_NONE;
                mDeviceIds.add(did);
            }

            // The MAC is derived from the local IP through the Util helpers. A null or empty
            // result adds nothing.
            String macaddr = Util.getMacAddress(Util.getLocalIpAddress(ctx));
            if (macaddr != null && macaddr.length() > 0) {
                DeviceId did = new DeviceId();
                did.mId = macaddr;
                did.mIdType = DeviceId.DEVICE_ID_TYPE_MAC;
                did.mHashType = DeviceId.HASH_TYPE_NONE;
                mDeviceIds.add(did);
            }

                String imei = DeviceUtils.getIMEI(ctx);
                LogUtils.i("imei:"+imei);
            if(!TextUtils.isEmpty(imei)){
                // The IMEI is sent as its MD5 digest, and the entry below is marked
                // HASH_TYPE_MD5 whenever it holds one.
                imei = Util.getMD5Digest(imei);
            }
            LogUtils.i("digest imei:"+imei);
                // The IMEI entry is added even when the IMEI is empty or null, so after init
                // mDeviceIds always holds at least this one element. Its hash type then stays
                // HASH_TYPE_NONE, and DeviceId.toJson writes a null id as an empty string.
                DeviceId did = new DeviceId();
                did.mId = imei;
                did.mIdType = DeviceId.DEVICE_ID_TYPE_IMEI;
                did.mHashType = TextUtils.isEmpty(imei) ? DeviceId.HASH_TYPE_NONE : DeviceId.HASH_TYPE_MD5;
                mDeviceIds.add(did);

            // Every device is reported as Android and as DEVICE_TYPE_PHONE. The OS version name
            // comes from Util, mapped from SDK_INT.
            mOsType = DeviceInfo.OS_TYPE_ANDROID;
            mOsVersion = Util.getAndroidVersionName(Build.VERSION.SDK_INT);
            mBrand = Build.BRAND;
            mModel = Build.MODEL;
            mDeviceType = DeviceInfo.DEVICE_TYPE_PHONE;
            // The language code comes from the configuration locale, for example en.
            mLanguage = ctx.getResources().getConfiguration().locale.getLanguage();

            // These pixel sizes come from the current display metrics, so they follow the
            // orientation the device is in right now.
            mScreenWidth = ctx.getResources().getDisplayMetrics().widthPixels;
            mScreenHeight = ctx.getResources().getDisplayMetrics().heightPixels;
            mDesity = ctx.getResources().getDisplayMetrics().density;

            final Configuration cfg = ctx.getResources().getConfiguration();
            // Any orientation other than portrait, including an undefined one, is reported as
            // landscape; init never chooses SCREEN_ORIENTATION_UNKNOWN.
            if (cfg.orientation == Configuration.ORIENTATION_PORTRAIT) {
                mScreenOrientation = DeviceInfo.SCREEN_ORIENTATION_PORTRAIT;
            } else {
                mScreenOrientation = DeviceInfo.SCREEN_ORIENTATION_LANDSCAPE;
            }

            // Sensors are not collected. A null list keeps the sensors key out of toJson.
            mSensors = null;
            mIsRoot = Util.isRootSystem();
        }

        /**
         * The device id and sensor lists are cleared before reading, even when their keys are
         * absent, so parsing always replaces those two lists. The other fields keep their prior
         * values when a key is missing.
         */
        public void fromJson(JSONObject obj) {
            try {
                if (mDeviceIds == null) {
                    mDeviceIds = new ArrayList<DeviceId>();
                }
                mDeviceIds.clear();
                if (obj.has(AD_REQUEST_FIELD_NAME_DEVICE_IDS)) {
                    // A non-array value or a non-object element throws, leaving only the ids
                    // parsed before the failure.
                    JSONArray array = obj.getJSONArray(AD_REQUEST_FIELD_NAME_DEVICE_IDS);
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        JSONObject deviceIdJson = array.getJSONObject(i);
                        DeviceId d = new DeviceId();
                        d.fromJson(deviceIdJson);
                        mDeviceIds.add(d);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_DEVICE_OSTYPE)) {
                    mOsType = obj.getInt(AD_REQUEST_FIELD_NAME_DEVICE_OSTYPE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_DEVICE_OSVERSION)) {
                    mOsVersion = obj.getString(AD_REQUEST_FIELD_NAME_DEVICE_OSVERSION);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_DEVICE_BRAND)) {
                    mBrand = obj.getString(AD_REQUEST_FIELD_NAME_DEVICE_BRAND);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_DEVICE_MODEL)) {
                    mModel = obj.getString(AD_REQUEST_FIELD_NAME_DEVICE_MODEL);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_DEVICE_TYPE)) {
                    mDeviceType = obj.getInt(AD_REQUEST_FIELD_NAME_DEVICE_TYPE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_DEVICE_LANGUAGE)) {
                    mLanguage = obj.getString(AD_REQUEST_FIELD_NAME_DEVICE_LANGUAGE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_DEVICE_SCREEN_WIDTH)) {
                    mScreenWidth = obj.getInt(AD_REQUEST_FIELD_NAME_DEVICE_SCREEN_WIDTH);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_DEVICE_SCREEN_HEIGHT)) {
                    mScreenHeight = obj.getInt(AD_REQUEST_FIELD_NAME_DEVICE_SCREEN_HEIGHT);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_DEVICE_SCREEN_DENSITY)) {
                    mDesity = obj.getDouble(AD_REQUEST_FIELD_NAME_DEVICE_SCREEN_DENSITY);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_DEVICE_SCREEN_ORIENTATION)) {
                    mScreenOrientation = obj.getInt(AD_REQUEST_FIELD_NAME_DEVICE_SCREEN_ORIENTATION);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (mSensors == null) {
                    mSensors = new ArrayList<Integer>();
                }
                mSensors.clear();

                // A non-int element stops the loop, keeping the sensors read up to that point.
                if (obj.has(AD_REQUEST_FIELD_NAME_DEVICE_SENSORS)) {
                    JSONArray array = obj.getJSONArray(AD_REQUEST_FIELD_NAME_DEVICE_SENSORS);
                    int length = array.length();
                    for (int i = 0; i < length; i++) {
                        int sensor = array.getInt(i);
                        mSensors.add(sensor);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_DEVICE_IS_JAILNBROKEN)) {
                    mIsRoot = obj.getBoolean(AD_REQUEST_FIELD_NAME_DEVICE_IS_JAILNBROKEN);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * device_id is written only when at least one id exists, and sensors only when that list
         * is non-empty. Every other key is always written, with null strings as empty.
         */
        public void toJson(JSONObject obj) {
            try {
                if (mDeviceIds != null && mDeviceIds.size() > 0) {
                    JSONArray array = new JSONArray();
                    int size = mDeviceIds.size();
                    for (int i = 0; i < size; i++) {
                        DeviceId deviceId = mDeviceIds.get(i);
                        JSONObject id = new JSONObject();
                        deviceId.toJson(id);
                        array.put(id);
                    }

                    obj.put(AD_REQUEST_FIELD_NAME_DEVICE_IDS, array);
                }

                obj.put(AD_REQUEST_FIELD_NAME_DEVICE_OSTYPE, mOsType);
                obj.put(AD_REQUEST_FIELD_NAME_DEVICE_OSVERSION, mOsVersion == null ? "" : mOsVersion);
                obj.put(AD_REQUEST_FIELD_NAME_DEVICE_BRAND, mBrand == null ? "" : mBrand);
                obj.put(AD_REQUEST_FIELD_NAME_DEVICE_MODEL, mModel == null ? "" : mModel);
                obj.put(AD_REQUEST_FIELD_NAME_DEVICE_TYPE, mDeviceType);
                obj.put(AD_REQUEST_FIELD_NAME_DEVICE_LANGUAGE, mLanguage == null ? "" : mLanguage);
                obj.put(AD_REQUEST_FIELD_NAME_DEVICE_SCREEN_WIDTH, mScreenWidth);
                obj.put(AD_REQUEST_FIELD_NAME_DEVICE_SCREEN_HEIGHT, mScreenHeight);
                obj.put(AD_REQUEST_FIELD_NAME_DEVICE_SCREEN_DENSITY, mDesity);
                obj.put(AD_REQUEST_FIELD_NAME_DEVICE_SCREEN_ORIENTATION, mScreenOrientation);

                if (mSensors != null && mSensors.size() > 0) {
                    JSONArray array = new JSONArray();
                    int size = mSensors.size();
                    for (int i = 0; i < size; i++) {
                        array.put(mSensors.get(i));
                    }
                    obj.put(AD_REQUEST_FIELD_NAME_DEVICE_SENSORS, array);
                }

                obj.put(AD_REQUEST_FIELD_NAME_DEVICE_IS_JAILNBROKEN, mIsRoot);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Optional user profile, sent under user only when set; buildCommonRequest leaves it null. It
     * uses literal key strings rather than the class constants.
     */
    public static class UserInfo {
        public static final int GENDER_MALE = 1;
        public static final int GENDER_FEMAIL = 2;
        public static final int GENDER_THIRD_GENDER = 3;

        public String mUserId;
        public int mGender;
        public int mAge;
        public boolean mIsMarried;
        public boolean mHaveBaby;
        public boolean mHavePet;
        public String mKeywords;
        public ArrayList<UserMeta> mUserMetas;

        /**
         * Uses the same per-key parse as the other types. user_meta replaces the list whenever the
         * key is present, even when the array is empty.
         */
        public void fromJson(JSONObject obj) {
            try {
                if (obj.has("user_id")) {
                    mUserId = obj.getString("user_id");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has("gender")) {
                    mGender = obj.getInt("gender");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has("age")) {
                    mAge = obj.getInt("age");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has("marry")) {
                    mIsMarried = obj.getBoolean("marry");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has("have_baby")) {
                    mHaveBaby = obj.getBoolean("have_baby");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has("have_pet")) {
                    mHavePet = obj.getBoolean("have_pet");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has("keywords")) {
                    mKeywords = obj.getString("keywords");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has("user_meta")) {
                    if (mUserMetas == null) {
                        mUserMetas = new ArrayList<UserMeta>();
                    }

                    mUserMetas.clear();
                    JSONArray array = obj.getJSONArray("user_meta");
                    if (array != null && array.length() > 0) {
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject ummeta = array.getJSONObject(i);
                            UserMeta usermeta = new UserMeta();
                            usermeta.fromJson(ummeta);
                            mUserMetas.add(usermeta);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * user_meta is omitted when there are no entries; all the other keys are always written.
         */
        public void toJson(JSONObject obj) {
            try {
                obj.put("user_id", mUserId == null ? "" : mUserId);
                obj.put("gender", mGender);
                obj.put("age", mAge);
                obj.put("marry", mIsMarried);
                obj.put("have_baby", mHaveBaby);
                obj.put("have_pet", mHavePet);
                obj.put("keywords", mKeywords == null ? "" : mKeywords);

                if (mUserMetas != null && mUserMetas.size() > 0) {
                    JSONArray array = new JSONArray();

                    for (UserMeta usermeta : mUserMetas) {
                        JSONObject tmp = new JSONObject();
                        usermeta.toJson(tmp);
                        array.put(tmp);
                    }

                    obj.put("user_meta", array);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One identifier with its kind and hashing: mIdType holds a DEVICE_ID_TYPE_ code and mHashType
     * holds a HASH_TYPE_ code.
     */
    public static class DeviceId {
        public static final int HASH_TYPE_NONE = 0;
        public static final int HASH_TYPE_MD5 = 1;
        public static final int HASH_TYPE_SH1 = 2;
        public static final int HASH_TYPE_OTHER = 3;

        public static final int DEVICE_ID_TYPE_UNKNOWN = 0;
        public static final int DEVICE_ID_TYPE_IMEI = 1;
        public static final int DEVICE_ID_TYPE_IDFA = 2;
        public static final int DEVICE_ID_TYPE_AAID = 3;
        public static final int DEVICE_ID_TYPE_MAC = 4;
        public static final int DEVICE_ID_TYPE_IDFV = 5;
        public static final int DEVICE_ID_TYPE_M2ID = 6;
        public static final int DEVICE_ID_TYPE_SERIALID = 7;
        public static final int DEVICE_ID_TYPE_IMSI = 8;

        public String mId;
        public int mIdType;
        public int mHashType;

        /**
         * The id string is read from the same device_id key that names the enclosing array in
         * DeviceInfo.
         */
        public void fromJson(JSONObject obj) {
            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_DEVICE_IDS)) {
                    mId = obj.getString(AD_REQUEST_FIELD_NAME_DEVICE_IDS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_DEVICE_ID_TYPE)) {
                    mIdType = obj.getInt(AD_REQUEST_FIELD_NAME_DEVICE_ID_TYPE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_DEVICE_HASH_TYPE)) {
                    mHashType = obj.getInt(AD_REQUEST_FIELD_NAME_DEVICE_HASH_TYPE);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void toJson(JSONObject obj) {
            try {
                obj.put(AD_REQUEST_FIELD_NAME_DEVICE_IDS, mId == null ? "" : mId);
                obj.put(AD_REQUEST_FIELD_NAME_DEVICE_ID_TYPE, mIdType);
                obj.put(AD_REQUEST_FIELD_NAME_DEVICE_HASH_TYPE, mHashType);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * The fields start as empty strings, so a fresh instance serialises with every key present and
     * empty. buildCommonRequest overwrites id, name, channel, package and version, leaving
     * category and keywords empty.
     */
    public static class AppInfo {
        public String mAppId = "";
        public String mAppName = "";
        public String mChannelId = "";
        public String mPackageName = "";
        public String mCategory = "";
        public String mAppKeyword = "";
        public String mAppVersion = "";

        public void fromJson(JSONObject obj) {
            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_APP_ID)) {
                    mAppId = obj.getString(AD_REQUEST_FIELD_NAME_APP_ID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_APP_NAME)) {
                    mAppName = obj.getString(AD_REQUEST_FIELD_NAME_APP_NAME);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_APP_CHANNELID)) {
                    mChannelId = obj.getString(AD_REQUEST_FIELD_NAME_APP_CHANNELID);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_APP_PACKAGE_NAME)) {
                    mPackageName = obj.getString(AD_REQUEST_FIELD_NAME_APP_PACKAGE_NAME);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_APP_CATEGORY)) {
                    mCategory = obj.getString(AD_REQUEST_FIELD_NAME_APP_CATEGORY);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_APP_KEYWORDS)) {
                    mAppKeyword = obj.getString(AD_REQUEST_FIELD_NAME_APP_KEYWORDS);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has(AD_REQUEST_FIELD_NAME_APP_VERSION)) {
                    mAppVersion = obj.getString(AD_REQUEST_FIELD_NAME_APP_VERSION);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * The null guards still matter, because buildCommonRequest can copy null from the outer
         * fields into these strings.
         */
        public void toJson(JSONObject obj) {
            try {
                obj.put(AD_REQUEST_FIELD_NAME_APP_ID, mAppId == null ? "" : mAppId);
                obj.put(AD_REQUEST_FIELD_NAME_APP_NAME, mAppName == null ? "" : mAppName);
                obj.put(AD_REQUEST_FIELD_NAME_APP_CHANNELID, mChannelId == null ? "" : mChannelId);
                obj.put(AD_REQUEST_FIELD_NAME_APP_PACKAGE_NAME, mPackageName == null ? "" : mPackageName);
                obj.put(AD_REQUEST_FIELD_NAME_APP_CATEGORY, mCategory == null ? "" : mCategory);
                obj.put(AD_REQUEST_FIELD_NAME_APP_KEYWORDS, mAppKeyword == null ? "" : mAppKeyword);
                obj.put(AD_REQUEST_FIELD_NAME_APP_VERSION, mAppVersion == null ? "" : mAppVersion);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A name and value pair inside the user_meta array.
     */
    public static class UserMeta {
        public String mName;
        public String mValue;

        public void fromJson(JSONObject obj) {
            try {
                if (obj.has("name")) {
                    mName = obj.getString("name");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has("value")) {
                    mValue = obj.getString("value");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Unlike the other toJson methods, nulls are passed straight to put. JSONObject.put with a
         * null value removes the mapping, so a null name or value is left out of the object.
         */
        public void toJson(JSONObject obj) {
            try {
                obj.put("name", mName);
                obj.put("value", mValue);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Network state for the network object. NET_TYPE_ codes come from getNetworkType and CARRIER_
     * codes from getOperators. The two private fields are set only by init or fromJson.
     */
    public static class NetworkInfo {
        public static final int NET_TYPE_UNKNOWN = 0;
        public static final int NET_TYPE_WIFI = 1;
        public static final int NET_TYPE_2G = 2;
        public static final int NET_TYPE_3G = 3;
        public static final int NET_TYPE_4G = 4;

        public static final int CARRIER_UNKNOWN = 0;
        public static final int CARRIER_CHINA_MOBILE = 70120;
        public static final int CARRIER_CHINA_TELECOM = 70121;
        public static final int CARRIER_CHINA_UNICOM = 70123;

        public String mIp;
        public int mNetType;
        public int mCarrierId;
        public CellularInfo mCellularInfo;
        public ArrayList<WifiAp> mWifiAps;
        /**
         * The raw subscriber id string, sent as real_carrier_id, and an integer read from a system
         * property, sent as is_abroad.
         */
        private String mRealCarrierId = "";
        private int mIsabroad = 0;

        /**
         * Fills the object from ctx. The IP, cellular info and Wi-Fi list are not gathered: ip is
         * sent empty, and toJson omits the other two. The carrier code and the raw id both come
         * from getSubscriberId, which is queried in two separate calls.
         */
        public void init(Context ctx) {
            mIp = "";
            mNetType = getNetworkType(ctx);

            mCarrierId = getOperators(ctx);
            mCellularInfo = null;
            mWifiAps = null;

            mRealCarrierId = getImsi(ctx);
            mIsabroad = getIsabroad();
            LogUtils.d("mRealCarrierId: " + mRealCarrierId + " mIsabroad:" + mIsabroad);
        }

        public void fromJson(JSONObject obj) {
            try {
                if (obj.has("ip")) {
                    mIp = obj.getString("ip");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has("network_type")) {
                    mNetType = obj.getInt("network_type");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has("carrier_id")) {
                    mCarrierId = obj.getInt("carrier_id");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has("cellular_id")) {
                    JSONObject json = obj.getJSONObject("cellular_id");
                    mCellularInfo = new CellularInfo();
                    mCellularInfo.fromJson(json);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                // The Wi-Fi list is cleared whenever the key exists, so a non-array value leaves
                // it empty.
                if (obj.has("wifi_aps")) {
                    if (mWifiAps == null) {
                        mWifiAps = new ArrayList<WifiAp>();
                    }
                    mWifiAps.clear();

                    JSONArray array = obj.getJSONArray("wifi_aps");
                    if (array != null && array.length() > 0) {
                        int length = array.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject json = array.getJSONObject(i);
                            WifiAp wifiAp = new WifiAp();
                            wifiAp.fromJson(json);
                            mWifiAps.add(wifiAp);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (obj.has("real_carrier_id")) {
                    mRealCarrierId = obj.getString("real_carrier_id");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (obj.has("is_abroad")) {
                    mIsabroad = obj.getInt("is_abroad");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * real_carrier_id and is_abroad are always put. If mRealCarrierId is null, though, that
         * put removes the key. Null entries in the Wi-Fi list are skipped, so the array can be
         * shorter than the list.
         */
        public void toJson(JSONObject obj) {
            try {
                obj.put("ip", mIp == null ? "" : mIp);
                obj.put("network_type", mNetType);
                obj.put("carrier_id", mCarrierId);
                obj.put("real_carrier_id", mRealCarrierId);
                obj.put("is_abroad", mIsabroad);

                if (mCellularInfo != null) {
                    JSONObject json = new JSONObject();
                    mCellularInfo.toJson(json);
                    obj.put("cellular_id", json);
                }

                if (mWifiAps != null && mWifiAps.size() > 0) {
                    JSONArray array = new JSONArray();
                    for (WifiAp wifiAp : mWifiAps) {
                        if (wifiAp == null) {
                            continue;
                        }

                        JSONObject json = new JSONObject();
                        wifiAp.toJson(json);
                        array.put(json);
                    }

                    obj.put("wifi_aps", array);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * A location with a GPS_TYPE_ code naming its coordinate system. It is sent under gps only
     * when set, and buildCommonRequest always sets it to null.
     */
    public static class GPSInfo {
        public static final int GPS_TYPE_WGS84 = 1;
        public static final int GPS_TYPE_GCJ02 = 2;
        public static final int GPS_TYPE_BD09 = 3;


        public int mType;
        public double mLongitude;
        public double mLatitude;
        public long mTimeStamp;

        public void fromJson(JSONObject obj) {
            try {
                if (obj.has("type")) {
                    mType = obj.getInt("type");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has("longitude")) {
                    mLongitude = obj.getDouble("longitude");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has("latitude")) {
                    mLatitude = obj.getDouble("latitude");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has("timestamp")) {
                    mTimeStamp = obj.getLong("timestamp");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void toJson(JSONObject obj) {
            try {
                obj.put("type", mType);
                obj.put("longitude", mLongitude);
                obj.put("latitude", mLatitude);
                obj.put("timestamp", mTimeStamp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Four integer cell identifiers, written under uppercase keys and sent as cellular_id inside
     * the network object only when set.
     */
    public static class CellularInfo {
        public int mMCC;
        public int mMNC;
        public int mLAC;
        public int mCID;

        public void fromJson(JSONObject obj) {
            try {
                if (obj.has("MCC")) {
                    mMCC = obj.getInt("MCC");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has("MNC")) {
                    mMNC = obj.getInt("MNC");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has("LAC")) {
                    mLAC = obj.getInt("LAC");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has("CID")) {
                    mCID = obj.getInt("CID");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void toJson(JSONObject obj) {
            try {
                obj.put("MCC", mMCC);
                obj.put("MNC", mMNC);
                obj.put("LAC", mLAC);
                obj.put("CID", mCID);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * One access point in wifi_aps. A null MAC or name is written as an empty string.
     */
    public static class WifiAp {
        public String mMacAddr;
        public int mRssi;
        public String mName;
        public boolean mIsConnected;

        public void fromJson(JSONObject obj) {
            try {
                if (obj.has("mac")) {
                    mMacAddr = obj.getString("mac");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has("rssi")) {
                    mRssi = obj.getInt("rssi");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has("name")) {
                    mName = obj.getString("name");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                if (obj.has("is_connected")) {
                    mIsConnected = obj.getBoolean("is_connected");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public void toJson(JSONObject obj) {
            try {
                obj.put("mac", mMacAddr == null ? "" : mMacAddr);
                obj.put("rssi", mRssi);
                obj.put("name", mName == null ? "" : mName);
                obj.put("is_connected", mIsConnected);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns the request as a JSON string, or null when ctx is null or adType is not one of the
     * five AdSpace type codes.
     */
    public String buildAdRequset(Context ctx, int adType) {
        MainAdRequest rootObj = getAdRequset(ctx, adType);
        return null != rootObj ? rootObj.toString() : null;
    }

    /**
     * Chooses a builder by type code: 4 native, 2 opening, 1 banner, 3 interstitial, 5 text. For
     * example, adType 3 calls buildInterstitialAdRequest, and adType 6 yields null.
     */
    public MainAdRequest getAdRequset(Context ctx, int adType) {
        return adType == AdSpace.AD_SPACE_TYPE_NATIVE ? buildNativeAdRequest(ctx) :
                ((adType == AdSpace.AD_SPACE_TYPE_OPENING) ? buildSplashAdRequest(ctx) :
                        ((adType == AdSpace.AD_SPACE_TYPE_BANNER) ? buildBannerAdRequest(ctx) :
                                ((adType == AdSpace.AD_SPACE_TYPE_INTERSTITIAL) ? buildInterstitialAdRequest(ctx) :
                                        ((adType == AdSpace.AD_SPACE_TYPE_TEXT) ? buildTextAdRequest(ctx) : null))));
    }

    /**
     * With a null ctx, the native builder returns null. Otherwise it fills the common parts first,
     * then one AdSpace from the outer fields with no position, HTML off, empty keywords and a null
     * page id, which toJson writes as an empty string. The other four builders follow the same
     * steps and differ only in type, position and the interaction and asset lists.
     */
    public MainAdRequest buildNativeAdRequest(Context ctx) {
        MainAdRequest rootObj = null;

        if (ctx != null) {
            rootObj = new MainAdRequest();

            buildCommonRequest(rootObj, ctx);

            // A new list holds exactly one space, so the request always asks for a single slot.
            rootObj.mAdSpaces = new ArrayList<AdSpace>();
            AdSpace space1 = new AdSpace();
            space1.mId = mAdId;
            space1.mType = AdSpace.AD_SPACE_TYPE_NATIVE;
            space1.mPosition = AdSpace.POSITION_TYPE_NONE;
            space1.mAllowHtml = false;
            space1.mWidth = mAdWidth;
            space1.mHeight = mAdHeight;
            space1.mImpressionCount = mCount;
            space1.mKeywords = "";
            space1.mOpenType = AdSpace.OPEN_TYPE_ALL;

            space1.mInteractionType = new ArrayList<Integer>();
            // Native slots offer browser, download and video interactions.
            space1.mInteractionType.addAll(getNativeAdInteractionType(mAdId));

            space1.mAssets = new ArrayList<Integer>();
            // getAdAssets appends all four asset codes into the new empty list.
            getAdAssets(mAdId, space1.mAssets);
            // getAdImpressionTime returns 8 for every id.
            space1.mImpressionTime = getAdImpressionTime(mAdId);
            space1.mPageId = null;

            rootObj.mAdSpaces.add(space1);
        }

        return rootObj;
    }

    public MainAdRequest buildSplashAdRequest(Context ctx) {
        MainAdRequest rootObj = null;
        if (ctx != null) {
            rootObj = new MainAdRequest();
            buildCommonRequest(rootObj, ctx);

            rootObj.mAdSpaces = new ArrayList<AdSpace>();
            AdSpace space1 = new AdSpace();
            space1.mId = mAdId;
            space1.mType = AdSpace.AD_SPACE_TYPE_OPENING;
            // The opening builder is the only one that marks its space as first position.
            space1.mPosition = AdSpace.POSITION_TYPE_FST_POS;
            space1.mAllowHtml = false;
            space1.mWidth = mAdWidth;
            space1.mHeight = mAdHeight;
            space1.mImpressionCount = mCount;
            space1.mKeywords = "";
            space1.mOpenType = AdSpace.OPEN_TYPE_ALL;

            space1.mInteractionType = new ArrayList<Integer>();
            // Opening slots offer the same three interactions as native.
            space1.mInteractionType.addAll(getSplashAdInteractionType(mAdId));

            space1.mAssets = new ArrayList<Integer>();
            getAdAssets(mAdId, space1.mAssets);
            space1.mImpressionTime = getAdImpressionTime(mAdId);
            space1.mPageId = null;

            rootObj.mAdSpaces.add(space1);
        }
        return rootObj;
    }

    public MainAdRequest buildBannerAdRequest(Context ctx) {
        MainAdRequest rootObj = null;
        if (ctx != null) {
            rootObj = new MainAdRequest();
            buildCommonRequest(rootObj, ctx);

            rootObj.mAdSpaces = new ArrayList<AdSpace>();
            AdSpace space1 = new AdSpace();
            space1.mId = mAdId;
            space1.mType = AdSpace.AD_SPACE_TYPE_BANNER;
            space1.mPosition = AdSpace.POSITION_TYPE_NONE;
            space1.mAllowHtml = false;
            space1.mWidth = mAdWidth;
            space1.mHeight = mAdHeight;
            space1.mImpressionCount = mCount;
            space1.mKeywords = "";
            space1.mOpenType = AdSpace.OPEN_TYPE_ALL;

            space1.mInteractionType = new ArrayList<Integer>();
            // Banner slots offer browser and download only.
            space1.mInteractionType.addAll(getBannerAdInteractionType(mAdId));

            space1.mAssets = new ArrayList<Integer>();
            getAdAssets(mAdId, space1.mAssets);
            space1.mImpressionTime = getAdImpressionTime(mAdId);
            space1.mPageId = null;

            rootObj.mAdSpaces.add(space1);
        }
        return rootObj;
    }

    public MainAdRequest buildInterstitialAdRequest(Context ctx) {
        MainAdRequest rootObj = null;
        if (ctx != null) {
            rootObj = new MainAdRequest();
            buildCommonRequest(rootObj, ctx);

            rootObj.mAdSpaces = new ArrayList<AdSpace>();
            AdSpace space1 = new AdSpace();
            space1.mId = mAdId;
            space1.mType = AdSpace.AD_SPACE_TYPE_INTERSTITIAL;
            space1.mPosition = AdSpace.POSITION_TYPE_NONE;
            space1.mAllowHtml = false;
            space1.mWidth = mAdWidth;
            space1.mHeight = mAdHeight;
            space1.mImpressionCount = mCount;
            space1.mKeywords = "";
            space1.mOpenType = AdSpace.OPEN_TYPE_ALL;

            space1.mInteractionType = new ArrayList<Integer>();
            // Interstitial slots offer browser and download only, like banner.
            space1.mInteractionType.addAll(getInterstitialAdInteractionType(mAdId));

            space1.mAssets = new ArrayList<Integer>();
            getAdAssets(mAdId, space1.mAssets);
            space1.mImpressionTime = getAdImpressionTime(mAdId);
            space1.mPageId = null;

            rootObj.mAdSpaces.add(space1);
        }
        return rootObj;
    }

    public MainAdRequest buildTextAdRequest(Context ctx) {
        MainAdRequest rootObj = null;
        if (ctx != null) {
            rootObj = new MainAdRequest();
            buildCommonRequest(rootObj, ctx);

            rootObj.mAdSpaces = new ArrayList<AdSpace>();
            AdSpace space1 = new AdSpace();
            space1.mId = mAdId;
            space1.mType = AdSpace.AD_SPACE_TYPE_TEXT;
            space1.mPosition = AdSpace.POSITION_TYPE_NONE;
            space1.mAllowHtml = false;
            space1.mWidth = mAdWidth;
            space1.mHeight = mAdHeight;
            space1.mImpressionCount = mCount;
            space1.mKeywords = "";
            space1.mOpenType = AdSpace.OPEN_TYPE_ALL;

            space1.mInteractionType = new ArrayList<Integer>();
            space1.mInteractionType.addAll(getTextAdInteractionType(mAdId));

            space1.mAssets = new ArrayList<Integer>();
            // Text slots ask for title and text assets only, without the two image kinds.
            getTextAdAssets(mAdId, space1.mAssets);
            space1.mImpressionTime = getAdImpressionTime(mAdId);
            space1.mPageId = null;

            rootObj.mAdSpaces.add(space1);
        }
        return rootObj;
    }

    /**
     * Fills the parts shared by every builder. DeviceInfo.init must run before the bid is
     * computed, because the bid reads mDeviceIds. gps, user and ext are set to null so they are
     * left out of the JSON.
     */
    private void buildCommonRequest(MainAdRequest rootObj, Context ctx) {
        rootObj.mApiVersion = AD_REQUSET_API_VERSION;
        rootObj.mSdkVersion = AD_REQUSET_SDK_VERSION;
        // The user agent comes from Util at build time, so each request carries the current value.
        rootObj.mUA = Util.getCurrentUserAgent();

        rootObj.mAppInfo = new AppInfo();
        rootObj.mAppInfo.mAppId = mAppid;
        rootObj.mAppInfo.mAppName = mAppName;
        rootObj.mAppInfo.mChannelId = mChannelId;
        rootObj.mAppInfo.mPackageName = mAppPkg;
        rootObj.mAppInfo.mAppVersion = mAppVer;

        rootObj.mDeviceInfo = new DeviceInfo();
        rootObj.mDeviceInfo.init(ctx);

        rootObj.mNetworkInfo = new NetworkInfo();
        // NetworkInfo.init queries connectivity and telephony through ctx, so the network part
        // reflects the state at the moment of building.
        rootObj.mNetworkInfo.init(ctx);

        rootObj.mGpsInfo = null;
        rootObj.mUserInfo = null;

        rootObj.mIsDebug = false;
        rootObj.mExtrString = null;

        // The bid is an MD5 of all device ids joined together with the current nano time.
        String tmpstring = "";
        // For example, ids a1 and b2 with a nanoTime of 12345 hash the string a1b212345. The list
        // is never empty after init because of the IMEI entry, and a null IMEI appends the text
        // null.
        for (DeviceId did : rootObj.mDeviceInfo.mDeviceIds) {
            tmpstring += did.mId;
        }
        rootObj.mBid = Util.getMD5Digest(tmpstring + System.nanoTime());
    }

    /**
     * Each interaction helper returns a fresh list, so the builder's addAll never shares state
     * between requests.
     */
    private static ArrayList<Integer> getNativeAdInteractionType(String srcPosId) {
        ArrayList<Integer> mIntType = new ArrayList<Integer>();
        mIntType.add(AdSpace.INTERACTION_BROWSER);
        mIntType.add(AdSpace.INTERACTION_DOWNLOAD);
        mIntType.add(AdSpace.INTERCATION_VIDEO);
        return mIntType;
    }

    private static ArrayList<Integer> getSplashAdInteractionType(String srcPosId) {
        ArrayList<Integer> mIntType = new ArrayList<Integer>();
        mIntType.add(AdSpace.INTERACTION_BROWSER);
        mIntType.add(AdSpace.INTERACTION_DOWNLOAD);
        mIntType.add(AdSpace.INTERCATION_VIDEO);
        return mIntType;
    }

    private static ArrayList<Integer> getBannerAdInteractionType(String srcPosId) {
        ArrayList<Integer> mIntType = new ArrayList<Integer>();
        mIntType.add(AdSpace.INTERACTION_BROWSER);
        mIntType.add(AdSpace.INTERACTION_DOWNLOAD);
        return mIntType;
    }

    private static ArrayList<Integer> getInterstitialAdInteractionType(String srcPosId) {
        ArrayList<Integer> mIntType = new ArrayList<Integer>();
        mIntType.add(AdSpace.INTERACTION_BROWSER);
        mIntType.add(AdSpace.INTERACTION_DOWNLOAD);
        return mIntType;
    }

    private static ArrayList<Integer> getTextAdInteractionType(String srcPosId) {
        ArrayList<Integer> mIntType = new ArrayList<Integer>();
        mIntType.add(AdSpace.INTERACTION_BROWSER);
        mIntType.add(AdSpace.INTERACTION_DOWNLOAD);
        return mIntType;
    }

    /**
     * Appends to the given list rather than replacing its contents, so the caller passes a new
     * empty list. It always returns true.
     */
    private static boolean getAdAssets(String srcPosI, ArrayList<Integer> array) {
        array.add(AdSpace.ASSET_TITLE);
        array.add(AdSpace.ASSET_TEXT);
        array.add(AdSpace.ASSET_ICON_IMAGE);
        array.add(AdSpace.ASSET_MAIN_IMAGE);
        return true;
    }

    /**
     * Appends only the title and text codes, the first two of the four assets.
     */
    private static boolean getTextAdAssets(String srcPosI, ArrayList<Integer> array) {
        array.add(AdSpace.ASSET_TITLE);
        array.add(AdSpace.ASSET_TEXT);
        return true;
    }

    private static int getAdImpressionTime(String srcPosI) {
        return 8;
    }

    /**
     * Maps the active connection to a NET_TYPE_ code. Wi-Fi gives NET_TYPE_WIFI, and mobile
     * subtypes go through the switch. No connection, another transport, or a thrown exception
     * keeps NET_TYPE_UNKNOWN.
     */
    private static int getNetworkType(Context ctx) {
        int mNetType = NetworkInfo.NET_TYPE_UNKNOWN;
        try {
            ConnectivityManager cm = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
            android.net.NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                    mNetType = NetworkInfo.NET_TYPE_WIFI;
                } else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {

                final int netSubtype = networkInfo.getSubtype();

                String _strSubTypeName = networkInfo.getSubtypeName();
                // Starts at 0, which equals NET_TYPE_UNKNOWN. A mobile subtype that neither the
                // switch nor the name check matches therefore reports unknown rather than keeping
                // an earlier value.
                int networkType = 0;

                switch (netSubtype) {
                    case TelephonyManager.NETWORK_TYPE_UMTS:
                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                    case TelephonyManager.NETWORK_TYPE_HSPAP:
                    case TelephonyManager.NETWORK_TYPE_HSPA:
                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                    case TelephonyManager.NETWORK_TYPE_EHRPD:
                    case TelephonyManager.NETWORK_TYPE_HSUPA:
                        networkType = NetworkInfo.NET_TYPE_3G;
                        break;
                    // LTE is the only subtype mapped to NET_TYPE_4G.
                    case TelephonyManager.NETWORK_TYPE_LTE:
                        networkType = NetworkInfo.NET_TYPE_4G;
                        break;

                    case TelephonyManager.NETWORK_TYPE_GPRS:
                    case TelephonyManager.NETWORK_TYPE_CDMA:
                    case TelephonyManager.NETWORK_TYPE_EDGE:
                    case TelephonyManager.NETWORK_TYPE_1xRTT:
                    case TelephonyManager.NETWORK_TYPE_IDEN:
                        networkType = NetworkInfo.NET_TYPE_2G;
                        break;
                    default:
                        try {

                            // Subtype names are compared case-insensitively, so wcdma also counts
                            // as 3G. A null name simply fails the comparison.
                            if ("TD-SCDMA".equalsIgnoreCase(_strSubTypeName) || "WCDMA".equalsIgnoreCase(_strSubTypeName) || "CDMA2000".equalsIgnoreCase(_strSubTypeName)) {
                                networkType = NetworkInfo.NET_TYPE_3G;
                            }
                        } catch (Exception e) {

                        }
                        break;
                }

                // Overwrites the initial value only on the mobile branch, after the subtype has
                // been classified.
                mNetType = networkType;
                }
            }
        } catch (Exception e) {
        }
        return mNetType;
    }

    // Maps the IMSI prefix (MCC + MNC) to a carrier id.
    private static int getOperators(Context ctx) {
        int ret = NetworkInfo.CARRIER_UNKNOWN;
        String IMSI = null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) ctx
                .getSystemService(Context.TELEPHONY_SERVICE);
            IMSI = telephonyManager.getSubscriberId();
        } catch (Exception e) {
        }
        // A null IMSI, or any prefix not listed, stays CARRIER_UNKNOWN. Matching uses startsWith
        // on five-digit prefixes grouped into the three carrier codes.
        if (IMSI != null) {
            if (IMSI.startsWith("46000") || IMSI.startsWith("46002")
                || IMSI.startsWith("46007")) {
                ret = NetworkInfo.CARRIER_CHINA_MOBILE;
            } else if (IMSI.startsWith("46001") || IMSI.startsWith("46006")) {
                ret = NetworkInfo.CARRIER_CHINA_UNICOM;
            } else if (IMSI.startsWith("46003") || IMSI.startsWith("46005")) {
                ret = NetworkInfo.CARRIER_CHINA_TELECOM;
            }
        }
        return ret;
    }
    /**
     * Returns the raw subscriber id. The value stays empty when the lookup throws, and is whatever
     * the platform returns otherwise, which can be null.
     */
    private static String getImsi(Context mContext){
        String IMSI = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE);
            IMSI = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            LogUtils.d("getImsi Exception:" + e);
        }
        return IMSI;
    }
    /**
     * Reads a system property and parses it as an integer. An empty, missing or non-numeric value
     * gives 0; for example, 1 gives 1, and yes logs the exception and gives 0.
     */
    private static int getIsabroad(){
        String val = getSystemProperties("persist.qiku.operators.isabroad");
        int isAbroad = 0;
        if(val !=null && !val.isEmpty()){
            try {
                isAbroad = Integer.valueOf(val);
            }catch (Exception e){
                LogUtils.d("getIsabroad Exception:" + e);
            }
        }
        return isAbroad;
    }

    // Reads a hidden system property through reflection on android.os.SystemProperties.
    public static String getSystemProperties(String key) {

        String value = "";
        try {
            // get is a static method, so invoke ignores the receiver passed to it. Any failure is
            // printed and leaves the empty-string default.
            Class<?> c = Class.forName("android.os.SystemProperties");

            Method get = c.getMethod("get", String.class);

            value = (String) (get.invoke(c, key));

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return value;

    }

}
