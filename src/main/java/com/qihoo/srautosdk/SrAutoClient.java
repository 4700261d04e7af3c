/*
 * Sends batches of activity records to the srauto service and turns the reply into an
 * SrAutoResult. Requests run on a private HandlerThread. start() must run first; postRequest then
 * wraps the work in an SrAutoRequestTask, which calls requestSrAuto and dispatchResult on that
 * thread; stop() quits its looper. requestSrAuto signs the URL with QSRAutoService.instanceSign,
 * sends a JSON body holding the encoded profile and the records, and accepts only replies whose
 * code is 1.
 */
package com.qihoo.srautosdk;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;

import com.qihoo.activityrecog.WifiApInfo;
import com.qihoo.activityrecog.QDetectedResult;
import com.qihoo.activityrecog.QMotionActivity;
import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

final class SrAutoClient {
    static String serviceUrl = "https://api.map.so.com/srauto";
    private static boolean signEnabled = true;
    private HandlerThread handlerThread = new HandlerThread("request");
    private Handler handler;

    public interface ResultCallback {
        void onResult(QDetectedResult fromResult, QHLocation location,
                                   int aoiType, String indoorLoc, String indoorPoi,
                                   String indoorScene, String apCategory);
    }

    final static class ActivityRecord {
        String wifi = "";
        int action;
        int confidence;
        int type;
        long time = 0;  // milliseconds
        JSONArray bluetooth = new JSONArray();
        String carb = "";
        String lostActions = "";  // lost actions
        long steps = 0;
        JSONObject connb = null;
        JSONArray stack = null;

