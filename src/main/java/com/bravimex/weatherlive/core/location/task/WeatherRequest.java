/*
 * Turns a Yahoo weather response into a UFOResult holding one WeatherInfo, and hands the outcome
 * to an optional DetailListener. parseResult keeps only the first parsed report and tags it with
 * the woeid request parameter as its city id. It maps XML or IO failures, and any ApiException, to
 * a code and message. A non-null reader is closed in every case, and the final code is logged with
 * the task id.
 */
package com.bravimex.weatherlive.core.location.task;

import com.bravimex.weatherlive.core.location.ErrorCodes;
import com.bravimex.weatherlive.core.location.WeatherInfoAdapter;
import com.bravimex.weatherlive.core.location.exception.ApiException;
import com.bravimex.weatherlive.core.report.WeatherReport;
import com.bravimex.weatherlive.core.report.YahooResponseParser;
import com.bravimex.weatherlive.core.task.auth.AuthorizedTask;
import com.bravimex.weatherlive.core.task.listener.DetailListener;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.model.WeatherInfo;
import com.common.upgrade.jwt.net.UFOResult;
import com.bravimex.weatherlive.core.service.net.TaskOption;

import java.io.IOException;
import java.io.Reader;
import java.util.List;

import org.xmlpull.v1.XmlPullParserException;

public class WeatherRequest extends AuthorizedTask<WeatherInfo> {
    private static final String TAG = WeatherRequest.class.getName();
    private DetailListener listener;

    public WeatherRequest(TaskOption taskOption) {
        super(taskOption);
    }

    @Override
    public UFOResult<WeatherInfo> parseResult(Reader reader) {
        UFOResult<WeatherInfo> resultData = new UFOResult<WeatherInfo>();
        // UNKNOWN remains when the reader is null or no report is parsed.
        resultData.setCode(ErrorCodes.UNKNOWN);

        try {
            // A null reader skips parsing entirely, so the result keeps the UNKNOWN code and no
            // message is set.
            if (reader != null) {
                List<WeatherReport> weatherList = YahooResponseParser.parseWeatherResponse(reader);
                if (weatherList != null && weatherList.size() > 0) {
                    // Any reports after the first are ignored; with two reports, only index 0
                    // becomes the WeatherInfo.
                    WeatherReport report = weatherList.get(0);
                    WeatherInfo weatherInfo = new WeatherInfo();
                    // City id and source type are set before adaptation, and the id comes from the
                    // woeid request parameter rather than from the parsed report.
                    weatherInfo.setCityId(taskOption.getParameter("woeid"));
                    weatherInfo.setSourceType("yahoo");
                    WeatherInfoAdapter.adaptWeatherInfo(weatherInfo, report);
                    resultData.setCode(ErrorCodes.OK);
                    resultData.setData(weatherInfo);
                    resultData.setMessage("success!");
                }

            }
        } catch (XmlPullParserException | IOException e) {
            // PARSER_YAHOO_ERROR covers XML and IO failures, with the exception message kept.
            resultData.setCode(ErrorCodes.PARSER_YAHOO_ERROR);
            resultData.setMessage(e.getMessage());
        } catch (ApiException e) {
            resultData.setCode(e.getCode());
            resultData.setMessage(e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        AppLog.infoFormat(TAG,
                "obtain weather info finish, task: %d, code: %d, message: %s",
                taskOption.getTask(), resultData.getCode(),
                resultData.getMessage());
        return resultData;
    }


    @Override
    public void onTaskFinished(int task, int code, String message, WeatherInfo detail) {
        // Without a listener the finished result is dropped.
        if (listener != null) {
            listener.onDetail(task, code, message, detail);
        }
    }

    public void setListener(DetailListener listener) {
        this.listener = listener;
    }
}
