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
    private boolean allowMobileData = false;
    private DownloadProgressObserver observer;

    public DownloadTask(Context context, UpgradeInfo upgradeInfo, boolean showNotification, DownloadProgressCallback downloadProgressCallback, boolean silentInstallEnabled)
    {
        super();
        this.context = context;
        this.upgradeInfo = upgradeInfo;
        this.showNotification = showNotification;
        progressCallback = downloadProgressCallback;
        this.silentInstallEnabled = silentInstallEnabled;
    }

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

    private boolean isSilentInstallInstalled(Context context)
    {
        try
        {
            context.getPackageManager().getApplicationInfo("com.bravimex.silentinstall", 8192);
            return true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            return false;
        }
    }

    private boolean isDownloadInProgress()
    {
        String version = AppUuidUtils.getSavedUpgradeInfo(context).getVersion();
        int savedStatus = AppUuidUtils.getDownloadStatus(context);
        if (version != null && version.trim().length() != 0 && version.equals(upgradeInfo.getVersion()))
        {
            long downloadId = AppUuidUtils.getDownloadId(context);
            if (downloadId != -1L)
            {
                DownloadManager downloadManager = (DownloadManager)context.getSystemService("download");
                if (downloadManager != null)
                {
                    DownloadManager.Query query = new DownloadManager.Query();
                    query.setFilterById(new long[] {
                        downloadId
                    });
                    Cursor cursor = downloadManager.query(query);
                    if (cursor != null && cursor.moveToFirst())
                    {
                        int status = cursor.getInt(cursor.getColumnIndex("status"));
                        cursor.close();
                        if (status == 16)
                        {
                            return false;
                        }
                        if (status != 2 && savedStatus != CommonConstants.DEFAULT_VALUE.intValue())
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

    private void launchSystemInstaller()
    {
        UpgradeLogger.getInstance().logVerbose("DownloadNewVersionJob", "[system install]");
        Intent intent = new Intent();
        intent.setAction("android.intent.action.VIEW");
        Uri uri = Uri.parse(AppUuidUtils.getApkUri(context));
        if (android.os.Build.VERSION.SDK_INT >= 24)
        {
            try
            {
                intent.setFlags(0x10800001);
                intent.setDataAndType(FileProvider.getUriForFile(context, (new StringBuilder()).append(context.getPackageName()).append(".fileprovider").toString(), new File(uri.getPath())), "application/vnd.android.package-archive");
            }
            catch (Exception exception)
            {
                exception.printStackTrace();
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                intent.setFlags(0x10800000);
            }
        } else
        {
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.setFlags(0x10800000);
        }
        try
        {
            context.startActivity(intent);
            return;
        }
        catch (Exception exception1)
        {
            exception1.printStackTrace();
        }
    }

    @Override
    public Void execute(ThreadPoolManager.TaskParams taskParams)
    {
        try {
            UpgradeLogger.getInstance().logVerbose("DownloadNewVersionJob", "DownloadNewVersionJob download is running");
            if (isDownloadInProgress())
            {
                return null;
            }
            if (isDownloadedApkValid())
            {
                UpgradeLogger.getInstance().logVerbose("DownloadNewVersionJob", "[silent install apk exist]");
                if (silentInstallEnabled)
                {
                    UpgradeLogger.getInstance().logVerbose("DownloadNewVersionJob", "[need silent install]");
                    if (isSilentInstallInstalled(context))
                    {
                        UpgradeLogger.getInstance().logVerbose("DownloadNewVersionJob", "[silent install app exist]");
                        Intent intent = new Intent();
                        intent.addFlags(0x10000000);
                        intent.setAction("com.bravimex.silentinstall.SILENT_INSTALL");
                        intent.setPackage("com.bravimex.silentinstall");
                        UpgradeLogger.getInstance().logVerbose("DownloadNewVersionJob", (new StringBuilder()).append("[silent install path = ]").append(Uri.parse(AppUuidUtils.getApkUri(context)).getEncodedPath()).toString());
                        intent.putExtra("path", Uri.parse(AppUuidUtils.getApkUri(context)).getEncodedPath());
                        try
                        {
                            context.startService(intent);
                            return null;
                        }
                        catch (Exception e)
                        {
                            // fall back to the system installer below
                            UpgradeLogger.getInstance().logWarn("DownloadNewVersionJob", (new StringBuilder()).append("[silent install exception : ]").append(e.getMessage()).toString());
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
                String fileName = (new StringBuilder()).append(context.getPackageName()).append(System.currentTimeMillis()).append(".apk").toString();
                DownloadManager downloadManager = (DownloadManager)context.getSystemService("download");
                Long maxBytesOverMobile = DownloadManager.getRecommendedMaxBytesOverMobile(context);
                if (maxBytesOverMobile == null || maxBytesOverMobile.longValue() > 3145725L)
                {
                    allowMobileData = true;
                }
                Uri uri = Uri.parse(upgradeInfo.getUrl());
                android.app.DownloadManager.Request request = new android.app.DownloadManager.Request(uri);
                if (!showNotification)
                {
                    request.setNotificationVisibility(2);
                } else
                {
                    request.setNotificationVisibility(0);
                }
                int networkTypes = 2;
                if (allowMobileData)
                {
                    networkTypes = 3;
                }
                request.setAllowedNetworkTypes(networkTypes);
                request.allowScanningByMediaScanner();
                request.setVisibleInDownloadsUi(true);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, fileName);
                request.setTitle(UpgradeManager.mAppName);
                request.setMimeType("application/vnd.android.package-archive");
                if (downloadManager != null)
                {
                    long downloadId = downloadManager.enqueue(request);
                    long previousId = AppUuidUtils.getDownloadId(context);
                    if (previousId != -1L)
                    {
                        downloadManager.remove(new long[] {
                            previousId
                        });
                    }
                    AppUuidUtils.clearDownloadInfo(context);
                    AppUuidUtils.saveDownloadId(context, downloadId);
                    AppUuidUtils.saveUpgradeInfo(context, upgradeInfo);
                    AppUuidUtils.saveDownloadStatus(context, CommonConstants.DEFAULT_VALUE.intValue());
                    if (progressCallback != null)
                    {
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



    public class DownloadProgressObserver extends ContentObserver
    {

        private DownloadManager downloadManager = (DownloadManager)context.getSystemService("download");
        boolean active = true;
        private int progress;
        private android.app.DownloadManager.Query query;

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
                    long totalSize = cursor.getLong(cursor.getColumnIndex("total_size"));
                    progress = totalSize <= 0 ? 0 : (int) (cursor.getLong(cursor.getColumnIndex("bytes_so_far")) * 100
                            / totalSize);
                    if (progressCallback != null)
                    {
                        progressCallback.onProgressCallback(progress);
                    }
                    int status = cursor.getInt(cursor.getColumnIndex("status"));
                    if (progressCallback != null)
                    {
                        progressCallback.onStatusCallback(status);
                    }
                    if (status == 8 || status == 16)
                    {
                        active = false;
                        context.getContentResolver().unregisterContentObserver(observer);
                    }
                }
                finally
                {
                    if (cursor != null)
                    {
                        cursor.close();
                    }
                }
            }
        }

        public DownloadProgressObserver(Handler handler, long downloadId)
        {
            super(handler);
            query = (new android.app.DownloadManager.Query()).setFilterById(new long[] {
                downloadId
            });
        }
    }

}
