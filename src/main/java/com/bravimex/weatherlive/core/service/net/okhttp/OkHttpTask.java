/*
 * Runs one request from a TaskOption on a per-task OkHttp client and returns a Reader over the
 * response body. For https, the constructor limits the client to one TLS connection spec. execute
 * assembles the request from body() and headers() and keeps the Call so cancel can stop it. It
 * rejects unsuccessful statuses and jwt-status values in the same range ApacheTask uses. A
 * successful response stays open behind the returned reader.
 */
package com.bravimex.weatherlive.core.service.net.okhttp;

import android.text.TextUtils;

import com.bravimex.weatherlive.core.location.exception.ApiException;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.service.net.Task;
import com.bravimex.weatherlive.core.service.net.TaskOption;

import okhttp3.Call;
import okhttp3.CipherSuite;
import okhttp3.ConnectionSpec;
import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Task that runs one request described by a TaskOption through an OkHttp client, with 30 s
 * connect, read and write timeouts.
 */
public class OkHttpTask implements Task {
    public static final String NAME = "OkHttp".toLowerCase();
    private static final int TIMEOUT_CONNECTION = 30000;
    private static final int TIMEOUT_READ = 30000;
    private static final int TIMEOUT_WRITE = 30000;

    private TaskOption option;
    private Call call;
    private OkHttpClient client;

    /**
     * As the only spec in the list, the custom one replaces OkHttp's defaults for https clients.
     */
    public OkHttpTask(TaskOption option) {
        OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
        clientBuilder.connectTimeout(TIMEOUT_CONNECTION, TimeUnit.MILLISECONDS);
        clientBuilder.readTimeout(TIMEOUT_READ, TimeUnit.MILLISECONDS);
        clientBuilder.writeTimeout(TIMEOUT_WRITE, TimeUnit.MILLISECONDS);

        if (option.getScheme().equalsIgnoreCase("https")) {
            clientBuilder.connectionSpecs(Collections.singletonList(getConnectionSpec()));
        }
        this.client = clientBuilder.build();
        this.option = option;
    }

    // spec for https connections with a fixed list of allowed suites
    private ConnectionSpec getConnectionSpec() {
        // Keeps MODERN_TLS's protocol versions but narrows the cipher suites to four ECDHE-RSA
        // ones. A server supporting none of them fails the handshake.
        ConnectionSpec.Builder builder = new ConnectionSpec.Builder(ConnectionSpec.MODERN_TLS);
        builder.cipherSuites(CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384,
                CipherSuite.TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256, CipherSuite.TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA);
        return builder.build();
    }

    @Override
    public void cancel() {
        // Before execute there is no call, so this does nothing. Cancelling a running call makes
        // call.execute() on the other thread throw an IOException.
        if (this.call != null && !this.call.isCanceled()) {
            this.call.cancel();
        }
    }

    @Override
    public Reader execute() throws IOException {
        Request.Builder builder = new Request.Builder();
        builder.url(this.option.uri());

        // GET or POST follows whether body() built a form, not the option's method: a POST with no
        // parameters is sent as GET.
        RequestBody body = body();
        if (body != null) {
            builder.post(body);
        } else {
            builder.get();
        }

        Headers headers = headers();
        if (headers != null) {
            builder.headers(headers);
        }

        Request request = builder.build();

        AppLog.infoFormat(TAG, "<<<execute>>> <OkHttp> %s", request.toString());
        this.call = this.client.newCall(request);
        Response response = this.call.execute();
        // isSuccessful accepts any 2xx. Anything else is closed and thrown as an IOException,
        // where ApacheTask returns null.
        if (!response.isSuccessful()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }
        Reader responseReader = null;
        Headers responseHeaders = response.headers();
        // An absent or empty jwt-status leaves 0, which is never rejected. A non-numeric one makes
        // Integer.valueOf throw NumberFormatException.
        String status = responseHeaders.get("jwt-status");
        int headerStatus = 0;
        if (!TextUtils.isEmpty(status)) {
            headerStatus = Integer.valueOf(status);
        }
        String headerMessage = responseHeaders.get("jwt-message");

        AppLog.infoFormat(TAG, "==> Header[%d, %s]", headerStatus, headerMessage);

        // Same rejection range as ApacheTask: -999, or -1000 through -1999. The rejected response
        // is closed before throwing, as an unsuccessful one is.
        if (headerStatus == -999 || headerStatus / -1000 == 1) {
            response.close();
            throw new ApiException(-4000, headerMessage);
        }

        if (response.body() != null) {
            ResponseBody resBody = response.body();
            if (resBody != null) {
                // No charset is given, so the platform default decodes the body. Closing this
                // reader closes the body stream.
                responseReader = new InputStreamReader(resBody.byteStream());
            }
        }
        return responseReader;
    }

    public RequestBody body() {
        Map<String, String> params = this.option.getParameters();

        RequestBody body = null;
        if (this.option.getMethod() == TaskOption.METHOD.POST && params.size() > 0) {
            FormBody.Builder bodyBuilder = new FormBody.Builder();
            for (String key : params.keySet()) {
                String value = params.get(key);
                bodyBuilder.add(key, value);
            }
            body = bodyBuilder.build();
        }
        return body;
    }

    /**
     * An empty header map yields null rather than empty Headers, so execute skips setting headers.
     */
    public Headers headers() {
        Map<String, String> headers = this.option.getHeaders();

        Headers requestHeaders = null;
        if (headers.size() > 0) {
            Headers.Builder builder = new Headers.Builder();
            for (String key : headers.keySet()) {
                builder.add(key, headers.get(key));
            }
            requestHeaders = builder.build();
        }
        return requestHeaders;
    }

    @Override
    public String name() {
        return OkHttpTask.NAME;
    }

    @Override
    public void release() {
    }
}
