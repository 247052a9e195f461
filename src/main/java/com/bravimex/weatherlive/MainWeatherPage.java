package com.bravimex.weatherlive;

import android.app.Activity;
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

import com.bravimex.weatherlive.ads.RoundRectLayout;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.power.WindmillView;
import com.bravimex.weatherlive.prefs2.AppSettings;
import com.bravimex.weatherlive.realtime.widget.TemperatureLayout;
import com.bravimex.weatherlive.widget.SummaryItemView;
import com.bravimex.weatherlive.widget.WeatherScrollView;
import com.bravimex.weatherlive.widget.ptr.PullToRefreshScrollView;

/**
 * Holds the views and refresh state of one weather page; bindRootView must run before any view
 * field or inflateStub is used.
 */
public class MainWeatherPage {
    private static final String TAG;
    private Context context;
    private View rootView;
    private boolean pageVisible;
    private String cityKey;
    private WeatherInfo cityRecord;
    private boolean viewBound = false;
    private boolean stubInflated;
    private boolean firstCheck = true;
    private String refreshFlag;

    TextView cityNameText;

    LinearLayout headerLayout;

    LinearLayout cityLayout;

    LinearLayout tipLayout;

    RelativeLayout mainLayout;

    LinearLayout contentLayout;

    LinearLayout footerPanel;

    PullToRefreshScrollView refreshView;

    WeatherScrollView scrollView;



    RelativeLayout temperatureContainer;

    LinearLayout temperatureRow;

    ImageView conditionIcon;

    TemperatureLayout temperatureView;

    TextView temperatureText;

    RoundRectLayout feelsLikeText;

    LinearLayout humidityPanel;

    TextView pressurePanel;



    RelativeLayout bannerImage;

    LinearLayout searchButton;

    ImageView weatherIcon;

    TextView weatherText;

    LinearLayout rainPanel;

    LinearLayout datePanel;

    LinearLayout weatherPanel;



    LinearLayout dailyContainer;

    LinearLayout hourlyContainer;



    LinearLayout life1Panel;

    LinearLayout life2Panel;

    LinearLayout lifePanel;

    ImageView lifeMoreBtn;

    RecyclerView lifeRecycler;

    ViewStub lazyStub;

    LinearLayout lifeStub;

    LinearLayout stubContent;

    LinearLayout adLoading;



    RecyclerView hourlyList;

    LinearLayout divider;



    View summaryContainer;

    LinearLayout hourlyContent;

    SummaryItemView summaryItem1;

    SummaryItemView summaryItem2;

    SummaryItemView summaryItem3;

    SummaryItemView summaryItem4;



    View shadowView;

    LinearLayout rowPanel;

    SummaryItemView indexItem1;

    SummaryItemView indexItem2;

    SummaryItemView indexItem3;

    SummaryItemView indexItem4;



    RelativeLayout windContainer;

    WindmillView windmillLeft;

    WindmillView windmillRight;

    TextView windSpeedText;

    TextView windDirText;



    TextView tipText;

    LinearLayout tipContainer;

    ImageView tipIcon;

    static {
        TAG = "com.bravimex.weatherlive.c";
    }

    public MainWeatherPage() {
    }

    private String computeCityKey() {
        return AppSettings.getCityKey(this.context);
    }

    private void bindViews(View view) {
        this.cityNameText = (TextView) view.findViewById(R.id.city_edit_btn);
        this.headerLayout = (LinearLayout) view.findViewById(R.id.search_city_layout);
        this.cityLayout = (LinearLayout) view.findViewById(R.id.date_panel);
        this.tipLayout = (LinearLayout) view.findViewById(R.id.tip_panel);
        this.mainLayout = (RelativeLayout) view.findViewById(R.id.head_adv_layout);
        this.contentLayout = (LinearLayout) view.findViewById(R.id.hour_panel);
        this.footerPanel = (LinearLayout) view.findViewById(R.id.life_stub_title_panel);
        this.bindScrollViews(view);
        this.bindWeatherViews(view);
        this.bindSliderViews(view);
        this.bindLifeViews(view);
        this.bindListViews(view);
        this.bindDetailViews(view);
        this.bindSummaryViews(view);
        this.bindWindmillViews(view);
        this.bindTipViews(view);
    }

