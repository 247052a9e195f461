/*
 * Copies parsed weather-service data into the app's model objects, changing and returning the
 * object passed in. adaptPlaceInfo fills a City from a PlaceInfo. adaptWeatherInfo fills the
 * condition, link, astronomy, atmosphere, location, units, air-quality and suggestion parts of a
 * WeatherInfo from a WeatherReport, then builds one daily and one hourly model entry per report
 * entry and sorts both lists. Along the way, condition codes become icon codes through toIconCode,
 * with a missing code replaced by 3200, which maps to 0. Date strings become epoch milliseconds
 * through WeatherDates.parseDate, and Fahrenheit temperatures become whole Celsius degrees through
 * toCelsius.
 */
package com.bravimex.weatherlive.core.location;

import android.text.TextUtils;

import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.model.City;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.bravimex.weatherlive.core.report.PlaceInfo;
import com.bravimex.weatherlive.core.report.WeatherDates;
import com.bravimex.weatherlive.core.report.WeatherReport;

import java.util.Collections;
import java.util.Date;

public class WeatherInfoAdapter {
    /**
     * Overwrites the city's fields and returns the same instance. placeInfo.country, admin1,
     * admin2 and admin3 are each dereferenced, so none of them may be null.
     */
    public static City adaptPlaceInfo(City city, PlaceInfo placeInfo) {
        AppLog.debug("InfoAdapter", "yahooPlaceInfo: " + placeInfo.toString());
        city.setCityId(placeInfo.woeid);
        city.setName(placeInfo.name);

        city.setCountry(placeInfo.country.name);
        city.setCountryId(placeInfo.country.woeid);
        city.setCountryCode(placeInfo.country.code);

        city.setAdmin1(placeInfo.admin1.name);
        city.setAdmin1Id(placeInfo.admin1.woeid);

        city.setAdmin2(placeInfo.admin2.name);
        city.setAdmin2Id(placeInfo.admin2.woeid);

        city.setAdmin3(placeInfo.admin3.name);
        city.setAdmin3Id(placeInfo.admin3.woeid);

        city.setLatitude(placeInfo.latitude);
        city.setLongitude(placeInfo.longitude);

        city.setTimezone(placeInfo.timezone);

        return city;
    }

