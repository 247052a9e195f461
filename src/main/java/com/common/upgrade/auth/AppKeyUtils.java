package com.common.upgrade.auth;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * The app's key on the upgrade server: the manifest's meta-data "upgrade_app_key".
 */
public class AppKeyUtils {

    /**
     * Null when the package manager cannot find the package, or when the meta-data holds no
     * upgrade_app_key.
     */
    public static String getAppKey(Context context) {
        try {
            return context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData.getString("upgrade_app_key");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
