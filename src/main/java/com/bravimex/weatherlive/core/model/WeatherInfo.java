/*
 * Holds one location's weather in a single mutable object: current condition, location, sun times,
 * atmosphere, units, daily and hourly forecast lists, air quality, suggestions and links, each in
 * a nested holder created along with the instance. Callers fill the data through the getters,
 * which hand out the live holders and lists, and then write the public fields or setters directly.
 * copyFrom overwrites this object's state from another instance field by field and rebuilds both
 * forecast lists with fresh entries. toString flattens that state into a single text line. The
 * forecast classes order themselves by time so the lists can be sorted, and toIconCode is a static
 * mapping that uses no instance state.
 */
package com.bravimex.weatherlive.core.model;

import java.util.ArrayList;

public class WeatherInfo {

    /**
     * Both are copied by copyFrom and printed by toString; sourceType is not read anywhere else.
     */
    private String cityId;
    private String sourceType;

    /**
     * Each holder is created with the instance and is never replaced while non-null, so a
     * reference returned by a getter stays valid and sees every later write, including the writes
     * made by copyFrom.
     */
    private ConditionInfo condition = new ConditionInfo();
    private LocationInfo location = new LocationInfo();
    private AstronomyInfo astronomy = new AstronomyInfo();
    private AtmosphereInfo atmosphere = new AtmosphereInfo();
    private UnitsInfo units = new UnitsInfo();

    /**
     * Entries keep the order in which they were added, and nothing here sorts them.
     * DailyForecast.compareTo lets a caller sort them by date with Collections.sort. copyFrom
     * clears and refills this same list rather than assigning a new one, so a list obtained
     * earlier from getDailyForecasts sees the new entries.
     */
    private ArrayList<DailyForecast> dailyForecasts = new ArrayList<DailyForecast>();
    private AirQuality airQuality = new AirQuality();
    private SuggestionInfo suggestion = new SuggestionInfo();
    private ArrayList<HourlyForecast> hourlyForecasts = new ArrayList<HourlyForecast>();

    /**
     * Its three strings are copied by copyFrom and printed in the [link] section of toString.
     */
    private LinkInfo link = new LinkInfo();

    // member class
    public static class LinkInfo {
        /**
         * The fields are public, so writing them directly has the same effect as calling the
         * setters below.
         */
        public String condition;
        public String suggestion;
        public String hourly;

        public void setCondition(final String condition) {
            this.condition = condition;
        }

        public void setSuggestion(final String suggestion) {
            this.suggestion = suggestion;
        }

        public void setHourly(final String hourly) {
            this.hourly = hourly;
        }
    }

    /**
     * exists is an int that is copied and printed as it stands, and no code here sets or tests it.
     * The remaining fields come in Brief/Text pairs, one pair per topic, and toString prints each
     * under the short label given in the comment above it, such as comf_brf and comf_txt.
     */
    public static class SuggestionInfo {
        public int exists;
        // comf
        public String comfortBrief;
        public String comfortText;
        // drsg
        public String dressBrief;
        public String dressText;
        // uv
        public String uvBrief;
        public String uvText;
        // cw
        public String carWashBrief;
        public String carWashText;
        // trav
        public String travelBrief;
        public String travelText;
        // flu
        public String fluBrief;
        public String fluText;
        // sport
        public String sportBrief;
        public String sportText;
    }

    /**
     * Coordinates and time zone are kept as strings with no parsing or range check. Only cityName
     * has a setter, and getCityName reads it directly.
     */
    public static class LocationInfo {
        public String cityName;
        public String geoLat;
        public String geoLong;
        public String timeZone;

        public void setCityName(final String cityName) {
            this.cityName = cityName;
        }
    }

    /**
     * Has no setters, so callers write the public fields directly. copyFrom copies all four
     * fields.
     */
    public static class UnitsInfo {
        public String temperature;
        public String speed;
        public String pressure;
        public String distance;
    }

