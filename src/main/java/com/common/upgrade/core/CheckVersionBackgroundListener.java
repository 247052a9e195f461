package com.common.upgrade.core;

/**
 * Hears the answer of a version check, on the main thread.
 */
public interface CheckVersionBackgroundListener {
    /**
     * message is the exception's message, which can be null.
     */
    void onFail(String message);

    // flag names the newer version for UpgradeManager.showBackgroundUpgradeDialog
    void onSuccess(boolean hasUpgrade, long flag);
}
