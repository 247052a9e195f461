/*
 * Callback that consumes a whole process output stream, with the stream id telling the streams
 * apart.
 */
package com.bravimex.weatherlive.speed;

import java.io.BufferedReader;
import java.io.IOException;

public interface StreamLineListener {
	void readStream(String streamId, BufferedReader reader) throws IOException;
}
