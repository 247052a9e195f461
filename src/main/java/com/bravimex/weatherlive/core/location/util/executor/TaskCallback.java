/*
 * Called with a request after its run has finished and its result is set.
 */
package com.bravimex.weatherlive.core.location.util.executor;

public interface TaskCallback<T> {

    public void onFinished(CancelableRequest<T> task);
}