    /**
     * chill is the only field here without a setter. toString prints precipitation and feelsLike
     * under the labels pcpn and fl, which matters when searching its output.
     */
    public static class AtmosphereInfo {
        public String windSpeed;
        public String windDirection;
        public String chill;
        public String pressure;
        public String visibility;
        public String humidity;
        public String precipitation;
        public String feelsLike;

        public void setWindSpeed(final String windSpeed) {
            this.windSpeed = windSpeed;
        }

        public void setWindDirection(final String windDirection) {
            this.windDirection = windDirection;
        }

        public void setPressure(final String pressure) {
            this.pressure = pressure;
        }

        public void setVisibility(final String visibility) {
            this.visibility = visibility;
        }

        public void setHumidity(final String humidity) {
            this.humidity = humidity;
        }

        public void setPrecipitation(final String precipitation) {
            this.precipitation = precipitation;
        }

        public void setFeelsLike(final String feelsLike) {
            this.feelsLike = feelsLike;
        }
    }

    /**
     * Both times are kept as the strings given. toString prints sunrise before sunset, the reverse
     * of their declaration order.
     */
    public static class AstronomyInfo {
        public String sunset;
        public String sunrise;

        public void setSunset(final String sunset) {
            this.sunset = sunset;
        }

        public void setSunrise(final String sunrise) {
            this.sunrise = sunrise;
        }
    }

    /**
     * copyFrom copies only temperature, type, the two dates, accCode, phrase, logo, logoText,
     * logoImage and alertText. The other fields keep their previous contents.
     */
    public static class ConditionInfo {
        /**
         * toString prints forecastDate under the label sDate and updateMillis under lDate. All
         * other printed condition fields keep their own names in snake case, such as acc_code and
         * logo_text.
         */
        public String temperature;
        public String type;
        public String forecastDate;
        public String updateMillis;
        public String accCode;
        public String phrase;
        public String logo;
        public String logoText;
        public String logoImage;
        public String alertText;
        public String realFeelValue;
        public String uvIndex;
        public String uvIndexText;
        public String pressureLocalizedText;
        public String pressureCode;
        public String dewPointValue;
        public String windGustValue;
        public String windGustUnit;
        public String cloudCover;
        public String ceilingValue;
        public String ceilingUnit;
        public String past24Value;
        public String headlineText;

        public void setForecastDate(final String forecastDate) {
            this.forecastDate = forecastDate;
        }

        public void setWindGustUnit(final String windGustUnit) {
            this.windGustUnit = windGustUnit;
        }

        public void setCloudCover(final String cloudCover) {
            this.cloudCover = cloudCover;
        }

        public void setCeilingUnit(final String ceilingUnit) {
            this.ceilingUnit = ceilingUnit;
        }

        public void setPast24Value(final String past24Value) {
            this.past24Value = past24Value;
        }

        public void setCeilingValue(final String ceilingValue) {
            this.ceilingValue = ceilingValue;
        }

        public void setLogo(final String logo) {
            this.logo = logo;
        }

        public void setLogoImage(final String logoImage) {
            this.logoImage = logoImage;
        }

        public void setLogoText(final String logoText) {
            this.logoText = logoText;
        }

        public void setUvIndex(final String uvIndex) {
            this.uvIndex = uvIndex;
        }

        public void setUvIndexText(final String uvIndexText) {
            this.uvIndexText = uvIndexText;
        }

        public void setAlertText(final String alertText) {
            this.alertText = alertText;
        }

        public void setHeadlineText(final String headlineText) {
            this.headlineText = headlineText;
        }

        /**
         * Getters exist only for dewPointValue, headlineText, pressureLocalizedText,
         * realFeelValue, the two UV fields and the ceiling pair. Other fields, such as temperature
         * and type, are read as public fields, as getTemperature in the outer class and copyFrom
         * both do.
         */
        public String getDewPointValue() {
			return dewPointValue;
		}

		public void setDewPointValue(String dewPointValue) {
			this.dewPointValue = dewPointValue;
		}

		public String getHeadlineText() {
			return headlineText;
		}

		public String getPressureLocalizedText() {
			return pressureLocalizedText;
		}

