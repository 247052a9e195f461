/*
 * Reads and writes the UUID class as a JSON object with "sessionId" and "uuid" string fields for
 * LoganSquare; parse returns null when the input does not start with an object.
 */
package com.common.upgrade.jwt.token.core;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class UUID$$JsonObjectMapper extends JsonMapper<UUID> {
  @Override
  public UUID parse(JsonParser jp) throws IOException {
    UUID instance = new UUID();
    // A fresh parser has no current token yet, so it is advanced once before the check for the
    // opening brace.
    if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      parseField(instance, fieldName, jp);
      jp.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(UUID instance, String fieldName, JsonParser jp) throws IOException {
    // Any other field name is ignored here and then skipped by the caller's skipChildren.
    if ("sessionId".equals(fieldName)) {
      instance.setSessionId(jp.getValueAsString(null));
    } else if ("uuid".equals(fieldName)) {
      instance.setUuid(jp.getValueAsString(null));
    }
  }

  @Override
  public void serialize(UUID object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }

    // Null fields are written as explicit JSON nulls, e.g. {"sessionId":null,"uuid":"u1"}, so both
    // keys always appear.
    if (object.getSessionId() != null) {
      jgen.writeStringField("sessionId", object.getSessionId());
    } else {
      jgen.writeFieldName("sessionId");
      jgen.writeNull();
    }

    if (object.getUuid() != null) {
      jgen.writeStringField("uuid", object.getUuid());
    } else {
      jgen.writeFieldName("uuid");
      jgen.writeNull();
    }

    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }
}
