package com.common.upgrade.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.common.upgrade.bean.UpgradeInfo;
import com.common.upgrade.parser.base.JsonParser;
import com.common.upgrade.util.TextHelper;

public class InstallReceiver extends BroadcastReceiver {

    private static JsonParser upgradeListener;
    private static UpgradeInfo upgradeInfo;

    public static void setInstallInfo(UpgradeInfo info, JsonParser listener) {
        upgradeInfo = info;
        upgradeListener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (TextHelper.isEmpty(action)) {
            return;
        }
        if (intent.getData() == null) {
            return;
        }
        String uri = intent.getData().getSchemeSpecificPart();
        if (TextHelper.isEmpty(uri)) {
            return;
        }
        if ("android.intent.action.PACKAGE_ADDED".equals(action)) {
            if (upgradeInfo != null && upgradeListener != null) {
                if (TextHelper.isEmpty(upgradeInfo.getKey())) {
                    return;
                }
                if (upgradeInfo.getKey().contains(uri)) {
                    upgradeListener.insertWithType(upgradeInfo.getKey(), upgradeInfo.getOriginVersion(),
                            upgradeInfo.getVersion(), 1);
                    throw null;
                }
            }
        }
    }
}
