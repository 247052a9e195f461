/*
 * A thread wraps one process output stream in a buffered reader and hands it to a listener on this
 * thread. The readers are closed when the listener returns or throws an IOException. With a null
 * listener, the stream is closed without being read.
 */
package com.bravimex.weatherlive.speed;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public class StreamReaderThread extends Thread {

	private String tagName;

	private InputStream stream;

	private StreamLineListener listener;

	public StreamReaderThread(String tagName, InputStream stream, StreamLineListener listener) {
		this.tagName = tagName;
		this.stream = stream;
		this.listener = listener;
	}

	@Override
	public void run() {
		InputStreamReader streamReader = null;
		BufferedReader bufferedReader = null;
		try {
			streamReader = new InputStreamReader(this.stream);
			bufferedReader = new BufferedReader(streamReader);

			if (this.listener != null) {
				this.listener.readStream(this.tagName, bufferedReader);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (streamReader != null) {
					streamReader.close();
				}
				if (bufferedReader != null) {
					bufferedReader.close();
				}
			} catch (IOException e1) {
				e1.printStackTrace();
			}
		}
	}
}
