/*
 * Boolean remote config value, built only through fromJson from a JSON true or false.
 */
package com.bravimex.configelment;

import org.json.JSONObject;

public class BooleanElement extends BaseElement<Boolean> {
    private BooleanElement(Boolean value) {
        super(value);
    }

    /** Null when the item has no Boolean value. */
    public static BooleanElement fromJson(JSONObject param, boolean useGrayValue) {
        Object value = valueOf(param, useGrayValue);
        return value instanceof Boolean ? new BooleanElement((Boolean) value) : null;
    }

    /**
     * Unboxing cannot fail: the only constructor call passes an instance-checked Boolean.
     */
    public boolean isValue() {
        return getValue();
    }
}
