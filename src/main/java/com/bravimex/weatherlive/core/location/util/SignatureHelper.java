/*
 * Builds the SHA-1 fingerprint of the app's first signing certificate as uppercase hex pairs
 * separated by colons, such as "0A:1B:...", 20 pairs in all. Returns null when the package or the
 * digest algorithm cannot be found.
 */
package com.bravimex.weatherlive.core.location.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Locale;

public class SignatureHelper {

    public static String getSignatureSha1(Context context) {
        String signatureData = null;
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed; any further signers are ignored.
            byte[] signatureByte = info.signatures[0].toByteArray();
            MessageDigest md = MessageDigest.getInstance("SHA1");
            byte[] digest = md.digest(signatureByte);

            StringBuffer buffer = new StringBuffer();
            int n;

            for (int i = 0; i < digest.length; i++) {
                // The mask maps a signed byte to 0..255 so negative bytes do not sign-extend: -1
                // becomes 255, then "FF", and 10 becomes "a", then "A", then "0A" after padding.
                n = digest[i] & 0xff;
                String s = Integer.toHexString(n).toUpperCase(Locale.US);
                if (s.length() == 1) buffer.append("0");
                buffer.append(s).append(":");
            }
            signatureData = buffer.toString();
            // Drops the trailing colon that the loop appends after the last pair.
            signatureData = signatureData.substring(0, signatureData.length() - 1);
        } catch (PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return signatureData;
    }
}
