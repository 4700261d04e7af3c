/*
 * Fetches frequent places on its own thread. It appends the device id, a profile flag and the
 * value from DeviceIdUtils.getOaid to the requester's base URL and sends it through
 * PlaceRequester.request. The JSON reply is parsed into FrequentPlace objects plus a profile
 * string. It then posts a FrequentPlaceResultTask, so the callback runs on the handler's thread
 * rather than this one.
 */
package com.qihoo.srautosdk;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

final class FrequentPlaceFetchThread extends Thread {
    private PlaceRequester requester;
    private String query;
    private Handler handler;
    final PlaceRequester.FavoritePlaceSaver callback;

    FrequentPlaceFetchThread(PlaceRequester requester, String deviceId, Handler handler, PlaceRequester.FavoritePlaceSaver callback) {
        this.requester = requester;
        this.query = deviceId;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            String url = this.requester.baseUrl + this.query + "&profile=1&oaid=" + com.norbelix.mobile.lbs.location.cell.DeviceIdUtils.getOaid(this.requester.context);
            String response = this.requester.request(url);
            String profileString = "";
            List<PlaceModel.FrequentPlace> list = new ArrayList<>();
            if (response != null) {
                try {
                    JSONObject object = (JSONObject) new JSONTokener(response).nextValue();
                    // optInt yields 0 when error is absent, so a reply without that key is treated
                    // as success.
                    if (object.optInt("error") == 0) {
                        JSONArray rawPlaces = object.optJSONArray("list");
                        // A missing list or a bad entry throws into the catch below. Places parsed
                        // before it stay in the list, and the profile stays empty.
                        for (int i = 0; i < rawPlaces.length(); i++) {
                            list.add(PlaceModel.FrequentPlace.fromJson(rawPlaces.getJSONObject(i)));
                        }
                        JSONObject profile = object.optJSONObject("profile");
                        if (profile != null) {
                            profileString = profile.toString();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // Posted even when the request or parsing failed, so the callback can receive an empty
            // list and an empty profile.
            this.handler.post(new FrequentPlaceResultTask(this, list, profileString));
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
