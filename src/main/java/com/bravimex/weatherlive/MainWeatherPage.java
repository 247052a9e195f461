/*
 * Binds and holds the views of one weather page, and decides when that page has to reload its
 * weather. init stores the root view and its context, runs the bind helpers over that root and
 * takes a snapshot of the temperature unit. After that, setWeather compares each incoming record
 * with the page's own copy and with the current unit setting. The hourly list sits behind a
 * ViewStub and exists only after inflateHourlyList. Tapping the main weather container opens
 * SearchCityActivity with the is_from_main extra set to true.
 */
package com.bravimex.weatherlive;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.power.WindmillView;
import com.bravimex.weatherlive.prefs.AppSettings;
import com.bravimex.weatherlive.realtime.widget.TemperatureLayout;
import com.bravimex.weatherlive.widget.SummaryItemView;
import com.bravimex.weatherlive.widget.WeatherScrollView;
import com.bravimex.weatherlive.widget.ptr.PullToRefreshScrollView;

/**
 * Holds the views and refresh state of one weather page; init must run before any view
 * field or inflateHourlyList is used.
 */
public class MainWeatherPage {
    private static final String TAG = MainWeatherPage.class.getName();
    private Context context;
    private View rootView;
    /**
     * Only setHourlyVisible writes this flag and only isHourlyShown reads it.
     */
    private boolean hourlyShown;
    /**
     * The unit taken from settings at init, replaced by setWeather whenever it sees a different
     * value; it is compared with equals.
     */
    private String temperatureUnit;
    /**
     * The page's own record. setWeather creates it once and then refills it through copyFrom, so
     * the caller's object is never stored here. It goes back to null when a refresh is decided
     * with no incoming record.
     */
    private WeatherInfo cityRecord;
    /**
     * Set by init and never reset, so isInitialized stays true after the first bind.
     */
    private boolean viewBound = false;
    /**
     * Also reported through isStubInflated, which lets callers tell whether hourlyList has been
     * looked up.
     */
    private boolean stubInflated;
    /**
     * True only until the first setWeather call that brings a null record while nothing is stored;
     * that call alone gets a refresh in that situation.
     */
    private boolean firstCheck = true;
    /**
     * Remembered result of setWeather: null or empty means nothing is pending, "Y" makes the next
     * call return true and "N" makes it return false. It starts as null, which TextUtils.isEmpty
     * treats as empty.
     */
    private String refreshFlag;

    LinearLayout headerLayout;

    RelativeLayout infoLayout;

    LinearLayout conditionLayout;

    LinearLayout conditionCard;

    PullToRefreshScrollView refreshView;

    WeatherScrollView scrollView;



    LinearLayout mainWeatherContainer;

    TemperatureLayout temperatureView;

    TextView headlineLabel;

    View detailLinkView;

    View emptyView;

    TextView updateTimeText;



    View luckAdContainer;

    LinearLayout luckAdContent;

    RelativeLayout luckAdBackground;

    ImageView luckAdIcon;

    TextView luckAdText;

    ImageView weatherIcon;

    TextView weatherText;



    LinearLayout dailyCard;

    LinearLayout hourlyCard;

    View hourlySourceLink;

    View chartView;

    View chartCard;



    LinearLayout todayLayout;

    LinearLayout tomorrowLayout;

    RecyclerView dailyList;

    ViewStub lazyStub;



    /**
     * Stays null until inflateHourlyList runs, because the list belongs to the stub's layout.
     */
    RecyclerView hourlyList;



    View detailsCard;

    SummaryItemView pressureItem;

    SummaryItemView humidityItem;

    SummaryItemView precipitationItem;

    SummaryItemView visibilityItem;



    LinearLayout indexCard;

    SummaryItemView travelItem;

    SummaryItemView fluItem;

    SummaryItemView sportItem;

    SummaryItemView uvIndexItem;



    WindmillView windmillLarge;

    WindmillView windmillSmall;

    TextView windSpeedText;

    TextView windDirectionText;



    LinearLayout logoLayout;

    TextView logoText;

    ImageView logoImage;

    public MainWeatherPage() {
    }

    /**
     * Uses the context stored by init, so this must not run before init.
     */
    private String readTemperatureUnit() {
        return AppSettings.getTemperatureUnit(this.context);
    }

