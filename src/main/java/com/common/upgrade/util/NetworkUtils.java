/*
 * Asks ConnectivityManager for the active network and returns its isAvailable flag, so an active
 * but unavailable network also reads as false.
 */
package com.common.upgrade.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtils {
  /**
   * 判断当前是否有可用的网络连接
   *
   * @param ctx Application的Context
   * @return boolean
   */
  public static boolean isNetworkAvailable(Context ctx) {
    // Get Connectivity Manager
    if (ctx != null) {
      ConnectivityManager cm = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (cm != null) {
        // Get active network info
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null) {
          return activeNetwork.isAvailable();
        }
      }
    }
    // A null context, service or active network falls through to false rather than throwing.
    return false;
  }
}
