package com.common.upgrade.parser.base;

import org.json.JSONObject;

public class JsonParser extends ParserBase<JSONObject> {
  public long insert(String name, String url, String extra) {
        throw null;
    }

    public long insertWithType(String name, String url, String extra, int type) {
        throw null;
    }

    public long insertFlagged(boolean flag, String name, String url, String extra) {
        throw null;
    }

    public void remove(String key) {
        throw null;
  }

}
