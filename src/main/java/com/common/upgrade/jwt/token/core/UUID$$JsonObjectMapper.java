package com.common.upgrade.jwt.token.core;

import c.b.a.a.d_2;
import c.b.a.a.g;
import c.b.a.a.j;

import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class UUID$$JsonObjectMapper extends JsonMapper<UUID> {
  @Override
  public UUID parse(g jp) throws IOException {
    UUID instance = new UUID();
    if (jp.f() == null) {
      jp.N();
    }
    if (jp.f() != j.START_OBJECT) {
      jp.O();
      return null;
    }
    while (jp.N() != j.END_OBJECT) {
      String fieldName = jp.e();
      jp.N();
      parseField(instance, fieldName, jp);
      jp.O();
    }
    return instance;
  }

  @Override
  public void parseField(UUID instance, String fieldName, g jp) throws IOException {
    if ("sessionId".equals(fieldName)) {
      instance.a(jp.L(null));
    } else if ("uuid".equals(fieldName)) {
      instance.b(jp.L(null));
    }
  }

  @Override
  public void serialize(UUID object, d_2 jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.G();
    }

    if (object.a() != null) {
      jgen.L("sessionId", object.a());
    } else {
      jgen.h("sessionId");
      jgen.l();
    }

    if (object.b() != null) {
      jgen.L("uuid", object.b());
    } else {
      jgen.h("uuid");
      jgen.l();
    }

    if (writeStartAndEnd) {
      jgen.g();
    }
  }
}
