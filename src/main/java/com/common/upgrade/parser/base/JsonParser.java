package com.common.upgrade.parser.base;

import org.json.JSONObject;

public class JsonParser extends ParserBase<JSONObject> {
  public long insert(String name, String url, String extra) {
        return 0;
    }

    public long insertWithType(String name, String url, String extra, int type) {
        return 0;
    }

    public long insertFlagged(boolean flag, String name, String url, String extra) {
        return 0;
    }

    public void remove(String key) {
  }

}
