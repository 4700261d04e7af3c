/*
 * Client for the frequent-location service. Each constructor keeps the application context and
 * initialises the shared signer QSRAutoService.instanceSign, with or without a key and secret,
 * before any request. requestLocations() hashes the phone's device ID with DeviceIdUtils.md5, uses
 * it as the query and runs a LocQueryThread. That thread calls back into doRequest(), which maps
 * the URL through QHAppFactory.onServer, signs it, sends a GET and reads the body as text.
 */
package com.qihoo.srautosdk;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import android.content.Context;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

final class QOftenLoc {

    public interface Callback {
        void onComplete(List<PlaceModel.FrequentPlace> locs);
    }

    /**
     * LocQueryThread appends the query directly after this prefix.
     */
    String baseUrl = "http://api.lbs.example/oftenloc?key=";
    /**
     * Passed to BasicRec.sendHttpRequest for every request.
     */
    private static int timeout = 10 * 1000;
    /**
     * When true, doRequest() signs every URL through the shared signer.
     */
    private static boolean encrypt = true;

    private Context context;
    private String deviceId;

    public QOftenLoc(Context context) {
        // Keeping the application context avoids holding an Activity for as long as this object
        // lives.
        this.context = context.getApplicationContext();
        QSRAutoService.instanceSign.init(context);
    }

    public QOftenLoc(Context context, String key) {
        this.context = context.getApplicationContext();
        QSRAutoService.instanceSign.init(context, key);
    }

    public QOftenLoc(Context context, String key, String secret) {
        this.context = context.getApplicationContext();
        QSRAutoService.instanceSign.init(context, key, secret);
    }

    private String getDeviceId() {
        // Cached after the first success; if reading the ID throws, for example because a phone
        // permission is missing, it stays null and the next call tries again.
        if (null == deviceId) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                deviceId = com.norbelix.mobile.lbs.location.cell.DeviceIdUtils.md5(telephonyManager.getDeviceId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return deviceId;
    }

    /**
     * Returns at once; the callback fires later on the handler's thread, with an empty list on any
     * failure.
     */
    public final void requestLocations(final Handler handler, final Callback callback) {
        final String deviceId = getDeviceId();
        new LocQueryThread(this, deviceId, handler, callback).start();
    }

    /**
     * Runs on the caller's thread, which is LocQueryThread, and blocks; returns null when no
     * response arrives or the request throws.
     */
    final String doRequest(final String req) {
        HttpResponse2 res = null;
        String requestUrl = QHAppFactory.onServer(req);
        String responseString = null;
        if (encrypt) {
            requestUrl = QSRAutoService.instanceSign.buildSignedUrl(requestUrl);
        }
        if (QSRAutoService.instanceSign.isDevMode())
            System.out.println("oftenloc req:" + requestUrl);
        try {
            StringBuffer reportMessage = new StringBuffer();
            int[] retryTimes = new int[1];
            res = BasicRec.sendHttpRequest(requestUrl, false, null, "", timeout, retryTimes, reportMessage, 3, "GET");
            if (res != null) {
                responseString = readStream(res.inputStream);
                if (QSRAutoService.instanceSign.isDevMode())
                    System.out.println("oftenloc res:" + responseString);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("req", requestUrl);
        } finally {
            // Closed on every path, including after a read failure.
            if (res != null) {
                res.close();
            }
        }
        return responseString;
    }

    /**
     * readLine() drops line breaks, so a multi-line body comes back joined on one line; JSON
     * parsing is unaffected.
     */
    private static String readStream(InputStream stream) throws IOException {
        final BufferedReader br = new BufferedReader(new InputStreamReader(stream, "UTF-8"));
        final StringBuffer sb = new StringBuffer();
        String line;
        while ((line = br.readLine()) != null) {
            sb.append(line);
        }
        return sb.toString();
    }

}
