/*
 * String parsing and search helpers that return a fixed fallback instead of throwing on empty or
 * bad input.
 */
package com.bravimex.weatherlive.util;

import android.text.TextUtils;

public class StringUtils {

    /**
     * Null, empty or unparsable input gives 0, so a real 0 and a failure look the same.
     * Double.valueOf trims surrounding spaces, so " 2.5 " gives 2.5.
     */
    public static double parseDoubleSafe(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        } else {
            try {
                return Double.valueOf(s);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Integer.valueOf does not trim, so " 12" gives 0, as do "12.0" and values beyond the int
     * range.
     */
    public static int parseIntSafe(String s) {
        if (TextUtils.isEmpty(s)) {
            return 0;
        } else {
            try {
                return Integer.valueOf(s);
            } catch(Exception ex) {
                ex.printStackTrace();
            }
        }
        return 0;
    }

    /**
     * Also treats the literal text null as empty.
     */
    public static boolean isNullOrEmptyText(String s) {
        return TextUtils.isEmpty(s) || "null".equals(s);
    }

    /**
     * Returns -1 when either string is null or empty, as well as when search is not found.
     */
    public static int indexOfSafe(String target, String search) {
        if (!TextUtils.isEmpty(target) && !TextUtils.isEmpty(search)) {
            return target.indexOf(search);
        }
        return -1;
    }
}
