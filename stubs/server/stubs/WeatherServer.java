/*
 * Sets up once: start loads the city rows and the MD5 hashes of each whitelist.txt line's first
 * two fields, then binds. From there handle sends the logo on GET, answers any other non-POST call
 * with 405, and serves the two login steps itself. Every other path goes to api, which checks
 * x-token, then x-uuid and x-signature, before answer picks the call by path. A token failure
 * still answers 200, with an empty body and jwt-status and jwt-message headers. A bad or missing
 * argument becomes an error XML with code -2000. The weather is built from eleven Day objects,
 * from yesterday to nine days ahead. Each Day draws from a Random seeded with the woeid's hash and
 * the epoch day, so one city and date always give the same daily values.
 */
package stubs;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-in for the weather API the app calls, WeatherRest on forecast-primary.example (and forecast-secondary.example and
 * the two ping hosts, which stubs/hosts points at the same 127.0.0.1:443). It serves the login (auth/whitelist: the app's
 * uuid, AES-encrypted; auth/uuid: a signed, expiring JWT), and, for requests with a good token and x-signature, city search
 * by text, city by woeid, nearest city to a position, a country's hot cities (places XML) and a city's weather (weather
 * XML); by GET, the logo picture that the weather names (stubs/data/logo.png). Cities come from stubs/data/cities.txt and
 * the known apps from stubs/data/whitelist.txt; the weather is computed from the city (latitude, longitude, time zone) and
 * the date, so two cities or two days differ.
 */
public final class WeatherServer {
    /** The key string the app decrypts the uuid with; the AES key is its MD5 (core.location.util.CryptoUtil). */
    private static final String UUID_KEY = "YOUR_DECRYPTION_KEY";
    private static final long TOKEN_LIFE = 3_600_000L;
    private static final String SITE = "https://forecast-primary.example/WeatherRest/web/";
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final DateTimeFormatter MINUTE = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    private static final DateTimeFormatter AM_PM = DateTimeFormatter.ofPattern("hh:mm a", Locale.US);
    private static final String[] COMPASS = {"N", "NNE", "NE", "ENE", "E", "ESE", "SE", "SSE", "S", "SSW", "SW", "WSW", "W",
            "WNW", "NW", "NNW"};
    private static final int[] BEAUFORT = {1, 6, 12, 20, 29, 39, 50, 62, 75, 89, 103, 118};

    private record City(String woeid, String name, String cc, String country, String admin1Code, String admin1,
                        String admin2, double lat, double lon, ZoneId zone, boolean hot) {
    }

    /** A kind of weather: Yahoo codes, AccuWeather icons and texts by day and by night, rain chance and cloud cover (%). */
    private record Kind(int code, int nightCode, int icon, int nightIcon, String text, String nightText, int rain, int cloud,
                        double share) {
    }

    private static final Kind[] KINDS = {
            new Kind(32, 31, 1, 33, "Sunny", "Clear", 5, 5, .30),
            new Kind(30, 29, 3, 35, "Partly Cloudy", "Partly Cloudy", 15, 35, .22),
            new Kind(28, 27, 6, 38, "Mostly Cloudy", "Mostly Cloudy", 25, 70, .15),
            new Kind(26, 26, 7, 7, "Cloudy", "Cloudy", 35, 95, .10),
            new Kind(20, 20, 11, 11, "Foggy", "Foggy", 10, 100, .05),
            new Kind(11, 11, 12, 12, "Showers", "Showers", 80, 90, .12),
            new Kind(4, 4, 15, 15, "Thunderstorms", "Thunderstorms", 75, 85, .06)};
    private static final Kind SNOW = new Kind(16, 16, 22, 22, "Snow", "Snow", 80, 95, 0);

    private static final List<City> CITIES = new ArrayList<>();
    private static final Set<String> APPS = new HashSet<>();
    private static final Set<String> ISSUED = ConcurrentHashMap.newKeySet();
    private static final String SECRET = "stand-in-weather-jwt-secret";
    private static HttpsServer server;

    private WeatherServer() {
    }

