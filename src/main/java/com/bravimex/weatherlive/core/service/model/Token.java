/*
 * Single-field model carrying the jwt string that Token$$JsonObjectMapper reads from and writes to
 * JSON; it is null until set.
 */
package com.bravimex.weatherlive.core.service.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

@JsonObject(serializeNullObjects = true, serializeNullCollectionElements = true)
public class Token {

    @JsonField(name = "jwt")
    private String jwt;

    public String getJwt() {
        return jwt;
    }

    public void setJwt(String jwt) {
        this.jwt = jwt;
    }
}
