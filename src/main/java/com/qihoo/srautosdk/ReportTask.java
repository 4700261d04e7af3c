/*
 * Builds one activity record from a detected result plus Wi-Fi parameters read at run time, and
 * posts it through the owning detector's client with the given callback. PlaceDetector.report
 * creates it and schedules it on a Handler after a delay, so the hotspot data comes from the scan
 * started just before.
 */
package com.qihoo.srautosdk;

import com.qihoo.activityrecog.QDetectedResult;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class ReportTask implements Runnable {
    private PlaceDetector owner;

    private QDetectedResult result;
    private String sceneId;
    private JSONArray trail;
    private String sessionId;
    private JSONObject extras;
    private JSONArray attachments;
    private SrAutoClient.ResultCallback callback;

    ReportTask(PlaceDetector owner, QDetectedResult result, String sceneId, JSONArray trail, String sessionId, JSONObject extras, JSONArray attachments, SrAutoClient.ResultCallback callback) {
        this.owner = owner;
        this.result = result;
        this.sceneId = sceneId;
        this.trail = trail;
        this.sessionId = sessionId;
        this.extras = extras;
        this.attachments = attachments;
        this.callback = callback;
    }

    @Override
    public final void run() {
        PlaceDetector owner = this.owner;
        QDetectedResult result = this.result;
        String sceneId = this.sceneId;
        JSONArray trail = this.trail;
        String sessionId = this.sessionId;
        JSONObject extras = this.extras;
        JSONArray attachments = this.attachments;
        SrAutoClient.ResultCallback callback = this.callback;
        // A SecurityException raised while reading location parameters or posting is swallowed, so
        // the task ends quietly without invoking the callback itself.
        try {
            SrAutoClient.ActivityRecord record = new SrAutoClient.ActivityRecord();
            // Read now, after the delay, rather than when report was called.
            record.wifi = owner.locationProvider.getLocationParams(true, false, true);

            // Category 0 sends the type unchanged; otherwise the status goes into the thousands
            // place, e.g. status 2 and type 5 give 2005, and record.type records which encoding
            // was used.
            if (result.getCategory() == 0) {
                record.action = result.getType();
                record.type = 0;
            } else {
                record.action = (result.getStatus() * 1000) + result.getType();
                record.type = 1;
            }

            record.confidence = result.getConfidence();
            record.lostActions = sceneId;
            record.bluetooth = trail;
            record.carb = sessionId;
            record.connb = extras;
            record.stack = attachments;
            record.steps = result.getStepsNum();
            record.time = result.getTime();

            // The client takes a list, here holding exactly one record.
            List list = new ArrayList();
            list.add(record);
            owner.uploader.postRequest(result, list, owner.locationProvider.getDeviceId(), callback);
        } catch (SecurityException ex) { }
    }
}
