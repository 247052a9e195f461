/*
 * Logging facade over UpgradeLogger that one static flag turns off. info writes at error level,
 * while debug and infoFormat write at debug level, and infoFormat formats with the default locale.
 */
package com.common.upgrade.log;

import com.common.upgrade.util.UpgradeLogger;

import java.util.Locale;

public class UpgradeLog {
    public static boolean enabled = true;

    public static void info(String tag, String msg) {
        if (enabled) {
            UpgradeLogger.getInstance().logError(tag, msg);
        }
    }

    public static void infoFormat(String tag, String msg, Object... args) {
        if (enabled)
            UpgradeLogger.getInstance().logDebug(tag, String.format(Locale.getDefault(), msg, args));
    }

    public static void debug(String tag, String msg) {
        if (enabled) {
            UpgradeLogger.getInstance().logDebug(tag, msg);
        }
    }
}
