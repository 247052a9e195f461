/*
 * Shows a grid of popular cities for the user's country and lets the user add one of them, or
 * their current location, as a saved city. refreshHotCity loads the list on a background job,
 * taking the country from preferences or the locale and falling back to the en-US list; it posts
 * the result to the adapter and starts or schedules an update when the list is empty, and that
 * update's broadcast triggers another refresh. A tap on a city checks the city limit and
 * duplicates, shows a progress dialog, resolves the city by id and then fetches its weather.
 * Locating starts a location service whose broadcast leads through updateLocatedCity to the same
 * weather fetch. Both paths end in onDetail, which saves the city, may make it current, posts an
 * event, shows a toast and finishes the activity, while the busy flag, the shared cityToSave and
 * the request handles tie the steps together.
 */
package com.bravimex.weatherlive.ui.fragment;

import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.application.WeatherApplication;
import com.bravimex.weatherlive.core.location.ErrorCodes;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.location.util.executor.CancelableRequest;
import com.bravimex.weatherlive.core.location.util.executor.TaskCallback;
import com.bravimex.weatherlive.core.location.util.executor.TaskExecutor;
import com.bravimex.weatherlive.core.model.City;
import com.bravimex.weatherlive.core.model.PageInfo;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.core.task.listener.DetailListener;
import com.bravimex.weatherlive.core.task.listener.InfoListListener;
import com.bravimex.weatherlive.event.TaggedValue;
import com.bravimex.weatherlive.event.ValueBox;
import com.bravimex.weatherlive.prefs.AppSettings;
import com.bravimex.weatherlive.util.CommonUtils;
import com.bravimex.weatherlive.util.LocationPermissions;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class HotCityFragment extends BaseFragment implements View.OnClickListener, DetailListener {
    public static final String TAG = HotCityFragment.class.getName();

    /**
     * The application's executor, set in onActivityCreated; the refresh from onResume depends on
     * it, which works because onActivityCreated runs before onResume.
     */
    private TaskExecutor taskExecutor;

    private View searchView;
    private GridView gridView;
    private HotCityAdapter cityAdapter;

    private boolean fromMain;
    /**
     * Set true when an add or a locate starts and cleared on every success, failure and cancel;
     * while it is true, taps on cities and locate requests are ignored, so each exit path must
     * clear it or the screen stays locked.
     */
    private boolean busy = false;
    /**
     * Weather request made after a successful locate; kept so the locating dialog's cancel can
     * cancel it.
     */
    private CancelableRequest locateFuture;
    /**
     * The city that onDetail saves, filled either from the location broadcast or from the resolved
     * hot-city lookup; both flows share it, which is why busy lets only one of them run.
     */
    private City cityToSave;
    /**
     * Handles to the two steps of adding a hot city; the adding dialog's cancel listener cancels
     * both and clears them.
     */
    private CancelableRequest addCityFuture;
    private CancelableRequest weatherFuture;

    /**
     * Handles two app-internal actions: manual locate results and notice that the hot-city data
     * has been updated.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("com.bravimex.weather.LOCATION_UPDATED_BROADCAST".equals(intent.getAction())) {
                int result = intent.getIntExtra("extra_located_code", ErrorCodes.UNKNOWN);
                // A missing extra counts as not manual, so only results of a locate that the user
                // started are acted on here.
                boolean isManual = intent.hasExtra("extra_located_manual") ? intent.getBooleanExtra("extra_located_manual", false) : false;
                if (isManual) {
                    if (result == ErrorCodes.OK) {
                        // The located city can be null here; updateLocatedCity treats null or an
                        // empty id as a locate failure.
                        cityToSave = (City) intent.getSerializableExtra("extra_located_object");
                        AppLog.infoFormat(TAG, "LOCATION_UPDATED_BROADCAST, result:%d, isManual:%s, cityId:%s", result, isManual, cityToSave == null ? "null" : cityToSave.getCityId());
                        updateLocatedCity(cityToSave, isManual);
                    } else {
                        busy = false;
                        dismissProgressDialog();
                        showToast(5);
                    }
                }
            } else if ("com.bravimex.weather.HOT_CITY_UPDATE_BROADCAST".equals(intent.getAction())) {
                // When the extra is missing the refresh counts as a background one, so an empty
                // list only schedules an update and does not start one.
                boolean isUpdateBackground = intent.hasExtra("extra_hot_city_background") ? intent.getBooleanExtra("extra_hot_city_background", true) : true;
                refreshHotCity(isUpdateBackground);
            }
        }
    };

    /**
     * Converts dp to pixels with the display density and truncates toward zero, for example 8 dp
     * at density 2.0 gives 16 px.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics());
    }

    /**
     * Runs the lookup on the task executor and applies a non-null result on the handler. An empty
     * list clears the grid, while a null result, which happens when the country or language is
     * empty, leaves the current items in place.
     */
    private void refreshHotCity(final boolean isUpdateBackground) {
        AppLog.info(TAG, "refreshHotCity");
        taskExecutor.submit(new TaskExecutor.Job<List<PageInfo>>() {
            @Override
            public List<PageInfo> execute(TaskExecutor.TaskContext context) {
                SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(HotCityFragment.this.context);
                String country = sp.getString("cityinfo_countryCode", null);
                // An empty stored country falls back to the device locale's country code.
                if (TextUtils.isEmpty(country)) {
                    country = Locale.getDefault().getCountry();
                }
                String language = weatherService.getLanguage();
                AppLog.infoFormat(TAG, "refresh hot city, country:%s, language:%s", country, language);
                if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(language)) {
                    List<PageInfo> list = weatherRepository.getHotCities(country, language);
                    // When nothing is stored for the current language, the English list for the
                    // same country is tried before the list is treated as empty.
                    if (list == null || list.size() == 0) {
                        list = weatherRepository.getHotCities(country, "en-US");
                        AppLog.infoFormat(TAG, "refresh hot city, city for %s is null, get %s city, list size:%d", country, "en-US", list == null ? -1 : list.size());
                    }
                    if (list == null || list.size() == 0) {
                        // A background refresh only schedules an update; a foreground one tries to
                        // start it at once and falls back to scheduling.
                        if (isUpdateBackground) {
                            CommonUtils.scheduleHotCityUpdate(HotCityFragment.this.context);
                        } else {
                            startOrScheduleHotCityUpdate(HotCityFragment.this.context);
                        }
                    }
                    return list;
                }
                return null;
            }
        }, new TaskCallback<List<PageInfo>>() {
            @Override
            public void onFinished(CancelableRequest<List<PageInfo>> future) {
                final List<PageInfo> list = future.get();
                if (list != null) {
                    // The adapter is changed only through the handler, so the grid is updated on
                    // the main thread whichever thread runs the callback.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            AppLog.infoFormat(TAG, "hot city size:%d", list.size());
                            cityAdapter.setCities(list);
                        }
                    });
                }
            }
        }, 1);
    }

    /**
     * setPackage limits the broadcast to receivers inside this app.
     */
    private void sendNotification() {
        AppLog.debug(TAG, "sendNotification");
        Intent intent = new Intent();
        intent.setAction("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    private class CityViewHolder {
        TextView nameView;
    }

    private class HotCityAdapter extends BaseAdapter {
        /**
         * setCities copies the given elements into this list, so later changes to the caller's
         * list do not reach the grid.
         */
        private List<PageInfo> cities = new ArrayList<>();

        public void setCities(List<PageInfo> list) {
            cities.clear();
            cities.addAll(list);
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return cities.size();
        }

        @Override
        public Object getItem(int position) {
            return cities.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row and its holder when the grid supplies one, so findViewById
            // runs only for newly inflated rows.
            View v = convertView;
            CityViewHolder holder = null;
            if (v == null) {
                v = LayoutInflater.from(context).inflate(R.layout.hot_city_item, null);
                holder = new CityViewHolder();
                holder.nameView = v.findViewById(R.id.city_name);
                v.setTag(holder);
            } else {
                holder = (CityViewHolder) v.getTag();
            }
            final PageInfo city = cities.get(position);
            holder.nameView.setText(city.getCityName());
            // Listeners are bound again on each call because every recycled row must capture the
            // city now at its position.
            holder.nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppLog.infoFormat(TAG, "on click, cityID=%s, cityName=%s", city.getCityId(), city.getCityName());
                    if (busy) {
                        AppLog.info(TAG, "another thread is working~~~");
                        return;
                    }
                    busy = true;
                    // A located city allows one extra slot: with no located city the tenth add is
                    // refused at count 9, while with a located city it is refused only at count
                    // 10.
                    int count = weatherRepository.getCityCount();
                    if (weatherRepository.getLocatedCity() == null) {
                        if (count >= 9) {
                            busy = false;
                            showToast(3);
                            return;
                        }
                    } else {
                        if (count >= 10) {
                            busy = false;
                            showToast(3);
                            return;
                        }
                    }
                    // The city id is also the woeid passed below.
                    if (weatherRepository.isCityExists(city.getCityId())) {
                        busy = false;
                        showToast(2);
                    } else {
                        // The dialog is posted, and the lookup below starts at once without
                        // waiting for the dialog to appear.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // Cancelling clears busy and cancels whichever of the lookup and
                                // weather requests is still pending.
                                showProgressDialog(R.string.city_adding, new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        AppLog.info(TAG, "cancel [add city]");
                                        busy = false;
                                        if (addCityFuture != null) {
                                            addCityFuture.cancel();
                                            addCityFuture = null;
                                            AppLog.info(TAG, "cancel [add city] search_future");
                                        }
                                        if (weatherFuture != null) {
                                            weatherFuture.cancel();
                                            weatherFuture = null;
                                            AppLog.info(TAG, "cancel [add city] weather_future");
                                        }
                                    }
                                });
                            }
                        });
                        addCityFuture = weatherService.fetchCityByWoeidQuick(city.getCityId(), new InfoListListener() {
                            @Override
                            public void onInfoList(int requestCode, int resultCode, String message, List<City> cities) {
                                AppLog.infoFormat(TAG, "[add city]onCityResult, requestCode:%s, resultCode:%d, message:%s, list size:%d",
                                        requestCode, resultCode, message, cities == null ? -1 : cities.size());
                                // Takes the first match, replaces its name with the grid's display
                                // name and fetches weather with this fragment as listener, so the
                                // result arrives in onDetail.
                                if (resultCode == ErrorCodes.OK && cities != null && cities.size() > 0) {
                                    cityToSave = cities.get(0);
                                    cityToSave.setName(city.getCityName());
                                    weatherFuture = weatherService.fetchWeatherQuick(cityToSave.getCityId(), HotCityFragment.this);
                                } else {
                                    // Failure clean-up goes through the handler so busy, the
                                    // dialog and the toast are handled on the main thread.
                                    handler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            busy = false;
                                            dismissProgressDialog();
                                            showToast(4);
                                        }
                                    });
                                }
                            }
                        });
                    }
                }
            });
            // A long press shows the full name in a popup; returning true consumes the press, so
            // the click handler does not also fire and start an add.
            holder.nameView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    AppLog.infoFormat(TAG, "on long click, cityID=%s, cityName=%s", city.getCityId(), city.getCityName());
                    showCityNamePopup(v, city.getCityName());
                    return true;
                }
            });
            return v;
        }
    }

    /**
     * Builds a TextView inside a LinearLayout, measures it, caps its width at 300 dp and shows it
     * as a popup above the pressed label, centred on the label's text; an empty or null name shows
     * nothing.
     */
    private void showCityNamePopup(View target, String cityName) {
        if (cityName != null && !cityName.equals("")) {
            LinearLayout layout = new LinearLayout(context);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            layout.setLayoutParams(linearParams);
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            TextView textView = new TextView(context);
            textView.setBackground(context.getDrawable(R.drawable.gradual_change_bk));
            textView.setText(cityName);
            textView.setTextColor(getResources().getColor(R.color.popup_text_color));
            textView.setPadding(dpToPx(8), dpToPx(4), dpToPx(8), dpToPx(4));
            textView.setLayoutParams(textParams);
            layout.addView(textView);
            // Measured before display so its width and height are known for sizing and placement.
            layout.measure(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            int maxWidth = dpToPx(300);
            // A name that fits within 300 dp lets the popup wrap its content; a longer one fixes
            // the width at 300 dp so the text wraps.
            int popupWidth = layout.getMeasuredWidth() <= maxWidth ? LinearLayout.LayoutParams.WRAP_CONTENT : maxWidth;
            PopupWindow popupWindow = new PopupWindow(layout, popupWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.PopupAnimation);
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            Point point = new Point();
            windowManager.getDefaultDisplay().getSize(point);

            int[] location = new int[2];
            // Window coordinates match the frame that showAtLocation with NO_GRAVITY uses for
            // placement.
            target.getLocationInWindow(location);
            int x = location[0];
            int y = location[1];

            int cappedWidth = layout.getMeasuredWidth() <= maxWidth ? layout.getMeasuredWidth() : maxWidth;
            int offsetX = cappedWidth / 2;
            TextView text = (TextView) target;
            Paint textPaint = createTextPaint(text.getTextSize());
            float textWidth = textPaint.measureText(text.getText().toString());
            AppLog.infoFormat(TAG, "text size:%f", textWidth);
            // Shifts left by half the popup width minus half the label text width, centring the
            // popup over the text. Example: a 200px popup over 80px text gives 100 - 40 = 60px.
            offsetX = offsetX - ((int) textWidth) / 2;

            // Raises the popup by its own height less a quarter of the label's height, so it
            // overlaps the label's top edge. Example: a 60 px popup over a 40 px label gives 60 -
            // 10 = 50 px.
            int offsetY = layout.getMeasuredHeight() - target.getHeight() / 4;

            popupWindow.showAtLocation(target, Gravity.NO_GRAVITY, x - offsetX, y - offsetY);
        }
    }

    /**
     * Starts the update at once and, if that throws any exception, schedules it for later instead.
     */
    private void startOrScheduleHotCityUpdate(Context context) {
        try {
            CommonUtils.startHotCityUpdate(context);
        } catch (Exception e) {
            CommonUtils.scheduleHotCityUpdate(context);
        }
    }

    private void startLocationService() {
        AppLog.info(TAG, "start located service");
        CommonUtils.startLocationService(context, true);
    }

    private void stopLocationService() {
        AppLog.info(TAG, "stop located service");
        CommonUtils.stopLocationService(context);
    }

    /**
     * A null city or empty id ends the locate as a failure. When the new id matches the saved
     * located city, nothing is fetched: it reports success, posts the refresh event and closes a
     * manually started screen. Any other id fetches weather, and onDetail saves it.
     */
    private void updateLocatedCity(City locatedCity, boolean isManual) {
        if (locatedCity == null || TextUtils.isEmpty(locatedCity.getCityId())) {
            busy = false;
            dismissProgressDialog();
            showToast(5);
            return;
        }
        // Called from the receiver with cityToSave itself, so this marks the city that onDetail
        // saves, and that later picks the locate success toast over the add success toast.
        cityToSave.setLocated(true);
        String cityId = locatedCity.getCityId();
        AppLog.debug(TAG, "updateLocatedCity cityId=" + cityId);
        PageInfo old = weatherRepository.getLocatedCity();
        if (old != null) {
            AppLog.infoFormat(TAG, "old located city:%s, %s, new located cityId:%s", old.getCityId(), old.getCityName(), cityId);
            if (cityId.equals(old.getCityId())) {
                busy = false;
                dismissProgressDialog();
                showToast(6);
                if (fromMain) {
                    // The event value depends on whether the screen was opened from the main
                    // screen, as read from the fromMain argument.
                    EventBus.getDefault().post(new ValueBox(TaggedValue.of(10001)));
                } else {
                    EventBus.getDefault().post(new ValueBox(TaggedValue.of(10003)));
                }
                if (getActivity() != null) {
                    if (isManual) {
                        getActivity().finish();
                    }
                }
                return;
            }
        }
        // Stored so the locating dialog's cancel can cancel this request.
        locateFuture = weatherService.fetchWeatherQuick(cityId, HotCityFragment.this);
    }

    private Paint createTextPaint(float textSize) {
        Paint paint = new Paint();
        paint.setTextSize(textSize);
        return paint;
    }

    /**
     * fromMain is passed through the arguments Bundle so it is restored when the system recreates
     * the fragment.
     */
    public static HotCityFragment newInstance(boolean fromMain) {
        HotCityFragment fragment = new HotCityFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_from_main", fromMain);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        WeatherApplication application = (WeatherApplication) activity.getApplication();
        taskExecutor = application.getTaskExecutor();
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.city_hot_title);
        }
    }

    @Override
    public void onDetail(int requestCode, int resultCode, String message, WeatherInfo weatherInfo) {
        AppLog.infoFormat(TAG, "[onWeatherResult]requestCode:%d, resultCode:%d, message:%s, weatherInfo:%s[%s]",
                requestCode, resultCode, message, weatherInfo == null ? "null" : weatherInfo.getCityId(),
                weatherInfo == null ? "null" : weatherInfo.getCityName());
        if (resultCode == ErrorCodes.OK) {
            if (requestCode == 4101) {
                if (weatherInfo != null && !TextUtils.isEmpty(weatherInfo.getCityName())
                        && !TextUtils.isEmpty(weatherInfo.getCityId())) {
                    PageInfo locatedCity = weatherRepository.getLocatedCity();
                    PageInfo currentCity = weatherRepository.getCurrentCity();
                    // The saved city becomes current when there is no current city or when the
                    // current page is the located city's page; for example, if both have page
                    // index 0, the current page follows the new located city after the save.
                    boolean isCurrentCity = false;
                    if (currentCity == null) {
                        isCurrentCity = true;
                    }
                    if (currentCity != null && locatedCity != null && currentCity.getPageIndex() == locatedCity.getPageIndex()) {
                        isCurrentCity = true;
                    }
                    // An empty returned id leaves the current city as it is, but the event, the
                    // toast and the finish below still run.
                    String cityId = weatherRepository.saveCityWeather(cityToSave, weatherInfo);
                    if (!TextUtils.isEmpty(cityId)) {
                        PageInfo newLocated = weatherRepository.getLocatedCity();
                        AppLog.infoFormat(TAG, "located city:%s", newLocated == null ? "null" : String.format(Locale.ENGLISH, "[cityId:%s, cityName:%s]", newLocated.getCityId(), newLocated.getCityName()));
                        if (isCurrentCity && newLocated != null) {
                            weatherRepository.setCurrentCity(newLocated.getPageIndex());
                        } else if (isCurrentCity && newLocated == null) {
                            PageInfo pageInfo = weatherRepository.findCityById(cityId);
                            if (pageInfo != null) {
                                weatherRepository.setCurrentCity(pageInfo.getPageIndex());
                            }
                        }
                    }
                    if (fromMain) {
                        EventBus.getDefault().post(new ValueBox(TaggedValue.of(10001)));
                    } else {
                        EventBus.getDefault().post(new ValueBox(TaggedValue.of(10003)));
                    }
                    // UI wrap-up runs on the handler; the toast depends on whether cityToSave was
                    // marked as located.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            busy = false;
                            if (cityToSave != null && cityToSave.isLocated()) {
                                showToast(6);
                            } else {
                                showToast(8);
                            }
                            dismissProgressDialog();
                            sendNotification();
                            if (getActivity() != null) {
                                getActivity().finish();
                            }
                        }
                    });
                    // Returns so the generic clean-up post below does not also run.
                    return;
                } else {
                    AppLog.infoFormat(TAG, "[onWeatherResult]weatherInfo=%s, cityName=%s, cityId=%s",
                            weatherInfo == null ? "null" : weatherInfo, weatherInfo == null ? "null" : weatherInfo.getCityName(),
                            weatherInfo == null ? "null" : weatherInfo.getCityId());
                    // Invalid info is cleaned up here directly and then once more through the
                    // trailing post.
                    busy = false;
                    dismissProgressDialog();
                }
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                busy = false;
                dismissProgressDialog();
            }
        });
    }

    /**
     * Public entry point for locating. It does nothing while busy, shows a toast when there is no
     * network, and otherwise shows a cancelable dialog and starts the location service; the result
     * arrives later through the LOCATION_UPDATED broadcast.
     */
    public void startLocating() {
        AppLog.info(TAG, "onLocateClick");
        if (busy) {
            AppLog.info(TAG, "another thread is working~~~");
            return;
        }
        busy = true;
        if (AppSettings.isNetworkConnected(context)) {
            showProgressDialog(R.string.location_in_progress, new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    busy = false;
                    stopLocationService();
                    if (locateFuture != null) {
                        AppLog.info(TAG, "cancel located future");
                        locateFuture.cancel();
                        locateFuture = null;
                    }
                }
            });
            startLocationService();
        } else {
            busy = false;
            showToast(1);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // fromMain is read from the arguments here, before any flow that decides which event to
        // post.
        View root = inflater.inflate(R.layout.hot_city_fragment, container, false);
        Bundle args = getArguments();
        if (args != null) {
            fromMain = args.getBoolean("is_from_main", false);
        }
        searchView = root.findViewById(R.id.search_box);
        // The search box is not focusable, so a tap acts as a button and hands the host action
        // code 1000 with empty data.
        searchView.setFocusable(false);
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppLog.info(TAG, "search view click~~");
                if (resultListener != null) {
                    resultListener.onResult(HotCityFragment.this, 1000, "");
                }
            }
        });
        View locateLayout = root.findViewById(R.id.locate_layout);
        View locateView = root.findViewById(R.id.location);
        locateLayout.setOnClickListener(this);
        locateView.setOnClickListener(this);

        gridView = root.findViewById(R.id.hot_city_container);
        cityAdapter = new HotCityAdapter();
        gridView.setAdapter(cityAdapter);

        // The receiver is registered here and unregistered in onDestroy, both only when context is
        // set.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.bravimex.weather.HOT_CITY_UPDATE_BROADCAST");
        filter.addAction("com.bravimex.weather.LOCATION_UPDATED_BROADCAST");
        if (context != null) {
            // NOT_EXPORTED keeps these app-internal broadcasts local.
            CommonUtils.registerReceiver(context, updateReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on every resume as a foreground refresh, so an empty list starts an update at
        // once.
        refreshHotCity(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (context != null) {
            context.unregisterReceiver(updateReceiver);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.locate_layout:
            case R.id.location:
                // Permissions are requested when this check is true and locating starts otherwise,
                // so isLocationPermissionMissing must return true when permissions are missing.
                if (LocationPermissions.isLocationPermissionMissing(context, 3)) {
                    LocationPermissions.requestLocationPermissions(activity, 1);
                } else {
                    startLocating();
                }
                break;
        }
    }
}
