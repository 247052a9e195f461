/*
 * Creates threads named prefix-N, with N counted from 0 per factory, and each thread applies the
 * configured Android thread priority when it starts running.
 */
package com.common.upgrade.threadpool;

import android.os.Process;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {

    private final AtomicInteger threadCounter = new AtomicInteger();
    private final String namePrefix;
    private final int priority;

    public NamedThreadFactory(String prefix, int priority) {
        this.namePrefix = prefix;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {

        return new Thread(r, namePrefix + "-"
                + threadCounter.getAndIncrement()) {

            @Override
            public void run() {
                // Process.setThreadPriority acts on the calling thread, so it must run inside the
                // new thread rather than in newThread.
                Process.setThreadPriority(priority);
                super.run();
            }
        };
    }
}