    /**
     * Writes into the sub-objects returned by info's getters, passes each new entry to
     * addDailyForecast or addHourlyForecast, and returns info itself. report's condition, links,
     * astronomy, wind, atmosphere, location, units, airQuality and suggestions are all
     * dereferenced, so each must be non-null.
     */
    public static WeatherInfo adaptWeatherInfo(WeatherInfo info, WeatherReport report) {
        WeatherInfo.ConditionInfo condition = info.getCondition();
        WeatherReport.CurrentCondition currentCondition = report.condition;
        // Copied as the report's text here; it is converted to Celsius further down, only when the
        // report's temperature unit is F.
        condition.temperature = currentCondition.temperature;

        String currentCode = currentCondition.code;
        // A null or empty code becomes 3200, which falls to toIconCode's default, so type is 0 and
        // the fallback after the daily loop applies. Integer.valueOf throws NumberFormatException
        // for any other non-numeric code, and nothing in this method catches it.
        if (currentCode == null || (currentCode.isEmpty())) currentCode = String.valueOf(3200);
        int intCode = Integer.valueOf(currentCode);
        // Kept as an int because the fallback after the daily loop tests it against 0.
        int type = toIconCode(intCode);
        condition.type = String.valueOf(type);

        // updateMillis comes from localTime and forecastDate from utc, each as date.getTime()
        // written as a decimal string; either one keeps its previous value when its string is
        // empty or parseDate returns null.
        if (!TextUtils.isEmpty(currentCondition.localTime)) {
            Date date = WeatherDates.parseDate(currentCondition.localTime);
            if (date != null) {
                condition.updateMillis = String.valueOf(date.getTime());
            }
        }

        if (!TextUtils.isEmpty(currentCondition.utc)) {
            Date date = WeatherDates.parseDate(currentCondition.utc);
            if (date != null) {
                condition.forecastDate = String.valueOf(date.getTime());
            }
        }

        // Unlike the condition code, accCode does not go through toIconCode; its raw value is kept
        // and only a null or empty value is replaced, by the string 3200.
        condition.accCode = currentCondition.accCode;
        if (condition.accCode == null || (condition.accCode.isEmpty()))
            condition.accCode = String.valueOf(3200);
        condition.phrase = currentCondition.phrase;
        condition.logo = currentCondition.logo;
        condition.logoText = currentCondition.logoText;
        condition.logoImage = currentCondition.logoImage;
        condition.alertText = currentCondition.alertText;
        condition.realFeelValue = currentCondition.realFeelValue;
        condition.uvIndex = currentCondition.uvIndex;
        condition.uvIndexText = currentCondition.uvIndexText;
        condition.pressureLocalizedText = currentCondition.pressureLocalizedText;
        condition.pressureCode = currentCondition.pressureCode;
        condition.dewPointValue = currentCondition.dewPointValue;
        condition.windGustValue = currentCondition.windGustValue;
        condition.windGustUnit = currentCondition.windGustUnit;
        condition.cloudCover = currentCondition.cloudCover;
        condition.ceilingValue = currentCondition.ceilingValue;
        condition.ceilingUnit = currentCondition.ceilingUnit;
        condition.past24Value = currentCondition.past24Value;
        condition.headlineText = currentCondition.headlineText;

        // Links, astronomy, wind and atmosphere are copied field by field with no defaults; wind
        // and atmosphere both feed the one AtmosphereInfo.
        WeatherInfo.LinkInfo link = info.getLink();
        WeatherReport.Link reportLink = report.links;
        link.condition = reportLink.conditionLink;
        link.hourly = reportLink.hourlyLink;
        link.suggestion = reportLink.suggestionLink;

        WeatherInfo.AstronomyInfo astronomy = info.getAstronomy();
        WeatherReport.Astronomy reportAstronomy = report.astronomy;
        astronomy.sunrise = reportAstronomy.sunrise;
        astronomy.sunset = reportAstronomy.sunset;

        WeatherInfo.AtmosphereInfo atmo = info.getAtmosphere();
        WeatherReport.Wind reportWind = report.wind;
        atmo.windSpeed = reportWind.speed;
        atmo.windDirection = reportWind.direction;
        atmo.chill = reportWind.chill;

        WeatherReport.Atmosphere reportAtmosphere = report.atmosphere;
        atmo.pressure = reportAtmosphere.pressure;
        atmo.visibility = reportAtmosphere.visibility;
        atmo.humidity = reportAtmosphere.humidity;
        // The Float round trip normalizes the text, so "5" becomes "5.0". A null or non-numeric
        // value throws inside Float.valueOf and is caught here, which leaves an empty string.
        try {
            atmo.precipitation = String.valueOf(Float.valueOf(reportAtmosphere.precipitation).floatValue());
        } catch (Exception e) {
            e.printStackTrace();
            atmo.precipitation = "";
        }
        atmo.feelsLike = report.atmosphere.feelsLike;

        WeatherInfo.LocationInfo location = info.getLocation();
        WeatherReport.Location reportLocation = report.location;
        location.cityName = reportLocation.city;
        // The coordinates come from the report's top level, not from report.location.
        location.geoLat = report.latitude;
        location.geoLong = report.longitude;
        location.timeZone = reportLocation.timeZone;

        WeatherInfo.UnitsInfo units = info.getUnits();
        WeatherReport.Units reportUnits = report.units;
        units.speed = reportUnits.speed;
        units.pressure = reportUnits.pressure;
        boolean needConvert = false;
        // units.temperature is always copied from the report first. Only when that value is F is
        // it then set to C and needConvert raised, which later converts every daily high/low pair
        // and every hourly temperature. This block must follow the copy of condition.temperature
        // above, because it converts that value in place.
        if ("F".equals(units.temperature = reportUnits.temperature)) {
            // Integer.valueOf needs a whole-number string here; toCelsius truncates, so 100
            // becomes 37.
            if (!TextUtils.isEmpty(condition.temperature))
                condition.temperature = String.valueOf(toCelsius(Integer.valueOf(condition.temperature)));
            units.temperature = "C";
            needConvert = true;
        }
        units.distance = reportUnits.distance;

        // Forecasts are read by index in report order, and sorting happens only after the loop has
        // finished.
        int size = report.getForecastCount();
        for (int i = 0; i < size; i++) {
            WeatherReport.DailyForecast reportForecast = report.getForecast(i);

            // A fresh model entry for each report entry; any field not assigned below keeps the
            // entry's own initial value.
            WeatherInfo.DailyForecast forecast = new WeatherInfo.DailyForecast();
            if (needConvert) {
                // Both bounds are converted only when both are non-empty; otherwise both keep
                // their original text. The Celsius values are written back into the report's
                // forecast entry before being copied, so after this call that entry no longer
                // holds Fahrenheit.
                if (!TextUtils.isEmpty(reportForecast.high) && !TextUtils.isEmpty(reportForecast.low)) {
                    int tempHigh = Integer.valueOf(reportForecast.high);
                    int tempLow = Integer.valueOf(reportForecast.low);
                    reportForecast.high = String.valueOf(toCelsius(tempHigh));
                    reportForecast.low = String.valueOf(toCelsius(tempLow));
                }
            }
            forecast.highTemperature = reportForecast.high;
            forecast.lowTemperature = reportForecast.low;
            String code = reportForecast.code;
            // Day and night codes each default to 3200 before toIconCode, so a missing code yields
            // type "0".
            if (TextUtils.isEmpty(code)) code = String.valueOf(3200);
            int itemType = toIconCode(Integer.valueOf(code));
            forecast.type = String.valueOf(itemType);
            forecast.text = reportForecast.text;

            // forecast.date is set only for a parseable date string; otherwise it keeps its
            // initial value.
            if (!TextUtils.isEmpty(reportForecast.date)) {
                Date date = WeatherDates.parseDate(reportForecast.date);
                if (date != null) {
                    forecast.date = date.getTime();
                }
            }
            String codeNight = reportForecast.codeNight;
            if (TextUtils.isEmpty(codeNight)) codeNight = String.valueOf(3200);
            itemType = toIconCode(Integer.valueOf(codeNight));
            forecast.codeNight = String.valueOf(itemType);
            forecast.nightText = reportForecast.textNight;
            // Same rule as the current condition's accCode: the raw value is kept, and only null
            // or empty becomes "3200".
            forecast.accCode = reportForecast.accCode;
            if (forecast.accCode == null || (forecast.accCode.isEmpty()))
                forecast.accCode = String.valueOf(3200);
            forecast.codePhrase = reportForecast.codePhrase;
            forecast.shortPhrase = reportForecast.shortPhrase;
            forecast.longPhrase = reportForecast.longPhrase;
            forecast.sunrise = reportForecast.sunRise;
            forecast.sunset = reportForecast.sunSet;
            forecast.realFeelMin = reportForecast.realFeelMin;
            forecast.realFeelMax = reportForecast.realFeelMax;
            // dayDetails and nightDetails stay null when the report has no day or night detail.
            if (reportForecast.dayDetails != null) {
                // Night details get the same fields as day details plus three phrase fields.
                WeatherInfo.DayDetails dayDetails = new WeatherInfo.DayDetails();
                forecast.dayDetails = dayDetails;
                WeatherReport.DayForecast dayForecast = reportForecast.dayDetails;

                dayDetails.rainProbability = dayForecast.rainProbability;
                dayDetails.snowProbability = dayForecast.snowProbability;
                dayDetails.windSpeedValue = dayForecast.windSpeedValue;
                dayDetails.windDirectionDegrees = dayForecast.windDirectionDegrees;
                dayDetails.windDirectionText = dayForecast.windDirectionText;

                dayDetails.windGustSpeedValue = dayForecast.windGustSpeedValue;
                dayDetails.windGustDegrees = dayForecast.windGustDegrees;
                dayDetails.windGustDirectionText = dayForecast.windGustDirectionText;
                dayDetails.rainValue = dayForecast.rainValue;
                dayDetails.snowValue = dayForecast.snowValue;

                dayDetails.rainHours = dayForecast.rainHours;
                dayDetails.snowHours = dayForecast.snowHours;
                dayDetails.cloudCover = dayForecast.cloudCover;
            }
            if (reportForecast.nightDetails != null) {
                WeatherInfo.NightDetails nightDetails = new WeatherInfo.NightDetails();
                forecast.nightDetails = nightDetails;
                WeatherReport.NightForecast nightForecast = reportForecast.nightDetails;

                nightDetails.rainProbability = nightForecast.rainProbability;
                nightDetails.snowProbability = nightForecast.snowProbability;
                nightDetails.windSpeedValue = nightForecast.windSpeedValue;
                nightDetails.windDirectionDegrees = nightForecast.windDirectionDegrees;
                nightDetails.windDirectionText = nightForecast.windDirectionText;
                nightDetails.windGustSpeedValue = nightForecast.windGustSpeedValue;
                nightDetails.windGustDegrees = nightForecast.windGustDegrees;
                nightDetails.windGustDirectionText = nightForecast.windGustDirectionText;
                nightDetails.rainValue = nightForecast.rainValue;
                nightDetails.snowValue = nightForecast.snowValue;
                nightDetails.rainHours = nightForecast.rainHours;
                nightDetails.snowHours = nightForecast.snowHours;
                nightDetails.cloudCover = nightForecast.cloudCover;
                nightDetails.codePhrase = nightForecast.codePhrase;
                nightDetails.shortPhrase = nightForecast.shortPhrase;
                nightDetails.longPhrase = nightForecast.longPhrase;
            }
            forecast.link = reportForecast.link;


            info.addDailyForecast(forecast);
        }
        // Sorted by the ordering DailyForecast defines, and only after every entry has been added.
        Collections.sort(info.getDailyForecasts());
        // Fall back to the first daily forecast's icon when the current one is unknown
        if (type == 0) {
            if (size > 0) {
                // Reads report entry 0, not the first entry of the sorted list, and an empty code
                // there leaves condition.type at "0". Example: a missing current code gives type
                // 0, and a first daily code of 32 then makes condition.type "23".
                WeatherReport.DailyForecast firstDaily = report.getForecast(0);
                if (!TextUtils.isEmpty(firstDaily.code)) {
                    int type0 = toIconCode(Integer.valueOf(firstDaily.code));
                    condition.type = String.valueOf(type0);
                }
            }
        }


        WeatherInfo.AirQuality airQuality = info.getAirQuality();
        // exists is the parsed integer when the string is present and -1 when it is empty; a
        // non-numeric string throws.
        if (!TextUtils.isEmpty(report.airQuality.exists))
            airQuality.exists = Integer.valueOf(report.airQuality.exists);
        else
            airQuality.exists = -1;
        WeatherReport.AirQuality reportAirQuality = report.airQuality;
        airQuality.pm25 = reportAirQuality.pm25;
        airQuality.pm10 = reportAirQuality.pm10;
        airQuality.so2 = reportAirQuality.so2;
        airQuality.no2 = reportAirQuality.no2;
        airQuality.co = reportAirQuality.co;
        airQuality.o3 = reportAirQuality.o3;
        airQuality.quality = reportAirQuality.quality;

        WeatherInfo.SuggestionInfo suggestion = info.getSuggestion();
        // Same presence rule as air quality: an empty exists string gives -1.
        if (!TextUtils.isEmpty(report.suggestions.exists))
            suggestion.exists = Integer.valueOf(report.suggestions.exists);
        else
            suggestion.exists = -1;
        WeatherReport.Suggestion reportSuggestion = report.suggestions;
        suggestion.comfortBrief = reportSuggestion.comfortBrief;
        suggestion.comfortText = reportSuggestion.comfortText;
        suggestion.dressBrief = reportSuggestion.dressingBrief;
        suggestion.dressText = reportSuggestion.dressingText;
        suggestion.uvBrief = reportSuggestion.uvBrief;
        suggestion.uvText = reportSuggestion.uvText;
        suggestion.carWashBrief = reportSuggestion.carWashBrief;
        suggestion.carWashText = reportSuggestion.carWashText;
        suggestion.travelBrief = reportSuggestion.travelBrief;
        suggestion.travelText = reportSuggestion.travelText;
        suggestion.fluBrief = reportSuggestion.fluBrief;
        suggestion.fluText = reportSuggestion.fluText;
        suggestion.sportBrief = reportSuggestion.sportBrief;
        suggestion.sportText = reportSuggestion.sportText;

        // Hourly entries follow the daily pattern: convert the temperature, parse the date, map
        // the code, then copy the rest.
        int hourlyCount = report.getHourlyForecastCount();
        for (int i = 0; i < hourlyCount; i++) {
            WeatherReport.HourlyForecast reportHourly = report.getHourlyForecast(i);
            WeatherInfo.HourlyForecast hourlyForecast = new WeatherInfo.HourlyForecast();
            // Uses the same Fahrenheit flag, and the converted value is also written back into the
            // report entry. Example: "32" becomes "0" and "-40" stays "-40".
            if (needConvert) {
                if (!TextUtils.isEmpty(reportHourly.temperature)) {
                    int temperature = Integer.valueOf(reportHourly.temperature);
                    reportHourly.temperature = String.valueOf(toCelsius(temperature));
                }
            }
            hourlyForecast.temperature = reportHourly.temperature;
            // timestamp is set only for a parseable date; otherwise it keeps its initial value.
            if (!TextUtils.isEmpty(reportHourly.date)) {
                Date date = WeatherDates.parseDate(reportHourly.date);
                if (date != null) {
                    hourlyForecast.timestamp = date.getTime();
                }
            }
            hourlyForecast.precipitationChance = reportHourly.precipitationProbability;
            hourlyForecast.humidity = reportHourly.humidity;
            hourlyForecast.pressure = reportHourly.pressure;
            hourlyForecast.windSpeed = reportHourly.windSpeed;
            hourlyForecast.windScale = reportHourly.windScale;
            hourlyForecast.windDegree = reportHourly.windDegrees;
            hourlyForecast.windDirection = reportHourly.windDirection;
            String code = reportHourly.weatherCode;
            if (TextUtils.isEmpty(code)) code = String.valueOf(3200);
            // Mapped like the daily codes, so an empty weatherCode stores "0".
            int itemType = toIconCode(Integer.valueOf(code));
            hourlyForecast.code = String.valueOf(itemType);
            hourlyForecast.conditionText = reportHourly.text;
            // An empty or null accCode becomes "3200" and is stored as the hourly icon code.
            String accCode = reportHourly.accCode;
            if (accCode == null || accCode.isEmpty()) {
                accCode = String.valueOf(3200);
            }
            hourlyForecast.accCode = accCode;
            hourlyForecast.phrase = reportHourly.phrase;
            hourlyForecast.realFeelValue = reportHourly.realFeelValue;
            hourlyForecast.visibilityValue = reportHourly.visibilityValue;
            hourlyForecast.uvIndex = reportHourly.uvIndex;
            hourlyForecast.uvIndexText = reportHourly.uvIndexText;
            hourlyForecast.rainProbability = reportHourly.rainProbability;
            hourlyForecast.snowProbability = reportHourly.snowProbability;
            hourlyForecast.rainValue = reportHourly.rainValue;
            hourlyForecast.snowValue = reportHourly.snowValue;
            hourlyForecast.dewPointValue = reportHourly.dewPointValue;
            hourlyForecast.windGustSpeedValue = reportHourly.windGustSpeedValue;
            hourlyForecast.windGustDegrees = reportHourly.windGustDegrees;
            hourlyForecast.windGustDirectionText = reportHourly.windGustDirectionText;
            hourlyForecast.ceilingValue = reportHourly.ceilingValue;
            hourlyForecast.cloudCover = reportHourly.cloudCover;

            info.addHourlyForecast(hourlyForecast);
        }
        // Sorted after every hourly entry has been added, by HourlyForecast's own ordering.
        Collections.sort(info.getHourlyForecasts());

        return info;
    }
    /**
     * The multiplication happens before the division, so 5/9 is never computed alone as 0. Integer
     * division then truncates toward zero: 100°F gives 68*5/9 = 37, and 0°F gives -160/9 = -17,
     * not -18.
     */
    private static int toCelsius(int fahrenheit) {
        return (fahrenheit - 32) * 5 / 9;
    }

