/*
 * Builds requests whose destination and method come from UpgradeConfig and that carry identity,
 * timestamp, token and signature headers. copy fills in scheme, authority and method, then calls
 * sign. sign adds x-uuid, x-timestamp and x-token, and lastly x-signature, a digest over the path,
 * method, those three headers and the query parameters. The signature reads the other headers, so
 * it must be computed last.
 */
package com.common.upgrade.auth;

import com.common.upgrade.jwt.net.ApiRequest;
import com.common.upgrade.log.UpgradeLog;
import com.bravimex.weatherlive.core.location.util.DigestUtil;
import com.bravimex.weatherlive.core.location.util.HashUtil;

import java.security.DigestException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SignedRequest extends ApiRequest {
    private static final String TAG = SignedRequest.class.getName();

    private UpgradeConfig config = UpgradeConfig.getInstance();

    /**
     * Concatenates the path segments joined by '/', then the method value, then key=value pairs
     * for the three signed headers and for every query parameter. Each group is sorted by key,
     * with no separators between pairs. For example, segments [a, b] and header x-token=t give
     * "a/b", then the method value, then "x-token=t". Returns null if digesting throws.
     */
    private String buildSignature(ApiRequest request) {
        StringBuilder builder = new StringBuilder();

        List<String> pathSegments = request.getPathSegments();
        for (int i = 0; i < pathSegments.size(); i++) {
            builder.append(pathSegments.get(i)).append("/");
        }
        // Removes the trailing '/' that the loop leaves after the last segment.
        builder.deleteCharAt(builder.length() - 1);
        builder.append(request.getMethod().value());

        Map<String, String> headers = request.getHeaders();
        if (headers.size() > 0) {
            List<String> keys = new ArrayList<>();
            Set<String> keySet = headers.keySet();
            for (String key : keySet) {
                // Only these three headers enter the signature. x-signature and any other header
                // are left out.
                if ("x-uuid".equals(key) || "x-timestamp".equals(key) || "x-token".equals(key)) {
                    keys.add(key);
                }
            }
            Collections.sort(keys);
            for (String key : keys) {
                String value = headers.get(key);
                // A null value is signed as an empty string after the '='.
                builder.append(key).append("=").append(value == null ? "" : value);
            }
        }

        Map<String, String> parameters = request.getQueryParams();
        if (parameters.size() > 0) {
            List<String> keys = new ArrayList<>();
            keys.addAll(parameters.keySet());
            Collections.sort(keys);
            for (String key : keys) {
                String value = parameters.get(key);
                builder.append(key).append("=").append(value == null ? "" : value);
            }
        }

        UpgradeLog.infoFormat(TAG, "signature: %s", builder);
        String digest = null;
        try {
            digest = DigestUtil.digest(builder.toString());
        } catch (DigestException e) {
            e.printStackTrace();
        }
        return digest;
    }

    public SignedRequest() {
        super();
    }

    // Where and how to send comes from UpgradeConfig; then the signed headers are added.
    @Override
    public ApiRequest copy() {
        // Overwrites this request's scheme, authority and method unconditionally, so the config
        // values always win.
        scheme = config.getScheme();
        authority = config.getAuthority();
        method = config.getMethod();
        return sign();
    }

    public ApiRequest sign() {
        // Hash of the application id concatenated with the app key, recomputed on each sign call.
        String uuid = HashUtil.hash(config.getApplication() + config.getAppKey());
        addHeader("x-uuid", uuid);
        addHeader("x-timestamp", String.valueOf(System.currentTimeMillis()));
        // Whatever token the config holds is sent, including an empty one loaded from preferences
        // before any token was fetched.
        addHeader("x-token", config.getToken());
        addHeader("x-signature", buildSignature(this));
        return this;
    }
}
