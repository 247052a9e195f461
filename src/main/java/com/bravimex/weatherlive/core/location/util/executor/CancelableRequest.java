package com.bravimex.weatherlive.core.location.util.executor;

/**
 * Handle for a submitted task. get and await block until it has finished.
 */
public interface CancelableRequest<T> {
    // Cancels the task
    public void cancel();
    // Returns the return value of the task
    public T get();
    // Returns only after the task is completed (either cancelled
    // or finished).
    public void await();

}
