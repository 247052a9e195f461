/*
 * Holds one weather report as plain string fields grouped into public nested objects, plus two
 * private ordered lists of daily and hourly forecasts that are reached only through add, get and
 * count methods. The constructor builds every grouped object once, and reset and copyFrom then
 * overwrite the string fields of those same objects rather than replacing them, so a reference to
 * a group such as location stays tied to this report. Callers fill the fields directly and append
 * forecast items one by one. toString flattens everything into one labelled, semicolon-separated
 * line.
 */
package com.bravimex.weatherlive.core.report;

import java.util.ArrayList;

/**
 * Every value, including numbers, codes and flags, is stored as a String, and no method here
 * parses or checks one. The string fields of a new report are null until they are assigned or
 * reset runs.
 */
public class WeatherReport {

    /**
     * The constructor and reset leave longitude and latitude alone, so they stay null on a new
     * report. Only copyFrom or a direct assignment sets them. toString does not print either one.
     */
    public String longitude;

    public String latitude;

    /**
     * location
     */
    public Location location;

    /**
     * The constructor creates one instance, and reset and copyFrom write into that same instance,
     * so code holding this object sees later changes to it.
     */
    public static class Location {
        public String city;
        public String country;
        public String region;
        public String timeZone;
    }

    /**
     * units
     */
    public Units units;

    /**
     * Unit labels as strings. No value elsewhere in the report is converted with them.
     */
    public static class Units {
        public String distance;
        public String pressure;
        public String speed;
        public String temperature;
    }

    /**
     * wind
     */
    public Wind wind;

    /**
     * The constructor creates it, and reset and copyFrom update its three fields in place.
     */
    public static class Wind {
        public String chill;
        public String direction;
        public String speed;
    }

    /**
     * atmosphere
     */
    public Atmosphere atmosphere;

    /**
     * toString prints precipitation under the label pcpn and feelsLike under fl.
     */
    public static class Atmosphere {
        public String pressure;
        public String rising;
        public String visibility;
        public String humidity;
        public String precipitation;
        public String feelsLike;
    }

    /**
     * astronomy
     */
    public Astronomy astronomy;

    /**
     * Both times are free-form strings. Nothing here checks their format or their order.
     */
    public static class Astronomy {
        public String sunset;
        public String sunrise;
    }

    /**
     * The current-conditions group. It has the most fields, and reset, copyFrom and toString each
     * name every one of them explicitly.
     */
    public CurrentCondition condition;

    /**
     * reset and copyFrom handle these fields in two runs: code, date, temperature and text first,
     * then localTime and utc, then the rest after the hourly list. The order has no effect because
     * the fields are independent.
     */
    public static class CurrentCondition {
        public String code;
        public String date;
        public String localTime;
        public String utc;
        public String temperature;
        public String text;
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
    }

    /**
     * Keeps daily forecasts in the order addForecast appended them. getForecast indexes into it
     * from zero, and toString numbers the items the same way.
     */
    private ArrayList<DailyForecast> forecasts = new ArrayList<DailyForecast>();

    /**
     * Nothing in this class creates DailyForecast objects or their day and night details. Callers
     * build each one and pass it to addForecast, and the report stores that very object.
     */
    public static class DailyForecast {
        public String date;
        public String code;
        public String text;
        public String high;
        public String low;
        public String day;
        public String codeNight;
        public String textNight;
        public String accCode;
        public String codePhrase;
        public String shortPhrase;
        public String longPhrase;
        public String link;
        public String sunRise;
        public String sunSet;
        public String realFeelMin;
        public String realFeelMax;
        /**
         * This may be null. toString checks it before reading any field, and the constructor never
         * fills it.
         */
        public DayForecast dayDetails;
        /**
         * This may be null as well, and toString checks it on its own, so a forecast can carry day
         * details only, night details only, both or neither.
         */
        public NightForecast nightDetails;
    }

    /**
     * Same shape as NightForecast minus the three phrase fields. The day level of a DailyForecast
     * carries its own phrases.
     */
    public static class DayForecast {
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
     * Adds codePhrase, shortPhrase and longPhrase to the DayForecast fields. toString prints them
     * last with a night_ prefix.
     */
    public static class NightForecast {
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
     * Created by the constructor and updated in place by reset and copyFrom, like the other
     * groups.
     */
    public AirQuality airQuality;

