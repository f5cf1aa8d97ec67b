package com.tortenor.headphones.sharedutilities.metadata;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import com.tortenor.headphones.sharedutilities.content.ArticlesMetadata;

import java.util.concurrent.TimeUnit;

/**
 * Refreshes the device metadata and the articles from the server now and then while the app is
 * not in use. The refresh itself runs on the fetchers' own background tasks.
 */
public final class BackgroundFetchJobService extends JobService {

    private static final int JOB_ID = 1;
    private static final long PERIOD_MILLIS = TimeUnit.DAYS.toMillis(1);

    /**
     * Schedules the periodic job unless it is already scheduled, so repeated calls keep one job
     * and its period.
     */
    public static void schedule(Context context) {
        JobScheduler jobScheduler = (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        if (jobScheduler == null) {
            return;
        }
        for (JobInfo pending : jobScheduler.getAllPendingJobs()) {
            if (pending.getId() == JOB_ID) {
                return;
            }
        }
        JobInfo jobInfo = new JobInfo.Builder(JOB_ID, new ComponentName(context, BackgroundFetchJobService.class))
                .setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
                .setPeriodic(PERIOD_MILLIS)
                .build();
        jobScheduler.schedule(jobInfo);
    }

    /**
     * Starts both refreshes and returns false: the work goes on in the fetchers' tasks, and the
     * job is done as far as the scheduler is concerned.
     */
    @Override
    public boolean onStartJob(JobParameters params) {
        DeviceMetadata.getInstance().fetcher.loadAndRefresh();
        ArticlesMetadata.getInstance().loader.loadAndRefresh();
        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        return false;
    }
}
