/*
 * Runnable posted by SrAutoClient.postRequest. It performs the blocking request and then the
 * dispatch on the client's request thread, so the ResultCallback runs there and not on the
 * caller's thread.
 */
package com.qihoo.srautosdk;

import com.qihoo.activityrecog.QDetectedResult;

import java.util.List;

final class SrAutoRequestTask implements Runnable {
    private List<SrAutoClient.ActivityRecord> activityRecords;
    private QDetectedResult from;
    private SrAutoClient.ResultCallback callback;
    private String profile;
    private SrAutoClient client;

    SrAutoRequestTask(SrAutoClient client, List<SrAutoClient.ActivityRecord> records,
                      String profile, QDetectedResult from, SrAutoClient.ResultCallback callback) {
        this.client = client;
        this.activityRecords = records;
        this.profile = profile;
        this.from = from;
        this.callback = callback;
    }

    @Override
    public final void run() {
        try {
            SrAutoClient.SrAutoResult srAutoResult = this.client.requestSrAuto(activityRecords, profile);
            // Anything the callback throws is caught and printed here, so it cannot end the
            // request thread's looper.
            SrAutoClient.dispatchResult(from, srAutoResult, callback);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