    private void bindTipViews(View view) {
        this.tipText = (TextView) view.findViewById(R.id.tip_title);
        this.tipContainer = (LinearLayout) view.findViewById(R.id.tip_layout);
        this.tipIcon = (ImageView) view.findViewById(R.id.tip_icon);
    }

    private void bindSummaryViews(View view) {
        this.shadowView = view.findViewById(R.id.tip_panel);
        this.rowPanel = (LinearLayout) view.findViewById(R.id.precip_panel);
        this.indexItem1 = (SummaryItemView) view.findViewById(R.id.list_container);
        this.indexItem2 = (SummaryItemView) view.findViewById(R.id.ads_container);
        this.indexItem3 = (SummaryItemView) view.findViewById(R.id.chart_container);
        this.indexItem4 = (SummaryItemView) view.findViewById(R.id.bottom_layout);
    }

    private void bindListViews(View view) {
        adLoading = (LinearLayout) view.findViewById(R.id.ad_title_panel);
        hourlyList = (RecyclerView) view.findViewById(R.id.small_city_list);
        divider = (LinearLayout) view.findViewById(R.id.date_left_panel);
    }

    private void bindDetailViews(View view) {
        summaryContainer = view.findViewById(R.id.hour_panel);
        hourlyContent = (LinearLayout) view.findViewById(R.id.hour_content);
        summaryItem1 = (SummaryItemView) view.findViewById(R.id.detail_container);
        summaryItem2 = (SummaryItemView) view.findViewById(R.id.bucket800);
        summaryItem3 = (SummaryItemView) view.findViewById(R.id.daily_mintemp);
        summaryItem4 = (SummaryItemView) view.findViewById(R.id.splash_container);
    }

    private void bindScrollViews(View view) {
        this.refreshView = (PullToRefreshScrollView) view.findViewById(R.id.scrollview);
        this.scrollView = (WeatherScrollView) this.refreshView.getRefreshableView();
    }

    private void initCityKey() {
        this.cityKey = this.computeCityKey();
    }

