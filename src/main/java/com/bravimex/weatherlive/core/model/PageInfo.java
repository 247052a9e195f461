package com.bravimex.weatherlive.core.model;

/**
 * A saved city as city_view lists it: its row id (the page index), sort id, city id, name, time
 * zone, and the current and located flags. Both flags start false, and nothing in this class
 * enforces how they combine.
 */
public class PageInfo {
    private String cityId;
    private String cityName;

    private int pageIndex;
    private int sortId;
    private String timeZone;
    private boolean current = false;
    private boolean located = false;

    public String getCityId() {
        return cityId;
    }

    public String getCityName() {
        return cityName;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public int getSortId() {
        return sortId;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public boolean isCurrent() {
        return current;
    }

    public boolean isLocated() {
        return located;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public void setCityName(String cityName) {
        this.cityName = cityName;
    }

    public void setCurrent(boolean current) {
        this.current = current;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public void setLocated(boolean located) {
        this.located = located;
    }

    public void setSortId(int sortId) {
        this.sortId = sortId;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }
}
