package com.bravimex.weatherlive.core.location.util;

import java.nio.charset.StandardCharsets;
import java.security.DigestException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digests a request's canonical string into its x-signature header: lowercase hex SHA-256 of the UTF-8 bytes.
 */
public final class DigestUtil {
    private DigestUtil() {
    }

    public static String digest(String text) throws DigestException {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
                // "%02x" pads each byte to two digits, so the 32 digest bytes always give 64
                // characters. A negative byte such as -1 prints as "ff".
                hex.append(String.format("%02x", b));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            // A runtime without SHA-256 is reported as the checked DigestException.
            throw new DigestException(e);
        }
    }
}
