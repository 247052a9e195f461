/*
 * Turns a Yahoo place response into a UFOResult holding a list of City objects, and passes the
 * task's outcome to an optional listener. parseResult starts from an UNKNOWN code. It fills in OK
 * and the cities when the parse gives a non-empty list, or the code and message of an ApiException
 * when one is thrown. It closes a non-null reader and logs the final code. onTaskFinished forwards
 * the task id, code, message and list to the listener given through setListener, and does nothing
 * while none is set.
 */
package com.bravimex.weatherlive.core.location.task;

import com.bravimex.weatherlive.core.location.ErrorCodes;
import com.bravimex.weatherlive.core.location.WeatherInfoAdapter;
import com.bravimex.weatherlive.core.location.exception.ApiException;
import com.bravimex.weatherlive.core.report.PlaceInfo;
import com.bravimex.weatherlive.core.report.YahooResponseParser;
import com.bravimex.weatherlive.core.task.auth.AuthorizedTask;
import com.bravimex.weatherlive.core.task.listener.InfoListListener;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.model.City;
import com.common.upgrade.jwt.net.UFOResult;
import com.bravimex.weatherlive.core.service.net.TaskOption;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

public class CityRequest extends AuthorizedTask<List<City>> {
    private static final String TAG = CityRequest.class.getName();
    private InfoListListener listener;

    public CityRequest(TaskOption taskOption) {
        super(taskOption);
    }

    @Override
    public UFOResult<List<City>> parseResult(Reader reader) {
        UFOResult<List<City>> resultData = new UFOResult<List<City>>();
        // UNKNOWN remains when the parser returns null or an empty list.
        resultData.setCode(ErrorCodes.UNKNOWN);
        // The task id is read once, so the same value drives the cityType choice and the final log
        // line.
        int task = taskOption.getTask();

        try {
            List<PlaceInfo> places = YahooResponseParser.parsePlaceResponse(reader);
            if (places != null && places.size() > 0) {
                List<City> cities = new ArrayList<>();
                for (PlaceInfo place : places) {
                    City cityInfo = new City();
                    cityInfo.setSourceType("yahoo");
                    // The cityType request parameter is copied onto each city only when the task
                    // id equals 4100; for other tasks this method leaves it unset.
                    if (task == 4100) {
                        cityInfo.setCityType(taskOption.getParameter("cityType"));
                    }
                    // Source type, and cityType where it applies, are set before the adapter fills
                    // in the rest of the city from the parsed place.
                    WeatherInfoAdapter.adaptPlaceInfo(cityInfo, place);
                    cities.add(cityInfo);
                }
                // OK marks success with at least one city.
                resultData.setCode(ErrorCodes.OK);
                resultData.setData(cities);
                resultData.setMessage("success!");
            }
        } catch (ApiException e) {
            resultData.setCode(e.getCode());
            resultData.setMessage(e.getMessage());
        } finally {
            // The reader is closed here both on success and after an ApiException; a failure to
            // close is only printed and does not change the result.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        AppLog.infoFormat(TAG,
                "obtain city info finish, task: %d, code: %d, message: %s", task,
                resultData.getCode(), resultData.getMessage());
        return resultData;
    }

    @Override
    public void onTaskFinished(int task, int code, String message, List<City> cities) {
        if (listener != null) {
            listener.onInfoList(task, code, message, cities);
        }
    }

    public void setListener(InfoListListener listener) {
        this.listener = listener;
    }
}
