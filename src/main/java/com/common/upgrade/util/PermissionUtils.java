package com.common.upgrade.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Utility class to perform permission related tasks.
 */

public class PermissionUtils {

  /**
   * <p>Check if the app has permission to perform task.</p>
   *
   * @param context context
   * @param permission Permission as defined in Manifest
   * @return boolean Whether app has permission
   */

  public static boolean checkPermission(Context context, String permission) {
    boolean permissionAllowed = true;
    // Below API 23, permissions are granted at install time, so this always reports allowed.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      permissionAllowed = context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    // Logged through logVerbose, so this only appears when debug logging or forceLog is on.
    UpgradeLogger.getInstance().logVerbose("PermissionUtil", permission + " : " + permissionAllowed);
    return permissionAllowed;
  }

  /**
   * Checks if a permission was requested in the manifest file.
   */
  public static boolean hasRequestedPermission(final Context context, final String permission) {
    // An empty or null name can never match, so the lookup is skipped.
    if (permission == null || permission.length() == 0) {
      return false;
    }
    PackageInfo packageInfo;
    try {
      packageInfo = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
    } catch (Exception e) {
      packageInfo = null;
      e.printStackTrace();
    }
    if (packageInfo == null) {
      return false;
    }
    String[] requestedPermissions = packageInfo.requestedPermissions;
    // Apps that declare no permissions get null here, not an empty array.
    if (requestedPermissions == null || requestedPermissions.length <= 0) {
      return false;
    }
    for (String requestedPermission : requestedPermissions) {
      if (permission.equals(requestedPermission)) {
        return true;
      }
    }
    return false;
  }

}
