package com.bravimex.weatherlive.core.report;

/**
 * One place of a place-lookup response, as YahooResponseParser reads it. Every area object is
 * created here and never null; clear and copyFrom change their fields, not the objects.
 */
public class PlaceInfo {
    public String woeid;
    public String name;
    public String latitude;
    public String longitude;
    public String timezone;

    public final Area placeType = new Area();
    public final Area country = new Area();
    public final Area admin1 = new Area();
    public final Area admin2 = new Area();
    public final Area admin3 = new Area();
    public final Area locality1 = new Area();
    public final Area locality2 = new Area();

    /**
     * A named area the place lies in (or its place type): code, woeid, type and name as given.
     */
    public static class Area {
        public String code;
        public String woeid;
        public String type;
        public String name;

        /**
         * Copies the field values, so the two areas stay separate objects afterwards.
         */
        void copyFrom(Area other) {
            code = other.code;
            woeid = other.woeid;
            type = other.type;
            name = other.name;
        }

        @Override
        public String toString() {
            return name + "(code=" + code + ", woeid=" + woeid + ", type=" + type + ")";
        }
    }

    /**
     * copyFrom pairs areas by index, so both sides must use this order. An area left out here is
     * neither copied nor cleared.
     */
    private Area[] areas() {
        return new Area[]{placeType, country, admin1, admin2, admin3, locality1, locality2};
    }

    public void clear() {
        // A fresh instance has every string null, so this nulls all fields but keeps the same Area
        // objects.
        copyFrom(new PlaceInfo());
    }

    public void copyFrom(PlaceInfo other) {
        woeid = other.woeid;
        name = other.name;
        latitude = other.latitude;
        longitude = other.longitude;
        timezone = other.timezone;
        Area[] mine = areas();
        Area[] theirs = other.areas();
        for (int i = 0; i < mine.length; i++) {
            mine[i].copyFrom(theirs[i]);
        }
    }

    @Override
    public String toString() {
        return "PlaceInfo{woeid=" + woeid + ", name=" + name + ", lat=" + latitude + ", lon=" + longitude
                + ", timezone=" + timezone + ", placeType=" + placeType + ", country=" + country + ", admin1=" + admin1
                + ", admin2=" + admin2 + ", admin3=" + admin3 + ", locality1=" + locality1 + ", locality2=" + locality2 + "}";
    }
}