    /**
     * Every helper searches under the same root view, so ids that are not in this tree leave their
     * fields null.
     */
    private void bindViews(View view) {
        this.headerLayout = view.findViewById(R.id.search_city_layout);
        this.infoLayout = view.findViewById(R.id.info_layout);
        this.conditionLayout = view.findViewById(R.id.condition_layout);
        this.conditionCard = view.findViewById(R.id.condition_card);
        this.bindScrollViews(view);
        this.bindWeatherViews(view);
        this.bindSliderViews(view);
        this.bindLifeViews(view);
        this.bindListViews(view);
        this.bindDetailViews(view);
        this.bindSummaryViews(view);
        this.bindWindmillViews(view);
        this.bindLogoViews(view);
    }

    private void bindLogoViews(View view) {
        this.logoLayout = view.findViewById(R.id.logo_layout);
        this.logoText = view.findViewById(R.id.logo_text);
        this.logoImage = view.findViewById(R.id.logo_image);
    }

    private void bindSummaryViews(View view) {
        this.indexCard = view.findViewById(R.id.index_card);
        this.travelItem = view.findViewById(R.id.travel_item);
        this.fluItem = view.findViewById(R.id.flu_item);
        this.sportItem = view.findViewById(R.id.sport_item);
        this.uvIndexItem = view.findViewById(R.id.condition_item);
    }

    private void bindListViews(View view) {
        hourlySourceLink = view.findViewById(R.id.hourly_source_link);
        chartView = view.findViewById(R.id.chart_view);
        // Both fields point at the same view object.
        chartCard = chartView;
    }

    private void bindDetailViews(View view) {
        detailsCard = view.findViewById(R.id.details_card);
        pressureItem = view.findViewById(R.id.pressure_item);
        humidityItem = view.findViewById(R.id.humidity_item);
        precipitationItem = view.findViewById(R.id.precipitation_item);
        visibilityItem = view.findViewById(R.id.visibility_item);
    }

    private void bindScrollViews(View view) {
        this.refreshView = view.findViewById(R.id.scrollview);
        // The scroll view is the inner view wrapped by the pull-to-refresh container; if the
        // scrollview id is missing, this call throws on a null reference.
        this.scrollView = this.refreshView.getRefreshableView();
    }

    private void initTemperatureUnit() {
        this.temperatureUnit = this.readTemperatureUnit();
    }