		public String getRealFeelValue() {
			return realFeelValue;
		}

		public String getUvIndex() {
			return uvIndex;
		}

		public String getUvIndexText() {
			return uvIndexText;
		}
		
        public String getCeilingUnit() {
			return ceilingUnit;
		}

		public String getCeilingValue() {
			return ceilingValue;
		}
		
        public void setPhrase(final String phrase) {
            this.phrase = phrase;
        }

        public void setPressureCode(final String pressureCode) {
            this.pressureCode = pressureCode;
        }

        public void setPressureLocalizedText(final String pressureLocalizedText) {
            this.pressureLocalizedText = pressureLocalizedText;
        }

        public void setRealFeelValue(final String realFeelValue) {
            this.realFeelValue = realFeelValue;
        }

        public void setWindGustValue(final String windGustValue) {
            this.windGustValue = windGustValue;
        }

        public void setTemperature(final String temperature) {
            this.temperature = temperature;
        }

        public void setType(final String type) {
            this.type = type;
        }

        public void setUpdateMillis(final String updateMillis) {
            this.updateMillis = updateMillis;
        }

        public void setAccCode(final String accCode) {
            this.accCode = accCode;
        }
    }


    // Maps a numeric weather condition code to the icon code string; unmapped codes give "0".
    public static String toIconCode(int code){
        // Cases that share a result fall through to one assignment; for example 5, 6, 7 and 11 all
        // give "18". Every value from 1 to 26 has a case, so only codes outside that range,
        // including 0 and negatives, skip the switch and keep the initial "0".
        String iconCode = "0";
        switch(code){
            case 1:
            case 2:
            case 3:
            case 4:
                iconCode = "32";
                break;
            case 5:
            case 6:
            case 7:
            case 11:
                iconCode = "18";
                break;
            case 8:
                iconCode = "12";
                break;
            case 9:
            case 10:
                iconCode = "15";
                break;
            case 12:
                iconCode = "29";
                break;
            case 13:
                iconCode = "26";
                break;
            case 14:
                iconCode = "19";
                break;
            case 15:
            case 16:
            case 17:
            case 18:
                iconCode = "22";
                break;
            case 19:
                iconCode = "25";
                break;
            case 20:
            case 21:
            case 22:
                iconCode = "11";
                break;
            case 23:
                iconCode = "1";
                break;
            case 24:
                iconCode = "33";
                break;
            case 25:
                iconCode = "6";
                break;
            case 26:
                iconCode = "38";
                break;
        }
        return iconCode;
    }

    /**
     * The ordering looks only at date, so sorting puts the earliest date first. Two entries with
     * equal dates compare as 0 while equals stays identity-based, so a sorted set would treat them
     * as one element.
     */
    public static class DailyForecast implements Comparable<DailyForecast> {
        /**
         * No unit is fixed here. The field defaults to 0 until it is set, so an unset entry sorts
         * before any positive date.
         */
        public long date;
        public String lowTemperature;
        public String highTemperature;
        
        public String type;
        public String text;
        
        public String codeNight;
        public String nightText;
        public String accCode;

        /**
         * copyFrom does not copy nightDetails, dayDetails or sunrise to realFeelMax, so those are null on the
         * copied forecasts.
         */
        public NightDetails nightDetails;

        public String codePhrase;
        public String shortPhrase;
        public String longPhrase;
        public String link;
        public String sunrise;
        public String sunset;
        public String realFeelMin;
        public String realFeelMax;

        public DayDetails dayDetails;
        
		@Override
		public int compareTo(DailyForecast another) {
        	// Long.compare returns a negative, zero or positive value without subtracting, so
        	// dates far apart, such as Long.MIN_VALUE and 1, cannot overflow into the wrong sign
        	// the way (int) (a - b) could.
        	return Long.compare(this.date, another.date);
		}
    }

