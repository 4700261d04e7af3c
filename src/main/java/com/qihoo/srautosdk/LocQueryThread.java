/*
 * Fetches the frequent places for one query on a background thread and hands the parsed list to a
 * callback on the handler's thread. The thread appends the query to the QOftenLoc base URL, calls
 * its doRequest(), parses the JSON into PlaceModel.FrequentPlace objects, and posts the result
 * whatever the outcome.
 */
package com.qihoo.srautosdk;

import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

final class LocQueryThread extends Thread {
    private QOftenLoc loc;
    private String query;
    private Handler handler;
    final QOftenLoc.Callback callback;

    LocQueryThread(QOftenLoc loc, String query, Handler handler, QOftenLoc.Callback callback) {
        this.loc = loc;
        this.query = query;
        this.handler = handler;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            final String url = loc.baseUrl + query;
            final String response = loc.doRequest(url);
            final List<PlaceModel.FrequentPlace> locs = new ArrayList<PlaceModel.FrequentPlace>();
            // The do/while(false) lets a null response or a non-zero error skip parsing with
            // break, while still reaching the post below with an empty list.
            do {
                if (response == null)
                    break;

                try {
                    // A non-object top-level value or a missing list throws and is caught here;
                    // places added before a bad entry stay in the list.
                    final JSONObject jsonObject = (JSONObject) new JSONTokener(response).nextValue();
                    if (jsonObject.optInt("error") != 0)
                        break;

                    final JSONArray array = jsonObject.optJSONArray("list");
                    for (int i = 0; i < array.length(); i++) {
                        locs.add(PlaceModel.FrequentPlace.fromJson(array.getJSONObject(i)));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } while (false);

            // Posted so the callback runs on the handler's looper thread; exceptions the callback
            // throws are logged and do not escape.
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        callback.onComplete(locs);
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                }
            });
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