        /**
         * Times are sent as whole seconds by integer division, so a time of 1999 ms gives 1;
         * init_time from ActivityRecognizer.getInitTime is converted the same way. connb and stack
         * are left out when null, and a failing put leaves only the keys added before it.
         */
        public final JSONObject toJson() {

            JSONObject result = new JSONObject();
            try {
                result.put("wifi", this.wifi);
                result.put("action", this.action);
                result.put("confidence", this.confidence);
                result.put("type", this.type);
                result.put("time", this.time / 1000L);
                result.put("init_time", com.qihoo.activityrecog.ActivityRecognizer.getInitTime() / 1000L);
                result.put("bluetooth", this.bluetooth);
                result.put("carb", this.carb);
                result.put("lost_actions", this.lostActions);
                result.put("steps", this.steps);
                if (this.connb != null) {
                    result.put("connb", this.connb);
                }
                if (this.stack != null) {
                    result.put("stack", this.stack);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return result;
        }
    }

    /**
     * Parsed reply of a successful request; location is null and aoiType 0 when the reply had no
     * loc object.
     */
    final static class SrAutoResult {
        QHLocation location;
        String indoorLoc;
        String indoorPoi;
        String indoorScene;
        String apCategory;
        int action;
        int aoiType;
    }

    /**
     * Returns null on a missing, empty or non-1-code reply and on any exception. Otherwise it
     * returns a result whose missing string fields are empty strings.
     */
    final SrAutoResult requestSrAuto(List<ActivityRecord> records, String oftenloc) {
        SrAutoResult result = null;
        String reqContent = null;
        String urlToUse = QHAppFactory.onServer(serviceUrl);
        try {
            JSONObject params = new JSONObject();
            // A null or empty oftenloc sends an empty rbdi.
            params.put("rbdi", encodeRequest(oftenloc));
            JSONArray array = new JSONArray();
            for (ActivityRecord record : records) {
                array.put(record.toJson());
            }
            params.put("list", array);
            if (signEnabled) {
                urlToUse = QSRAutoService.instanceSign.buildSignedUrl(urlToUse);
            }
            reqContent = params.toString();
            if (QSRAutoService.instanceSign.isDevMode()) {
                System.out.println("srauto request: '" + reqContent + "' '" + urlToUse);
            }
            // The 30000 is passed through as the last argument to WifiApInfo.httpRequest. The call
            // returns the reply text synchronously, so it holds up the caller, which is the
            // request thread when reached through postRequest.
            String resp = WifiApInfo.httpRequest(urlToUse, reqContent.getBytes(), null, true, 30000);
            if (QSRAutoService.instanceSign.isDevMode()) {
                System.out.println("srauto request result: '" + reqContent + "' '" + urlToUse + "' => " + resp);
            }
            if (resp != null && !resp.isEmpty()) {
                JSONObject object = (JSONObject) new JSONTokener(resp).nextValue();
                if (object.optInt("code") != 1) {
                    result = null;
                } else {
                    result = new SrAutoResult();
                    JSONObject jsonLoc = object.optJSONObject("loc");
                    if (jsonLoc != null) {
                        QHLocation loc = new QHLocation("network");
                        // Maps the reply's type codes to QHLocation types: 0 or an absent type
                        // gives 3, 1 gives 4, 2 gives 2 and any other value gives 5.
                        switch (jsonLoc.optInt("type", 0)) {
                            case 0:
                                loc.setType(3);
                                break;
                            case 1:
                                loc.setType(4);
                                break;
                            case 2:
                                loc.setType(2);
                                break;
                            default:
                                loc.setType(5);
                                break;
                        }
                        if (jsonLoc.has("location")) {
                            // The pair is latitude first, so [12.5, 34.25] sets latitude 12.5 and
                            // longitude 34.25.
                            JSONArray latlng = jsonLoc.getJSONArray("location");
                            loc.setLongitude(latlng.getDouble(1));
                            loc.setLatitude(latlng.getDouble(0));
                        }
                        if (jsonLoc.has("radius")) {
                            loc.setAccuracy((float) jsonLoc.getDouble("radius"));
                        }
                        if (jsonLoc.has("country") || jsonLoc.has("city")) {
                            LocAddress addr = LocAddress.parseJosn(jsonLoc);
                            loc.setAddress(addr);
                        }
                        // Coordinate type defaults to GCJ02 when the reply names none.
                        loc.setCoorType(jsonLoc.optString("coor_type", "GCJ02"));
                        result.location = loc;
                        result.aoiType = jsonLoc.optInt("aoi_typecode");
                    }
                    object.optInt("type");
                    result.action = object.optInt("action");
                    result.indoorLoc = object.optString("indoor_loc");
                    result.indoorPoi = object.optString("indoor_poi");
                    result.indoorScene = object.optString("indoor_scene");
                    result.apCategory = object.optString("ap_cat");
                    System.currentTimeMillis();
                }
            }
            if (result == null && QSRAutoService.instanceSign.isDevMode()) {
                System.out.println("srauto request error: '" + reqContent + "' '" + urlToUse + "' => " + resp);
                System.out.println("srauto request error: "
                        + QSRAutoService.instanceSign.getApiKey() + ", " + QSRAutoService.instanceSign.getAppSecret());
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = null;
        }
        return result;
    }

    /**
     * Base64-encodes the platform-default bytes of data without line breaks and reverses the text.
     * It then swaps position i with i+5 for i from 0 to 4, while both positions exist. So
     * ABCDEFGHIJK becomes FGHIJABCDEK, and a seven-character ABCDEFG stops after two swaps as
     * FGCDEAB.
     */
    private static String encodeRequest(String data) {
        if (data == null || data.isEmpty()) {
            return "";
        }
        StringBuilder base64 = new StringBuilder(Base64.encodeToString(data.getBytes(), Base64.NO_WRAP)).reverse();
        int offset;
        for (int i = 0; i < 5; i++) {
            offset = i + 5;
            if (i < base64.length() && offset < base64.length()) {
                char temp = base64.charAt(i);
                base64.setCharAt(i, base64.charAt(offset));
                base64.setCharAt(offset, temp);
            }
        }

        return base64.toString();
    }

    /**
     * A null callback drops the result. A null result still calls back, with the original data, a
     * null location, aoiType 0 and empty strings.
     */
    protected static void dispatchResult(QDetectedResult data, SrAutoResult result, ResultCallback callback) {
        if (callback != null) {
            if (result == null) {
                callback.onResult(data, null, 0, "", "", "", "");
            } else {
                // For category 0 data the server's action overrides the activity type. The cast
                // relies on such data being a QMotionActivity, and an absent action in the reply
                // reads as 0.
                if (data.getCategory() == 0 && data.getType() != result.action) {
                    ((QMotionActivity) data).setType(result.action);
                }

                callback.onResult(data, result.location, result.aoiType,
                        result.indoorLoc, result.indoorPoi,
                        result.indoorScene, result.apCategory);
            }
        }
    }

    public final void start() {
        this.handlerThread.start();
    }

    /**
     * Creates the Handler lazily on first use. Before start() the thread has no looper, and after
     * stop() the post is refused; either way the request is dropped and the callback is not
     * called.
     */
    final void postRequest(QDetectedResult data, List<ActivityRecord> records,
                        String profile, ResultCallback callback) {
        try {
            if (handler == null)
                handler = new Handler(handlerThread.getLooper());

            SrAutoRequestTask task = new SrAutoRequestTask(this, records,
                    profile, data, callback);
            handler.post(task);
        } catch (Exception e) {
        }
    }

    public final void stop() {
        this.handlerThread.quit();
    }
}
