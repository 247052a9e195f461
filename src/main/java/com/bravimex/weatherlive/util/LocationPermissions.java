/*
 * Works out which location permissions belong to a numbered scene, then checks them, requests
 * them, or tests one for permanent denial. getRequiredPermissions builds the list.
 * checkLocationPermissions and requestLocationPermissions both use it, and
 * requestLocationPermissions passes its request code as the scene, so the code in the permission
 * result names the scene that was asked. Below Android 6.0 (M) permissions count as granted and
 * nothing is requested.
 */
package com.bravimex.weatherlive.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class LocationPermissions {

    /**
     * Order matters: scenes 1, 3 and 4 pick entries by index, with coarse at 0, fine at 1 and
     * background at 2.
     */
    private static final String[] LOCATION_PERMISSIONS = new String[]{
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_BACKGROUND_LOCATION
    };

    public static int checkPermission(Context context, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return context.checkSelfPermission(permission);
        } else {
            return PackageManager.PERMISSION_GRANTED;
        }
    }

    // Permissions to request for the given scene.
    private static List<String> getRequiredPermissions(Context context, int scene) {
        List<String> permissions = new ArrayList<String>();
        // Scene 0 lists only missing permissions. Scenes 1 and 3 list coarse and fine whether or
        // not they are granted, and scene 4 lists background only. Scene 2 or any other number
        // gives an empty list, so checks report nothing missing and requests send nothing.
        switch (scene) {
            case 0:
                // only the missing ones; background location only on Android 10
                for (String p : LocationPermissions.LOCATION_PERMISSIONS) {
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q || !Manifest.permission.ACCESS_BACKGROUND_LOCATION.equals(p)) {
                        if (checkPermission(context, p) != PackageManager.PERMISSION_GRANTED) {
                            permissions.add(p);
                        }
                    }
                }
                break;
            case 1:
                permissions.add(LocationPermissions.LOCATION_PERMISSIONS[0]);
                permissions.add(LocationPermissions.LOCATION_PERMISSIONS[1]);
                if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q)
                    permissions.add(LocationPermissions.LOCATION_PERMISSIONS[2]);
                break;
            case 3:
                permissions.add(LocationPermissions.LOCATION_PERMISSIONS[0]);
                permissions.add(LocationPermissions.LOCATION_PERMISSIONS[1]);
                break;
            case 4:
                permissions.add(LocationPermissions.LOCATION_PERMISSIONS[2]);
                break;
            default:
                //Do nothing
                break;
        }
        return permissions;
    }

    /**
     * True when a scene-0 permission is still missing.
     */
    public static boolean isLocationPermissionMissing(Context context) {
        return checkLocationPermissions(context, 0);
    }

    public static boolean isLocationPermissionMissing(Context context, int scene) {
        return checkLocationPermissions(context, scene);
    }

    // Returns true when at least one required permission is not granted.
    private static boolean checkLocationPermissions(Context context, int scene) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> requiredPermissions = getRequiredPermissions(context, scene);
            // For scene 0 the list already holds only missing permissions, so any entry makes this
            // true.
            if (requiredPermissions != null && !requiredPermissions.isEmpty()) {
                for (String p : requiredPermissions) {
                    if (context.checkSelfPermission(p) != PackageManager.PERMISSION_GRANTED) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

    public static void requestLocationPermissions(Activity activity, int requestCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            List<String> requiredPermissions = getRequiredPermissions(activity, requestCode);
            if (requiredPermissions != null && !requiredPermissions.isEmpty()) {
                String[] permissions = requiredPermissions.toArray(new String[requiredPermissions.size()]);
                activity.requestPermissions(permissions, requestCode);
            }
        }
    }

    /**
     * True when no rationale should be shown and the permission is not granted. Before the first
     * request the rationale flag is also false, so a permission never asked for reports true as
     * well.
     */
    public static boolean isPermissionPermanentlyDenied(Activity activity, String permission) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return (!activity.shouldShowRequestPermissionRationale(permission))
                    && checkPermission(activity, permission) != PackageManager.PERMISSION_GRANTED;
        } else {
            return false;
        }
    }

}
