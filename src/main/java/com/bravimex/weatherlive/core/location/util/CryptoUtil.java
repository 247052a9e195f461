package com.bravimex.weatherlive.core.location.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Decrypts what the auth servers encrypt for the app: Base64 text of AES/ECB/PKCS5Padding ciphertext, whose
 * 16-byte key is the MD5 of the UTF-8 key string.
 */
public final class CryptoUtil {
    private CryptoUtil() {
    }

    public static String decrypt(String cipherText, String key) throws Exception {
        // MD5 always gives 16 bytes, so the cipher is AES-128 whatever the key string's length.
        byte[] aesKey = MessageDigest.getInstance("MD5").digest(key.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(aesKey, "AES"));
        // A wrong key or damaged text most often makes doFinal throw a padding error, which
        // reaches the caller.
        return new String(cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT)), StandardCharsets.UTF_8);
    }
}
