/*
 * Converts Token objects to and from JSON for LoganSquare: parse steps through one JSON object and
 * hands each field to parseField, which keeps only jwt, and serialize writes jwt, as an explicit
 * null when unset.
 */
package com.bravimex.weatherlive.core.service.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Token$$JsonObjectMapper extends JsonMapper<Token> {
  @Override
  public Token parse(JsonParser jsonParser) throws IOException {
    Token instance = new Token();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // A non-object value is skipped and yields null rather than an empty Token.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Token instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("jwt".equals(fieldName)) {
      // getValueAsString(null) turns a JSON null into a null jwt.
      instance.setJwt(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Token object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    // With false, only the field is written, for embedding in an object opened elsewhere.
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getJwt() != null) {
      jsonGenerator.writeStringField("jwt", object.getJwt());
    } else {
      jsonGenerator.writeFieldName("jwt");
      jsonGenerator.writeNull();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
