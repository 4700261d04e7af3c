/*
 * Sends batches of scan records to the srauto service on a dedicated HandlerThread and turns the
 * reply into a location for a QReqLocListener. start() launches the thread, and request() queues
 * one job on it that runs sendRequest() and then notifyListener(), so the listener is called on
 * that thread. sendRequest() builds a JSON body from the transformed key and each ScanRecord,
 * signs the mapped URL, posts it and parses a loc object into a QHLocation. stop() ends the
 * thread, and requests after that never run.
 */
package com.qihoo.srautosdk;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Base64;

import com.qihoo.activityrecog.QDetectedResult;
import com.norbelix.mobile.lbs.location.LocAddress;
import com.norbelix.mobile.lbs.location.QHLocation;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

class QRequest {

    public interface QReqLocListener {
        void onLocationResponse(QDetectedResult detectedResult, QHLocation location, int typeCode, String buiding, String iBeacon);
    }

    /**
     * One scan sample sent in the request list; wifi defaults to an empty string and bluetooth to
     * an empty array, so toJson() never writes null for them.
     */
    static final class ScanRecord {
        String wifi;

        int action;

        int type;

        long time;

        JSONArray bluetooth;

        ScanRecord() {
            wifi = "";
            bluetooth = new JSONArray();
        }

        /**
         * Writes type as a constant 0 and converts time from milliseconds to whole seconds, so
         * 1700 ms becomes 1.
         */
        public final JSONObject toJson() {
            final JSONObject scan = new JSONObject();
            try {
                scan.put("wifi", wifi);
                scan.put("action", action);
                scan.put("type", 0);
                scan.put("time", time / 1000);
                scan.put("bluetooth", bluetooth);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return scan;
        }

    }

    /**
     * Parsed reply; location and aoiType stay unset when the reply has no loc object.
     */
    static final class LocationResult {
        QHLocation location;
        int aoiType;
        String indoorLoc;
        String indoorPoi;
    }


    private static String url = "http://api.lbs.example/srauto";
    private static boolean encodeUrl = true;
    private Handler handler;
    private HandlerThread handlerThread;

    /**
     * The thread is only created here; start() must run before request(), because
     * HandlerThread.getLooper() returns null for a thread that was never started.
     */
    public QRequest() {
        handlerThread = new HandlerThread("request");
    }

