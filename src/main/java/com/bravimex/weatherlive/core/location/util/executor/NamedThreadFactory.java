/*
 * Creates threads named prefix-0, prefix-1 and so on from one counter, and each thread sets its
 * Android thread priority when it starts running.
 */
package com.bravimex.weatherlive.core.location.util.executor;

import java.util.concurrent.ThreadFactory;
import java.util.concurrent.atomic.AtomicInteger;

public class NamedThreadFactory implements ThreadFactory {
    private final AtomicInteger counter = new AtomicInteger();
    private final String namePrefix;
    private final int priority;

    public NamedThreadFactory(String namePrefix, int priority) {
        this.namePrefix = namePrefix;
        this.priority = priority;
    }

    @Override
    public Thread newThread(Runnable r) {
        return new Thread(r, namePrefix + "-" + counter.getAndIncrement()) {

            @Override
            public void run() {
                // The priority is set inside run, so it applies to the new thread itself before
                // the task body executes.
                android.os.Process.setThreadPriority(priority);
                super.run();
            }
        };
    }

}
