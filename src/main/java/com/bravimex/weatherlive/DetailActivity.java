/*
 * A launch screen that waits briefly and then routes the user onward. onCreate sets an
 * edge-to-edge immersive window and picks a layout. The pager layout navigates on a tap or after
 * five seconds, through handler message 0. The logo layout navigates after one second through
 * navigateRunnable. readIntentExtras captures notification extras and logs the launch source, both
 * at creation and on each new intent. navigateNext forwards those extras to the privacy statement,
 * city search or main screen. A static instance lets finishInstance close this screen from
 * elsewhere.
 */
package com.bravimex.weatherlive;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bravimex.weatherlive.analytics.AnalyticsTracker;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.prefs.WeatherPrefs;

import java.util.ArrayList;
import java.util.List;

public class DetailActivity extends Activity implements View.OnClickListener {
	private static final String TAG = "WelcomeActivity";
	/**
	 * Message 0 is the single signal to leave this screen. It is sent by the five-second timer, by
	 * taps on a page and by clicks on the pager.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				AppLog.debug(TAG, "mHandler, LOGO_MAIN_ACTIVITY_MSG.");
				navigateNext();
			}
		}
	};
	private ViewPager viewPager;
	private ImageView[] dots;
	private LinearLayout dotsContainer;
	private boolean linkEnabled;
	/**
	 * Set by the first navigateNext call, so the timer and a tap cannot both start the next
	 * screen.
	 */
	private boolean navigated = false;
	/**
	 * Notification extras are captured by readIntentExtras and forwarded unchanged by
	 * navigateNext.
	 */
	private boolean fromNotification;
	private String notificationCityId;
	private long notificationTime;
	private boolean notificationClick24Hour;

