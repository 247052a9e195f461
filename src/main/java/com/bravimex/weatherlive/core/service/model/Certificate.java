/*
 * Holds the two strings, sessionId and uuid, that Certificate$$JsonObjectMapper reads from and
 * writes to JSON; both start null and stay null until set.
 */
package com.bravimex.weatherlive.core.service.model;

import com.bluelinelabs.logansquare.annotation.JsonField;
import com.bluelinelabs.logansquare.annotation.JsonObject;

/**
 * serializeNullObjects makes an unset value appear in the output as a null field instead of being
 * left out.
 */
@JsonObject(serializeNullObjects = true, serializeNullCollectionElements = true)
public class Certificate {

    @JsonField(name = "sessionId")
    private String sessionId;

    @JsonField(name = "uuid")
    private String uuid;

    public String getSessionId() {
        return sessionId;
    }

    public String getUuid() {
        return uuid;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }
}
