/*
 * Callback that receives a task's result code, message and City list.
 */
package com.bravimex.weatherlive.core.task.listener;

import com.bravimex.weatherlive.core.model.City;

import java.util.List;

public interface InfoListListener {
    void onInfoList(int task, int code, String message, List<City> result);
}
