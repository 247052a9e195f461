package com.common.upgrade.jwt.token.core;

import c.b.a.a.d_2;
import c.b.a.a.g;
import c.b.a.a.j;

import com.bluelinelabs.logansquare.JsonMapper;

import java.io.IOException;

public final class Token$$JsonObjectMapper extends JsonMapper<Token> {
  @Override
  public Token parse(g jp) throws IOException {
    Token instance = new Token();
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
  public void parseField(Token instance, String fieldName, g jp) throws IOException {
    if ("jwt".equals(fieldName)) {
      instance.a(jp.L(null));
    }
  }

  @Override
  public void serialize(Token object, d_2 jgen, boolean writeStartAndEnd) throws IOException {
    if (writeStartAndEnd) {
      jgen.G();
    }

    if (object.a() != null) {
      jgen.L("jwt", object.a());
    } else {
      jgen.h("jwt");
      jgen.l();
    }

    if (writeStartAndEnd) {
      jgen.g();
    }
  }
}
