/*
 * Talks to the frequent-place service. Its constructors keep the application context and
 * initialize the shared QSRAutoService.instanceSign signer, which request later uses to sign URLs.
 * requestFrequentPlaces starts a FrequentPlaceFetchThread that calls request on a worker thread.
 * FavoritePlaceSaver runs back on the handler thread and turns the parsed places into
 * QFavoritePlace entries, which it stores on the service and pushes to its recognizer.
 */
package com.qihoo.srautosdk;

import com.norbelix.mobile.lbs.appfactory.QHAppFactory;
import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.norbelix.mobile.lbs.geocoder.Geocoder;
import com.qihoo.activityrecog.QFavoritePlace;
import com.qihoo.activityrecog.QUserPlace;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.List;

final class PlaceRequester {
    /**
     * Ends in an empty key= parameter; FrequentPlaceFetchThread appends the device id and further
     * parameters directly.
     */
    String baseUrl = "https://api.map.so.com/oftenloc?key=";
    private String deviceId;
    Context context;

    public PlaceRequester(Context context) {
        // Keeping the application context rather than the caller's avoids holding on to an
        // Activity.
        this.context = context.getApplicationContext();
        QSRAutoService.instanceSign.init(context);
    }

    public PlaceRequester(Context context, String appKey, String appSecret) {
        this.context = context.getApplicationContext();
        QSRAutoService.instanceSign.init(context, appKey, appSecret);
    }

    private static boolean useSign = true;

    /**
     * Caches the hashed device id after the first success. If reading it throws, the field stays
     * null and the next call tries again.
     */
    private String getDeviceId() {
        if (this.deviceId == null) {
            try {
                TelephonyManager tm = (TelephonyManager) this.context.getSystemService(Context.TELEPHONY_SERVICE);
                this.deviceId = com.norbelix.mobile.lbs.location.cell.DeviceIdUtils.md5(tm.getDeviceId());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return this.deviceId;
    }

    private static int timeoutMs = 10000;

    /**
     * readLine strips line endings, so a body split over two lines as { and "a":1} comes back
     * joined as {"a":1}. The bytes are decoded as UTF-8.
     */
    private static String readStream(InputStream in) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
        StringBuffer buffer = new StringBuffer();
        for (; ; ) {
            String line = reader.readLine();
            if (line != null) {
                buffer.append(line);
                continue;
            }
            break;
        }
        return buffer.toString();
    }

    /**
     * Returns the response body, or null when execute gives no response or anything throws. The
     * URL passes QHAppFactory.onServer before signing, so the signature covers the rewritten URL.
     */
    final String request(String url) {
        String body = null;
        url = QHAppFactory.onServer(url);
        String signedUrl = !useSign ? url : QSRAutoService.instanceSign.buildSignedUrl(url);
        if (QSRAutoService.instanceSign.isDevMode()) {
            System.out.println("oftenloc req:" + signedUrl);
        }
        HttpResponse2 response = null;
        try {
            StringBuffer headerBuilder = new StringBuffer();
            int[] respCode = new int[1];
            // Sends a GET with a 10 s timeout. The 3 is passed through to
            // Geocoder.GeocoderRequest.execute.
            response = Geocoder.GeocoderRequest.execute(signedUrl, false, null, "", timeoutMs, respCode, headerBuilder, 3, "GET");
            if (response != null) {
                // The stream is read whole without checking isSuccess, so any status that yields a
                // stream produces a body string.
                body = readStream(response.inputStream);
                if (QSRAutoService.instanceSign.isDevMode()) {
                    System.out.println("oftenloc res:" + body);
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.d("req", signedUrl);
        } finally {
            if (response != null) {
                // Closing in finally disconnects even when reading the body failed.
                response.close();
            }
        }
        return body;
    }

    /**
     * Starts a new thread on each call; the device id is read on the calling thread first.
     */
    public final void requestFrequentPlaces(final Handler handler, final FavoritePlaceSaver callback) {
        new FrequentPlaceFetchThread(this, getDeviceId(), handler, callback).start();
    }

    public static class FavoritePlaceSaver {
        final QSRAutoService service;

        FavoritePlaceSaver(QSRAutoService service) {
            this.service = service;
        }

        /**
         * Must run on the handler thread posted to by FrequentPlaceFetchThread. Places replace
         * the previous contents of service.favoritePlaces.
         */
        public void saveFavoritePlaces(List<PlaceModel.FrequentPlace> places, String profile) {
            this.service.favoritePlaces.clear();
            for (PlaceModel.FrequentPlace p : places) {
                int placeType = QSRAutoService.toUserPlaceType(this.service, p.placeType);
                // Scores become whole percentages by truncation: 0.876 gives 87, and a NaN score
                // gives 0.
                int confidence = (int) (100.0f * p.confidence);
                Location location = new Location("");
                location.setLongitude(p.lng);
                location.setLatitude(p.lat);
                QUserPlace userPlace = new QUserPlace(placeType, confidence, p.lastDate, location);
                if (p.address != null) {
                    userPlace.setAddress(p.address.toJson().toString());
                }
                QFavoritePlace favorite = new QFavoritePlace(userPlace);
                favorite.setName(p.name);
                this.service.favoritePlaces.add(favorite);
            }
            // With no recognizer the places are still kept in service.favoritePlaces.
            if (this.service.recognizer != null) {
                this.service.recognizer.setFavoritePlaces(this.service.favoritePlaces);
            }
            // The profile is the empty string when the reply had none or failed to parse.
            QSRAutoService.saveUserProfile(this.service, profile);
        }
    }
}
