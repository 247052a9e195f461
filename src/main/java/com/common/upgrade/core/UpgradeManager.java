package com.common.upgrade.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import com.bravimex.weatherlive.R;
import com.common.upgrade.auth.Authenticator;
import com.common.upgrade.auth.UpgradeConfig;
import com.common.upgrade.bean.LanguageDescriptionInfo;
import com.common.upgrade.bean.UpgradeInfo;
import com.common.upgrade.download.CheckVersionRequest;
import com.common.upgrade.download.DownloadTask;
import com.common.upgrade.parser.base.JsonParser;
import com.common.upgrade.receiver.DownloadCompleteReveiver;
import com.common.upgrade.threadpool.ThreadPoolManager;
import com.common.upgrade.util.UiUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The hub of the upgrade library: logs in to the upgrade server, asks it for a newer version, shows the upgrade
 * dialog and downloads the APK; DownloadCompleteReveiver installs it.
 */
public class UpgradeManager {
    // The download's title.
    public static String mAppName;

    /**
     * Static, so every UpgradeManager shares one pool and one parser.
     */
    private static final ThreadPoolManager POOL = new ThreadPoolManager();
    private static final JsonParser LISTENER = new JsonParser();

    private final Context context;
    private final String key;
    /**
     * Answers are posted here, so the listener runs and upgradeInfo is written only on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    // The newer version the last check found; its flag is its version code.
    private UpgradeInfo upgradeInfo;

    private UpgradeManager(Context context, String key) {
        this.context = context;
        this.key = key;
    }

    // key is the app's package name on the upgrade server, appName the download's title.
    public static UpgradeManager newInstance(Context context, String key, String appName) {
        // Static: the last newInstance call sets the title of every later download.
        mAppName = appName;
        UpgradeConfig config = UpgradeConfig.getInstance();
        // UpgradeConfig is a singleton; each newInstance initialises it again and sets its host
        // and paths once more.
        config.init(context.getApplicationContext());
        config.setAuthority("upgrade.updates.example");
        config.setPathWhitelist("uploadapk/auth/whitelist");
        config.setPathUuid("uploadapk/auth/uuid");
        return new UpgradeManager(context, key);
    }

    // Asks for a newer version and shows the upgrade dialog, or says that the app is up to date.
    public void askForNewVersion() {
        askForNewVersionBackgroundDelay(new CheckVersionBackgroundListener() {
            @Override
            public void onFail(String message) {
                UiUtils.showToast(context, context.getString(R.string.upgrade_failed), Toast.LENGTH_SHORT);
            }

            @Override
            public void onSuccess(boolean hasUpgrade, long flag) {
                if (hasUpgrade) {
                    showUpgradeDialog(context, upgradeInfo, 0);
                } else {
                    UiUtils.showToast(context, context.getString(R.string.upgrade_latest), Toast.LENGTH_SHORT);
                }
            }
        });
    }

    // Asks for a newer version off the main thread; the listener hears the answer later, on the main thread.
    public void askForNewVersionBackgroundDelay(final CheckVersionBackgroundListener listener) {
        POOL.submit(new ThreadPoolManager.TaskCallback<Void>() {
            @Override
            public Void execute(ThreadPoolManager.TaskParams params) {
                Runnable answer;
                try {
                    final UpgradeInfo info = check();
                    // parseLong sits inside the try, so a version that is not digits ends in
                    // onFail, not onSuccess. With no upgrade the flag is 0.
                    final long flag = info == null ? 0 : Long.parseLong(info.getVersion());
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            // Set just before the listener hears of it, so onSuccess and
                            // showBackgroundUpgradeDialog can read it. A check that finds nothing
                            // sets it to null.
                            upgradeInfo = info;
                            listener.onSuccess(info != null, flag);
                        }
                    };
                } catch (final Exception e) {
                    answer = new Runnable() {
                        @Override
                        public void run() {
                            listener.onFail(e.getMessage());
                        }
                    };
                }
                // Both outcomes go through the handler, so the listener never runs on the pool
                // thread.
                handler.post(answer);
                return null;
            }
        }, null, 2);
    }

    // Shows the upgrade dialog of the version a check named by flag: 0 when shown, -1 when there is none.
    public int showBackgroundUpgradeDialog(Activity activity, long flag, int theme) {
        // -1 when the last check found nothing, or found another version: a flag of 42 against a
        // version of "43" gives -1.
        if (upgradeInfo == null || flag != Long.parseLong(upgradeInfo.getVersion())) {
            return -1;
        }
        showUpgradeDialog(activity, upgradeInfo, theme);
        return 0;
    }

    private UpgradeInfo check() throws Exception {
        // An empty token means the login failed; the check stops before asking the server for a
        // version.
        if (TextUtils.isEmpty(Authenticator.getInstance().getToken(1))) {
            throw new IOException("login refused");
        }
        // The version code the app runs now, sent as text.
        String version = String.valueOf(UiUtils.getVersionCode(context));
        return new CheckVersionRequest(context, key, version, LISTENER).execute();
    }

    private void showUpgradeDialog(Context context, final UpgradeInfo info, int theme) {
        boolean mustUpdate = Boolean.parseBoolean(info.getMustUpdate());
        DialogInterface.OnClickListener update = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                download(info);
            }
        };
        // Listeners pair with labels by index: update goes with upgrade_now, and upgrade_later
        // gets null.
        AlertDialog dialog = UiUtils.createAlertDialog(context, theme,
                context.getString(R.string.upgrade_title, info.getVersionName()), description(info),
                mustUpdate ? new int[]{R.string.upgrade_now} : new int[]{R.string.upgrade_now, R.string.upgrade_later},
                new DialogInterface.OnClickListener[]{update, null});
        // A forced update cannot be dismissed with back or a touch outside.
        dialog.setCancelable(!mustUpdate);
        dialog.show();
    }

    // What is new, in the user's language, else in the first one given.
    private static String description(UpgradeInfo info) {
        List<LanguageDescriptionInfo> descriptions = info.getLanguagesDescriptionInfos();
        // With no list, the dialog shows empty text.
        if (descriptions == null) {
            return "";
        }
        for (LanguageDescriptionInfo description : descriptions) {
            // Only the language is matched, so a device set to fr_FR picks the "fr" entry.
            if (Locale.getDefault().getLanguage().equals(description.getRegion())) {
                return description.getValue();
            }
        }
        return descriptions.get(0).getValue();
    }

    private void download(UpgradeInfo info) {
        // The receiver gets the info before the task starts, so it holds it when the download
        // completes.
        DownloadCompleteReveiver.setSilentInstall(true);
        DownloadCompleteReveiver.setUpgradeInfo(info, LISTENER);
        // The task gets the application context, since it outlives the dialog.
        POOL.submit(new DownloadTask(context.getApplicationContext(), info, true, null, true), null, 2);
        UiUtils.showToast(context, context.getString(R.string.upgrade_downloading), Toast.LENGTH_SHORT);
    }
}
