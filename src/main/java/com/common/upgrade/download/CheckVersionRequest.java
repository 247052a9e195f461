package com.common.upgrade.download;

import android.content.Context;

import com.common.upgrade.parser.base.JsonParser;

public class CheckVersionRequest extends UpgradeRequest
{

    public CheckVersionRequest(Context context, String first, String second, JsonParser jsonParser)
    {
        super(context, first, second, jsonParser);
    }

    @Override
    public String getUrl()
    {
        return "https://upgrade.updates.example/uploadapk/jwt/APKCheckVersion";
    }
}
