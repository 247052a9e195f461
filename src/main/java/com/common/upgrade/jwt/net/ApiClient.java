/*
 * Runs one HTTP call and turns its body into a typed UFOResult. The constructor wraps
 * request.copy() in an HttpTransport, held as the ResponseSource. execute opens a reader on that
 * source, feeds the text to LoganSquare as UTF-8 bytes, and maps failures to negative codes in the
 * result instead of throwing. The finally block of every execute call closes both the reader and
 * the source, and the constructor is the only place the source is created.
 */
package com.common.upgrade.jwt.net;

import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.common.upgrade.jwt.net.http.HttpTransport;
import com.common.upgrade.log.UpgradeLog;
import com.common.upgrade.log.encoding.ReaderInputStream;
import com.common.upgrade.log.fault.StubError;

import java.io.IOException;
import java.io.Reader;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import javax.net.ssl.SSLHandshakeException;

public class ApiClient {

    private static final String TAG = ApiClient.class.getName();

    private ResponseSource source;

    public ApiClient(ApiRequest request) {
        this.source = new HttpTransport(request.copy());
    }

    /**
     * Returns a UFOResult on every path except StubError, which is passed to its own rethrow().
     * Codes are -200 for a null body, a timeout or an unknown host; -201 for an SSL handshake
     * failure; and -102 for a body that is not a JSON object or for any other exception.
     */
    public <T> UFOResult<T> execute(final ParameterizedType<T> dataType) {
        UFOResult<T> responseResult = new UFOResult<T>();

        Reader reader = null;
        try {
            UpgradeLog.debug(TAG, ">>> ===TASK CALL=== <<<");
            reader = source.openReader();
            if (reader == null) {
                responseResult = new UFOResult<>(-200, "response body is null");
            } else {
                // The anonymous subclass captures the raw UFOResult type, and adding dataType as
                // its type parameter lets LoganSquare choose the mapper for the data field, so a
                // ParameterizedType for Foo yields UFOResult<Foo>.
                ParameterizedType<UFOResult> resultType = new ParameterizedType<UFOResult>() {};
                resultType.typeParameters.add(dataType);
                responseResult = LoganSquare.parse(new ReaderInputStream(reader, Charset.forName("utf-8")), resultType);
            }
            // The UFOResult mapper returns null when the body's top-level value is not a JSON
            // object, so that case becomes -102 here.
            if (responseResult == null) {
                responseResult = new UFOResult<>(-102, "not json object");
            }
        } catch (SocketTimeoutException | UnknownHostException e) {
            e.printStackTrace();
            responseResult.setCode(-200);
            responseResult.setMessage(e.getMessage());
        } catch (StubError e) {
            e.printStackTrace();
            e.rethrow();
        } catch (SSLHandshakeException e) {
            e.printStackTrace();
            responseResult.setCode(-201);
            responseResult.setMessage(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            responseResult.setCode(-102);
            responseResult.setMessage(e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (source != null) {
                UpgradeLog.debug(TAG, ">>> ===TASK RELEASE=== <<<");
                source.close();
            }
        }

        return responseResult;
    }
}
