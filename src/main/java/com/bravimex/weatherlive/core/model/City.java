/*
 * Serializable record for one city: an id, a source and a type, a name, coordinates kept as
 * strings, a country with its id and code, three administrative levels each with an id, a time
 * zone, and a located flag. Setters fill it field by field, while copyFrom and clear replace or
 * blank all descriptive fields at once and leave the located flag untouched. getFullName joins the
 * name, the first administrative level and the country into a display string, skipping empty
 * parts. getId and getCityId both return the same field.
 */
package com.bravimex.weatherlive.core.model;

import android.text.TextUtils;

import java.io.Serializable;

public class City implements Serializable {
    /**
     * Fixed stream id, so serialized cities stay readable after compatible field changes; changing
     * it makes previously written objects fail to deserialize with InvalidClassException.
     */
    private static final long serialVersionUID = -4719465896719941478L;

    /**
     * A primitive that defaults to false; it is set only through setLocated.
     */
    private boolean located;
    private String sourceType;
    private String cityId;
    private String name;
    /**
     * Coordinates are stored as text, so any numeric parsing is left to callers.
     */
    private String latitude;
    private String longitude;
    private String country;
    private String countryId;
    private String countryCode;
    private String admin1;
    private String admin1Id;
    private String admin2;
    private String admin2Id;
    private String admin3;
    private String admin3Id;
    private String timezone;
    private String cityType;

    public City() {
    }

    /**
     * Alias of getCityId; both return the same field.
     */
    public String getId() {
        return this.cityId;
    }

    public String getCityId() {
        return this.cityId;
    }

    public void setCityId(String cityId) {
        this.cityId = cityId;
    }

    public String getSourceType() {
        return this.sourceType;
    }

    public void setSourceType(String sourceType) {
        this.sourceType = sourceType;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Joins the name, admin1 and country with " , ", skipping null or empty parts. For example,
     * "Paris", "Ile-de-France" and "France" give "Paris , Ile-de-France , France". With an empty
     * country the result is "Paris , Ile-de-France , ", and with all three empty it is "".
     */
    public String getFullName() {
        StringBuilder builder = new StringBuilder();

        if (!TextUtils.isEmpty(name)) {
            builder.append(name);
            builder.append(" , ");
        }
        // Only the first administrative level is used; admin2 and admin3 never appear in the full
        // name.
        if (!TextUtils.isEmpty(admin1)) {
            builder.append(admin1);
            builder.append(" , ");
        }
        if (!TextUtils.isEmpty(country)) {
            builder.append(country);
        }
        return builder.toString();
    }

    public String getLatitude() {
        return this.latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return this.longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getCountryCode() {
        return this.countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountry() {
        return this.country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getCountryId() {
        return this.countryId;
    }

    public void setCountryId(String countryId) {
        this.countryId = countryId;
    }

    public String getAdmin1() {
        return this.admin1;
    }

    public void setAdmin1(String admin1) {
        this.admin1 = admin1;
    }

    public String getAdmin2() {
        return this.admin2;
    }

    public void setAdmin2(String admin2) {
        this.admin2 = admin2;
    }

    public String getAdmin3() {
        return this.admin3;
    }

    public void setAdmin3(String admin3) {
        this.admin3 = admin3;
    }

    public String getAdmin1Id() {
        return this.admin1Id;
    }

    public void setAdmin1Id(String admin1Id) {
        this.admin1Id = admin1Id;
    }

    public String getAdmin2Id() {
        return this.admin2Id;
    }

    public void setAdmin2Id(String admin2Id) {
        this.admin2Id = admin2Id;
    }

    public String getAdmin3Id() {
        return this.admin3Id;
    }

    public void setAdmin3Id(String admin3Id) {
        this.admin3Id = admin3Id;
    }

    public String getTimezone() {
        return this.timezone;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public String getCityType() {
        return cityType;
    }

    public void setCityType(String cityType) {
        this.cityType = cityType;
    }

    @Override
    public String toString() {
        // Lists every descriptive field in a fixed order; null fields print as "null", and the
        // located flag is not included.
        return "cityId = " + this.cityId + "; " +
                "SourceType = " + this.sourceType + "; " +
                "name = " + this.name + "; " +
                "country = " + this.country + "; " +
                "countryID = " + this.countryId + "; " +
                "countryCode = " + this.countryCode + "; " +
                "admin1 = " + this.admin1 + "; " +
                "admin1ID = " + this.admin1Id + "; " +
                "admin2 = " + this.admin2 + "; " +
                "admin2ID = " + this.admin2Id + "; " +
                "admin3 = " + this.admin3 + "; " +
                "admin3ID = " + this.admin3Id + "; " +
                "latitude = " + this.latitude + "; " +
                "longitude = " + this.longitude + "; " +
                "timezone = " + this.timezone + "; " +
                "cityType = " + this.cityType;
    }

    /**
     * Copies every descriptive field from the given city but leaves this object's located flag
     * unchanged. Passing a null city throws a NullPointerException.
     */
    public void copyFrom(City city) {
        this.cityId = city.cityId;
        this.sourceType = city.sourceType;
        this.name = city.name;
        this.country = city.country;
        this.countryId = city.countryId;
        this.countryCode = city.countryCode;
        this.admin1 = city.admin1;
        this.admin1Id = city.admin1Id;
        this.admin2 = city.admin2;
        this.admin2Id = city.admin2Id;
        this.admin3 = city.admin3;
        this.admin3Id = city.admin3Id;
        this.latitude = city.latitude;
        this.longitude = city.longitude;
        this.timezone = city.timezone;
        this.cityType = city.cityType;
    }

    /**
     * Resets fields to empty strings rather than null, so later string concatenation and
     * TextUtils.isEmpty checks behave the same as for a never-filled field. The located flag is
     * left as it is.
     */
    public void clear() {
        this.cityId = "";
        this.sourceType = "";
        this.name = "";
        this.country = "";
        this.countryId = "";
        this.countryCode = "";
        this.admin1 = "";
        this.admin1Id = "";
        this.admin2 = "";
        this.admin2Id = "";
        this.admin3 = "";
        this.admin3Id = "";
        this.latitude = "";
        this.longitude = "";
        this.timezone = "";
        this.cityType = "";
    }

    /**
     * Independent of the descriptive fields: copyFrom and clear never change it.
     */
    public boolean isLocated() {
        return located;
    }

    public void setLocated(boolean located) {
        this.located = located;
    }
}
