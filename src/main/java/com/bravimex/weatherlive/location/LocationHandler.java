/*
 * Provides one shared, eagerly created LocationHandler. Its setListener only writes a debug log
 * and does not keep the listener, and LocationListener declares no members.
 */
package com.bravimex.weatherlive.location;

import com.bravimex.weatherlive.core.location.util.AppLog;

public class LocationHandler {

    public static class LocationListener {
    }

    private static LocationHandler instance = new LocationHandler();

    public static LocationHandler getInstance() {
        return instance;
    }

    public void setListener(LocationListener locationListener) {
        AppLog.debug("LocationHandler", "setListener");
    }

}
