/*
 * Pairs an ad type with a unit id; AdManager builds one load task from each entry. Two configs are
 * equal when both type and id match, with two null ids counted as equal. hashCode combines the
 * same two fields.
 */
package com.bravimex.weatherlive.ads;

public class AdConfig {
    private AdType type;
    private String adId;

    public AdConfig(AdType type, String adId) {
        this.type = type;
        this.adId = adId;
    }


    public String getAdId() {
        return adId;
    }

    public AdType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        AdConfig adConfig = (AdConfig) o;

        if (type != adConfig.type) return false;
        return adId != null ? adId.equals(adConfig.adId) : adConfig.adId == null;

    }

    @Override
    public int hashCode() {
        int result = type != null ? type.hashCode() : 0;
        result = 31 * result + (adId != null ? adId.hashCode() : 0);
        return result;
    }
}
