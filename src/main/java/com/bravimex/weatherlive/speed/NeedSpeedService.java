/*
 * A periodic job pings two fixed hosts in parallel and saves the faster reachable one as the
 * network authority. onStartJob moves the work onto a task executor and returns true, so the job
 * stays open until that task calls jobFinished. chooseBestAddress submits both pings to the same
 * executor, blocks on their results, picks an address and writes it through NetworkConfig.
 */
package com.bravimex.weatherlive.speed;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.bravimex.weatherlive.core.location.NetworkConfig;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.location.util.executor.CancelableRequest;
import com.bravimex.weatherlive.core.location.util.executor.TaskExecutor;

/**
 * Quick connection settings
 *
 */
public class NeedSpeedService extends JobService {
	private static final String LOG_TAG = NeedSpeedService.class.getName();

	/**
	 * Created on the first job and reused for later ones, both for the outer task and for the two
	 * pings.
	 */
	private TaskExecutor speedExecutor;

	private boolean chooseBestAddress(TaskExecutor speedExecutor) {
		CancelableRequest<PingResult> externalRequest =
				speedExecutor.submit(new PingTask("external-node.example"), null, 2);
		CancelableRequest<PingResult> internalRequest =
				speedExecutor.submit(new PingTask("internal-node.example"), null, 2);

		PingResult externalResult = externalRequest.get();
		PingResult internalResult = internalRequest.get();
		String address = externalResult.address;
		int time = externalResult.elapsedTime;

		boolean success;
		// An elapsed time of -1 marks a failed ping. When one ping fails the other wins; when both
		// succeed the lower time wins, and a tie goes to the internal host, e.g. 30 and 30 picks
		// internal. When both fail, address stays the external one and is still saved below.
		if (externalResult.elapsedTime == -1 && internalResult.elapsedTime == -1) {
			success = false;
		} else {
			success = true;

			if (externalResult.elapsedTime == -1) {
				address = internalResult.address;
				time = internalResult.elapsedTime;
			} else if (internalResult.elapsedTime == -1) {
				address = externalResult.address;
				time = externalResult.elapsedTime;
			} else {
				if (externalResult.elapsedTime < internalResult.elapsedTime) {
					address = externalResult.address;
					time = externalResult.elapsedTime;
				} else {
					address = internalResult.address;
					time = internalResult.elapsedTime;
				}
			}
		}

		AppLog.infoFormat(LOG_TAG, "NeedSpeed ===> external address: %s, time: %d",
				externalResult.address, externalResult.elapsedTime);
		AppLog.infoFormat(LOG_TAG, "NeedSpeed ===> internal address: %s, time: %d",
				internalResult.address, internalResult.elapsedTime);
		AppLog.infoFormat(LOG_TAG, "NeedSpeed ===> best address: %s, time: %d", address, time);

		NetworkConfig.getInstance().setContext(getApplicationContext());
		NetworkConfig.getInstance().loadConfig();
		NetworkConfig.getInstance().setAuthority(address);
		NetworkConfig.getInstance().saveConfig();

		return success;
	}

	@Override
	public boolean onStartJob(final JobParameters params) {
		if (this.speedExecutor == null) {
			this.speedExecutor = new TaskExecutor();
		}

		this.speedExecutor.submit(new TaskExecutor.Job<Object>() {
			@Override
			public Object execute(TaskExecutor.TaskContext taskContext) {
				boolean success = NeedSpeedService.this.chooseBestAddress(
						NeedSpeedService.this.speedExecutor);
				// Passing !success asks the scheduler to reschedule only when both pings failed.
				NeedSpeedService.this.jobFinished(params, !success);
				return null;
			}
		}, null, 2);
		return true;
	}

	@Override
	public boolean onStopJob(JobParameters jobParameters) {
		// Returning false tells the scheduler not to reschedule a job that was stopped before it
		// finished.
		return false;
	}

}
