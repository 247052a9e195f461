package com.common.upgrade.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.common.upgrade.bean.UpgradeInfo;

import java.util.UUID;

/**
 * What the upgrade library keeps between runs, in its own preferences: the app's uuid and the state of the APK
 * download.
 */
public class AppUuidUtils {
    private static final String KEY_DOWNLOAD_ID = "download_id";
    private static final String KEY_APK_PATH = "apk_path";
    private static final String KEY_VERSION = "version";
    private static final String KEY_DOWNLOAD_STATUS = "download_status";

    private static SharedPreferences prefs(Context context) {
        // Kept in its own file, apart from the app's preferences.
        return context.getSharedPreferences("com_common_upgrade", Context.MODE_PRIVATE);
    }

    // A random id, made the first time it is asked for.
    public static String getAppUuid(Context context) {
        // The id stays the same across runs until the app's data is cleared.
        String uuid = prefs(context).getString("app_uuid", null);
        if (uuid == null) {
            uuid = UUID.randomUUID().toString();
            // apply writes to disk later; reads in this process see the value at once.
            prefs(context).edit().putString("app_uuid", uuid).apply();
        }
        return uuid;
    }

    // -1 when no download is going on
    public static long getDownloadId(Context context) {
        // -1 is returned when no id is saved.
        return prefs(context).getLong(KEY_DOWNLOAD_ID, -1);
    }

    public static void saveDownloadId(Context context, long downloadId) {
        prefs(context).edit().putLong(KEY_DOWNLOAD_ID, downloadId).apply();
    }

    // The downloaded APK's local uri, e.g. file:///storage/emulated/0/Download/x.apk
    public static String getApkUri(Context context) {
        return prefs(context).getString(KEY_APK_PATH, null);
    }

    public static void saveApkUri(Context context, String localUri) {
        prefs(context).edit().putString(KEY_APK_PATH, localUri).apply();
    }

    // Keeps what the download checks: the version.
    public static UpgradeInfo getSavedUpgradeInfo(Context context) {
        UpgradeInfo info = new UpgradeInfo();
        // Only the version comes back; every other field stays null, and so does the version when
        // none was saved.
        info.setVersion(prefs(context).getString(KEY_VERSION, null));
        return info;
    }

    public static void saveUpgradeInfo(Context context, UpgradeInfo info) {
        prefs(context).edit().putString(KEY_VERSION, info.getVersion()).apply();
    }

    public static int getDownloadStatus(Context context) {
        // 0 when no status was saved.
        return prefs(context).getInt(KEY_DOWNLOAD_STATUS, 0);
    }

    public static void saveDownloadStatus(Context context, int status) {
        prefs(context).edit().putInt(KEY_DOWNLOAD_STATUS, status).apply();
    }

    public static void clearDownloadInfo(Context context) {
        // Clears the download state only; app_uuid stays.
        prefs(context).edit().remove(KEY_DOWNLOAD_ID).remove(KEY_APK_PATH).remove(KEY_VERSION)
                .remove(KEY_DOWNLOAD_STATUS).apply();
    }
}
