/*
 * Sends one HTTP GET or POST described by a TaskOption through an Apache HttpClient and returns a
 * UTF-8 Reader over the response body. execute builds the request and stores it in the request
 * field so cancel can abort it from another thread. It then checks the status and the jwt-status
 * header. getHttpReaderStream unwraps gzip, found either from Content-Encoding or from the body's
 * first two bytes. release shuts down the client's connection manager, and execute calls it itself
 * on a non-200 status or a rejected jwt-status.
 */
package com.bravimex.weatherlive.core.service.net.apache;

import android.text.TextUtils;

import com.bravimex.weatherlive.core.location.exception.ApiException;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.service.net.Task;
import com.bravimex.weatherlive.core.service.net.TaskOption;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.protocol.HTTP;

public class ApacheTask implements Task {
    private static final int TIMEOUT_CONNECTION = 30000;
    private static final int TIMEOUT_SOCKET = 30000;

    public static final String NAME = "Apache".toLowerCase();

    private TaskOption option;
    private HttpClient client;
    /**
     * Request in flight; set by execute, then aborted and cleared by cancel.
     */
    private HttpRequestBase request;

    /**
     * An https scheme, matched case-insensitively, gets the client from getHttpClient. Any other
     * scheme gets a plain DefaultHttpClient with the same two 30 s timeouts. The option and its
     * scheme must be non-null.
     */
    public ApacheTask(TaskOption option) {
        this.option = option;
        this.client = ApacheTask.getHttpClient();

        if (option.getScheme().equalsIgnoreCase("https")) {
            this.client = ApacheTask.getHttpClient();
        } else {
            // create HttpParams to set timeout values.
            HttpParams httpParameters = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(httpParameters, TIMEOUT_CONNECTION);
            HttpConnectionParams.setSoTimeout(httpParameters, TIMEOUT_SOCKET);

            this.client = new DefaultHttpClient(httpParameters);
        }
    }

