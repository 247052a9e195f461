/*
 * Binds a list of daily forecasts to fixed-width horizontal cells, each showing labels, condition
 * icons, two probability figures and one slice of a temperature line chart. The constructor copies
 * the list and converts the chart's min and max. onBindViewHolder hands that range to every cell's
 * ForecastLineView, along with three points per day taken from the day and its neighbours. Cell
 * width is the screen width, cached after the first lookup, divided by itemsPerScreen. A click
 * reaches onClick, which reads the position stored as the view tag and forwards it to the
 * registered listener; setSelectedIndex moves the highlight and rebinds all cells.
 */
package com.bravimex.weatherlive.forecast.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.prefs.AppSettings;
import com.bravimex.weatherlive.util.DateUtils;
import com.bravimex.weatherlive.resources.WeatherResources;
import com.bravimex.weatherlive.util.StringUtils;
import com.bravimex.weatherlive.widget.ForecastLineView;

import java.util.ArrayList;
import java.util.List;

public class ForecastAdapter extends RecyclerView.Adapter<ForecastAdapter.ForecastViewHolder>
        implements View.OnClickListener {
    /**
     * Receives item clicks; while it is null, clicks are ignored.
     */
    private OnItemClickListener listener = null;
    /**
     * Adapter-owned copy of the caller's list; positions in binding, clicks and setSelectedIndex
     * all index into it.
     */
    private List<WeatherInfo.DailyForecast> forecasts;
    private Context context;
    private WeatherResources weatherResources;
    /**
     * Position of the highlighted cell; a value outside the list highlights none.
     */
    private int selectedIndex;

    /**
     * Number of cells that share the usable width; a fractional value such as 5.5 leaves half a
     * cell at the screen edge.
     */
    private float itemsPerScreen;
    private boolean useRealMetrics;

    /**
     * Screen width in pixels after the first lookup; 0 means it has not been measured yet.
     */
    private int cachedWidth;
    /**
     * Chart range in the user's display unit, converted once in the constructor.
     */
    private int minTemperature;
    private int maxTemperature;
    private String timeZoneId;

    /**
     * Copies the forecasts element by element, so the caller may clear or reuse its own list
     * afterwards. min and max go through the same AppSettings.convertTemperature call as each
     * cell's temperatures in onBindViewHolder, so the range and the points share one unit.
     */
    public ForecastAdapter(Context context, List<WeatherInfo.DailyForecast> forecasts, int min, int max, int selectedIndex,
                           float itemsPerScreen, boolean useRealMetrics, String timeZoneId) {
        this.context = context;
        if (this.forecasts == null) {
            this.forecasts = new ArrayList<>();
        } else {
            this.forecasts.clear();
        }
        this.forecasts.addAll(forecasts);
        this.minTemperature = AppSettings.convertTemperature(min, context);
        this.maxTemperature = AppSettings.convertTemperature(max, context);
        this.selectedIndex = selectedIndex;

        this.itemsPerScreen = itemsPerScreen;
        this.useRealMetrics = useRealMetrics;

         this.timeZoneId = timeZoneId;
        weatherResources = WeatherResources.getInstance();
    }

    /**
     * Returns the framework's navigation_bar_height only when AppSettings.hasNavigationBar reports
     * false, and 0 otherwise; the cast requires context to be an Activity.
     */
    private int getNavigationBarHeight() {
        if (!AppSettings.hasNavigationBar((Activity) context)) {
            return getSystemDimension("navigation_bar_height");
        }
        return 0;
    }

    /**
     * The flag only matters on the first call, because later calls return the cached width
     * whatever they pass. getRealMetrics reports the whole display, while getMetrics reports the
     * area available to the app, which can be smaller.
     */
    private int getScreenWidth(boolean useRealMetrics) {
        if (cachedWidth > 0) {
            return cachedWidth;
        }

        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        if (useRealMetrics) {
            windowManager.getDefaultDisplay().getRealMetrics(metrics);
        } else {
            windowManager.getDefaultDisplay().getMetrics(metrics);
        }

        cachedWidth = metrics.widthPixels;
        return metrics.widthPixels;
    }

    /**
     * Looks up a dimension of the android package by name; getIdentifier returns 0 for an unknown
     * name, and the size then stays 0.
     */
    private int getSystemDimension(String dimen) {
        int size = 0;
        int resourceId = context.getResources().getIdentifier(dimen, "dimen", "android");
        if (resourceId > 0) {
            size = context.getResources().getDimensionPixelSize(resourceId);
        }
        return size;
    }

    @Override
    public int getItemCount() {
        return forecasts.size();
    }

    /**
     * The tag is the Integer position set in onBindViewHolder, so a click forwards the position
     * the cell was last bound to.
     */
    @Override
    public void onClick(View v) {
        if (listener != null) {
            listener.onItemClick(v, (Integer) v.getTag());
        }
    }

    @Override
    public void onBindViewHolder(ForecastViewHolder holder, int position) {
        // Must be set on every bind, because recycled views move between positions and onClick
        // reads this tag.
        holder.itemView.setTag(position);

        // The last cell drops its divider; other cells set VISIBLE explicitly, since a recycled
        // last cell arrives with its divider GONE.
        if (position == getItemCount() - 1) {
            holder.divider.setVisibility(View.GONE);
        } else {
            holder.divider.setVisibility(View.VISIBLE);
        }

        // INVISIBLE rather than GONE keeps the indicator's space, so highlighted and plain cells
        // line up.
        if (selectedIndex == position) {
            holder.selectedIndicator.setVisibility(View.VISIBLE);
        } else {
            holder.selectedIndicator.setVisibility(View.INVISIBLE);
        }

        Resources res = context.getResources();
        WeatherInfo.DailyForecast item = forecasts.get(position);

        // Day and night condition codes default to 0 when missing; they select the icon, line
        // color and text through WeatherResources.
        int codeDay = (item.accCode != null && !item.accCode.isEmpty())
                ? StringUtils.parseIntSafe(item.accCode) : 0;
        int codeNight = (item.codeNight != null && !item.codeNight.isEmpty())
                ? StringUtils.parseIntSafe(item.codeNight) : 0;

        int textColor = res.getColor(R.color.day_text);
        int drawableDayColor = res.getColor(weatherResources.getLineColor(codeDay));
        int drawableNightColor = res.getColor(weatherResources.getLineColor(codeNight));

        holder.dayText.setTextColor(textColor);
        holder.dateText.setTextColor(textColor);
        holder.conditionText.setTextColor(textColor);
        // Keeps 1 for items without a positive date, and that value also reaches setData at the
        // end.
        int compareDate = 1;
        // Today is formatted in the forecast's time zone, the item date with DateUtils.formatDate.
        // When compareDates returns 0 the cell gets the short today label; a negative result dims
        // every label and icon to half alpha; a positive one keeps full alpha.
        if (item.date > 0) {
            long currentMillis = System.currentTimeMillis();
            String currentDate = DateUtils.formatDateInZone(timeZoneId, currentMillis);
            String itemDate = DateUtils.formatDate(item.date);
            compareDate = DateUtils.compareDates(currentDate, itemDate);
            if (compareDate == 0) {
                holder.dayText.setText(context.getString(R.string.today_short));
                holder.dayText.setAlpha(1.0f);
                holder.dateText.setAlpha(1.0f);
                holder.conditionIcon.setAlpha(1.0f);
                holder.precipIcon.setAlpha(1.0f);
                holder.conditionText.setAlpha(1.0f);
                holder.precipText.setAlpha(1.0f);
                holder.humidityText.setAlpha(1.0f);
                holder.windText.setAlpha(1.0f);
                holder.humidityIcon.setAlpha(1.0f);
                holder.windIcon.setAlpha(1.0f);
            } else if (compareDate < 0) {
                holder.dayText.setText(WeatherResources.formatDate(item.date, "EE"));
                holder.dayText.setAlpha(0.5f);
                holder.dateText.setAlpha(0.5f);
                holder.conditionIcon.setAlpha(0.5f);
                holder.precipIcon.setAlpha(0.5f);
                holder.conditionText.setAlpha(0.5f);
                holder.precipText.setAlpha(0.5f);
                holder.humidityText.setAlpha(0.5f);
                holder.windText.setAlpha(0.5f);
                holder.humidityIcon.setAlpha(0.5f);
                holder.windIcon.setAlpha(0.5f);
            } else {
                holder.dayText.setText(WeatherResources.formatDate(item.date, "EE"));
                holder.dayText.setAlpha(1.0f);
                holder.dateText.setAlpha(1.0f);
                holder.conditionIcon.setAlpha(1.0f);
                holder.precipIcon.setAlpha(1.0f);
                holder.conditionText.setAlpha(1.0f);
                holder.precipText.setAlpha(1.0f);
                holder.humidityText.setAlpha(1.0f);
                holder.windText.setAlpha(1.0f);
                holder.humidityIcon.setAlpha(1.0f);
                holder.windIcon.setAlpha(1.0f);
            }

            holder.dateText.setText(DateUtils.formatShortDate(item.date));
        } else {
            // Undated items show "--" for day and date; the alphas are reset because a recycled
            // cell may still carry the dimmed state.
            holder.dateText.setText("--");
            holder.dayText.setText("--");
            holder.dayText.setAlpha(1.0f);
            holder.dateText.setAlpha(1.0f);
            holder.conditionIcon.setAlpha(1.0f);
            holder.precipIcon.setAlpha(1.0f);
            holder.conditionText.setAlpha(1.0f);
            holder.precipText.setAlpha(1.0f);
            holder.humidityText.setAlpha(1.0f);
            holder.windText.setAlpha(1.0f);
            holder.humidityIcon.setAlpha(1.0f);
            holder.windIcon.setAlpha(1.0f);
        }

        // mutate() gives this cell its own drawable state, so the color filter does not tint other
        // users of the same resource. Only VectorDrawable icons are tinted; other drawables keep
        // their own colors.
        Drawable conditionDrawable = ContextCompat.getDrawable(context, weatherResources.getIconRes(codeDay)).mutate();
        if (conditionDrawable instanceof VectorDrawable) {
            conditionDrawable.setColorFilter(drawableDayColor, PorterDuff.Mode.SRC_IN);
        }
        holder.conditionIcon.setImageDrawable(conditionDrawable);
        holder.conditionText.setText(weatherResources.getWeatherText(codeDay));

        // The second icon and its text come from the night code, through the large icon set and
        // WeatherResources.getWindText.
        Drawable precipDrawable = ContextCompat.getDrawable(context, weatherResources.getLargeIconRes(codeNight)).mutate();
        if (precipDrawable instanceof VectorDrawable) {
            precipDrawable.setColorFilter(drawableNightColor, PorterDuff.Mode.SRC_IN);
        }
        holder.precipIcon.setImageDrawable(precipDrawable);
        holder.precipText.setText(weatherResources.getWindText(codeNight));

        // Both detail icons share the colorMoreInfo tint.
        Drawable humidityDrawable = ContextCompat.getDrawable(context, R.drawable.ic_more_humidity).mutate();
        if (humidityDrawable instanceof VectorDrawable) {
            humidityDrawable.setColorFilter(ContextCompat.getColor(context, R.color.colorMoreInfo), PorterDuff.Mode.SRC_IN);
        }
        holder.humidityIcon.setImageDrawable(humidityDrawable);

        Drawable windDrawable = ContextCompat.getDrawable(context, R.drawable.ic_more_wind).mutate();
        if (windDrawable instanceof VectorDrawable) {
            windDrawable.setColorFilter(ContextCompat.getColor(context, R.color.colorMoreInfo), PorterDuff.Mode.SRC_IN);
        }
        holder.windIcon.setImageDrawable(windDrawable);

        // Values are shown as integers with a percent sign; "0%" is used when the day details or
        // the field are absent.
        String humValue = AppSettings.formatIntegerValue("0") + "%";
        // humidityText shows the day's rainProbability and windText its snowProbability, each
        // passed through AppSettings.formatIntegerValue.
        WeatherInfo.DayDetails dayDetails = item.dayDetails;
        if (dayDetails != null && !TextUtils.isEmpty(dayDetails.rainProbability)) {
            humValue = AppSettings.formatIntegerValue(item.dayDetails.rainProbability)+ "%";
        }
        holder.humidityText.setText(humValue);

        String windValue = AppSettings.formatIntegerValue("0") + "%";
        if (dayDetails != null && !TextUtils.isEmpty(dayDetails.snowProbability)) {
            windValue = AppSettings.formatIntegerValue(item.dayDetails.snowProbability) + "%";
        }
        holder.windText.setText(windValue);

        // Every cell receives the same range from the constructor.
        holder.lineView.setTempRange(minTemperature, maxTemperature);

        // Parsed and converted exactly like the constructor's min and max.
        int currentLow = StringUtils.parseIntSafe(item.lowTemperature);
        int currentHigh = StringUtils.parseIntSafe(item.highTemperature);
        currentLow =  AppSettings.convertTemperature(currentLow, context);
        currentHigh = AppSettings.convertTemperature(currentHigh, context);
        // Three points per cell: index 0 is the midpoint with the previous day, 1 is this day's
        // value and 2 is the midpoint with the next day. Adjacent cells therefore meet at the same
        // value. For example, lows of 10 then 15 give 12.5 as this cell's low[2] and as the next
        // cell's low[0]; the 1.0f factor keeps the half.
        float[] low = new float[3];
        float[] high = new float[3];

        // Center point
        low[1] = currentLow;
        high[1] = currentHigh;

        // Previous day point
        if (position > 0) {
            // Neighbours are converted the same way, so the shared midpoint matches on both sides
            // of a cell boundary.
            WeatherInfo.DailyForecast prevItem = forecasts.get(position - 1);
            int prevLow = StringUtils.parseIntSafe(prevItem.lowTemperature);
            int prevHigh = StringUtils.parseIntSafe(prevItem.highTemperature);
            prevLow = AppSettings.convertTemperature(prevLow, context);
            prevHigh =  AppSettings.convertTemperature(prevHigh, context);
            low[0] = (prevLow + currentLow) * 1.0f / 2;
            high[0] = (prevHigh + currentHigh) * 1.0f / 2;
        } else {
            // Edge cells send 0 for the missing side; setData also receives the position and the
            // item count.
            low[0] = 0;
            high[0] = 0;
        }

        // Next day point
        if (position < forecasts.size() - 1) {
            WeatherInfo.DailyForecast nextItem = forecasts.get(position + 1);
            int nextLow = StringUtils.parseIntSafe(nextItem.lowTemperature);
            int nextHigh = StringUtils.parseIntSafe(nextItem.highTemperature);
            nextLow = AppSettings.convertTemperature(nextLow, context);
            nextHigh =  AppSettings.convertTemperature(nextHigh, context);
            low[2] = (currentLow + nextLow) * 1.0f / 2;
            high[2] = (currentHigh + nextHigh) * 1.0f / 2;
        } else {
            low[2] = 0;
            high[2] = 0;
        }

        // compareDate is passed on as computed above, which is 1 for undated items.
        holder.lineView.setData(low, high, position, getItemCount(), compareDate);
    }

    @Override
    public ForecastViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Inflating with attachToRoot false still builds the parent's layout params, so the width
        // can be overridden before RecyclerView attaches the view.
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_forecast, viewGroup, false);
        int listPadding = context.getResources().getDimensionPixelSize(R.dimen.recycler_layout_padding);
        int navBarHeight = getNavigationBarHeight();
        // Usable width is the screen width plus navBarHeight minus the padding on both sides,
        // divided by itemsPerScreen and truncated. For example, 1080 + 0 - 2*24 = 1032, and 1032 /
        // 5.5 = 187.6, giving 187 px.
        int cellWidth =
                (int) ((getScreenWidth(useRealMetrics) + navBarHeight - listPadding * 2) / itemsPerScreen);
        v.getLayoutParams().width = cellWidth;

        // View lookups happen once per holder here, not on every bind.
        ForecastViewHolder holder = new ForecastViewHolder(v);
        holder.divider = v.findViewById(R.id.divider);
        holder.selectedIndicator = v.findViewById(R.id.selected_indicator);
        holder.dayText = v.findViewById(R.id.day_text);
        holder.dateText = v.findViewById(R.id.date_text);
        holder.conditionIcon = v.findViewById(R.id.condition_icon);
        holder.precipIcon = v.findViewById(R.id.precip_icon);
        holder.conditionText = v.findViewById(R.id.condition_text);
        holder.precipText = v.findViewById(R.id.precip_text);
        holder.humidityText = v.findViewById(R.id.humidity_text);
        holder.windText = v.findViewById(R.id.wind_text);
        holder.lineView = v.findViewById(R.id.forecast_line_view);
        holder.humidityIcon = v.findViewById(R.id.humidity_icon);
        holder.windIcon = v.findViewById(R.id.wind_icon);

        // One listener serves all cells; onClick tells them apart by the tag.
        v.setOnClickListener(this);
        return holder;
    }

    public void setOnItemClickListener(OnItemClickListener l) {
        listener = l;
    }

    /**
     * notifyDataSetChanged rebinds every cell, so both the old and the new selection update their
     * indicator.
     */
    public void setSelectedIndex(int position) {
        selectedIndex = position;
        notifyDataSetChanged();
    }

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Fields are filled by onCreateViewHolder after construction.
     */
    public static class ForecastViewHolder extends RecyclerView.ViewHolder {
        View divider;
        View selectedIndicator;
        TextView dayText;
        TextView dateText;
        ImageView conditionIcon;
        ImageView precipIcon;
        TextView conditionText;
        TextView precipText;
        TextView humidityText;
        TextView windText;
        ImageView humidityIcon;
        ImageView windIcon;
        ForecastLineView lineView;

        public ForecastViewHolder(View itemView) {
            super(itemView);
        }
    }
}
