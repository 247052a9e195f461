/*
 * Contract that TaskCaller drives: execute for the body Reader, then cancel or release.
 */
package com.bravimex.weatherlive.core.service.net;

import java.io.IOException;
import java.io.Reader;

public interface Task {

    String TAG = createTag();

    static String createTag() {
        return Task.class.getName();
    }

    Reader execute() throws IOException;

    String name();

    void cancel();

    void release();
}
