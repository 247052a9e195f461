package app.netconfig;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * An HTTP GET job run on a shared thread pool; its result (the body, or "" on any failure) is handed to the
 * Callback on the main thread.
 */
public abstract class BaseHttpTask {
    /**
     * A cached pool starts a new thread whenever all threads are busy, so one slow GET never holds
     * up another task.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private final Callback callback;
    /**
     * The code of the most recent answer, or 0 before any. It is written on a pool thread and read
     * by isNotFound on any thread, so it is volatile.
     */
    private volatile int status;

    protected BaseHttpTask(Callback callback) {
        this.callback = callback;
    }

    /** Runs on the pool; the returned text goes to the Callback. */
    protected abstract String fetch() throws Exception;

    public void executeOnThreadPool() {
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        POOL.execute(new Runnable() {
            @Override
            public void run() {
                // The callback gets this empty string when fetch throws.
                String data = "";
                try {
                    data = fetch();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                final String result = data;
                // The callback always runs on the main thread, whether fetch succeeded or failed.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        });
    }

    /** True when the last answer was HTTP 404. */
    public boolean isNotFound() {
        return status == HttpURLConnection.HTTP_NOT_FOUND;
    }

    /** The body of a GET of url, or "" when the answer is not 200. */
    protected String get(String url) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            status = connection.getResponseCode();
            // Any other code, 204 included, gives "" without reading the body.
            if (status != HttpURLConnection.HTTP_OK) {
                return "";
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    out.write(buffer, 0, n);
                }
            }
            // The body is decoded as UTF-8, whatever charset the server names.
            return out.toString("UTF-8");
        } finally {
            // This runs on every path, including the early "" return.
            connection.disconnect();
        }
    }

    public interface Callback {
        void onResult(String data);
    }
}
