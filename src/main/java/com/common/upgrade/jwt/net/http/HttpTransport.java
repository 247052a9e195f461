/*
 * Sends one HTTP GET or POST described by an ApiRequest through an Apache HttpClient and returns
 * the body as a UTF-8 Reader. It unzips gzip bodies whether they are announced by the
 * Content-Encoding header or only recognised by their first two bytes. The constructor builds a
 * client, and openReader picks the method, attaches any form body from buildEntity and the
 * configured headers, executes the request and decodes the response. close shuts the client's
 * connection manager down, so it belongs after the reader has been consumed.
 */
package com.common.upgrade.jwt.net.http;

import android.text.TextUtils;

import com.common.upgrade.log.UpgradeLog;
import com.common.upgrade.jwt.net.ApiRequest;
import com.common.upgrade.jwt.net.ResponseSource;
import com.common.upgrade.util.UpgradeLogger;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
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

public class HttpTransport implements ResponseSource {

    private HttpClient client;
    private HttpRequestBase request;
    private ApiRequest config;

    /**
     * Each instance builds its own client, so closing one transport does not affect another.
     */
    public HttpTransport(ApiRequest config) {
        this.config = config;
        client = createHttpClient();
    }

    /**
     * Returns a Reader for a 200 status and null for any other status, so callers must check for
     * null; network failures surface as IOException from execute.
     */
    @Override
    public Reader openReader() throws IOException {
        StringBuilder urlSuffix = new StringBuilder();
        List<String> paths = config.getPathSegments();
        if (paths != null && paths.size() > 0) {
            for (String suffix : paths) {
                urlSuffix.append(suffix).append("/");
            }
            urlSuffix.deleteCharAt(urlSuffix.length() - 1);
        }
        // Only POST gets a body; every other method value takes the GET branch.
        if (config.getMethod() == ApiRequest.HttpMethod.POST) {
            HttpPost post = new HttpPost(config.buildUrl());
            HttpEntity entity = buildEntity();
            if (entity != null) {
                post.setEntity(entity);
            }
            request = post;
        } else {
            request = new HttpGet(config.buildUrl());
        }

        // Headers are added in the map's iteration order; the Accept-Encoding header is added only
        // inside this block, so a null or empty map means this code sends none.
        Map<String, String> headers = config.getHeaders();
        if (headers != null && headers.size() > 0) {
            for (String key : headers.keySet()) {
                request.addHeader(key, headers.get(key));
            }
            // add default gzip header.
            request.addHeader("Accept-Encoding", "gzip,deflate");
        }
        UpgradeLog.infoFormat(TAG, "<<<execute>>> <HttpClient> Request{method=%s, url=%s}", request.getMethod(),
                request.getURI().toString());
        HttpResponse response = client.execute(request);

        Reader reader = null;
        // Only exactly 200 counts as success; a 204 or 304, for example, also yields null.
        if (response.getStatusLine().getStatusCode() == 200) {
            reader = decodeResponse(response);
        }
        return reader;
    }

    /**
     * The Content-Encoding header is checked first, and only without it are the first two bytes
     * peeked; every path decodes as UTF-8 whatever charset the response declares.
     */
    protected Reader decodeResponse(HttpResponse response) throws IOException {
        final int bufferSize = 2;
        InputStream content = response.getEntity().getContent();
        Reader reader;
        if (isGzipEncoded(response.getEntity())) {
            UpgradeLogger.getInstance().logDebug(TAG, "ContentEncoding:gzip by headerContentEncoding");
            GZIPInputStream zip = new GZIPInputStream(content);
            reader = new InputStreamReader(zip, "UTF-8");
        } else {
            BufferedInputStream bis = new BufferedInputStream(content);
            // Marking before the read and resetting after lets the peeked bytes be read again, so
            // neither the GZIPInputStream nor the plain reader loses the start of the body.
            bis.mark(bufferSize);
            byte[] header = new byte[bufferSize];
            // read may return fewer than two bytes: with one byte the second slot stays 0, and an
            // empty body gives -1, and both cases fall to the plain branch.
            int bytesRead = bis.read(header);
            bis.reset();
            int headerData = bytesToInt(header);
            // gzip streams start with the bytes 0x1f 0x8b
            if (bytesRead != -1 && headerData == 0x1f8b) {
                UpgradeLogger.getInstance().logDebug(TAG, "ContentEncoding:gzip by headerData");
                GZIPInputStream zip = new GZIPInputStream(bis);
                reader = new InputStreamReader(zip, "UTF-8");
            } else {
                UpgradeLogger.getInstance().logDebug(TAG, "ContentEncoding:none");
                reader = new InputStreamReader(bis, "UTF-8");
            }
        }
        return reader;
    }

    /**
     * Lower-cased substring test, so "GZIP" or "x-gzip" also count; a missing entity or an empty
     * header value gives false.
     */
    private boolean isGzipEncoded(HttpEntity entity) {
        return (entity != null && entity.getContentEncoding() != null
                && !TextUtils.isEmpty(entity.getContentEncoding().getValue())
                && entity.getContentEncoding().getValue().toLowerCase().contains("gzip"));
    }

    /**
     * Joins two bytes big-endian: {0x1f, (byte)0x8b} gives 0x1f00 | 0x8b = 0x1f8b. The mask keeps
     * the second byte's sign from spreading, while a negative first byte makes the result
     * negative, so it cannot match.
     */
    private int bytesToInt(byte[] b) {
        return b[0] << 8 | b[1] & 0xFF;
    }

    @Override
    public void close() {
        client.getConnectionManager().shutdown();
    }

    /**
     * Builds an HTTP/1.1 client with UTF-8 content charset, a thread-safe connection manager,
     * ports 80 and 443, and a 30 * 1000 = 30000 ms limit on both connecting and waiting for data.
     * If any step throws, a DefaultHttpClient with library defaults is returned, and those
     * timeouts then do not apply.
     */
    public static HttpClient createHttpClient() {
        try {
            KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
            trustStore.load(null, null);
            HttpParams params = new BasicHttpParams();
            HttpProtocolParams.setVersion(params, HttpVersion.HTTP_1_1);
            HttpProtocolParams.setContentCharset(params, HTTP.UTF_8);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            registry.register(new Scheme("https", SSLSocketFactory.getSocketFactory(), 443));
            ThreadSafeClientConnManager cm = new ThreadSafeClientConnManager(params, registry);
            int timeout = 30 * 1000;
            HttpConnectionParams.setConnectionTimeout(params, timeout);
            HttpConnectionParams.setSoTimeout(params, timeout);
            return new DefaultHttpClient(cm, params);
        } catch (Exception e) {
            return new DefaultHttpClient();
        }
    }

    /**
     * Form-encodes the query parameters as a UTF-8 body, only for POST with at least one
     * parameter; {uuid=abc}, for example, becomes uuid=abc. Otherwise, or if the encoding is
     * rejected, it returns null and the POST goes out without a body.
     */
    public HttpEntity buildEntity() {
        Map<String, String> parameters = config.getQueryParams();
        HttpEntity entity = null;
        if (config.getMethod() == ApiRequest.HttpMethod.POST && parameters.size() > 0) {
            List<NameValuePair> params = new ArrayList<>();
            for (String key : parameters.keySet()) {
                String value = parameters.get(key);
                params.add(new BasicNameValuePair(key, value));
            }
            try {
                entity = new UrlEncodedFormEntity(params, HTTP.UTF_8);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        return entity;
    }
}
