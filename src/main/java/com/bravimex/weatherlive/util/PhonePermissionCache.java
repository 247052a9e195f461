/*
 * Keeps a process-wide map from each phone permission to whether the app's manifest requests it.
 * The map is refreshed from PackageManager on demand through the single shared instance.
 */
package com.bravimex.weatherlive.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhonePermissionCache {

   private static final String[] PHONE_PERMISSIONS = new String[]{
           Manifest.permission.READ_PHONE_STATE
   };

   private static final PhonePermissionCache INSTANCE = new PhonePermissionCache();

   /**
    * Static, so it is shared by every caller. TRUE means the manifest lists the permission, not
    * that it was granted.
    */
   private static Map<String, Boolean> permissionCache = new HashMap<String, Boolean>();


   private PhonePermissionCache() {

   }

   public static PhonePermissionCache getInstance() {
      return INSTANCE;
   }

   /**
    * A null context, an app that requests no permissions, or a failed lookup each leave the
    * earlier entries unchanged.
    */
   public void refreshPermissionCache(Context context) {

      if (null == context) {
         return;
      }

      PackageManager pm = context.getPackageManager();
      PackageInfo pi = null;
      try {
         pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
         String[] permissions = pi.requestedPermissions;

         if (permissions != null && permissions.length > 0) {
            List<String> permissionRequested = Arrays.asList(permissions);
            for (String phonePermission : PHONE_PERMISSIONS) {
               if (permissionRequested.contains(phonePermission)) {
                  permissionCache.put(phonePermission, Boolean.TRUE);
               } else {
                  permissionCache.put(phonePermission, Boolean.FALSE);
               }
            }
         }

      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }
   }

}
