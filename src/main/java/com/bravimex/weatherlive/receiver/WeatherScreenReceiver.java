/*
 * On unlock (ACTION_USER_PRESENT), asks for a new location and then a weather update, each only
 * when the auto-update interval less one minute has passed since its own last time. On O and later
 * both are scheduled as jobs; before O the services are started directly. The two checks are
 * independent.
 */
package com.bravimex.weatherlive.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravimex.weatherlive.ads.AdPrefs;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.util.CommonUtils;

public class WeatherScreenReceiver extends BroadcastReceiver {
	private final static String TAG = WeatherScreenReceiver.class.getName();

	@Override
	public void onReceive(Context context, Intent intent) {

		String action = intent.getAction();
		AppLog.info(TAG, "action = " + action);

		// Every other action is logged and ignored.
		if (Intent.ACTION_USER_PRESENT.equals(action)) {
			long locationDur = Math.abs(System.currentTimeMillis() - CommonUtils.getLocationTime(context));
			AppLog.debug(TAG, "before location, dur:" + locationDur);
			// For example, with a 1800000 ms interval, a location fix 1750000 ms old passes the
			// 1740000 ms threshold.
			if (locationDur >= AdPrefs.getAutoUpdateDuration(context) - 60000L) {
				AppLog.debug(TAG, "ACTION_SCREEN_ON: isNeedLocation");
				AppLog.ignore("[WeatherScreenReceiver.onReceive],ACTION_SCREEN_ON: before startLocationService");
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					CommonUtils.scheduleOneShotLocation(context, 0);
				}else {
					CommonUtils.startLocationService(context, false);
				}
			}

			long updateDur = Math.abs(System.currentTimeMillis() - CommonUtils.getUpdateTime(context));
			AppLog.debug(TAG, "before update, dur:" + updateDur);
			if (updateDur >= AdPrefs.getAutoUpdateDuration(context) - 60000L) {
				AppLog.debug(TAG, "ACTION_SCREEN_ON: isNeedUpdate");
				AppLog.ignore("[WeatherScreenReceiver.onReceive],ACTION_SCREEN_ON: before startAutoUpdateService");
				if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
					CommonUtils.scheduleAutoUpdateWithId(context,null);
				}else {
					CommonUtils.startAutoUpdateForCity(context,null);
				}
			}
		}


	}

}
