package com.common.upgrade.util;

import android.content.Context;
import android.util.Log;

/**
 * Utility class for logging.
 */

public class UpgradeLogger {
  /**
   * These level flags all check this tag, not the tag passed to each log call.
   */
  private static String TAG = "UpgradeLogUtils";
  // The loggable values
  private static boolean debugEnabled = isLoggable(Log.DEBUG);
  private static boolean warnEnabled = isLoggable(Log.WARN);
  private static boolean errorEnabled = isLoggable(Log.ERROR);
  private static final UpgradeLogger INSTANCE = new UpgradeLogger();

  /**
   * Force log
   */
  private boolean forceLog = false;

  private UpgradeLogger() {
  }

  public static UpgradeLogger getInstance() {
    return INSTANCE;
  }

  /**
   * Logs the package name and app UUID when the time check passes.
   */
  public static void logDeviceInfo(Context context) {
        if (isRecentBuild()) {
            String appUUID = AppUuidUtils.getAppUuid(context);

            // Assumes getAppUuid returns non-null, because hashCode() is called on it directly.
            Log.e(TAG, context.getPackageName() + ", appUUID:" + appUUID + ", hashCode:" + appUUID.hashCode());
        }
  }

    /**
   * Checks if specified log level is loggable in this app context for specified tag.
   *
   * @param level the Level
   * @return boolean
   */
  private static boolean isLoggable(int level) {
    return Log.isLoggable(TAG, level);
  }

    /**
     * Checks whether the current time is within one day of a fixed timestamp.
     *
     * @return true if within one day
     */
    private static boolean isRecentBuild() {
        long buildTime = 1312300800000L;
        // Counts as true only within 24 hours either side of buildTime. 24*60*60*1000 = 86,400,000
        // ms, which fits in an int.
        return Math.abs(buildTime - System.currentTimeMillis()) < 24 * 60 * 60 * 1000;
  }

  /**
   * Every level writes through Log.e, so the output shows at error priority whatever the method
   * name.
   */
  public void logVerbose(String tag, String msg) {
    if (forceLog || debugEnabled) {
      Log.e(tag, msg);
    }
  }

  /**
   * When on, all levels log regardless of the isLoggable flags.
   */
  public void setForceLog(boolean forceLog) {
    this.forceLog = forceLog;
  }

  public void logError(String tag, String msg) {
    if (forceLog || errorEnabled) {
      Log.e(tag, msg);
    }
  }

  public void logDebug(String tag, String msg) {
    if (forceLog || debugEnabled) {
      Log.e(tag, msg);
    }
  }

  public void logWarn(String tag, String msg) {
    if (forceLog || warnEnabled) {
      Log.e(tag, msg);
    }
  }
}
