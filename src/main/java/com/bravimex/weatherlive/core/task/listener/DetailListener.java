/*
 * Callback that receives a task's result code, message and WeatherInfo.
 */
package com.bravimex.weatherlive.core.task.listener;

import com.bravimex.weatherlive.core.model.WeatherInfo;

public interface DetailListener {
    void onDetail(int task, int code, String message, WeatherInfo result);
}
