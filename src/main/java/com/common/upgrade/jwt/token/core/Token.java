package com.common.upgrade.jwt.token.core;

/**
 * The data of the token call: the JWT, JSON field "jwt" (see Token$$JsonObjectMapper).
 */
public class Token {
    /**
     * Named token here, but read from the JSON field "jwt".
     */
    private String token;

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
