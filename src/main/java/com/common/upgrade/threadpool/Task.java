package com.common.upgrade.threadpool;

/**
 * 任务接口，定义返回值的数据类型。
 */
public interface Task<T> {

    /**
     * 获取任务执行结果，该方法会阻塞当前线程，直至任务执行完毕。
     * @return 返回任务执行结果，如果任务中途异常则返回null。
     */
    T get();
}
