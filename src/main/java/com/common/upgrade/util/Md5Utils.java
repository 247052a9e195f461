package com.common.upgrade.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Class to generate md5 hash of a java string.
 */

public class Md5Utils {
  private static final char HEX_DIGITS[] =
      {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

  public static MessageDigest getMessageDigest()
      throws NoSuchAlgorithmException {
    return MessageDigest.getInstance("MD5");
  }

  /**
   * Generates md5 hash of byte array provided.
   *
   * @param data Data
   * @return String md5 hash
   */
  public static final String md5(byte[] data) {
    try {
      MessageDigest messageDigest = getMessageDigest();
      messageDigest.update(data);
      byte[] digest = messageDigest.digest();
      // Two hex chars per digest byte, so a 16-byte MD5 digest gives 32 characters.
      char newChars[] = new char[digest.length * 2];
      int i = 0;
      for (byte value : digest) {
        // Masking after the shift drops the sign bits that >>> carries over from a negative byte.
        // For example 0xA5 gives "a" then "5".
        newChars[i++] = HEX_DIGITS[(value >>> 4) & 0x0F];
        newChars[i++] = HEX_DIGITS[value & 0x0F];
      }

      return new String(newChars);
    } catch (Exception exception) {
      return null;
    }
  }
}
