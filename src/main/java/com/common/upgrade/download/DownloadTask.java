/*
 * Runs on the thread pool to bring a newer APK onto the device and start its installation. execute
 * first leaves alone a download of the same version that DownloadManager is still handling. If a
 * finished APK for this version exists, it tries the silent-install service and otherwise opens
 * the system installer. If not, it queues a new download, removes the previous one, and records
 * the id, upgrade info and status through AppUuidUtils. With a progress callback, an inner
 * ContentObserver reports percent and status until the download succeeds, fails or disappears. The
 * state saved in AppUuidUtils links one run to the next.
 */
package com.common.upgrade.download;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;

import androidx.core.content.FileProvider;

import com.common.upgrade.bean.UpgradeInfo;
import com.common.upgrade.callback.DownloadProgressCallback;
import com.common.upgrade.core.UpgradeManager;
import com.common.upgrade.util.AppUuidUtils;
import com.common.upgrade.util.CommonConstants;
import com.common.upgrade.util.UpgradeLogger;
import com.common.upgrade.threadpool.ThreadPoolManager;

import java.io.File;

@SuppressLint("NewApi")
public class DownloadTask implements ThreadPoolManager.TaskCallback<Void>
{

    private Context context;
    private UpgradeInfo upgradeInfo;
    private boolean showNotification;
    private DownloadProgressCallback progressCallback;
    private boolean silentInstallEnabled;
    /**
     * Starts false for each task. execute sets it when the mobile-data limit permits.
     */
    private boolean allowMobileData = false;
    /**
     * Kept in a field so the observer can unregister itself from inside onChange.
     */
    private DownloadProgressObserver observer;

    public DownloadTask(Context context, UpgradeInfo upgradeInfo, boolean showNotification, DownloadProgressCallback downloadProgressCallback, boolean silentInstallEnabled)
    {
        this.context = context;
        this.upgradeInfo = upgradeInfo;
        this.showNotification = showNotification;
        progressCallback = downloadProgressCallback;
        this.silentInstallEnabled = silentInstallEnabled;
    }

