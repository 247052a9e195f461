package com.common.upgrade.callback;

/**
 * Hears how the APK download goes.
 */
public interface DownloadProgressCallback {
    /**
     * percent is the share of the APK downloaded so far.
     */
    void onProgressCallback(int percent);

    // status is DownloadManager's STATUS_* value
    void onStatusCallback(int status);
}
