/*
 * Empty abstract generic base; JsonParser binds its type parameter to JSONObject.
 */
package com.common.upgrade.parser.base;

public abstract  class ParserBase<T> {
}
