/*
 * Converts UFOResult<T> between JSON and objects with Jackson's streaming parser and generator.
 * The data field is delegated to a mapper for T that is resolved through LoganSquare at
 * construction. Fields that are missing or unknown are skipped when parsing, while serializing
 * writes all three keys.
 */
package com.common.upgrade.jwt.net;

import com.bluelinelabs.logansquare.JsonMapper;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.bluelinelabs.logansquare.util.SimpleArrayMap;
import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonToken;

import java.io.IOException;

public final class UFOResult$$JsonObjectMapper<T> extends JsonMapper<UFOResult<T>> {
  private final JsonMapper<T> dataMapper;

  /**
   * This mapper registers itself in the store before resolving the data mapper, so a lookup for
   * the same parameterized type during that resolution finds this instance.
   */
  public UFOResult$$JsonObjectMapper(ParameterizedType pType, ParameterizedType dataType, SimpleArrayMap<ParameterizedType, JsonMapper> typeMapperStore) {
    typeMapperStore.put(pType, this);
    this.dataMapper = LoganSquare.mapperFor(dataType, typeMapperStore);
  }

  /**
   * Returns null unless the top-level value is an object. Absent keys leave code at 0 and data and
   * message at null.
   */
  public UFOResult<T> parse(JsonParser jsonParser) throws IOException {
    UFOResult<T> instance = new UFOResult<T>();
    // A freshly created parser has no current token yet, so it is advanced once.
    if (jsonParser.getCurrentToken() == null) {
      jsonParser.nextToken();
    }
    if (jsonParser.getCurrentToken() != JsonToken.START_OBJECT) {
      jsonParser.skipChildren();
      return null;
    }
    while (jsonParser.nextToken() != JsonToken.END_OBJECT) {
      String fieldName = jsonParser.getCurrentName();
      jsonParser.nextToken();
      parseField(instance, fieldName, jsonParser);
      // For an unknown key whose value is an object or array, skipChildren moves past its
      // contents; after a consumed or scalar value it does nothing.
      jsonParser.skipChildren();
    }
    return instance;
  }

  public void parseField(UFOResult<T> instance, String fieldName, JsonParser jsonParser) throws IOException {
    if ("code".equals(fieldName)) {
      // getValueAsInt converts numeric strings such as "7" to 7, and a value that cannot be
      // converted becomes 0.
      instance.setCode(jsonParser.getValueAsInt());
    } else if ("data".equals(fieldName)) {
      instance.setData(dataMapper.parse(jsonParser));
    } else if ("message".equals(fieldName)) {
      instance.setMessage(jsonParser.getValueAsString(null));
    }
  }

  /**
   * Writes code, data and message every time, with explicit nulls for a missing data or message.
   * When writeStartAndEnd is false, the fields go into an object the caller has already opened.
   */
  public void serialize(UFOResult<T> object, JsonGenerator jsonGenerator, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jsonGenerator.writeStartObject();
    }
    jsonGenerator.writeNumberField("code", object.getCode());
    T data = object.getData();
    jsonGenerator.writeFieldName("data");
    if (data != null) {
      dataMapper.serialize(data, jsonGenerator, true);
    } else {
      jsonGenerator.writeNull();
    }
    if (object.getMessage() != null) {
      jsonGenerator.writeStringField("message", object.getMessage());
    } else {
    jsonGenerator.writeFieldName("message");
      jsonGenerator.writeNull();
    }
    if (writeStartAndEnd) {
      jsonGenerator.writeEndObject();
    }
  }
}
