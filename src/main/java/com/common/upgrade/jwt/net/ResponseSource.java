/*
 * Source of an HTTP response body: openReader yields the body as text, and close releases what the
 * source holds.
 */
package com.common.upgrade.jwt.net;

import java.io.IOException;
import java.io.Reader;

/**
 * HTTP Response Source 接口。
 */
public interface ResponseSource {

    public final String TAG = createTag();

    Reader openReader() throws IOException;
    void close();

    static String createTag() {
        return ResponseSource.class.getName();
    }
}
