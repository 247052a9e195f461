/*
 * Runs jobs on a background thread pool and returns cancellable requests whose results can be
 * waited on. Each submitted job becomes a JobRequest. When it runs, it takes a permit for its slot
 * and executes the job with itself as the cancellation context. It then releases the permit,
 * publishes the result to waiters and calls the TaskCallback. Slots 1 and 2 draw on the two shared
 * permit pools; any other slot runs unlimited.
 */
package com.bravimex.weatherlive.core.location.util.executor;

import com.bravimex.weatherlive.core.location.util.AppLog;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class TaskExecutor {

    private static final String TAG = TaskExecutor.class.getName();
    private final Executor executor;

    /**
     * Every request of this executor shares these pools: at most 4 slot-1 and 6 slot-2 jobs hold a
     * permit at once, and each count is guarded by its own object's monitor.
     */
    Permits primaryPermits = new Permits(4);
    Permits secondaryPermits = new Permits(6);


    public TaskExecutor() {
        this(4, 8);
    }

    /**
     * Threads come from NamedThreadFactory as thread-pool-N at background priority, and the queue
     * has no set bound.
     */
    public TaskExecutor(int coreTaskNum, int maxTaskNum) {
        executor = new ThreadPoolExecutor(coreTaskNum,  // core thread pool size
                maxTaskNum, // maximum thread pool size,if LinkedBlockingQueue is used,not useful
                20, // keep-alive time for idle threads above the core size
                TimeUnit.SECONDS,
                new LinkedBlockingQueue<Runnable>(),
                new NamedThreadFactory("thread-pool", android.os.Process.THREAD_PRIORITY_BACKGROUND));
    }


    private static class Permits {
        public int count;

        public Permits(int count) {
            this.count = count;
        }
    }

    public static interface Job<T> {

        public T execute(TaskContext context);
    }

    public static interface TaskContext {

        boolean isCancelled();
    }

    private class JobRequest<T> implements Runnable, CancelableRequest<T>, TaskContext {

        private final String tag = JobRequest.class.getName();
        private Job<T> work;
        private TaskCallback<T> listener;
        private T result;
        private boolean done;
        private int heldSlot;
        private Permits heldPermits;
        private CancelHandle cancelHandle;
        private volatile boolean cancelled;
        private int slot;

        public JobRequest(Job<T> job, TaskCallback<T> listener, int slot) {
            work = job;
            this.listener = listener;
            this.slot = slot;
        }

        private Permits permitsFor(int slot) {
            if (slot == 1) {
                return primaryPermits;
            } else if (slot == 2) {
                return secondaryPermits;
            }
            return null;
        }

        /**
         * Loops until a permit is taken or the request is cancelled, with interrupts ignored.
         * heldPermits records the pool being waited on so that cancel can notify that monitor.
         * Example: with four slot-1 jobs running, a fifth waits here until one of them releases
         * its permit.
         */
        private boolean acquirePermit(Permits permits) {
            while (true) {
                synchronized (this) {
                    if (cancelled) {
                        heldPermits = null;
                        return false;
                    }
                    heldPermits = permits;
                }
                synchronized (permits) {
                    if (permits.count > 0) {
                        permits.count--;
                        break;
                    } else {
                        try {
                            permits.wait();
                        } catch (InterruptedException e) {
                        }
                    }
                }
            }
            synchronized (this) {
                heldPermits = null;
                return true;
            }
        }

        private void releasePermit(Permits permits) {
            synchronized (permits) {
                ++permits.count;
                permits.notifyAll();
            }
        }

        /**
         * Releases the permit of the slot held now, then takes one for the new slot; any slot
         * other than 1 or 2 takes nothing, so acquireSlot(0) only releases. It returns false only
         * when cancelled while waiting.
         */
        public boolean acquireSlot(int slot) {
            Permits releasePermits = permitsFor(heldSlot);
            if (releasePermits != null) {
                releasePermit(releasePermits);
            }
            heldSlot = 0;
            Permits target = permitsFor(slot);
            if (target != null) {
                if (!acquirePermit(target)) {
                    return false;
                }
                heldSlot = slot;
            }
            return true;
        }


        @Override
        public void await() {
            get();
        }

        @Override
        public synchronized void cancel() {
            if (cancelled) {
                return;
            }
            cancelled = true;
            // A request blocked in acquirePermit waits on heldPermits; notifyAll wakes it so it
            // sees the flag.
            if (heldPermits != null) {
                synchronized (heldPermits) {
                    heldPermits.notifyAll();
                }
            }
            if (cancelHandle != null) {
                cancelHandle.onCancel();

            }
        }


        /**
         * Blocks until run marks the request done, and swallowed interrupts do not end the wait
         * early.
         */
        @Override
        public synchronized T get() {
            while (!done) {
                try {
                    wait();
                } catch (Exception e) {
                }
            }

            return result;
        }

        @Override
        public boolean isCancelled() {
            return cancelled;
        }


        @Override
        public void run() {
            T resultObj = null;
            // If the request is cancelled while waiting for a permit, the job is skipped; if the
            // job throws, the error is logged. In both cases the result is null.
            boolean acquired = acquireSlot(slot);
            if (acquired) {
                try {
                    resultObj = work.execute(this);
                } catch (Throwable t) {
                    AppLog.error(tag, "<run> Throwable==" + t.toString());
                }
            }
            // The permit is released and the result and done are set under the request lock before
            // notifyAll, so get never sees done without the result.
            synchronized (this) {
                // release the held permit
                acquireSlot(0);
                result = resultObj;
                done = true;
                notifyAll();
            }
            // The callback runs after waiters are woken and outside the lock, even for skipped or
            // failed jobs.
            if (listener != null) {
                listener.onFinished(this);
            }

        }
    }

    public <T> CancelableRequest<T> submit(Job<T> job, TaskCallback<T> listener, int slot) {
        AppLog.info(TAG, "<submit> Job:" + job);
        JobRequest<T> request = new JobRequest<T>(job, listener, slot);
        executor.execute(request);
        return request;
    }


    public static interface CancelHandle {

        void onCancel();
    }
}