    /**
     * Only referenced through DailyForecast.dayDetails, which copyFrom leaves null.
     */
    public static class DayDetails {
        public String rainProbability;
        public String snowProbability;
        public String windSpeedValue;
        public String windDirectionDegrees;
        public String windDirectionText;
        public String windGustSpeedValue;
        public String windGustDegrees;
        public String windGustDirectionText;
        public String rainValue;
        public String snowValue;
        public String rainHours;
        public String snowHours;
        public String cloudCover;

    }

    /**
     * Has the same thirteen measurement fields as DayDetails, plus three phrase fields. The two
     * classes share no common type, so a field added to one does not appear in the other.
     */
    public static class NightDetails {
        public String rainProbability;
        public String snowProbability;
        public String windSpeedValue;
        public String windDirectionDegrees;

        public String windDirectionText;
        public String windGustSpeedValue;
        public String windGustDegrees;

        public String windGustDirectionText;
        public String rainValue;
        public String snowValue;
        public String rainHours;
        public String snowHours;
        public String cloudCover;

        public String codePhrase;
        public String shortPhrase;
        public String longPhrase;
    }

    /**
     * Like DailyForecast, instances order by a single long and hold every other value as a string.
     * toString numbers the entries by list position, whether or not the list was sorted.
     */
    public static class HourlyForecast implements Comparable<HourlyForecast>{

        /**
         * timestamp defaults to 0 and is the only field that is not a String, so every other value
         * stays as text with no parsing.
         */
        public long timestamp;
        public String temperature;
        public String precipitationChance;
        public String humidity;
        public String pressure;
        public String windSpeed;
        public String windScale;
        public String windDegree;
        public String windDirection;
        public String code;
        public String conditionText;
        /**
         * copyFrom copies only accCode and phrase of the extra fields. realFeelValue to cloudCover
         * are null on copies.
         */
        public String accCode;
        public String phrase;
        public String realFeelValue;
        public String visibilityValue;
        public String uvIndex;
        public String uvIndexText;
        public String rainProbability;
        public String snowProbability;
        public String rainValue;
        public String snowValue;
        public String dewPointValue;
        public String windGustSpeedValue;
        public String windGustDegrees;
        public String windGustDirectionText;

        public String ceilingValue;
        public String cloudCover;

		@Override
		public int compareTo(HourlyForecast another) {
        	// The result is ascending by timestamp. Equal timestamps give 0, and because
        	// Collections.sort is stable, such entries keep their insertion order after sorting.
        	return Long.compare(this.timestamp, another.timestamp);
		}
    }

    /**
     * exists is copied and printed but never tested here. Pollutant values are strings, so a
     * missing reading keeps whatever the filling code stored, and toString prints a null one as
     * the text null.
     */
    public static class AirQuality {
        public int exists;
        public String pm25;
        public String pm10;
        public String so2;
        public String no2;
        public String co;
        public String o3;
        public String quality;
    }

    /**
     * Reads location.cityName directly, so it returns null until setCityName or a direct write has
     * filled the field.
     */
    public String getCityName() {
        return location.cityName;
    }

    /**
     * Same shortcut into condition, so it returns null until the temperature has been set.
     */
    public String getTemperature() {
        return condition.temperature;
    }

    public void setSourceType(String type) {
    	sourceType = type;
    }
    
    /**
     * Returns the live holder, not a copy, so writes through it change this object. The same holds
     * for the other holder getters below.
     */
    public ConditionInfo getCondition() {
        return condition;
    }

    public LocationInfo getLocation() {
        return location;
    }

    public AstronomyInfo getAstronomy() {
        return astronomy;
    }

    public AtmosphereInfo getAtmosphere() {
        return atmosphere;
    }

    public UnitsInfo getUnits() {
        return units;
    }


    /**
     * Throws IndexOutOfBoundsException for an index below 0 or at or past the list size, which
     * means any index on an empty list.
     */
    public DailyForecast getDailyForecast(int index) {
        return dailyForecasts.get(index);
    }

    public ArrayList<DailyForecast> getDailyForecasts() {
        //noinspection ConstantConditions
        if (dailyForecasts == null) {
            dailyForecasts = new ArrayList<>();
        }
        // Returns the live list, so adding to it has the same effect as addDailyForecast, and
        // clearing it also empties what toString and copyFrom see.
        return dailyForecasts;
    }
    

