package com.bravimex.weatherlive.core.report;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Reads the dates of a weather response: a time with its UTC offset ("2026-12-13T08:00:00+0100"), or a
 * day alone ("2026-12-13"), which falls at midnight in the device's time zone.
 */
public final class WeatherDates {
    /**
     * The full form must come first. The day-only pattern would accept the leading date of a full
     * timestamp and ignore the rest.
     */
    private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ssZ", "yyyy-MM-dd"};

    private WeatherDates() {
    }

    /** Returns null when the text has neither form. */
    public static Date parseDate(String text) {
        for (String pattern : PATTERNS) {
            try {
                // A new formatter per call, since SimpleDateFormat is not thread-safe. A null text
                // throws NullPointerException rather than returning null.
                return new SimpleDateFormat(pattern, Locale.US).parse(text);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return null;
    }
}
