/*
 * Loads one ad for a container by trying a queue of tasks built from the configured ad types and
 * unit ids. loadAd rebuilds the queue and starts the first task. Every task reports to one shared
 * callback, which either passes the first success to the caller's listener and silences the other
 * tasks, or starts the next queued task once no other running task is still unfinished. Tasks move
 * from pendingTasks to runningTasks and stay there until the next loadAd. Nothing starts unless
 * loadAd gets a non-null listener.
 */
package com.bravimex.weatherlive.ads;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.List;

import com.bravimex.weatherlive.ads.admob.AdMobNativeTask;
import com.bravimex.weatherlive.core.location.util.AppLog;

public class AdManager {
    private Context context;
    private ViewGroup container;
    /**
     * Width limit handed to each task; zero or less means the width is measured from the container
     * after layout.
     */
    private int containerWidth;
    private ArrayList<AdConfig> adConfigs;

    private AdTaskCallback taskCallback;
    private AdLoadListener listener;

    private AdType loadedAdType = AdType.None;
    /**
     * Marks that a task has already won the current load; loadAd resets it, resetState does not.
     */
    private boolean hasLoaded = false;
    /**
     * Unit id of the winning task. isAdReady finds the task by this id, so tasks that share an id
     * cannot be told apart. loadAd never clears it.
     */
    private String loadedAdId;
    /**
     * Tasks not started yet, in config order; requestNextTask moves each one to runningTasks.
     */
    final ArrayDeque<AdTask> pendingTasks = new ArrayDeque<>();
    final List<AdTask> runningTasks = new ArrayList<>();


    public AdManager(Context context, ViewGroup container, int containerWidth, ArrayList<AdConfig> configs) {
        this.context = context;
        this.container = container;
        this.containerWidth = containerWidth;
        this.adConfigs = configs;
    }


    /**
     * Drops any leftover queue and adds one task for each config that createTask accepts, each
     * limited to the width known at this moment.
     */
    private void buildTaskQueue() {
        AdTask task;
        if (pendingTasks.size() > 0) {
            pendingTasks.clear();
        }
        for (AdConfig config : adConfigs) {
            task = createTask(config.getType(), config.getAdId());
            if (task != null) {
                task.setMaxWidth(containerWidth);
                pendingTasks.offer(task);
            }
        }
    }

    private AdTask createTask(AdType type, String adId) {
        // An empty id or the literal "invalid_id" gives no task, and so does every type other than
        // AdMobNativeAdvanced; such configs are skipped silently.
        if (TextUtils.isEmpty(adId) || "invalid_id".equals(adId)) {
            return null;
        }
        switch (type) {
            case AdMobNativeAdvanced:
                return new AdMobNativeTask(context, adId.trim());
            case None:
            default:
                return null;
        }
    }


    /**
     * Destroys and forgets the previous load's tasks before the queue is rebuilt.
     */
    private void resetState() {
        destroyAds();
        this.runningTasks.clear();
        loadedAdType = AdType.None;
        buildTaskQueue();
    }

