/*
 * Fills a horizontal row of daily forecast cells, each sized to a fixed share of the screen width,
 * showing the weekday, a short date, a tinted weather icon and one piece of a temperature chart.
 * The adapter keeps its own copy of the forecast list and a min/max temperature range, both
 * converted to the user's unit. updateData replaces the list and the range together and redraws
 * every row. Each bind reads the neighbouring days, so the chart piece in one cell meets the
 * pieces in the cells beside it. Clicks go through one shared handler, which reads the row
 * position stored in the view's tag at bind time.
 */
package com.bravimex.weatherlive.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.VectorDrawable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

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

/**
 * Acts as the click listener of every item view it inflates, so one instance handles the clicks of
 * all rows.
 */
public class DailyAdapter extends RecyclerView.Adapter<DailyAdapter.DailyViewHolder>
		implements android.view.View.OnClickListener {

	/**
	 * The fields start as null and are filled once by onCreateViewHolder, and binding relies on
	 * that having happened.
	 */
	public static class DailyViewHolder extends RecyclerView.ViewHolder {
		public DailyViewHolder(View itemView) {
			super(itemView);
		}

		TextView dayText;
		TextView dateText;
		ImageView iconView;
		ForecastLineView lineView;
		View divider;
	}

	public interface OnItemClickListener {
		public void onItemClick(View view, int position);
	}

	/**
	 * Stays null until setOnItemClickListener is called, and clicks are ignored while it is null.
	 */
	private OnItemClickListener listener = null;
	private Context context;
	private List<WeatherInfo.DailyForecast> forecasts;
	/**
	 * Both values are stored already converted to the user's temperature unit, and every row's
	 * chart receives them as its range.
	 */
	private int minTemperature;
	private int maxTemperature;
	/**
	 * Sets how many cells share the available width. It is a float, so a value such as 5.5 gives
	 * cells of width divided by 5.5.
	 */
	private float columnCount;
	/**
	 * Used only to format the current moment, so each forecast day is matched against today as
	 * seen in this zone.
	 */
	private String timeZone;
	/**
	 * Zero means the display has not been measured yet.
	 */
	private int screenWidth;
	private WeatherResources weatherResources;

	/**
	 * The caller's list is copied into this adapter's own list, so later changes to the caller's
	 * list show only after updateData. The min and max temperatures are converted once here and
	 * reused as the chart range for every row.
	 */
	public DailyAdapter(Context context, List<WeatherInfo.DailyForecast> list,
			int minTemp,
			int maxTemp, float column, String zone) {
		this.context = context;

		if (this.forecasts == null) {
			this.forecasts = new ArrayList<WeatherInfo.DailyForecast>();
		} else {
			this.forecasts.clear();
		}
		this.forecasts.addAll(list);
		minTemperature = AppSettings.convertTemperature(minTemp, this.context);
		maxTemperature = AppSettings.convertTemperature(maxTemp, this.context);
		columnCount = column;
		timeZone = zone;
		weatherResources = WeatherResources.getInstance();
	}

	@Override
	public int getItemCount() {
		return forecasts.size();
	}

	/**
	 * Measures the display width on the first call and caches it, so later calls skip the window
	 * manager lookup. For example, a 1080-pixel display stores 1080, and every later call returns
	 * that value.
	 */
	private int getScreenWidth() {
		if (screenWidth > 0) {
			return screenWidth;
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager manager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			manager.getDefaultDisplay().getMetrics(dm);
			return screenWidth = dm.widthPixels;
		}
	}

	@Override
	public void onClick(View v) {
		if (listener != null) {
			// The tag is the Integer position written by onBindViewHolder, so the reported
			// position comes from the row's last bind.
			listener.onItemClick(v, (int) v.getTag());
		}
	}

	@Override
	public void onBindViewHolder(DailyViewHolder holder, int position) {
		// Stored for onClick, which only receives the view.
		holder.itemView.setTag(position);
		// The last row has no divider after it. The else branch shows the divider again, because a
		// recycled view may have been bound to the last position before.
		if (position == getItemCount() - 1) {
			holder.divider.setVisibility(View.GONE);
		} else {
			holder.divider.setVisibility(View.VISIBLE);
		}
		final Resources res = context.getResources();
		WeatherInfo.DailyForecast forecast = forecasts.get(position);
		// A missing or empty accCode keeps code 0, and that value still selects an icon and a line
		// color from WeatherResources.
		int code = 0;
		if (forecast.accCode != null && !forecast.accCode.isEmpty()) {
			code = StringUtils.parseIntSafe(forecast.accCode);
		}
		int textColor = res.getColor(R.color.weather_current_forecast_text_color);
		int lineColor = res.getColor(weatherResources.getLineColor(code));
		holder.dayText.setTextColor(textColor);
		holder.dateText.setTextColor(textColor);

		int delta;
		// A non-positive date means the day is unknown. The else branch then shows placeholders
		// and sets delta to 1, so setData receives a positive delta.
		if (forecast.date > 0) {
			long now = System.currentTimeMillis();
			String nowDate = DateUtils.formatDateInZone(timeZone, now);
			String date = DateUtils.formatDate(forecast.date);
			// Today is formatted in timeZone and the forecast date with DateUtils.formatDate, and
			// the two strings are compared. A result of zero picks the today label, and a negative
			// result dims the row to half alpha.
			delta = DateUtils.compareDates(nowDate, date);

			if (delta == 0) {
				// 今天要显示特殊文字
				holder.dayText.setText(context.getString(R.string.today));
				holder.dayText.setAlpha(1.0f);
				holder.dateText.setAlpha(1.0f);
				holder.iconView.setAlpha(1.0f);
			} else if (delta < 0) {
				holder.dayText.setText(WeatherResources.formatDate(forecast.date, "EE"));
				holder.dayText.setAlpha(0.5f);
				holder.dateText.setAlpha(0.5f);
				holder.iconView.setAlpha(0.5f);
			} else {
				holder.dayText.setText(WeatherResources.formatDate(forecast.date, "EE"));
				holder.dayText.setAlpha(1.0f);
				holder.dateText.setAlpha(1.0f);
				holder.iconView.setAlpha(1.0f);
			}
			holder.dateText.setText(DateUtils.formatShortDate(forecast.date));
		} else {
			delta = 1;
			holder.dateText.setText("--");
			holder.dayText.setText("--");
			holder.dayText.setAlpha(1.0f);
			holder.dateText.setAlpha(1.0f);
			holder.iconView.setAlpha(1.0f);
		}

		// mutate gives this row its own drawable state, so the color filter does not tint other
		// uses of the same resource. Only vector icons are tinted.
		Drawable icon = res.getDrawable(weatherResources.getIconRes(code)).mutate();
		if (icon instanceof VectorDrawable) {
			icon.setColorFilter(lineColor, PorterDuff.Mode.SRC_IN);
		}
		holder.iconView.setImageDrawable(icon);

		holder.lineView.setTempRange(minTemperature, maxTemperature);
		// Each cell gets three chart points: index 0 is the midpoint with the previous day, index
		// 1 is this day, and index 2 is the midpoint with the next day, so adjoining cells meet at
		// the same height. For example, lows of 10, 14 and 18 give the middle cell 12, 14 and 16.
		// The first cell keeps index 0 at 0, and the last cell keeps index 2 at 0.
		float[] high = new float[] { 0, 0, 0 };
		float[] low = new float[] { 0, 0, 0 };
		int lowValue = AppSettings.convertTemperature(
				StringUtils.parseIntSafe(forecast.lowTemperature), context);
		int highValue = AppSettings.convertTemperature(
				StringUtils.parseIntSafe(forecast.highTemperature), context);
		low[1] = lowValue;
		high[1] = highValue;
		if (position > 0) {
			WeatherInfo.DailyForecast previous = forecasts.get(position - 1);
			lowValue = AppSettings.convertTemperature(
					StringUtils.parseIntSafe(previous.lowTemperature), context);
			highValue = AppSettings.convertTemperature(
					StringUtils.parseIntSafe(previous.highTemperature), context);
			low[0] = (lowValue + low[1]) * 1.0f / 2;
			high[0] = (highValue + high[1]) * 1.0f / 2;
		}
		if (position < forecasts.size() - 1) {
			WeatherInfo.DailyForecast next = forecasts.get(position + 1);
			lowValue = AppSettings.convertTemperature(
					StringUtils.parseIntSafe(next.lowTemperature), context);
			highValue = AppSettings.convertTemperature(
					StringUtils.parseIntSafe(next.highTemperature), context);
			low[2] = (lowValue + low[1]) * 1.0f / 2;
			high[2] = (highValue + high[1]) * 1.0f / 2;
		}
		// The position and list size go along with the points, together with delta from the date
		// check.
		holder.lineView.setData(low, high, position, forecasts.size(), delta);
	}

	@Override
	public DailyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(
				R.layout.item_daily_forecast, viewGroup, false);
		int dayItemPadding = context.getResources().getDimensionPixelSize(
				R.dimen.forecast_item_margin_s_e);
		int detailsWeatherBackgroundPadding = context.getResources()
				.getDimensionPixelSize(
						R.dimen.content_margin_left);
		// The cell width is the screen width minus both item paddings and both content margins,
		// divided by columnCount. For example, a width of 1080 with padding 16 and margin 24 gives
		// itemMargin 80, so 1000 / 5 = 200 pixels per cell, or 181 with 5.5 columns after the int
		// cast.
		int itemMargin = dayItemPadding * 2
				+ detailsWeatherBackgroundPadding * 2;
		v.getLayoutParams().width = (int) ((getScreenWidth() - itemMargin) / columnCount);

		DailyViewHolder vh = new DailyViewHolder(v);
		vh.divider = v.findViewById(R.id.view_line);
		vh.dayText = v.findViewById(R.id.id_week_text_tv);
		vh.dateText = v.findViewById(R.id.id_day_text_tv);
		vh.iconView = v.findViewById(R.id.id_day_icon_iv);
		vh.lineView = v.findViewById(R.id.wea_line);
		// Every item view shares this adapter as its click listener, and onClick passes the click
		// on to the registered listener.
		v.setOnClickListener(this);
		return vh;
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Replaces the list contents and the temperature range together, converting min and max the
	 * same way the constructor does. It then redraws every row, because each cell's chart depends
	 * on its neighbours and on the range.
	 */
	public void updateData(List<WeatherInfo.DailyForecast> list, int min, int max) {
		if (this.forecasts == null) {
			this.forecasts = new ArrayList<WeatherInfo.DailyForecast>();
		} else {
			this.forecasts.clear();
		}
		this.forecasts.addAll(list);
		minTemperature = AppSettings.convertTemperature(min, context);
		maxTemperature = AppSettings.convertTemperature(max, context);
		notifyDataSetChanged();
	}

}
