/*
 * Runs one request built from a TaskOption and turns the outcome into a UFOResult. The constructor
 * finishes the option with apply and picks the task: OkHttpTask or ApacheTask by name when the
 * model NetworkConfig override is enabled, otherwise the class named by
 * OptionBuilder.NETWORK_TASK, created through reflection. call returns the raw body Reader, while
 * call with a type parses the body as JSON and then closes the reader and releases the task
 * itself; cancel and release drop the task.
 */
package com.bravimex.weatherlive.core.service.net;

import com.bravimex.weatherlive.core.location.exception.ApiException;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.location.util.io.ReaderInputStream;
import com.bravimex.weatherlive.core.service.model.NetworkConfig;
import com.bravimex.weatherlive.core.service.net.apache.ApacheTask;
import com.bravimex.weatherlive.core.service.net.okhttp.OkHttpTask;
import com.bluelinelabs.logansquare.LoganSquare;
import com.bluelinelabs.logansquare.ParameterizedType;
import com.common.upgrade.jwt.net.UFOResult;

import java.io.IOException;
import java.io.Reader;
import java.lang.reflect.Constructor;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.charset.Charset;

import javax.net.ssl.SSLHandshakeException;

public class TaskCaller {

    private static final String TAG = TaskCaller.class.getName();

    /**
     * Set once in the constructor; cancel and release set it to null.
     */
    private Task task;

    public TaskCaller(TaskOption option) {
        NetworkConfig config = NetworkConfig.getInstance();
        if (config.isEnabled()) {
            // Case-insensitive match on OkHttpTask.NAME; any other name, including null, selects
            // ApacheTask.
            if (OkHttpTask.NAME.equalsIgnoreCase(config.getTaskName())) {
                task = new OkHttpTask(option.apply());
            } else {
                task = new ApacheTask(option.apply());
            }
        } else {
            try {
                Class<?>[] constructorArgsClz = {TaskOption.class};
                Class<?> taskClz = Class.forName(OptionBuilder.NETWORK_TASK);

                // The class needs a constructor declared with exactly one TaskOption parameter;
                // setAccessible lets a non-public one be used.
                Constructor<?> constructor = taskClz.getDeclaredConstructor(constructorArgsClz);
                constructor.setAccessible(true);
                task = (Task) constructor.newInstance(option.apply());
            } catch (Exception e) {
                // Any failure in lookup, construction or the cast ends in a directly created
                // OkHttpTask.
                AppLog.warnFormat(TAG, "Reflection failed, using default values<%s>", OkHttpTask.class.getName());
                task = new OkHttpTask(option.apply());
            }
        }
    }

    /**
     * Returns the open body Reader with code 1000; unlike the typed call it neither closes the
     * reader nor releases the task, so the caller owns both.
     */
    public UFOResult<Reader> call() {

        UFOResult<Reader> resultData = new UFOResult<>();

        try {
            AppLog.info(TAG, ">>> TASK CALL <<<");
            Reader reader = task.execute();
            if (reader != null) {
                resultData.setData(reader);
                resultData.setCode(1000);
            } else {
                resultData.setCode(-2006);
                resultData.setMessage("response is null");
            }
        } catch (SocketTimeoutException | UnknownHostException e) {
            e.printStackTrace();
            resultData.setCode(-2006);
            resultData.setMessage(e.getMessage());
        } catch (ApiException e) {
            resultData.setCode(e.getCode());
            resultData.setMessage(e.getMessage());
        } catch (SSLHandshakeException e) {
            e.printStackTrace();
            resultData.setCode(-2004);
            resultData.setMessage(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            resultData.setCode(-2005);
            resultData.setMessage(e.getMessage());
        }

        return resultData;
    }

    /**
     * Parses the body as UFOResult<T> and always closes the reader and releases the task, even on
     * failure.
     */
    public <T> UFOResult<T> call(ParameterizedType<T> typeElement) {

        UFOResult<T> retData;

        Reader reader = null;

        try {
            AppLog.info(TAG, ">>> ===TASK CALL=== <<<");
            reader = task.execute();

            if (reader != null) {

                // The anonymous subclass keeps the raw UFOResult type at runtime; the element
                // type is added by hand so LoganSquare can build UFOResult<T>.
                ParameterizedType<UFOResult> type = new ParameterizedType<UFOResult>() {
                };
                type.typeParameters.add(typeElement);

                // The body is decoded as UTF-8 and parsed into a UFOResult holding the requested
                // element type.
                retData = LoganSquare.parse(new ReaderInputStream(reader, Charset.forName("utf-8")), type);

                // A body that is not a JSON object parses to null; this early return still runs
                // the finally block.
                if (retData == null) {
                    retData = new UFOResult<>();
                    retData.setCode(-2007);
                    retData.setMessage("not json object.");
                    return retData;
                }

                // A parsed code of 0 is mapped to 1000, the same success code the untyped call
                // sets.
                if (0 == retData.getCode()) {
                    retData.setCode(1000);
                }

            } else {
                retData = new UFOResult<>(-2006, "response body is null");
            }
        } catch (SocketTimeoutException | UnknownHostException e) {
            e.printStackTrace();
            retData = new UFOResult<>();
            retData.setCode(-2006);
            retData.setMessage(e.getMessage());
        } catch (ApiException e) {
            e.printStackTrace();
            retData = new UFOResult<>();
            retData.setCode(e.getCode());
            retData.setMessage(e.getMessage());
        } catch (SSLHandshakeException e) {
            e.printStackTrace();
            retData = new UFOResult<>();
            retData.setCode(-2004);
            retData.setMessage(e.getMessage());
        } catch (Exception e) {
            e.printStackTrace();
            retData = new UFOResult<>();
            retData.setCode(-2005);
            retData.setMessage(e.getMessage());
        } finally {
            // The finally block runs on every path, so a Reader returned by execute is closed even
            // after a parse error; a close failure is only printed.
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            // The task is released here but the field keeps its reference.
            if (task != null) {
                AppLog.info(TAG, ">>> ===TASK RELEASE=== <<<");
                task.release();
            }
        }

        return retData;
    }


    /**
     * Clearing the field makes later cancel or release calls do nothing.
     */
    public void cancel() {
        if (task != null) {
            task.cancel();
            task = null;
        }
    }

    public void release() {
        if (task != null) {
            AppLog.info(TAG, ">>> TASK RELEASE <<<");
            task.release();
            task = null;
        }
    }
}