    /**
     * exists is a string flag, not a boolean. reset sets it to "" and nothing here reads it to
     * decide whether the other fields are printed.
     */
    public static class AirQuality {
        public String exists;
        public String pm25;
        public String pm10;
        public String so2;
        public String no2;
        public String co;
        public String o3;
        public String quality;
    }

    /**
     * Kept in the public field suggestions (plural), while the type is Suggestion (singular).
     */
    public Suggestion suggestions;

    /**
     * Each topic comes as a brief and a text pair. toString prints them with short labels such as
     * comf_brf and comf_txt.
     */
    public static class Suggestion {
        public String exists;
        public String comfortBrief;
        public String comfortText;
        public String dressingBrief;
        public String dressingText;
        public String uvBrief;
        public String uvText;
        public String carWashBrief;
        public String carWashText;
        public String travelBrief;
        public String travelText;
        public String fluBrief;
        public String fluText;
        public String sportBrief;
        public String sportText;
    }

    /**
     * The hourly counterpart of forecasts, in append order. toString prints each entry as
     * [hourlyN] with N counting from zero.
     */
    private ArrayList<HourlyForecast> hourlyForecasts = new ArrayList<HourlyForecast>();

    /**
     * Like DailyForecast, callers create these and pass them to addHourlyForecast. The report
     * keeps the passed reference, not a copy.
     */
    public static class HourlyForecast {
        public String date;
        public String temperature;
        public String precipitationProbability;
        public String humidity;
        public String pressure;
        public String windSpeed;
        public String windScale;
        public String windDegrees;
        public String windDirection;
        public String weatherCode;
        public String text;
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
    }

    /**
     * Created once by the constructor. toString prints its three values with no equals sign
     * between each label and its value.
     */
    public Link links;

    public static class Link {
        public String conditionLink;
        public String suggestionLink;
        public String hourlyLink;
    }

    /**
     * Builds all nine grouped objects up front so that reset, copyFrom and toString can write to
     * and read them without null checks. Their string fields start null, and both forecast lists
     * start empty from their field initializers.
     */
    public WeatherReport() {
        location = new Location();
        units = new Units();
        wind = new Wind();
        atmosphere = new Atmosphere();
        astronomy = new Astronomy();
        condition = new CurrentCondition();
        airQuality = new AirQuality();
        suggestions = new Suggestion();
        links = new Link();
    }

    /**
     * Appends to the end with no null or duplicate check. toString reads each item's fields
     * directly, so every added item has to be a real object. The same object added twice appears
     * twice.
     */
    public void addForecast(DailyForecast item) {
        forecasts.add(item);
    }

    /**
     * Appends the given object as is. Later changes the caller makes to it show up in this report
     * and in its toString output.
     */
    public void addHourlyForecast(HourlyForecast item) {
        hourlyForecasts.add(item);
    }