    /**
     * Appends without sorting or checking for duplicates, so the same date can appear twice. The
     * list accepts a null entry, but copyFrom and toString then throw NullPointerException when
     * they read that entry's fields.
     */
    public void addDailyForecast(DailyForecast forecast) {
        dailyForecasts.add(forecast);
    }

    public ArrayList<HourlyForecast> getHourlyForecasts() {
        //noinspection ConstantConditions
        if (hourlyForecasts == null) {
            hourlyForecasts = new ArrayList<HourlyForecast>();
        }
        return hourlyForecasts;
    }

    /**
     * Follows the same rules as addDailyForecast: entries are kept in call order, duplicates stay,
     * and a null entry later makes copyFrom and toString throw.
     */
    public void addHourlyForecast(HourlyForecast forecast) {
        hourlyForecasts.add(forecast);
    }

    public AirQuality getAirQuality() {
        //noinspection ConstantConditions
        if (airQuality == null) {
            airQuality = new AirQuality();
        }
        return airQuality;
    }

    public SuggestionInfo getSuggestion() {
        return suggestion;
    }

    public LinkInfo getLink() {
        return link;
    }

    /**
     * Writes into the existing holders rather than replacing them, so references handed out
     * earlier see the new values. Location, astronomy, atmosphere, units, link, air quality and
     * suggestion are copied in full. Condition and both forecast lists are copied only in part, as
     * the comments on those types say. A null other throws NullPointerException on the first line.
     * The Strings themselves are shared between the two objects, which causes no coupling because
     * Strings are immutable.
     */
    public void copyFrom(WeatherInfo other) {
        this.cityId = other.cityId;
        sourceType = other.sourceType;

        this.condition.temperature = other.condition.temperature;
        this.condition.type = other.condition.type;
        this.condition.forecastDate = other.condition.forecastDate;
        this.condition.updateMillis = other.condition.updateMillis;

        this.location.cityName = other.location.cityName;
        this.location.geoLat = other.location.geoLat;
        this.location.geoLong = other.location.geoLong;
        this.location.timeZone = other.location.timeZone;

        this.astronomy.sunset = other.astronomy.sunset;
        this.astronomy.sunrise = other.astronomy.sunrise;

        this.atmosphere.windSpeed = other.atmosphere.windSpeed;
        this.atmosphere.windDirection = other.atmosphere.windDirection;
        this.atmosphere.chill = other.atmosphere.chill;
        this.atmosphere.pressure = other.atmosphere.pressure;
        this.atmosphere.visibility = other.atmosphere.visibility;
        this.atmosphere.humidity = other.atmosphere.humidity;
        this.atmosphere.precipitation = other.atmosphere.precipitation;
        this.atmosphere.feelsLike = other.atmosphere.feelsLike;

        this.units.temperature = other.units.temperature;
        this.units.speed = other.units.speed;
        this.units.pressure = other.units.pressure;
        this.units.distance = other.units.distance;
        
        this.condition.accCode = other.condition.accCode;
        this.condition.phrase = other.condition.phrase;
        this.condition.logo = other.condition.logo;
        this.condition.logoText = other.condition.logoText;
        this.condition.logoImage = other.condition.logoImage;
        this.condition.alertText = other.condition.alertText;
        this.link.condition = other.link.condition;
        this.link.suggestion = other.link.suggestion;
        this.link.hourly = other.link.hourly;
        
        // The list is cleared before the loop, and each entry is rebuilt as a new object, so this
        // list never shares a DailyForecast with other and later edits on either side stay
        // separate. other must be a different instance: with this itself, clear empties the list
        // the loop is about to read, and no daily forecasts remain.
        dailyForecasts.clear();
        for (DailyForecast dailyForecast : other.dailyForecasts) {
            DailyForecast forecast = new DailyForecast();
            forecast.date = dailyForecast.date;
            forecast.type = dailyForecast.type;
            forecast.text = dailyForecast.text;
            forecast.lowTemperature = dailyForecast.lowTemperature;
            forecast.highTemperature = dailyForecast.highTemperature;
            forecast.codeNight = dailyForecast.codeNight;
            forecast.nightText = dailyForecast.nightText;
            forecast.accCode = dailyForecast.accCode;
            forecast.codePhrase = dailyForecast.codePhrase;
            forecast.shortPhrase = dailyForecast.shortPhrase;
            forecast.longPhrase = dailyForecast.longPhrase;
            forecast.link = dailyForecast.link;
            dailyForecasts.add(forecast);
        }

        // exists is copied along with the values, so the target reports the same exists number as
        // the source for both air quality and suggestion.
        this.airQuality.exists = other.airQuality.exists;
        this.airQuality.pm25 = other.airQuality.pm25;
        this.airQuality.pm10 = other.airQuality.pm10;
        this.airQuality.so2 = other.airQuality.so2;
        this.airQuality.no2 = other.airQuality.no2;
        this.airQuality.co = other.airQuality.co;
        this.airQuality.o3 = other.airQuality.o3;
        this.airQuality.quality = other.airQuality.quality;

        this.suggestion.exists = other.suggestion.exists;
        this.suggestion.comfortBrief = other.suggestion.comfortBrief;
        this.suggestion.comfortText = other.suggestion.comfortText;
        this.suggestion.dressBrief = other.suggestion.dressBrief;
        this.suggestion.dressText = other.suggestion.dressText;
        this.suggestion.uvBrief = other.suggestion.uvBrief;
        this.suggestion.uvText = other.suggestion.uvText;
        this.suggestion.carWashBrief = other.suggestion.carWashBrief;
        this.suggestion.carWashText = other.suggestion.carWashText;
        this.suggestion.travelBrief = other.suggestion.travelBrief;
        this.suggestion.travelText = other.suggestion.travelText;
        this.suggestion.fluBrief = other.suggestion.fluBrief;
        this.suggestion.fluText = other.suggestion.fluText;
        this.suggestion.sportBrief = other.suggestion.sportBrief;
        this.suggestion.sportText = other.suggestion.sportText;

        // Hourly entries are rebuilt in the same clear-then-copy way, so the same separation and
        // the same rule about a different instance apply.
        hourlyForecasts.clear();
        for (HourlyForecast exForecast : other.hourlyForecasts) {
            HourlyForecast forecast = new HourlyForecast();
            forecast.timestamp = exForecast.timestamp;
            forecast.temperature = exForecast.temperature;
            forecast.precipitationChance = exForecast.precipitationChance;
            forecast.humidity = exForecast.humidity;
            forecast.pressure = exForecast.pressure;
            forecast.windSpeed = exForecast.windSpeed;
            forecast.windScale = exForecast.windScale;
            forecast.windDegree = exForecast.windDegree;
            forecast.windDirection = exForecast.windDirection;
            forecast.code = exForecast.code;
            forecast.conditionText = exForecast.conditionText;
            forecast.accCode = exForecast.accCode;
            forecast.phrase = exForecast.phrase;

            hourlyForecasts.add(forecast);
        }
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    @Override
    public String toString() {
        // Produces one line in a fixed field order, with most sections written as [name]
        // {key=value, ...;}. Null fields appear as the text null, because StringBuilder.append
        // writes them that way. For condition and the daily entries, exactly the fields that
        // copyFrom copies are printed.
        StringBuilder builder = new StringBuilder("WeatherInfo{");
        String dot = ", ";

        // cityId and sourceType come first and end with a semicolon instead of being wrapped in
        // braces.
        builder.append("cityId:").append(cityId).append(dot).append("sourceType:").append(sourceType).append(";");
        
        builder.append("[condition]").append("{");
        builder.append("temp=").append(condition.temperature);
        builder.append(dot);
        builder.append("type=").append(condition.type);
        builder.append(dot);
        builder.append("sDate=").append(condition.forecastDate);
        builder.append(dot);
        builder.append("lDate=").append(condition.updateMillis);
        builder.append(dot);
        builder.append("acc_code=").append(condition.accCode);
        builder.append(dot);
        builder.append("phrase=").append(condition.phrase);
        
        builder.append(dot);
        builder.append("logo=").append(condition.logo);
        builder.append(dot);
        builder.append("logo_text=").append(condition.logoText);
        builder.append(dot);
        builder.append("logo_image=").append(condition.logoImage);
        builder.append(dot);
        builder.append("alert_text=").append(condition.alertText);

        builder.append(";").append("}");

        builder.append("[link] ").append("{");
        builder.append("condition=").append(link.condition);
        builder.append(dot);
        builder.append("suggestion=").append(link.suggestion);
        builder.append(dot);
        builder.append("hourly=").append(link.hourly);
        builder.append(";").append("}");

        builder.append("[location] ").append("{");
        builder.append("cityName=").append(location.cityName);
        builder.append(dot);
        builder.append("geoLat=").append(location.geoLat);
        builder.append(dot);
        builder.append("geoLong=").append(location.geoLong);
        builder.append(dot);
        builder.append("timeZone=").append(location.timeZone);
        builder.append(";").append("}");

        builder.append("[astronomy] ").append("{");
        builder.append("sunrise=").append(astronomy.sunrise);
        builder.append(dot);
        builder.append("sunset=").append(astronomy.sunset);
        builder.append(";").append("}");

        builder.append("[atmosphere] ").append("{");
        builder.append("windSpeed=").append(atmosphere.windSpeed);
        builder.append(dot);
        builder.append("windDirection=").append(atmosphere.windDirection);
        builder.append(dot);
        builder.append("chill=").append(atmosphere.chill);
        builder.append(dot);
        builder.append("pressure=").append(atmosphere.pressure);
        builder.append(dot);
        builder.append("visibility=").append(atmosphere.visibility);
        builder.append(dot);
        builder.append("humidity=").append(atmosphere.humidity);
        
        builder.append(dot);
        builder.append("pcpn=").append(atmosphere.precipitation);
        builder.append(dot);
        builder.append("fl=").append(atmosphere.feelsLike);
        builder.append(";").append("}");
        
        builder.append("[units] ").append("{");
        builder.append("temperature=").append(units.temperature);
        builder.append(dot);
        builder.append("speed=").append(units.speed);
        builder.append(dot);
        builder.append("pressure=").append(units.pressure);
        builder.append(dot);
        builder.append("distance=").append(units.distance);
        builder.append(";").append("}");

        // Both branches write the [forecast]{...} wrapper, so an empty list still shows
        // [forecast]{}. The counter starts at 1, so two entries print as index:1{...}index:2{...}.
        if (dailyForecasts.size() > 0) {
            builder.append("[forecast]").append("{");

            int counter = 1;
            for (DailyForecast forecast : dailyForecasts) {
                builder.append("index:");
                builder.append(counter);
                builder.append("{");
                builder.append("type=").append(forecast.type);
                builder.append(dot);
                builder.append("text=").append(forecast.text);
                builder.append(dot);
                builder.append("Date=").append(forecast.date);
                builder.append(dot);
                builder.append("Low=").append(forecast.lowTemperature);
                builder.append(dot);
                builder.append("High=").append(forecast.highTemperature);
                builder.append(dot);
                builder.append("code_n=").append(forecast.codeNight);
                builder.append(dot);
                builder.append("txt_n=").append(forecast.nightText);
                builder.append(dot);
                builder.append("acc_code=").append(forecast.accCode);
                builder.append(dot);
                builder.append("code_phrase=").append(forecast.codePhrase);
                builder.append(dot);
                builder.append("short_phrase=").append(forecast.shortPhrase);
                builder.append(dot);
                builder.append("long_phrase=").append(forecast.longPhrase);
                builder.append(dot);
                builder.append("link=").append(forecast.link);

                builder.append("}");

                counter++;
            }

            builder.append("}");
        } else {
            builder.append("[forecast]").append("{");
            builder.append("}");
        }

        // The air quality and suggestion sections use name = value pairs after a colon, without
        // the braces of the earlier sections, and print exists as a plain number.
        builder.append("[aqi]: exist = ");
        builder.append(airQuality.exists);
        builder.append(dot);
        builder.append(", pm25 = ");
        builder.append(airQuality.pm25);
        builder.append(dot);
        builder.append(", pm10 = ");
        builder.append(airQuality.pm10);
        builder.append(dot);
        builder.append(", so2 = ");
        builder.append(airQuality.so2);
        builder.append(dot);
        builder.append(", no2 = ");
        builder.append(airQuality.no2);
        builder.append(dot);
        builder.append(", co = ");
        builder.append(airQuality.co);
        builder.append(dot);
        builder.append(", o3 = ");
        builder.append(airQuality.o3);
        builder.append(dot);
        builder.append(", qlty = ");
        builder.append(airQuality.quality);
        builder.append(";");

        builder.append("[suggestion]: exist = ");
        builder.append(suggestion.exists);
        builder.append(dot);
        builder.append(", comf_brf = ");
        builder.append(suggestion.comfortBrief);
        builder.append(dot);
        builder.append(", comf_txt = ");
        builder.append(suggestion.comfortText);
        builder.append(dot);
        builder.append(", drsg_brf = ");
        builder.append(suggestion.dressBrief);
        builder.append(dot);
        builder.append(", drsg_txt = ");
        builder.append(suggestion.dressText);
        builder.append(dot);
        builder.append(", uv_brf = ");
        builder.append(suggestion.uvBrief);
        builder.append(dot);
        builder.append(", uv_txt = ");
        builder.append(suggestion.uvText);
        builder.append(dot);
        builder.append(", cw_brf = ");
        builder.append(suggestion.carWashBrief);
        builder.append(dot);
        builder.append(", cw_txt = ");
        builder.append(suggestion.carWashText);
        builder.append(dot);
        builder.append(", trav_brf = ");
        builder.append(suggestion.travelBrief);
        builder.append(dot);
        builder.append(", trav_txt = ");
        builder.append(suggestion.travelText);
        builder.append(dot);
        builder.append(", flu_brf = ");
        builder.append(suggestion.fluBrief);
        builder.append(dot);
        builder.append(", flu_txt = ");
        builder.append(suggestion.fluText);
        builder.append(dot);
        builder.append(", sport_brf = ");
        builder.append(suggestion.sportBrief);
        builder.append(dot);
        builder.append(", sport_txt = ");
        builder.append(suggestion.sportText);
        
        builder.append(";");

        // Hourly labels come from the list position starting at 0, unlike the daily index, which
        // starts at 1, so the third entry prints as [hourly2]. accCode, phrase and the fields
        // after them are not printed.
        for (int i = 0; i < hourlyForecasts.size(); i++) {
            HourlyForecast exForecast = hourlyForecasts.get(i);
            builder.append("[hourly");
            builder.append(i);
            builder.append("]: date = ");
            builder.append(exForecast.timestamp);
            builder.append(dot);
            builder.append(", tmp = ");
            builder.append(exForecast.temperature);
            builder.append(dot);
            builder.append(", pop = ");
            builder.append(exForecast.precipitationChance);
            builder.append(dot);
            builder.append(", hum = ");
            builder.append(exForecast.humidity);
            builder.append(dot);
            builder.append(", pres = ");
            builder.append(exForecast.pressure);
            builder.append(dot);
            builder.append(", spd = ");
            builder.append(exForecast.windSpeed);
            builder.append(dot);
            builder.append(", sc = ");
            builder.append(exForecast.windScale);
            builder.append(dot);
            builder.append(", deg = ");
            builder.append(exForecast.windDegree);
            builder.append(dot);
            builder.append(", dir = ");
            builder.append(exForecast.windDirection);
            builder.append(dot);
            builder.append(", code = ");
            builder.append(exForecast.code);
            builder.append(dot);
            builder.append(", txt = ");
            builder.append(exForecast.conditionText);
            builder.append(";");
        }

        builder.append("}");
        return builder.toString();
    }
}
