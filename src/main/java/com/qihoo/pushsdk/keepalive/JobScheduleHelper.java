/*
 * Turns the PushJobService component on or off. When turning it on, it schedules four persisted
 * jobs that all target that component: one periodic every 10 minutes, and three one-shot jobs
 * delayed at least 10 minutes that require charging, device idle or an unmetered network. Turning
 * it off cancels all of the app's scheduled jobs. Each step is wrapped so that a failure is
 * swallowed and does not stop the next step. Nothing happens below API 21.
 */
package com.qihoo.pushsdk.keepalive;

import android.annotation.TargetApi;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.qihoo.pushsdk.utils.LogUtils;

public class JobScheduleHelper {
    private static final String TAG = JobScheduleHelper.class.getSimpleName();

    @TargetApi(21)
    public static void enableJobs(final Context context, boolean enable) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }
        applyJobs(enable,context);
    }

    @TargetApi(21)
    private static void applyJobs(boolean enable,Context context) {
        if (Build.VERSION.SDK_INT < 21)
            return;

        // The component state is set first, and a failure here does not stop scheduling.
        try {
            setJobServiceState(context, enable);
        } catch (Throwable e) {

        }
        if (enable) {
            try {
                scheduleJobs(context);
            } catch (Throwable e) {
            }
        } else {
            try {
                ((JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE)).cancelAll();
            } catch (Throwable e) {
            }
        }
    }

    private static void setJobServiceState(Context context, boolean enable) {
        PackageManager packageManager = context
                .getPackageManager();
        ComponentName jobService = new ComponentName(
                context.getPackageName(),
                PushJobService.class.getName());
        if (packageManager != null) {
            // DONT_KILL_APP stops the change of component state from killing the app process.
            packageManager.setComponentEnabledSetting(
                    jobService,
                    enable ? PackageManager.COMPONENT_ENABLED_STATE_ENABLED
                            : PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                    PackageManager.DONT_KILL_APP
            );
        }
    }

    @TargetApi(21)
    private static void scheduleJobs(final Context context) {
        if (Build.VERSION.SDK_INT < 21) {
            return;
        }

        // Scheduling with an existing job id replaces that job, so repeated enable calls do not
        // pile up jobs.
        scheduleJob(1,context);
        scheduleJob(2,context);
        scheduleJob(3,context);
        scheduleJob(4,context);
    }

    @TargetApi(21)
    private static void scheduleJob(int jobId,Context context) {
        if (Build.VERSION.SDK_INT < 21)
            return;
        LogUtils.d(TAG, "scheduleJob(): JobId=" + jobId);

        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
           LogUtils.d(TAG, "PushJobService.schedule() jobScheduler is null");
            return;
        }

        JobInfo.Builder builder = new JobInfo.Builder(
                jobId,
                new ComponentName(context.getPackageName(),
                        PushJobService.class.getName()));

        switch (jobId) {
            case 1: {
                // 600,000 ms is 10 minutes, used here as the period and below as the minimum
                // delay.
                builder.setPeriodic(600000L);
                break;
            }
            case 2: {
                builder.setMinimumLatency(600000L);
                builder.setRequiresCharging(true);
                break;
            }
            case 3: {
                builder.setMinimumLatency(600000L);
                builder.setRequiresDeviceIdle(true);
                break;
            }
            case 4: {
                builder.setMinimumLatency(600000L);
                builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
                break;
            }
            default: {

                break;
            }
        }
        // Persisted jobs survive a reboot. The platform requires the RECEIVE_BOOT_COMPLETED
        // permission for this, and any exception thrown here is swallowed by applyJobs.
        builder.setPersisted(true);
        int result = jobScheduler.schedule(builder.build());
        // schedule() returns 1 on success and 0 on failure, so only a failure is logged here.
        if (result <= 0) {
            LogUtils.d(TAG, "KLServiceHelper.schedule() jobScheduler.schedule result <= 0");
        }
    }
}
