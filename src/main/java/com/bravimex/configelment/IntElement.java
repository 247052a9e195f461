/*
 * Integer remote config value built by fromJson from any JSON number.
 */
package com.bravimex.configelment;

import org.json.JSONObject;

public class IntElement extends BaseElement<Integer> {
    private IntElement(Integer value) {
        super(value);
    }

    /** Null when the item has no Integer value. */
    public static IntElement fromJson(JSONObject param, boolean useGrayValue) {
        Object value = valueOf(param, useGrayValue);
        // intValue drops a fraction, so 2.9 gives 2, and a long past int range keeps only its low
        // 32 bits.
        return value instanceof Number ? new IntElement(((Number) value).intValue()) : null;
    }
}
