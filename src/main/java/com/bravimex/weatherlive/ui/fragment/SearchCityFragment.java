/*
 * Lets the user type a city name, looks up matching cities through the weather service, and adds
 * the tapped city with its weather to the repository. Each text change cancels any search in
 * flight, clears the list and reschedules one shared CitySearchTask 500 ms later, so only the last
 * change in a burst of typing reaches fetchCityByNameQuick. Its answer arrives in onInfoList,
 * which filters a copy through reviseCityList and applies list and status changes via
 * handler.post. A tap in onItemClick checks for duplicates and the city limit, stores selectedCity
 * and requests weather. onDetail then saves selectedCity with that weather, posts an EventBus
 * event and a broadcast, and finishes the activity.
 */
package com.bravimex.weatherlive.ui.fragment;

import android.app.ActionBar;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.core.model.City;
import com.bravimex.weatherlive.core.model.PageInfo;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.core.task.listener.DetailListener;
import com.bravimex.weatherlive.core.task.listener.InfoListListener;
import com.bravimex.weatherlive.core.location.ErrorCodes;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.location.util.executor.CancelableRequest;
import com.bravimex.weatherlive.event.TaggedValue;
import com.bravimex.weatherlive.event.ValueBox;
import com.bravimex.weatherlive.prefs.AppSettings;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SearchCityFragment extends BaseFragment
        implements AdapterView.OnItemClickListener, InfoListListener, DetailListener {

    public static final String TAG = SearchCityFragment.class.getName();

    private EditText searchEditText;
    private ImageView clearButton;
    private TextView statusText;
    private ProgressBar progressBar;
    private ListView cityListView;
    private CityListAdapter cityAdapter;
    private InputMethodManager inputMethodManager;
    /**
     * Read from the "is_from_main" argument in onCreateView and defaulting to false; onDetail uses
     * it only to pick which EventBus value to post, 10001 when true and 10003 when false.
     */
    private boolean isFromMain;

    /**
     * Handle of the city search in flight, or null; it is cancelled on every text change and in
     * onDetach, and onInfoList treats a CANCEL result by returning to the idle status.
     */
    private CancelableRequest pendingCityRequest;
    /**
     * Handle of the weather request started by onItemClick; it is cancelled when the progress
     * dialog is cancelled and in onDetach.
     */
    private CancelableRequest pendingWeatherRequest;

    /**
     * Set in onItemClick and later passed to saveCityWeather in onDetail, so a weather result is
     * always stored against the most recently tapped city.
     */
    private City selectedCity;

    /**
     * afterTextChanged only toggles the clear button; onTextChanged is what drives the search.
     */
    private TextWatcher searchTextWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            AppLog.debug(TAG, "afterTextChanged : s = " + s);
            if (s.length() > 0) {
                clearButton.setVisibility(View.VISIBLE);
            } else {
                clearButton.setVisibility(View.GONE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            AppLog.debug(TAG, "beforeTextChanged : s = " + s);
        }

        @Override
        public void onTextChanged(CharSequence inputString, int start,
                                  int before, int count) {
            // The query is trimmed, digits are removed, and it is trimmed again; for example
            // "Paris 75" becomes "Paris", while "123" becomes empty and is handled as no query at
            // all.
            String query = inputString.toString().trim();
            // Digits are stripped from the query before searching
            Pattern digits = Pattern.compile("[0-9]*");
            Matcher matcher = digits.matcher(query);
            query = matcher.replaceAll("").trim();
            AppLog.debug(TAG, "onTextChanged: city = " + query + ";");

            // Cancelling first keeps an older query's result from filling the list after the text
            // has changed.
            if (pendingCityRequest != null) {
                pendingCityRequest.cancel();
                pendingCityRequest = null;
            }

            // The list is cleared on every change, even when stripping digits leaves the query
            // unchanged; typing "Rome1" after "Rome" clears the list and starts a fresh search for
            // "Rome".
            cityAdapter.clear();

            if (TextUtils.isEmpty(query)) {
                // A search still waiting out the pause is dropped with its text.
                handler.removeCallbacks(searchTask);
                setSearchStatus(STATUS_IDLE);
            } else {
                // searchTask is a single shared instance, so removing it before re-posting leaves
                // at most one run pending; typing "L", "o", "n" within 500 ms yields one search
                // for "Lon", 500 ms after the last key.
                handler.removeCallbacks(searchTask);
                handler.postDelayed(searchTask.setQuery(query), 500L);
                setSearchStatus(STATUS_LOADING);
            }
        }
    };

    /**
     * Runs on the handler once the pause has passed; without a network it shows the no-network
     * status and leaves pendingCityRequest null, so the next text change has nothing to cancel.
     */
    private CitySearchTask searchTask = new CitySearchTask() {
        @Override
        public void run() {
            if (AppSettings.isNetworkConnected(context)) {
                String keyword = this.getQuery();
                if (!TextUtils.isEmpty(keyword)) {
                    pendingCityRequest = weatherService.fetchCityByNameQuick(keyword, SearchCityFragment.this);
                }
            } else {
                setSearchStatus(STATUS_NO_NETWORK);
            }
        }
    };

    /**
     * The flag travels in the arguments bundle under "is_from_main" and is read back in
     * onCreateView.
     */
    public static SearchCityFragment newInstance(boolean isFromMain) {
        SearchCityFragment fragment = new SearchCityFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("is_from_main", isFromMain);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * A Runnable holding a mutable query; setQuery returns the task itself so it can be passed
     * straight to postDelayed, and each call overwrites the query of the one shared instance.
     */
    private abstract static class CitySearchTask implements Runnable {

        private String query;

        public String getQuery() {
            return query;
        }

        public Runnable setQuery(String query) {
            this.query = query;
            return this;
        }
    }

    /**
     * Caches the name view of each row so recycled rows skip findViewById.
     */
    private class CityViewHolder {
        private TextView cityNameView;
    }

    /**
     * Holds its own ArrayList; replaceCities copies the given elements into it, so the caller's
     * list is not kept. Item ids are simply positions.
     */
    private class CityListAdapter extends BaseAdapter {

        private List<City> cities;

        public CityListAdapter() {
            cities = new ArrayList<City>();
        }

        public void clear() {
            cities.clear();
            notifyDataSetChanged();
        }

        public void replaceCities(List<City> cityList) {
            cities.clear();
            cities.addAll(cityList);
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
        public View getView(int position, View convertView,
                            ViewGroup parent) {
            CityViewHolder holder;
            // A recycled row already carries its holder as its tag; only a new row is inflated and
            // tagged.
            if (convertView == null) {
                LayoutInflater inflater = LayoutInflater.from(context);
                convertView = inflater.inflate(R.layout.list_item_add_city, null);
                holder = new CityViewHolder();
                holder.cityNameView = convertView.findViewById(R.id.city_name);
                convertView.setTag(holder);
            } else {
                holder = (CityViewHolder) convertView.getTag();
            }

            City city = cities.get(position);
            holder.cityNameView.setText(city.getFullName());

            return convertView;
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The title is set only when the hosting activity has an action bar.
        ActionBar actionBar = activity.getActionBar();
        if (actionBar != null) {
            actionBar.setTitle(R.string.add_location);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_add_city, container, false);

        Bundle arguments = getArguments();
        if (arguments != null) {
            isFromMain = arguments.getBoolean("is_from_main", false);
        }

        searchEditText = view.findViewById(R.id.input_loc_find);
        statusText = view.findViewById(R.id.status_title_text);
        progressBar = view.findViewById(R.id.search_progress_bar);
        clearButton = view.findViewById(R.id.btn_loc_add_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchEditText.setText("");
            }
        });

        // Focus is requested half a second after the view is built rather than immediately.
        searchEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                searchEditText.requestFocus();
            }
        }, 500);
        searchEditText.addTextChangedListener(searchTextWatcher);

        cityListView = view.findViewById(R.id.list_view);
        cityAdapter = new CityListAdapter();
        cityListView.setAdapter(cityAdapter);
        cityListView.setOnItemClickListener(this);

        inputMethodManager = (InputMethodManager)
                context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggles the soft keyboard while the view is being created, with HIDE_IMPLICIT_ONLY as
        // the hide flag.
        inputMethodManager.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);

        return view;
    }

    // Removes entries without a country id or whose country id equals their own id,
    // then removes entries matching the previous one by name, admin1 and country.
    private void reviseCityList(List<City> cities) {
        // Lists of zero or one entry are left untouched, so a single result is kept even if it
        // lacks a country id.
        if (cities != null && cities.size() > 1) {
            // Walking from the end means a removal never shifts an index the loop has still to
            // visit.
            for (int index = cities.size() - 1; index >= 0; index--) {
                City city = cities.get(index);
                if ((city.getCountryId() == null)
                        || (city.getCountryId().equals(city.getId()))) {
                    cities.remove(index);
                }
            }

            // Only neighbouring entries are compared, so duplicates separated by another city both
            // stay; for [Paris/IDF/FR, Paris/IDF/FR, Lyon] the second Paris is removed. The loop
            // stops at index 1 because index 0 has no predecessor.
            for (int index = cities.size() - 1; index > 0; index--) {
                City city = cities.get(index);
                City previousCity = cities.get(index - 1);
                if (city.getName().equals(previousCity.getName())
                        && city.getAdmin1().equals(previousCity.getAdmin1())
                        && city.getCountry().equals(previousCity.getCountry())) {
                    cities.remove(index);
                }
            }
            AppLog.debug(TAG, "after reviseSearchCityList, size:" + cities.size());
        }
    }

    @Override
    public void onDetach() {
        // Both requests are cancelled before the fragment leaves its context, since their
        // callbacks touch views and the repository.
        if (pendingCityRequest != null) {
            pendingCityRequest.cancel();
            pendingCityRequest = null;
        }
        if (pendingWeatherRequest != null) {
            pendingWeatherRequest.cancel();
            pendingWeatherRequest = null;
        }
        super.onDetach();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        selectedCity = (City) cityAdapter.getItem(position);
        AppLog.debug(TAG, "onItemClick cityId=" + selectedCity.getCityId());

        // A city already stored is refused with toast 2 before any network call is made.
        boolean isCityExisted = weatherRepository.isCityExists(selectedCity.getCityId());
        if (isCityExisted) {
            showToast(2);
            return;
        }

        // The limit depends on whether a located city exists: with one, 10 stored cities block the
        // add; without one, 9 do. So with no located city and 9 saved, toast 3 is shown, but with
        // a located city and 9 saved the add goes ahead.
        int cityCount = weatherRepository.getCityCount();
        if (weatherRepository.getLocatedCity() != null) {
            if (cityCount >= 10) {
                showToast(3);
                return;
            }
        } else {
            if (cityCount >= 9) {
                showToast(3);
                return;
            }
        }

        // Cancelling the dialog also cancels the weather request, so onDetail is left to report
        // whatever the cancelled request returns.
        showProgressDialog(R.string.add_location_loading_weather,
                new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if (pendingWeatherRequest != null) {
                            pendingWeatherRequest.cancel();
                            pendingWeatherRequest = null;
                        }
                    }
                });

        // The result comes back through onDetail with this fragment as listener.
        pendingWeatherRequest = weatherService.fetchWeatherQuick(selectedCity.getCityId(), this);
    }

    @Override
    public void onInfoList(int requestCode, int resultCode, String message, List<City> list) {
        AppLog.infoFormat(TAG, "onCityResult, "
                        + "requestCode:%s, resultCode:%d, message:%s, list size:%d",
                requestCode, resultCode, message, list == null ? -1 : list.size());

        if (resultCode == ErrorCodes.OK) {
            // The raw field text is checked, not the digit-stripped query; if the user has cleared
            // the field by the time results arrive, they are dropped.
            String keyword = searchEditText.getText().toString();
            if (keyword.length() == 0) {
                return;
            }
            if ((list == null) || (list.size() == 0)) {
                AppLog.debug(TAG, "onGetCityInfo, cityInfoList is null.");
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setSearchStatus(STATUS_UNKNOWN_TITLE);
                        cityAdapter.clear();
                    }
                });
            } else {
                AppLog.debug(TAG, "onGetCityInfo, cityInfoList.size: " + list.size());
                // Filtering works on a copy, so the service's list is not modified and the posted
                // runnable holds its own list.
                final List<City> cities = new ArrayList<City>();
                cities.addAll(list);
                reviseCityList(cities);
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        setSearchStatus(STATUS_IDLE);
                        cityAdapter.replaceCities(cities);
                    }
                });
            }
        } else if (resultCode == ErrorCodes.NETWORK_ERROR) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setSearchStatus(STATUS_NO_NETWORK);
                    showToast(1);
                }
            });

        } else if (resultCode == ErrorCodes.CANCEL) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setSearchStatus(STATUS_IDLE);
                }
            });

        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    setSearchStatus(STATUS_UNKNOWN_TITLE);
                }
            });
        }
    }

    @Override
    public void onDetail(int requestCode, final int resultCode,
                               String message, final WeatherInfo weatherInfo) {
        AppLog.infoFormat(TAG, "[onWeatherResult]"
                        + "requestCode:%d, resultCode:%d, message:%s, weatherInfo:%s[%s]",
                requestCode, resultCode, message,
                weatherInfo == null ? "null" : weatherInfo.getCityId(),
                weatherInfo == null ? "null" : weatherInfo.getCityName());

        if (resultCode == ErrorCodes.OK) {
            // Success also requires request code 4101 and a non-empty city name and id; if any of
            // these is missing, the flow falls to toast 7 and the dialog is dismissed.
            if ((requestCode == 4101)
                    && (weatherInfo != null)
                    && (!TextUtils.isEmpty(weatherInfo.getCityName()))
                    && (!TextUtils.isEmpty(weatherInfo.getCityId()))) {

                final String addedCityId = weatherInfo.getCityId();

                // The existence check is repeated using the id from weatherInfo rather than
                // selectedCity, just before anything is saved.
                boolean isCityExisted = weatherRepository.isCityExists(addedCityId);
                if (isCityExisted) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showToast(2);
                            dismissProgressDialog();
                        }
                    });
                    return;
                }

                // Stored against selectedCity from onItemClick, paired with the weather just
                // received.
                weatherRepository.saveCityWeather(selectedCity, weatherInfo);

                // When no city is current yet, the page index of the newly saved city becomes the
                // current one; a missing page entry leaves it unset.
                if (weatherRepository.getCurrentCity() == null) {
                    PageInfo pageInfo = weatherRepository.findCityById(addedCityId);
                    if (pageInfo != null) {
                        weatherRepository.setCurrentCity(pageInfo.getPageIndex());
                    }
                }

                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(8);
                    }
                });

                if (isFromMain) {
                    EventBus.getDefault().post(new ValueBox(TaggedValue.of(10001)));
                } else {
                    EventBus.getDefault().post(new ValueBox(TaggedValue.of(10003)));
                }

                // The event and the broadcast both go out before the activity is finished; the
                // progress dialog is not dismissed on this path.
                sendCityUpdateBroadcast();

                if (getActivity() != null) {
                    getActivity().finish();
                }
            } else {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        showToast(7);
                        dismissProgressDialog();
                    }
                });
            }
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    showToast(7);
                    dismissProgressDialog();
                }
            });
        }
    }

    /**
     * setPackage limits delivery to receivers in this app's own package.
     */
    private void sendCityUpdateBroadcast() {
        AppLog.debug(TAG, "sendNotification");
        Intent intent = new Intent();
        intent.setAction("com.bravimex.weather.NOTIFICATION_UPDATE_BROADCAST");
        intent.setPackage(context.getPackageName());
        context.sendBroadcast(intent);
    }

    /**
     * Status codes used only by setSearchStatus; each one fixes the visibility of the status text,
     * progress bar and list.
     */
    private static final int STATUS_IDLE = 0x1000;
    private static final int STATUS_LOADING = 0x1001;
    private static final int STATUS_UNKNOWN_TITLE = 0x1002;
    private static final int STATUS_NO_NETWORK = 0x1003;

    /**
     * LOADING clears the status text but leaves its visibility as it was, while the other three
     * states set it explicitly; unknown values change nothing.
     */
    private void setSearchStatus(int status) {
        AppLog.infoFormat(TAG, "[setSearchStatus], status:%d",
                status);
        switch (status) {
            case STATUS_IDLE:
                statusText.setText("");
                statusText.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
                cityListView.setVisibility(View.VISIBLE);
                break;

            case STATUS_LOADING:
                statusText.setText("");
                progressBar.setVisibility(View.VISIBLE);
                cityListView.setVisibility(View.VISIBLE);
                break;

            case STATUS_UNKNOWN_TITLE:
                statusText.setText(R.string.add_location_unknown);
                statusText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                cityListView.setVisibility(View.GONE);
                break;

            case STATUS_NO_NETWORK:
                statusText.setText(R.string.no_network_service_notification);
                statusText.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                cityListView.setVisibility(View.GONE);
                break;

            default:
                break;
        }
    }
}
