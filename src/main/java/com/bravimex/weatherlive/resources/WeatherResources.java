/*
 * Maps weather and wind codes to display strings, drawables and colors, and looks up text in key
 * and value arrays read from app resources. One eager instance is shared through getInstance.
 * setContext stores the Context and loads every array, and all instance methods read that Context
 * and those arrays, so it must run before any of them. reload reads the arrays again with the
 * stored Context, while the static formatDate and isToday helpers use neither.
 */
package com.bravimex.weatherlive.resources;

import android.content.Context;

import com.bravimex.weatherlive.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class WeatherResources {
	/**
	 * Created when the class loads, so getInstance never returns null, but the instance's arrays
	 * and Context stay null until setContext.
	 */
	private static WeatherResources instance = new WeatherResources();

	/**
	 * Builds a new SimpleDateFormat with the default locale on each call; the Long is formatted as
	 * milliseconds since the epoch.
	 */
	public static String formatDate(Long time, String pattern) {
		return new SimpleDateFormat(pattern).format(time);
	}

	public static synchronized WeatherResources getInstance() {
		return instance;
	}

	/**
	 * Each key array pairs by index with its value array: the value at index i belongs to the key
	 * at index i, so both must list their entries in the same order.
	 */
	private String[] descriptionKeys;
	private String[] descriptionValues;

	private String[] iconKeys;
	private String[] iconValues;

	private String[] sourceKeys;
	private String[] sourceValues;

	/**
	 * Angles in tenths of a degree, because getWindDirectionName compares them with the angle
	 * times ten; its between test only works if they ascend.
	 */
	private int[] windDirectionAngles;
	private String[] windDirectionNames;
	/**
	 * Entry i names the direction strictly between angles i and i+1.
	 */
	private String[] windDirectionNamesBetween;

	/**
	 * Ascending upper bounds in tenths of m/s, one per wind level; see getWindLevel.
	 */
	private int[] windSpeedLimits;

	/**
	 * Indexed by wind level, so it needs at least as many entries as windSpeedLimits.
	 */
	private int[] windLevelIcons;

	private Context context;

	private void loadResources() {
		this.windSpeedLimits = context.getResources().getIntArray(
				R.array.wind_speed_limits);

		this.windDirectionAngles = context.getResources().getIntArray(
				R.array.wind_direction_angles);

		this.windDirectionNames = context.getResources().getStringArray(
				R.array.wind_direction_names);

		this.windDirectionNamesBetween = context.getResources()
				.getStringArray(R.array.wind_direction_names_between);

		// these arrays are loaded but not kept
		context.getResources().getStringArray(R.array.preload_values_b);
		context.getResources().getStringArray(R.array.preload_keys_b);
		context.getResources().getStringArray(R.array.preload_values_c);
		context.getResources().getStringArray(R.array.preload_keys_c);
		context.getResources().getStringArray(R.array.preload_values_a);
		context.getResources().getStringArray(R.array.preload_keys_a);

		this.descriptionKeys = context.getResources().getStringArray(
				R.array.weather_description_keys);

		this.descriptionValues = context.getResources().getStringArray(
				R.array.weather_description_values);

		this.iconKeys = context.getResources().getStringArray(
				R.array.weather_icon_keys);

		this.iconValues = context.getResources().getStringArray(
				R.array.weather_icon_values);

		this.sourceKeys = context.getResources().getStringArray(
				R.array.weather_sources_keys);

		this.sourceValues = context.getResources().getStringArray(
				R.array.weather_sources_values);

		windLevelIcons = context.getResources().getIntArray(
				R.array.wind_level_icons);
	}

	// Compares the year and the day of the year with the current date
	public static boolean isToday(Long time) {
		Calendar now = Calendar.getInstance();
		Calendar other = Calendar.getInstance();
		// A null time throws NullPointerException when unboxed here; both calendars use the
		// default time zone, so "today" follows the device's zone.
		other.setTimeInMillis(time);
		return now.get(Calendar.YEAR) == other.get(Calendar.YEAR)
				&& now.get(Calendar.DAY_OF_YEAR) == other.get(Calendar.DAY_OF_YEAR);
	}

	public String getWeatherText(int weatherCode) {
		// Resolves through getWeatherTextResId, so any code outside its cases gives the
		// not-available text.
		return context.getString(getWeatherTextResId(weatherCode));
	}

	/**
	 * Scans iconKeys in order: the first equal key wins and the value at the same index is
	 * returned, otherwise the unknown-day string. A null code throws NullPointerException from
	 * equals.
	 */
	public String getSummaryFor(String weatherCode) {
		String summary = context
				.getString(R.string.weather_summary_unknown_day);

		for (int i = 0; i < iconKeys.length; i++) {
			if (weatherCode.equals(iconKeys[i])) {
				summary = iconValues[i];
				break;
			}
		}
		return summary;
	}

	/**
	 * Same scan as getSummaryFor, over the source arrays and with the same unknown-day fallback.
	 */
	public String getSourceFor(String source) {
		String name = context.getString(R.string.weather_summary_unknown_day);

		for (int i = 0; i < sourceKeys.length; i++) {
			if (source.equals(sourceKeys[i])) {
				name = sourceValues[i];
				break;
			}
		}
		return name;
	}

	/**
	 * Same scan over the description arrays; a null description throws NullPointerException.
	 */
	public String getDescriptionFor(String description) {
		String desc = context
				.getString(R.string.weather_summary_unknown_day);

		for (int i = 0; i < descriptionKeys.length; i++) {
			if (description.equals(descriptionKeys[i])) {
				desc = descriptionValues[i];
				break;
			}
		}
		return desc;
	}

	public String getWindText(int windCode) {
		return context.getString(getWindTextResId(windCode));
	}

	/**
	 * Fills the two placeholders of the range format string with min, then max.
	 */
	public String getRangeText(String min, String max) {
		return context.getString(R.string.weather_temperature_range, min, max);
	}

	/**
	 * Same as getRangeText, but with the alternate format string.
	 */
	public String getRangeTextAlt(String min, String max) {
		return context.getString(R.string.weather_temperature_alt_range, min,
				max);
	}

	/**
	 * Falls back to the first direction name when the angle neither matches an entry nor lies
	 * between two entries.
	 */
	public String getWindDirectionName(int windAngle) {
		String directionName = windDirectionNames[0];

		// 360 is treated as 0, so it takes the same path as 0.
		if (10 * windAngle == 3600) {
			windAngle = 0;
		}

		// The loop stops one short of the end so that index i+1 stays in range. An exact match
		// takes the plain name, and a value strictly inside an interval takes the between name at
		// the lower index.
		for (int i = 0; i < windDirectionAngles.length - 1; i++) {

			if (windAngle * 10 == windDirectionAngles[i]) {
				directionName = windDirectionNames[i];
				break;
			} else if (windAngle * 10 > windDirectionAngles[i]
					&& windAngle * 10 < windDirectionAngles[i + 1]) {
				directionName = windDirectionNamesBetween[i];
				break;
			}
		}
		return directionName;
	}

	/**
	 * Converts km/h to tenths of m/s. Example: 36 km/h gives 36*1000/3600*10 = 100. The level is
	 * the index of the first limit above that value; a speed at or above every limit returns the
	 * last index, the top level that windLevelIcons holds.
	 */
	public int getWindLevel(float windSpeed) {
		// An empty limits array leaves this at -1, and the loop does not run.
		int level = windSpeedLimits.length - 1;
		// The float result is truncated toward zero: 10 km/h gives 10*1000/3600*10 = 27.7, which
		// is stored as 27.
		int windSpeedValue = (int) (windSpeed * 1000 / 3600 * 10);
		int length = windSpeedLimits.length;
		for (int i = 0; i < length; ++i) {
			if (windSpeedValue < windSpeedLimits[i]) {
				level = i;
				break;
			}
		}

		return level;
	}

	public String getWindLevelText(float windSpeed) {
		int level = getWindLevel(windSpeed);

		// The level number is the format argument of the wind level string.
		return context.getString(R.string.weather_wind_level, level);
	}

	public int getWindLevelIcon(float windSpeed) {
		int level = getWindLevel(windSpeed);

		// Requires windLevelIcons to cover every index getWindLevel can return, up to the last
		// limit index.
		return windLevelIcons[level];
	}


	/**
	 * Each call replaces the Context and rereads all arrays, so calling it again with a different
	 * Context changes the strings that later lookups return.
	 */
	public void setContext(Context context) {
		this.context = context;
		loadResources();
	}

	/**
	 * Rereads with the stored Context; before any setContext it fails on the null Context.
	 */
	public void reload() {
		loadResources();
	}

	/**
	 * Every branch, the default included, assigns a value, so unlisted codes such as 0, 9, 10, 27,
	 * 28, 30, 31 or anything above 44 give not-available. Codes 1, 2, 3 and 5 map to clear text,
	 * and the same four codes pick the special cases in getTemperatureColor, getLineColor and
	 * getSmallIconRes, so that group should be changed in all four places.
	 */
	private int getWeatherTextResId(int weatherCode) {
		int weatherStringId = R.string.weather_thunderstorm;
		switch (weatherCode) {
			case 1:
			case 2:
			case 3:
			case 5:
				weatherStringId = R.string.weather_clear;
				break;
			case 4:
				weatherStringId = R.string.weather_thunderstorm;
				break;
			case 6:
			case 7:
			case 8:
			case 35:
			case 36:
			case 38:
				weatherStringId = R.string.weather_thunderstorm;
				break;
			case 11:
				weatherStringId = R.string.weather_dust_storm;
				break;
			case 12:
			case 13:
			case 14:
			case 39:
			case 40:
				weatherStringId = R.string.weather_heavy_rainstorm;
				break;
			case 15:
			case 16:
			case 17:
			case 41:
			case 42:
				weatherStringId = R.string.weather_torrential_rain;
				break;
			case 18:
			case 26:
				weatherStringId = R.string.weather_fog;
				break;
			case 19:
			case 20:
			case 21:
			case 43:
				weatherStringId = R.string.weather_shower;
				break;
			case 22:
			case 23:
			case 24:
			case 44:
				weatherStringId = R.string.weather_moderate_rainstorm;
				break;
			case 25:
				weatherStringId = R.string.weather_dust;
				break;
			case 29:
				weatherStringId = R.string.weather_freezing_rain;
				break;
			case 32:
				weatherStringId = R.string.weather_thunder_showers;
				break;
			case 33:
			case 34:
			case 37:
				weatherStringId = R.string.weather_cloudy;
				break;
			default:
				weatherStringId = R.string.weather_not_available;
				break;
		}
		return weatherStringId;
	}

	/**
	 * Wind codes use their own numbering: 1 to 26 each map to one string, so a number can give a
	 * different text here than in getWeatherTextResId. For example, 23 gives clear here but
	 * moderate rainstorm there. Any other code keeps not-available.
	 */
	private int getWindTextResId(int windCode) {
		int weatherStringId = R.string.weather_not_available;
		switch (windCode) {
			case 1:
				weatherStringId = R.string.weather_rainstorm;
				break;
			case 2:
				weatherStringId = R.string.weather_snowstorm;
				break;
			case 3:
				weatherStringId = R.string.weather_heavy_snow;
				break;
			case 4:
				weatherStringId = R.string.weather_thunder_showers;
				break;
			case 5:
				weatherStringId = R.string.weather_moderate_snow;
				break;
			case 6:
				weatherStringId = R.string.weather_fog;
				break;
			case 7:
				weatherStringId = R.string.weather_light_rain;
				break;
			case 8:
				weatherStringId = R.string.weather_heavy_rainstorm;
				break;
			case 9:
				weatherStringId = R.string.weather_torrential_rain;
				break;
			case 10:
				weatherStringId = R.string.weather_light_snow;
				break;
			case 11:
				weatherStringId = R.string.weather_light_rainstorm;
				break;
			case 12:
				weatherStringId = R.string.weather_freezing_rain;
				break;
			case 13:
				weatherStringId = R.string.weather_sleet;
				break;
			case 14:
				weatherStringId = R.string.weather_shower;
				break;
			case 15:
				weatherStringId = R.string.weather_moderate_rainstorm;
				break;
			case 16:
				weatherStringId = R.string.weather_hail_shower;
				break;
			case 17:
				weatherStringId = R.string.weather_snow_flurry;
				break;
			case 18:
				weatherStringId = R.string.weather_snow_shower;
				break;
			case 19:
				weatherStringId = R.string.weather_dust;
				break;
			case 20:
				weatherStringId = R.string.weather_dust_devil;
				break;
			case 21:
				weatherStringId = R.string.weather_dust_storm;
				break;
			case 22:
				weatherStringId = R.string.weather_hail;
				break;
			case 23:
				weatherStringId = R.string.weather_clear;
				break;
			case 24:
				weatherStringId = R.string.weather_cloudy;
				break;
			case 25:
				weatherStringId = R.string.weather_thunderstorm;
				break;
			case 26:
				weatherStringId = R.string.weather_thundershower_with_hail;
				break;
			default:
				break;
		}
		return weatherStringId;
	}

	/**
	 * Codes 1 to 8 map to the 10x drawables, and the listed codes from 11 to 44 map to the 2xx
	 * drawables with the same last two digits. 0, 9, 10, 27, 28, 30, 31 and codes above 44 fall
	 * back to weather_501.
	 */
	public int getIconRes(int weatherCode) {
		int imageId = R.drawable.weather_501;
		switch (weatherCode) {
			case 1:
				imageId = R.drawable.weather_101;
				break;
			case 2:
				imageId = R.drawable.weather_102;
				break;
			case 3:
				imageId = R.drawable.weather_103;
				break;
			case 4:
				imageId = R.drawable.weather_104;
				break;
			case 5:
				imageId = R.drawable.weather_105;
				break;
			case 6:
				imageId = R.drawable.weather_106;
				break;
			case 7:
				imageId = R.drawable.weather_107;
				break;
			case 8:
				imageId = R.drawable.weather_108;
				break;
			case 11:
				imageId = R.drawable.weather_211;
				break;
			case 12:
				imageId = R.drawable.weather_212;
				break;
			case 13:
				imageId = R.drawable.weather_213;
				break;
			case 14:
				imageId = R.drawable.weather_214;
				break;
			case 15:
				imageId = R.drawable.weather_215;
				break;
			case 16:
				imageId = R.drawable.weather_216;
				break;
			case 17:
				imageId = R.drawable.weather_217;
				break;
			case 18:
				imageId = R.drawable.weather_218;
				break;
			case 19:
				imageId = R.drawable.weather_219;
				break;
			case 20:
				imageId = R.drawable.weather_220;
				break;
			case 21:
				imageId = R.drawable.weather_221;
				break;
			case 22:
				imageId = R.drawable.weather_222;
				break;
			case 23:
				imageId = R.drawable.weather_223;
				break;
			case 24:
				imageId = R.drawable.weather_224;
				break;
			case 25:
				imageId = R.drawable.weather_225;
				break;
			case 26:
				imageId = R.drawable.weather_226;
				break;
			case 29:
				imageId = R.drawable.weather_229;
				break;
			case 32:
				imageId = R.drawable.weather_232;
				break;
			case 33:
				imageId = R.drawable.weather_233;
				break;
			case 34:
				imageId = R.drawable.weather_234;
				break;
			case 35:
				imageId = R.drawable.weather_235;
				break;
			case 36:
				imageId = R.drawable.weather_236;
				break;
			case 37:
				imageId = R.drawable.weather_237;
				break;
			case 38:
				imageId = R.drawable.weather_238;
				break;
			case 39:
				imageId = R.drawable.weather_239;
				break;
			case 40:
				imageId = R.drawable.weather_240;
				break;
			case 41:
				imageId = R.drawable.weather_241;
				break;
			case 42:
				imageId = R.drawable.weather_242;
				break;
			case 43:
				imageId = R.drawable.weather_243;
				break;
			case 44:
				imageId = R.drawable.weather_244;
				break;
		}
		return imageId;
	}

	/**
	 * Only codes 1 to 26 have large drawables; 29 and 32 to 44, which have icons in getIconRes,
	 * fall back to weather_501 here.
	 */
	public int getLargeIconRes(int weatherCode) {
		int imageId = R.drawable.weather_501;

		switch (weatherCode) {
			case 1:
				imageId = R.drawable.weather_101_large;
				break;
			case 2:
				imageId = R.drawable.weather_102_large;
				break;
			case 3:
				imageId = R.drawable.weather_103_large;
				break;
			case 4:
				imageId = R.drawable.weather_104_large;
				break;
			case 7:
				imageId = R.drawable.weather_107_large;
				break;
			// Codes 5 and 6 share one image, as do 14 and 15 below.
			case 5:
			case 6:
				imageId = R.drawable.weather_106_large;
				break;
			case 8:
				imageId = R.drawable.weather_108_large;
				break;
			case 9:
				imageId = R.drawable.weather_209_large;
				break;
			case 10:
				imageId = R.drawable.weather_210_large;
				break;
			case 11:
				imageId = R.drawable.weather_211_large;
				break;
			case 12:
				imageId = R.drawable.weather_212_large;
				break;
			case 13:
				imageId = R.drawable.weather_213_large;
				break;
			case 14:
			case 15:
				imageId = R.drawable.weather_214_large;
				break;
			case 16:
				imageId = R.drawable.weather_216_large;
				break;
			case 17:
				imageId = R.drawable.weather_217_large;
				break;
			case 18:
				imageId = R.drawable.weather_218_large;
				break;
			case 19:
				imageId = R.drawable.weather_219_large;
				break;
			case 20:
				imageId = R.drawable.weather_220_large;
				break;
			case 21:
				imageId = R.drawable.weather_221_large;
				break;
			case 22:
				imageId = R.drawable.weather_222_large;
				break;
			case 23:
				imageId = R.drawable.weather_223_large;
				break;
			case 24:
				imageId = R.drawable.weather_224_large;
				break;
			case 25:
				imageId = R.drawable.weather_225_large;
				break;
			case 26:
				imageId = R.drawable.weather_226_large;
				break;
		}
		return imageId;
	}

	/**
	 * The group 1, 2, 3, 5 gets the same color by day and by night; every other code picks its
	 * color by the day flag.
	 */
	public int getTemperatureColor(int weatherCode, boolean day) {
		if (weatherCode == 1 || weatherCode == 2 || weatherCode == 3
				|| weatherCode == 5) {
			return R.color.weather_temperature_0;
		} else if (day) {
			return R.color.weather_temperature_3;
		} else {
			return R.color.weather_temperature_1;
		}
	}

	public int getTextColor(int weatherCode) {
		int color = R.color.weather_hour_text;
		// Codes 0 to 8 and 33 to 38 use the inverse text color; all others keep the default.
		switch (weatherCode) {
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
			case 5:
			case 6:
			case 7:
			case 8:
				color = R.color.weather_hour_text_inverse;
				break;
			case 33:
			case 34:
			case 35:
			case 36:
			case 37:
			case 38:
				color = R.color.weather_hour_text_inverse;
				break;
		}
		return color;
	}

	/**
	 * Only the group 1, 2, 3, 5 gets the inverse line color.
	 */
	public int getLineColor(int weatherCode) {
		if (weatherCode == 1 || weatherCode == 2 || weatherCode == 3
				|| weatherCode == 5) {
			return R.color.weather_line_inverse;
		} else {
			return R.color.weather_line;
		}
	}

	/**
	 * Groups codes as getWeatherTextResId does, except that 35, 36 and 38, which share a text with
	 * 4 and 6 to 8 there, get a separate image here; unlisted codes keep the default image.
	 */
	public int getSmallIconRes(int weatherCode) {
		int imageId = R.drawable.weather_small_default;
		switch (weatherCode) {
			case 1:
			case 2:
			case 3:
			case 5:
				imageId = R.drawable.weather_small_sunny;
				break;
			case 4:
			case 6:
			case 7:
			case 8:
				imageId = R.drawable.weather_small_heavy_shower;
				break;
			case 35:
			case 36:
			case 38:
				imageId = R.drawable.weather_small_clear;
				break;
			case 11:
				imageId = R.drawable.weather_small_light_rain;
				break;
			case 12:
			case 13:
			case 14:
			case 39:
			case 40:
				imageId = R.drawable.weather_small_rain;
				break;
			case 15:
			case 16:
			case 17:
			case 41:
			case 42:
				imageId = R.drawable.weather_small_torrential_rain;
				break;
			case 18:
			case 26:
				imageId = R.drawable.weather_small_light_fog;
				break;
			case 19:
			case 20:
			case 21:
			case 43:
				imageId = R.drawable.weather_small_light_shower;
				break;
			case 22:
			case 23:
			case 24:
			case 44:
				imageId = R.drawable.weather_small_light_rain_unknown;
				break;
			case 25:
				imageId = R.drawable.weather_small_freezing_rain;
				break;
			case 29:
				imageId = R.drawable.weather_small_fog;
				break;
			case 32:
				imageId = R.drawable.weather_small_thunder_shower;
				break;
			case 33:
			case 34:
			case 37:
				imageId = R.drawable.weather_small_cloudy;
				break;
		}
		return imageId;
	}
}
