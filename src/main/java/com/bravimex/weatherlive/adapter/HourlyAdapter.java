/*
 * Lays out one fixed-width cell per hourly forecast, showing the time, a converted temperature,
 * and either a tinted weather icon or a humidity level. updateData stores everything the rows
 * need: the list, the marker and current positions, the labels and the column count. It also
 * decides once per data set whether icons or humidity are shown, so every cell in a list uses the
 * same mode and height. Binding dims rows before the current position and fills marker rows from
 * the entry before them.
 */
package com.bravimex.weatherlive.adapter;

import android.content.Context;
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

import androidx.recyclerview.widget.RecyclerView;

import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.prefs.AppSettings;
import com.bravimex.weatherlive.util.DateUtils;
import com.bravimex.weatherlive.resources.WeatherResources;
import com.bravimex.weatherlive.R;

import java.util.ArrayList;

/**
 * One cell per hourly forecast. The rows at sunriseIndex and sunsetIndex are marker rows, and the
 * other rows show either a weather icon or a humidity value.
 */
public class HourlyAdapter extends RecyclerView.Adapter<HourlyAdapter.HourlyViewHolder> {
	/**
	 * Looks up all child views in its constructor, so each holder is ready for binding as soon as
	 * it is created.
	 */
	public static class HourlyViewHolder extends RecyclerView.ViewHolder {
		public HourlyViewHolder(View itemView) {
			super(itemView);
			timeText = itemView.findViewById(R.id.top_text);
			tempText = itemView.findViewById(R.id.bottom_text);
			iconView = itemView.findViewById(R.id.icon);
			percentText = itemView.findViewById(R.id.icon_bottom_text);
			divider = itemView.findViewById(R.id.view_line_right);
		}
		TextView timeText;
		TextView tempText;
		ImageView iconView;
		TextView percentText;
		View divider;
	}

	private WeatherResources weatherResources;
	private Context context;
	/**
	 * Holds the caller's list itself rather than a copy, so changes the caller makes to that list
	 * show at the next bind.
	 */
	private ArrayList<WeatherInfo.HourlyForecast> forecasts;
	/**
	 * Set by updateData before any row is bound. onBindViewHolder unboxes it both to pick the cell
	 * height and to choose between icon and humidity.
	 */
	private Boolean showIcon;

	/**
	 * A value of -1 turns dimming off. Otherwise, rows before this position are drawn at half
	 * alpha.
	 */
	private int currentIndex;
	/**
	 * These marker positions are skipped by checkIconsAvailable, and their rows take the
	 * temperature of the entry before them.
	 */
	private int sunriseIndex;
	private int sunsetIndex;
	/**
	 * Stays zero until getScreenWidth measures the display, and is then reused for every cell
	 * width.
	 */
	private int cachedScreenWidth;

	private float columnCount;

	/**
	 * Shown as the time on the marker rows. A null or empty label shows "--" instead.
	 */
	private String sunriseLabel;
	private String sunsetLabel;

	public HourlyAdapter(Context context, ArrayList<WeatherInfo.HourlyForecast> forecasts, int sunriseIndex,
			int sunsetIndex, int currentIndex, String sunriseTime, String sunsetTime, String timeZone, float column) {
		this.context = context;
		updateData(forecasts, sunriseIndex, sunsetIndex, currentIndex,sunriseTime, sunsetTime, timeZone, column);
	}

	/**
	 * Converts the raw temperature string to the user's unit and appends the given unit string.
	 */
	private String formatTemperature(String temperature, String unit) {
		return AppSettings.formatIntegerWithUnit(
				AppSettings.convertTemperatureString(temperature,
						context), unit);
	}

	private int getScreenWidth() {
		if (cachedScreenWidth > 0) {
			return cachedScreenWidth;
		} else {
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager manager = (WindowManager) context
					.getSystemService(Context.WINDOW_SERVICE);
			manager.getDefaultDisplay().getMetrics(dm);
			return cachedScreenWidth = dm.widthPixels;
		}
	}

