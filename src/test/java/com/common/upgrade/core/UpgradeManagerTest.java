/*
 * Drives the upgrade flow under Robolectric, with each test playing the system's part by hand. The
 * first goes from the version dialog through the DownloadManager request, whose file the test
 * fetches and marks done, to the install intent and the package-added broadcast. Others check that
 * a download of unknown size reports progress 0 with each status and drops its observer when it
 * fails or is removed, that the background check's flag drives the dialog and that the same
 * version counts as current, and that a refused app key reaches onFail. SystemDownloads reshapes
 * query rows so the code under test finds its columns by name.
 */
package com.common.upgrade.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.DownloadManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import com.bravimex.weatherlive.TestHost;
import com.common.upgrade.bean.UpgradeInfo;
import com.common.upgrade.callback.DownloadProgressCallback;
import com.common.upgrade.download.DownloadTask;
import com.common.upgrade.parser.UpgradeInfoParser;
import com.common.upgrade.receiver.InstallReceiver;
import com.common.upgrade.util.AppUuidUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import stubs.UpgradeServer;

/** The upgrade as Settings (askForNewVersion) and the main screen (background check) call it, against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UpgradeManagerTest.SystemDownloads.class)
public class UpgradeManagerTest {
    private Application app;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        // Started before every test so the version checks below have UpgradeServer to answer them.
        UpgradeServer.start();
        app = RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so it can host the dialogs.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // As on a device, the public folders (Download) are in the external storage.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
    }

    @Test
    public void newerVersionIsShownDownloadedAndInstalled() throws Exception {
        UpgradeManager.newInstance(activity, "com.bravimex.weatherlive", "Weather").askForNewVersion();
        // awaitValue polls until the supplier returns non-null, since the dialog appears only
        // after the asynchronous check.
        AlertDialog dialog = TestHost.awaitValue(ShadowAlertDialog::getLatestAlertDialog);
        assertEquals("New version 1.1", shadowOf(dialog).getTitle().toString());
        assertEquals("Ten-day forecast and a faster start.", shadowOf(dialog).getMessage().toString());
        // Confirming the dialog is what starts the download below.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        // The system downloads what the app enqueued and says when it is done.
        long id = TestHost.awaitValue(() -> AppUuidUtils.getDownloadId(app) == -1 ? null : AppUuidUtils.getDownloadId(app));
        // getDownloadId gives -1 until an id is stored, so the lambda maps -1 to null to keep
        // awaitValue polling; the id then finds the enqueued request in the shadow
        // DownloadManager.
        DownloadManager.Request request = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(id);
        // Robolectric's DownloadManager never writes the file, so the test creates the destination
        // folder and copies the content there itself.
        Path apk = Paths.get(shadowOf(request).getDestination().getPath());
        Files.createDirectories(apk.getParent());
        try (InputStream in = new URL(shadowOf(request).getUri().toString()).openStream()) {
            Files.copy(in, apk);
        }
        // Set before the broadcast so any status query made on receipt sees STATUS_SUCCESSFUL.
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // EXTRA_DOWNLOAD_ID carries the enqueued id, as the system's own completion broadcast
        // does.
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).setPackage(app.getPackageName())
                .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        Intent install = TestHost.awaitValue(() -> shadowOf(app).getNextStartedActivity());
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("content://com.bravimex.weatherlive.fileprovider/download/" + apk.getFileName(), install.getDataString());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The system installs it and says so (Robolectric's manifest receivers match no data scheme, so it is handed over).
        new InstallReceiver().onReceive(app, new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.bravimex.weatherlive")));
    }

    @Test
    public void downloadOfUnknownSizeIsWatchedUntilItFailsOrIsRemoved() throws Exception {
        // Only version and URL are set; the rest of UpgradeInfo keeps its defaults.
        UpgradeInfo info = new UpgradeInfo();
        info.setVersion("2");
        info.setUrl("https://upgrade.updates.example/uploadapk/apk/weatherlive-2.apk");
        List<Integer> heard = new ArrayList<>();
        // Progress and status go into one list, so their order is checked as well as their values.
        DownloadProgressCallback callback = new DownloadProgressCallback() {
            @Override
            public void onProgressCallback(int percent) {
                heard.add(percent);
            }

            @Override
            public void onStatusCallback(int status) {
                heard.add(status);
            }
        };
        DownloadManager downloads = app.getSystemService(DownloadManager.class);
        // Each notifyChange on this URI stands for the system reporting a change to the download,
        // which the test expects to produce callbacks.
        Uri changed = Uri.parse("content://downloads/my_downloads");
        // execute(null) enqueues the request and stores its id, which getDownloadId then returns.
        new DownloadTask(app, info, true, callback, false).execute(null);
        DownloadManager.Request request = shadowOf(downloads).getRequest(AppUuidUtils.getDownloadId(app));
        // The download runs before the system knows its size, then fails.
        shadowOf(request).setStatus(DownloadManager.STATUS_RUNNING);
        // No total size is ever set on the request, so the progress reported with each status is
        // 0.
        app.getContentResolver().notifyChange(changed, null);
        shadowOf(request).setStatus(DownloadManager.STATUS_FAILED);
        app.getContentResolver().notifyChange(changed, null);
        // Each change yields a progress of 0 followed by its status: 0, RUNNING, then 0, FAILED.
        assertEquals(Arrays.asList(0, DownloadManager.STATUS_RUNNING, 0, DownloadManager.STATUS_FAILED), heard);
        // No observer may remain on the downloads URI once the download has failed.
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(Uri.parse("content://downloads/")).isEmpty());
        // Asked again, the app downloads it anew; the user removes that download.
        new DownloadTask(app, info, true, callback, false).execute(null);
        // Removing the download deletes its row; the change after it must likewise leave no
        // observer, covering removal as well as failure.
        downloads.remove(AppUuidUtils.getDownloadId(app));
        app.getContentResolver().notifyChange(changed, null);
        assertTrue(shadowOf(app.getContentResolver()).getContentObservers(Uri.parse("content://downloads/")).isEmpty());
    }

    @Test
    public void versionWithoutDescriptionIsFound() throws Exception {
        // The JSON has no description field, yet versionName 1.1 is still read.
        assertEquals("1.1", new UpgradeInfoParser().parse("{\"version\":\"2\",\"versionName\":\"1.1\"}").getVersionName());
    }

    @Test
    public void backgroundCheckFlagsTheNewerVersionThenTheSameOneIsUpToDate() throws Exception {
        // Built with the Application, as a background check is; the dialog is later shown on the
        // activity passed in.
        UpgradeManager manager = UpgradeManager.newInstance(app, "com.bravimex.weatherlive", "Weather");
        // check() writes onSuccess as "hasUpgrade flag", so "true 2" is a newer version found with
        // flag 2.
        assertEquals("true 2", check(manager));
        // Passing that flag back returns 0 and shows the version dialog.
        assertEquals(0, manager.showBackgroundUpgradeDialog(activity, 2, 0));
        assertEquals("New version 1.1", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());

        // Raising the installed versionCode to 2 makes the same served version count as current:
        // flag 0, and the dialog call returns -1.
        packageInfo().versionCode = 2;
        assertEquals("false 0", check(manager));
        assertEquals(-1, manager.showBackgroundUpgradeDialog(activity, 0, 0));
        // The Settings path, given an activity, reports the same result by toast.
        UpgradeManager.newInstance(activity, "com.bravimex.weatherlive", "Weather").askForNewVersion();
        assertEquals("You have the latest version", TestHost.awaitValue(ShadowToast::getTextOfLatestToast));
    }

    @Test
    public void refusedLoginFails() throws Exception {
        // check() writes onFail as "fail " plus its message, so the expected answer carries "login
        // refused".
        packageInfo().applicationInfo.metaData.putString("upgrade_app_key", "not-whitelisted");
        assertEquals("fail login refused", check(UpgradeManager.newInstance(app, "com.bravimex.weatherlive", "Weather")));
    }

    private PackageInfo packageInfo() {
        // Robolectric answers package lookups from this internal PackageInfo, so edits to its
        // versionCode or metadata are seen by the code under test.
        return shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName());
    }

    private static String check(UpgradeManager manager) throws Exception {
        // The one-element array lets the anonymous listener hand back a result; awaitValue polls
        // until either callback has filled it.
        String[] answer = new String[1];
        manager.askForNewVersionBackgroundDelay(new CheckVersionBackgroundListener() {
            @Override
            public void onFail(String message) {
                answer[0] = "fail " + message;
            }

            @Override
            public void onSuccess(boolean hasUpgrade, long flag) {
                answer[0] = hasUpgrade + " " + flag;
            }
        });
        return TestHost.awaitValue(() -> answer[0]);
    }

    /** The system's download list, whose rows name their columns as the real one's do (Robolectric's cannot). */
    @Implements(DownloadManager.class)
    public static class SystemDownloads extends ShadowDownloadManager {
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            // Each row from Robolectric's cursor is copied into a MatrixCursor named with the four
            // DownloadManager columns, so getColumnIndex on those constants finds them.
            Cursor downloads = super.query(query);
            MatrixCursor rows = new MatrixCursor(new String[]{DownloadManager.COLUMN_STATUS, DownloadManager.COLUMN_LOCAL_URI,
                    DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR, DownloadManager.COLUMN_TOTAL_SIZE_BYTES});
            // A query matching no download yields an empty cursor, with the same four columns.
            while (downloads.moveToNext()) {
                rows.addRow(new Object[]{downloads.getInt(downloads.getColumnIndex(DownloadManager.COLUMN_STATUS)),
                        downloads.getString(downloads.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)),
                        downloads.getLong(downloads.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)),
                        downloads.getLong(downloads.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))});
            }
            return rows;
        }
    }
}
