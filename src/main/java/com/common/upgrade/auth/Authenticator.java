/*
 * Obtains an access token in two steps: a whitelist request returns an encrypted uuid, which is
 * decrypted with the configured app key and sent in a token request. A returned token is stored in
 * the shared UpgradeConfig and saved to preferences, so a later getToken with cache type 1 reuses
 * it. Each failing step is logged and yields null instead of an exception.
 */
package com.common.upgrade.auth;

import android.text.TextUtils;

import com.bluelinelabs.logansquare.ParameterizedType;
import com.common.upgrade.jwt.net.ApiClient;
import com.common.upgrade.jwt.net.ApiRequest;
import com.common.upgrade.jwt.net.UFOResult;
import com.common.upgrade.jwt.token.core.Token;
import com.common.upgrade.jwt.token.core.TokenRequests;
import com.common.upgrade.jwt.token.core.UUID;
import com.common.upgrade.log.UpgradeLog;
import com.bravimex.weatherlive.core.location.util.CryptoUtil;

public class Authenticator {
    private static final String TAG = Authenticator.class.getName();

    /**
     * Process-wide config shared with SignedRequest, which reads the token stored here into its
     * x-token header.
     */
    private UpgradeConfig config = UpgradeConfig.getInstance();

    /**
     * The holder class is initialized on the first getInstance call, and class-initialization
     * rules create the instance exactly once.
     */
    private static class AuthenticatorHolder {
        private static Authenticator instance = new Authenticator();
    }

    private Authenticator() {
    }

    public static Authenticator getInstance() {
        return AuthenticatorHolder.instance;
    }

    /**
     * Returns null at the first step that fails. Only the complete success path writes to the
     * config.
     */
    private String authenticate() {
        UpgradeLog.debug(TAG, "start authenticate....");
        ApiRequest whiteListOption = TokenRequests.buildWhitelistOption();
        if (whiteListOption == null) {
            UpgradeLog.info(TAG, "whiteListOption is null!");
            return null;
        }
        ApiClient client = new ApiClient(whiteListOption);
        UFOResult<UUID> whiteListResult = client.execute(new ParameterizedType<UUID>() {
        });

        // convert network error code
        if (whiteListResult.getCode() == -999 || whiteListResult.getCode() / -1000 == 1) {
            whiteListResult.setCode(-400);
        }

        if (whiteListResult.getCode() == 0 && whiteListResult.getData() != null) {
            UUID response = whiteListResult.getData();
            String encryptUUID = response.getUuid();
            if (TextUtils.isEmpty(encryptUUID)) {
                UpgradeLog.info(TAG, "the uuid is null");
                return null;
            }

            // decrypt uuid
            String uuid = null;
            // A decryption exception leaves uuid null, and the empty check below turns that into a
            // null result.
            try {
                uuid = CryptoUtil.decrypt(encryptUUID, config.getAppKey());
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(uuid)) {
                UpgradeLog.info(TAG, "decrypt uuid error, uuid is null.");
                return null;
            }

            ApiRequest authOption = TokenRequests.buildTokenOption(uuid);
            if (authOption == null) {
                UpgradeLog.info(TAG, "authTokenOption is null!");
                return null;
            }
            ApiClient apiClient = new ApiClient(authOption);
            UFOResult<Token> authResult = apiClient.execute(new ParameterizedType<Token>() {
            });

            // convert network error code
            if (authResult.getCode() == -999 || authResult.getCode() / -1000 == 1) {
                authResult.setCode(-400);
            }

            if (authResult.getCode() == 0 && authResult.getData() != null) {
                String token = authResult.getData().getToken();

                // The token is set before saving so that saveToPrefs persists it together with the
                // rest of the config.
                config.setToken(token);
                config.saveToPrefs();

                return token;
            } else {
                UpgradeLog.info(TAG, "request token error!");
            }
        } else {
            UpgradeLog.info(TAG, "request uuid error!");
        }

        return null;
    }

    // 1 reads the cached token first, 2 always requests a new one
    public String getToken(int cacheType) {
        // Any cacheType other than 1 leaves token null, so it also forces a new request. With 1, a
        // null or empty cached token forces one too.
        String token = null;
        if (cacheType == 1) {
            token = config.getToken();
        }
        if (cacheType == 2 || TextUtils.isEmpty(token)) {
            token = authenticate();
        }
        return token;
    }

}
