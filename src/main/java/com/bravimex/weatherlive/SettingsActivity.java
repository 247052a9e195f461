/*
 * Runs the app's settings screen, which is inflated from a preferences XML resource. The activity
 * itself listens for both changes and clicks on each preference it looks up. Switch changes are
 * committed to the default shared preferences and can schedule or cancel tip and forecast alarms.
 * A new temperature unit is written to a settings content provider, and on older target SDKs to a
 * shared-preferences file as well. A debounced message then asks both home-screen widgets to
 * refresh. onCreate must inflate the preferences, bind the fields and create the handler before
 * onResume refreshes the widgets from stored values.
 */
package com.bravimex.weatherlive;

import android.app.ActionBar;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.bravimex.weatherlive.appwidget.WeatherTransparentWidget;
import com.bravimex.weatherlive.appwidget.WeatherWidget;
import com.bravimex.weatherlive.analytics.ActivityTracker;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.event.TaggedValue;
import com.bravimex.weatherlive.event.ValueBox;
import com.bravimex.weatherlive.prefs.AppSettings;
import com.bravimex.weatherlive.config.ConfigPreferences;
import com.bravimex.weatherlive.tips.TipsAlarmScheduler;
import com.bravimex.weatherlive.util.CommonUtils;
import com.bravimex.weatherlive.util.StatusBarHelper;
import com.bravimex.weatherlive.widget.PrivacyPolicyDialog;
import com.common.upgrade.core.UpgradeManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SettingsActivity extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, View.OnClickListener, Preference.OnPreferenceClickListener {

	/**
	 * Kept so that an earlier network-error toast can be cancelled before a new one is shown,
	 * which stops repeated clicks from queueing toasts.
	 */
	private Toast toast;
	private SwitchPreference notificationPreference;
	private ListPreference temperatureUnitPreference;
	private SwitchPreference wifiUpdatePreference;
	private SwitchPreference autoUpdatePreference;
	private SwitchPreference tipsPreference;
	private Preference appUpgradePreference;
	private Preference aboutPreference;
	private Preference privacyPreference;
	private StatusBarHelper mStatusBarHelper;
	/**
	 * Created in onCreate. saveTemperatureUnit posts message 1001 to it to trigger the widget
	 * refresh.
	 */
	private UpdateHandler updateHandler;
	/**
	 * Set once the temperature unit changes and reset in onCreate and onDestroy. onBackPressed
	 * reads it to decide whether to post an EventBus event.
	 */
	private boolean temperatureChanged;

	/**
	 * setPackage limits the broadcast to receivers in this app's own package.
	 */
	private void sendCancelNotificationBroadcast(){
		Intent intent = new Intent();
		intent.setAction("com.bravimex.weather.NOTIFICATION_CANCEL_BROADCAST");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	private void setupActionBar() {
		ActionBar actionBar = getActionBar();

		// From Lollipop on, the standard up arrow is used with a custom icon. Older versions
		// replace the bar with a custom layout instead, and a click on its header reaches onClick.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			actionBar.setDisplayShowHomeEnabled(false);
			actionBar.setDisplayHomeAsUpEnabled(true);
			actionBar.setHomeAsUpIndicator(ContextCompat.getDrawable(this, R.drawable.settings_back_icon_light));
		} else {
			actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
			View actionBarView = getLayoutInflater().inflate(
					R.layout.actionbar_main_layout, null);
			TextView titleView = actionBarView.findViewById(R.id.action_title);
			ImageView backIcon = actionBarView.findViewById(R.id.action_back_icon);
			backIcon.setBackgroundResource(R.drawable.settings_back_icon_light);
			titleView.setTextColor(Color.WHITE);
			titleView.setText(R.string.setting_title);
			// The mask covers custom, title and home, but only custom is set. As a result, only
			// the inflated view is shown.
			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM,
					ActionBar.DISPLAY_SHOW_CUSTOM | ActionBar.DISPLAY_SHOW_TITLE | ActionBar.DISPLAY_SHOW_HOME);
			actionBar.setCustomView(actionBarView);
			actionBarView.findViewById(R.id.header_layout).setOnClickListener(this);
		}
	}

	/**
	 * Every key looked up here must exist in preferences_main with the matching preference type,
	 * or the cast or a later call fails. It has to run after addPreferencesFromResource.
	 */
	private void initPreferences() {
		// Root preferences
		PreferenceCategory root = (PreferenceCategory) findPreference("settings_root");

		// Settings
		notificationPreference = (SwitchPreference) findPreference("settings_notification");
		temperatureUnitPreference = (ListPreference) findPreference("settings_temperature_unit");
		wifiUpdatePreference = (SwitchPreference) findPreference("settings_wifi_update");
		autoUpdatePreference = (SwitchPreference) findPreference("settings_auto_update");
		tipsPreference = (SwitchPreference) findPreference("settings_tips");
		appUpgradePreference = findPreference("settings_app_upgrade");
		aboutPreference = findPreference("settings_about_us");
		privacyPreference = findPreference("settings_privacy_statement");
		privacyPreference.setSummary(getString(R.string.setting_privacy_statement_edit));
		// Both the privacy and upgrade entries route their clicks to onPreferenceClick, which
		// tells them apart by key.
		privacyPreference.setOnPreferenceClickListener(this);
		String versionName = CommonUtils.getAppVersionName(this);
		appUpgradePreference.setSummary(versionName);
		appUpgradePreference.setOnPreferenceClickListener(this);

		aboutPreference.setSummary("feedback@mail.example");
		aboutPreference.setOnPreferenceClickListener(this);

		// All five listeners point to onPreferenceChange. It handles the unit list separately and
		// treats every SwitchPreference generically by its key.
		notificationPreference.setOnPreferenceChangeListener(this);
		temperatureUnitPreference.setOnPreferenceChangeListener(this);
		wifiUpdatePreference.setOnPreferenceChangeListener(this);
		autoUpdatePreference.setOnPreferenceChangeListener(this);
		tipsPreference.setOnPreferenceChangeListener(this);

	}
	/**
	 * Opens a mailto compose screen with the app version in the body. Any exception, such as
	 * having no app that handles the intent, is caught and printed, so the settings screen stays
	 * open.
	 */
	private void sendFeedbackEmail() {
			try{
				String versionName = CommonUtils.getAppVersionName(this);
				Intent intent = new Intent(Intent.ACTION_SENDTO);
				Uri data = Uri.parse("mailto:feedback@mail.example");
				intent.setData(data);
				intent.putExtra(Intent.EXTRA_SUBJECT, "ApeWeather");
				intent.putExtra(Intent.EXTRA_TEXT, "From apeweather "+versionName+" ");
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);

			}catch (Exception e){
				e.printStackTrace();
			}
	}

	// Asks both home screen widgets to refresh
	private class UpdateHandler extends Handler {
		public UpdateHandler() {

		}

		/**
		 * The message contents are ignored. Each broadcast is explicit: setClassName targets one
		 * widget provider class, so the two widgets are updated by two separate intents.
		 */
		@Override
		public void handleMessage(Message msg) {
			Intent intent = new Intent();
			intent.setClassName(SettingsActivity.this, WeatherWidget.class.getName());
			intent.setAction("android.ape.weather.update");
			sendBroadcast(intent);
			intent = new Intent();
			intent.setClassName(SettingsActivity.this, WeatherTransparentWidget.class.getName());
			intent.setAction("android.ape.weather.update");
			sendBroadcast(intent);
		}
	}

	// Inserts the unit when the provider has no row yet, otherwise updates the existing row
	private boolean saveUnitToProvider(String unit){
		final Uri WEATHER_URI = Uri.parse("content://com.bravimex.weather3.settings.provider/settings");
		ContentResolver cr = getContentResolver();
		int _id = -1;
		Cursor cursor = cr.query(WEATHER_URI, null, null, null, null);
		if(cursor != null){
			if(cursor.getCount() > 0){
				if(cursor.moveToFirst()){
					_id = cursor.getInt(cursor.getColumnIndex("_id"));
				}
			}
			cursor.close();
		}

		ContentValues values = new ContentValues();
		values.put("temp_unit", unit);
		Uri result = null;
		boolean saved = false;
		// Exceptions from the insert are caught and treated as not saved. The update path has no
		// such guard.
		if(_id == -1){
			try{
				result = cr.insert(WEATHER_URI, values);
				if(result != null){
					saved = true;
				}
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}else{
			int updatedRows = cr.update(WEATHER_URI, values, "_id=" + _id, null);
			if(updatedRows > 0){
				saved = true;
			}
		}
		return saved;
	}


	/**
	 * The provider write happens for every target SDK. The extra shared-preferences write under
	 * "unit_preferences" only happens when the target SDK is below M.
	 */
	private void saveTemperatureUnit(String value) {
		int targetSdk = getApplicationInfo().targetSdkVersion;
		if(targetSdk < Build.VERSION_CODES.M){
			SharedPreferences sp = getSharedPreferences("unit_preferences",Context.MODE_MULTI_PROCESS | Context.MODE_WORLD_READABLE);
			SharedPreferences.Editor editor = sp.edit();
			editor.putString("settings_temperature_unit", value);
			editor.commit();
		}
		saveUnitToProvider(value);
		// Dropping any pending 1001 before re-posting it debounces the refresh. Several unit
		// changes within 500 ms therefore produce a single widget broadcast, sent 500 ms after the
		// last change.
		updateHandler.removeMessages(1001);
		updateHandler.sendEmptyMessageDelayed(1001, 500);
	}

	private void showPrivacyDialog(){
		PrivacyPolicyDialog privacyPolicyDialog = new PrivacyPolicyDialog(this);
		privacyPolicyDialog.show();
	}

	/**
	 * An event carrying 10000 is posted only if the unit changed during this visit. After that the
	 * activity always finishes.
	 */
	@Override
	public void onBackPressed() {
		if(temperatureChanged){
			EventBus.getDefault().post(new ValueBox(TaggedValue.of(10000)));
		}
		finish();

	}

	/**
	 * Some values are read through the default preferences passed in as sp, and others through
	 * AppSettings using the application context. The tips switch defaults to enabled when its key
	 * has never been stored.
	 */
	private void refreshPreferences() {
		SharedPreferences sp = getPreferenceManager().getSharedPreferences();
		Context context = getApplicationContext();

		// Enable or disable notification
		notificationPreference.setChecked(AppSettings.isNotificationEnabled(sp));

		// Temperature unit
		String temperatureUnit = AppSettings.getTemperatureUnit(context);
		temperatureUnitPreference.setValue(temperatureUnit);
		String temperatureUnitLabel = AppSettings.getTemperatureUnitName(context);
		temperatureUnitPreference.setSummary(temperatureUnitLabel);

		// Update in Wi-Fi only
		wifiUpdatePreference.setChecked(AppSettings.isWifiUpdateOnly(sp));

		// Auto update
		autoUpdatePreference.setChecked(AppSettings.isAutoUpdateEnabled(context));
		boolean isTipEnable = sp.getBoolean("settings_tips", true);
		tipsPreference.setChecked(isTipEnable);
		tipsPreference.setSummary(getString(isTipEnable ? R.string.setting_tips_enable : R.string.setting_tips_disable));
	}

	@Override
	public void onClick(View v) {
		// header_layout only exists in the custom bar built before Lollipop, so this branch only
		// runs on those versions.
		if (v.getId() == R.id.header_layout) {
			onBackPressed();
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// The mask isolates the night bits. An undefined night mode matches neither branch, so the
		// navigation bar is left as it was.
		int mode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
		Log.i("jdoe","onConfigurationChanged:"+newConfig.uiMode+";"+mode);
		if(mode == Configuration.UI_MODE_NIGHT_NO){
			CommonUtils.setLightNavigationBar(SettingsActivity.this, true);
		} else if(mode == Configuration.UI_MODE_NIGHT_YES){
			CommonUtils.setLightNavigationBar(SettingsActivity.this, false);
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setupActionBar();
		mStatusBarHelper = new StatusBarHelper(this);
		mStatusBarHelper.setTintEnabled(true);
		mStatusBarHelper.setTintColor(getResources().getColor(R.color.actionbar_bg_color));
		// This must come before initPreferences, because findPreference only finds entries once
		// the hierarchy is inflated.
		addPreferencesFromResource(R.xml.preferences_main);
		ConfigPreferences.getInstance(this);
		initPreferences();
		// saveTemperatureUnit needs this handler, and it is reached through onPreferenceChange.
		// That is why it is created inside onCreate, before any user interaction.
		updateHandler = new UpdateHandler();
		temperatureChanged = false;
		CommonUtils.setLightNavigationBar(this, !CommonUtils.isDarkMode(this));
		CommonUtils.setNavigationBarTransparent(this);

		ListView listView = getListView();
		if(listView != null){
			AppLog.debug("msmith","lv = " + listView + "lv.getLeft() = " + listView.getLeft() + "lv.getPaddingLeft() = " + listView.getPaddingLeft());
			// The left and right padding are set to zero. The footers added below sit after the
			// last preference row.
			listView.setPadding(0,listView.getTop(),0,listView.getBottom());
			listView.setFooterDividersEnabled(false);
			listView.addFooterView(getLayoutInflater().inflate(R.layout.mylayout,null));
			listView.addFooterView(getLayoutInflater().inflate(R.layout.mylayout,null));
		}

		// Registration is paired with the unregister call in onDestroy, so onMessageEvent only
		// receives events while the activity exists.
		EventBus.getDefault().register(this);
	}

	@Override
	public View onCreateView(String name, Context context, AttributeSet attrs) {
		return super.onCreateView(name, context, attrs);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		temperatureChanged = false;
		EventBus.getDefault().unregister(this);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The home button reuses the back logic, so the unit-change event is posted here too. It
		// returns true so the superclass does not handle the item again.
		case android.R.id.home: {
			onBackPressed();
		}
			return true;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Delivered on the main thread. Null boxes and null values are ignored, and only the value
	 * 10004 closes the screen.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onMessageEvent(ValueBox valueBox){
		if(valueBox == null) return;
		TaggedValue taggedValue = valueBox.value;
		if (taggedValue == null) return;
		if(taggedValue.getValue() == 10004){
			finish();
		}
	}


	@Override
	protected void onPause() {
		super.onPause();

	}

	/**
	 * Returns true in every case, so the framework also stores the new value. The unit branch and
	 * the switch branch are independent checks. For a unit change, the summary is updated, a
	 * notification refresh is broadcast, the unit is saved, the screen is refreshed and the flag
	 * is set.
	 */
	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		AppLog.debug("SettingsActivity"  , "onPreferenceChange"  );
		if (temperatureUnitPreference == preference) {
			Context context = getApplicationContext();
			String value = String.valueOf(newValue);
			String label = AppSettings.getTemperatureLabel(context, value);
			temperatureUnitPreference.setSummary(label);
			temperatureUnitPreference.setValue(value);
			AppLog.debug("SettingsActivity", "TemperatureUnit: Value = " + value);
			sendNotificationBroadcast();
			 saveTemperatureUnit(value);
			refreshPreferences();
			temperatureChanged = true;
		}

		if (preference != null) {
			if (preference instanceof SwitchPreference) {
				SharedPreferences sp = getPreferenceManager().getSharedPreferences();
				SharedPreferences.Editor editor = sp.edit();
				String key = preference.getKey();
				// For a SwitchPreference, newValue is a Boolean, so this cast holds on this path.
				boolean isChecked = (Boolean) newValue;

				AppLog.debug("SettingsActivity", "onPreferenceChange, key:" + key + ", isChecked:" + isChecked);

				editor.putBoolean(preference.getKey(), (Boolean) newValue);
				// commit writes synchronously, so the value is already stored when the alarm logic
				// below reads settings.
				editor.commit();

				// Turning notifications on schedules today's alarm. Turning them off cancels that
				// alarm and tells notification receivers to clear.
				if ("settings_notification".equals(key)) {
					if (isChecked) {
						TipsAlarmScheduler.getInstance(this).setTodayAlarm();
					} else {
						TipsAlarmScheduler.getInstance(this).cancelTodayAlarm();
						sendCancelNotificationBroadcast();
					}
				}else if("settings_auto_update".equals(key)){
					CommonUtils.startAutoUpdateForCity(getApplicationContext(),null);
				} else if ("settings_tips".equals(key)) {
					if (isChecked) {
						tipsPreference.setSummary(getString(R.string.setting_tips_enable));
					} else {
						tipsPreference.setSummary(getString(R.string.setting_tips_disable));
					}
				}

				// For either auto-update or tips, the alarms follow AppSettings.isTipsEnabled
				// rather than isChecked. Enabled sets the forecast alarm; disabled cancels both
				// the alert and forecast alarms.
				if ("settings_auto_update".equals(key) || "settings_tips".equals(key)) {
					TipsAlarmScheduler alarmScheduler = TipsAlarmScheduler.getInstance(this);
					if (AppSettings.isTipsEnabled(this)) {
						alarmScheduler.setForecastAlarm();
					} else {
						alarmScheduler.cancelAlertAlarm();
						alarmScheduler.cancelForecastAlarm();
					}
				}
			}
		}
		return true;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		// The network check only gates the upgrade query. When offline, the error toast appears
		// for any clicked entry, and about and privacy still continue below. For example, an
		// offline tap on privacy shows both the toast and the dialog.
		if (AppSettings.isNetworkConnected(getApplicationContext())) {
			if ("settings_app_upgrade".equals(preference.getKey())) {
				UpgradeManager upgradeManager = UpgradeManager.newInstance(this, "com.bravimex.weatherlive", getResources().getString(R.string.app_name));
				// The upgrade check only runs when newInstance returns a manager.
				if (upgradeManager != null) {
					upgradeManager.askForNewVersion();
				}
			}
		}else{
			if (toast != null) {
				toast.cancel();
				toast = null;
			}
			toast = Toast.makeText(
					this,
					getString(R.string.app_settings_network_error_toast),
					Toast.LENGTH_SHORT);
			toast.show();
		}
		if ("settings_about_us".equals(preference.getKey())) {
			sendFeedbackEmail();
		}else if("settings_privacy_statement".equals(preference.getKey())){
			showPrivacyDialog();
		}
		return true;
	}

	/**
	 * Like the cancel broadcast, this one is limited to this app's package.
	 */
	private void sendNotificationBroadcast() {
		AppLog.debug("SettingsActivity", "sendNotification" );
		Intent intent = new Intent();
		intent.setAction("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST");
		intent.setPackage(getPackageName());
		sendBroadcast(intent);
	}

	/**
	 * Refreshing on every resume shows values that were changed elsewhere while the screen was
	 * hidden.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		refreshPreferences();
		ActivityTracker.trackActivity(this);
	}
}