    /**
     * Sets every string field of the nested objects to "" and empties both forecast lists. The
     * nested objects themselves are kept. This is not a full blank: longitude and latitude
     * are not touched, and a new field added to a nested class stays as it was unless a line for
     * it is added here and in copyFrom.
     */
    public void reset() {
        location.city = "";
        location.country = "";
        location.region = "";
        location.timeZone = "";
        units.distance = "";
        units.pressure = "";
        units.speed = "";
        units.temperature = "";
        wind.chill = "";
        wind.direction = "";
        wind.speed = "";
        atmosphere.humidity = "";
        atmosphere.pressure = "";
        atmosphere.rising = "";
        atmosphere.visibility = "";
        atmosphere.precipitation = "";
        atmosphere.feelsLike = "";
        astronomy.sunrise = "";
        astronomy.sunset = "";
        condition.code = "";
        condition.date = "";
        condition.temperature = "";
        condition.text = "";
        // Clearing drops only this list's references. Forecast objects that were also placed in
        // another report by copyFrom, or are still held by callers, keep their values.
        forecasts.clear();
        condition.localTime = "";
        condition.utc = "";
        airQuality.exists = "";
        airQuality.pm25 = "";
        airQuality.pm10 = "";
        airQuality.so2 = "";
        airQuality.no2 = "";
        airQuality.co = "";
        airQuality.o3 = "";
        airQuality.quality = "";
        suggestions.exists = "";
        suggestions.comfortBrief = "";
        suggestions.comfortText = "";
        suggestions.dressingBrief = "";
        suggestions.dressingText = "";
        suggestions.uvBrief = "";
        suggestions.uvText = "";
        suggestions.carWashBrief = "";
        suggestions.carWashText = "";
        suggestions.travelBrief = "";
        suggestions.travelText = "";
        suggestions.fluBrief = "";
        suggestions.fluText = "";
        suggestions.sportBrief = "";
        suggestions.sportText = "";
        // Same as the daily list: the hourly items themselves are not blanked, only removed from
        // this report.
        hourlyForecasts.clear();
        condition.accCode = "";
        condition.phrase = "";
        condition.logo = "";
        condition.logoText = "";
        condition.logoImage = "";
        condition.alertText = "";
        condition.realFeelValue = "";
        condition.uvIndex = "";
        condition.uvIndexText = "";
        condition.pressureLocalizedText = "";
        condition.pressureCode = "";
        condition.dewPointValue = "";
        condition.windGustValue = "";
        condition.windGustUnit = "";
        condition.cloudCover = "";
        condition.ceilingValue = "";
        condition.ceilingUnit = "";
        condition.past24Value = "";
        condition.headlineText = "";
        links.conditionLink = "";
        links.suggestionLink = "";
        links.hourlyLink = "";
    }

    /**
     * Copies every string field one by one into this report's existing group objects, unlike
     * reset, and this one also copies longitude and latitude. A null argument throws
     * NullPointerException on the first read, before anything changes. Strings are shared by
     * reference, which is harmless because Java strings are immutable.
     */
    public void copyFrom(WeatherReport other) {
        this.location.city = other.location.city;
        this.location.country = other.location.country;
        this.location.region = other.location.region;
        this.location.timeZone = other.location.timeZone;
        // reset never touches these two fields, so copyFrom is the only method here that changes
        // them.
        this.latitude = other.latitude;
        this.longitude = other.longitude;
        this.units.distance = other.units.distance;
        this.units.pressure = other.units.pressure;
        this.units.speed = other.units.speed;
        this.units.temperature = other.units.temperature;
        this.wind.chill = other.wind.chill;
        this.wind.direction = other.wind.direction;
        this.wind.speed = other.wind.speed;
        this.atmosphere.pressure = other.atmosphere.pressure;
        this.atmosphere.rising = other.atmosphere.rising;
        this.atmosphere.visibility = other.atmosphere.visibility;
        this.atmosphere.humidity = other.atmosphere.humidity;
        this.atmosphere.precipitation = other.atmosphere.precipitation;
        this.atmosphere.feelsLike = other.atmosphere.feelsLike;
        this.astronomy.sunset = other.astronomy.sunset;
        this.astronomy.sunrise = other.astronomy.sunrise;
        this.condition.code = other.condition.code;
        this.condition.date = other.condition.date;
        this.condition.temperature = other.condition.temperature;
        this.condition.text = other.condition.text;
        // Clearing first makes this list an exact mirror of the other list rather than adding to
        // earlier items. If other is this same report, the clear empties the source too, the count
        // read next is 0, and the daily list ends up empty.
        this.forecasts.clear();
        // The size is taken once before the loop. The loop only reads the other report's list, so
        // the count cannot change while copying from a different report.
        int count = other.getForecastCount();
        for (int i = 0; i < count; i++) {
            // At step i the list already holds exactly i items, so add(i, x) appends. For a source
            // of three forecasts, indices 0, 1 and 2 land in the same order. Each slot holds the
            // very DailyForecast object the other report holds, so editing one afterwards changes
            // both reports.
            this.forecasts.add(i, other.getForecast(i));
        }
        this.condition.localTime = other.condition.localTime;
        this.condition.utc = other.condition.utc;
        this.airQuality.exists = other.airQuality.exists;
        this.airQuality.pm25 = other.airQuality.pm25;
        this.airQuality.pm10 = other.airQuality.pm10;
        this.airQuality.so2 = other.airQuality.so2;
        this.airQuality.no2 = other.airQuality.no2;
        this.airQuality.co = other.airQuality.co;
        this.airQuality.o3 = other.airQuality.o3;
        this.airQuality.quality = other.airQuality.quality;
        this.suggestions.exists = other.suggestions.exists;
        this.suggestions.comfortBrief = other.suggestions.comfortBrief;
        this.suggestions.comfortText = other.suggestions.comfortText;
        this.suggestions.dressingBrief = other.suggestions.dressingBrief;
        this.suggestions.dressingText = other.suggestions.dressingText;
        this.suggestions.uvBrief = other.suggestions.uvBrief;
        this.suggestions.uvText = other.suggestions.uvText;
        this.suggestions.carWashBrief = other.suggestions.carWashBrief;
        this.suggestions.carWashText = other.suggestions.carWashText;
        this.suggestions.travelBrief = other.suggestions.travelBrief;
        this.suggestions.travelText = other.suggestions.travelText;
        this.suggestions.fluBrief = other.suggestions.fluBrief;
        this.suggestions.fluText = other.suggestions.fluText;
        this.suggestions.sportBrief = other.suggestions.sportBrief;
        this.suggestions.sportText = other.suggestions.sportText;
        // Same approach as the daily list: clear, read the count once, append by index, and share
        // the HourlyForecast objects. Copying a report onto itself empties this list too.
        this.hourlyForecasts.clear();
        int hourlyCount = other.getHourlyForecastCount();
        for (int i = 0; i < hourlyCount; i++) {
            this.hourlyForecasts.add(i, other.getHourlyForecast(i));
        }
        this.condition.accCode = other.condition.accCode;
        this.condition.phrase = other.condition.phrase;
        this.condition.logo = other.condition.logo;
        this.condition.logoText = other.condition.logoText;
        this.condition.logoImage = other.condition.logoImage;
        this.condition.alertText = other.condition.alertText;
        this.condition.realFeelValue = other.condition.realFeelValue;
        this.condition.uvIndex = other.condition.uvIndex;
        this.condition.uvIndexText = other.condition.uvIndexText;
        this.condition.pressureLocalizedText = other.condition.pressureLocalizedText;
        this.condition.pressureCode = other.condition.pressureCode;
        this.condition.dewPointValue = other.condition.dewPointValue;
        this.condition.windGustValue = other.condition.windGustValue;
        this.condition.windGustUnit = other.condition.windGustUnit;
        this.condition.cloudCover = other.condition.cloudCover;
        this.condition.ceilingValue = other.condition.ceilingValue;
        this.condition.ceilingUnit = other.condition.ceilingUnit;
        this.condition.past24Value = other.condition.past24Value;
        this.condition.headlineText = other.condition.headlineText;
        this.links.conditionLink = other.links.conditionLink;
        this.links.suggestionLink = other.links.suggestionLink;
        this.links.hourlyLink = other.links.hourlyLink;
    }

