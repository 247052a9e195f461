/*
 * A debug screen that loads the stored weather record of the located city, or of the current city
 * when none is located, from WeatherDatabase. It shows the city name, a wind level and five
 * forecast rows, and lets these values be edited and written back. onCreate builds one holder per
 * row and attaches input watchers, and onResume calls refreshFromDatabase, which fills
 * weatherData, the inputs and the dayStates map keyed by holder. Tapping a row's icon opens a
 * popup menu whose choice changes that row's DayState icon id. saveEdits then copies the fields
 * and icon ids into weatherData and stores it, while two buttons start a SmartTipTask with an
 * action string.
 */
package com.bravimex.weatherlive.debug;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.VectorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.WeatherDatabase;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.model.PageInfo;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.core.model.WeatherInfo.DailyForecast;
import com.bravimex.weatherlive.resources.WeatherResources;
import com.bravimex.weatherlive.tips.SmartTipTask;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The activity is itself the click listener for the save button and both task buttons; each row
 * icon gets its own listener in onCreate.
 */
public class TipsDebugActivity extends Activity implements View.OnClickListener {
    private static final String TAG = TipsDebugActivity.class.getName();

    /**
     * Caches the views of one forecast row, looked up once in onCreate from the row's root view;
     * instances are also the keys of dayStates, matched by identity since equals is not
     * overridden.
     */
    private static class DayViewHolder {
        TextView indexView;
        TextView dateView;
        TextView descView;
        EditText highInput;
        EditText lowInput;

        ImageView iconView;
    }

    /**
     * Holds one row's loaded values; after loading only iconId changes, through the popup menu,
     * and saveEdits reads it back.
     */
    private static class DayState {
        /**
         * One-based row number shown in indexView.
         */
        int index;
        String highText;
        String lowText;
        /**
         * Numeric icon id parsed from the forecast's accCode and written back to accCode on save.
         */
        int iconId;
        /**
         * Drawable resource looked up from iconId through WeatherResources.
         */
        int iconRes;
    }

    /**
     * Application context used for toasts, resources and the popup menu.
     */
    private Context      context;

    private TextView     cityView;
    private EditText     limitInput;

    private List<View>   dayViews;
    private List<DayViewHolder> dayHolders;

    /**
     * Stays null until refreshFromDatabase finds a city with stored weather; saveEdits refuses to
     * run while it is null.
     */
    private WeatherInfo         weatherData = null;
    /**
     * Filled only by refreshFromDatabase and only when weatherData is set, so saveEdits, which
     * also needs weatherData, finds a state for every holder.
     */
    private Map<DayViewHolder, DayState> dayStates;

    private WeatherDatabase database;
    private Button save;
    private Button smartAlert;
    private Button smartForecast;

    /**
     * Bounds used by the range watchers: high is clamped down to maxValue and low up to minValue.
     */
    private int minValue = -40;
    private int maxValue = 40;

    /**
     * Read from R.array.wind_levels_array at the end of onCreate; the wind field holds an index
     * into this array, and maxIndex is its last valid index.
     */
    private int[]        levelValues;
    private int          maxIndex;

    /**
     * Maps icon id to menu item for the most recently built popup; it is rebuilt each time a popup
     * opens.
     */
    private Map<Integer, MenuItem> menuItems;