	/**
	 * Icons are all-or-nothing. The first non-marker entry whose accCode is null or "0" turns them
	 * off for the whole list and ends the scan. An empty list, or one holding only marker rows,
	 * keeps icons on. For example, entries coded 1, 3 and 0 switch the list to humidity mode at
	 * the third entry.
	 */
	private Boolean checkIconsAvailable() {
		Boolean show = Boolean.TRUE;
		for (int i = 0; i < forecasts.size(); i++) {
			if (i != sunriseIndex && i != sunsetIndex) {
				if (forecasts.get(i).accCode == null || "0".equals(forecasts.get(i).accCode)) {
					show = Boolean.FALSE;
					AppLog.debug("TwentyFourHourAdapter",  DateUtils.formatHourMinute(forecasts.get(i).timestamp) + " code is null");
					break;
				}
			}
		}

		AppLog.debug("TwentyFourHourAdapter", "24小时是否显示天气类型图标：" + show);

		return show;
	}

	@Override
	public int getItemCount() {
		// A null list, as before updateData has run, reports no rows.
		if (forecasts != null && forecasts.size() > 0) {
			return forecasts.size();
		} else {
			return 0;
		}
	}

	@Override
	public void onBindViewHolder(HourlyViewHolder holder, int position) {
		// New layout params are built on every bind, so the width and height chosen here replace
		// whatever a recycled view carried.
		RecyclerView.LayoutParams layoutParams = new RecyclerView.LayoutParams(RecyclerView.LayoutParams.MATCH_PARENT, RecyclerView.LayoutParams.MATCH_PARENT);
		if (position != forecasts.size() - 1) {
			holder.divider.setVisibility(View.VISIBLE);
		} else {
			holder.divider.setVisibility(View.GONE);
		}
		int dayItemMargin = context.getResources().getDimensionPixelSize(R.dimen.forecast_item_margin_s_e);
		int bgMargin = context.getResources().getDimensionPixelSize(R.dimen.content_margin_left);
		// Uses the same width rule as the daily cells: screen width minus two item margins and two
		// content margins, divided by columnCount. For example, a width of 720 with item margin 8
		// and content margin 16 gives 48, so 672 / 6 = 112 pixels.
		int itemMargin = dayItemMargin * 2 + bgMargin * 2;

		layoutParams.width = (int) ((getScreenWidth() - itemMargin) / columnCount);
		// The height depends only on showIcon, so all cells in one data set share the same height.
		if (showIcon) {
			layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.twenty_four_hour_layout_weather_type_height);
		} else {
			layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.twenty_four_hour_layout_height);
		}
		holder.itemView.setLayoutParams(layoutParams);

		String temperatureUnit = context.getString(R.string.hourly_temp_unit);

		// Alpha is set on both branches because a recycled view may still carry dimmed values from
		// an earlier bind.
		if (currentIndex != -1 && position < currentIndex) {
			holder.timeText.setAlpha(0.5f);
			holder.percentText.setAlpha(0.5f);
			holder.tempText.setAlpha(0.5f);
			holder.iconView.setAlpha(0.5f);
		} else {
			holder.timeText.setAlpha(1f);
			holder.percentText.setAlpha(1.0f);
			holder.tempText.setAlpha(1.0f);
			holder.iconView.setAlpha(1.0f);
		}
		WeatherInfo.HourlyForecast forecast = forecasts.get(position);
		int code = 0;
		// The icon code is read from accCode. Unparsable text falls back to 0.
		try{
			// Integer.parseInt also throws NumberFormatException for null, so a missing accCode
			// ends up as 0 too.
			code = Integer.parseInt(forecast.accCode);
		}catch (NumberFormatException e){
			AppLog.debug("TwentyFourHourAdapter"," hourly code String to int error ! ");
			code = 0;
		}
			
		// The sunrise check runs first, so if both indices are equal the row is drawn as sunrise.
		if (position == sunriseIndex) {
			if (!TextUtils.isEmpty(sunriseLabel)) {
				holder.timeText.setText(sunriseLabel);
			} else {
				holder.timeText.setText("--");
			}
			// Marker rows hide the humidity text and use fixed drawables that are not tinted.
			holder.percentText.setVisibility(View.GONE);
			holder.iconView.setImageResource(R.drawable.hourly_sunrise);
			// A marker row shows the temperature of the entry before it, so sunriseIndex must be
			// greater than 0.
			holder.tempText.setText(formatTemperature(forecasts.get(position - 1).temperature, temperatureUnit));
		} else if (position == sunsetIndex) {
			if (!TextUtils.isEmpty(sunsetLabel)) {
				holder.timeText.setText(sunsetLabel);
			} else {
				holder.timeText.setText("--");
			}
			holder.percentText.setVisibility(View.GONE);
			holder.iconView.setImageResource(R.drawable.hourly_sunset);
			// The same rule applies here: sunsetIndex must be greater than 0.
			holder.tempText.setText(formatTemperature(forecasts.get(position - 1).temperature, temperatureUnit));
		} else {
			// A non-positive timestamp shows "--" instead of a time.
			if (forecast.timestamp > 0) {
				holder.timeText.setText(DateUtils.formatHourMinute(forecast.timestamp));
			} else {
				holder.timeText.setText("--");
			}

			if (showIcon) {
				holder.percentText.setVisibility(View.GONE);
				// mutate keeps the color filter on this row's own drawable state, so other rows
				// using the same resource are not tinted.
				Drawable icon = context.getResources().getDrawable(weatherResources.getIconRes(code)).mutate();
				if (icon instanceof VectorDrawable) {
					icon.setColorFilter(context.getResources().getColor(weatherResources.getLineColor(code)), PorterDuff.Mode.SRC_IN);
				}
				holder.iconView.setImageDrawable(icon);
			} else {
				// The text is built from the raw humidity string without parsing, while the icon
				// below needs the value as an integer.
				holder.percentText.setText(forecast.humidity + "%");
				holder.percentText.setVisibility(View.VISIBLE);
				// Humidity is bucketed in steps of 20, covering 1–20 up to 81–100. A value outside
				// 1..100, or an empty humidity, gets the fallback icon, so a recycled row does not
				// keep its previous icon.
				if (!TextUtils.isEmpty(forecast.humidity)) {
					int humidity = Integer.parseInt(forecast.humidity);
					if (humidity > 0 && humidity <= 20) {
						holder.iconView.setImageResource(R.drawable.humidity_level_1);
					} else if (humidity > 20 && humidity <= 40) {
						holder.iconView.setImageResource(R.drawable.humidity_level_2);
					} else if (humidity > 40 && humidity <= 60) {
						holder.iconView.setImageResource(R.drawable.humidity_level_3);
					} else if (humidity > 60 && humidity <= 80) {
						holder.iconView.setImageResource(R.drawable.humidity_level_4);
					} else if (humidity > 80 && humidity <= 100) {
						holder.iconView.setImageResource(R.drawable.humidity_level_5);
					} else {
						holder.iconView.setImageResource(R.drawable.humidity_level_none);
					}
				} else {
					holder.iconView.setImageResource(R.drawable.humidity_level_none);
				}
			}
			// Ordinary rows show their own temperature, unlike marker rows, which use the entry
			// before them.
			holder.tempText.setText(formatTemperature(forecast.temperature, temperatureUnit));
		}
	}

	@Override
	public HourlyViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_hourly_forecast, viewGroup, false);
		return new HourlyViewHolder(v);
	}

	/**
	 * The constructor also calls this method. The fields are stored before checkIconsAvailable
	 * runs, because the check reads the list and both marker indices.
	 */
	public void updateData(ArrayList<WeatherInfo.HourlyForecast> forecasts, int sunriseIndex,
			int sunsetIndex, int currentIndex, String sunriseTime, String sunsetTime, String timeZone, float column) {
		this.forecasts = forecasts;
		this.sunriseIndex = sunriseIndex;
		this.sunsetIndex = sunsetIndex;
		this.currentIndex = currentIndex;

		this.sunriseLabel = sunriseTime;
		this.sunsetLabel = sunsetTime;
		this.columnCount = column;

		this.weatherResources = WeatherResources.getInstance();
		this.showIcon = checkIconsAvailable(); // 检查是否显示天气图标

	}


}
