/*
 * Version-check request that passes its constructor arguments unchanged to UpgradeRequest and only
 * supplies a fixed endpoint URL.
 */
package com.common.upgrade.download;

import android.content.Context;

import com.common.upgrade.parser.base.JsonParser;

public class CheckVersionRequest extends UpgradeRequest
{

    public CheckVersionRequest(Context context, String key, String version, JsonParser listener)
    {
        super(context, key, version, listener);
    }

    @Override
    public String getUrl()
    {
        return "https://upgrade.updates.example/uploadapk/jwt/APKCheckVersion";
    }
}