    /** Starts the server once; later calls do nothing. */
    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        for (String line : Files.readAllLines(Path.of("stubs/data/cities.txt"))) {
            if (!line.startsWith("#")) {
                String[] f = line.split("\t");
                CITIES.add(new City(f[0], f[1], f[2], f[3], f[4], f[5], f[6], Double.parseDouble(f[7]),
                        Double.parseDouble(f[8]), ZoneId.of(f[9]), "1".equals(f[10])));
            }
        }
        for (String line : Files.readAllLines(Path.of("stubs/data/whitelist.txt"))) {
            if (!line.startsWith("#")) {
                String[] f = line.trim().split("\\s+");
                APPS.add(Https.hex("MD5", (f[0] + f[1]).getBytes(StandardCharsets.UTF_8)));
            }
        }
        server = Https.start("forecast-primary.example");
        server.createContext("/WeatherRest/", WeatherServer::handle);
    }

    private static void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath().substring("/WeatherRest/".length());
            Map<String, String> form = Https.form(Https.body(ex));
            if ("GET".equals(ex.getRequestMethod()) && path.equals("web/logo.png")) {
                Https.send(ex, 200, "image/png", Files.readAllBytes(Path.of("stubs/data/logo.png")));
            } else if (!"POST".equals(ex.getRequestMethod())) {
                Https.send(ex, 405, "text/plain", "POST only");
            } else if (path.equals("auth/whitelist")) {
                Https.send(ex, 200, "application/json", whitelist(form.get("uuid")));
            } else if (path.equals("auth/uuid")) {
                Https.send(ex, 200, "application/json", token(form.get("uuid")));
            } else {
                api(ex, path, form);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Https.send(ex, 500, "text/plain", String.valueOf(e));
            } catch (Exception ignored) {
                // the answer had begun
            }
        }
    }

    /** The whitelist: a known app (hash of package name and certificate) gets a new uuid, AES-encrypted. */
    private static String whitelist(String app) throws Exception {
        if (!APPS.contains(app)) {
            return "{\"code\":-1001,\"message\":\"app not on the whitelist\"}";
        }
        String uuid = UUID.randomUUID().toString();
        ISSUED.add(uuid);
        String sealed = Https.seal(UUID_KEY, uuid);
        return "{\"code\":0,\"message\":\"success\",\"data\":{\"sessionId\":\"" + UUID.randomUUID() + "\",\"uuid\":\""
                + sealed + "\"}}";
    }

    private static String token(String uuid) {
        if (!ISSUED.contains(uuid)) {
            return "{\"code\":-1002,\"message\":\"unknown uuid\"}";
        }
        return "{\"code\":0,\"message\":\"success\",\"data\":{\"jwt\":\"" + jwt(uuid, System.currentTimeMillis() + TOKEN_LIFE)
                + "\"}}";
    }

    /** A JWT (HS256 with the stand-in's secret) for the uuid, valid until the given time. */
    public static String jwt(String uuid, long expiresAt) {
        return Https.jwt(SECRET, "{\"sub\":\"" + uuid + "\",\"exp\":" + expiresAt / 1000 + "}");
    }

    /** Null for a good token, else the jwt-status and jwt-message that make the app log in again. */
    private static String[] checkToken(String jwt) {
        int dot = jwt == null ? -1 : jwt.lastIndexOf('.');
        if (dot < 0) {
            return new String[]{"-999", "no token"};
        }
        if (!MessageDigest.isEqual(Https.hmac(SECRET, jwt.substring(0, dot)).getBytes(StandardCharsets.UTF_8),
                jwt.substring(dot + 1).getBytes(StandardCharsets.UTF_8))) {
            return new String[]{"-1001", "bad token"};
        }
        String claims = new String(Base64.getUrlDecoder().decode(jwt.substring(jwt.indexOf('.') + 1, dot)),
                StandardCharsets.UTF_8);
        Matcher exp = Pattern.compile("\"exp\":(\\d+)").matcher(claims);
        if (!exp.find() || Long.parseLong(exp.group(1)) * 1000 <= System.currentTimeMillis()) {
            return new String[]{"-1002", "token expired"};
        }
        return null;
    }

    /** The v3 calls: token, then the x-signature over path, method, signed headers and parameters (not the language). */
    private static void api(HttpExchange ex, String path, Map<String, String> form) throws Exception {
        Headers h = ex.getRequestHeaders();
        String[] rejected = checkToken(h.getFirst("x-token"));
        if (rejected != null) {
            ex.getResponseHeaders().set("jwt-status", rejected[0]);
            ex.getResponseHeaders().set("jwt-message", rejected[1]);
            Https.send(ex, 200, "text/xml", "");
            return;
        }
        if (!APPS.contains(h.getFirst("x-uuid")) || !Https.signature("/WeatherRest/" + path + "POST", h, form, "lang", "language")
                .equals(h.getFirst("x-signature"))) {
            Https.send(ex, 403, "text/plain", "bad signature");
            return;
        }
        String xml;
        try {
            xml = answer(path, form);
        } catch (IllegalArgumentException | NullPointerException e) {
            // ErrorCodes.ILLEGAL_ARGUMENT: the app reads any <code> as the error's code
            xml = "<error><code>-2000</code><message>" + e.getMessage() + "</message></error>";
        }
        if (xml == null) {
            Https.send(ex, 404, "text/plain", "no such call");
        } else {
            Https.send(ex, 200, "text/xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>" + xml);
        }
    }

    private static String answer(String path, Map<String, String> form) {
        switch (path) {
            case "v3/queryCityByText": {
                String text = form.get("text").trim().toLowerCase(Locale.ROOT);
                return places(CITIES.stream().filter(c -> c.name().toLowerCase(Locale.ROOT).contains(text)).toList());
            }
            case "v3/queryCityByWoeid":
                return places(CITIES.stream().filter(c -> c.woeid().equals(form.get("woeid"))).toList());
            case "v3/queryCityByLonAndLat": {
                double lat = Double.parseDouble(form.get("lat"));
                double lon = Double.parseDouble(form.get("lon"));
                return places(List.of(CITIES.stream().min(Comparator.comparingDouble(c -> distance(c, lat, lon))).get()));
            }
            case "v3/loadHotCityInfo":
                return places(CITIES.stream().filter(c -> c.hot() && c.cc().equals(form.get("countryCode"))).toList());
            case "v3/queryForecastByWoeid":
                return weather(CITIES.stream().filter(c -> c.woeid().equals(form.get("woeid"))).findFirst()
                        .orElseThrow(() -> new IllegalArgumentException("unknown woeid " + form.get("woeid"))));
            default:
                return null;
        }
    }

    /** Great-circle angle between the city and the position (radians). */
    private static double distance(City c, double lat, double lon) {
        double p1 = Math.toRadians(c.lat()), p2 = Math.toRadians(lat), dl = Math.toRadians(lon - c.lon());
        return Math.acos(Math.min(1, Math.sin(p1) * Math.sin(p2) + Math.cos(p1) * Math.cos(p2) * Math.cos(dl)));
    }

    /** A country's woeid is 2342 and then each letter of its code as a number (A = 10 ... Z = 35): US is 23423028. */
    private static String places(List<City> found) {
        StringBuilder x = new StringBuilder("<query xmlns:yahoo=\"urn:weather:query\" yahoo:count=\"").append(found.size())
                .append("\"><results>");
        for (City c : found) {
            x.append("<place><woeid>").append(c.woeid()).append("</woeid><placeTypeName code=\"7\">Town</placeTypeName><name>")
                    .append(c.name()).append("</name>").append(open("country", "code", c.cc(), "type", "Country", "woeid",
                    "2342" + Character.getNumericValue(c.cc().charAt(0)) + Character.getNumericValue(c.cc().charAt(1))))
                    .append(c.country()).append("</country>").append(open("admin1", "code", c.admin1Code(), "type", "Region"))
                    .append(c.admin1()).append("</admin1><admin2 type=\"County\">").append(c.admin2())
                    .append("</admin2><locality1 type=\"Town\">").append(c.name()).append("</locality1><centroid><latitude>")
                    .append(c.lat()).append("</latitude><longitude>").append(c.lon()).append("</longitude></centroid><timezone>")
                    .append(c.zone()).append("</timezone></place>");
        }
        return x.append("</results></query>").toString();
    }

    /** One day of a city's weather, computed from the city and the date alone. */
    private static final class Day {
        final LocalDate date;
        final Kind kind;
        final Kind nightKind;
        final int high;
        final int low;
        final int wind;
        final int windDeg;
        final int humidity;
        final int pressure;
        final int visibility;
        final int uv;
        final int pm25;
        final double rain;
        final double nightRain;
        final LocalDateTime sunrise;
        final LocalDateTime sunset;

        Day(City c, LocalDate date) {
            this.date = date;
            Random r = new Random(c.woeid().hashCode() * 31L + date.toEpochDay());
            double lat = Math.abs(c.lat());
            double season = Math.signum(c.lat()) * Math.cos(2 * Math.PI * (date.getDayOfYear() - 196) / 365.0);
            double mean = 28 - 0.45 * lat + 0.3 * lat * season + 2 * r.nextGaussian();
            int range = 5 + r.nextInt(7);
            high = (int) Math.round(mean + range / 2.0);
            low = high - range;
            kind = kind(r.nextDouble(), high);
            nightKind = kind(r.nextDouble(), low);
            wind = 3 + r.nextInt(22) + (kind.rain() >= 75 ? 10 : 0);
            windDeg = r.nextInt(360);
            humidity = Math.min(100, 35 + kind.cloud() / 2 + r.nextInt(15));
            pressure = 1028 - kind.cloud() / 6 - (kind.rain() >= 75 ? 8 : 0) + r.nextInt(5);
            visibility = kind.code() == 20 ? 1 : kind.rain() >= 75 ? 5 : 10 + r.nextInt(11);
            rain = kind.rain() >= 75 ? 2 + r.nextInt(150) / 10.0 : 0;
            nightRain = nightKind.rain() >= 75 ? 1 + r.nextInt(100) / 10.0 : 0;
            pm25 = (8 + r.nextInt(90)) / (kind.rain() >= 75 ? 2 : 1);
            double decl = 23.44 * Math.sin(2 * Math.PI * (284 + date.getDayOfYear()) / 365.0);
            double halfDay = Math.toDegrees(Math.acos(Math.max(-1, Math.min(1,
                    -Math.tan(Math.toRadians(c.lat())) * Math.tan(Math.toRadians(decl)))))) / 15;
            double noon = 12 - c.lon() / 15
                    + c.zone().getRules().getOffset(date.atTime(12, 0).atZone(c.zone()).toInstant()).getTotalSeconds() / 3600.0;
            sunrise = date.atStartOfDay().plusMinutes(Math.max(0, Math.round((noon - halfDay) * 60)));
            sunset = date.atStartOfDay().plusMinutes(Math.min(1439, Math.round((noon + halfDay) * 60)));
            uv = (int) Math.round(Math.max(0, 12.5 * Math.cos(Math.toRadians(c.lat() - decl))) * (1 - kind.cloud() / 130.0));
        }

        private static Kind kind(double x, int temperature) {
            for (Kind k : KINDS) {
                x -= k.share();
                if (x < 0) {
                    return k.rain() >= 75 && temperature <= 1 ? SNOW : k;
                }
            }
            return KINDS[0];
        }

        boolean light(LocalDateTime t) {
            return !t.isBefore(sunrise) && t.isBefore(sunset);
        }

        int temperature(LocalDateTime t) {
            double hour = t.getHour() + t.getMinute() / 60.0;
            return (int) Math.round(low + (high - low) * (1 + Math.sin(Math.PI * (hour - 9) / 12)) / 2);
        }

        int uv(LocalDateTime t) {
            double part = (double) ChronoUnit.MINUTES.between(sunrise, t) / ChronoUnit.MINUTES.between(sunrise, sunset);
            return light(t) ? (int) Math.round(uv * Math.sin(Math.PI * part)) : 0;
        }

        double rainAll() {
            return rain + nightRain;
        }
    }

    private static String weather(City c) {
        ZonedDateTime now = ZonedDateTime.now(c.zone());
        LocalDate today = now.toLocalDate();
        Day[] days = new Day[11];
        for (int i = 0; i < days.length; i++) {
            days[i] = new Day(c, today.plusDays(i - 1));
        }
        Day d = days[1];
        LocalDateTime t = now.toLocalDateTime();
        boolean light = d.light(t);
        Kind k = light ? d.kind : d.nightKind;
        int temp = d.temperature(t);
        int wind = light ? d.wind : d.wind * 2 / 3;
        int feel = feel(temp, wind, d.humidity);
        int uv = d.uv(t);
        int change = d.pressure - days[0].pressure;
        String link = SITE + "%s?woeid=" + c.woeid();
        StringBuilder x = new StringBuilder("<rss><channel>");
        x.append(el("location", "city", c.name(), "region", c.admin1(), "country", c.country()))
                .append(el("units", "temperature", "C", "speed", "km/h", "pressure", "mb", "distance", "km"))
                .append(el("wind", "chill", feel, "direction", d.windDeg, "speed", wind))
                .append(el("atmosphere", "humidity", d.humidity, "visibility", d.visibility, "pressure", d.pressure,
                        "rising", change > 2 ? 1 : change < -2 ? 2 : 0, "pcpn", d.rain, "fl", feel))
                .append(el("astronomy", "sunrise", AM_PM.format(d.sunrise), "sunset", AM_PM.format(d.sunset)))
                .append("<lat>").append(c.lat()).append("</lat><long>").append(c.lon()).append("</long>")
                .append(el("condition", "code", light ? k.code() : k.nightCode(), "date", ISO.format(now), "temp", temp,
                        "text", light ? k.text() : k.nightText(), "loc", ISO.format(now),
                        "utc", ISO.format(now.withZoneSameInstant(ZoneOffset.UTC)), "weatherIcon", light ? k.icon() : k.nightIcon(),
                        "weatherText", light ? k.text() : k.nightText(), "logoLink", String.format(link, "about"),
                        "logoText", "WeatherRest", "logoPic", SITE + "logo.png", "alertText", alert(d), "mobileLink", String.format(link, "now")))
                .append(el("condition_weather", "realFeelValue", feel, "uVIndex", uv, "uVIndexText", uvText(uv),
                        "pressureLocalizedText", change > 2 ? "Rising" : change < -2 ? "Falling" : "Steady",
                        "pressureCode", change > 2 ? "R" : change < -2 ? "F" : "S",
                        "dewPointValue", temp - (100 - d.humidity) / 5, "windGustValue", wind * 3 / 2, "windGustUnit", "km/h",
                        "cloudCover", k.cloud(), "ceilingValue", 12000 - 100 * k.cloud(), "ceilingUnit", "m",
                        "past24Value", days[0].rainAll(), "headlineText", headline(days)));
        for (int i = 1; i < days.length; i++) {
            forecast(x, days[i], String.format(link, "day") + "&date=" + days[i].date);
        }
        int pm25 = d.pm25;
        x.append(el("aqi", "aqi_exist", 1, "pm25", pm25, "pm10", pm25 * 3 / 2, "so2", 2 + pm25 / 10, "no2", 10 + pm25 / 3,
                "co", 0.4 + pm25 / 100.0, "o3", 40 + d.uv * 8, "qlty", pm25 <= 35 ? "Good" : pm25 <= 75 ? "Moderate"
                        : pm25 <= 115 ? "Unhealthy for sensitive groups" : "Unhealthy"));
        suggestions(x, d, days[2], String.format(link, "indices"));
        x.append(el("hourly_forecast", "mobileLink", String.format(link, "hourly")));
        ZonedDateTime hour = now.truncatedTo(ChronoUnit.HOURS);
        for (int i = 0; i < 24; i++, hour = hour.plusHours(1)) {
            LocalDateTime h = hour.toLocalDateTime();
            Day hd = days[1 + (int) ChronoUnit.DAYS.between(today, h.toLocalDate())];
            boolean hl = hd.light(h);
            Kind hk = hl ? hd.kind : hd.nightKind;
            int ht = hd.temperature(h);
            int hw = hl ? hd.wind : hd.wind * 2 / 3;
            int huv = hd.uv(h);
            double hr = (hl ? hd.rain : hd.nightRain) / 12;
            boolean snow = hk == SNOW;
            int beaufort = 0;
            while (beaufort < BEAUFORT.length && hw >= BEAUFORT[beaufort]) {
                beaufort++;
            }
            x.append(open("hourly", "date", ISO.format(hour), "tmp", ht, "pop", hk.rain(), "hum", hd.humidity, "pres",
                    hd.pressure, "code", hl ? hk.code() : hk.nightCode(), "txt", hl ? hk.text() : hk.nightText(),
                    "weatherIcon", hl ? hk.icon() : hk.nightIcon(), "iconPhrase", hl ? hk.text() : hk.nightText()))
                    .append(el("hour_wind", "spd", hw, "sc", beaufort, "deg", hd.windDeg, "dir", compass(hd.windDeg)))
                    .append(el("hour_weather", "realFeelValue", feel(ht, hw, hd.humidity), "visibilityValue", hd.visibility,
                            "uVIndex", huv, "uVIndexText", uvText(huv), "rainProbability", snow ? 0 : hk.rain(),
                            "snowProbability", snow ? hk.rain() : 0, "rainValue", snow ? 0.0 : hr, "snowValue", snow ? hr : 0.0,
                            "dewPointValue", ht - (100 - hd.humidity) / 5, "windGustSpeedValue", hw * 3 / 2,
                            "windGustDirectionDegrees", hd.windDeg, "windGustDirectionLocalized", compass(hd.windDeg),
                            "ceilingValue", 12000 - 100 * hk.cloud(), "cloudCover", hk.cloud()))
                    .append("</hourly>");
        }
        return x.append("</channel></rss>").toString();
    }

    private static void forecast(StringBuilder x, Day d, String link) {
        Kind k = d.kind;
        Kind n = d.nightKind;
        int nightWind = d.wind * 2 / 3;
        x.append(open("forecast", "date", d.date, "code", k.code(), "text", k.text(), "high", d.high, "low", d.low,
                "day", d.date.getDayOfWeek().getDisplayName(TextStyle.SHORT, Locale.US), "code_n", n.nightCode(),
                "txt_n", n.nightText(), "icon", k.icon(), "iconPhrase", k.text(), "shortPhrase", k.text(),
                "longPhrase", k.text() + ", high " + d.high + "\u00b0C", "mobileLink", link,
                "sunRise", MINUTE.format(d.sunrise), "sunSet", MINUTE.format(d.sunset),
                "realFeelMinValue", feel(d.low, nightWind, d.humidity), "realFeelMaxValue", feel(d.high, d.wind, d.humidity)));
        x.append(dayPart("forecast_day", k, d.wind, d.windDeg, d.rain))
                .append(dayPart("forecast_night", n, nightWind, (d.windDeg + 45) % 360, d.nightRain, "iconPhrase", n.nightText(),
                        "shortPhrase", n.nightText(), "longPhrase", n.nightText() + ", low " + d.low + "\u00b0C"))
                .append("</forecast>");
    }

    private static String dayPart(String name, Kind k, int wind, int deg, double rain, Object... phrases) {
        boolean snow = k == SNOW;
        int hours = rain > 0 ? 2 + (int) rain / 3 : 0;
        Object[] values = {"rainProbability", snow ? 0 : k.rain(), "snowProbability", snow ? k.rain() : 0,
                "windSpeedValue", wind, "windDirectionDegrees", deg, "windDirectionLocalized", compass(deg),
                "windGustSpeedValue", wind * 3 / 2, "windGustDirectionDegrees", deg, "windGustDirectionLocalized", compass(deg),
                "rainValue", snow ? 0.0 : rain, "snowValue", snow ? rain : 0.0, "hoursOfRain", snow ? 0 : hours,
                "hoursOfSnow", snow ? hours : 0, "cloudCover", k.cloud()};
        Object[] all = Arrays.copyOf(values, values.length + phrases.length);
        System.arraycopy(phrases, 0, all, values.length, phrases.length);
        return el(name, all);
    }

    /** The life indices of the day: comfort, dress, UV, car wash, travel, flu and sport. */
    private static void suggestions(StringBuilder x, Day d, Day next, String link) {
        int feel = feel(d.high, d.wind, d.humidity);
        boolean wet = d.kind.rain() >= 75;
        x.append(open("suggestion", "suggestion_exist", 1, "mobileLink", link))
                .append(index("comf", feel < 0 ? "Cold" : feel < 12 ? "Cool" : feel < 26 ? "Comfortable" : feel < 32 ? "Warm"
                        : "Hot", "Feels like " + feel + "\u00b0C at its warmest."))
                .append(index("drsg", d.high < 0 ? "Heavy coat" : d.high < 10 ? "Coat" : d.high < 18 ? "Sweater"
                        : d.high < 25 ? "Long sleeves" : "Light clothes", "From " + d.low + " to " + d.high + "\u00b0C."))
                .append(index("uv", uvText(d.uv), d.uv >= 3 ? "Wear sunscreen around midday." : "No protection needed."))
                .append(index("cw", wet || next.kind.rain() >= 75 ? "Not suitable" : "Suitable",
                        wet ? "Rain today." : next.kind.rain() >= 75 ? "Rain tomorrow." : "Dry today and tomorrow."))
                .append(index("trav", wet || d.high >= 35 || d.low <= -10 ? "Poor" : d.kind.cloud() >= 70 ? "Fair" : "Good",
                        d.kind.text() + " today."))
                .append(index("flu", d.high - d.low >= 10 || d.low <= 0 ? "Likely" : "Less likely",
                        "Temperatures range " + (d.high - d.low) + "\u00b0C today."))
                .append(index("sport", wet ? "Indoors" : feel < 0 || feel > 32 ? "Take care" : "Suitable",
                        wet ? "Better indoors." : "Fine for outdoor exercise."))
                .append("</suggestion>");
    }

    private static String index(String name, String brief, String text) {
        return el(name, "brf", brief, "txt", text);
    }

    private static String alert(Day d) {
        return d.kind.code() == 4 ? "Thunderstorm warning" : d.high >= 35 ? "Heat warning"
                : d.low <= -15 ? "Extreme cold warning" : "";
    }

    /** The first wet day of the next five, or a dry spell. */
    private static String headline(Day[] days) {
        for (int i = 1; i <= 5; i++) {
            if (days[i].kind.rain() >= 75) {
                return days[i].kind.text() + " expected " + days[i].date.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.US);
            }
        }
        return "Dry weather for the next five days";
    }

    private static int feel(int temp, int wind, int humidity) {
        return temp <= 10 ? temp - wind / 5 : temp >= 26 ? temp + (humidity - 40) / 10 : temp;
    }

    private static String uvText(int uv) {
        return uv <= 2 ? "Low" : uv <= 5 ? "Moderate" : uv <= 7 ? "High" : uv <= 10 ? "Very High" : "Extreme";
    }

    private static String compass(int degrees) {
        return COMPASS[(int) Math.round(degrees / 22.5) % 16];
    }

    private static String el(String name, Object... attributes) {
        String tag = open(name, attributes);
        return tag.substring(0, tag.length() - 1) + "/>";
    }

    private static String open(String name, Object... attributes) {
        StringBuilder b = new StringBuilder("<").append(name);
        for (int i = 0; i < attributes.length; i += 2) {
            Object v = attributes[i + 1];
            String text = v instanceof Double ? String.format(Locale.US, "%.1f", v) : String.valueOf(v);
            b.append(' ').append(attributes[i]).append("=\"").append(text.replace("&", "&amp;").replace("\"", "&quot;")).append('"');
        }
        return b.append('>').toString();
    }
}
