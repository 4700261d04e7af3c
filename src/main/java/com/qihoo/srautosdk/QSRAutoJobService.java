/*
 * Keeps QSRAutoService running through JobScheduler: each run of the job starts the service and
 * schedules the next run, forming a chain of one-shot jobs.
 */
package com.qihoo.srautosdk;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class QSRAutoJobService extends JobService {
    public static void scheduleJob(Context context) {
        try {
            ComponentName name = new ComponentName(context, QSRAutoJobService.class);
            // Job id 0 is fixed, so scheduling again replaces any pending job with that id. The
            // job runs no sooner than 3 s and no later than 10 minutes after scheduling.
            JobInfo.Builder builder = new JobInfo.Builder(0, name);
            builder.setMinimumLatency(3000L);
            builder.setOverrideDeadline(600000L);
            JobScheduler scheduler = (JobScheduler)context.getSystemService("jobscheduler");
            scheduler.schedule(builder.build());
            Log.d("QSRAutoService", "Schedule job.");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        Intent intent = new Intent(this.getApplicationContext(), QSRAutoService.class);
        this.getApplicationContext().startService(intent);
        scheduleJob(this.getApplicationContext());
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning true asks JobScheduler to reschedule the job when the system stops it.
        return true;
    }
}
