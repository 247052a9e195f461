/*
 * Holds what TipNotifier needs for one notification: text title or title resource, content text,
 * small icon, background drawable and the city id for the tap intent.
 */
package com.bravimex.weatherlive.tips;

/**
 * 通知信息bean
 */
public class NotifyInfo {
    /**
     * This field has no setter, so it keeps its default of 0 and getTitleResId returns 0.
     * TipNotifier uses the text title when the value is 0.
     */
    private int titleResId;
    private int bgResId;
    /**
     * This is put into the detail-screen intent so the notification opens this city.
     */
    private String cityId;
    /**
     * The same drawable is used as the status-bar icon and as the base of the large icon.
     */
    private int smallIconRes;

    private String content;
    private String title;

    public int getBgResId() {
        return bgResId;
    }

    public void setBgResId(int bgResId) {
        this.bgResId = bgResId;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCityId() {
        return cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    /**
     * The large icon and located arguments are accepted but not stored, so they have no effect.
     */
    public void setLargeIconRes(int largeIconRes) {

    }

    public void setLocated(boolean located) {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getTitleResId() {
        return titleResId;
    }

    public int getSmallIconRes() {
        return smallIconRes;
    }

    public void setSmallIconRes(int smallIconRes) {
        this.smallIconRes = smallIconRes;
    }
}
