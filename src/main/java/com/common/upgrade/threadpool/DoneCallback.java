/*
 * Called after a background Task finishes, with that Task as argument.
 */
package com.common.upgrade.threadpool;

/**
 * 后台任务完成接口。
 */
public interface DoneCallback<T> {

    void onFutureDone(Task<T> task);
}
