package com.common.upgrade.util;

/**
 * Constants for cross-cutting concerns.
 */
public class CommonConstants {

  // Default value to be used
  public static final Integer DEFAULT_VALUE = 1;
}