    private void bindWeatherViews(View view) {
        this.luckAdContainer = view.findViewById(R.id.luck_ad_container);
        this.luckAdContent = view.findViewById(R.id.luck_ad_content);
        this.luckAdBackground = view.findViewById(R.id.luck_ad_background);
        this.luckAdIcon = view.findViewById(R.id.luck_ad_icon);
        this.luckAdText = view.findViewById(R.id.luck_ad_text);
        this.headlineLabel = view.findViewById(R.id.alert_label);
        this.detailLinkView = view.findViewById(R.id.detail_link_view);
        this.emptyView = view.findViewById(R.id.empty_view);
        this.weatherIcon = view.findViewById(R.id.icon_condition);
        this.temperatureView = view.findViewById(R.id.temperature_layout);
        this.weatherText = view.findViewById(R.id.summary_texts);
        this.updateTimeText = view.findViewById(R.id.update_time_text);
        this.mainWeatherContainer = view.findViewById(R.id.main_weather_container);
        // The listener reads the context field when it is tapped, not when it is attached.
        this.mainWeatherContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SearchCityActivity.class);
                intent.putExtra("is_from_main", true);
                context.startActivity(intent);
            }
        });
    }

    private void bindLifeViews(View view) {
        this.todayLayout = view.findViewById(R.id.today_layout);
        this.tomorrowLayout = view.findViewById(R.id.tomorrow_layout);
        this.dailyList = view.findViewById(R.id.daily_list);
        this.lazyStub = view.findViewById(R.id.life_stub);
    }

    private void bindSliderViews(View view) {
        this.dailyCard = view.findViewById(R.id.daily_card);
        this.hourlyCard = view.findViewById(R.id.weather_item_hourly_forecast_card);
    }

    private void bindWindmillViews(View view) {
        this.windmillLarge = view.findViewById(R.id.windmill_left);
        this.windmillSmall = view.findViewById(R.id.windmill_right);
        this.windSpeedText = view.findViewById(R.id.wind_speed);
        this.windDirectionText = view.findViewById(R.id.wind_unit);
    }

    public boolean isHourlyShown() {
        return this.hourlyShown;
    }

    public View getView() {
        return this.rootView;
    }

    public WeatherInfo getWeatherInfo() {
        return this.cityRecord;
    }

    /**
     * Inflates the hourly list's stub at most once and only after a root view is bound; a ViewStub
     * cannot be inflated twice, so stubInflated guards the second call.
     */
    public void inflateHourlyList() {
        if(!this.stubInflated && this.rootView != null) {
            this.lazyStub.inflate();
            // The lookup goes through the root, not the stub, because inflating a ViewStub
            // replaces it with its layout.
            this.hourlyList = this.rootView.findViewById(R.id.small_city_list);
            this.stubInflated = true;
        }

    }

    /**
     * Context comes from the bound view, so the click listener and readTemperatureUnit depend on this
     * call having run first.
     */
    public void init(View view) {
        this.rootView = view;
        this.context = view.getContext();
        this.viewBound = true;
        // Views are bound before the temperature unit is read, and the unit is captured now so a later
        // setWeather can detect a change.
        this.bindViews(view);
        this.initTemperatureUnit();
    }

    public boolean isInitialized() {
        return this.viewBound;
    }

    public void setCurrentTime(String time) {
    }

    /**
     * Decides whether the page must reload. A pending "Y" or "N" flag from the previous call wins
     * and is consumed once; otherwise the answer comes from comparing the new record with the
     * stored copy and the saved temperature unit. The incoming isNeedRefresh is only a default that the
     * branches below may override.
     */
    public boolean setWeather(WeatherInfo cityRecord, boolean rememberResult, boolean isNeedRefresh) {
        AppLog.debug(TAG, "isNeedRefresh, mNeedRefresh:" + this.refreshFlag + ", recordIsNeedRefresh:" + rememberResult + ", isDistrictCity:" + isNeedRefresh);
        // Example: a call with rememberResult true that returned true leaves "Y" behind, so the
        // next call returns true without comparing anything and clears the flag.
        if(!TextUtils.isEmpty(this.refreshFlag)) {
            if("Y".equals(this.refreshFlag)) {
                this.refreshFlag = "";
                return true;
            }

            if("N".equals(this.refreshFlag)) {
                this.refreshFlag = "";
                return false;
            }

            // Any other non-empty value is dropped and the normal comparison runs.
            this.refreshFlag = "";
        }

        if(cityRecord == null) {
            if(this.cityRecord == null && this.firstCheck) {
                isNeedRefresh = true;
                this.firstCheck = false;
            } else if(this.cityRecord != null) {
                isNeedRefresh = true;
            } else {
                isNeedRefresh = false;
            }
        } else if(this.cityRecord == null) {
            isNeedRefresh = true;
        } else if(this.cityRecord.getCityId().equals(cityRecord.getCityId())
                && (TextUtils.isEmpty(this.cityRecord.getCondition().updateMillis)
                || this.cityRecord.getCondition().updateMillis.equals(cityRecord.getCondition().updateMillis))) {
            // Same city id plus an unknown or equal stored update time means nothing is new.
            // Example: stored A/100 with incoming A/100 gives false. Incoming A/200, or a
            // different city, keeps whatever isNeedRefresh the caller passed.
            isNeedRefresh = false;
        }

        // The stored copy changes only when a refresh is decided, so a record judged unchanged
        // never overwrites it.
        if(isNeedRefresh) {
            if(cityRecord != null) {
                if(this.cityRecord == null) {
                    this.cityRecord = new WeatherInfo();
                }

                this.cityRecord.copyFrom(cityRecord);
            } else {
                this.cityRecord = null;
            }
        }

        // Even with unchanged data, a changed temperature unit in settings forces a refresh and is
        // remembered so it triggers only once.
        if(!isNeedRefresh) {
            // The unit is checked only when no refresh is due yet; when one is already due, the
            // saved unit is not updated here.
            String unit = this.readTemperatureUnit();
            if(!unit.equals(this.temperatureUnit)) {
                this.temperatureUnit = unit;
                isNeedRefresh = true;
            }
        }

        // The outcome is kept for exactly one later call. With rememberResult false, the flag
        // stays empty after the block above.
        if(rememberResult) {
            if(isNeedRefresh) {
                this.refreshFlag = "Y";
            } else {
                this.refreshFlag = "N";
            }
        }

        return isNeedRefresh;
    }

    public boolean isChartMode() {
        return false;
    }

    public boolean isStubInflated() {
        return this.stubInflated;
    }

    public void setHourlyVisible(boolean hourlyShown) {
        this.hourlyShown = hourlyShown;
    }
}
