/*
 * Runs TaskCallback jobs on a ThreadPoolExecutor and limits concurrency by resource type. Mode 1
 * takes a permit from a CPU counter of 4, mode 2 takes one from a network counter of 6, and other
 * modes take none. submit wraps a job in a Worker. The Worker waits for a permit, runs the job,
 * releases the permit, publishes the result to get() callers, and then invokes the DoneCallback. A
 * non-empty tag whose earlier Worker is still pending returns that Worker instead of queueing a
 * new one.
 */
package com.common.upgrade.threadpool;

import android.os.Process;
import android.text.TextUtils;

import com.common.upgrade.util.UpgradeLogger;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 基于资源类型实现多线程。
 */
public class ThreadPoolManager {

    private final Executor executor;
    /**
     * These counters are shared by every Worker of this manager; each is guarded by its own
     * monitor.
     */
    ResourceCounter cpuResources = new ResourceCounter(4);
    ResourceCounter networkResources = new ResourceCounter(6);
    private Map<String, Worker> taggedWorkers = new HashMap<String, Worker>();

    public ThreadPoolManager() {
        this(4, 8);
    }

    public ThreadPoolManager(int corePoolSize, int maximumPoolSize) {
        // Idle threads above corePoolSize time out after 20 seconds, and threads are named
        // "thread-pool-N" at background priority.
        executor = new ThreadPoolExecutor(corePoolSize,
                maximumPoolSize, 20, TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory("thread-pool",
                        Process.THREAD_PRIORITY_BACKGROUND));
    }

    public <T> Task<T> submit(TaskCallback<T> job, DoneCallback<T> callback,
                              int mode) {
        return submit(job, callback, mode, null);
    }

    /**
     * An empty or null tag skips deduplication. When the previous Worker for a tag is done or
     * cancelled, the new Worker replaces it in the map. The Task returned can be passed to get()
     * to block for the result.
     */
    public synchronized <T> Task<T> submit(TaskCallback<T> job, DoneCallback<T> callback, int mode, String tag) {
        UpgradeLogger.getInstance().logVerbose("ThreadPool", "<submit> Job:" + job);
        UpgradeLogger.getInstance().logVerbose("ThreadPool", "<submit> Tag:" + tag);


        if (!TextUtils.isEmpty(tag)) {
            synchronized (this) {
                Worker prev = taggedWorkers.get(tag);
                if (prev != null && !prev.isCancelled() && !prev.isDone()) {
                    UpgradeLogger.getInstance().logVerbose("ThreadPool", "<submit> Job task not finish");
                    return prev;
                }
            }
        }

        Worker worker = new Worker(job, callback, mode);
        if (!TextUtils.isEmpty(tag)) {
            synchronized (this) {
                taggedWorkers.put(tag, worker);
            }
        }

        executor.execute(worker);
        return worker;
    }

    public interface TaskParams {
    }

    public interface TaskCallback<T> {
        T execute(TaskParams params);
    }

    /**
     * available counts free permits; it is read and changed only while holding the counter's
     * monitor.
     */
    private static class ResourceCounter {
        public int available;

        public ResourceCounter(int available) {
            this.available = available;
        }
    }

    private class Worker<T> implements Runnable, Task<T>, TaskParams {

        private int mode;
        private int requestedMode;
        private TaskCallback<T> job;
        private DoneCallback<T> callback;
        private T result;
        private boolean done;
        private volatile boolean cancelled;

        public Worker(TaskCallback<T> job, DoneCallback<T> callback,
                      int mode) {
            this.job = job;
            this.callback = callback;
            this.requestedMode = mode;
        }

        /**
         * Mode 0 and any other value map to null, meaning no permit is needed.
         */
        private ResourceCounter modeToCounter(int mode) {
            if (mode == 1) {
                UpgradeLogger.getInstance().logVerbose("Worker", "<modeToCounter> MODE_CPU");
                return ThreadPoolManager.this.cpuResources;
            } else if (mode == 2) {
                UpgradeLogger.getInstance().logVerbose("Worker", "<modeToCounter> MODE_NETWORK");
                return ThreadPoolManager.this.networkResources;
            } else {
                return null;
            }
        }

        /**
         * Loops until a permit is taken. While none is free it waits on the counter, and
         * releaseResource's notifyAll wakes it. For example, with 6 network jobs running, a
         * seventh waits here until one of them releases. Returns false only when the Worker is
         * found cancelled at the top of a pass.
         */
        private boolean acquireResource(ResourceCounter counter) {
            UpgradeLogger.getInstance().logVerbose("Worker", "<acquireResource> start");
            while (true) {
                synchronized (this) {
                    if (this.cancelled) {
                        return false;
                    }
                }
                synchronized (counter) {
                    if (counter.available <= 0) {
                        try {
                            counter.wait();
                        } catch (InterruptedException ex) {
                        }
                    } else {
                        counter.available -= 1;
                        break;
                    }
                }
            }
            synchronized (this) {
            }
            UpgradeLogger.getInstance().logVerbose("Worker", "<acquireResource> end");
            return true;
        }

        private void releaseResource(ResourceCounter counter) {
            UpgradeLogger.getInstance().logVerbose("Worker", "<releaseResource> start");
            synchronized (counter) {
                counter.available += 1;
                counter.notifyAll();
            }
            UpgradeLogger.getInstance().logVerbose("Worker", "<releaseResource> end");
        }

        @Override
        public synchronized T get() {
            while (!done) {
                try {
                    wait();
                } catch (Exception ex) {
                }
            }
            return result;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        /**
         * Releases the permit of the current mode before acquiring one for the new mode, so a
         * Worker never holds two. mode is 0 in between and stays 0 if acquisition fails.
         * setMode(0) therefore just releases the permit.
         */
        public boolean setMode(int mode) {
            UpgradeLogger.getInstance().logVerbose("Worker", "<setMode> start mode:" + mode);
            ResourceCounter prevCounter = modeToCounter(this.mode);
            if (prevCounter != null) {
                releaseResource(prevCounter);
            }
            this.mode = 0;

            ResourceCounter newCounter = modeToCounter(mode);
            if (newCounter != null) {
                if (!acquireResource(newCounter)) {
                    return false;
                }
                this.mode = mode;
            }
            UpgradeLogger.getInstance().logVerbose("Worker", "<setMode> end");
            return true;
        }

        public synchronized boolean isDone() {
            return done;
        }

        @Override
        public void run() {
            UpgradeLogger.getInstance().logVerbose("Worker", "<run> start");

            T result = null;
            if (setMode(requestedMode)) {
                try {
                    result = job.execute(this);
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }

            // The permit is released before done is published, and result, done and notifyAll
            // share the monitor that get() waits on.
            synchronized (this) {
                setMode(0);
                this.result = result;
                done = true;
                notifyAll();
            }

            // The callback runs outside the lock and is then cleared, so each Worker invokes it at
            // most once from run.
            if (callback != null) {
                callback.onFutureDone(this);
                callback = null;
            }
            UpgradeLogger.getInstance().logVerbose("Worker", "<run> end");
        }
    }
}
