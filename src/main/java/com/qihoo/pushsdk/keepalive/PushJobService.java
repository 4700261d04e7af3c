/*
 * The job target for every job JobScheduleHelper schedules. Each start calls
 * PushService.checkPushAlive on the calling thread and reports the job as already finished.
 */
package com.qihoo.pushsdk.keepalive;

import android.annotation.TargetApi;
import android.app.job.JobParameters;
import android.app.job.JobService;

import com.qihoo.pushsdk.cx.PushService;
import com.qihoo.pushsdk.utils.LogUtils;

@TargetApi(21)
public class PushJobService extends JobService {

    private static final String TAG = PushJobService.class.getSimpleName();

    public PushJobService() {
    }

    @Override
    public boolean onStartJob(final JobParameters jobParameters) {
        PushService.checkPushAlive(this);
        // Returning false tells the scheduler the work is done and no jobFinished call will
        // follow.
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        LogUtils.d(TAG, "onStopJob");
        // false means a stopped job is not rescheduled.
        return false;
    }
}
