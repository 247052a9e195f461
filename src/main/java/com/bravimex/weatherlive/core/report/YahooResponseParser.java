/*
 * Turns XML replies from a place lookup and a weather feed into lists of PlaceInfo and
 * WeatherReport objects, using Android's pull parser. Each method runs one event loop that keeps a
 * reused scratch object. Start tags fill that object field by field. When its closing place or
 * channel tag arrives, a copy goes into the result list. A code element anywhere stops parsing
 * with an ApiException carrying that element's number. The place parser catches every exception
 * and returns an empty list, while the weather parser lets parse errors reach the caller.
 */
package com.bravimex.weatherlive.core.report;

import android.text.TextUtils;
import android.util.Xml;

import com.bravimex.weatherlive.core.location.exception.ApiException;
import com.bravimex.weatherlive.core.location.util.AppLog;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Holds only static methods and no state, so each call builds its own parser and scratch objects
 * and calls do not share data.
 */
public class YahooResponseParser {

	/**
	 * Returns one PlaceInfo per place element whose woeid is non-empty, in document order. On any
	 * exception it returns an empty list instead of throwing, and this includes the ApiException
	 * raised for a code element.
	 */
	public static ArrayList<PlaceInfo> parsePlaceResponse(Reader stream) {

		// Receives independent copies only, never the scratch object itself, so later clears and
		// overwrites of the scratch do not alter entries already added.
		ArrayList<PlaceInfo> placeInfoList = new ArrayList<PlaceInfo>();
		// A single scratch object is filled by every place in turn. It is cleared at each place
		// start and copied at each place end.
		PlaceInfo placeInfo = new PlaceInfo();

		// local variable
		XmlPullParser parser = Xml.newPullParser();
		// Stays at START_DOCUMENT only if setInput fails, and then the catch block returns the
		// empty list.
		int eventType = XmlPullParser.START_DOCUMENT;
		String tag;
		String text;

		try {
			// Parse
			parser.setInput(stream);

			eventType = parser.getEventType();

			// Each pass handles the current event and then advances with next() at the bottom.
			// Branches that call nextText leave the parser on that element's end tag, so the
			// next() call moves past it and the END_TAG case never sees those elements. That costs
			// nothing, because only the place end tag is acted on.
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tag = parser.getName();

					// A code element means the service reported an error instead of data. The
					// exception thrown here is caught below, so the caller only sees an empty
					// list.
					if ("code".equals(tag)) {
						text = parser.nextText();
						// Empty text maps to -1000. Text "401" becomes 401. Non-numeric text makes
						// Integer.valueOf throw NumberFormatException, which the catch block also
						// turns into an empty list.
						int code = TextUtils.isEmpty(text) ? -1000
								: Integer.valueOf(text);
						AppLog.error("YahooParser", "parse city xml error, authentication error!!!");
						throw new ApiException(code, "authentication error");
					} else if ("query".equals(tag)) {
						// The attribute is looked up by the literal qualified name "yahoo:count"
						// with a null namespace. A count of "0" returns the list as it stands
						// right away and skips the logging loop at the end.
						text = parser.getAttributeValue(null, "yahoo:count");
						if ("0".equals(text)) {
							AppLog.debug("YahooParser", "parseYPlaceResponse count == 0");
							return placeInfoList;
						}
					} else if ("place".equals(tag)) {
						// Clearing at each place start keeps fields from the previous place out of
						// a place that lacks some child elements.
						placeInfo.clear();
					} else if ("woeid".equals(tag)) {
						// nextText reads the element's text and leaves the parser on its end tag.
						text = parser.nextText();
						placeInfo.woeid = text;
					} else if ("placeTypeName".equals(tag)) {
						// code attribute
						text = parser.getAttributeValue(null, "code");
						placeInfo.placeType.code = text;

						// name
						text = parser.nextText();
						placeInfo.placeType.name = text;
					} else if ("name".equals(tag)) {
						text = parser.nextText();
						placeInfo.name = text;
					} else if ("country".equals(tag)) {
						// code attribute
						text = parser.getAttributeValue(null, "code");
						placeInfo.country.code = text;

						// woeid attribute
						text = parser.getAttributeValue(null, "woeid");
						placeInfo.country.woeid = text;

						// type attribute
						text = parser.getAttributeValue(null, "type");
						placeInfo.country.type = text;

						// name
						text = parser.nextText();
						placeInfo.country.name = text;
					} else if ("admin1".equals(tag)) {
						// code attribute
						text = parser.getAttributeValue(null, "code");
						placeInfo.admin1.code = text;

						// woeid attribute
						text = parser.getAttributeValue(null, "woeid");
						placeInfo.admin1.woeid = text;

						// type attribute
						text = parser.getAttributeValue(null, "type");
						placeInfo.admin1.type = text;

						// name
						text = parser.nextText();
						placeInfo.admin1.name = text;
					} else if ("admin2".equals(tag)) {
						// code attribute
						text = parser.getAttributeValue(null, "code");
						placeInfo.admin2.code = text;

						// woeid attribute
						text = parser.getAttributeValue(null, "woeid");
						placeInfo.admin2.woeid = text;

						// type attribute
						text = parser.getAttributeValue(null, "type");
						placeInfo.admin2.type = text;

						// name
						text = parser.nextText();
						placeInfo.admin2.name = text;

					} else if ("admin3".equals(tag)) {
						// code attribute
						text = parser.getAttributeValue(null, "code");
						placeInfo.admin3.code = text;

						// woeid attribute
						text = parser.getAttributeValue(null, "woeid");
						placeInfo.admin3.woeid = text;

						// type attribute
						text = parser.getAttributeValue(null, "type");
						placeInfo.admin3.type = text;

						// name
						text = parser.nextText();
						placeInfo.admin3.name = text;

					} else if ("locality1".equals(tag)) {
						// woeid attribute
						text = parser.getAttributeValue(null, "woeid");
						placeInfo.locality1.woeid = text;

						// type attribute
						text = parser.getAttributeValue(null, "type");
						placeInfo.locality1.type = text;

						// name
						text = parser.nextText();
						placeInfo.locality1.name = text;
					} else if ("locality2".equals(tag)) {
						// woeid attribute
						text = parser.getAttributeValue(null, "woeid");
						placeInfo.locality2.woeid = text;

						// type attribute
						text = parser.getAttributeValue(null, "type");
						placeInfo.locality2.type = text;

						// name
						text = parser.nextText();
						placeInfo.locality2.name = text;
					} else if ("centroid".equals(tag)) {
						// Reads the centroid's children in an inner loop that skips text and end
						// events until both coordinates have been seen. For latitude followed by
						// longitude, the first start tag sets lat and the second sets lon, which
						// ends the loop with the parser on the longitude end tag.
						String lon = null, lat = null;

						while (lon == null || lat == null) {
							eventType = parser.next();
							if (eventType != XmlPullParser.START_TAG) {
								continue;
							}

							tag = parser.getName();

							if ("latitude".equals(tag)) {
								lat = parser.nextText();
								placeInfo.latitude = lat;
							} else if ("longitude".equals(tag)) {
								lon = parser.nextText();
								placeInfo.longitude = lon;
							}
						}
					} else if ("timezone".equals(tag)) {
						text = parser.nextText();
						placeInfo.timezone = text;
					}
					// Tags not matched above, such as the results wrapper, are ignored.
					break;

				case XmlPullParser.END_TAG:

					tag = parser.getName();

					// A place's fields are committed only at its closing tag, after all of its
					// children have been read.
					if ("place".equals(tag)) {
						// Places without a woeid are dropped. The scratch object is copied and not
						// added directly, because the next place start clears it.
						if (!TextUtils.isEmpty(placeInfo.woeid)) {
							PlaceInfo tmp = new PlaceInfo();
							tmp.copyFrom(placeInfo);
							placeInfoList.add(tmp);// duplicated object.
							AppLog.debug("YahooParser", "parseYPlaceResponse add info !!!");
						}
					}
					break;
				}

				eventType = parser.next();
			}
		} catch (Exception e) {
			// Discards any places already gathered so that a failed parse never returns a partial
			// list.
			placeInfoList.clear();
			placeInfo.clear();
			e.printStackTrace();
			AppLog.debug("YahooParser","Exception");
		}
		
		// Logs each collected place. This runs after normal completion and after a caught
		// exception, but not after the early return for a zero count.
		for (PlaceInfo place : placeInfoList) {
			AppLog.debug("YahooParser","==*placeInfoList*==: " +  place.toString());
		}

		return placeInfoList;
	}

	/**
	 * Returns one WeatherReport per channel element whose location has a non-empty country. Daily
	 * and hourly forecasts are attached to the channel being filled. Unlike the place parser,
	 * failures propagate, including NumberFormatException from a non-numeric code.
	 */
	public static ArrayList<WeatherReport> parseWeatherResponse(Reader stream) throws IOException, XmlPullParserException {
		ArrayList<WeatherReport> yahooWeatherInfoList = new ArrayList<WeatherReport>();
		// A scratch report that is reset at each channel start and copied into the list at each
		// channel end.
		WeatherReport yahooWeatherInfo = new WeatherReport();
		// Both stay null between elements and are created lazily when the first related start tag
		// appears. This lets a forecast's day and night children, or an hourly entry's wind and
		// weather children, fill the same object before it is handed over.
		WeatherReport.DailyForecast yahooForecastInfo = null;
		WeatherReport.HourlyForecast hourlyInfo = null;
		
		// local variable
		XmlPullParser parser = Xml.newPullParser();
		int eventType = XmlPullParser.START_DOCUMENT;
		String tag;
		String text;
		
		try {
			// Parse
			parser.setInput(stream);
			
			eventType = parser.getEventType();
			
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				// No work is needed at the document start. The loop just advances.
				case XmlPullParser.START_DOCUMENT:
					break;

				case XmlPullParser.START_TAG:
					tag = parser.getName();

					// Raises ApiException out of the method. The finally block still logs the
					// empty or partial list first.
					if ("code".equals(tag)) {
						text = parser.nextText();
						int code = TextUtils.isEmpty(text) ? -1000
								: Integer.valueOf(text);
						AppLog.error("YahooParser", "parse weather xml error, authentication error!!!");
						throw new ApiException(code, "authentication error");
					} else if ("channel".equals(tag)) {
						// Resetting at each channel start keeps values from an earlier channel out
						// of the next one, since the same scratch report is reused.
						yahooWeatherInfo.reset();
					}
					// 观测地点
					else if ("location".equals(tag)) {
						// These and the other attribute reads store null when the attribute is
						// absent. The channel is kept at its end tag only if country was
						// non-empty.
						yahooWeatherInfo.location.country = parser.getAttributeValue(null,"country");
						yahooWeatherInfo.location.region = parser.getAttributeValue(null,"region");
						yahooWeatherInfo.location.city = parser.getAttributeValue(null,"city");
					} else if ("units".equals(tag)) {
						yahooWeatherInfo.units.speed = parser.getAttributeValue(null,"speed");
						yahooWeatherInfo.units.pressure = parser.getAttributeValue(null,"pressure");
						yahooWeatherInfo.units.distance = parser.getAttributeValue(null,"distance");
						yahooWeatherInfo.units.temperature = parser.getAttributeValue(null,"temperature");
					} else if ("wind".equals(tag)) {
						yahooWeatherInfo.wind.speed = parser
								.getAttributeValue(null, "speed");
						yahooWeatherInfo.wind.direction = parser
								.getAttributeValue(null, "direction");
						yahooWeatherInfo.wind.chill = parser
								.getAttributeValue(null, "chill");
					} else if ("atmosphere".equals(tag)) {

						yahooWeatherInfo.atmosphere.pressure = parser
								.getAttributeValue(null, "pressure");
						yahooWeatherInfo.atmosphere.rising = parser
								.getAttributeValue(null, "rising");
						yahooWeatherInfo.atmosphere.visibility = parser
								.getAttributeValue(null, "visibility");
						yahooWeatherInfo.atmosphere.humidity = parser
								.getAttributeValue(null, "humidity");
						// The attribute names read here are short forms such as "pcpn" and "fl"
						// and must match the feed exactly.
						yahooWeatherInfo.atmosphere.precipitation = parser.getAttributeValue(null, "pcpn");
						
						yahooWeatherInfo.atmosphere.feelsLike = parser.getAttributeValue(null, "fl");
					} else if ("astronomy".equals(tag)) {
						yahooWeatherInfo.astronomy.sunset = parser
								.getAttributeValue(null, "sunset");
						yahooWeatherInfo.astronomy.sunrise = parser
								.getAttributeValue(null, "sunrise");
					} else if ("condition".equals(tag)) {
						yahooWeatherInfo.condition.date = parser.getAttributeValue(
								null, "date");
						yahooWeatherInfo.condition.temperature = parser.getAttributeValue(
								null, "temp");
						yahooWeatherInfo.condition.code = parser.getAttributeValue(
								null, "code");
						yahooWeatherInfo.condition.text = parser.getAttributeValue(
								null, "text");
						yahooWeatherInfo.condition.localTime = parser.getAttributeValue(
								null, "loc");
						yahooWeatherInfo.condition.utc = parser.getAttributeValue(
								null, "utc");
						
						// A condition element also fills the report's links, reading the
						// "mobileLink" attribute into conditionLink.
						yahooWeatherInfo.condition.accCode = parser.getAttributeValue(null, "weatherIcon");
						yahooWeatherInfo.condition.phrase = parser.getAttributeValue(null, "weatherText");

						yahooWeatherInfo.condition.logo = parser.getAttributeValue(null, "logoLink");
						yahooWeatherInfo.condition.logoText = parser.getAttributeValue(null, "logoText");
						yahooWeatherInfo.condition.logoImage = parser.getAttributeValue(null, "logoPic");
						yahooWeatherInfo.condition.alertText = parser.getAttributeValue(null, "alertText");
						
						yahooWeatherInfo.links.conditionLink = parser.getAttributeValue(null, "mobileLink");
					}else if ("condition_weather".equals(tag)) {
						yahooWeatherInfo.condition.realFeelValue = parser.getAttributeValue(null, "realFeelValue");
						yahooWeatherInfo.condition.uvIndex = parser.getAttributeValue(null, "uVIndex");
						yahooWeatherInfo.condition.uvIndexText = parser.getAttributeValue(null, "uVIndexText");
						yahooWeatherInfo.condition.pressureLocalizedText = parser.getAttributeValue(null, "pressureLocalizedText");
						yahooWeatherInfo.condition.pressureCode = parser.getAttributeValue(null, "pressureCode");
						yahooWeatherInfo.condition.dewPointValue = parser.getAttributeValue(null, "dewPointValue");
						yahooWeatherInfo.condition.windGustValue = parser.getAttributeValue(null, "windGustValue");
						yahooWeatherInfo.condition.windGustUnit = parser.getAttributeValue(null, "windGustUnit");
						yahooWeatherInfo.condition.cloudCover = parser.getAttributeValue(null, "cloudCover");
						yahooWeatherInfo.condition.ceilingValue = parser.getAttributeValue(null, "ceilingValue");
						yahooWeatherInfo.condition.ceilingUnit = parser.getAttributeValue(null, "ceilingUnit");
						yahooWeatherInfo.condition.past24Value = parser.getAttributeValue(null, "past24Value");
						yahooWeatherInfo.condition.headlineText = parser.getAttributeValue(null, "headlineText");
					} else if ("lat".equals(tag)) {
						// WeatherInfoAdapter copies the <lat> and <long> texts to geoLat and geoLong.
						yahooWeatherInfo.latitude = parser.nextText();
					} else if ("long".equals(tag)) {
						// nextText leaves the parser on the long end tag, and the loop's next()
						// then moves past it.
						yahooWeatherInfo.longitude = parser.nextText();
					}
					// 预测节点
					else if ("forecast".equals(tag)) {
						
						// A new daily forecast is made only if none is open. If forecast_day or
						// forecast_night came before this tag, their details are kept and this
						// element adds the top-level attributes to the same object.
						if (yahooForecastInfo == null) {
							yahooForecastInfo = new WeatherReport.DailyForecast();
						}
						yahooForecastInfo.date = parser.getAttributeValue(
								null, "date");
						yahooForecastInfo.code = parser.getAttributeValue(
								null, "code");
						yahooForecastInfo.text = parser.getAttributeValue(
								null, "text");
						yahooForecastInfo.high = parser.getAttributeValue(
								null, "high");
						yahooForecastInfo.low = parser.getAttributeValue(
								null, "low");
						yahooForecastInfo.day = parser.getAttributeValue(
								null, "day");
						yahooForecastInfo.codeNight = parser.getAttributeValue(
								null, "code_n");
						yahooForecastInfo.textNight = parser.getAttributeValue(
								null, "txt_n");
						
						yahooForecastInfo.accCode = parser.getAttributeValue(
								null, "icon");
						yahooForecastInfo.codePhrase = parser.getAttributeValue(
								null, "iconPhrase");
						yahooForecastInfo.shortPhrase = parser.getAttributeValue(
								null, "shortPhrase");
						yahooForecastInfo.longPhrase = parser.getAttributeValue(
								null, "longPhrase");
						yahooForecastInfo.link = parser.getAttributeValue(
								null, "mobileLink");
						yahooForecastInfo.sunRise = parser.getAttributeValue(
								null, "sunRise");
						yahooForecastInfo.sunSet = parser.getAttributeValue(
								null, "sunSet");
						
						yahooForecastInfo.realFeelMin = parser.getAttributeValue(
								null, "realFeelMinValue");
						yahooForecastInfo.realFeelMax = parser.getAttributeValue(null, "realFeelMaxValue");
					} else if ("forecast_day".equals(tag)) {
						
						// A forecast_day arriving after a forecast end finds no open object and
						// starts one. The next forecast element then fills that object, and it is
						// added at that element's end.
						if (yahooForecastInfo == null) {
							yahooForecastInfo = new WeatherReport.DailyForecast();
						}

						// Each forecast_day creates a fresh DayForecast, so a second one before
						// the forecast end replaces the first.
						yahooForecastInfo.dayDetails = new WeatherReport.DayForecast();
						
						yahooForecastInfo.dayDetails.rainProbability = parser.getAttributeValue(
								null, "rainProbability");
						yahooForecastInfo.dayDetails.snowProbability = parser.getAttributeValue(
								null, "snowProbability");
						yahooForecastInfo.dayDetails.windSpeedValue = parser.getAttributeValue(
								null, "windSpeedValue");
						yahooForecastInfo.dayDetails.windDirectionDegrees = parser.getAttributeValue(
								null, "windDirectionDegrees");
						yahooForecastInfo.dayDetails.windDirectionText = parser.getAttributeValue(null, "windDirectionLocalized");
						yahooForecastInfo.dayDetails.windGustSpeedValue = parser.getAttributeValue(null, "windGustSpeedValue");
						yahooForecastInfo.dayDetails.windGustDegrees = parser.getAttributeValue(null, "windGustDirectionDegrees");
						yahooForecastInfo.dayDetails.windGustDirectionText = parser.getAttributeValue(null, "windGustDirectionLocalized");
						
						yahooForecastInfo.dayDetails.rainValue = parser.getAttributeValue(null, "rainValue");
						yahooForecastInfo.dayDetails.snowValue = parser.getAttributeValue(null, "snowValue");
						
						yahooForecastInfo.dayDetails.rainHours = parser.getAttributeValue(null, "hoursOfRain");
						yahooForecastInfo.dayDetails.snowHours = parser.getAttributeValue(null, "hoursOfSnow");
						yahooForecastInfo.dayDetails.cloudCover = parser.getAttributeValue(null, "cloudCover");
					} else if ("forecast_night".equals(tag)) {
						
						if (yahooForecastInfo == null) {
							yahooForecastInfo = new WeatherReport.DailyForecast();
						}

						// Each forecast_night likewise replaces any earlier night details on the
						// open forecast.
						yahooForecastInfo.nightDetails = new WeatherReport.NightForecast();
						
						yahooForecastInfo.nightDetails.rainProbability = parser.getAttributeValue(
								null, "rainProbability");
						yahooForecastInfo.nightDetails.snowProbability = parser.getAttributeValue(
								null, "snowProbability");
						yahooForecastInfo.nightDetails.windSpeedValue = parser.getAttributeValue(
								null, "windSpeedValue");
						yahooForecastInfo.nightDetails.windDirectionDegrees = parser.getAttributeValue(
								null, "windDirectionDegrees");
						yahooForecastInfo.nightDetails.windDirectionText = parser.getAttributeValue(null, "windDirectionLocalized");
						yahooForecastInfo.nightDetails.windGustSpeedValue = parser.getAttributeValue(null, "windGustSpeedValue");
						yahooForecastInfo.nightDetails.windGustDegrees = parser.getAttributeValue(null, "windGustDirectionDegrees");
						yahooForecastInfo.nightDetails.windGustDirectionText = parser.getAttributeValue(null, "windGustDirectionLocalized");
						
						yahooForecastInfo.nightDetails.rainValue = parser.getAttributeValue(null, "rainValue");
						yahooForecastInfo.nightDetails.snowValue = parser.getAttributeValue(null, "snowValue");
						
						yahooForecastInfo.nightDetails.rainHours = parser.getAttributeValue(null, "hoursOfRain");
						yahooForecastInfo.nightDetails.snowHours = parser.getAttributeValue(null, "hoursOfSnow");
						yahooForecastInfo.nightDetails.cloudCover = parser.getAttributeValue(null, "cloudCover");
						yahooForecastInfo.nightDetails.codePhrase = parser.getAttributeValue(null, "iconPhrase");
						yahooForecastInfo.nightDetails.shortPhrase = parser.getAttributeValue(null, "shortPhrase");
						yahooForecastInfo.nightDetails.longPhrase = parser.getAttributeValue(null, "longPhrase");
					} else if ("aqi".equals(tag)) {
						// Values are stored as raw strings. "aqi_exist" is kept as text and not
						// turned into a boolean.
						yahooWeatherInfo.airQuality.exists = parser.getAttributeValue(null, "aqi_exist");
						yahooWeatherInfo.airQuality.pm25 = parser.getAttributeValue(null, "pm25");
						yahooWeatherInfo.airQuality.pm10 = parser.getAttributeValue(null, "pm10");
						yahooWeatherInfo.airQuality.so2 = parser.getAttributeValue(null, "so2");
						yahooWeatherInfo.airQuality.no2 = parser.getAttributeValue(null, "no2");
						yahooWeatherInfo.airQuality.co = parser.getAttributeValue(null, "co");
						yahooWeatherInfo.airQuality.o3 = parser.getAttributeValue(null, "o3");
						yahooWeatherInfo.airQuality.quality = parser.getAttributeValue(null, "qlty");
					} else if ("suggestion".equals(tag)) {
						// A suggestion element fills two things: the existence flag, and the
						// suggestion link taken from the "mobileLink" attribute. The brief and
						// text pairs come from the separate comf, drsg, uv, cw, trav, flu and
						// sport elements that follow.
						yahooWeatherInfo.suggestions.exists = parser.getAttributeValue(null, "suggestion_exist");
						yahooWeatherInfo.links.suggestionLink = parser.getAttributeValue(null, "mobileLink");
					} else if ("comf".equals(tag)) {
						yahooWeatherInfo.suggestions.comfortBrief = parser.getAttributeValue(null, "brf");
						yahooWeatherInfo.suggestions.comfortText = parser.getAttributeValue(null, "txt");
					} else if ("drsg".equals(tag)) {
						yahooWeatherInfo.suggestions.dressingBrief = parser.getAttributeValue(null, "brf");
						yahooWeatherInfo.suggestions.dressingText = parser.getAttributeValue(null, "txt");
					} else if ("uv".equals(tag)) {
						yahooWeatherInfo.suggestions.uvBrief = parser.getAttributeValue(null, "brf");
						yahooWeatherInfo.suggestions.uvText = parser.getAttributeValue(null, "txt");
					} else if ("cw".equals(tag)) {
						yahooWeatherInfo.suggestions.carWashBrief = parser.getAttributeValue(null, "brf");
						yahooWeatherInfo.suggestions.carWashText = parser.getAttributeValue(null, "txt");
					} else if ("trav".equals(tag)) {
						yahooWeatherInfo.suggestions.travelBrief = parser.getAttributeValue(null, "brf");
						yahooWeatherInfo.suggestions.travelText = parser.getAttributeValue(null, "txt");
					} else if ("flu".equals(tag)) {
						yahooWeatherInfo.suggestions.fluBrief = parser.getAttributeValue(null, "brf");
						yahooWeatherInfo.suggestions.fluText = parser.getAttributeValue(null, "txt");
					} else if ("sport".equals(tag)) {
						yahooWeatherInfo.suggestions.sportBrief = parser.getAttributeValue(null, "brf");
						yahooWeatherInfo.suggestions.sportText = parser.getAttributeValue(null, "txt");
					} else if ("hourly".equals(tag)) {
						// Works like the daily forecast. The hourly, hour_wind and hour_weather
						// elements all fill one open object, which is handed over at the hourly
						// end tag.
						if (hourlyInfo == null) {
							hourlyInfo = new WeatherReport.HourlyForecast();
						}
						hourlyInfo.date = parser.getAttributeValue(null, "date");
						hourlyInfo.temperature = parser.getAttributeValue(null, "tmp");
						hourlyInfo.precipitationProbability = parser.getAttributeValue(null, "pop");
						hourlyInfo.humidity = parser.getAttributeValue(null, "hum");
						hourlyInfo.pressure = parser.getAttributeValue(null, "pres");
						hourlyInfo.weatherCode = parser.getAttributeValue(null, "code");
						hourlyInfo.text = parser.getAttributeValue(null, "txt");
						hourlyInfo.accCode = parser.getAttributeValue(null, "weatherIcon");
						hourlyInfo.phrase = parser.getAttributeValue(null, "iconPhrase");
					}  else if ("hour_wind".equals(tag)) {
						if (hourlyInfo == null) {
							hourlyInfo = new WeatherReport.HourlyForecast();
						}
						hourlyInfo.windSpeed = parser.getAttributeValue(null, "spd");
						hourlyInfo.windScale = parser.getAttributeValue(null, "sc");
						hourlyInfo.windDegrees = parser.getAttributeValue(null, "deg");
						hourlyInfo.windDirection = parser.getAttributeValue(null, "dir");
					}  else if ("hour_weather".equals(tag)) {
						if (hourlyInfo == null) {
							hourlyInfo = new WeatherReport.HourlyForecast();
						}
						hourlyInfo.realFeelValue = parser.getAttributeValue(null, "realFeelValue");
						hourlyInfo.visibilityValue = parser.getAttributeValue(null, "visibilityValue");
						hourlyInfo.uvIndex = parser.getAttributeValue(null, "uVIndex");
						hourlyInfo.uvIndexText = parser.getAttributeValue(null, "uVIndexText");
						hourlyInfo.rainProbability = parser.getAttributeValue(null, "rainProbability");
						hourlyInfo.snowProbability = parser.getAttributeValue(null, "snowProbability");
						hourlyInfo.rainValue = parser.getAttributeValue(null, "rainValue");
						hourlyInfo.snowValue = parser.getAttributeValue(null, "snowValue");
						hourlyInfo.dewPointValue = parser.getAttributeValue(null, "dewPointValue");
						hourlyInfo.windGustSpeedValue = parser.getAttributeValue(null, "windGustSpeedValue");
						hourlyInfo.windGustDegrees = parser.getAttributeValue(null, "windGustDirectionDegrees");
						hourlyInfo.windGustDirectionText = parser.getAttributeValue(null, "windGustDirectionLocalized");
						hourlyInfo.ceilingValue = parser.getAttributeValue(null, "ceilingValue");
						hourlyInfo.cloudCover = parser.getAttributeValue(null, "cloudCover");
					} else if ("hourly_forecast".equals(tag)) {
						// Only the link is read from this wrapper. The hourly entries are handled
						// by their own elements.
						yahooWeatherInfo.links.hourlyLink = parser.getAttributeValue(null, "mobileLink");
					}
					break;

				case XmlPullParser.END_TAG:

					tag = parser.getName();

					// The report is committed at the channel close, after its forecasts have been
					// attached. It is copied because the next channel start resets the scratch
					// report.
					if ("channel".equals(tag)) {
						if (!TextUtils.isEmpty(yahooWeatherInfo.location.country)) {
							WeatherReport tmp = new WeatherReport();
							tmp.copyFrom(yahooWeatherInfo);
							yahooWeatherInfoList.add(tmp);
						}
					} else if ("forecast".equals(tag)) {
						// Attaches the finished forecast and clears the reference, so the next
						// forecast element starts a new object instead of writing over the one
						// just passed to addForecast. An end tag with no open forecast is ignored.
						if (yahooForecastInfo != null) {
							yahooWeatherInfo.addForecast(yahooForecastInfo);
							yahooForecastInfo = null;
						}
					} else if ("hourly".equals(tag)) {
						// Does the same for hourly entries, using addHourlyForecast.
						if (hourlyInfo != null) {
							yahooWeatherInfo.addHourlyForecast(hourlyInfo);
							hourlyInfo = null;
						}
					}
					break;
				}

				// After a nextText branch this step moves past the element's end tag, which is why
				// the END_TAG case never sees the lat or long elements.
				eventType = parser.next();
			}
		} finally {
			// logged on success and before any parse error is passed on
			AppLog.debug("YahooParser", "==*yahooWeatherInfo*==: " +  yahooWeatherInfoList.toString());
		}
		// Reached only when the loop ends at END_DOCUMENT without an exception. It may be empty if
		// no channel had a country.
		return yahooWeatherInfoList;
	}
}
