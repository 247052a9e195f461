package com.common.upgrade.download;

import android.content.Context;
import android.net.Uri;

import com.bluelinelabs.logansquare.ParameterizedType;
import com.common.upgrade.auth.SignedRequest;
import com.common.upgrade.bean.UpgradeInfo;
import com.common.upgrade.jwt.net.ApiClient;
import com.common.upgrade.jwt.net.UFOResult;
import com.common.upgrade.parser.UpgradeInfoParser;
import com.common.upgrade.parser.base.JsonParser;

import org.json.JSONObject;

import java.io.IOException;
import java.util.Map;

/**
 * A signed call to the upgrade server at getUrl()'s path, with the form fields key (the app's package name) and
 * version (the version code it runs). The answer is {"code":0,"message":...,"data":{...}}, where data holds the
 * newer version's UpgradeInfo fields and is left out when there is none.
 */
public abstract class UpgradeRequest extends SignedRequest {
    private final String version;

    // context and listener (the upgrade event listener) are the caller's; the request needs neither.
    public UpgradeRequest(Context context, String key, String version, JsonParser listener) {
        this.version = version;
        // Runs in the superclass constructor's wake, before any subclass field is set, so getUrl
        // must not depend on the subclass's own fields.
        for (String segment : Uri.parse(getUrl()).getPathSegments()) {
            addPathSegment(segment);
        }
        // The key and version fields go in through addQueryParam.
        addQueryParam("key", key);
        addQueryParam("version", version);
    }

    public abstract String getUrl();

    // The newer version, or null when the app runs the latest; throws when the server cannot be asked or says no.
    public UpgradeInfo execute() throws Exception {
        UFOResult<Map> result = new ApiClient(this).execute(new ParameterizedType<Map>() {
        });
        // Any non-zero code throws, with a message such as "401 " followed by the server's
        // message.
        if (result.getCode() != 0) {
            throw new IOException(result.getCode() + " " + result.getMessage());
        }
        // No data means the app already runs the latest version.
        if (result.getData() == null) {
            return null;
        }
        // The data map is written back to JSON text because UpgradeInfoParser parses text.
        UpgradeInfo info = new UpgradeInfoParser().parse(new JSONObject(result.getData()).toString());
        // Taken from the request, since the server does not send it back.
        info.setOriginVersion(version);
        return info;
    }
}