    /**
     * Measures the container width once it is laid out, when no width was given.
     */
    private void observeContainerWidth() {
        if (containerWidth <= 0 && container != null) {
            container.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Removed on its first call, so the width is taken once. Example: a 1080 px
                    // container with 16 px padding on each side gives 1048.
                    container.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    containerWidth = container.getWidth() - container.getPaddingLeft() - container.getPaddingRight();
                }
            });
        }
    }

    /**
     * Starts the next pending task; moves on to the following one if it is not enabled.
     */
    private  synchronized boolean requestNextTask() {
        boolean hasNext = false;
        AdTask task = pendingTasks.poll();
        if (task != null) {
            AppLog.debug("AdManager", "request ad type = " + task.getType().name() + "  ad id = " + task.getUnitId());
            hasNext = true;
            runningTasks.add(task);
            task.load(taskCallback);
        }
        // A task that is not enabled does not hold up the queue: the next task starts as well.
        // Example: with [A disabled, B], both start and the method returns true because A was
        // taken.
        if (task != null && !task.isEnabled()) {
            requestNextTask();
        }
        return hasNext;
    }

    public boolean isAdReady() {
        // True only after a success, and only when the winning task itself reports ready; false if
        // no running task carries the winning id.
        if (this.hasLoaded) {
            for (AdTask adTask : runningTasks) {
                if (adTask.getUnitId().equals(loadedAdId)) {
                    return adTask.isReady();
                }
            }
        }
        return false;
    }

    public void reloadAd() {
        this.loadAd(this.listener);
    }

    /**
     * start loading an ad
     */
    public void loadAd(AdLoadListener listener) {
        this.listener = listener;
        // The assignment above comes first, so a null listener also replaces any listener set
        // earlier; nothing is started.
        if (listener == null) {
            AppLog.debug("AdManager", "[loadAd] : callback is null");
            return;
        }
        if (adConfigs == null) {
            AppLog.debug("AdManager", "[loadAd] : no config data");
            // Both early failures use code -2 and reach the listener synchronously, inside this
            // call.
            listener.onAdFailed(-2, "no config data");
            return;
        }

        observeContainerWidth();
        resetState();

        if (this.pendingTasks.size() < 1) {
            AppLog.debug("AdManager", "[loadAd] : no task execute");
            listener.onAdFailed(-2, "no task execute");
            return;
        }

        this.hasLoaded = false;
        // Each load gets a fresh callback; tasks from earlier loads were already destroyed with
        // their listeners cleared.
        this.taskCallback = new AdTaskCallback();
        requestNextTask();
    }

    /**
     * destroy running tasks; they report nothing more
     */
    public void destroyAds() {
        if (runningTasks != null && runningTasks.size() > 0) {
            for (AdTask task : runningTasks) {
                // The listener is cleared before destroy so a destroyed task cannot report back;
                // the tasks stay in runningTasks until resetState clears the list.
                task.clearListener();
                task.destroy();
            }
        }
    }

    public void setListener(AdLoadListener listener) {
        this.listener = listener;
    }

    private class AdTaskCallback implements AdTaskListener {

        @Override
        public void onAdLoaded(View v, AdTask task) {
            AppLog.debug("AdManager", "[TaskCallback] onSuccess: " + task.getType().name());
            // The first success wins. It records the winner, hands the caller's listener to that
            // task for its later events and clears the listeners of the other running tasks. Any
            // success that arrives later gets its task destroyed.
            if (!hasLoaded) {
                hasLoaded = true;
                loadedAdType = task.getType();
                loadedAdId = task.getUnitId();
                if (listener != null) {
                    AppLog.debug("AdManager", "[TaskCallback] success return view : " + loadedAdType.name());
                    task.setCallback(listener);
                    listener.onAdLoaded(v);
                }
                for (AdTask item : runningTasks) {
                    // Tasks are compared by unit id, so another task with the winner's id keeps
                    // its listener.
                    if (!task.getUnitId().equals(item.getUnitId())) {
                        item.clearListener();
                    }
                }
            } else {
                task.destroy();
            }
        }

        @Override
        public void onAdFailed(int code, String msg, AdTask task) {
            AppLog.debug("AdManager", "[TaskCallback] onError: " + task.getType().name() + " errorCode = " + code + " errorMessage = " + msg);
            if (hasLoaded) {
                AppLog.debug("AdManager", "[TaskCallback] onError: has success return");
                return;
            }
            // A failure waits while any other running task has not reached getLoaded, so the queue
            // moves on only after the last task still in progress fails. When the queue is empty,
            // the caller gets the code and message of that final failure.
            for (AdTask item : runningTasks) {
                if (!task.getUnitId().equals(item.getUnitId())) {
                    if (!item.getLoaded()) {
                        AppLog.debug("AdManager", "[TaskCallback] onError: wait other task finish");
                        return;
                    }
                }
            }
            if (!requestNextTask()) {
                if (listener != null) {
                    listener.onAdFailed(code, msg);
                }
            }
        }
    }
}
