/*
 * Shows a horizontally paged weather screen with one page per stored city, filled from cityStore
 * and rebound whenever a location or auto-update broadcast, a pull-to-refresh, a notification
 * intent or an EventBus message reports new data. WeatherPagerAdapter inflates each
 * MainWeatherPage on first use, and refreshCityWeather runs the bind* helpers over it. Page
 * selection posts staggered runnables that update the header, the indicator, the saved current
 * city and the windmills, and move the single shared ad layout into the visible page. All pages
 * share one vertical offset, scrollY, which MainHandler spreads to the others. Ads load through a
 * chain: reloadAd, configListener, countryListener, loadAds, then initAdsManager.
 */
package com.bravimex.weatherlive;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.remoteconfig.BaseCache;
import app.remoteconfig.ConfigCache;
import app.remoteconfig.CountryCache;

import com.bravimex.configelment.StringElement;
import com.bravimex.weatherlive.ads.AdConfig;
import com.bravimex.weatherlive.ads.AdLoadListener;
import com.bravimex.weatherlive.ads.AdManager;
import com.bravimex.weatherlive.ads.AdPrefs;
import com.bravimex.weatherlive.ads.LuckAdView;
import com.bravimex.weatherlive.analytics.ActivityTracker;
import com.bravimex.weatherlive.config.ConfigPreferences;
import com.bravimex.weatherlive.config.NWConfigsData;
import com.bravimex.weatherlive.core.CityRequestManager;
import com.bravimex.weatherlive.core.location.ErrorCodes;
import com.bravimex.weatherlive.core.task.listener.DetailListener;
import com.bravimex.weatherlive.core.task.listener.InfoListListener;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.model.City;
import com.bravimex.weatherlive.core.model.PageInfo;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.event.TaggedValue;
import com.bravimex.weatherlive.event.ValueBox;
import com.bravimex.weatherlive.forecast.ui.WeatherForecastActivity;
import com.bravimex.weatherlive.location.LocationHandler;
import com.bravimex.weatherlive.market.MarketManager;
import com.bravimex.weatherlive.power.WindmillView;
import com.bravimex.weatherlive.prefs.AppSettings;
import com.bravimex.weatherlive.util.DateUtils;
import com.bravimex.weatherlive.realtime.ui.WeatherRealTimeActivity;
import com.bravimex.weatherlive.settings.realtime.RealtimeSettings;
import com.bravimex.weatherlive.tips.AlertNotifier;
import com.bravimex.weatherlive.tips.TipsPreferences;
import com.bravimex.weatherlive.resources.WeatherResources;
import com.bravimex.weatherlive.adapter.DailyAdapter;
import com.bravimex.weatherlive.adapter.HourlyAdapter;
import com.bravimex.weatherlive.scroll.ScrollListener;
import com.bravimex.weatherlive.util.CommonUtils;
import com.bravimex.weatherlive.util.LocationPermissions;
import com.bravimex.weatherlive.util.StringUtils;
import com.bravimex.weatherlive.wallpaper.ui.widget.TipsImageButton;
import com.bravimex.weatherlive.widget.WeatherScrollView;
import com.bravimex.weatherlive.widget.pi.PagerIndicator;
import com.bravimex.weatherlive.widget.ptr.PullToRefreshBase;
import com.bravimex.weatherlive.widget.ptr.PullToRefreshScrollView;
import com.bumptech.glide.Glide;
import com.common.upgrade.core.CheckVersionBackgroundListener;
import com.common.upgrade.core.UpgradeManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResult;
import com.google.android.gms.location.LocationSettingsStatusCodes;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DetailActivityMain extends Activity implements View.OnClickListener {
    /**
     * Job id used to cancel the one-shot location job in onDestroy, and only when
     * startLocationService fell back to scheduling it.
     */
    private static final int JOB_ID_ONE_SHOT_LOCATION = 1004;
    /**
     * With the post-increment check in doInBackground this gives three re-requests after the first
     * one, so at most four requests are sent before the task gives up with -3.
     */
    private static final int LOAD_MAX_RETRIES = 2;
    /**
     * Counted in one-second sleeps, so each request is waited on for about 15 seconds. With
     * LOAD_MAX_RETRIES the worst case is 4 × 15 = 60 seconds.
     */
    private static final int LOAD_TIMEOUT = 15;
    /**
     * Request code passed to startResolutionForResult when the location-settings check needs user
     * action. onActivityResult only logs the result.
     */
    private static final int LOCATION_SETTINGS_REQUEST = 1234;
    /**
     * Handled by the main-looper handler built in the constructor, which hides the ad banner.
     */
    private static final int MSG_LOAD_AD_HIDE_FAIL = 2;
    /**
     * MainHandler codes. SCROLL_XY spreads one page's offset, SCROLL_READY positions newly added
     * pages, and SCROLL_PAGE resyncs every page after a page change.
     */
    private static final int MSG_NOTIFY_SCROLL_PAGE = 103;
    private static final int MSG_NOTIFY_SCROLL_READY = 102;
    private static final int MSG_NOTIFY_SCROLL_XY = 101;
    /**
     * 48 × 60 × 60 × 1000 = 172,800,000 ms. This is the wait after first use before
     * isAdEligibleByFirstUse returns true.
     */
    private static final long TWO_DAYS_MILLIS = 48 * 60 * 60 * 1000;

    private ImageView locationIcon;
    private TextView cityNameText;
    private ConfigPreferences configManager;
    private TipsImageButton settingsTipButton;
    /**
     * Shared vertical offset of the pages. The scroll listener writes it at once, and MainHandler
     * applies it to the other pages and to pages added later.
     */
    private int scrollY;
    /**
     * Pages appended by updateWeatherViews when there are more cities than pages.
     * MSG_NOTIFY_SCROLL_READY scrolls them to scrollY and then empties the list.
     */
    private List<MainWeatherPage> pendingPages;
    private TipsPreferences tipsManager;
    private LuckAdView luckAdView;
    /**
     * Set only when startLocationService threw and a one-shot job was scheduled instead, so
     * onDestroy knows to cancel that job.
     */
    private boolean oneShotLocationScheduled;
    private AlertDialog permissionDialog;
    private ViewPager viewPager;
    private WeatherPagerAdapter pagerAdapter;
    /**
     * Page list indexed like cities. initViewPager and updateWeatherViews keep one page per city,
     * and keep a single page when there are no cities.
     */
    private List<MainWeatherPage> weatherPages;
    /**
     * Read from cityStore in initFields and not reassigned in this class. Positions in it are list
     * positions, which differ from each city's stored page index.
     */
    private List<PageInfo> cities;
    private WeatherResources weatherResources;
    private WeatherDatabase cityStore;
    private CityRequestManager weatherManager;
    private Toast toast;
    private UpgradeManager upgradeManager;
    private LinearLayout adLayout;
    private RelativeLayout adContainer;
    private RelativeLayout adBannerContainer;
    private ImageView closeButton;
    private ImageView adHideIcon;
    private PagerIndicator pageIndicator;
    private NWConfigsData networkConfigs;
    private String countryId;
    private ArrayList<AdConfig> adList;
    private AdManager adsManager;
    private View statusBarView;
    private RelativeLayout cityBar;
    private boolean paused = false;
    /**
     * Position of the selected page. Page selection, notification handling and EventBus messages
     * update it, and the binding and ad code read it.
     */
    private int currentPage = 0;
    /**
     * Height of the gap above the city content. computeBlankHeight fills it once, the first time
     * it is still 0 or below, and the value is then reused for every page and for the notification
     * scroll.
     */
    private int blankHeight = 0;
    /**
     * True between a page selection and the idleRunnable that saves that page as the current city.
     * onPause saves it early if the runnable has not run yet.
     */
    private boolean currentCitySavePending = false;
    /**
     * Cache of the "show_ac_link" preference: -1 not read yet, 1 show, 0 hide. setShowAcLink and
     * shouldShowAcLink keep it in step with the stored value.
     */
    private int acLinkState = -1;
    private Handler scrollHandler = null;
    /**
     * Lets only the first lucky-ad view bound in this activity's life start the shake animation.
     */
    private boolean firstAdLoad = true;
    /**
     * False only for the first lucky-ad view created. Every later view is created with
     * setAnimating(true).
     */
    private boolean adShown = false;
    private LocalReceiver localReceiver = new LocalReceiver();
    private LocationHandler.LocationListener locationListener =
            new LocationHandler.LocationListener() {
    };
    /**
     * Notification launch data, copied out of the intent by hasNotificationIntent or onNewIntent
     * and reset by handleNotificationIntent's delayed runnables.
     */
    private boolean fromNotification = false;
    private String notificationCityId = null;
    private long notificationTime = 0L;
    /**
     * Set by onNewIntent so that the next onResume rebuilds all pages when the new intent did not
     * come from a notification.
     */
    private boolean needsReload = false;
    private boolean notificationClick24Hour = false;

    public DetailActivityMain() {
        // Main-looper handler that hides the ad banner on MSG_LOAD_AD_HIDE_FAIL. setAdVisibility
        // returns early while the ad views are still null.
        new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                AppLog.info("DetailActivityMain", "mAdHandler.handleMessage, msg:" + msg.what);
                if (msg.what == MSG_LOAD_AD_HIDE_FAIL) {
                    setAdVisibility(false);
                }
            }
        };
    }

    /**
     * Holds the activity through a WeakReference so that delayed scroll messages still queued do
     * not keep a finished activity alive. Each message is dropped once the activity has been
     * collected.
     */
    static class MainHandler extends Handler {
        WeakReference<DetailActivityMain> activity;

        MainHandler(DetailActivityMain activity) {
            this.activity = new WeakReference<DetailActivityMain>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            DetailActivityMain activity = this.activity.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                // Example: the user scrolls page 1 to y=300. Pages 0 and 2 get scrollTo(x, 300),
                // page 1 is skipped because it sent the message, and scrollY becomes 300.
                case DetailActivityMain.MSG_NOTIFY_SCROLL_XY: {
                    int scrollX = msg.arg1;
                    int scrollY = msg.arg2;
                    AppLog.debug("DetailActivityMain", "onScrollChanged handleMessage:x，" + scrollX + "y," + scrollY);
                    ScrollView scrollView = (ScrollView) msg.obj;

                    if (activity.weatherPages != null && activity.weatherPages.size() > 0) {
                        for (MainWeatherPage page : activity.weatherPages) {
                            if (page.scrollView != null && scrollView != page.scrollView) {
                                page.scrollView.scrollTo(scrollX, scrollY);
                            }
                        }

                        activity.scrollY = scrollY;
                    }
                    break;
                }
                // Moves pages created after a city was added to the shared offset, then clears the
                // list so that they are not scrolled again on a later resume.
                case DetailActivityMain.MSG_NOTIFY_SCROLL_READY: {
                    if (activity.pendingPages == null || activity.pendingPages.size() <= 0) {
                        break;
                    }
                    for (int index = 0; index < activity.pendingPages.size(); index++) {
                        MainWeatherPage page = activity.pendingPages.get(index);
                        if (activity.scrollY >= 0 && page != null && page.scrollView != null) {
                            AppLog.debug("DetailActivityMain", "Add City mScrollY:" + activity.scrollY);
                            page.scrollView.scrollTo(0, activity.scrollY);
                        }
                    }
                    activity.pendingPages.clear();
                    break;
                }
                // Sent 500 ms after a page change. Only pages whose current offset differs from
                // scrollY are moved.
                case DetailActivityMain.MSG_NOTIFY_SCROLL_PAGE: {
                    if (activity.weatherPages != null && activity.weatherPages.size() > 0) {
                        for (MainWeatherPage page : activity.weatherPages) {
                            if (page.scrollView != null) {
                                int scrollY = page.scrollView.getScrollY();
                                AppLog.debug("DetailActivityMain", "SCROLL_PAGE：scrollY" + scrollY + " activity.mScrollY," + activity.scrollY);
                                if (scrollY != activity.scrollY) {
                                    page.scrollView.scrollTo(0, activity.scrollY);
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    /**
     * The nar actions close the screen. An auto-update broadcast, or a location update with result
     * OK, rebuilds all pages.
     */
    public class LocalReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (null == intent) {
                return;
            }
            String action = intent.getAction();
            AppLog.debug("DetailActivityMain", "LocalReceiver: action = " + action);
            if ("com.add.nar".equals(action) || "com.remove.nar".equals(action)) {
                DetailActivityMain.this.finish();
            }

            // Both the auto-update broadcast and the OK location result call refreshWeatherAt(-1).
            // That takes the weatherIndex -1 path of updateWeatherViews, which resizes the page
            // list to the city list and moves to the stored current city.
            if (action.equals("com.bravimex.weather.AUTO_UPDATED_BROADCAST")) {
                DetailActivityMain.this.refreshWeatherAt( -1);
            } else if (Intent.ACTION_USER_PRESENT.equals(action)) {
                if (DetailActivityMain.this.paused) {
                    return;
                }
            } else if (action.equals("com.bravimex.weather.LOCATION_UPDATED_BROADCAST")) {
                AppLog.infoFormat("DetailActivityMain", "onReceive, action:%s", action);
                // Location results other than ErrorCodes.OK, and broadcasts without the result
                // extra, leave the pages as they are.
                if (intent.hasExtra("extra_located_code")) {
                    int result = intent.getIntExtra("extra_located_code", ErrorCodes.UNKNOWN);
                    AppLog.infoFormat("DetailActivityMain", "onReceive, action:%s, result:%d[%s]", action, result, ErrorCodes.getErrorName(result));
                    if (result == ErrorCodes.OK) {
                        DetailActivityMain.this.refreshWeatherAt( -1);
                    }
                }
            }
        }
    }

    /**
     * Registered once in onCreate and paired with unregisterLocalReceiver in onDestroy.
     */
    private void registerLocalReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.bravimex.weather.LOCATION_UPDATED_BROADCAST");
        intentFilter.addAction("com.bravimex.weather.AUTO_UPDATED_BROADCAST");
        intentFilter.addAction("com.add.nar");
        intentFilter.addAction("com.remove.nar");
        intentFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Exported, as before Android 13: nothing in the app sends the nar actions.
        CommonUtils.registerReceiver(this, localReceiver, intentFilter, Context.RECEIVER_EXPORTED);
    }

    private void unregisterLocalReceiver() {
        unregisterReceiver(localReceiver);
    }

    /**
     * Lets content draw under the status bar. adjustStatusBarHeight then sizes statusBarView to
     * the bar height so that the header starts below it.
     */
    private void setFullscreenUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            );
        }
    }

    /**
     * Looks the dimension up by name in the framework's "android" package. It returns 0 when the
     * name is missing, which makes adjustStatusBarHeight give the view zero height.
     */
    private int getDimenPixelSizeByName(String resName) {
        int resId = getResources().getIdentifier(resName, "dimen", "android");
        if (resId > 0) {
            return getResources().getDimensionPixelSize(resId);
        }
        return 0;
    }

    /**
     * first_use_time is written only while it is still 0, so the first launch's time is kept.
     * isAdEligibleByFirstUse measures its two-day wait from that time. commit writes
     * synchronously.
     */
    private void initFirstUseTime() {
        SharedPreferences prefs = getSharedPreferences("weather_data", Context.MODE_PRIVATE);
        long firstUseTime = prefs.getLong("first_use_time", 0L);
        if (0 == firstUseTime) {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putLong("first_use_time", System.currentTimeMillis());
            editor.commit();
        }

        if (0 == CommonUtils.getWeatherUsed(this)) {
            CommonUtils.setWeatherUsed(this, 1);
        }
    }

    /**
     * Automatic updates are scheduled when the current city's weather has no real-feel value.
     */
    private void scheduleUpdateIfRealFeelMissing() {
        // Only the current city is checked. A missing current city, missing weather or missing
        // condition schedules nothing.
        PageInfo current = cityStore.getCurrentCity();
        if (current != null) {
            WeatherInfo weatherInfo = cityStore.getWeatherInfo(current.getCityId());
            if (weatherInfo != null && weatherInfo.getCondition() != null
                    && isEmptyOrNull(weatherInfo.getCondition().getRealFeelValue())) {
                CommonUtils.scheduleAutoUpdate(this);
            }
        }
    }

    /**
     * Must run before initViews, because initViewPager reads cities, cityStore and weatherPages,
     * and getOffscreenPageLimit calls cities.size().
     */
    private void initFields() {
        weatherPages = new ArrayList<>();
        weatherResources = WeatherResources.getInstance();
        cityStore = WeatherDatabase.getInstance();
        weatherManager = CityRequestManager.getInstance();
        cities = cityStore.getCityList();
        configManager = ConfigPreferences.getInstance(this);
        // MainHandler runs on the looper of the creating thread, the main thread here, so scroll
        // messages touch views on the UI thread.
        scrollHandler = new MainHandler(this);
        tipsManager = TipsPreferences.getInstance(getApplicationContext());

        checkLocatedCity();
    }

    /**
     * Wires the location and settings buttons to onClick, then sets up the indicator before the
     * pager. The pager's current item triggers updatePageIndicator through the page-change
     * runnables.
     */
    private void initViews() {
        findViewById(R.id.location_button).setOnClickListener(this);
        settingsTipButton = findViewById(R.id.detail_set_tip);
        settingsTipButton.setOnClickListener(this);
        statusBarView = findViewById(R.id.status_bar_view);
        cityBar = findViewById(R.id.city_bar);
        locationIcon = findViewById(R.id.located);
        cityNameText = findViewById(R.id.city_name);
        initPageIndicator();
        initViewPager();
    }

    /**
     * Run 100 ms after each onResume. Example: with 8 cities and the current one in the middle,
     * getOffscreenPageLimit gave 3, and this raises it to 5 so that more pages stay attached.
     */
    private Runnable preloadRunnable = new Runnable() {
        @Override
        public void run() {
            int offscreen = viewPager.getOffscreenPageLimit();
            int count = (cities != null) ? cities.size() : 0;
            if (count > 5 && offscreen < 5 && !isDestroyed()) {
                AppLog.debug("DetailActivityMainDebug", "mLoadViewRunnable, offscreen:" + offscreen);
                viewPager.setOffscreenPageLimit(5);
            }
        }
    };

    private void initPageIndicator() {
        pageIndicator = findViewById(R.id.page_indicator);
        if (pageIndicator != null) {
            pageIndicator.setAutoHide(false);
            pageIndicator.setItems(0);
        }
    }

    /**
     * With zero or one page the dots are hidden by setting 0 items. Otherwise the count matches
     * weatherPages and the dot at pos is marked.
     */
    private void updatePageIndicator(final int pos) {
        if (weatherPages == null || weatherPages.size() <= 1) {
            pageIndicator.setItems(0);
        } else {
            pageIndicator.setItems(weatherPages.size());
            pageIndicator.setCurrentPosition(pos);
        }
    }

    private void checkLocatedCity() {
        cityStore.getLocatedCity();
    }

    /**
     * Examples: 3 cities gives 3. 7 cities with the current one first or last gives 5, and in the
     * middle gives 3. No cities gives 0, which ViewPager raises to its default of 1.
     */
    private int getOffscreenPageLimit() {
        int offscreen = 0;
        int currentIndex = getCurrentCityIndex();
        int lastIndex = cities.size() - 1;
        if (cities.size() >= 5) {
            if (currentIndex == 0 || currentIndex == lastIndex) {
                offscreen = 5;
            } else {
                offscreen = 3;
            }
        } else {
            offscreen = cities.size();
        }
        return offscreen;
    }

    /**
     * At least one page is created even with no cities, so the empty-state layout still shows. The
     * adapter is attached after the pages exist, and the pager opens on the stored current city.
     */
    private void initViewPager() {
        viewPager = findViewById(R.id.view_pager);
        viewPager.addOnPageChangeListener(new PageChangeListener());
        viewPager.setOffscreenPageLimit(getOffscreenPageLimit());
        int count = cities.size() > 0 ? cities.size() : 1;
        if (weatherPages != null) {
            weatherPages.clear();
        } else {
            weatherPages = new ArrayList<>();
        }

        for (int i = 0; i < count; i++) {
            MainWeatherPage page = new MainWeatherPage();
            weatherPages.add(page);
        }
        if (weatherPages != null && weatherPages.size() > 0) {
            pagerAdapter = new WeatherPagerAdapter();
            viewPager.setAdapter(pagerAdapter);
            currentPage = getCurrentCityIndex();
            viewPager.setCurrentItem(currentPage);
        }
    }

    /**
     * Posted 100 ms after a page selection, with any earlier one removed first, so that fast
     * swipes update the city header and dots only for the page the user stops on.
     */
    private Runnable syncRunnable = new Runnable() {
        @Override
        public void run() {
            updateCurrentCityHeader(currentPage);
            updatePageIndicator(currentPage);
        }
    };

    /**
     * Runs 500 ms after the last page selection. It saves that page as the current city, marks a
     * refresh as needed, broadcasts a notification update and moves the shared ad into the page.
     */
    private Runnable idleRunnable = new Runnable() {
        @Override
        public void run() {
            currentCitySavePending = false;
            CommonUtils.saveRefreshNeed(DetailActivityMain.this, true);
            refreshPage(currentPage, false, false, true);
            updateNotification();
            addAdsViewToWeatherLayout();
        }
    };
    private Handler uiHandler = new Handler();

    private class WeatherPagerAdapter extends PagerAdapter {
        /**
         * Stops the windmills on every page except position and spins those on position at a level
         * taken from windSpeed. The loop returns at the first page that is null or lacks windmill
         * views, leaving the pages after it unchanged. Float.valueOf requires windSpeed to be
         * numeric text.
         */
        void spinWindmills(int position, String windSpeed) {
            if (weatherPages != null) {
                if (position >= weatherPages.size()) {
                    return;
                }

                for (int i = 0; i < weatherPages.size(); i++) {
                    MainWeatherPage page = weatherPages.get(i);
                    if (page == null) {
                        return;
                    }
                    if (page.windmillLarge == null || page.windmillSmall == null) {
                        return;
                    }

                    if (i != position) {
                        page.windmillLarge.stopSpin();
                        page.windmillSmall.stopSpin();
                    } else {
                        Rect bound = new Rect();
                        page.scrollView.getHitRect(bound);
                        page.windmillLarge.startSpin(weatherResources.getWindLevelIcon(Float.valueOf(windSpeed)), bound);
                        page.windmillSmall.startSpin(weatherResources.getWindLevelIcon(Float.valueOf(windSpeed)), bound);
                    }
                }
            }
        }

        @Override
        public int getCount() {
            // One adapter item per MainWeatherPage, so the pager's page count follows weatherPages
            // directly.
            return (weatherPages != null) ? weatherPages.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Called for each attached page after notifyDataSetChanged. The position comes from the
         * tag set in instantiateItem. When page.setWeather reports true the page is destroyed and
         * recreated. Otherwise the view stays and a rebind is posted. Positions beyond the current
         * lists, such as a removed city, also give POSITION_NONE.
         */
        @Override
        public int getItemPosition(Object object) {
            int position = (Integer) ((View) object).getTag();
            if (weatherPages != null && position < weatherPages.size() &&
                    cities != null && position < cities.size()) {
                MainWeatherPage page = weatherPages.get(position);
                if (page != null) {
                    PageInfo city = cities.get(position);
                    WeatherInfo weatherInfo = null;
                    if (city != null) {
                        weatherInfo = cityStore.getWeatherInfo(city.getCityId());
                    }
                    if (page.setWeather(weatherInfo, true, false)) {
                        return POSITION_NONE;
                    }
                    AppLog.info("DetailActivityMain", "getItemPosition : unChange !!");
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshCityWeather(city, position);
                        }
                    });
                    return POSITION_UNCHANGED;
                }
            }

            return POSITION_NONE;
        }

        /**
         * The page's view is inflated only on first use and then reused, so destroyItem followed
         * by instantiateItem keeps its state. Each call adds a one-shot layout listener for the ad
         * gap and binds the city's weather.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            long start = System.currentTimeMillis();
            if (weatherPages != null) {
                MainWeatherPage page = weatherPages.get(position);
                if (page != null) {
                    if (!page.isInitialized()) {
                        View v = LayoutInflater.from(DetailActivityMain.this).inflate(R.layout.weather_item_container, container, false);
                        page.init(v);
                        v.setTag(Integer.valueOf(position));
                    }
                    View pageView = page.getView();
                    container.addView(pageView);
                    setWeatherViewObserver(position);
                    refreshCityWeatherAt(position);

                    AppLog.info("DetailActivityMainDebug", "instantiateItem, dur:" + (System.currentTimeMillis() - start) + ", position:" + position);
                    return pageView;
                }
            }

            return null;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View)object);
        }
    }

    /**
     * One-shot listener. Once the page's first layout has finished, heights are known, so the top
     * gap and lucky-ad margin can be measured and the ad layout moved in. The done flag plus
     * removal keep it from running twice.
     */
    private class WeatherLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        int position;
        View pageView;
        boolean done;

        WeatherLayoutListener(int pos) {
            if (weatherPages != null) {
                position = pos;
                pageView = weatherPages.get(pos).getView();
            }
            done = false;
        }

        @Override
        public void onGlobalLayout() {
            if (pageView == null || done) {
                return;
            }
            done = true;
            pageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
            adjustTopGapForAds(position);
            addAdsViewToWeatherLayout();
        }
    }

    /**
     * A new listener is added each time the page is instantiated, so every reattachment measures
     * the layout again.
     */
    public void setWeatherViewObserver(int position) {
        AppLog.info("DetailActivityMain", "setWeatherViewObserver, pagePos:" + position);

        if (weatherPages != null) {
            View pageView = weatherPages.get(position).getView();
            if (pageView != null) {
                pageView.getViewTreeObserver().addOnGlobalLayoutListener(new WeatherLayoutListener(position));
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageSelected(int pos) {
            currentPage = pos;
            uiHandler.removeCallbacks(syncRunnable);
            uiHandler.postDelayed(syncRunnable, 100L);

            uiHandler.removeCallbacks(idleRunnable);
            currentCitySavePending = true;
            uiHandler.postDelayed(idleRunnable, 500L);

            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pagerAdapter != null) {
                        updateWindmills(currentPage);
                    }
                }
            }, 200L);

            scrollHandler.sendEmptyMessageDelayed(MSG_NOTIFY_SCROLL_PAGE, 500L);
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    }

    /**
     * An empty wind speed becomes "0" before it reaches spinWindmills. Pages with no weather or
     * atmosphere data leave the windmills as they are.
     */
    private void updateWindmills(int position) {
        WeatherInfo weatherInfo = getWeatherForPosition(position);
        if (weatherInfo != null && weatherInfo.getAtmosphere() != null) {
            String windSpeed = weatherInfo.getAtmosphere().windSpeed;
            final String speed = TextUtils.isEmpty(windSpeed) ? "0" : windSpeed;
            pagerAdapter.spinWindmills(position, speed);
        }
    }

    /**
     * Returns null for positions past the city list and for cities with no stored weather.
     */
    private WeatherInfo getWeatherForPosition(int pos) {
        if (cities != null && pos < cities.size()) {
            PageInfo city = cities.get(pos);
            if (city != null) {
                return cityStore.getWeatherInfo(city.getCityId());
            }
        }
        return null;
    }

    /**
     * Matches by city id against list positions. Returns -1 for an empty id, no list or no match,
     * and updateWeatherViews then falls back to the stored current city.
     */
    private int findCityIndexById(String cityId) {
        if (cities == null || TextUtils.isEmpty(cityId)) {
            return -1;
        }
        for (int i = 0; i < cities.size(); i++) {
            if (cityId.equals(cities.get(i).getCityId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Maps a city's stored page index to its list position. Example: a city with page index 7
     * stored third in the list gives 2. Returns -1 when no city has that index.
     */
    private int findCityIndexByPageIndex(int pageIndex) {
        if (cities == null) {
            return -1;
        }
        for (int i = 0; i < cities.size(); i++) {
            if (cities.get(i).getPageIndex() == pageIndex) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Falls back to 0, the first page, when there is no current city or its page index is not in
     * the list.
     */
    private int getCurrentCityIndex() {
        PageInfo currentCity = cityStore.getCurrentCity();
        int index = 0;
        if (currentCity != null) {
            int found = findCityIndexByPageIndex(currentCity.getPageIndex());
            if (found != -1) {
                index = found;
            }
        }
        return index;
    }

    /**
     * Cached in each daily item view's tag by bindTodayAndTomorrow, so the four child views are
     * looked up only once.
     */
    private class WeatherItemViewHolder {
        ImageView icon;
        TextView description;
        TextView label;
        TextView temperature;
    }

    /**
     * With data, this shows the headline, icon, phrase, temperature, update time, lucky ad and
     * detail links. Without data it shows the empty view and placeholder text. A code that is
     * missing or not numeric falls back to 0, and an empty temperature shows as "0" after unit
     * conversion.
     */
    private void bindWeatherCard(final MainWeatherPage page, final WeatherInfo weatherInfo, int pagePos) {
        String unit = getString(R.string.temperature_unit);
        if (weatherInfo != null) {
            page.emptyView.setVisibility(View.GONE);

            if (weatherInfo.getCondition() != null && !isEmptyOrNull(weatherInfo.getCondition().getHeadlineText())) {
                page.headlineLabel.setText(weatherInfo.getCondition().getHeadlineText());
                page.headlineLabel.setVisibility(View.VISIBLE);
            } else {
                page.headlineLabel.setText("");
                page.headlineLabel.setVisibility(View.INVISIBLE);
            }

            page.weatherIcon.setVisibility(View.VISIBLE);
            int weatherCode = 0;
            if (weatherInfo.getCondition() != null && !isEmptyOrNull(weatherInfo.getCondition().accCode)) {
                try {
                    weatherCode = Integer.valueOf(weatherInfo.getCondition().accCode);
                } catch (Exception e) {
                    e.printStackTrace();
                    weatherCode = 0;
                }
            }

            // mutate() gives this drawable its own state, so the colour filter on vector icons
            // does not change other uses of the same resource.
            Drawable drawable = ContextCompat.getDrawable(this, weatherResources.getIconRes(weatherCode)).mutate();
            if (drawable instanceof VectorDrawable) {
                drawable.setColorFilter(ContextCompat.getColor(this, R.color.weather_icon_light_colors), PorterDuff.Mode.SRC_IN);
            }
            page.weatherIcon.setImageDrawable(drawable);
            page.conditionCard.setVisibility(View.VISIBLE);

            // A non-empty alert text switches the condition card to the alert background.
            // Otherwise the normal background is restored, because the page's views are reused
            // across binds.
            if (weatherInfo.getCondition() != null && !isEmptyOrNull(weatherInfo.getCondition().alertText)) {
                page.conditionCard.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_weather_condition_alert));
            } else {
                page.conditionCard.setBackground(ContextCompat.getDrawable(this, R.drawable.bg_weather_condition));
            }

            cityStore.findCityById(weatherInfo.getCityId());
            String temperature = weatherInfo.getTemperature();
            if (TextUtils.isEmpty(temperature)) {
                temperature = "0";
            }
            String displayValue = AppSettings.convertTemperatureString(temperature, DetailActivityMain.this);
            page.temperatureView.setTempValue(displayValue);

            if (!TextUtils.isEmpty(weatherInfo.getCondition().phrase)) {
                page.weatherText.setText(weatherInfo.getCondition().phrase);
            } else {
                page.weatherText.setText(weatherResources.getWeatherText(weatherCode));
            }
            String updateTime = weatherInfo.getCondition().updateMillis;
            // The update time is shown only when the stored millisecond text is positive.
            // Otherwise the page keeps whatever update text it showed before.
            if (!TextUtils.isEmpty(updateTime)) {
                long time = Long.parseLong(updateTime);
                if (time > 0) {
                    updateTime = DateUtils.formatShortDateTime(time);
                    String updateLabel = getString(R.string.updated_prefix);
                    String updateText = updateTime + " " + updateLabel;
                    page.updateTimeText.setText(updateText);
                }
            }
            // Without a condition link, or when links are off, a tap opens the real-time screen
            // and resets the realtime setting. Otherwise the link opens in the in-app browser.
            page.conditionCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (TextUtils.isEmpty(weatherInfo.getLink().condition) ||
                            !shouldShowAcLink()) {
                        WeatherRealTimeActivity.launch(DetailActivityMain.this);
                        RealtimeSettings.setRealtime(DetailActivityMain.this, false);
                    } else {
                        WeatherDetailActivity.openInBrowser(DetailActivityMain.this, getString(R.string.live_map_title), weatherInfo.getLink().condition);
                    }
                }
            });

            // The lucky ad shows only when a URL is stored and two days have passed since first
            // use.
            if (TextUtils.isEmpty(AdPrefs.getLuckAdUrl(getApplicationContext())) || !isAdEligibleByFirstUse()) {
                page.luckAdContainer.setVisibility(View.GONE);
            } else {
                // A new LuckAdView is created on every bind. The field keeps only the latest one,
                // which is the one onDestroy cancels.
                luckAdView = new LuckAdView(this);
                luckAdView.setTextView(page.luckAdText);
                luckAdView.setAnimating(adShown);
                adShown = true;
                luckAdView.bind(page.luckAdIcon, page.luckAdBackground);
                if (firstAdLoad) {
                    luckAdView.startShake(10f, 1000L);
                    firstAdLoad = false;
                }
            }

            // The detail link and the temperature tap both depend on the same condition link and
            // AC-link flag. The listener is cleared when the link is hidden so that an old URL
            // cannot be opened.
            if (TextUtils.isEmpty(weatherInfo.getLink().condition) || !shouldShowAcLink()) {
                page.detailLinkView.setVisibility(View.INVISIBLE);
                page.temperatureView.setOnClickListener(null);
            } else {
                page.detailLinkView.setVisibility(View.VISIBLE);
                page.detailLinkView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WeatherDetailActivity.openInBrowser(DetailActivityMain.this, getString(R.string.live_map_title), weatherInfo.getLink().condition);
                    }
                });
                page.temperatureView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WeatherDetailActivity.openInBrowser(DetailActivityMain.this, getString(R.string.live_map_title), weatherInfo.getLink().condition);
                    }
                });
            }
        } else {
            page.emptyView.setVisibility(View.VISIBLE);
            page.headlineLabel.setText("");
            page.headlineLabel.setVisibility(View.INVISIBLE);
            page.weatherIcon.setVisibility(View.GONE);
            page.conditionCard.setVisibility(View.INVISIBLE);
            page.temperatureView.setTempValue("--" + unit);
            page.weatherText.setText("");
            page.updateTimeText.setText("");
        }
    }

    /**
     * True only when the first page already shows weather. updateWeatherViews uses it to collapse
     * the pages to one blank page once all cities are gone.
     */
    private boolean hasWeatherPages() {
        return weatherPages != null && weatherPages.size() > 0 && weatherPages.get(0).getWeatherInfo() != null;
    }

    /**
     * Full reconcile to the stored current city without a smooth scroll. It is used by the
     * EventBus refresh message.
     */
    private void refreshCurrentPage() {
        updateWeatherViews( -1, -1, false);
    }

    private void refreshAllWeather() {
        refreshWeatherAt( -1);
    }

    /**
     * -1 reconciles all pages and smooth-scrolls to the current city. Any other value rebinds only
     * that list position.
     */
    private void refreshWeatherAt(final int index) {
        updateWeatherViews(-1, index, true);
    }

    /**
     * With weatherIndex -1 the page list is resized to the city list first. Example: 5 pages and 3
     * cities removes indices 4 and 3. 2 pages and 4 cities appends 2 pages, which are also queued
     * in pendingPages for scroll sync. A cityIndex of 0 or more selects that page, and -1 selects
     * the stored current city.
     */
    private void updateWeatherViews(int cityIndex, final int weatherIndex, boolean smoothScroll) {
        AppLog.info("DetailActivityMain", "updateWeatherDataAndView position == " + weatherIndex);

        long start = System.currentTimeMillis();

        if (weatherIndex == -1) {
            if (cities != null && cities.size() > 0 && weatherPages != null) {
                int pageSize = weatherPages.size();
                if (pageSize != cities.size()) {
                    if (pageSize > cities.size()) {
                        for (int i = pageSize - 1; i > cities.size() - 1; i--) {
                            weatherPages.remove(i);
                        }
                    } else {
                        if (pendingPages == null) {
                            pendingPages = new ArrayList<MainWeatherPage>();
                        } else {
                            pendingPages.clear();
                        }

                        int created = cities.size() - pageSize;
                        for (int i = 0; i < created; i++) {
                            MainWeatherPage page = new MainWeatherPage();
                            weatherPages.add(page);
                            pendingPages.add(page);
                        }
                    }
                }

                if (cityIndex < 0) {
                    int found = -1;
                    PageInfo currentCity = cityStore.getCurrentCity();
                    if (currentCity != null) {
                        found = findCityIndexByPageIndex(currentCity.getPageIndex());
                    }
                    if (found != -1) {
                        currentPage = found;
                    }
                } else {
                    currentPage = cityIndex;
                }

                // setCurrentItem is posted after notifyDataSetChanged, so the pager has rebuilt
                // its pages before it moves to the target.
                final int target = currentPage;
                if (viewPager != null) {
                    viewPager.getAdapter().notifyDataSetChanged();
                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            viewPager.setCurrentItem(target, smoothScroll);
                        }
                    });
                }
            } else if (hasWeatherPages()) {
                weatherPages.clear();
                MainWeatherPage page = new MainWeatherPage();
                weatherPages.add(page);
                currentPage = 0;
                if (viewPager != null) {
                    viewPager.getAdapter().notifyDataSetChanged();
                    viewPager.setCurrentItem(currentPage);
                }

                if (locationIcon != null) {
                    locationIcon.setVisibility(View.GONE);
                }

                if (cityNameText != null) {
                    cityNameText.setText("");
                }

                initPageIndicator();
            }
        } else {
            refreshCityWeatherAt(weatherIndex);
        }

        AppLog.debug("DetailActivityMainDebug", "updateWeatherDataAndView, dur:" + (System.currentTimeMillis() - start));
    }

    /**
     * Reads the notification extras only while fromNotification is false, and removes them so that
     * a later call does not read them again. Returns true for a 24-hour click, or when the
     * notification time differs from the one stored at the last notification entry. Example:
     * stored 1000, intent 1000 and no 24-hour flag gives false.
     */
    private boolean hasNotificationIntent() {
        Intent intent = getIntent();
        if (getIntent() != null && !fromNotification) {
            fromNotification = intent.getBooleanExtra("notification", false);
            notificationCityId = intent.getStringExtra("notification_city_id");
            notificationTime = intent.getLongExtra("notification_time", 0L);
            notificationClick24Hour = intent.getBooleanExtra("notification_click_24hour", false);
            intent.removeExtra("notification");
            intent.removeExtra("notification_city_id");
            intent.removeExtra("notification_time");
            intent.removeExtra("notification_click_24hour");
        }
        long lastNotifyTime = tipsManager.getLong("last_enter_from_notification_time", 0L);
        AppLog.infoFormat("DetailActivityMain", ">>>nthpower[resetWeather]lastTime:%d, notifyTime:%d", lastNotifyTime, notificationTime);
        AppLog.infoFormat("DetailActivityMain", ">>>nthpower[resetWeather]fromNotification:%s, index:%s", fromNotification, notificationCityId);
        return (fromNotification && notificationClick24Hour) ||
                (fromNotification && lastNotifyTime != notificationTime);
    }

    /**
     * Each flag picks one side effect: the scroll listener is always rebound when weather exists,
     * and the header, saved current city and dots are updated only when asked.
     */
    private void refreshPage(int index, boolean updateIndicator,
                             boolean updateHeader, boolean saveCurrentCity) {
        final WeatherInfo weatherInfo = getWeatherForPosition(index);
        if (weatherInfo != null) {
            bindScrollListener(weatherInfo, index);
        }

        if (updateHeader) {
            updateCurrentCityHeader(index);
        }

        if (saveCurrentCity) {
            setCurrentCityCode(index);
        }

        if (updateIndicator) {
            updatePageIndicator(index);
        }
    }

    /**
     * Rebinds one page from stored data. Pages that are out of range or not inflated yet are
     * skipped, because instantiateItem binds them later. A page showing the current city also
     * refreshes the header, dots and saved city.
     */
    private void refreshCityWeather(PageInfo city, int pagePos) {
        AppLog.debug("DetailActivityMain", "refreshWeather");
        if (null == weatherPages || weatherPages.size() < 1) {
            AppLog.debug("DetailActivityMain", "refreshWeather city view null !!");
            return;
        }

        if (pagePos >= weatherPages.size()) {
            AppLog.debug("DetailActivityMain", "refreshWeather position exceed weather view size !!");
            return;
        }

        MainWeatherPage page = weatherPages.get(pagePos);
        if (null == page) {
            AppLog.debug("DetailActivityMain", "refreshWeather view holder is null !!");
            return;
        }

        if (!page.isInitialized()) {
            AppLog.debug("DetailActivityMain", "refreshWeather view holder is not init !!");
            return;
        }

        WeatherInfo weatherInfo = null;
        if (city != null) {
            weatherInfo = cityStore.getWeatherInfo(city.getCityId());
        }
        // An empty condition code is replaced by "0" on the stored WeatherInfo object itself, so
        // later reads of the same object see "0".
        if (weatherInfo != null && TextUtils.isEmpty(weatherInfo.getCondition().accCode)) {
            AppLog.debug("DetailActivityMain", "refreshWeather weather type is null !!");
            weatherInfo.getCondition().accCode = String.valueOf(0);
        }

        // Ends the pull-to-refresh spinner whenever fresh data is bound, including after a
        // RefreshTask finishes.
        if (page.refreshView.isRefreshing()) {
            page.refreshView.onRefreshComplete();
        }

        setHeaderClickToScroll(page);
        page.setWeather(weatherInfo, false, true);
        bindRefresh(page, city);
        bindWeatherCard(page, weatherInfo, pagePos);
        bindTodayAndTomorrow(page, weatherInfo);
        bindHourlyForecast(page, weatherInfo);
        bindTimeAndForecast(page, weatherInfo);
        bindSuggestionIndices(page, weatherInfo);
        bindDetailMetrics(page, weatherInfo);
        bindWind(page, weatherInfo, pagePos);
        bindLogo(page, weatherInfo);

        if (pagePos == currentPage) {
            refreshPage(pagePos, true, true, true);
        }
    }

    /**
     * Math.abs keeps a clock set back from counting as elapsed time. Example: first use 30 hours
     * ago gives 108,000,000 < 172,800,000, so the result is false. A stored 0 is also treated as
     * newly installed and gives false.
     */
    private boolean isAdEligibleByFirstUse() {
        SharedPreferences prefs = getSharedPreferences("weather_data", Context.MODE_PRIVATE);
        long firstUseTime = prefs.getLong("first_use_time", 0L);
        long dur = Math.abs(System.currentTimeMillis() - firstUseTime);
        boolean newlyInstalled = (0 == firstUseTime || dur < TWO_DAYS_MILLIS);
        AppLog.info("DetailActivityMain", "firstUseTime:" + new Date(firstUseTime).toString() + "\nDur:" + dur);
        return !newlyInstalled;
    }

    /**
     * Fills the caller's list in place with 10 blank entries. When given null it only fills a new
     * local list, so callers pass a list that already exists.
     */
    private void fillEmptyForecast(List<WeatherInfo.DailyForecast> forecasts) {
        if (null == forecasts) {
            forecasts = new ArrayList<>();
        } else {
            forecasts.clear();
        }
        for (int i = 0; i < 10; i++) {
            forecasts.add(new WeatherInfo.DailyForecast());
        }
    }

    /**
     * Pads the forecast to 10 days. Example: 7 entries whose last date is D get padding dated D+1,
     * D+2 and D+3 days. The day step stays within int range because (i + 1) is at most 10. Padding
     * has date 0 when the last date is not positive.
     */
    private void bindTimeAndForecast(MainWeatherPage page, WeatherInfo weatherInfo) {
        List<WeatherInfo.DailyForecast> forecasts = new ArrayList<>();
        String timeZone = TimeZone.getDefault().getID();
        if (weatherInfo != null) {
            ArrayList<WeatherInfo.DailyForecast> dailyForecasts = weatherInfo.getDailyForecasts();
            // Uses the location's time zone when one is present, otherwise the device default, so
            // that day labels follow the city.
            if (weatherInfo.getLocation() != null && !StringUtils.isNullOrEmptyText(weatherInfo.getLocation().timeZone)) {
                timeZone = weatherInfo.getLocation().timeZone;
            }
            if (null != dailyForecasts && dailyForecasts.size() > 0) {
                forecasts.addAll(dailyForecasts);
                if (forecasts.size() < 10) {
                    int size = forecasts.size();
                    for (int i = 0; i < 10 - size; i++) {
                        WeatherInfo.DailyForecast padding = new WeatherInfo.DailyForecast();
                        if (size > 0) {
                            long date = forecasts.get(size - 1).date;
                            if (date > 0) {
                                padding.date = date + (i + 1) * 24 * 60 * 60 * 1000;
                            }
                        }
                        forecasts.add(padding);
                    }
                }
                page.dailyCard.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WeatherForecastActivity.launch(DetailActivityMain.this);
                    }
                });
            } else {
                fillEmptyForecast(forecasts);
            }
        } else {
            fillEmptyForecast(forecasts);
        }
        bindDailyForecast(page, forecasts, timeZone);
    }

    /**
     * The shared minimum and maximum come from every entry, placeholders included. parseIntSafe
     * decides what an empty value contributes. The adapter is created once, later calls only
     * replace its data, and every call attaches the item links to this list, or removes them.
     */
    private void bindDailyForecast(MainWeatherPage page, final List<WeatherInfo.DailyForecast> forecasts, String timeZone) {
        RecyclerView dailyRecyclerView = page.dailyList;

        WeatherInfo.DailyForecast firstForecast = forecasts.get(0);
        int maxTemp = StringUtils.parseIntSafe(firstForecast.highTemperature);
        int minTemp = StringUtils.parseIntSafe(firstForecast.lowTemperature);
        for (WeatherInfo.DailyForecast forecast : forecasts) {
            int high = StringUtils.parseIntSafe(forecast.highTemperature);
            int low = StringUtils.parseIntSafe(forecast.lowTemperature);
            if (high > maxTemp) {
                maxTemp = high;
            }

            if (low < minTemp) {
                minTemp = low;
            }
        }

        // The layout manager and adapter are created only on the first bind. Later binds keep the
        // scroll state and only pass new data to the adapter.
        if (dailyRecyclerView.getLayoutManager() == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            dailyRecyclerView.setLayoutManager(layoutManager);
        }

        DailyAdapter adapter = (DailyAdapter) dailyRecyclerView.getAdapter();
        if (adapter == null) {
            adapter = new DailyAdapter(this, forecasts,
                    minTemp, maxTemp, 5.5f, timeZone);
            dailyRecyclerView.setAdapter(adapter);
        } else {
            adapter.updateData(forecasts,
                    minTemp, maxTemp);
        }
        if (shouldShowAcLink()) {
            adapter.setOnItemClickListener(new DailyAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    if (forecasts != null && position < forecasts.size()) {
                        WeatherInfo.DailyForecast forecast = forecasts.get(position);
                        if (!TextUtils.isEmpty(forecast.link)) {
                            WeatherDetailActivity.openInBrowser(DetailActivityMain.this,
                                    getString(R.string.daily_forecast_title), forecast.link);
                        }
                    }
                }
            });
        } else {
            adapter.setOnItemClickListener(null);
        }
    }

    /**
     * Hides the hourly card when there is no weather, an empty list, or a first timestamp that is
     * not positive. Otherwise the list is inflated on demand, and the chart or list is shown
     * according to the page's mode.
     */
    private void bindHourlyForecast(MainWeatherPage page, final WeatherInfo weatherInfo) {
        if (weatherInfo == null) {
            page.hourlyCard.setVisibility(View.GONE);
            return;
        }
        ArrayList<WeatherInfo.HourlyForecast> forecasts = weatherInfo.getHourlyForecasts();
        if (forecasts == null || forecasts.size() < 1) {
            page.hourlyCard.setVisibility(View.GONE);
            return;
        }

        long now = System.currentTimeMillis();
        long ts = forecasts.get(0).timestamp;
        if (ts <= 0) {
            page.hourlyCard.setVisibility(View.GONE);
            return;
        }

        page.hourlyCard.setVisibility(View.VISIBLE);
        page.inflateHourlyList();
        page.setHourlyVisible(true);

        // The chart is shown only in chart mode. The list is bound below only when the page
        // reports the hourly section as shown.
        if (page.isHourlyShown()) {
            if (page.isChartMode()) {
                page.chartView.setVisibility(View.VISIBLE);
            } else {
                page.chartView.setVisibility(View.GONE);
            }
        }

        if (TextUtils.isEmpty(weatherInfo.getLink().hourly) ||
                !shouldShowAcLink()) {
            page.hourlySourceLink.setVisibility(View.GONE);
        } else {
            page.hourlySourceLink.setVisibility(View.VISIBLE);
            page.hourlySourceLink.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    WeatherDetailActivity.openInBrowser(DetailActivityMain.this,
                            getString(R.string.hourly_forecast_title), weatherInfo.getLink().hourly);
                }
            });
        }

        if (page.isHourlyShown()) {
            bindHourlyList(page, weatherInfo, now);
        }
    }

    /**
     * Copies the hourly entries and inserts a blank entry as a sunrise or sunset marker between
     * the two hours that straddle that time, with hours compared as text. Example: hours "05" then
     * "06" with sunrise "05:20" insert a marker after "05". If the current hour is "05" and now is
     * "05:40", the current index moves to the marker.
     */
    private void bindHourlyList(MainWeatherPage page, final WeatherInfo weatherInfo, long now) {
        List<WeatherInfo.HourlyForecast> forecasts = weatherInfo.getHourlyForecasts();
        ArrayList<WeatherInfo.HourlyForecast> allForecast = new ArrayList<>();
        // currentTime is the date and hour in the city's time zone. Each entry whose formatted
        // date and hour match it becomes the current entry.
        String currentTime = DateUtils.formatDateHourInZone(weatherInfo.getLocation().timeZone, now);
        String sunrise = null;
        String sunset = null;
        String sunriseHour = null;
        String sunsetHour = null;
        if (!TextUtils.isEmpty(weatherInfo.getAstronomy().sunrise)) {
            // Sunrise and sunset are converted to 24-hour "HH:mm" text. Only a result that splits
            // into exactly two parts yields an hour for placing markers.
            sunrise = DateUtils.toTwentyFourHourTime(weatherInfo.getAstronomy().sunrise);
            String[] split = sunrise.split(":");
            if (split.length == 2) {
                sunriseHour = split[0];
            }
        }
        if (!TextUtils.isEmpty(weatherInfo.getAstronomy().sunset)) {
            sunset = DateUtils.toTwentyFourHourTime(weatherInfo.getAstronomy().sunset);
            String[] split = sunset.split(":");
            if (split.length == 2) {
                sunsetHour = split[0];
            }
        }

        String nowTime = DateUtils.formatHourMinute(now);
        int sunriseIndex = -1;
        int sunsetIndex = -1;
        int currentIndex = -1;
        for (int i = 0; i < forecasts.size(); i++) {
            allForecast.add(forecasts.get(i));

            long timestamp = forecasts.get(i).timestamp;
            String forecastHour = DateUtils.formatHour(timestamp);
            String nextHour = null;
            if (i < forecasts.size() - 1) {
                nextHour = DateUtils
                        .formatHour(forecasts.get(i + 1).timestamp);
            }

            if (DateUtils.formatDateHour(timestamp).equals(currentTime)) {
                currentIndex = allForecast.size() - 1;
                page.setCurrentTime(currentTime);
            }

            // A sunrise or sunset marker needs a following hour and both the sunrise and sunset
            // hours. Without them the entry is added with no marker.
            if (TextUtils.isEmpty(nextHour) || sunriseHour == null ||
                    sunsetHour == null) {
                continue;
            }

            // An empty entry marks the sunrise or sunset slot between two hours
            if (forecastHour.compareTo(sunriseHour) <= 0 &&
                    nextHour.compareTo(sunriseHour) > 0) {
                allForecast.add(new WeatherInfo.HourlyForecast());
                sunriseIndex = allForecast.size() - 1;
                if (currentIndex == sunriseIndex - 1) {
                    if (nowTime.compareTo(sunrise) > 0) {
                        if (i < forecasts.size() - 1) {
                            currentIndex = sunriseIndex;
                        }
                    }
                }
                continue;
            }

            if (forecastHour.compareTo(sunsetHour) <= 0 &&
                    nextHour.compareTo(sunsetHour) > 0) {
                allForecast.add(new WeatherInfo.HourlyForecast());
                sunsetIndex = allForecast.size() - 1;
                if (currentIndex == sunsetIndex - 1) {
                    if (nowTime.compareTo(sunset) > 0) {
                        if (i < forecasts.size() - 1) {
                            currentIndex = sunsetIndex;
                        }
                    }
                }
            }
        }

        RecyclerView hourRecyclerView = page.hourlyList;
        if (hourRecyclerView.getLayoutManager() == null) {
            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(RecyclerView.HORIZONTAL);
            hourRecyclerView.setLayoutManager(layoutManager);
        }

        // The adapter is created once. Later binds pass the rebuilt list, marker positions and
        // times to updateData and then redraw all items.
        if (hourRecyclerView.getAdapter() == null) {
            HourlyAdapter adapter = new HourlyAdapter(this, allForecast, sunriseIndex,
                    sunsetIndex, currentIndex, sunrise, sunset, weatherInfo.getLocation().timeZone, 5.5f);
            hourRecyclerView.setAdapter(adapter);
        } else {
            ((HourlyAdapter) hourRecyclerView.getAdapter()).updateData(allForecast, sunriseIndex,
                    sunsetIndex, currentIndex, sunrise, sunset, weatherInfo.getLocation().timeZone, 5.5f);
            hourRecyclerView.getAdapter().notifyDataSetChanged();
        }

        // Scrolls so that one entry before the current one stays visible. A current index of -1 or
        // 0 gives a negative value, which is clamped to 0.
        int scrollPosition = currentIndex - 1;
        hourRecyclerView.scrollToPosition(scrollPosition > 0 ? scrollPosition : 0);
    }

    /**
     * Fills the today and tomorrow slots from the store's two-day forecast. Entry i goes into
     * layout i. A wrapper that already holds exactly one child reuses it. Otherwise it is emptied
     * and re-inflated. A condition code of 0 shows "--" for text and temperature.
     */
    private void bindTodayAndTomorrow(MainWeatherPage page, final WeatherInfo weatherInfo) {
        ArrayList<WeatherInfo.DailyForecast> forecasts = cityStore.getTodayAndTomorrowForecast(weatherInfo);
        List<LinearLayout> dailyViews = new ArrayList<>();
        dailyViews.add(page.todayLayout);
        dailyViews.add(page.tomorrowLayout);
        for (int i = 0; i < forecasts.size(); i++) {
            LinearLayout wrapper = dailyViews.get(i);
            View dailyView = null;
            if (wrapper.getChildCount() == 1) {
                dailyView = wrapper.getChildAt(0);
            } else {
                wrapper.removeAllViews();
                dailyView = LayoutInflater.from(this).inflate(R.layout.weather_item, wrapper, false);
                wrapper.addView(dailyView);
            }

            WeatherItemViewHolder holder = null;
            if(null == dailyView.getTag()){
                holder = new WeatherItemViewHolder();
                holder.icon = dailyView.findViewById(R.id.weather_item_card_icon);
                holder.description = dailyView.findViewById(R.id.weather_item_card_description);
                holder.label = dailyView.findViewById(R.id.detail_weather_item_label);
                holder.temperature = dailyView.findViewById(R.id.weather_item_card_temperature);
                dailyView.setTag(holder);
            }else{
                holder = (WeatherItemViewHolder)dailyView.getTag();
            }

            WeatherInfo.DailyForecast forecast = forecasts.get(i);
            int weatherCode = 0;
            if (forecast.accCode != null && !forecast.accCode.isEmpty()) {
                weatherCode = Integer.valueOf(forecast.accCode);
            }

            Drawable drawable = getResources().getDrawable(weatherResources.getIconRes(weatherCode)).mutate();
            if (drawable instanceof VectorDrawable) {
                // Vector icons are tinted with the line colour for that condition code. Mutating
                // first keeps the tint from affecting other uses of the drawable.
                drawable.setColorFilter(getResources().getColor(weatherResources.getLineColor(weatherCode)), PorterDuff.Mode.SRC_IN);
            }
            holder.icon.setImageDrawable(drawable);

            if (weatherCode != 0) {
                if (!TextUtils.isEmpty(forecast.codePhrase)) {
                    holder.description.setText(forecast.codePhrase);
                } else {
                    holder.description.setText(weatherResources.getWeatherText(weatherCode));
                }

                String tempRange = weatherResources.getRangeText(formatValue(forecast.lowTemperature),
                        formatValue(forecast.highTemperature));
                String unit = getString(R.string.temperature_unit);
                holder.temperature.setText(tempRange + unit);
            } else {
                holder.description.setText("--");
                String unit = getString(R.string.temperature_unit);
                holder.temperature.setText("--" + unit);
            }

            if (i == 0) {
                holder.label.setText(getString(R.string.label_detail_today));
            } else if (i == 1) {
                holder.label.setText(getString(R.string.label_detail_tomorrow));
            }
        }
    }

    /**
     * Builds four texts where an empty value or the text "null" shows "--" with its unit. Example:
     * pressure "1013" goes through formatIntegerWithUnit with "mb", and a missing visibility gives
     * "-- km". One listener is shared by all four items when a condition link is shown.
     */
    private void bindDetailMetrics(MainWeatherPage page, final WeatherInfo weatherInfo) {
        page.detailsCard.setVisibility(View.VISIBLE);
        String barometer = "";
        String humidity = "-- %";
        String rainfall = "";
        String visibility = "";

        String noValue = "--";
        if (null != weatherInfo) {
            String pressure = weatherInfo.getAtmosphere().pressure;
            String pressureUnit = "mb";
            if (!TextUtils.isEmpty(pressure) && !"null".equals(pressure)) {
                barometer = AppSettings.formatIntegerWithUnit(weatherInfo.getAtmosphere().pressure, pressureUnit);
            } else {
                barometer = String.format(Locale.getDefault(), "%s %s", noValue, pressureUnit);
            }

            String humidityValue = weatherInfo.getAtmosphere().humidity;
            if (!TextUtils.isEmpty(humidityValue) && !"null".equals(humidityValue)) {
                // In the locale named by ARABIC_LOCALE the percent sign is placed before
                // the number.
                if (Locale.getDefault().getLanguage().equals(AppSettings.ARABIC_LOCALE.getLanguage())) {
                    humidity = "%" + AppSettings.formatIntegerValue(weatherInfo.getAtmosphere().humidity);
                } else {
                    humidity = weatherInfo.getAtmosphere().humidity + "%";
                }
            }

            String precipitationValue = weatherInfo.getAtmosphere().precipitation;
            String rainfallUnit = "mm";
            if (!TextUtils.isEmpty(precipitationValue) && !"null".equals(precipitationValue)) {
                rainfall = AppSettings.formatDecimalWithUnit(weatherInfo.getAtmosphere().precipitation, rainfallUnit);
            } else {
                rainfall = String.format(Locale.getDefault(), "%s %s", noValue, rainfallUnit);
            }

            final String visibilityUnit = "km";
            final String visibilityValue = weatherInfo.getAtmosphere().visibility;
            if (!TextUtils.isEmpty(visibilityValue) && !"null".equals(visibilityValue)) {
                visibility = AppSettings.formatDecimalWithUnit(weatherInfo.getAtmosphere().visibility, visibilityUnit);
            } else {
                visibility = String.format(Locale.getDefault(), "%s %s", noValue, visibilityUnit);
            }

            if (TextUtils.isEmpty(weatherInfo.getLink().condition) ||
                    !shouldShowAcLink()) {
                page.pressureItem.setDetailClickListener(null);
                page.humidityItem.setDetailClickListener(null);
                page.precipitationItem.setDetailClickListener(null);
                page.visibilityItem.setDetailClickListener(null);
            } else {
                DetailClickListener listener = new DetailClickListener(weatherInfo.getLink().condition);
                page.pressureItem.setDetailClickListener(listener);
                page.humidityItem.setDetailClickListener(listener);
                page.precipitationItem.setDetailClickListener(listener);
                page.visibilityItem.setDetailClickListener(listener);
            }
        } else {
            barometer = String.format(Locale.getDefault(), "%s %s", noValue, "mb");
            rainfall = String.format(Locale.getDefault(), "%s %s", noValue, "mm");
            visibility = String.format(Locale.getDefault(), "%s %s", noValue, "km");
            page.pressureItem.setDetailClickListener(null);
            page.humidityItem.setDetailClickListener(null);
            page.precipitationItem.setDetailClickListener(null);
            page.visibilityItem.setDetailClickListener(null);
        }

        page.pressureItem.setContent(barometer);
        page.humidityItem.setContent(humidity);
        page.precipitationItem.setContent(rainfall);
        page.visibilityItem.setContent(visibility);
    }

    /**
     * Logo text and image are shown or hidden separately. A tap opens the logo URL only when that
     * URL is set and links are enabled. Without weather, the whole logo block is hidden.
     */
    private void bindLogo(MainWeatherPage page, final WeatherInfo weatherInfo) {
        if (null != weatherInfo) {
            if (!TextUtils.isEmpty(weatherInfo.getCondition().logoText)) {
                page.logoLayout.setVisibility(View.VISIBLE);
                page.logoText.setText(weatherInfo.getCondition().logoText);
            } else {
                page.logoLayout.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(weatherInfo.getCondition().logoImage)) {
                page.logoImage.setVisibility(View.VISIBLE);
                Glide.with(this).load(weatherInfo.getCondition().logoImage).into(page.logoImage);
            } else {
                page.logoImage.setVisibility(View.GONE);
            }

            if (TextUtils.isEmpty(weatherInfo.getCondition().logo) ||
                    !shouldShowAcLink()) {
                page.logoLayout.setOnClickListener(null);
            } else {
                page.logoLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        WeatherDetailActivity.openInBrowser(DetailActivityMain.this, "", weatherInfo.getCondition().logo);
                    }
                });
            }
        } else {
            page.logoLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Missing direction or speed become "0". Integer.valueOf and Float.valueOf then need numeric
     * text. The windmills spin only on the current page. Other pages start when selected through
     * updateWindmills.
     */
    private void bindWind(MainWeatherPage page, WeatherInfo weatherInfo, int pagePos) {
        if (weatherInfo != null) {
            String direction = weatherInfo.getAtmosphere().windDirection;
            String speed = "0";
            if (direction == null || direction.isEmpty()) {
                direction = "0";
            }
            String windSpeed = weatherInfo.getAtmosphere().windSpeed;
            if (windSpeed != null && !windSpeed.isEmpty()) {
                speed = windSpeed;
            }
            // The direction number is turned into a name and the speed into a level text by
            // WeatherResources, and both are placed into localized format strings.
            String directionText = getResources().getString(R.string.wind_direction_format,
                    weatherResources.getWindDirectionName(Integer.valueOf(direction).intValue()));
            String speedText = getResources().getString(R.string.wind_speed_format,
                    weatherResources.getWindLevelText(Float.valueOf(speed).floatValue()));
            page.windDirectionText.setText(directionText);
            page.windSpeedText.setText(speedText);
            if (pagePos == currentPage) {
                Rect bound = new Rect();
                page.scrollView.getHitRect(bound);
                page.windmillLarge.startSpin(weatherResources.getWindLevelIcon(Float.valueOf(speed)), bound);
                page.windmillSmall.startSpin(weatherResources.getWindLevelIcon(Float.valueOf(speed)), bound);
            }

            if (!TextUtils.isEmpty(weatherInfo.getLink().condition) && shouldShowAcLink()) {
                WindClickListener listener = new WindClickListener(weatherInfo.getLink().condition);
                page.windDirectionText.setOnClickListener(listener);
                page.windSpeedText.setOnClickListener(listener);
            } else {
                page.windDirectionText.setOnClickListener(null);
                page.windSpeedText.setOnClickListener(null);
            }
        } else {
            page.windDirectionText.setText("");
            page.windSpeedText.setText("");
            page.windmillLarge.setOnClickListener(null);
            page.windmillSmall.setOnClickListener(null);
            page.windDirectionText.setOnClickListener(null);
            page.windSpeedText.setOnClickListener(null);
        }
    }

    /**
     * The suggestion block may hide the index card, but the condition block runs afterwards and
     * shows it again whenever a condition is present. An item whose brief is empty is not updated,
     * so it keeps its earlier text.
     */
    private void bindSuggestionIndices(MainWeatherPage page, WeatherInfo weatherInfo) {
        if (null != weatherInfo) {
            WeatherInfo.SuggestionInfo suggestion = weatherInfo.getSuggestion();
            if (suggestion != null && suggestion.exists != 0) {
                page.indexCard.setVisibility(View.VISIBLE);

                if (!TextUtils.isEmpty(suggestion.travelBrief)) {
                    page.travelItem.setContent(weatherResources.getDescriptionFor(suggestion.travelBrief));
                }

                if (!TextUtils.isEmpty(suggestion.fluBrief)) {
                    page.fluItem.setContent(weatherResources.getSummaryFor(suggestion.fluBrief));
                }

                if (!TextUtils.isEmpty(suggestion.sportBrief)) {
                    page.sportItem.setContent(weatherResources.getSourceFor(suggestion.sportBrief));
                }

                if (TextUtils.isEmpty(weatherInfo.getLink().suggestion) ||
                        !shouldShowAcLink()) {
                    page.travelItem.setDetailClickListener(null);
                    page.fluItem.setDetailClickListener(null);
                    page.sportItem.setDetailClickListener(null);
                } else {
                    SuggestionClickListener listener = new SuggestionClickListener(weatherInfo.getLink().suggestion);
                    page.travelItem.setDetailClickListener(listener);
                    page.fluItem.setDetailClickListener(listener);
                    page.sportItem.setDetailClickListener(listener);
                }
            } else {
                page.indexCard.setVisibility(View.GONE);
            }

            WeatherInfo.ConditionInfo condition = weatherInfo.getCondition();
            if (condition != null) {
                page.indexCard.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(condition.getUvIndexText())) {
                    page.uvIndexItem.setContent(condition.getUvIndexText());
                }

                if (TextUtils.isEmpty(weatherInfo.getLink().suggestion) ||
                        !shouldShowAcLink()) {
                    page.uvIndexItem.setDetailClickListener(null);
                } else {
                    SuggestionClickListener listener = new SuggestionClickListener(weatherInfo.getLink().suggestion);
                    page.uvIndexItem.setDetailClickListener(listener);
                }
            }
        } else {
            page.indexCard.setVisibility(View.VISIBLE);
            page.travelItem.setContent("--");
            page.fluItem.setContent("--");
            page.sportItem.setContent("--");
            page.uvIndexItem.setContent("--");
            page.travelItem.setDetailClickListener(null);
            page.fluItem.setDetailClickListener(null);
            page.sportItem.setDetailClickListener(null);
            page.uvIndexItem.setDetailClickListener(null);
        }
    }

    /**
     * The listener is replaced on every bind, so a pull always refreshes the city bound most
     * recently to this page.
     */
    private void bindRefresh(MainWeatherPage page, final PageInfo city) {
        final PullToRefreshScrollView refresh = page.refreshView;
        refresh.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<WeatherScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<WeatherScrollView> base) {
                refreshFromPull(refresh, city);
            }
        });
    }

    /**
     * Opens its stored URL under the live-map title. It is shared by the four detail-metric items.
     */
    private class DetailClickListener implements View.OnClickListener {
        private String url;

        DetailClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            WeatherDetailActivity.openInBrowser(DetailActivityMain.this,
                    getString(R.string.live_map_title), url);
        }
    }

    /**
     * Opens its stored URL under the seasonal-trends title. It is used by the suggestion and UV
     * index items.
     */
    private class SuggestionClickListener implements View.OnClickListener {
        private String url;

        SuggestionClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            WeatherDetailActivity.openInBrowser(DetailActivityMain.this,
                    getString(R.string.seasonal_trends_title), url);
        }
    }

    /**
     * Opens its stored URL under the live-map title. It is attached to the wind direction and wind
     * speed texts.
     */
    private class WindClickListener implements View.OnClickListener {
        private String url;

        WindClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View view) {
            WeatherDetailActivity.openInBrowser(DetailActivityMain.this,
                    getString(R.string.live_map_title), url);
        }
    }

    /**
     * Nothing is attached while ads are available and the feature flag is on, so page offsets are
     * then not shared. Otherwise each scroll stores the offset at once and debounces the
     * broadcast: earlier queued messages are removed, so only the last offset within 200 ms
     * reaches the other pages.
     */
    private void bindScrollListener(final WeatherInfo weatherInfo, int pagePos) {
        if (configManager.isAdAvailable() && CommonUtils.isFeatureEnabled()) {
            return;
        }

        if (weatherPages == null || pagePos >= weatherPages.size()) {
            return;
        }

        final MainWeatherPage page = weatherPages.get(pagePos);
        if (page == null) {
            return;
        }

        if (page.scrollView == null) {
            return;
        }

        // Scroll position is synced to the other pages through the handler
        page.scrollView.setScrollViewListener(new ScrollListener() {
            @Override
            public void onScrollChanged(ScrollView scrollView, int x, int y, int oldx, int oldy) {
                if (y >= 0) {
                    Message message = scrollHandler.obtainMessage();
                    message.what = MSG_NOTIFY_SCROLL_XY;
                    message.arg1 = x;
                    message.arg2 = y;
                    message.obj = scrollView;
                    scrollY = y;
                    scrollHandler.removeMessages(MSG_NOTIFY_SCROLL_XY);
                    scrollHandler.sendMessageDelayed(message, 200L);
                }

                // Every scroll event restarts the windmills with the scroll view's current hit
                // rect, so they follow the visible area.
                String windSpeed = weatherInfo.getAtmosphere().windSpeed;
                final String speed = TextUtils.isEmpty(windSpeed) ? "0" : windSpeed;
                Rect bound = new Rect();
                page.scrollView.getHitRect(bound);
                page.windmillLarge.startSpin(weatherResources.getWindLevelIcon(Float.valueOf(speed)), bound);
                page.windmillSmall.startSpin(weatherResources.getWindLevelIcon(Float.valueOf(speed)), bound);
            }
        });
    }

    private void releaseResources() {
    }

    /**
     * The upgrade dialog is shown only if the activity is still in the foreground when the
     * background check answers. Dark mode selects the Material alert theme.
     */
    private void checkAppUpgrade() {
        upgradeManager.askForNewVersionBackgroundDelay(new CheckVersionBackgroundListener() {
            @Override
            public void onFail(String message) {
                AppLog.debug("DetailActivityMain", "onFail");
            }

            @Override
            public void onSuccess(boolean hasUpgrade, long flag) {
                if (!paused) {
                    int theme = 0;
                    if(CommonUtils.isDarkMode(DetailActivityMain.this)){
                        theme = android.R.style.Theme_Material_Dialog_Alert;
                    }
                    int ret = upgradeManager.showBackgroundUpgradeDialog(DetailActivityMain.this, flag, theme);
                    AppLog.debug("DetailActivityMain", "onSuccess: b = " + hasUpgrade + "; l = " + flag + "; ret = " + ret);
                }
            }
        });
    }

    /**
     * Updates the in-memory cache and the stored preference together, so shouldShowAcLink does not
     * need to read preferences again.
     */
    private void setShowAcLink(final boolean isShow) {
        acLinkState = isShow ? 1 : 0;

        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("show_ac_link", isShow);
        editor.commit();
    }

    /**
     * For each city without a time zone, a lookup is started. The first match is stored only when
     * the result code is OK and it has a city id.
     */
    private void updateCityTimeZones() {
        List<String> citiesWithoutTimeZone = cityStore.getCitiesWithoutTimeZone();
        if (citiesWithoutTimeZone == null || citiesWithoutTimeZone.size() <= 0) {
            return;
        }
        for (int i = 0; i < citiesWithoutTimeZone.size(); i++) {
            // One lookup is sent for each city id. Callers include RefreshTask's background
            // thread.
            weatherManager.fetchCityByWoeidQuick(citiesWithoutTimeZone.get(i), new InfoListListener() {
                @Override
                public void onInfoList(int requestId, int resultCode, String message, List<City> list) {
                    if (resultCode != ErrorCodes.OK || list == null || list.size() <= 0) {
                        return;
                    }

                    City info = list.get(0);
                    String cityId = info.getCityId();
                    if (TextUtils.isEmpty(cityId)) {
                        return;
                    }

                    cityStore.updateCityTimeZone(cityId, info.getTimezone());
                }
            });
        }
    }

    /**
     * Removes page snapshots, hides and empties the banner, destroys the manager, then records the
     * ad as closed so that onResume skips reloading. onDestroy resets that flag.
     */
    private void closeAds() {
        clearAdViews();
        setAdVisibility(false);
        adContainer.removeAllViews();

        if (null != adsManager) {
            adsManager.destroyAds();
            adsManager = null;
        }

        configManager.setAdClosed(true);
    }

    /**
     * One adLayout instance moves between pages. It is taken out of its previous parent before
     * being added to the current page. Before initAdsManager has created adLayout this does
     * nothing.
     */
    private void addAdsViewToWeatherLayout() {
        long start = System.currentTimeMillis();

        if (null != adLayout && null != weatherPages && weatherPages.size() > currentPage) {
            View container = weatherPages.get(currentPage).getView();
            if (container == null) {
                return;
            }
            LinearLayout adParent = container.findViewById(R.id.weather_item_card_ads_container);
            ViewParent viewParent = adLayout.getParent();
            // Leave a snapshot of the ad in the previous page
            if (null != viewParent && viewParent instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) viewParent;
                group.removeAllViews();
                group.addView(createAdImageView());
            }

            adParent.removeAllViews();
            adParent.addView(adLayout);
        }

        AppLog.info("DetailActivityMain", "addAdsViewToWeatherLayout, dur:" + (System.currentTimeMillis() - start));
    }

    /**
     * An empty ImageView is returned when the ad has no height yet, because Bitmap.createBitmap
     * rejects a zero width or height.
     */
    private ImageView createAdImageView() {
        ImageView imageView = new ImageView(this);
        if (adLayout.getHeight() > 0) {
            imageView.setImageBitmap(viewToBitmap(adLayout));
        }
        return imageView;
    }

    /**
     * Draws the view into a new ARGB_8888 bitmap, which uses 4 bytes per pixel. Example: a 1000 ×
     * 300 view uses 1,200,000 bytes. Callers must pass a view with positive width and height.
     */
    public static Bitmap viewToBitmap(View view) {
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        view.draw(canvas);
        return bitmap;
    }

    /**
     * Stores the city's page index, not its list position. getCurrentCityIndex maps it back.
     * Positions past the list are ignored.
     */
    private void setCurrentCityCode(int position) {
        if (cities != null && cities.size() > position) {
            int pageIndex = cities.get(position).getPageIndex();
            cityStore.setCurrentCity(pageIndex);
        }
    }

    /**
     * Example: a header 400 px high with a 20 px top gap scrolls to 400 + 60 = 460 over 900 ms,
     * which brings the content below the header into view.
     */
    private void setHeaderClickToScroll(final MainWeatherPage page) {
        page.headerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int topGap = getResources().getDimensionPixelSize(R.dimen.detail_page_top_gap);
                int scrollY = page.headerLayout.getHeight() + topGap * 3;
                if (scrollY > 0) {
                    page.scrollView.smoothScrollTo(0, scrollY, 900);
                }
            }
        });
    }

    /**
     * The text "null" counts as empty, matching how weather fields may arrive.
     */
    private boolean isEmptyOrNull(String value) {
        return TextUtils.isEmpty(value) || "null".equals(value);
    }

    /**
     * True after the two-day wait when online, or whenever the config preferences report ads
     * available.
     */
    private boolean shouldShowAds() {
        return (isAdEligibleByFirstUse() && AppSettings.isNetworkConnected(getApplicationContext()))
                || ConfigPreferences.getInstance(this).isAdAvailable();
    }

    /**
     * Returns early without an ad order, so updateAdsOrder must have produced entries first. Any
     * previous manager is destroyed before a new layout is inflated and moved into the current
     * page.
     */
    private void initAdsManager() {
        if (adList == null || adList.size() == 0) {
            return;
        }

        if (adsManager != null) {
            adsManager.destroyAds();
            adsManager = null;
        }

        adLayout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.ad_banner_layout, null, false);
        addAdsViewToWeatherLayout();
        closeButton = adLayout.findViewById(R.id.ac_close_ads);
        adHideIcon = adLayout.findViewById(R.id.ac_hind_ads);
        adBannerContainer = adLayout.findViewById(R.id.ac_ad_banner_container);
        adContainer = adLayout.findViewById(R.id.gdt_container);
        adContainer.removeAllViews();
        // Stays attached until onDestroy, so each layout pass shows or hides the banner by the
        // container's height.
        adContainer.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);

        // The ad width is the screen width minus four times the content's left margin.
        final int adWidth = getResources().getDisplayMetrics().widthPixels -
                getResources().getDimensionPixelOffset(R.dimen.content_margin_left) * 4;

        // Example: a 1080 px screen and a 16 px content margin give 1080 − 64 = 1016 px.
        adsManager = new AdManager(this, adContainer, adWidth, adList);
        adsManager.setListener(new AdLoadListener() {
            @Override
            public void onAdClosed() {
                setAdVisibility(false);
                adContainer.removeAllViews();
                AppLog.debug("DetailActivityMain", "mAdsManager, onClose");
            }

            @Override
            public void onAdFailed(int errorCode, String errorMessage) {
                AppLog.debug("DetailActivityMain", "mAdsManager, onError, errorCode:" + errorCode + ", errorMessage:" + errorMessage);
                setAdVisibility(false);
                adContainer.removeAllViews();
            }

            // A click records the time for isNeedBlockAdShow and then closes the ads for this
            // activity's life.
            @Override
            public void onAdClicked() {
                recordAdClickTime();
                closeAds();
            }

            @Override
            public void onAdLoaded(View view) {
                AppLog.debug("DetailActivityMain", "mAdsManager, onSuccess");
                if (view == null) {
                    return;
                }
                setAdVisibility(true);

                adContainer.removeAllViews();
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.WRAP_CONTENT);
                adContainer.addView(view, params);
            }
        });

        adsManager.reloadAd();
        AppLog.debug("DetailActivityMain", "initAdsManager, after mAdsManager.loadAd.");

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAds();
            }
        });
    }

    /**
     * Example: a configured block of 600 s gives 600,000 ms. A click 5 minutes ago gives 300,000 <
     * 600,000, so the ad is blocked. Without the setting the minimum is 0 and the result is always
     * false. networkConfigs must be set, which loadAds checks.
     */
    public boolean isNeedBlockAdShow() {
        SharedPreferences prefs = getSharedPreferences("weather_data", Context.MODE_PRIVATE);
        long lastClick = prefs.getLong("last_click_ad_time", 0L);
        long dur = Math.abs(System.currentTimeMillis() - lastClick);
        long minMs = 0L;
        if (networkConfigs.getBlockAdDurAfterClick() != null) {
            minMs = networkConfigs.getBlockAdDurAfterClick().getValue() * 1000L;
        }

        AppLog.info("DetailActivityMain", "In isNeedBlockAdShow, dur:" + dur + ", BlockAdDurAfterClick:" + minMs);
        return dur < minMs;
    }

    /**
     * Written with apply, so the write is asynchronous and the call does not block the click
     * callback.
     */
    private void recordAdClickTime() {
        getSharedPreferences("weather_data", Context.MODE_PRIVATE).edit().putLong("last_click_ad_time", System.currentTimeMillis()).apply();
    }

    /**
     * The request carrying configListener is sent while the interval is Long.MAX_VALUE. The
     * interval is then set to 86,400,000 ms, one day, before a second request with an empty
     * listener.
     */
    private void reloadAd() {
        AppLog.info("DetailActivityMain", "Entry into reloadAd.");

        CountryCache.setUpdateInterval(this, Long.MAX_VALUE);

        ConfigCache.setUpdateInterval(this, Long.MAX_VALUE);
        ConfigCache.request(getApplication(), NWConfigsData.class, configListener);
        ConfigCache.setUpdateInterval(this, 86400000L);
        ConfigCache.request(getApplication(), NWConfigsData.class, new ConfigCache.ConfigListener() {
            @Override
            public void onResult(Object o, BaseCache.LoadSource loadSource) {
            }
        });
    }

    private ConfigCache.ConfigListener configListener = new ConfigCache.ConfigListener() {
        @Override
        public void onResult(Object cache, BaseCache.LoadSource loadSource) {
            // Results from an invalid source and null results are ignored, so the previous
            // configuration and ads stay as they are.
            if (BaseCache.LoadSource.invalid != loadSource && cache != null) {
                if (cache instanceof NWConfigsData) {
                    networkConfigs = (NWConfigsData) cache;
                    // The ad order is rebuilt before the country request below, so loadAds sees
                    // this configuration's ad list.
                    updateAdsOrder();

                    if (networkConfigs.getIsShowAds() != null) {
                        AppLog.info("DetailActivityMain", "mNetworkConfigs, isShowAds:" + networkConfigs.getIsShowAds().toString());
                    } else {
                        AppLog.info("DetailActivityMain", "mNetworkConfigs, isShowAds:null");
                    }

                    if (networkConfigs.getIsShowACLink() != null) {
                        setShowAcLink(networkConfigs.getIsShowACLink().getValue());
                    }

                    if (networkConfigs.getNotificationDur() != null) {
                        AppLog.info("DetailActivityMain", "mNetworkConfigs.getNotificationDur:" + networkConfigs.getNotificationDur().getValue());
                        // Hours become milliseconds. Example: 6 gives 6 × 3600 × 1000 =
                        // 21,600,000.
                        long notificationDur = networkConfigs.getNotificationDur().getValue() * 3600L * 1000L;
                        ConfigPreferences.setNotificationDur(getApplicationContext(), notificationDur);
                    }

                    AdPrefs.saveConfig(getApplicationContext(), networkConfigs);

                    StringElement luckAdUrl = networkConfigs.getLuckAdUrl();
                    if (luckAdUrl != null) {
                        AdPrefs.setLuckAdUrl(getApplicationContext(), luckAdUrl.getValue());
                    }

                    StringElement luckAdText = networkConfigs.getLuckAdText();
                    if (luckAdText != null) {
                        AdPrefs.setLuckAdText(getApplicationContext(), luckAdText.getValue());
                    }

                    // The country lookup comes last. Its listener calls loadAds, so ads load only
                    // after the configuration has been stored.
                    CountryCache.requestCountry(getApplication(), countryListener);
                }
            }
        }
    };

    private CountryCache.CountryListener countryListener = new CountryCache.CountryListener() {
        @Override
        public void onResult(String countryId, BaseCache.LoadSource loadSource) {
            // The country id is kept even when empty, and loadAds then returns without loading.
            if (BaseCache.LoadSource.invalid != loadSource) {

                DetailActivityMain.this.countryId = countryId;
                AppLog.info("DetailActivityMain", "IP2Location.getCountryId, countryId:" + countryId);

                loadAds();
            }
        }
    };

    /**
     * Loads only with a country id and a configuration. The first load creates the manager and
     * later ones reload it. Ads are skipped during a click block and under an automated test
     * monkey.
     */
    private void loadAds() {
        if (TextUtils.isEmpty(countryId)) {
            return;
        }

        if (networkConfigs == null) {
            return;
        }

        if (shouldShowAds() && networkConfigs.getIsShowAds() != null && networkConfigs.getIsShowAds().isValue()) {
            if (!isNeedBlockAdShow()) {
                if (ActivityManager.isUserAMonkey()) {
                    AppLog.info("DetailActivityMain", "System is running monkey, ads cannot display.");
                    return;
                }
                if (null == adsManager) {
                    initAdsManager();
                } else {
                    adsManager.reloadAd();
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        AppLog.debug("MyBaseShare", "onActivityResult, requestCode:" + requestCode + ", resultCode:" + resultCode + ", intent:" + data);
    }

    /**
     * When the rating prompt is shown, the activity closes from its onDone callback instead of
     * here.
     */
    @Override
    public void onBackPressed() {
        boolean shown = showExitDialog();
        if (!shown) {
            finish();
        }
    }

    private boolean showExitDialog() {
        MarketManager marketManager = new MarketManager(this, new MarketManager.CommentCallback() {
            @Override
            public void onDone() {
                finish();
            }
        });
        return marketManager.checkAndShowComment();
    }

    @Override
    public void onClick(View v) {
        final Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.location_button:
                intent.setClass(this, ManagerCityActivity.class);
                startActivity(intent);
                break;
            case R.id.detail_set_tip:
                intent.setClass(this, SettingsActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Only the night-mode bits of uiMode are checked: day mode gets a light navigation bar and
     * night mode a dark one. Other values change nothing.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig){
        super.onConfigurationChanged(newConfig);
        int mode = newConfig.uiMode & Configuration.UI_MODE_NIGHT_MASK;
        Log.i("dev_user", "onConfigurationChanged:" + newConfig.uiMode + ";" + mode);
        switch (mode) {
            case Configuration.UI_MODE_NIGHT_NO:
                CommonUtils.setLightNavigationBar(DetailActivityMain.this, true);
                break;

            case Configuration.UI_MODE_NIGHT_YES:
                CommonUtils.setLightNavigationBar(DetailActivityMain.this, false);
                break;

            default:
                break;
        }
    }

    /**
     * The banner is shown only when the container is taller than its own padding on both sides.
     * Example: 8 px padding needs more than 16 px. Before initAdsManager, when the views are null,
     * this does nothing.
     */
    private void updateAdVisibilityByHeight() {
        if (null == adContainer || null == closeButton || null == adHideIcon) {
            return;
        }
        int padding = getResources().getDimensionPixelOffset(R.dimen.weather_item_ad_banner_padding);
        setAdVisibility(adContainer.getHeight() > padding * 2);
    }

    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            AppLog.info("DetailActivityMain", "initAdView, ViewTreeObserver.OnGlobalLayoutListener.onGlobalLayout()");
            updateAdVisibilityByHeight();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (!CommonUtils.isLocationUnavailable(getApplicationContext())) {
            String toastMessage = getString(R.string.error_license_validation_failure);
            Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
            finish();
        }
        setFullscreenUi();
        setContentView(R.layout.detail_activity);

        // Fields come before views because building the pager reads the city list and page list.
        initFields();
        initViews();
        CommonUtils.setLightNavigationBar(DetailActivityMain.this, !CommonUtils.isDarkMode(DetailActivityMain.this));
        CommonUtils.setNavigationBarTransparent(DetailActivityMain.this);
        initFirstUseTime();
        registerLocalReceiver();
        LocationHandler.getInstance().setListener(locationListener);

        // When the permission dialog is shown, location start-up waits for onPermissionDialogOk
        // and onRequestPermissionsResult, which run the same three steps.
        boolean permissionRequested = showLocationPermissionDialog();
        if (!permissionRequested) {
            startLocationService();
            checkLocationSettings();
            checkCitiesEmpty();
        }

        upgradeManager = UpgradeManager.newInstance(getApplicationContext(), "com.bravimex.weatherlive", getString(R.string.upgrade_msg));

        // Posted so that it runs after onCreate returns.
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                DetailActivity.finishInstance();
            }
        });

        // A notification launch skips the full refresh here. onResume calls
        // handleNotificationIntent, which jumps to the notified city or scrolls to the hourly
        // section.
        if (!hasNotificationIntent()) {
            refreshAllWeather();
        }

        adjustStatusBarHeight();
        // Registered after the views exist, because EventBus messages act on the pager. It is
        // unregistered in onDestroy.
        EventBus.getDefault().register(this);

        startAutoUpdateService();
        startHotCityService();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        paused = false;
        long start = System.currentTimeMillis();

        // Runs on every return to the screen. Notification handling comes first so that its
        // delayed runnables are queued before the scroll and ad work below.
        checkLocatedCity();
        AppLog.info("DetailActivityMain", ">>>nthpower[onResume]");
        handleNotificationIntent();
        hideSettingsTip();
        checkAppUpgrade();
        cityStore.checkDefaultCity(false);
        // After 200 ms the current page's scroll listener is rebound, and the ad is reloaded
        // unless it was closed or the manager already holds a ready ad.
        uiHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                refreshPage(currentPage, false, false, false);
                if (!configManager.isAdClosed()) {
                    if (null != adsManager && adsManager.isAdReady()) {
                        AppLog.debug("DetailActivityMain", "not refresh ad");
                    } else {
                        reloadAd();
                    }
                }
            }
        }, 200L);
        uiHandler.postDelayed(preloadRunnable, 100L);

        AppLog.debug("DetailActivityMainDebug", "onResume, dur:" + (System.currentTimeMillis() - start));

        ConfigCache.setUpdateInterval(this, 86400000L);
        ActivityTracker.trackActivity(this);
        scheduleUpdateIfRealFeelMissing();
        // Sent without delay, so pages added while the screen was hidden take the shared offset.
        scrollHandler.sendEmptyMessage(MSG_NOTIFY_SCROLL_READY);
        CommonUtils.checkLanguageChange(this);
    }

    /**
     * Links are always off under a test monkey. Otherwise the stored preference is read once and
     * cached in acLinkState.
     */
    private boolean shouldShowAcLink() {
        if (ActivityManager.isUserAMonkey()) {
            return false;
        }

        if (acLinkState == -1) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
            boolean isShow = preferences.getBoolean("show_ac_link", false);
            acLinkState = isShow ? 1 : 0;
        }

        return acLinkState == 1;
    }

    /**
     * Saves the selected city if idleRunnable has not yet done so. Otherwise a swipe just before
     * leaving would not be remembered.
     */
    @Override
    protected void onPause() {
        super.onPause();

        paused = true;
        if (currentCitySavePending) {
            setCurrentCityCode(currentPage);
            currentCitySavePending = false;
        }
        releaseResources();

        Glide.get(getApplicationContext()).clearMemory();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * The lucky-ad view's animations are cancelled before super.onDestroy, and the pending handler
     * work is dropped last.
     */
    @Override
    protected void onDestroy() {

        if (null != luckAdView) {
            luckAdView.cancelAnimations();
        }

        super.onDestroy();
        EventBus.getDefault().unregister(this);

        // Clears the closed flag so that a new instance of the screen loads ads again.
        configManager.setAdClosed(false);
        unregisterLocalReceiver();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                DetailActivity.finishInstance();
            }
        });
        CommonUtils.stopLocationService(this);

        if (oneShotLocationScheduled) {
            CommonUtils.cancelJob(this, JOB_ID_ONE_SHOT_LOCATION);
            oneShotLocationScheduled = false;
        }

        if (adContainer != null) {
            adContainer.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }

        if (null != adsManager) {
            adsManager.destroyAds();
            adsManager = null;
        }

        // Clears the listener registered in onCreate so that LocationHandler no longer refers to
        // it.
        LocationHandler.getInstance().setListener(null);
        if (locationListener != null) {
            locationListener = null;
        }

        uiHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Returns true when the dialog was shown. Then onCreate skips the location start-up, which
     * runs after the user's choice instead. From Android 11 the dialog also appears when
     * background location needs a rationale, and from Android 10 the message adds the always-allow
     * hint. The dialog is built once and reused. Cancel only closes it.
     */
    private boolean showLocationPermissionDialog() {
        boolean permissionRequested = LocationPermissions.isLocationPermissionMissing(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            permissionRequested |= shouldShowRequestPermissionRationale(
                    "android.permission.ACCESS_BACKGROUND_LOCATION");
        }

        if (permissionRequested) {
            if (null == permissionDialog) {
                int theme = 0;
                if (CommonUtils.isDarkMode(this)) {
                    theme = android.R.style.Theme_Material_Dialog_Alert;
                }
                String message = getString(R.string.alert_location_permission);
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    message += "\n" + getString(R.string.alert_permission_always_allow);
                }
                permissionDialog = new AlertDialog.Builder(this, theme)
                        .setTitle(getTitle())
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        onPermissionDialogOk();
                                    }
                                })
                        .setNegativeButton(android.R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                        .create();
            }
            permissionDialog.show();
        }

        return permissionRequested;
    }

    /**
     * Requests foreground location first (request code 0). Once that is granted, only the
     * background request is left.
     */
    private void onPermissionDialogOk() {
        if (LocationPermissions.isLocationPermissionMissing(this)) {
            LocationPermissions.requestLocationPermissions(this, 0);
        } else {
            requestBackgroundLocationPermission();
        }
    }

    /**
     * If starting the service throws, a one-shot location job is scheduled and flagged so that
     * onDestroy can cancel it.
     */
    private void startLocationService() {
        try {
            CommonUtils.startLocationService(this, false);
        } catch (Exception e) {
            CommonUtils.scheduleOneShotLocation(this, 0);
            oneShotLocationScheduled = true;
        }
    }

    /**
     * If scheduling throws, the hot-city update is started directly instead.
     */
    private void startHotCityService() {
        try {
            CommonUtils.scheduleHotCityUpdate(this);
        } catch (Exception e) {
            CommonUtils.startHotCityUpdate(this);
        }
    }

    /**
     * If starting the update throws, it is scheduled instead. Both calls pass null for the city.
     */
    private void startAutoUpdateService() {
        try {
            CommonUtils.startAutoUpdateForCity(this, null);
        } catch (Exception e) {
            CommonUtils.scheduleAutoUpdateWithId(this, null);
        }
    }

    /**
     * Acts only when location permission is present, no city is stored yet and device location is
     * off. It then asks Play services to show a settings prompt, or shows a toast when Play
     * services are unavailable.
     */
    private void checkLocationSettings() {
        if (LocationPermissions.isLocationPermissionMissing(this, 3)) {
            return;
        }
        if ((cities == null || cities.size() == 0) && !CommonUtils.isLocationEnabled(this)) {
            boolean googleServiceAvailable = CommonUtils.isGoogleServiceAvailable(this);
            if (googleServiceAvailable) {
                requestLocationSettings(this);
            } else {
                String toastMessage = getString(
                        R.string.error_location_permission_message_noapp2);
                Toast.makeText(this, toastMessage, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * With no cities yet, tells the user that location is running to add the first city.
     */
    private void checkCitiesEmpty() {
        if (cities == null || cities.size() == 0) {
            String toastMessage = getString(R.string.location_service_running);
            Toast.makeText(this, toastMessage, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for high-accuracy location with a 10 s interval and a 5 s fastest interval.
     * setAlwaysShow asks for the settings dialog without a "never" option. Only
     * RESOLUTION_REQUIRED shows UI, using request code 1234.
     */
    private void requestLocationSettings(Context context) {
        final GoogleApiClient.Builder builder = new GoogleApiClient.Builder(context);
        builder.addApi(LocationServices.API);
        final GoogleApiClient googleApiClient = builder.build();
        googleApiClient.connect();

        final LocationRequest locationRequest = LocationRequest.create();
        locationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        locationRequest.setInterval(10000L);
        locationRequest.setFastestInterval(5000L);
        LocationSettingsRequest.Builder settingsBuilder = new LocationSettingsRequest.Builder();
        settingsBuilder.addLocationRequest(locationRequest);
        settingsBuilder.setAlwaysShow(true);

        LocationServices.SettingsApi.checkLocationSettings(googleApiClient, settingsBuilder.build())
                .setResultCallback(new ResultCallback<LocationSettingsResult>() {
            @Override
            public void onResult(LocationSettingsResult locationSettingsResult) {
                final Status status = locationSettingsResult.getStatus();
                switch (status.getStatusCode()) {
                    case LocationSettingsStatusCodes.SUCCESS:
                        AppLog.info("DetailActivityMain", "All location settings are satisfied.");
                        break;
                    case LocationSettingsStatusCodes.RESOLUTION_REQUIRED:
                        AppLog.info("DetailActivityMain", "Location settings are not satisfied. Show the user a dialog to upgrade location settings ");
                        try {
                            status.startResolutionForResult(DetailActivityMain.this, LOCATION_SETTINGS_REQUEST);
                        } catch (IntentSender.SendIntentException e) {
                            AppLog.info("DetailActivityMain", "PendingIntent unable to execute request.");
                        }
                        break;
                    case LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE:
                        AppLog.info("DetailActivityMain", "Location settings are inadequate, and cannot be fixed here. Dialog not created.");
                        break;
                }
            }
        });
    }

    /**
     * getIntent still returns the launch intent, so the new values are kept in fields and
     * overwrite earlier ones. needsReload makes the following onResume rebuild the pages when this
     * was not a notification launch.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        AppLog.info("DetailActivityMain", ">>>nthpower[onNewIntent]");

        needsReload = true;
        fromNotification = intent.getBooleanExtra("notification", false);
        notificationCityId = intent.getStringExtra("notification_city_id");
        notificationTime = intent.getLongExtra("notification_time", 0L);
        notificationClick24Hour = intent.getBooleanExtra("notification_click_24hour", false);
        intent.removeExtra("notification");
        intent.removeExtra("notification_city_id");
        intent.removeExtra("notification_time");
        intent.removeExtra("notification_click_24hour");
    }

    /**
     * There are three paths. A 24-hour click scrolls to the hourly section. Any other notification
     * jumps to its city. A new non-notification intent rebuilds the pages. needsReload is cleared
     * in every case.
     */
    private void handleNotificationIntent() {
        if (hasNotificationIntent()) {
            if (notificationClick24Hour) {
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (weatherPages != null && currentPage >= 0 && currentPage < weatherPages.size()) {
                            MainWeatherPage p = weatherPages.get(currentPage);
                            if (p != null) {
                                int topGap = getResources().getDimensionPixelSize(R.dimen.detail_page_top_gap);
                                if (p.headerLayout != null && p.conditionLayout != null) {
                                    int scrollY = 0;
                                    if (blankHeight > 0) {
                                        // Example: blankHeight 300, info 200 and condition 400,
                                        // plus a 20 px gap × 3, gives 960.
                                        scrollY = blankHeight + p.infoLayout.getHeight() + p.conditionLayout.getHeight();
                                    } else {
                                        scrollY = p.headerLayout.getHeight() + p.conditionLayout.getHeight();
                                    }
                                    scrollY += 3 * topGap;
                                    if (scrollY > 0) {
                                        p.scrollView.smoothScrollTo(0, scrollY, 1000);
                                    }
                                }
                            }
                        }

                        notificationClick24Hour = false;
                        fromNotification = false;
                    }
                }, 500L);
            } else {
                AppLog.info("DetailActivityMain", ">>>nthpower[resetWeather]from notification enter");
                // Stores this notification's time so that hasNotificationIntent returns false for
                // the same notification later.
                tipsManager.putLong("last_enter_from_notification_time", notificationTime);
                uiHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // An unknown or empty city id gives -1, and updateWeatherViews then opens
                        // the stored current city.
                        int index = findCityIndexById(notificationCityId);
                        updateWeatherViews( index, -1, false);
                        fromNotification = false;
                        notificationCityId = null;
                    }
                }, 400L);
            }
        } else if (needsReload) {
            uiHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    refreshWeatherAt( -1);
                }
            }, 100L);
        }
        needsReload = false;
    }

    /**
     * Any denied entry makes granted false. Code 0 checks permission state again instead, so
     * start-up runs whenever location is now allowed. Code 1 needs every permission granted. Other
     * codes, including 4 from the background request, go to super.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults == null || grantResults.length <= 0) {
            return;
        }

        boolean granted = true;
        for (int grant : grantResults) {
            if (grant != PackageManager.PERMISSION_GRANTED) {
                granted = false;
                break;
            }
        }
        switch (requestCode) {
            case 0:
                if (!LocationPermissions.isLocationPermissionMissing(this, 3)) {
                    startLocationService();
                    checkLocationSettings();
                    checkCitiesEmpty();
                    requestBackgroundLocationPermission();
                }

                List<String> permanentlyDeniedPermissions = new ArrayList<>();
                for (String permission : permissions) {
                    if (LocationPermissions.isPermissionPermanentlyDenied(this, permission)) {
                        permanentlyDeniedPermissions.add(permission);
                    }
                }
                break;
            case 1:
                if (granted) {
                    startLocationService();
                    checkLocationSettings();
                    checkCitiesEmpty();
                    requestBackgroundLocationPermission();
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                break;
        }
    }

    /**
     * Requests only on Android 11 and above, and only when the system says a rationale should be
     * shown. Code 4 is not handled in onRequestPermissionsResult.
     */
    private void requestBackgroundLocationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            boolean showRationale = shouldShowRequestPermissionRationale("android.permission.ACCESS_BACKGROUND_LOCATION");
            if (showRationale) {
                LocationPermissions.requestLocationPermissions(this, 4);
            }
        }
    }

    private void hideSettingsTip() {
        settingsTipButton.setShowTip(false);
    }

    /**
     * The list is rebuilt on each configuration result and stays empty without an ad order, and
     * initAdsManager then returns early.
     */
    private void updateAdsOrder() {
        adList = new ArrayList<>();
        if (null != networkConfigs && null != networkConfigs.getAdsOrderList()) {
            adList.addAll(AdPrefs.parseAdList(this, networkConfigs.getAdsOrderList().getValue()));
        }

        for (AdConfig cfg : adList) {
            AppLog.info("DetailActivityMain", "type:" + cfg.getType());
        }
    }

    /**
     * Shows the city bar with the city's name, and the location icon only for the located city.
     * Out-of-range positions leave the header as it is.
     */
    private void updateCurrentCityHeader(int position) {
        if (cities != null && cities.size() > position) {
            PageInfo city = cities.get(position);
            if (null != city) {
                AppLog.infoFormat("DetailActivityMain", "update current city, cityId:%s, cityName:%s", city.getCityId(), city.getCityName());
                cityBar.setVisibility(View.VISIBLE);
                cityNameText.setText(city.getCityName());
                if (city.isLocated()) {
                    locationIcon.setVisibility(View.VISIBLE);
                } else {
                    locationIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Positions past the city list are ignored.
     */
    private void refreshCityWeatherAt(int position) {
        if (cities != null && position < cities.size()) {
            refreshCityWeather(cities.get(position), position);
        }
    }

    /**
     * Pull-to-refresh worker. doInBackground requests weather and polls once a second until
     * onDetail clears waiting or the retries run out. The result code picks the toast in
     * onPostExecute: -1 Wi-Fi only, -2 offline, -3 timeout, -4 no city, -5 stored data still
     * fresh, 0 an answer arrived.
     */
    private class RefreshTask extends AsyncTask<Void, Void, Integer> implements DetailListener {
        private boolean waiting = false;
        private int loadAttempts = 0;
        private int loadRetries = 0;
        private PullToRefreshScrollView refreshView;
        private PageInfo city;

        public RefreshTask(PullToRefreshScrollView view, PageInfo city) {
            this.refreshView = view;
            this.city = city;
            DetailActivityMain.this.getApplicationContext();
        }

        /**
         * Stored data counts as usable only when the condition has a code or temperature, the
         * first daily entry has a high, low or code, and the first hourly entry has a code or
         * temperature.
         */
        private boolean hasWeatherData() {
            if (city == null) {
                return false;
            }
            String cityId = city.getCityId();
            WeatherInfo weatherInfo = cityStore.getWeatherInfo(cityId);
            if (weatherInfo == null) {
                return false;
            }

            WeatherInfo.ConditionInfo conditionInfo = weatherInfo.getCondition();
            if (conditionInfo == null || (StringUtils.isNullOrEmptyText(conditionInfo.accCode) &&
                    StringUtils.isNullOrEmptyText(conditionInfo.temperature))) {
                return false;
            }

            List<WeatherInfo.DailyForecast> dailyForecast = weatherInfo.getDailyForecasts();
            if (dailyForecast == null || dailyForecast.size() <= 0) {
                return false;
            }

            WeatherInfo.DailyForecast firstDaily = dailyForecast.get(0);
            if (firstDaily == null || (StringUtils.isNullOrEmptyText(firstDaily.highTemperature) &&
                    StringUtils.isNullOrEmptyText(firstDaily.accCode) &&
                    StringUtils.isNullOrEmptyText(firstDaily.lowTemperature))) {
                return false;
            }

            List<WeatherInfo.HourlyForecast> hourlyForecasts = weatherInfo.getHourlyForecasts();
            if (hourlyForecasts == null || hourlyForecasts.size() <= 0) {
                return false;
            }

            WeatherInfo.HourlyForecast firstHourly = hourlyForecasts.get(0);
            if (firstHourly == null || (StringUtils.isNullOrEmptyText(firstHourly.accCode) &&
                    StringUtils.isNullOrEmptyText(firstHourly.temperature))) {
                return false;
            }

            return true;
        }

        /**
         * Posted to the UI handler because it is called from doInBackground and binding touches
         * views.
         */
        private void rebindCityPage() {
            int pagePos = -1;
            if (city != null) {
                pagePos = findCityIndexByPageIndex(city.getPageIndex());
            }

            if (pagePos != -1) {
                final int position = pagePos;
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshCityWeatherAt(position);
                    }
                });
            }
        }

        @Override
        public void onDetail(int requestId, final int resultCode, String details, final WeatherInfo info) {
            // Clearing the flag here ends the polling loop in doInBackground, whatever the result
            // code is.
            if (waiting) {
                waiting = false;
            }
            // An OK result with data is applied only when it belongs to this task's city. A
            // missing result is reported as success only when the stored data is still usable.
            if (resultCode == ErrorCodes.OK) {
                if (null != info) {
                    String cityId = info.getCityId();
                    if (city == null || !city.getCityId().equals(cityId)) {
                        return;
                    }
                    int pagePos = -1;
                    if (city != null) {
                        pagePos = findCityIndexByPageIndex(city.getPageIndex());
                    }
                    if (pagePos != -1 && cities != null) {
                        final int position = pagePos;
                        // The update is stored and shown only when the page still exists and
                        // earlier data was cached. The stored city name, and an empty time zone,
                        // are taken from the cached copy before saving. The copy into the cached
                        // object runs on the UI thread together with the rebind.
                        final WeatherInfo cached = cityStore.getWeatherInfo(city.getCityId());
                        if (null != cached) {
                            if(info.getLocation() != null) {
                                info.getLocation().setCityName(cached.getCityName());
                            }
                            if(TextUtils.isEmpty(info.getLocation().timeZone)) {
                                info.getLocation().timeZone = cached.getLocation().timeZone;
                            }
                            cityStore.updateWeatherInfo(info);
                            AlertNotifier.showAlertNotification(getApplicationContext());
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    cached.copyFrom(info);
                                    refreshCityWeatherAt(position);
                                    Toast.makeText(DetailActivityMain.this, getString(R.string.complete_forecasts), Toast.LENGTH_SHORT).show();
                                }
                            });
                        }
                    }
                    // Runs after any OK result with data for this city, even when no page was
                    // found, so the refresh-needed flag is cleared and the notification updated.
                    CommonUtils.saveRefreshNeed(DetailActivityMain.this, false);
                    updateNotification();
                    // For the located city, location is restarted 500 ms later so that the
                    // position is refreshed after the weather.
                    if (city.isLocated()) {
                        uiHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                AppLog.info("DetailActivityMain", "relocated city~~~");
                                CommonUtils.startLocationService(DetailActivityMain.this, false);
                            }
                        }, 500L);
                    }
                } else {
                    if (!CommonUtils.isWeatherRefreshNeeded(DetailActivityMain.this) && hasWeatherData()) {
                        uiHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(DetailActivityMain.this, getString(R.string.complete_forecasts), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }
            } else if (resultCode != ErrorCodes.CANCEL) {
                uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(DetailActivityMain.this, getString(R.string.error_update_location), Toast.LENGTH_SHORT).show();
                    }
                });
            }
        }

        @Override
        protected Integer doInBackground(Void... params) {
            // The no-network check comes first, so -2 takes priority over the Wi-Fi-only check -1.
            if (!AppSettings.isNetworkConnected(getApplicationContext())) {
                return -2;
            }
            if (AppSettings.isWifiUpdateEnabled(getApplicationContext()) &&
                    !AppSettings.isWifiConnected(getApplicationContext())) {
                return -1;
            }
            // When no refresh is needed and stored data is usable, the task waits one second,
            // rebinds the page from the store and returns -5 without a request.
            if (!CommonUtils.isWeatherRefreshNeeded(DetailActivityMain.this) && hasWeatherData()) {
                try {
                    Thread.sleep(1000L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                rebindCityPage();
                return -5;
            }

            int result;
            if (city != null && city.getCityId() != null) {
                waiting = true;
                // Time zones are filled in before the weather request, and each lookup stores its
                // result through its own callback.
                updateCityTimeZones();
                weatherManager.fetchWeatherQuick(city.getCityId(), this);
                result = 0;
            } else {
                result = -4;
            }

            if (-4 != result) {
                // Wait for the callback, re-requesting after each timeout
                while (waiting) {
                    try {
                        if (loadAttempts < LOAD_TIMEOUT) {
                            ++loadAttempts;
                            Thread.sleep(1000L);
                            continue;
                        }
                        // Post-increment: the values 0, 1 and 2 re-issue the request, and 3 ends
                        // the wait. Both counters belong to this task, so each pull-to-refresh
                        // starts from 0.
                        if (loadRetries++ > LOAD_MAX_RETRIES) {
                            loadRetries = 0;
                            loadAttempts = 0;
                            waiting = false;
                        } else {
                            if (city != null && city.getCityId() != null) {
                                waiting = true;
                                loadAttempts = 0;
                                weatherManager.fetchWeatherQuick(city.getCityId(), this);
                                continue;
                            }
                            loadRetries = 0;
                            loadAttempts = 0;
                            waiting = false;
                        }
                        result = -3;
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(Integer result) {
            refreshView.onRefreshComplete();

            if (toast != null) {
                toast.cancel();
            }

            String message = null;
            switch (result) {
                case -1:
                    message = getString(R.string.backgroud_location_not_enable);
                    break;
                case -2:
                    message = getString(R.string.no_network_connection_toast);
                    break;
                case -3:
                    message = getString(R.string.timeout_fetching_forecast);
                    break;
                case -4:
                    message = getString(R.string.no_cities_installed);
                    break;
                case -5:
                    message = getString(R.string.complete_forecasts);
                    break;
                default:
                    break;
            }
            if (!TextUtils.isEmpty(message)) {
                toast = Toast.makeText(DetailActivityMain.this, message, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * A missing view or city ends the spinner at once. Otherwise a new task runs on the thread
     * pool, so refreshes on several pages do not wait for each other.
     */
    private void refreshFromPull(PullToRefreshScrollView refreshView, PageInfo city) {
        AppLog.debug("DetailActivityMain", "refreshFromLayout");
        if (refreshView == null || city == null) {
            if (refreshView != null) {
                refreshView.setRefreshing(false);
            }
            return;
        }

        new RefreshTask(refreshView, city).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * setPackage limits delivery of the broadcast to receivers in this app.
     */
    private void updateNotification() {
        AppLog.debug("DetailActivityMain", "updateNotification");
        Intent intent = new Intent();
        intent.setAction("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST");
        intent.setPackage(getPackageName());
        sendBroadcast(intent);
    }

    /**
     * Sizes the placeholder view under the status bar to the system's status bar height, or to 0
     * when that dimension cannot be found.
     */
    private void adjustStatusBarHeight() {
        ViewGroup.LayoutParams params = statusBarView.getLayoutParams();
        params.height = getDimenPixelSizeByName("status_bar_height");
        statusBarView.setLayoutParams(params);
    }

    /**
     * blankHeight is measured once, on the first page that gets a positive value, and reused for
     * every page. The lucky-ad margin is a third of the space left. Example: a 600 px gap and 150
     * px ad content give 150. Any exception in that step is logged and does not stop the gap
     * sizing below.
     */
    private void adjustTopGapForAds(int pagePos) {
        if (null == weatherPages || pagePos >= weatherPages.size()) {
            return;
        }
        View container = weatherPages.get(pagePos).getView();
        if (container == null) {
            return;
        }

        if (blankHeight <= 0) {
            blankHeight = computeBlankHeight(weatherPages.get(pagePos));
        }

        try {
            if (!TextUtils.isEmpty(AdPrefs.getLuckAdUrl(getApplicationContext())) && isAdEligibleByFirstUse()) {
                MainWeatherPage page = weatherPages.get(pagePos);
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) page.luckAdContainer.getLayoutParams();
                params.topMargin = (blankHeight - page.luckAdContent.getHeight()) / 3;
                page.luckAdContainer.setLayoutParams(params);
            }
        } catch (Exception e) {
            AppLog.info("DetailActivityMain", "Exception : " + e.toString());
            e.printStackTrace();
        }

        AppLog.info("DetailActivityMain", "adjustTopGapForAdsLayoutDisplay, pagePos:" + pagePos + ", blankHeight:" + blankHeight);
        if (blankHeight > 0) {
            View space = container.findViewById(R.id.weather_item_top_gap_view);
            ViewGroup.LayoutParams params = space.getLayoutParams();
            params.height = blankHeight;
            space.setLayoutParams(params);
        }
    }

    /**
     * Space in the pager not used by the page's fixed parts. Example: pager height 2000, 12 dp at
     * density 3 = 36, main container 900 and bottom layout 200 leave 864. Subtracting a 300 px
     * hourly card and a 40 px gap gives 524. A hidden card of height 0 is replaced by the hourly
     * forecast card's height. screenHeight is only logged.
     */
    private int computeBlankHeight(MainWeatherPage page) {
        View container = page.getView();
        Resources res = getResources();
        int screenHeight = res.getDisplayMetrics().heightPixels;

        int pagerTop = viewPager.getTop();
        int height = viewPager.getBottom() - pagerTop - dpToPx(12) -
                container.findViewById(R.id.main_weather_container).getHeight() -
                container.findViewById(R.id.weather_item_bottom_layout).getHeight();

        int currentHeight = 0;
        if (page.isChartMode()) {
            currentHeight = page.chartCard.getHeight();
        } else {
            currentHeight = page.hourlyCard.getHeight();
        }

        if (currentHeight == 0) {
            currentHeight = container.findViewById(R.id.weather_item_hourly_forecast_card).getHeight();
        }

        height = height - currentHeight -
                res.getDimensionPixelSize(R.dimen.detail_page_top_gap);
        AppLog.info("DetailActivityMain", "In getHeightBlankAboveCity, srcHeight:" + screenHeight + ", leftHeight:" + height);
        return height;
    }

    /**
     * Casting truncates. Example: 12 dp at density 2.625 is 31.5, which becomes 31 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Does nothing until initAdsManager has set the ad views. Hidden banners lose their padding,
     * and the hide icon is always gone.
     */
    private void setAdVisibility(boolean visible) {
        if (null == adContainer || null == closeButton || null == adHideIcon) {
            return;
        }

        int containerVisible = visible ? View.VISIBLE : View.GONE;
        int adPadding = visible ? getResources().getDimensionPixelOffset(R.dimen.weather_item_ad_banner_padding) : 0;
        // The close button is hidden in CN and while an ads manager exists
        boolean showClose = (countryId == null || !countryId.equals("CN")) && adsManager == null;
        adBannerContainer.setVisibility(containerVisible);
        closeButton.setVisibility(showClose ? containerVisible : View.GONE);
        adHideIcon.setVisibility(View.GONE);
        adContainer.setPadding(adPadding, adPadding, adPadding, adPadding);
    }

    /**
     * Only pages whose ad slot starts with an ImageView, a snapshot from
     * addAdsViewToWeatherLayout, are emptied. The slot holding the live ad layout is left alone.
     */
    private void clearAdViews() {
        if (weatherPages == null) {
            return;
        }

        for (MainWeatherPage page : weatherPages) {
            View container = page.getView();
            if (container == null) {
                continue;
            }

            LinearLayout parent = container.findViewById(R.id.weather_item_card_ads_container);
            if (parent.getChildAt(0) instanceof ImageView) {
                parent.removeAllViews();
            }
        }
    }

    /**
     * Converts to the user's temperature unit first, then formats the result as an integer string
     * for the range text.
     */
    private String formatValue(String value) {
        value = AppSettings.convertTemperatureString(value, this);
        return AppSettings.formatIntegerValue(value);
    }

    /**
     * Delivered on the main thread. 10000 lets the adapter re-check every page, 10001 reconciles
     * pages with the city list, 10002 jumps without animation to the stored current city, and
     * 10004 closes the screen. Other values are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ValueBox valueBox) {
        if (valueBox == null) {
            return;
        }
        final TaggedValue data = valueBox.value;
        if (data == null) {
            return;
        }

        switch (data.getValue()) {
            case 10000:
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
                break;
            case 10001:
                refreshCurrentPage();
                break;
            case 10002:
                if (viewPager != null) {
                    currentPage = getCurrentCityIndex();
                    viewPager.setCurrentItem(currentPage, false);
                }
                break;
            case 10004:
                finish();
                break;
            default:
                break;
        }
    }
}
