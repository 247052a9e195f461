/*
 * Mutable latitude/longitude pair, both 0.0 until set; SavedLocation copies it when saving and
 * measures against it in isNear.
 */
package com.bravimex.weatherlive.location;

/**
 * 定位信息的实体类，存储了经纬度信息
 */

public class LocationBean {
    private double latitude;
    private double longitude;

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "LocationBean{" +
                "latitude=" + latitude +
                ", longitude=" + longitude +
                '}';
    }
}
