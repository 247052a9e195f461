/*
 * Looks up a process name by pid among the running app processes, and fixes PendingIntent flag
 * sets for the platform version once, at class load.
 */
package com.bravimex.weatherlive.util;

import android.app.ActivityManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Build;

import java.util.Iterator;
import java.util.List;

public class ProcessUtils {

    /**
     * 0 below API 31, so OR-ing it into other flags there changes nothing.
     */
    public static final int PENDING_INTENT_FLAGS_MUTABLE;
    public static final int PENDING_INTENT_FLAGS_UPDATE_CURRENT;

    /**
     * Returns null when the system gives no list or no entry has the pid; the first match ends the
     * scan.
     */
    public static String getProcessName(Context context, int pid) {
        List<ActivityManager.RunningAppProcessInfo> runningApps = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
        if (runningApps == null) {
            return null;
        }
        String processName = null;
        Iterator<ActivityManager.RunningAppProcessInfo> it = runningApps.iterator();
        while (true) {
            if (it.hasNext()) {
                ActivityManager.RunningAppProcessInfo procInfo = it.next();
                if (procInfo.pid == pid) {
                    processName = procInfo.processName;
                    break;
                }
            } else {
                break;
            }
        }
        runningApps.clear();
        return processName;
    }

    static {
        int sdkInt = Build.VERSION.SDK_INT;
        // From API 31 a PendingIntent must state its mutability, so both sets carry FLAG_MUTABLE
        // there.
        PENDING_INTENT_FLAGS_MUTABLE = sdkInt >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : 0;
        // E.g. on API 30 this is FLAG_UPDATE_CURRENT alone, and from API 31 FLAG_UPDATE_CURRENT |
        // FLAG_MUTABLE.
        PENDING_INTENT_FLAGS_UPDATE_CURRENT = sdkInt >= Build.VERSION_CODES.S
                ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;
    }
}
