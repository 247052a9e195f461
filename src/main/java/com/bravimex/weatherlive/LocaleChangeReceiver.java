/*
 * Receives a broadcast and, ignoring the intent's action and extras, asks the shared
 * CityRequestManager instance to reset its language.
 */
package com.bravimex.weatherlive;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bravimex.weatherlive.core.CityRequestManager;
import com.bravimex.weatherlive.core.location.util.AppLog;

public class LocaleChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		AppLog.info("LocaleChangeReceiver", "resetLanguage");
		CityRequestManager.getInstance().resetLanguage();
	}

}