    /**
     * Copies the five rows and the wind level into weatherData and writes it with
     * database.updateWeatherInfo. Checking stops at the first bad row, but rows before it have
     * already been changed in weatherData in memory, though nothing reaches the database.
     */
    private void saveEdits() {
        // With no stored city there is no record to write the edits into.
        if (weatherData == null) {
            Toast.makeText(context, "No data to save!", Toast.LENGTH_SHORT).show();
            return;
        }
        for (int i = 0; i < dayHolders.size(); i++) {
            DayViewHolder holder = dayHolders.get(i);

            // Row i maps to daily forecast i, so weatherData needs at least as many forecasts as
            // there are rows.
            DailyForecast forecast = weatherData.getDailyForecast(i);
            String highText = holder.highInput.getText().toString();
            String lowText = holder.lowInput.getText().toString();
            // A row is rejected when high is below low. Both fields must be whole numbers, or
            // Integer.valueOf throws.
            if (!TextUtils.isEmpty(highText) && !TextUtils.isEmpty(lowText)
                    && Integer.valueOf(highText) < Integer.valueOf(lowText)) {
                Toast.makeText(context,
                        "Day" + String.valueOf(i + 1) + ": The maximum value must be greater than or equal to the minimum value, please check",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The high field (R.id.min) is written to highTemperature and the low field (R.id.max)
            // to lowTemperature, matching how refreshFromDatabase fills them. An empty field
            // leaves the stored value as it is.
            if (!TextUtils.isEmpty(highText)) {
                forecast.highTemperature = highText;
            }
            if (!TextUtils.isEmpty(lowText)) {
                forecast.lowTemperature = lowText;
            }

            // The popup's icon id is written for every row even when unchanged, and day one's id
            // is also copied into the current condition.
            DayState select = dayStates.get(holder);
            String acc = String.valueOf(select.iconId);
            forecast.accCode = acc;
            weatherData.getDailyForecasts().set(i, forecast);

            if (i == 0) {
                weatherData.getCondition().accCode = acc;
            }
        }
        // The limit field holds a wind level index, not a speed, so it is turned back into a speed
        // through levelValues.
        String levelText = limitInput.getText().toString();
        if (!TextUtils.isEmpty(levelText)) {
            int level = Integer.valueOf(levelText);
            // Integer arithmetic: the result is truncated
            int mps = (levelValues[level] - 1) * 60 * 60 / 10000;
            weatherData.getAtmosphere().setWindSpeed(String.valueOf(mps));
        }

        database.updateWeatherInfo(weatherData);

        Toast.makeText(context, "Edit data successfully!", Toast.LENGTH_SHORT).show();
    }

    /**
     * Loads the located city's weather, or the current city's as fallback, then fills the city
     * name, wind level and each row. If no city is found, weatherData keeps whatever an earlier
     * call set. This runs on every onResume, so unsaved edits are replaced by stored values.
     */
    private void refreshFromDatabase() {
        PageInfo city = database.getLocatedCity();
        if (city == null) {
            city = database.getCurrentCity();
        }
        if (city != null) {
            weatherData = database.getWeatherInfo(city.getCityId());
        }

        if (weatherData != null) {
            // Prefers the location's city name and falls back to getCityName when that is empty;
            // if both are empty the city view keeps its old text.
            final String cityName = !TextUtils.isEmpty(weatherData.getLocation().cityName) ? weatherData.getLocation().cityName
                    : weatherData.getCityName();
            if (!TextUtils.isEmpty(cityName)) {
                cityView.setText(cityName);
            }

            String mps = weatherData.getAtmosphere().windSpeed;
            if (!TextUtils.isEmpty(mps)) {
                // The stored speed becomes a level index through WeatherResources, the reverse of
                // the conversion in saveEdits; Float.valueOf throws if the text is not a number.
                int level = WeatherResources.getInstance().getWindLevel(Float.valueOf(mps));
                limitInput.setText(String.valueOf(level));
            }
        }

        if (weatherData != null) {
            // Clearing first keeps only the states from this load, one per holder.
            dayStates.clear();

            for (int i = 0; i < dayHolders.size(); i++) {
                DailyForecast forecast = weatherData.getDailyForecast(i);

                DayState dayState = new DayState();
                dayState.index = i + 1;
                dayState.highText = forecast.highTemperature;
                dayState.lowText = forecast.lowTemperature;
                // accCode must be a whole number here, or Integer.valueOf throws.
                dayState.iconId = Integer.valueOf(forecast.accCode);
                dayState.iconRes = WeatherResources.getInstance().getIconRes(dayState.iconId);

                DayViewHolder holder = dayHolders.get(i);
                dayStates.put(holder, dayState);

                holder.indexView.setText(String.valueOf(dayState.index));
                holder.highInput.setText(dayState.highText);
                holder.lowInput.setText(dayState.lowText);

                // The cast assumes every icon resource is a VectorDrawable.
                VectorDrawable iconDrawable = (VectorDrawable) context.getResources()
                        .getDrawable(dayState.iconRes, null);
                // SRC_IN tints the whole icon white.
                iconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                holder.iconView.setImageDrawable(iconDrawable);
            }
        } else {
            // Without data each row still gets the tinted R.drawable.w3200_1 icon, and dayStates
            // stays as it was.
            for (int i = 0; i < dayHolders.size(); i++) {
                DayViewHolder holder = dayHolders.get(i);

                VectorDrawable iconDrawable = (VectorDrawable) context.getResources()
                        .getDrawable(R.drawable.w3200_1, null);
                iconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                holder.iconView.setImageDrawable(iconDrawable);
            }
        }
    }

    /**
     * Keeps the wind level field at or below maxIndex. When an edit pushes the number above it,
     * the character before the cursor is deleted and the shortened text is set back into the
     * field.
     */
    private void bindMaxLimit(final EditText editText) {
        editText.addTextChangedListener(new TextWatcher() {
            // Text from the latest onTextChanged, which afterTextChanged parses.
            private CharSequence lastText;
            private int selStart;
            private int selEnd;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                lastText = s;
            }

            @Override
            public void afterTextChanged(Editable keyText) {
                if (keyText != null && !TextUtils.isEmpty(keyText.toString())) {
                    selStart = editText.getSelectionStart();
                    selEnd = editText.getSelectionEnd();
                    // Text that is not a number makes Integer.valueOf throw.
                    int curValue = Integer.valueOf(lastText.toString());
                    if (curValue > maxIndex) {
                        keyText.delete(selStart - 1, selEnd);
                        int tempSelection = selEnd;
                        editText.setText(keyText);
                        editText.setSelection(tempSelection);
                    }
                }
            }
        });
    }

    /**
     * Shows a warning toast while a row's high or low field is edited. A lone "-" is skipped so
     * negative numbers can be typed.
     */
    private void bindRangeWatchers(final EditText highInput, final EditText lowInput) {
        highInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String highKey = s.toString();
                if (!TextUtils.isEmpty(highKey) && !highKey.equals("-")) {
                    int highValue = Integer.valueOf(s.toString());
                    // An empty low field counts as 0, so typing -5 into high while low is empty
                    // shows the warning because -5 < 0.
                    int lowValue = parseIntOrZero(lowInput.getText().toString());
                    if (highValue < lowValue) {
                        Toast.makeText(context,
                                "The maximum value must be greater than or equal to the minimum value",
                                Toast.LENGTH_SHORT).show();
                    } else if (highValue > TipsDebugActivity.this.maxValue) {
                        // Clamps high to the upper bound. Setting the text fires this watcher again
                        // with the clamped value.
                        highInput.setText(String.valueOf(TipsDebugActivity.this.maxValue));
                        Toast.makeText(context,
                                "Input range:[" + TipsDebugActivity.this.minValue + ", "
                                        + TipsDebugActivity.this.maxValue + "]",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        lowInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                final String lowKey = s.toString();
                if (!TextUtils.isEmpty(lowKey) && !lowKey.equals("-")) {
                    int lowValue = Integer.valueOf(s.toString());
                    // An empty high counts as 0 here too, so typing 3 into low before any high
                    // shows the warning because 3 > 0.
                    int highValue = parseIntOrZero(highInput.getText().toString());
                    if (lowValue > highValue) {
                        Toast.makeText(context,
                                "The minimum value must be less than or equal to the maximum value",
                                Toast.LENGTH_SHORT).show();
                    } else if (lowValue < TipsDebugActivity.this.minValue) {
                        // Clamps low to the lower bound. The watcher fires again with the new
                        // value.
                        lowInput.setText(String.valueOf(TipsDebugActivity.this.minValue));
                        Toast.makeText(context,
                                "Input range:[" + TipsDebugActivity.this.minValue + ", "
                                        + TipsDebugActivity.this.maxValue + "]",
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    /**
     * Returns 0 for null or empty text; any other text that is not an integer, including a lone
     * "-", makes Integer.valueOf throw.
     */
    private int parseIntOrZero(String input) {
        int value = 0;

        if (input != null && !input.isEmpty()) {
            value = Integer.valueOf(input);
        }

        return value;
    }

    /**
     * Builds a new popup anchored on the row's icon and rebuilds menuItems from its items. It
     * checks the item that matches the row's current icon id and, when an item is chosen, updates
     * that row's DayState. It returns at once when no holder was found, as happens before any data
     * is loaded.
     */
    private void showPopupMenu(final DayState dayState, final DayViewHolder dayHolder) {
        if (dayHolder == null) return;

        final ImageView anchor = dayHolder.iconView;

        PopupMenu popup = new PopupMenu(context, anchor);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_popup, popup.getMenu());
        // menuItems is already created in onCreate, so the null branch only matters for calls made
        // before that.
        if (menuItems != null) {
            menuItems.clear();
        } else {
            menuItems = new HashMap<Integer, MenuItem>();
        }
        // Maps each popup menu position to its weather icon id
        for (int i = 0; i < popup.getMenu().size(); i++) {
            MenuItem item = popup.getMenu().getItem(i);
            // The ids do not follow menu order (positions 3 and 4 map to 5 and 4), so the order of
            // items in the menu resource must match this table; positions past 37 get no id.
            switch (i) {
                case 0:
                    menuItems.put(1, item);
                    break;
                case 1:
                    menuItems.put(2, item);
                    break;
                case 2:
                    menuItems.put(3, item);
                    break;
                case 3:
                    menuItems.put(5, item);
                    break;
                case 4:
                    menuItems.put(4, item);
                    break;
                case 5:
                    menuItems.put(6, item);
                    break;
                case 6:
                    menuItems.put(7, item);
                    break;
                case 7:
                    menuItems.put(8, item);
                    break;
                case 8:
                    menuItems.put(11, item);
                    break;
                case 9:
                    menuItems.put(12, item);
                    break;
                case 10:
                    menuItems.put(13, item);
                    break;
                case 11:
                    menuItems.put(14, item);
                    break;
                case 12:
                    menuItems.put(39, item);
                    break;
                case 13:
                    menuItems.put(40, item);
                    break;
                case 14:
                    menuItems.put(15, item);
                    break;
                case 15:
                    menuItems.put(16, item);
                    break;
                case 16:
                    menuItems.put(17, item);
                    break;
                case 17:
                    menuItems.put(41, item);
                    break;
                case 18:
                    menuItems.put(42, item);
                    break;
                case 19:
                    menuItems.put(18, item);
                    break;
                case 20:
                    menuItems.put(26, item);
                    break;
                case 21:
                    menuItems.put(19, item);
                    break;
                case 22:
                    menuItems.put(20, item);
                    break;
                case 23:
                    menuItems.put(21, item);
                    break;
                case 24:
                    menuItems.put(43, item);
                    break;
                case 25:
                    menuItems.put(22, item);
                    break;
                case 26:
                    menuItems.put(23, item);
                    break;
                case 27:
                    menuItems.put(24, item);
                    break;
                case 28:
                    menuItems.put(44, item);
                    break;
                case 29:
                    menuItems.put(25, item);
                    break;
                case 30:
                    menuItems.put(29, item);
                    break;
                case 31:
                    menuItems.put(32, item);
                    break;
                case 32:
                    menuItems.put(33, item);
                    break;
                case 33:
                    menuItems.put(34, item);
                    break;
                case 34:
                    menuItems.put(37, item);
                    break;
                case 35:
                    menuItems.put(35, item);
                    break;
                case 36:
                    menuItems.put(36, item);
                    break;
                case 37:
                    menuItems.put(38, item);
                    break;
            }
        }

        // If the row's icon id has no entry, no item is checked.
        if (dayState != null && menuItems != null) {
            MenuItem selectItem = menuItems.get(dayState.iconId);
            if (selectItem != null) {
                popup.getMenu().findItem(selectItem.getItemId()).setChecked(true);
            }
        }

        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // The chosen item's own icon becomes the row icon, tinted white like the loaded
                // icons; the cast assumes menu icons are vector drawables.
                VectorDrawable iconDrawable = (VectorDrawable) item.getIcon();
                iconDrawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN);
                anchor.setImageDrawable(iconDrawable);

                DayState select = dayStates.get(dayHolder);
                // Finds the id by comparing item identity against this popup's items, which
                // menuItems holds because it was rebuilt when this popup was built.
                for (Iterator<Integer> it = menuItems.keySet().iterator(); it.hasNext(); ) {
                    int iconId = it.next();
                    MenuItem menuItem = menuItems.get(iconId);
                    if (menuItem == item) {
                        select.iconId = iconId;
                        break;
                    }
                }
                // Returning false reports the click as not consumed; the choice is already
                // recorded in the DayState.
                return false;
            }
        });
        popup.show();
    }

    /**
     * Handles the three buttons registered in onCreate; each task button starts a new SmartTipTask
     * on the shared thread pool and passes its action string as the task's argument.
     */
    @Override
    public void onClick(View v) {
        if (v == save) {
            saveEdits();
        } else if (v == smartAlert) {
            SmartTipTask smartTipTask = new SmartTipTask(context);
            smartTipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "com.bravimex.weatherlive.tips.ACTION_SMART_ALERT");
        } else if (v == smartForecast) {
            SmartTipTask smartTipTask = new SmartTipTask(context);
            smartTipTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "com.bravimex.weatherlive.tips.ACTION_SMART_FORECAST");
        }
    }

    /**
     * Holders and watchers are built here before onResume fills them, and levelValues and maxIndex
     * are set at the end, before any user input can reach the wind field watcher.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.debug_tips_inspector);

        context = getApplicationContext();
        database = WeatherDatabase.getInstance();

        dayViews = new ArrayList<View>();
        dayHolders = new ArrayList<DayViewHolder>();
        dayStates = new HashMap<DayViewHolder, DayState>();
        menuItems = new HashMap<Integer, MenuItem>();

        cityView = findViewById(R.id.city);
        limitInput = findViewById(R.id.limited);

        save = findViewById(R.id.save);
        smartAlert = findViewById(R.id.trigger_smart_alert);
        smartForecast = findViewById(R.id.trigger_smart_forecast);

        bindMaxLimit(limitInput);

        // Five rows are fixed here, so dayHolders and dayStates hold five entries, and
        // refreshFromDatabase and saveEdits each touch five forecasts.
        dayViews.add(findViewById(R.id.day1));
        dayViews.add(findViewById(R.id.day2));
        dayViews.add(findViewById(R.id.day3));
        dayViews.add(findViewById(R.id.day4));
        dayViews.add(findViewById(R.id.day5));

        for (int i = 0; i < dayViews.size(); i++) {
            final View rootView = dayViews.get(i);
            DayViewHolder holder = new DayViewHolder();

            holder.indexView = rootView.findViewById(R.id.index);
            holder.dateView = rootView.findViewById(R.id.date);
            holder.descView = rootView.findViewById(R.id.desc);
            holder.highInput = rootView.findViewById(R.id.min);
            holder.lowInput = rootView.findViewById(R.id.max);
            holder.iconView = rootView.findViewById(R.id.icon);
            // Each icon listener finds its row by searching dayStates for the holder that owns the
            // tapped view; while dayStates is empty, holder stays null and showPopupMenu shows
            // nothing.
            holder.iconView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    AppLog.info(TAG, "nthpower[onClick]view:" + v);
                    Iterator<DayViewHolder> iterator = dayStates.keySet().iterator();
                    DayState select = null;
                    DayViewHolder holder = null;
                    while (iterator.hasNext()) {
                        holder = iterator.next();
                        if (holder.iconView == v) {
                            select = dayStates.get(holder);
                            break;
                        }
                    }
                    showPopupMenu(select, holder);
                }
            });

            // Each row's high and low watchers read each other's field, so each check uses the
            // other value as it is currently typed.
            bindRangeWatchers(holder.highInput, holder.lowInput);

            dayHolders.add(holder);
        }

        save.setOnClickListener(this);
        smartAlert.setOnClickListener(this);
        smartForecast.setOnClickListener(this);

        levelValues = getResources().getIntArray(R.array.wind_levels_array);
        maxIndex = levelValues.length - 1;
    }

    /**
     * Reloads from the database every time the activity comes back to the front.
     */
    @Override
    protected void onResume() {
        super.onResume();
        refreshFromDatabase();
    }
}
