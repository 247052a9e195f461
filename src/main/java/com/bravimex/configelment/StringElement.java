/*
 * String remote config value; fromJson keeps only a JSON string.
 */
package com.bravimex.configelment;

import org.json.JSONObject;

public class StringElement extends BaseElement<String> {
    private StringElement(String value) {
        super(value);
    }

    /** Null when the item has no String value. */
    public static StringElement fromJson(JSONObject param, boolean useGrayValue) {
        Object value = valueOf(param, useGrayValue);
        // A number such as 5 is not a String and gives null, not "5".
        return value instanceof String ? new StringElement((String) value) : null;
    }
}
