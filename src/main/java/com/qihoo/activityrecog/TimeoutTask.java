/*
 * Runs every minute from ActivityRecognizer.start to end a stale activity. While no car is
 * connected and lastActivityTime is set and more than 10 minutes old, it feeds Unknown with that
 * old time into the stabilizer. It then reports the current activity followed by an Unknown entry
 * at confidence 30.
 */
package com.qihoo.activityrecog;

import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

final class TimeoutTask extends TimerTask
{
  private ActivityRecognizer owner;

  TimeoutTask(ActivityRecognizer recognizer)
  {
    owner = recognizer;
  }

  @Override
  public final void run() {
    if (owner.bluetoothMonitor != null && owner.bluetoothMonitor.isBluetoothOn() && owner.bluetoothMonitor.isCarConnected()) {
      return;
    }

    long timeUpdate = owner.lastActivityTime;
    long timeNow = System.currentTimeMillis();
    // A value of 0 means no activity has been recorded yet; since lastActivityTime is not changed
    // here, the report repeats every minute until something else updates it.
    if (timeUpdate != 0 && timeNow - timeUpdate > 600000) {
      owner.stabilizer.update(QMotionActivity.kActivityUnknown, owner.lastActivityTime);
      QMotionActivity curActivity = owner.stabilizer.getCurrentActivity();
      if (owner.listener != null) {
        List<QMotionActivity> resultList = new ArrayList<>();
        resultList.add(curActivity);
        resultList.add(new QMotionActivity(QMotionActivity.kActivityUnknown, 30, owner.lastActivityTime));
        owner.listener.onActivityChanged(resultList);
      }
      if (owner.debug) {
        owner.log("Time out.");
      }
    }
  }
}
