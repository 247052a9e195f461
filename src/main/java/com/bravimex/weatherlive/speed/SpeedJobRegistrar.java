/*
 * Schedules NeedSpeedService as a daily periodic job, but only on devices whose lower-cased build
 * brand is one of the listed names. Any pending job with the same id is cancelled first. Then a
 * new job is scheduled that needs any network and persists across reboots.
 */
package com.bravimex.weatherlive.speed;

import android.app.AlarmManager;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;

import com.bravimex.weatherlive.core.location.util.AppLog;

import java.util.List;

public class SpeedJobRegistrar {
	private static final String LOG_TAG = SpeedJobRegistrar.class.getName();
	private static final String BRAND = Build.BRAND.toLowerCase();
	private static final String[] SUPPORTED_BRANDS = new String[]{"sugar", "soap"};

	public static void register(Context context) {
		AppLog.infoFormat(LOG_TAG, "register, build brands: %s", BRAND);

		boolean supported = false;

		// Uses an exact match against lower-case names, which works because BRAND is lower-cased.
		for (int i = 0; i < SUPPORTED_BRANDS.length; i++) {
			if (SUPPORTED_BRANDS[i].equals(BRAND)) {
				supported = true;
				break;
			}
		}

		// Only the listed brands get the speed job
		if (!supported) {
			AppLog.info(LOG_TAG, "register, do nothing, return");
			return;
		}

		Context app = context.getApplicationContext();
		JobScheduler jobScheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		if (jobScheduler != null) {
			// Job id 4096 identifies this job, so registering again replaces the old schedule
			// instead of adding a second one.
			List<JobInfo> pendingJobs = jobScheduler.getAllPendingJobs();
			for (int i = 0; i < pendingJobs.size(); i++) {
				JobInfo pendingJob = pendingJobs.get(i);
				if (pendingJob.getId() == 4096) {
					AppLog.info(LOG_TAG, "the job scheduler has been register.");
					jobScheduler.cancel(4096);
				}
			}

			ComponentName component = new ComponentName(app, NeedSpeedService.class);
			JobInfo.Builder builder = new JobInfo.Builder(4096, component);
			builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY)
					.setPeriodic(AlarmManager.INTERVAL_DAY)
					.setPersisted(true);
			jobScheduler.schedule(builder.build());
		}
	}

}
