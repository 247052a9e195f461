/*
 * Callback that receives a task's result code, message and single City.
 */
package com.bravimex.weatherlive.core.task.listener;

import com.bravimex.weatherlive.core.model.City;

public interface InfoListener {
    void onInfo(int task, int code, String message, City result);
}
