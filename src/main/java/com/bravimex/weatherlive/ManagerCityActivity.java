/*
 * Lists every city from WeatherDatabase in a ListView whose adapter reads the shared cities list;
 * refresh reloads that list from the store and redraws. Row clicks act on the store directly, and
 * an EventBus subscription registered in onCreate and removed in onDestroy refreshes the list when
 * another screen posts 10003.
 */
package com.bravimex.weatherlive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bravimex.weatherlive.core.model.PageInfo;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.event.TaggedValue;
import com.bravimex.weatherlive.event.ValueBox;
import com.bravimex.weatherlive.prefs.AppSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The saved cities with their temperatures. A tap makes the city current and tells the main screen
 * to show it (10002); delete removes a city (the located one has none); add opens SearchCityActivity,
 * whose 10003 refreshes the list.
 */
public class ManagerCityActivity extends Activity {
    private final WeatherDatabase database = WeatherDatabase.getInstance();
    /**
     * Backing list for the adapter; only refresh changes it, always followed by
     * notifyDataSetChanged.
     */
    private final List<PageInfo> cities = new ArrayList<>();
    private final BaseAdapter adapter = new BaseAdapter() {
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
            // The row position doubles as id, so ids shift after a delete.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows would keep their old city's listeners, so both click listeners are set
            // again on every bind.
            View v = convertView != null ? convertView
                    : getLayoutInflater().inflate(R.layout.manager_city_item, parent, false);
            final PageInfo city = cities.get(position);
            // Weather is read from the store on each bind rather than kept in the list.
            WeatherInfo weather = database.getWeatherInfo(city.getCityId());
            // A city with no stored weather gets null here and shows "--°" below; otherwise
            // AppSettings converts the value before the degree sign is added.
            String temperature = weather == null ? null
                    : AppSettings.convertTemperatureString(weather.getTemperature(), ManagerCityActivity.this);
            ((TextView) v.findViewById(R.id.city_name)).setText(city.getCityName());
            ((TextView) v.findViewById(R.id.cur_temperature)).setText(TextUtils.isEmpty(temperature) ? "--\u00b0"
                    : AppSettings.formatIntegerWithUnit(temperature, "\u00b0"));
            // The activated state marks the current city.
            v.setActivated(city.isCurrent());
            View delete = v.findViewById(R.id.delete);
            // GONE rather than INVISIBLE, so the row is laid out without the button's space.
            delete.setVisibility(city.isLocated() ? View.GONE : View.VISIBLE);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Writes straight to the store and reloads the list, with no confirmation.
                    database.deleteCity(city.getCityId());
                    refresh();
                }
            });
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Selection goes by page index, not city id.
                    database.setCurrentCity(city.getPageIndex());
                    EventBus.getDefault().post(new ValueBox(TaggedValue.of(10002)));
                    finish();
                }
            });
            return v;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_city);
        ((ListView) findViewById(R.id.city_list)).setAdapter(adapter);
        findViewById(R.id.add_city).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // is_from_main false tells the search screen it was opened from here.
                startActivity(new Intent(ManagerCityActivity.this, SearchCityActivity.class).putExtra("is_from_main", false));
            }
        });
        // Loads the list once at creation; later changes come from row actions or the 10003 event.
        refresh();
        EventBus.getDefault().register(this);
    }

    private void refresh() {
        cities.clear();
        cities.addAll(database.getCityList());
        adapter.notifyDataSetChanged();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ValueBox valueBox) {
        // Other ValueBox events, and boxes with a null value, are ignored.
        if (valueBox.value != null && valueBox.value.getValue() == 10003) {
            refresh();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering stops events reaching a destroyed activity and drops the bus's reference
        // to it.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
