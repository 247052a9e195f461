package com.bravimex.weatherlive.core.location.util;

import com.common.upgrade.util.Md5Utils;

import java.nio.charset.StandardCharsets;

/**
 * Hashes the app's identity (package name and signing certificate) into the uuid the servers know it by:
 * lowercase hex MD5 of the UTF-8 bytes.
 */
public final class HashUtil {
    private HashUtil() {
    }

    public static String hash(String text) {
        // The text is encoded as UTF-8 first, so non-ASCII characters hash the same on every
        // device.
        return Md5Utils.md5(text.getBytes(StandardCharsets.UTF_8));
    }
}