    /**
     * The handler is built on first use and reused, so requests run one at a time on the request
     * thread, in posting order.
     */
    final void request(final QDetectedResult result, final List<ScanRecord> list, final String key, final QReqLocListener listener) {
        if (null == handler) {
            handler = new Handler(handlerThread.getLooper());
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    final LocationResult locationResult = sendRequest(list, key);
                    notifyListener(result, locationResult, listener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public final void start() {
        handlerThread.start();
    }

    /**
     * quit() ends the looper and later posts are dropped; a HandlerThread cannot be started again,
     * so a stopped QRequest has to be replaced.
     */
    public final void stop() {
        handlerThread.quit();
    }

    // Base64-encodes the data, reverses it and swaps the first five characters with the next five.
    private static String stuff(String data) {
        // Null or empty input gives an empty string rather than an encoded value.
        if (data == null || data.isEmpty())
            return "";

        final int len = 5;
        final StringBuilder sb = new StringBuilder(Base64.encodeToString(data.getBytes(), Base64.NO_WRAP));
        sb.reverse();
        // Swaps stop once i + 5 runs past the end: for a 7-character string only positions 0↔5 and
        // 1↔6 are swapped.
        for (int i = 0; i < len; i++) {
            if (i < sb.length() && i + len < sb.length()) {
                final char tmp = sb.charAt(i);
                sb.setCharAt(i, sb.charAt(i + len));
                sb.setCharAt(i + len, tmp);
            }
        }
        return sb.toString();
    }

    private LocationResult sendRequest(final List<ScanRecord> list, final String key) {
        LocationResult res = null;
        String response = null;
        try {
            final JSONObject req = new JSONObject();
            // The key goes into the body only in its stuff() form.
            req.put("rbdi", stuff(key));
            final JSONArray scanrecordlist = new JSONArray();
            for (ScanRecord record : list) {
                scanrecordlist.put(record.toJson());
            }
            req.put("list", scanrecordlist);

            String requestUrl = QHAppFactory.onServer(url);
            if (encodeUrl) {
                // Signing uses the same shared QSRAutoService.instanceSign as QOftenLoc.
                requestUrl = QSRAutoService.instanceSign.buildSignedUrl(requestUrl);
            }
            String requestString = req.toString();
            if (QSRAutoService.instanceSign.isDevMode())
                System.out.println("srauto request: '" + requestString + "' '" + requestUrl);
            // Blocking call with a 30000 timeout; it runs on the request thread, not on the
            // caller's thread.
            response = com.qihoo.activityrecog.WifiApInfo.httpRequest(requestUrl, requestString.getBytes(), null, true, 30000);
            if (QSRAutoService.instanceSign.isDevMode())
                System.out.println("srauto request result: '" + requestString + "' '" + requestUrl + "' => " + response);
            do {
                if (null == response || response.isEmpty()) {
                    break;
                }

                final JSONObject jsonObject = (JSONObject) new JSONTokener(response).nextValue();
                final int code = jsonObject.optInt("code");
                // Only code 1 counts as success; any other code leaves res null, so the listener
                // gets the empty answer.
                if (code != 1)
                    break;

                res = new LocationResult();
                final JSONObject locObj = jsonObject.optJSONObject("loc");
                if (null != locObj) {
                    final QHLocation loc = new QHLocation("network");
                    // Service types 0, 1 and 2 map to location types 3, 4 and 2; a missing type
                    // reads as 0 and maps to 3, and any other value maps to 5.
                    switch (locObj.optInt("type")) {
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

                    if (locObj.has("location")) {
                        // The array holds latitude first and longitude second: [31.2, 121.5] sets
                        // latitude 31.2 and longitude 121.5.
                        final JSONArray location = locObj.getJSONArray("location");
                        loc.setLongitude(location.getDouble(1));
                        loc.setLatitude(location.getDouble(0));
                    }
                    if (locObj.has("radius")) {
                        loc.setAccuracy((float) locObj.getDouble("radius"));
                    }
                    if (locObj.has("country") || locObj.has("city")) {
                        loc.setAddress(LocAddress.parseJosn(locObj));
                    }
                    // The coordinate system defaults to GCJ02 when the reply omits coor_type.
                    loc.setCoorType(locObj.optString("coor_type", "GCJ02"));
                    res.location = loc;
                    res.aoiType = locObj.optInt("aoi_typecode");
                }
                int type = jsonObject.optInt("type");
                int action = jsonObject.optInt("action");
                // Missing indoor fields become empty strings through optString.
                res.indoorLoc = jsonObject.optString("indoor_loc");
                res.indoorPoi = jsonObject.optString("indoor_poi");
                long time = System.currentTimeMillis();

            } while (false);
            if (res == null) {
                System.out.println("srauto request error: '" + requestString + "' '" + url + "' => " + response);
            }

        } catch (Exception e) {
            // Any JSON or network exception becomes a null result, which notifyListener reports as
            // an empty answer.
            e.printStackTrace();
            res = null;
        }
        return res;
    }

    /**
     * Runs on the request thread; a null listener is not called, and a failed request is reported
     * as a null location, type code 0 and empty indoor strings.
     */
    protected static void notifyListener(QDetectedResult result, LocationResult locationResult, QReqLocListener listener) {
        if (listener != null) {
            if (locationResult == null)
                listener.onLocationResponse(result, null, 0, "", "");
            else
                listener.onLocationResponse(result, locationResult.location, locationResult.aoiType, locationResult.indoorLoc, locationResult.indoorPoi);

        }
    }

}