    /**
     * Returns the stored object, so changes to it change this report. An index below 0 or not
     * below getForecastCount throws IndexOutOfBoundsException from ArrayList.
     */
    public DailyForecast getForecast(int index) {
        return forecasts.get(index);
    }

    /**
     * Valid indices for getForecast run from 0 to this value minus one. It is 0 after reset.
     */
    public int getForecastCount() {
        return forecasts.size();
    }

    /**
     * Same rules as getForecast: the live stored object, and an index out of range throws
     * IndexOutOfBoundsException.
     */
    public HourlyForecast getHourlyForecast(int index) {
        return hourlyForecasts.get(index);
    }

    /**
     * The upper bound, exclusive, for getHourlyForecast, and the number of [hourlyN] blocks
     * toString prints.
     */
    public int getHourlyForecastCount() {
        return hourlyForecasts.size();
    }

    /**
     * Builds one line in a fixed section order: location, units, wind, atmosphere, astronomy,
     * condition, link, each daily forecast, aqi, suggestion, then each hourly forecast. A null
     * string field appears as the text null because StringBuilder prints null that way. longitude
     * and latitude are left out.
     */
    @Override
    public String toString() {
        // Uses one builder for the whole output, so the text is assembled in a single pass.
        StringBuilder sb = new StringBuilder();
        // This section ends with a bare semicolon. units through condition end with a semicolon
        // and a space, and link and the later sections end with a bare one.
        sb.append("[location]: city=").append(location.city).append(", ")
                .append("country=").append(location.country).append(", ")
                .append("region=").append(location.region).append(", ")
                .append("timeZone=").append(location.timeZone).append(";");
        sb.append("[units]: distance=").append(units.distance).append(", ")
                .append("pressure=").append(units.pressure).append(", ")
                .append("speed=").append(units.speed).append(", ")
                .append("temperature=").append(units.temperature).append("; ");
        sb.append("[wind]: chill=").append(wind.chill).append(", ")
                .append("direction=").append(wind.direction).append(", ")
                .append("speed=").append(wind.speed).append("; ");
        // Prints humidity first, so the printed order differs from the order the fields are
        // declared in.
        sb.append("[atmosphere]: humidity=").append(atmosphere.humidity).append(", ")
                .append("pressure=").append(atmosphere.pressure).append(", ")
                .append("rising=").append(atmosphere.rising).append(", ")
                .append("pcpn=").append(atmosphere.precipitation).append(", ")
                .append("fl=").append(atmosphere.feelsLike).append(", ")
                .append("visibility=").append(atmosphere.visibility).append("; ");
        sb.append("[astronomy]: sunrise=").append(astronomy.sunrise).append(", ")
                .append("sunset=").append(astronomy.sunset).append("; ");
        // The header and the fields are appended separately, but they produce one continuous
        // condition section.
        sb.append("[condition]: ");
        sb.append("code=").append(condition.code).append(", ")
                .append("date=").append(condition.date).append(", ")
                .append("loc=").append(condition.localTime).append(", ")
                .append("utc=").append(condition.utc).append(", ")
                .append("temp=").append(condition.temperature).append(", ")
                .append("text=").append(condition.text).append(", ")
                .append("acc_code=").append(condition.accCode).append(", ")
                .append("phrase=").append(condition.phrase).append(", ")
                .append("logo=").append(condition.logo).append(", ")
                .append("logo_text=").append(condition.logoText).append(", ")
                .append("logo_image=").append(condition.logoImage).append(", ")
                .append("alert_text=").append(condition.alertText).append(", ")
                .append("realfeel_value=").append(condition.realFeelValue).append(", ")
                .append("uvindex=").append(condition.uvIndex).append(", ")
                .append("uvindex_text=").append(condition.uvIndexText).append(", ")
                .append("pressurelocalized_text=").append(condition.pressureLocalizedText).append(", ")
                .append("pressure_code=").append(condition.pressureCode).append(", ")
                .append("dewpoint_value=").append(condition.dewPointValue).append(", ")
                .append("windgust_value=").append(condition.windGustValue).append(", ")
                .append("windgust_unit=").append(condition.windGustUnit).append(", ")
                .append("cloud_cover=").append(condition.cloudCover).append(", ")
                .append("ceiling_value=").append(condition.ceilingValue).append(", ")
                .append("ceiling_unit=").append(condition.ceilingUnit).append(", ")
                .append("past24_value=").append(condition.past24Value).append(", ")
                .append("headline_text=").append(condition.headlineText).append("; ");
        // Each label runs straight into its value with no equals sign. For example, conditionLink
        // "abc" prints as conditionabc, and fields are separated by a bare comma.
        sb.append("[link]: ").append("condition").append(links.conditionLink).append(",")
                .append("suggestion").append(links.suggestionLink).append(",")
                .append("hourly").append(links.hourlyLink).append(";");

        // A counter separate from the for-each loop, used only to number the forecast labels from
        // zero.
        int index = 0;
        for (DailyForecast forecast : forecasts) {
            // The label has a space before the closing bracket and no colon, so the first item
            // prints as "[forecast 0 ] date=...". This differs from the hourly label format.
            sb.append("[forecast " + index + " ] ")
                    .append("date=").append(forecast.date).append(", ")
                    .append("code=").append(forecast.code).append(", ")
                    .append("text=").append(forecast.text).append(", ")
                    .append("high=").append(forecast.high).append(", ")
                    .append("low=").append(forecast.low).append(", ")
                    .append("day=").append(forecast.day).append(", ")
                    .append("code_n=").append(forecast.codeNight).append(", ")
                    .append("txt_n=").append(forecast.textNight).append(", ")
                    .append("acc_code=").append(forecast.accCode).append(", ")
                    .append("code_phrase=").append(forecast.codePhrase).append(", ")
                    .append("short_phrase=").append(forecast.shortPhrase).append(", ")
                    .append("long_phrase=").append(forecast.longPhrase).append(", ")
                    .append("sun_rise=").append(forecast.sunRise).append(", ")
                    .append("sun_set=").append(forecast.sunSet).append(", ")
                    .append("realfeel_minvalue=").append(forecast.realFeelMin).append(", ")
                    .append("realfeel_maxvalue=").append(forecast.realFeelMax).append(", ")
                    .append("link=").append(forecast.link);
            // Both branches end by appending a semicolon, so every forecast block closes the same
            // way. The outer test only decides whether any detail fields come after link.
            if (forecast.dayDetails != null || forecast.nightDetails != null) {
                // Each detail group starts with its own comma and space, so a forecast with only
                // night details prints link and then the night_ fields directly.
                if (forecast.dayDetails != null) {
                    sb.append(", ")
                            .append("day_rain_probability=").append(forecast.dayDetails.rainProbability).append(", ")
                            .append("day_snow_probability=").append(forecast.dayDetails.snowProbability).append(", ")
                            .append("day_windspeed_value=").append(forecast.dayDetails.windSpeedValue).append(", ")
                            .append("day_winddirection_degrees=").append(forecast.dayDetails.windDirectionDegrees).append(", ")
                            .append("day_winddirection_localized=").append(forecast.dayDetails.windDirectionText).append(", ")
                            .append("day_windgustspeed_value=").append(forecast.dayDetails.windGustSpeedValue).append(", ")
                            .append("day_windgustdirection_degrees=").append(forecast.dayDetails.windGustDegrees).append(", ")
                            .append("day_windgustdirection_localized=").append(forecast.dayDetails.windGustDirectionText).append(", ")
                            .append("day_rain_value=").append(forecast.dayDetails.rainValue).append(", ")
                            .append("day_snow_value=").append(forecast.dayDetails.snowValue).append(", ")
                            .append("day_hoursof_rain=").append(forecast.dayDetails.rainHours).append(", ")
                            .append("day_hoursof_snow=").append(forecast.dayDetails.snowHours).append(", ")
                            .append("day_cloud_cover=").append(forecast.dayDetails.cloudCover);
                }
                // Checked on its own, so when both groups are present the night_ fields follow the
                // day_ fields in the same block.
                if (forecast.nightDetails != null) {
                    sb.append(", ")
                            .append("night_rain_probability=").append(forecast.nightDetails.rainProbability).append(", ")
                            .append("night_snow_probability=").append(forecast.nightDetails.snowProbability).append(", ")
                            .append("night_windspeed_value=").append(forecast.nightDetails.windSpeedValue).append(", ")
                            .append("night_winddirection_degrees=").append(forecast.nightDetails.windDirectionDegrees).append(", ")
                            .append("night_winddirection_localized=").append(forecast.nightDetails.windDirectionText).append(", ")
                            .append("night_windgustspeed_value=").append(forecast.nightDetails.windGustSpeedValue).append(", ")
                            .append("night_windgustdirection_degrees=").append(forecast.nightDetails.windGustDegrees).append(", ")
                            .append("night_windgustdirection_localized=").append(forecast.nightDetails.windGustDirectionText).append(", ")
                            .append("night_rain_value=").append(forecast.nightDetails.rainValue).append(", ")
                            .append("night_snow_value=").append(forecast.nightDetails.snowValue).append(", ")
                            .append("night_hoursof_rain=").append(forecast.nightDetails.rainHours).append(", ")
                            .append("night_hoursof_snow=").append(forecast.nightDetails.snowHours).append(", ")
                            .append("night_cloud_cover=").append(forecast.nightDetails.cloudCover).append(", ")
                            .append("night_code_phrase=").append(forecast.nightDetails.codePhrase).append(", ")
                            .append("night_short_phrase=").append(forecast.nightDetails.shortPhrase).append(", ")
                            .append("night_long_phrase=").append(forecast.nightDetails.longPhrase);
                }
                // Closes the block after whichever detail groups were printed.
                sb.append(";");
            } else {
                sb.append(";");
            }
            index++;
        }

        // Printed after all daily forecasts, whatever exists holds. With an empty string flag the
        // section still prints, with exist= followed by nothing.
        sb.append("[aqi]: exist=").append(airQuality.exists).append(", ")
                .append("pm25=").append(airQuality.pm25).append(", ")
                .append("pm10=").append(airQuality.pm10).append(", ")
                .append("so2=").append(airQuality.so2).append(", ")
                .append("no2=").append(airQuality.no2).append(", ")
                .append("co=").append(airQuality.co).append(", ")
                .append("o3=").append(airQuality.o3).append(", ")
                .append("qlty=").append(airQuality.quality).append(";");

        // Like aqi, this section prints every field whatever exists holds, using abbreviated
        // labels.
        sb.append("[suggestion]: exist=").append(suggestions.exists).append(", ")
                .append("comf_brf=").append(suggestions.comfortBrief).append(", ")
                .append("comf_txt=").append(suggestions.comfortText).append(", ")
                .append("drsg_brf=").append(suggestions.dressingBrief).append(", ")
                .append("drsg_txt=").append(suggestions.dressingText).append(", ")
                .append("uv_brf=").append(suggestions.uvBrief).append(", ")
                .append("uv_txt=").append(suggestions.uvText).append(", ")
                .append("cw_brf=").append(suggestions.carWashBrief).append(", ")
                .append("cw_txt=").append(suggestions.carWashText).append(", ")
                .append("trav_brf=").append(suggestions.travelBrief).append(", ")
                .append("trav_txt=").append(suggestions.travelText).append(", ")
                .append("flu_brf=").append(suggestions.fluBrief).append(", ")
                .append("flu_txt=").append(suggestions.fluText).append(", ")
                .append("sport_brf=").append(suggestions.sportBrief).append(", ")
                .append("sport_txt=").append(suggestions.sportText).append(";");

        // Indexed rather than for-each, because i supplies both the lookup and the number in the
        // [hourlyN] label.
        for (int i = 0; i < hourlyForecasts.size(); i++) {
            HourlyForecast hf = hourlyForecasts.get(i);
            // The label has no space before the digit and ends with a colon, so the first entry
            // prints as "[hourly0]: date=...". Each entry ends with a semicolon.
            sb.append("[hourly").append(i).append("]: date=").append(hf.date).append(", ")
                    .append("tmp=").append(hf.temperature).append(", ")
                    .append("pop=").append(hf.precipitationProbability).append(", ")
                    .append("hum=").append(hf.humidity).append(", ")
                    .append("pres=").append(hf.pressure).append(", ")
                    .append("spd=").append(hf.windSpeed).append(", ")
                    .append("sc=").append(hf.windScale).append(", ")
                    .append("deg=").append(hf.windDegrees).append(", ")
                    .append("dir=").append(hf.windDirection).append(", ")
                    .append("code=").append(hf.weatherCode).append(", ")
                    .append("txt=").append(hf.text).append(", ")
                    .append("acc_code=").append(hf.accCode).append(", ")
                    .append("phrase=").append(hf.phrase).append(", ")
                    .append("realfeel_value=").append(hf.realFeelValue).append(", ")
                    .append("visibility_value=").append(hf.visibilityValue).append(", ")
                    .append("uvindex=").append(hf.uvIndex).append(", ")
                    .append("uvindex_text=").append(hf.uvIndexText).append(", ")
                    .append("rain_probability=").append(hf.rainProbability).append(", ")
                    .append("snow_probability=").append(hf.snowProbability).append(", ")
                    .append("rain_value=").append(hf.rainValue).append(", ")
                    .append("snow_value=").append(hf.snowValue).append(", ")
                    .append("dewpoint_value=").append(hf.dewPointValue).append(", ")
                    .append("windgustspeed_value=").append(hf.windGustSpeedValue).append(", ")
                    .append("windgustdirection_degrees=").append(hf.windGustDegrees).append(", ")
                    .append("windgustdirection_localized=").append(hf.windGustDirectionText).append(", ")
                    .append("ceiling_value=").append(hf.ceilingValue).append(", ")
                    .append("cloud_cover=").append(hf.cloudCover).append(";");
        }

        // Returns the whole line. With no forecasts it ends with the suggestion section's
        // semicolon.
        return sb.toString();
    }
}
