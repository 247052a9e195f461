/*
 * Builds request descriptions for two endpoints from the shared UpgradeConfig: a token request
 * that carries the caller's uuid, and a whitelist request whose uuid parameter is a hash of the
 * application name joined with the app key. Both log and return null when a required value is
 * empty, so callers must check for null.
 */
package com.common.upgrade.jwt.token.core;

import android.text.TextUtils;

import com.common.upgrade.log.UpgradeLog;
import com.common.upgrade.auth.UpgradeConfig;
import com.bravimex.weatherlive.core.location.util.HashUtil;
import com.common.upgrade.jwt.net.ApiRequest;

import java.util.Locale;

public class TokenRequests {

    private static final String TAG = TokenRequests.class.getName();
    private static UpgradeConfig config = UpgradeConfig.getInstance();

    public static ApiRequest buildTokenOption(String uuid) {
        String path = config.getPathUuid();
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(uuid)) {
            UpgradeLog.info(TAG, String.format(Locale.ENGLISH,
                    "Build token option error, Parameter can not be empty! [path: %s, uuid: %s]", path, uuid));
            return null;
        }
        TokenOptionBuilder builder = new TokenOptionBuilder();
        return builder.addPathSegment(path).addQueryParam("uuid", uuid);
    }

    public static ApiRequest buildWhitelistOption() {
        String path = config.getPathWhitelist();
        String application = config.getApplication();
        String key = config.getAppKey();
        if (TextUtils.isEmpty(path) || TextUtils.isEmpty(application) || TextUtils.isEmpty(key)) {
            UpgradeLog.info(TAG, String.format(Locale.ENGLISH,
                    "Build whitelist option error, Parameter can not be empty! [path: %s, application: %s, key: %s]",
                    path, application, key));
            return null;
        }
        TokenOptionBuilder builder = new TokenOptionBuilder();
        // The hash input is plain concatenation with no separator; application "app" and key "k",
        // for example, hash the string "appk".
        return builder.addPathSegment(path).addQueryParam("uuid", HashUtil.hash(application + key));
    }

    static private class TokenOptionBuilder extends ApiRequest {
        public TokenOptionBuilder() {
        }

        /**
         * Copies scheme, authority and method from UpgradeConfig into this same object and returns
         * it rather than a new instance.
         */
        @Override
        public ApiRequest copy() {
            scheme = config.getScheme();
            authority = config.getAuthority();
            method = config.getMethod();
            return this;
        }
    }

}
