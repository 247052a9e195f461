/*
 * Double remote config value; fromJson accepts any JSON number and widens it, so 3 becomes 3.0.
 */
package com.bravimex.configelment;

import org.json.JSONObject;

public class DoubleElement extends BaseElement<Double> {
    private DoubleElement(Double value) {
        super(value);
    }

    /** Null when the item has no Double value. */
    public static DoubleElement fromJson(JSONObject param, boolean useGrayValue) {
        Object value = valueOf(param, useGrayValue);
        // A quoted "3" is a String, not a Number, and yields null.
        return value instanceof Number ? new DoubleElement(((Number) value).doubleValue()) : null;
    }
}