	private SharedPreferences startupPrefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Window window = getWindow();
		// On API 21 and later, the window draws behind transparent status and navigation bars,
		// with the navigation bar hidden in immersive mode. On API 19 and 20 only a translucent
		// navigation bar is requested.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION
					| WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			window.getDecorView().setSystemUiVisibility(
					View.SYSTEM_UI_FLAG_LAYOUT_STABLE
							| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
							| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
							| View.SYSTEM_UI_FLAG_IMMERSIVE);
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(Color.TRANSPARENT);
			window.setNavigationBarColor(Color.TRANSPARENT);
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
		}
		// Kept for finishInstance and cleared in onDestroy.
		instance = this;
		startupPrefs = getSharedPreferences("startupInspectFlag",
				MODE_PRIVATE);
		linkEnabled = isLinkEnabled();
		boolean showAcLink = PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("show_ac_link", false);
		// The pager layout needs both isLinkEnabled and the show_ac_link preference to be true.
		// Otherwise the logo layout is shown.
		if (linkEnabled && showAcLink) {
			setContentView(R.layout.detail_activity);
			saveNewFunctionFlag(false);
			setupViewPager();
			handler.sendEmptyMessageDelayed(0, 5000);
		} else {
			setContentView(R.layout.detail_activity_logo);
			handler.postDelayed(navigateRunnable, 1000L);
		}
		// Reading extras after scheduling the delayed navigation works because the delay can only
		// run once onCreate has returned on the main thread.
		readIntentExtras();
		AppLog.info(TAG, "onNewIntent, onCreate:" + fromNotification);
	}

	/**
	 * Serves a fixed list of prebuilt views. Each page is added to the pager when it is created
	 * and removed when it is destroyed, and the view itself serves as the key object.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		private List<ImageView> pages;

		ImagePagerAdapter(List<ImageView> pages) {
			this.pages = pages;
		}

		@Override
		public int getCount() {
			if (pages != null && pages.size() > 0) {
				return pages.size();
			} else {
				return 0;
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Identity comparison works because instantiateItem returns the very view it added.
			return view == object;
		}

		/**
		 * Returning POSITION_NONE makes the pager rebuild every page whenever the data set changes.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(pages.get(position));
			return pages.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	private class DotsPageListener implements ViewPager.OnPageChangeListener {

		public DotsPageListener() {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int index) {
			if (dots != null) {
				for (int i = 0; i < dots.length; i++) {
					// The modulo keeps the highlighted index inside the array. With two dots, page
					// 1 highlights dot 1, and a page 2 would wrap to dot 0.
					if (i == (index % dots.length)) {
						dots[i].setBackgroundResource(R.drawable.dot_sele);
					} else {
						dots[i].setBackgroundResource(R.drawable.dot_nor);
					}
				}
			}
		}
	}

	/**
	 * Rebuilds the row of indicator dots. Each dot is a square sized by welcome_dots_layout_width,
	 * every dot after the first gets a left margin, and dot 0 starts highlighted to match the
	 * first page. dotsContainer must be set first, as setupViewPager does.
	 */
	private void createDots(int size) {
		if (dotsContainer != null) {
			dotsContainer.removeAllViews();
		}
		if (dots != null) {
			dots = null;
		}
		dots = new ImageView[size];
		for (int i = 0; i < size; i++) {
			ImageView dot = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					(int) getResources().getDimension(
							R.dimen.welcome_dots_layout_width),
					(int) getResources().getDimension(
							R.dimen.welcome_dots_layout_width));
			dots[i] = dot;
			if (i == 0) {
				dots[i].setBackgroundResource(R.drawable.dot_sele);
			} else {
				dots[i].setBackgroundResource(R.drawable.dot_nor);
				params.leftMargin = (int) getResources().getDimension(
						R.dimen.welcome_dots_layout_margin);
			}
			dot.setLayoutParams(params);
			dotsContainer.addView(dot);
		}
	}

	private ImageView createPageImage() {
		ImageView img = new ImageView(this);
		img.setScaleType(ImageView.ScaleType.FIT_XY);
		// A tap on any page sends message 0, navigating at once instead of waiting for the timer.
		img.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				handler.sendEmptyMessage(0);
			}
		});
		return img;

	}

	private void setupViewPager() {
		viewPager = findViewById(R.id.vp_welcome_main);
		viewPager.setOnClickListener(this);
		dotsContainer = findViewById(R.id.dots_container);
		List<ImageView> views = new ArrayList<ImageView>();
		ImageView page1 = createPageImage();
		ImageView page2 = createPageImage();
		views.add(page1);
		views.add(page2);
		// Dots come from the same list size as the adapter, giving each page one indicator.
		createDots(views.size());
		ImagePagerAdapter adapter = new ImagePagerAdapter(views);
		viewPager.setAdapter(adapter);
		viewPager.addOnPageChangeListener(new DotsPageListener());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first, so readIntentExtras and a later navigateNext see the new intent
		// rather than the one that started the activity.
		setIntent(intent);
		readIntentExtras();
		AppLog.info(TAG, "onNewIntent, mFromNotification:" + fromNotification);
	}

	private void readIntentExtras() {
		Intent intent = getIntent();
		if (intent != null) {
			// Missing extras fall back to false, null and 0.
			fromNotification = intent.getBooleanExtra("notification", false);
			notificationCityId = intent.getStringExtra("notification_city_id");
			notificationTime = intent.getLongExtra("notification_time", 0);
			notificationClick24Hour = intent.getBooleanExtra(
					"notification_click_24hour", false);
			String from = intent
					.getStringExtra("app_launch_from");
			// The launch source is logged as launcher when app_launch_from is missing or empty, or
			// when there is no intent.
			if (!TextUtils.isEmpty(from)) {
				AnalyticsTracker.getInstance(this).logLaunchFrom(from);
			} else {
				AnalyticsTracker.getInstance(this).logLaunchFrom(
						"launcher");
			}
		} else {
			AnalyticsTracker.getInstance(this).logLaunchFrom(
					"launcher");
		}
	}

	private Runnable navigateRunnable = new Runnable() {
		@Override
		public void run() {
			navigateNext();
		}
	};

	/**
	 * Routes to the privacy statement until privacy_statement_agree is true. After that, the
	 * add-city shortcut action goes to city search and every other action goes to the main screen.
	 */
	public void navigateNext() {
		if (navigated) {
			return;
		}
		navigated = true;
		Intent intent;
		AppLog.infoFormat(TAG, "kestrel action:%s", getIntent().getAction());
		boolean isAgree = WeatherPrefs.getBoolean(this,
				"privacy_statement_agree", false);
		String action = getIntent().getAction();
		if (!isAgree) {
			intent = new Intent(this, PrivacyStatementActivity.class);
			// The original action is passed on. Notification extras are forwarded except for the
			// add-city shortcut.
			intent.putExtra("detail_privacy_action", action);
			if (!"com.bravimex.weatherlive.ACTION_SHORTCUT_ADD_CITY".equals(action)) {
				intent.putExtra("notification",
						fromNotification);
				intent.putExtra("notification_city_id",
						notificationCityId);
				intent.putExtra("notification_time",
						notificationTime);
				intent.putExtra(
						"notification_click_24hour",
						notificationClick24Hour);
			}
			startActivity(intent);
			finish();
		} else {
			if ("com.bravimex.weatherlive.ACTION_SHORTCUT_ADD_CITY".equals(action)) {
				intent = new Intent(this, SearchCityActivity.class);
				// FLAG_ACTIVITY_NEW_TASK is set on this route only.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("extra_shortcut_add_city",
						true);
				startActivity(intent);
				finish();
			} else {
				intent = new Intent(this, DetailActivityMain.class);
				intent.putExtra("notification",
						fromNotification);
				intent.putExtra("notification_city_id",
						notificationCityId);
				intent.putExtra("notification_time",
						notificationTime);
				intent.putExtra(
						"notification_click_24hour",
						notificationClick24Hour);
				// This route leaves the activity running, and finishInstance can close it from
				// elsewhere.
				startActivity(intent);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private boolean isLinkEnabled() {
		return false;
	}

	@Override
	public void onBackPressed() {
		AppLog.debug(TAG, "onBackPressed.");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.vp_welcome_main) {
			handler.sendEmptyMessage(0);
		}
	}

	@Override
	protected void onDestroy() {
		AppLog.debug(TAG, "onDestroy.");
		super.onDestroy();
		// Removing queued message 0 keeps the five-second timer from calling navigateNext after
		// destruction.
		handler.removeMessages(0);
		instance = null;
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	private static DetailActivity instance;

	public static void finishInstance() {
		// Finishes the live instance only if it is neither destroyed nor finishing, then drops the
		// reference.
		if (instance != null && !instance.isDestroyed() && !instance.isFinishing()) {
			instance.finish();
			instance = null;
		}
	}

	/**
	 * Writes to the startupInspectFlag file, not the default preferences, and commit writes
	 * synchronously.
	 */
	private void saveNewFunctionFlag(Boolean flag) {
		SharedPreferences.Editor editor = startupPrefs.edit();
		editor.putBoolean("showNewFunctionFlag2", flag);
		editor.commit();
		AppLog.debug(TAG, "storage showNewFunctionFlag success.");
	}

}
