/*
 * Receives recognized activity lists and feeds the first entry through the owning
 * ActivityRecognizer's static helpers in a fixed order: status update, handling, recording, then
 * either a change report or a pending report, then a periodic time refresh. A non-empty list is
 * dispatched afterwards even when that sequence throws; an empty list is ignored entirely.
 */
package com.qihoo.srautosdk;

import com.qihoo.activityrecog.QMotionActivity;
import com.qihoo.activityrecog.QUserPlace;

import java.util.List;

final class ActivityListener implements com.qihoo.activityrecog.ActivityRecognizer.ActivityCallback {
    private ActivityRecognizer owner;

    ActivityListener(ActivityRecognizer activityRecognizer) {
        this.owner = activityRecognizer;
    }

    @Override
    public final void onActivityChanged(List activities) {
        if (!activities.isEmpty()) {
            try {
                QMotionActivity activity = (QMotionActivity) activities.get(0);
                // A driving label becomes Other while the current place is valid and its status is
                // enter. setType acts on the list's own element, so the dispatched list carries
                // the change too.
                if (activity.getType() == QMotionActivity.kActivityDriving &&
                        ActivityRecognizer.isValidPlace(this.owner, this.owner.currentPlace) &&
                        this.owner.currentPlace.getStatus() == QUserPlace.kStatusEnter) {
                    activity.setType(QMotionActivity.kActivityOther);
                }
                ActivityRecognizer.updateStatus(this.owner);
                ActivityRecognizer.handleActivity(this.owner, activity);
                ActivityRecognizer.recordActivity(this.owner, activity);
                if (ActivityRecognizer.isActivityChanged(this.owner, activity)) {
                    ActivityRecognizer.reportActivity(this.owner, activity);
                    ActivityRecognizer.updateTime(this.owner, activity.getTime());
                } else if (ActivityRecognizer.shouldReportPending(this.owner, activity) &&
                        !this.owner.pendingActivities.isEmpty()) {
                    activity = (QMotionActivity) this.owner.pendingActivities.get(0);
                    ActivityRecognizer.reportPendingActivity(this.owner, activity);
                }
                long currentTime = System.currentTimeMillis();
                // Refreshes the stored time to now once more than 300000 ms (five minutes) have
                // passed since lastUpdateTime, whether or not anything was reported above.
                if (currentTime > this.owner.lastUpdateTime + 300000) {
                    ActivityRecognizer.updateTime(this.owner, currentTime);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            ActivityRecognizer.dispatchActivities(this.owner, activities);
        }
    }
}