    /**
     * True only when the saved version equals this upgrade's version and the saved APK URI has a
     * path that ends in .apk and exists on disk. If the version matches but the file is gone, it
     * returns false, and execute downloads again.
     */
    private boolean isDownloadedApkValid()
    {
        String version = AppUuidUtils.getSavedUpgradeInfo(context).getVersion();
        String apkUri = AppUuidUtils.getApkUri(context);
        if (version != null && version.trim().length() != 0 && version.equals(upgradeInfo.getVersion()) && apkUri != null && apkUri.trim().length() != 0)
        {
            String path = Uri.parse(apkUri).getPath();
            if (path != null && path.endsWith(".apk"))
            {
                if ((new File(path)).exists())
                {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * getApplicationInfo throws NameNotFoundException for an unknown package.
     * GET_UNINSTALLED_PACKAGES also matches a package that was uninstalled but kept its data.
     */
    private boolean isSilentInstallAppPresent(Context context)
    {
        try
        {
            context.getPackageManager().getApplicationInfo("com.bravimex.silentinstall", PackageManager.GET_UNINSTALLED_PACKAGES);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    /**
     * True only when the saved version matches, a download id is recorded, DownloadManager still
     * has that row, its status is not failed, and either it is running or the saved status equals
     * CommonConstants.DEFAULT_VALUE. A pending or paused row therefore counts as in progress while
     * the saved status is the default. Every other case returns false, so execute moves on.
     */
    private boolean isDownloadInProgress()
    {
        String version = AppUuidUtils.getSavedUpgradeInfo(context).getVersion();
        int savedStatus = AppUuidUtils.getDownloadStatus(context);
        if (version != null && version.trim().length() != 0 && version.equals(upgradeInfo.getVersion()))
        {
            // -1 is treated as "no download recorded", as execute does when removing the previous
            // id.
            long downloadId = AppUuidUtils.getDownloadId(context);
            if (downloadId != -1L)
            {
                DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                if (downloadManager != null)
                {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(downloadId);
                    Cursor cursor = downloadManager.query(query);
                    if (cursor != null && cursor.moveToFirst())
                    {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                        // Closed here because every path after this point returns.
                        cursor.close();
                        if (status == DownloadManager.STATUS_FAILED)
                        {
                            return false;
                        }
                        if (status != DownloadManager.STATUS_RUNNING && savedStatus != CommonConstants.DEFAULT_VALUE.intValue())
                        {
                            return false;
                        }
                    } else
                    {
                        if (cursor != null)
                        {
                            cursor.close();
                        }
                        return false;
                    }
                } else
                {
                    return false;
                }
            } else
            {
                return false;
            }
        } else
        {
            return false;
        }
        return true;
    }

    /**
     * Opens the saved APK with ACTION_VIEW. On Android N and later, the file is wrapped by
     * FileProvider under the authority "<package>.fileprovider" with read permission granted. If
     * that throws, the raw URI is used instead. A failure to start the activity is only printed.
     */
    private void launchSystemInstaller()
    {
        UpgradeLogger.getInstance().logVerbose("DownloadNewVersionJob", "[system install]");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        Uri uri = Uri.parse(AppUuidUtils.getApkUri(context));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
        {
            try
            {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                        | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.setDataAndType(FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", new File(uri.getPath())), "application/vnd.android.package-archive");
            }
            catch (Exception e)
            {
                e.printStackTrace();
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            }
        } else
        {
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        }
        try
        {
            context.startActivity(intent);
            return;
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    public Void execute(ThreadPoolManager.TaskParams taskParams)
    {
        try {
            UpgradeLogger.getInstance().logVerbose("DownloadNewVersionJob", "DownloadNewVersionJob download is running");
            // Checked first so that a download of this version that is still active is neither
            // restarted nor duplicated.
            if (isDownloadInProgress())
            {
                return null;
            }
            if (isDownloadedApkValid())
            {
                UpgradeLogger.getInstance().logVerbose("DownloadNewVersionJob", "[silent install apk exist]");
                // The silent path runs only when it is enabled and the helper package exists. If
                // the service cannot be started, control falls through to the system installer
                // below.
                if (silentInstallEnabled)
                {
                    UpgradeLogger.getInstance().logVerbose("DownloadNewVersionJob", "[need silent install]");
                    if (isSilentInstallAppPresent(context))
                    {
                        UpgradeLogger.getInstance().logVerbose("DownloadNewVersionJob", "[silent install app exist]");
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setAction("com.bravimex.silentinstall.SILENT_INSTALL");
                        intent.setPackage("com.bravimex.silentinstall");
                        UpgradeLogger.getInstance().logVerbose("DownloadNewVersionJob", "[silent install path = ]" + Uri.parse(AppUuidUtils.getApkUri(context)).getEncodedPath());
                        // The helper receives the encoded path of the saved APK URI in the "path"
                        // extra.
                        intent.putExtra("path", Uri.parse(AppUuidUtils.getApkUri(context)).getEncodedPath());
                        try
                        {
                            context.startService(intent);
                            // Returning here skips the system installer once the service has
                            // started.
                            return null;
                        }
                        catch (Exception e)
                        {
                            // fall back to the system installer below
                            UpgradeLogger.getInstance().logWarn("DownloadNewVersionJob", "[silent install exception : ]" + e.getMessage());
                            e.printStackTrace();
                        }
                    } else
                    {
                        UpgradeLogger.getInstance().logVerbose("DownloadNewVersionJob", "[silent install app not exist]");
                    }
                }
                launchSystemInstaller();
            } else
            {
                // Appending the current millis makes each file name unique, so a new download
                // never reuses an earlier file name.
                String fileName = context.getPackageName() + System.currentTimeMillis() + ".apk";
                DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
                // A null recommendation or a limit above 3145725 bytes allows mobile data as well
                // as Wi-Fi. Otherwise the download is limited to Wi-Fi.
                Long maxBytesOverMobile = DownloadManager.getRecommendedMaxBytesOverMobile(context);
                if (maxBytesOverMobile == null || maxBytesOverMobile.longValue() > 3145725L)
                {
                    allowMobileData = true;
                }
                Uri uri = Uri.parse(upgradeInfo.getUrl());
                DownloadManager.Request request = new DownloadManager.Request(uri);
                if (!showNotification)
                {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
                } else
                {
                    request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
                }
                int networkTypes = DownloadManager.Request.NETWORK_WIFI;
                if (allowMobileData)
                {
                    networkTypes = DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE;
                }
                request.setAllowedNetworkTypes(networkTypes);
                request.allowScanningByMediaScanner();
                request.setVisibleInDownloadsUi(true);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                request.setTitle(UpgradeManager.mAppName);
                request.setMimeType("application/vnd.android.package-archive");
                if (downloadManager != null)
                {
                    // The old download is removed only after the new one is queued. The saved
                    // state is then cleared and rewritten with the new id, the upgrade info and
                    // the default status, which isDownloadInProgress reads on later runs.
                    long downloadId = downloadManager.enqueue(request);
                    long previousId = AppUuidUtils.getDownloadId(context);
                    if (previousId != -1L)
                    {
                        downloadManager.remove(previousId);
                    }
                    AppUuidUtils.clearDownloadInfo(context);
                    AppUuidUtils.saveDownloadId(context, downloadId);
                    AppUuidUtils.saveUpgradeInfo(context, upgradeInfo);
                    AppUuidUtils.saveDownloadStatus(context, CommonConstants.DEFAULT_VALUE.intValue());
                    if (progressCallback != null)
                    {
                        // With a null handler, onChange runs on the thread that delivers the
                        // notification. Registering on the downloads root with descendants enabled
                        // fires on any download's change, and the observer's query narrows the
                        // result to this id.
                        observer = new DownloadProgressObserver(null, downloadId);
                        context.getContentResolver().registerContentObserver(Uri.parse("content://downloads/"), true, observer);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }



    /**
     * Reads the outer task's context, progressCallback and observer field. It unregisters through
     * that field, so only the observer stored by execute can stop itself.
     */
    public class DownloadProgressObserver extends ContentObserver
    {

        private DownloadManager downloadManager = (DownloadManager)context.getSystemService(Context.DOWNLOAD_SERVICE);
        /**
         * Guards against work after unregistering, since notifications already queued may still
         * arrive.
         */
        boolean active = true;
        private int progress;
        private DownloadManager.Query query;

        @Override
        public void onChange(boolean selfChange)
        {
            super.onChange(selfChange);
            if (active)
            {
                Cursor cursor = null;
                try
                {
                    cursor = downloadManager.query(query);
                    if (!cursor.moveToFirst())
                    {
                        // the download was removed
                        active = false;
                        context.getContentResolver().unregisterContentObserver(observer);
                        return;
                    }
                    // the total size is 0 or -1 until the server has told it
                    long totalSize = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                    // Multiplying before dividing keeps integer precision: 1,500,000 of 3,000,000
                    // bytes gives 150,000,000 / 3,000,000 = 50. Long arithmetic avoids overflow
                    // before the cast to int. Progress reads as 0 until the size is known.
                    progress = totalSize <= 0 ? 0 : (int) (cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)) * 100
                            / totalSize);
                    if (progressCallback != null)
                    {
                        progressCallback.onProgressCallback(progress);
                    }
                    int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
                    if (progressCallback != null)
                    {
                        progressCallback.onStatusCallback(status);
                    }
                    // Successful and failed are the only final states here. Pending, running and
                    // paused keep the observer registered.
                    if (status == DownloadManager.STATUS_SUCCESSFUL || status == DownloadManager.STATUS_FAILED)
                    {
                        active = false;
                        context.getContentResolver().unregisterContentObserver(observer);
                    }
                }
                finally
                {
                    // Runs on every path, including the early return when the row is gone.
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }
            }
        }

        /**
         * The id filter is built once and reused on every change notification.
         */
        public DownloadProgressObserver(Handler handler, long downloadId)
        {
            super(handler);
            query = new DownloadManager.Query().setFilterById(downloadId);
        }
    }

}
