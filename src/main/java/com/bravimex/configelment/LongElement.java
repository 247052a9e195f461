/*
 * Long remote config value built by fromJson from any JSON number.
 */
package com.bravimex.configelment;

import org.json.JSONObject;

public class LongElement extends BaseElement<Long> {
    private LongElement(Long value) {
        super(value);
    }

    /** Null when the item has no Long value. */
    public static LongElement fromJson(JSONObject param, boolean useGrayValue) {
        Object value = valueOf(param, useGrayValue);
        // longValue drops a fraction, so 7.5 gives 7.
        return value instanceof Number ? new LongElement(((Number) value).longValue()) : null;
    }
}