    /**
     * Builds an HTTP/1.1 client with UTF-8 content charset, http on port 80 and https on 443,
     * backed by a ThreadSafeClientConnManager. If any step throws, it falls back to a bare
     * DefaultHttpClient without these settings or timeouts.
     */
    public static HttpClient getHttpClient() {
        HttpClient httpClient = null;
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);

            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);

            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));

            ClientConnectionManager ccm = new ThreadSafeClientConnManager(params, registry);
            // params is the same object handed to DefaultHttpClient below, so timeouts set after
            // the manager is built still reach the client.
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_CONNECTION);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT_SOCKET);

            httpClient = new DefaultHttpClient(ccm, params);
        } catch (Exception e) {
            httpClient = new DefaultHttpClient();
        }
        return httpClient;
    }

    /**
     * convert 2 byte to short
     */
    private int getShort(byte[] buf) {
        // & binds tighter than |, so bytes 0x1f, 0x8b give 0x1f00 | 0x8b = 0x1f8b. A negative
        // first byte sign-extends to a negative result, which never equals that value.
        return (((buf[0] << 8) | buf[1] & 0xff));
    }

    /**
     * True only when a Content-Encoding value, lower-cased, contains "gzip", so "x-gzip" also
     * counts. A null entity, or a missing or empty header, gives false.
     */
    private boolean isGzipContentEncoding(HttpEntity entity) {
        if (entity == null || entity.getContentEncoding() == null || TextUtils.isEmpty(entity.getContentEncoding().getValue()) || !entity.getContentEncoding().getValue().toLowerCase().contains("gzip")) {
            return false;
        }
        return true;
    }

    /**
     * Form-encodes the parameters as UTF-8 for a POST. Returns null for other methods, an empty
     * map or an encoding failure, and execute then sends the POST without a body.
     */
    public HttpEntity body() {
        Map<String, String> params = this.option.getParameters();

        if (this.option.getMethod() == TaskOption.METHOD.POST && params.size() > 0) {
            List<NameValuePair> formParams = new ArrayList<NameValuePair>();
            for (String key : params.keySet()) {
                String value = params.get(key);
                formParams.add(new BasicNameValuePair(key, value));
            }

            try {
                return new UrlEncodedFormEntity(formParams, HTTP.UTF_8);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void cancel() {
        // Clearing the field after abort makes a second cancel a no-op.
        if (this.request != null && !this.request.isAborted()) {
            this.request.abort();
            this.request = null;
        }
    }

    @Override
    public Reader execute() throws IOException {
        Reader reader = null;
        StringBuilder requestPaths = new StringBuilder();
        List<String> paths = this.option.getPaths();
        if (paths != null && paths.size() > 0) {
            for (String item : paths) {
                requestPaths.append(item).append("/");
            }
            requestPaths.deleteCharAt(requestPaths.length() - 1);
        }
        // A local copy, so a cancel() on another thread that clears the field cannot null it here.
        HttpRequestBase request;
        // The option's method alone decides GET or POST, so a POST without parameters still goes
        // out as a POST.
        if (this.option.getMethod() == TaskOption.METHOD.POST) {
            HttpPost post = new HttpPost(this.option.uri());
            HttpEntity entity = body();
            if (entity != null) {
                post.setEntity(entity);
            }
            request = post;
        } else {
            request = new HttpGet(this.option.uri());
        }
        this.request = request;

        Map<String, String> headers = this.option.getHeaders();
        // Accept-Encoding is sent only when the option has at least one header. Without it, gzip
        // can still be detected later from the body bytes.
        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                request.addHeader(key, headers.get(key));
            }
            request.addHeader("Accept-Encoding", "gzip,deflate");
        }
        AppLog.infoFormat(TAG, "<<<execute>>> <HttpClient> Request{method=%s, url=%s}", request.getMethod(), request.getURI().toString());
        HttpResponse response = client.execute(request);
        StatusLine status = response.getStatusLine();
        int statusCode = status.getStatusCode();
        // Only exactly 200 succeeds. Any other status, other 2xx codes included, releases the
        // client and returns null instead of throwing.
        if (statusCode == HttpURLConnection.HTTP_OK) {
            int headerStatus = 0;
            String headerMessage = null;
            if (response.getHeaders("jwt-status") != null && response.getHeaders("jwt-status").length > 0) {
                headerStatus = Integer.valueOf(response.getHeaders("jwt-status")[0].getValue());
            }
            if (response.getHeaders("jwt-message") != null && response.getHeaders("jwt-message").length > 0) {
                headerMessage = response.getHeaders("jwt-message")[0].getValue();
            }
            AppLog.infoFormat(TAG, "==> Header[%d, %s]", headerStatus, headerMessage);

            // Integer division truncates toward zero, so headerStatus / -1000 is 1 for -1000
            // through -1999 (-1500 / -1000 = 1), but 0 for -999 and 2 for -2000. That is why -999
            // is tested on its own.
            if (headerStatus == -999 || headerStatus / -1000 == 1) {
                this.release();
                throw new ApiException(-4000, headerMessage);
            }

            reader = getHttpReaderStream(response);
        } else {
            this.release();
        }

        return reader;
    }

    /**
     * return Reader
     */
    protected Reader getHttpReaderStream(HttpResponse response) throws IOException {
        // Assumes the response has an entity. The declared encoding is checked first, and the
        // bytes are sniffed only when it doesn't say gzip.
        InputStream inputStream = response.getEntity().getContent();
        if (isGzipContentEncoding(response.getEntity())) {
            AppLog.info(TAG, "ContentEncoding:gzip by headerContentEncoding");
            GZIPInputStream gs = new GZIPInputStream(inputStream);
            return new InputStreamReader(gs, HTTP.UTF_8);
        } else {
            BufferedInputStream bis = new BufferedInputStream(inputStream);
            // mark(2) lets reset push the two peeked bytes back, so the reader below starts at the
            // body's first byte.
            bis.mark(2);
            // 取前两个字节
            byte[] header = new byte[2];
            int result = bis.read(header);
            // reset输入流到开始位置
            bis.reset();
            // 判断是否是GZIP格式
            int headerData = getShort(header);
            // -1 means an empty body. A one-byte read leaves header[1] at 0. Neither matches
            // 0x1f8b, so both are read as plain UTF-8.
            if (result != -1 && headerData == 0x1f8b) {
                AppLog.info(TAG, "ContentEncoding:gzip by headerData");
                GZIPInputStream gs = new GZIPInputStream(bis);
                return new InputStreamReader(gs, HTTP.UTF_8);
            } else {
                AppLog.info(TAG, "ContentEncoding:none");
                return new InputStreamReader(bis, HTTP.UTF_8);
            }
        }
    }

    @Override
    public String name() {
        return ApacheTask.NAME;
    }

    @Override
    public void release() {
        // Shuts down the whole connection manager, closing pooled connections, not just the
        // current response.
        client.getConnectionManager().shutdown();
    }
}
