/*
 * Envelope for a reply made of an integer code, a message and a typed data payload, mapped to the
 * JSON keys code, message and data with nulls written out. ApiClient also builds instances
 * directly with negative codes to report local failures.
 */
package com.common.upgrade.jwt.net;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * 请求结果。
 */
@JsonObject(
    serializeNullCollectionElements = true,
    serializeNullObjects = true
)
public class UFOResult<T> {

    public UFOResult() {}
    /**
     * Used for locally built failures, where data stays null.
     */
    public UFOResult(int code, String message) {
        this.message = message;
        this.code = code;
    }

    @JsonField(name = "code")
    private int code;

    @JsonField(name = "data")
    private T data;

    @JsonField(name = "message")
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public T getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }
}
