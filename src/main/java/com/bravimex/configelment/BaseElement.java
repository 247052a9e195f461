package com.bravimex.configelment;

import org.json.JSONObject;

/**
 * One remote config value. A config item is {"param": <field>, "value": ..., "grayValue": ...}; "grayValue"
 * is read instead of "value" on gray-release devices.
 */
public abstract class BaseElement<T> {
    private final T value;

    protected BaseElement(T value) {
        this.value = value;
    }

    /** The item's value for this device, or null when the item has none. */
    protected static Object valueOf(JSONObject param, boolean useGrayValue) {
        // opt gives null for a missing field. A JSON null comes back as JSONObject.NULL, which
        // every subclass rejects.
        return param.opt(useGrayValue ? "grayValue" : "value");
    }

    public T getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
