package com.bravimex.weatherlive.core.service.net.okhttp;

import android.text.TextUtils;

import com.bravimex.weatherlive.core.location.exception.ApiException;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.service.net.Task;
import com.bravimex.weatherlive.core.service.net.TaskOption;

import d.a0;
import d.b0;
import d.c0;
import d.e_2;
import d.h;
import d.k;
import d.q;
import d.s;
import d.w;
import d.z;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.Collections;
import java.util.Map;
import java.util.concurrent.TimeUnit;

/**
 * Task that runs one request described by a TaskOption through an OkHttp-style client, with 30 s
 * connect, read and write timeouts.
 */
public class OkHttpTask implements Task {
    public static final String NAME = "OkHttp".toLowerCase();
    private static final int TIMEOUT_CONNECTION = 30000;
    private static final int TIMEOUT_READ = 30000;
    private static final int TIMEOUT_WRITE = 30000;

    private TaskOption option;
    private e_2 call;
    private w client;

    public OkHttpTask(TaskOption option) {
        w.b_2 clientBuilder = new w.b_2();
        clientBuilder.b(TIMEOUT_CONNECTION, TimeUnit.MILLISECONDS);
        clientBuilder.d(TIMEOUT_READ, TimeUnit.MILLISECONDS);
        clientBuilder.e(TIMEOUT_WRITE, TimeUnit.MILLISECONDS);

        // https connections are limited to the single spec from getConnectionSpec(). Other schemes
        // keep the builder defaults.
        if (option.getScheme().equalsIgnoreCase("https")) {
            clientBuilder.c(Collections.singletonList(getConnectionSpec()));
        }
        this.client = clientBuilder.a();
        this.option = option;
    }

    // spec for https connections with a fixed list of allowed suites
    private k getConnectionSpec() {
        k.a_2 builder = new k.a_2(k.f);
        builder.c(h.n, h.i, h.k, h.g);
        return builder.a();
    }

    @Override
    public void cancel() {
        // Acts only on the call made by the last execute(). Before any execute() this does
        // nothing.
        if (this.call != null && !this.call.U()) {
            this.call.cancel();
        }
    }

    @Override
    public Reader execute() throws IOException {
        z.a_2 builder = new z.a_2();
        builder.h(this.option.uri());

        // body() is null unless the method is POST with parameters, and the else branch handles
        // that case.
        a0 body = body();
        if (body != null) {
            builder.f(body);
        } else {
            builder.b();
        }

        s headers = headers();
        if (headers != null) {
            builder.d(headers);
        }

        z request = builder.a();

        AppLog.infoFormat(TAG, "<<<execute>>> <OkHttp> %s", request.toString());
        this.call = this.client.s(request);
        b0 response = this.call.execute();
        // An unsuccessful response is closed before throwing so its resources are freed.
        if (!response.l()) {
            response.close();
            throw new IOException("Unexpected code " + response);
        }
        Reader responseReader = null;
        s responseHeaders = response.h();
        String status = responseHeaders.a("jwt-status");
        int headerStatus = 0;
        if (!TextUtils.isEmpty(status)) {
            // A non-numeric jwt-status throws NumberFormatException.
            headerStatus = Integer.valueOf(status);
        }
        String headerMessage = responseHeaders.a("jwt-message");

        AppLog.infoFormat(TAG, "==> Header[%d, %s]", headerStatus, headerMessage);

        // Same rejection range as ApacheTask: -999, or -1000 through -1999.
        if (headerStatus == -999 || headerStatus / -1000 == 1) {
            throw new ApiException(-4000, headerMessage);
        }

        if (response.a() != null) {
            c0 resBody = response.a();
            if (resBody != null) {
                // Decodes with the platform default charset, unlike ApacheTask, which always uses
                // UTF-8. The caller must close the Reader.
                responseReader = new InputStreamReader(resBody.a());
            }
        }
        return responseReader;
    }

    public a0 body() {
        Map<String, String> params = this.option.getParameters();

        a0 body = null;
        // getParameters() must not return null.
        if (this.option.getMethod() == TaskOption.METHOD.POST && params.size() > 0) {
            q.a_2 bodyBuilder = new q.a_2();
            for (String key : params.keySet()) {
                String value = params.get(key);
                bodyBuilder.a(key, value);
            }
            body = bodyBuilder.b();
        }
        return body;
    }

    public s headers() {
        Map<String, String> headers = this.option.getHeaders();

        s headerBuilder = null;
        // getHeaders() must not return null here. An empty map yields null, so no headers are set.
        if (headers.size() > 0) {
            s.a_2 builder = new s.a_2();
            for (String key : headers.keySet()) {
                builder.a(key, headers.get(key));
            }
            headerBuilder = builder.d();
        }
        return headerBuilder;
    }

    @Override
    public String name() {
        return OkHttpTask.NAME;
    }

    @Override
    public void release() {
    }
}
