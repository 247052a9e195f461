/*
 * Reads and writes the Token class as a JSON object with a single "jwt" string field, for the
 * LoganSquare library.
 */
package com.common.upgrade.jwt.token.core;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Token$$JsonObjectMapper extends JsonMapper<Token> {
  @Override
  public Token parse(JsonParser jp) throws IOException {
    Token instance = new Token();
    if (jp.getCurrentToken() == null) {
      jp.nextToken();
    }
    if (jp.getCurrentToken() != JsonToken.START_OBJECT) {
      jp.skipChildren();
      return null;
    }
    // Each pass reads a field name, steps to its value and hands it to parseField; skipChildren
    // then jumps past any nested object or array, so unknown structured fields do not derail the
    // loop.
    while (jp.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jp.getCurrentName();
      jp.nextToken();
      parseField(instance, fieldName, jp);
      jp.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Token instance, String fieldName, JsonParser jp) throws IOException {
    if ("jwt".equals(fieldName)) {
      instance.setToken(jp.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Token object, JsonGenerator jgen, boolean writeStartAndEnd) throws IOException {
    // writeStartAndEnd decides whether the braces are written here; a null token is still emitted,
    // giving {"jwt":null}.
    if (writeStartAndEnd) {
      jgen.writeStartObject();
    }

    if (object.getToken() != null) {
      jgen.writeStringField("jwt", object.getToken());
    } else {
      jgen.writeFieldName("jwt");
      jgen.writeNull();
    }

    if (writeStartAndEnd) {
      jgen.writeEndObject();
    }
  }
}