    private void bindWeatherViews(View view) {
        this.conditionIcon = (ImageView) view.findViewById(R.id.icon_sunlight);
        this.temperatureContainer = (RelativeLayout) view.findViewById(R.id.temperature_container);
        this.temperatureText = (TextView) view.findViewById(R.id.weather_icon);
        this.feelsLikeText = (RoundRectLayout) view.findViewById(R.id.temperature_text);
        this.humidityPanel = (LinearLayout) view.findViewById(R.id.havior_container);
        this.bannerImage = (RelativeLayout) view.findViewById(R.id.summary_main_layout);
        this.searchButton = (LinearLayout) view.findViewById(R.id.summary_layout);
        this.weatherIcon = (ImageView) view.findViewById(R.id.icon_condition);
        this.temperatureView = (TemperatureLayout) view.findViewById(R.id.temperature_layout);
        this.weatherText = (TextView) view.findViewById(R.id.summary_texts);
        this.pressurePanel = (TextView) view.findViewById(R.id.weather_title);
        this.rainPanel = (LinearLayout) view.findViewById(R.id.right_layout);
        this.datePanel = (LinearLayout) view.findViewById(R.id.rim_layout);
        this.weatherPanel = (LinearLayout) view.findViewById(R.id.search_city_layout);
        this.temperatureRow = (LinearLayout) view.findViewById(R.id.header_layout);
        this.temperatureRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(context, SearchCityActivity.class);
                intent.putExtra("is_from_main", true);
                ((Activity)context).startActivity(intent);
            }
        });
    }

    private void bindLifeViews(View view) {
        this.life1Panel = (LinearLayout) view.findViewById(R.id.life_stub_title_panel);
        this.life2Panel = (LinearLayout) view.findViewById(R.id.life2_panel);
        this.lifePanel = (LinearLayout) view.findViewById(R.id.life_panel);
        this.lifeMoreBtn = (ImageView) view.findViewById(R.id.life_advice_btn);
        this.lifeRecycler = (RecyclerView) view.findViewById(R.id.life_recycler);
        this.lazyStub = (ViewStub) view.findViewById(R.id.life_stub);
        this.lifeStub = (LinearLayout) view.findViewById(R.id.life_stub_layout);
    }

    private void bindSliderViews(View view) {
        this.dailyContainer = (LinearLayout) view.findViewById(R.id.popup_view);
        this.hourlyContainer = (LinearLayout) view.findViewById(R.id.sun_info_container);
    }

    private void bindWindmillViews(View view) {
        this.windContainer = (RelativeLayout) view.findViewById(R.id.wind_speed_layout);
        this.windmillLeft = (WindmillView) view.findViewById(R.id.windmill_left);
        this.windmillRight = (WindmillView) view.findViewById(R.id.windmill_right);
        this.windSpeedText = (TextView) view.findViewById(R.id.wind_speed);
        this.windDirText = (TextView) view.findViewById(R.id.wind_unit);
    }

    public boolean isPageVisible() {
        return this.pageVisible;
    }

    public View getRootView() {
        return this.rootView;
    }

    public WeatherInfo getCityRecord() {
        return this.cityRecord;
    }

    /**
     * Inflates the life stub at most once and only after a root view is bound; a ViewStub cannot
     * be inflated twice, so stubInflated guards the second call.
     */
    public void inflateStub() {
        if(!this.stubInflated && this.rootView != null) {
            this.lazyStub.inflate();
            this.stubContent = (LinearLayout) this.rootView.findViewById(R.id.stub_content);
            // Re-reads lifeRecycler from the root because the inflated stub content can carry a
            // view with this id that replaces the one found at bind time.
            this.lifeRecycler = (RecyclerView) this.rootView.findViewById(R.id.life_recycler);
            this.stubInflated = true;
        }

    }

    /**
     * Context comes from the bound view, so the click listener and computeCityKey depend on this
     * call having run first.
     */
    public void bindRootView(View view) {
        this.rootView = view;
        this.context = view.getContext();
        this.viewBound = true;
        // Views are bound before the city key is read, and the key is captured now so a later
        // checkNeedRefresh can detect a change.
        this.bindViews(view);
        this.initCityKey();
    }

    public boolean isViewBound() {
        return this.viewBound;
    }

    public void onCityKeyChanged(String key) {
    }

    /**
     * Decides whether the page must reload. A pending "Y" or "N" flag from the previous call wins
     * and is consumed once; otherwise the answer comes from comparing the new record with the
     * stored copy and the saved city key. The incoming isNeedRefresh is only a default that the
     * branches below may override.
     */
    public boolean checkNeedRefresh(WeatherInfo cityRecord, boolean cityRecordIsNeedRefresh, boolean isNeedRefresh) {
        AppLog.debug(TAG, "isNeedRefresh, mNeedRefresh:" + this.refreshFlag + ", recordIsNeedRefresh:" + cityRecordIsNeedRefresh + ", isDistrictCity:" + isNeedRefresh);
        if(!TextUtils.isEmpty(this.refreshFlag)) {
            if("Y".equals(this.refreshFlag)) {
                this.refreshFlag = "";
                return true;
            }

            if("N".equals(this.refreshFlag)) {
                this.refreshFlag = "";
                return false;
            }

            // Any other non-empty flag value is discarded without deciding the result.
            this.refreshFlag = "";
        }

        // A null record refreshes on the very first check or when a record was stored before, so
        // the page clears it; repeated null calls after that return false.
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
                && (TextUtils.isEmpty(this.cityRecord.getCondition().location)
                || this.cityRecord.getCondition().location.equals(cityRecord.getCondition().location))) {
            isNeedRefresh = false;
        }

        // The stored record is a copy, reused once created, so later changes to the caller's
        // object do not alter what is compared next time.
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

        // Even with unchanged data, a changed city key in settings forces a refresh and is
        // remembered so it triggers only once.
        if(!isNeedRefresh) {
            String key = this.computeCityKey();
            if(!key.equals(this.cityKey)) {
                this.cityKey = key;
                isNeedRefresh = true;
            }
        }

        // Stores the decision so the next call returns the same answer without recomputing, then
        // resets the flag.
        if(cityRecordIsNeedRefresh) {
            if(isNeedRefresh) {
                this.refreshFlag = "Y";
            } else {
                this.refreshFlag = "N";
            }
        }

        return isNeedRefresh;
    }

    public boolean isStubInflated() {
        return this.stubInflated;
    }

    public void setPageVisible(boolean pageVisible) {
        this.pageVisible = pageVisible;
    }
}
