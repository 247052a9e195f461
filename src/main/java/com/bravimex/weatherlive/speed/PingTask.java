/*
 * Pings one host once as a shell command and reports the round trip in whole milliseconds. execute
 * starts the process and two StreamReaderThreads, one per output stream, which call back into
 * readStream. The stdout reader parses the time into latency, and execute copies it into the
 * result once the process and that reader have finished.
 */
package com.bravimex.weatherlive.speed;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.location.util.executor.TaskExecutor;

public class PingTask implements TaskExecutor.Job<PingResult>, StreamLineListener {
	private static final String LOG_TAG = PingTask.class.getName();

	/**
	 * Created together with the address, so a failed ping still returns a result that names the
	 * host.
	 */
	private PingResult result;

	private String address;

	/**
	 * Written on the stdout reader thread and read after that thread ends. It stays 0 if no time
	 * line was parsed.
	 */
	private int latency;

	public PingTask(String address) {
		this.address = address;
		result = new PingResult();
		result.address = address;
	}

	@Override
	public void readStream(String streamId, BufferedReader reader) throws IOException {
		String line;
		Matcher pingTimeMatcher;

		if ("tag_input_stream".equals(streamId)) {
			// Matches e.g. "time=12.7 ms": group 1 is "12.7", which becomes 12 when the float is
			// cut to an int. When several lines match, the last one wins.
			Pattern pattern = Pattern.compile("time=(\\d+(\\.\\d+)?) ms");

			while ((line = reader.readLine()) != null) {
				pingTimeMatcher = pattern.matcher(line);
				if (pingTimeMatcher.find()) {
					String timeStr = pingTimeMatcher.group(1);
					int time = Float.valueOf(timeStr).intValue();
					latency = time;
					AppLog.infoFormat(LOG_TAG, ">>>>>>>> time: %s[%d] <<<<<<<<", timeStr, time);
				}

				AppLog.infoFormat(LOG_TAG, ">>> %s", line);
			}
		} else if ("tag_error_stream".equals(streamId)) {
			while ((line = reader.readLine()) != null) {
				AppLog.infoFormat(LOG_TAG, ">>> %s", line);
			}
		}
	}

	@Override
	public PingResult execute(TaskExecutor.TaskContext taskContext) {
		AppLog.infoFormat(LOG_TAG, "==> SPEED thread running, address: %s", address);

		// -c 1 sends one packet, and -w 1 caps the whole run at one second.
		String cmd = String.format(Locale.ENGLISH, "ping -c 1 -w 1 %s", address);
		Runtime runtime = Runtime.getRuntime();
		Process process = null;
		try {
			process = runtime.exec(cmd);
			Thread errorThread = new StreamReaderThread("tag_error_stream",
					process.getErrorStream(), this);
			Thread inputThread = new StreamReaderThread("tag_input_stream",
					process.getInputStream(), this);
			errorThread.start();
			inputThread.start();

			// waitFor does not wait for the reader threads, so the stdout reader is joined before
			// latency is read.
			int status = process.waitFor();
			inputThread.join();
			// A non-zero exit status means no reply and gives -1; exit 0 with no parsed time line
			// gives 0.
			result.elapsedTime = (status == 0 ? latency : -1);
			AppLog.infoFormat(LOG_TAG, "==> SPEED thread finish, result: %d, elapsed: %d",
					status, result.elapsedTime);
		} catch (InterruptedException | IOException e) {
			e.printStackTrace();
			result.elapsedTime = -1;
		}
		return result;
	}
}
