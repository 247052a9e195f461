/*
 * Reads and writes Certificate objects as JSON through Jackson's streaming parser and generator,
 * for the LoganSquare library. parse walks one JSON object and passes each field to parseField,
 * which fills sessionId and uuid and ignores any other key. serialize writes both fields, and a
 * missing value is written as an explicit JSON null.
 */
package com.bravimex.weatherlive.core.service.model;

import com.bluelinelabs.logansquare.JsonMapper;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class Certificate$$JsonObjectMapper extends JsonMapper<Certificate> {
  @Override
  public Certificate parse(JsonParser jsonParser) throws IOException {
    Certificate instance = new Certificate();
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    // Anything other than an object, such as an array or a bare value, is skipped and gives null
    // instead of an empty Certificate.
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // Skips the nested content of an unknown object or array value so the loop resumes at the
      // next field name; scalar values are unaffected.
      jsonParser.skipChildren();
    }
    return instance;
  }

  @Override
  public void parseField(Certificate instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("sessionId".equals(fieldName)) {
      instance.setSessionId(jsonParser.getValueAsString(null));
    } else if ("uuid".equals(fieldName)) {
      instance.setUuid(jsonParser.getValueAsString(null));
    }
  }

  @Override
  public void serialize(Certificate object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    if (object.getSessionId() != null) {
      jsonGenerator.writeStringField("sessionId", object.getSessionId());
    } else {
      jsonGenerator.writeFieldName("sessionId");
      jsonGenerator.writeNull();
    }
    if (object.getUuid() != null) {
      jsonGenerator.writeStringField("uuid", object.getUuid());
    } else {
      jsonGenerator.writeFieldName("uuid");
      jsonGenerator.writeNull();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
