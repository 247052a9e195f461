/*
 * Binds ParserBase's type parameter to JSONObject; every insert variant returns 0 whatever its
 * arguments, and remove has no effect.
 */
package com.common.upgrade.parser.base;

import org.json.JSONObject;

public class JsonParser extends ParserBase<JSONObject> {
  public long insert(String key, String originVersion, String version) {
        return 0;
    }

    public long insertWithType(String key, String originVersion, String version, int type) {
        return 0;
    }

    public long insertFlagged(boolean flag, String key, String originVersion, String version) {
        return 0;
    }

    public void remove(String key) {
  }

}
