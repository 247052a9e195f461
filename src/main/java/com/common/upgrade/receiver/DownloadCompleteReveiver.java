/*
 * Reacts to DownloadManager broadcasts for the one download whose id was saved through
 * AppUuidUtils. When that download completes, it finds the file's local URI, records the event
 * through the listener, hands the same info to InstallReceiver, saves the URI and clears the saved
 * id. It then installs through a separate silent-install service or the system package installer.
 * A click on the download notification opens the system downloads screen. The upgrade info,
 * listener and silent flag are static, so setUpgradeInfo and setSilentInstall must run before the
 * broadcast arrives.
 */
package com.common.upgrade.receiver;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.common.upgrade.bean.UpgradeInfo;
import com.common.upgrade.parser.base.JsonParser;
import com.common.upgrade.util.AppUuidUtils;
import com.common.upgrade.util.UpgradeLogger;

import java.io.File;

@SuppressLint("NewApi")
public class DownloadCompleteReveiver extends BroadcastReceiver {

    private DownloadManager downloadManager;

    private static UpgradeInfo upgradeInfo;
    private static JsonParser upgradeListener;
    private static boolean silentInstall = false;

    // Opens the system package installer for the downloaded APK.
    private void installApk(Context context, String localUri) {
        UpgradeLogger.getInstance().logVerbose("DownloadComplete", "[systemInstall]");
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(localUri);
        Uri contentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                contentUri = FileProvider.getUriForFile(context,
                        context.getPackageName() + ".fileprovider",
                        new File(uri.getPath()));
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } catch (Exception e) {
                e.printStackTrace();
                // getUriForFile throws when the path is outside the provider's configured paths;
                // this fallback sends the raw URI without the read grant.
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }
        } else {
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        // A failure to find or start an installer is only printed, so the caller gets no signal.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /***
     * true : install through the silent install service when it is present
     * false : install through the system installer
     * @param silent whether to try the silent install service first
     */
    public static void setSilentInstall(boolean silent) {
        silentInstall = silent;
    }

    // What the download is and who hears of it; the install receiver gets both when the download completes.
    public static void setUpgradeInfo(UpgradeInfo info, JsonParser listener) {
        upgradeInfo = info;
        upgradeListener = listener;
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is not installed, which
     * maps to false.
     */
    private boolean isSilentInstallAppPresent(Context context) {
        try {
            context.getPackageManager().getApplicationInfo("com.bravimex.silentinstall", PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) {
            // The default 0 is used when the extra is missing, and it matches only if 0 is the
            // saved id.
            long downloadApkId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, 0);
            if (downloadApkId == AppUuidUtils.getDownloadId(context)) {
                DownloadManager.Query query = new DownloadManager.Query();
                query.setFilterById(downloadApkId);
                downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
                if (downloadManager == null) {
                    return;
                }
                Cursor cursor = downloadManager.query(query);
                if (cursor == null) {
                    return;
                }
                String localUri = null;
                int columnCount = cursor.getColumnCount();

                // Every row and column is scanned and the last local-URI value found wins; the id
                // filter leaves at most one row.
                while (cursor.moveToNext()) {
                    for (int i = 0; i < columnCount; i++) {
                        String column = cursor.getColumnName(i);
                        if (DownloadManager.COLUMN_LOCAL_URI.equals(column)) {
                            localUri = cursor.getString(i);
                        }
                    }
                }
                cursor.close();
                // Without a local URI nothing is recorded or installed, and the saved id is kept.
                if (localUri == null) {
                    return;
                }
                if (upgradeListener != null && upgradeInfo != null) {
                    upgradeListener.insertFlagged(false, upgradeInfo.getKey(), upgradeInfo.getOriginVersion(), upgradeInfo.getVersion());
                }
                // InstallReceiver gets the same info even when it is null, replacing whatever it
                // held before.
                InstallReceiver.setInstallInfo(upgradeInfo, upgradeListener);
                AppUuidUtils.saveApkUri(context, localUri);
                // After -1 is saved, a repeated completion broadcast for this id no longer
                // matches, so the install steps run once per download.
                AppUuidUtils.saveDownloadId(context, -1);
                if (silentInstall) {
                    if (isSilentInstallAppPresent(context)) {
                        UpgradeLogger.getInstance().logVerbose("DownloadComplete", "[silent install app exist]");
                        Intent silentInstallIntent = new Intent();
                        silentInstallIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        silentInstallIntent.setAction("com.bravimex.silentinstall.SILENT_INSTALL");
                        silentInstallIntent.setPackage("com.bravimex.silentinstall");
                        UpgradeLogger.getInstance().logVerbose("DownloadComplete", "[silent install path = ]" + Uri.parse(localUri).getEncodedPath());
                        silentInstallIntent.putExtra("path", Uri.parse(localUri).getEncodedPath());
                        try {
                            context.startService(silentInstallIntent);
                            // Returning here skips the system installer; if startService throws,
                            // control falls through to installApk below.
                            return;
                        } catch (Exception e) {
                            UpgradeLogger.getInstance().logWarn("DownloadComplete", "[silent install exception : ]" + e.getMessage());
                            e.printStackTrace();
                        }
                    } else {
                        UpgradeLogger.getInstance().logVerbose("DownloadComplete", "[silent install app not exist]");
                    }
                }
                installApk(context, localUri);
            }
        } else if (action.equals(DownloadManager.ACTION_NOTIFICATION_CLICKED)) {
            long[] ids = intent.getLongArrayExtra(DownloadManager.EXTRA_NOTIFICATION_CLICK_DOWNLOAD_IDS);
            if (ids.length <= 0) {
                return;
            }
            // Only the first clicked id is compared with the saved download id.
            long downloadApkId = ids[0];
            if (downloadApkId != AppUuidUtils.getDownloadId(context)) {
                return;
            }
            Intent notificationIntent = new Intent();
            notificationIntent.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
            notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            try {
                context.startActivity(notificationIntent);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
