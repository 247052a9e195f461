package com.common.upgrade.parser;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a T from JSON text that holds one object.
 */
public abstract class AbstractJsonParser<T> {

    /**
     * Throws JSONException when the text is not a single JSON object.
     */
    public T parse(String json) throws JSONException {
        return parse(new JSONObject(json));
    }

    protected abstract T parse(JSONObject jsonObject) throws JSONException;
}
