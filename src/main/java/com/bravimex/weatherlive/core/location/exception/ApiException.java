package com.bravimex.weatherlive.core.location.exception;

/**
 * Unchecked error that carries a numeric result code with its message.
 */
public class ApiException extends IllegalAccessError {
    /**
     * Copied into UFOResult by the request parsers.
     */
    private int code;

    public ApiException(int code, String message) {
        super(message);
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
