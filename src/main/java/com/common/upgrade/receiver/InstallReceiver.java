/*
 * Listens for package-added broadcasts, and when the added package name occurs in the key of the
 * upgrade info set by DownloadCompleteReveiver, records the install through the listener with type
 * 1.
 */
package com.common.upgrade.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.common.upgrade.bean.UpgradeInfo;
import com.common.upgrade.parser.base.JsonParser;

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
        if (TextUtils.isEmpty(action)) {
            return;
        }
        if (intent.getData() == null) {
            return;
        }
        // A package broadcast carries data such as package:com.example.app, whose scheme-specific
        // part is the bare package name.
        String packageName = intent.getData().getSchemeSpecificPart();
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        if (Intent.ACTION_PACKAGE_ADDED.equals(action)) {
            if (upgradeInfo != null && upgradeListener != null) {
                if (TextUtils.isEmpty(upgradeInfo.getKey())) {
                    return;
                }
                // This is a substring test, so the key need only contain the package name
                // somewhere, not equal it.
                if (upgradeInfo.getKey().contains(packageName)) {
                    upgradeListener.insertWithType(upgradeInfo.getKey(), upgradeInfo.getOriginVersion(),
                            upgradeInfo.getVersion(), 1);
                }
            }
        }
    }
}