    /**
     * Maps a report condition code to the app's icon code; unknown codes map to 0.
     */
    public static int toIconCode(int code) {
        int intIconCode = 0;

        // Several report codes share one icon; for example, 4, 37, 38 and 39 all give 10. Every
        // code from 0 to 47 has a case and gives a nonzero icon, and any other code, including
        // 3200 and negative values, gives 0.
        switch (code) {
            case 0:
                intIconCode = 1;
                break;
            case 1:
                intIconCode = 2;
                break;
            case 2:
                intIconCode = 3;
                break;
            case 3:
                intIconCode = 11;
                break;
            case 4:
            case 37:
            case 38:
            case 39:
                intIconCode = 10;
                break;
            case 5:
            case 6:
            case 7:
            case 18:
                intIconCode = 12;
                break;
            case 8:
            case 9:
                intIconCode = 5;
                break;
            case 10:
            case 12:
                intIconCode = 6;
                break;
            case 11:
            case 40:
                intIconCode = 8;
                break;
            case 13:
            case 14:
            case 42:
            case 46:
                intIconCode = 17;
                break;
            case 15:
            case 16:
                intIconCode = 15;
                break;
            case 17:
                intIconCode = 19;
                break;
            case 19:
                intIconCode = 20;
                break;
            case 20:
                intIconCode = 21;
                break;
            case 21:
            case 22:
                intIconCode = 22;
                break;
            case 23:
            case 24:
                intIconCode = 4;
                break;
            case 25:
            case 32:
            case 34:
            case 36:
                intIconCode = 23;
                break;
            case 26:
            case 28:
            case 30:
            case 44:
                intIconCode = 25;
                break;
            case 27:
            case 29:
                intIconCode = 26;
                break;
            case 31:
            case 33:
                intIconCode = 24;
                break;
            case 35:
                intIconCode = 13;
                break;
            case 41:
            case 43:
                intIconCode = 16;
                break;
            case 45:
            case 47:
                intIconCode = 9;
                break;
            default:
                intIconCode = 0;
                break;
        }

        return intIconCode;
    }
}
