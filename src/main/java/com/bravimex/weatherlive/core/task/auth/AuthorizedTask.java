/*
 * Runs a network task behind token authentication. execute calls authenticate when NetworkConfig
 * holds no token, calls the task through TaskCaller, and on code OK hands the response Reader to
 * the subclass's parseResult. authenticate is a two-step exchange: one call returns a Certificate
 * whose uuid is decrypted, and a second call with that uuid returns a Token whose jwt is cached in
 * NetworkConfig and saved. A -4000 response triggers re-authentication and at most one retry.
 * Cancellation is checked before and after each call, and every path ends in onTaskFinished with
 * the final code, message and data.
 */
package com.bravimex.weatherlive.core.task.auth;

import android.text.TextUtils;

import com.bravimex.weatherlive.core.location.ErrorCodes;
import com.bravimex.weatherlive.core.location.NetworkConfig;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.core.location.util.CryptoUtil;
import com.bravimex.weatherlive.core.location.util.executor.TaskExecutor;
import com.bravimex.weatherlive.core.service.model.Certificate;
import com.bravimex.weatherlive.core.service.model.Token;
import com.bravimex.weatherlive.core.service.net.OptionBuilder;
import com.common.upgrade.jwt.net.UFOResult;
import com.bravimex.weatherlive.core.service.net.TaskCaller;
import com.bravimex.weatherlive.core.service.net.TaskOption;
import com.bluelinelabs.logansquare.ParameterizedType;

import java.io.IOException;
import java.io.Reader;

/**
 * 认证任务，对请求增加了身份认证功能
 */
public abstract class AuthorizedTask<T> implements TaskExecutor.Job<T> {

    private static final String TAG = AuthorizedTask.class.getName();

    /**
     * Describes the request to send; its task id is logged and passed to onTaskFinished.
     */
    protected TaskOption taskOption;

    public AuthorizedTask(TaskOption taskOption) {
        this.taskOption = taskOption;
    }

    @Override
    public T execute(TaskExecutor.TaskContext context) {
        // Starts with no data, so every path except a successful parse returns null.
        UFOResult<T> resultData = new UFOResult<>();

        // The counter has no bound, but the loop continues only when i is 0, so at most two task
        // calls run.
        for (int i = 0; ; i++) {
            if (context.isCancelled()) {
                resultData.setCode(ErrorCodes.CANCEL);
                resultData.setMessage("thread job has been canceled");
                break;
            }
            AppLog.logFormat(TAG, "<AUTHENTICATE> task <%d> try times: %d", taskOption.getTask(), i);

            // Checked on each attempt; a successful authenticate fills this token.
            if (TextUtils.isEmpty(NetworkConfig.getInstance().getToken())) {
                AppLog.log(TAG, "The token in the cache is null, authentication...");
                boolean result = authenticate();
                AppLog.logFormat(TAG, "<first request>authenticate finish, result: %s", result);
                if (!result) {
                    // Authentication failure ends the task with code -4000 and null data.
                    resultData.setCode(-4000);
                    break;
                }
            }
            TaskCaller taskCaller = new TaskCaller(taskOption);
            UFOResult<Reader> response = taskCaller.call();
            // Copy the server code and message first so the cancel and non-success paths report
            // them; only code OK replaces resultData with parsed data.
            resultData.setCode(response.getCode());
            resultData.setMessage(response.getMessage());

            Reader resReader = response.getData();
            // A cancel during the call discards the response: the reader is closed and the caller
            // released before CANCEL is reported.
            if (context.isCancelled()) {
                if (resReader != null) {
                    try {
                        resReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                taskCaller.release();

                resultData.setCode(ErrorCodes.CANCEL);
                resultData.setMessage("thread job has been canceled");
                break;
            }

            AppLog.logFormat(TAG, "<NETWORK>task: %d, server code: %d, message: %s",
                    taskOption.getTask(), resultData.getCode(), resultData.getMessage());
            if (resultData.getCode() == ErrorCodes.OK) {
                // Parse before closing the reader, because parseResult reads from it; the returned
                // UFOResult replaces the one holding the server code.
                resultData = parseResult(resReader);
                if (resReader != null) {
                    try {
                        resReader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                taskCaller.release();
                break;
            }
            // On attempt 0, code -4000 fetches a new token and retries the call; on attempt 1, the
            // token is fetched again but the loop ends with the -4000 result.
            if (resultData.getCode() == -4000 && i <= 1) {
                boolean result = authenticate();
                AppLog.logFormat(TAG, "authenticate finish, result: %s", result);
                if (!result) {
                    resultData.setCode(-4000);
                    break;
                }
                if (i < 1) {
                    continue;
                }
                break;
            }
            // Any other non-OK code ends the loop with the server's code and message.
            break;
        }
        // Runs on every exit path, including cancel and authentication failure.
        onTaskFinished(taskOption.getTask(), resultData.getCode(), resultData.getMessage(), resultData.getData());
        return resultData.getData();
    }

    /**
     * 认证，通过网络服务端获取合法的认证令牌并缓存
     * @return 认证是否成功
     */
    private boolean authenticate() {
        AppLog.log(TAG, "start authenticate....");

        TaskCaller taskCaller = new TaskCaller(OptionBuilder.authWhiteListOption());
        UFOResult<Certificate> res = taskCaller.call(new ParameterizedType<Certificate>() {});
        // Maps -999, and by integer division every code from -1000 to -1999, to -4000; for
        // example, -1500 / -1000 is 1, while -999 / -1000 is 0 and needs its own check.
        if (res.getCode() == -999 || res.getCode() / -1000 == 1) {
            res.setCode(-4000);
        }
        // Only code 1000 with a Certificate goes on to the token request.
        if (res.getCode() == 1000 && res.getData() != null) {
            Certificate cached;
            cached = res.getData();

            String uuid = null;
            if (TextUtils.isEmpty(cached.getUuid())) {
                AppLog.error(TAG, "the uuid is null");
                return false;
            }
            try {
                // A decrypt exception leaves uuid null, which the next check turns into failure.
                uuid = CryptoUtil.decrypt(cached.getUuid(), "YOUR_DECRYPTION_KEY");
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (TextUtils.isEmpty(uuid)) {
                AppLog.error(TAG, "decrypt uuid error, uuid is null.");
                return false;
            }
            TaskCaller taskCaller2 = new TaskCaller(OptionBuilder.authTokenOption(uuid));
            UFOResult<Token> res2 = taskCaller2.call(new ParameterizedType<Token>() {});
            if (res2.getCode() == -999 || res2.getCode() / -1000 == 1) {
                res2.setCode(-4000);
            }
            // The jwt is stored and saved, so later execute calls find a token and skip the first
            // authentication.
            if (res2.getCode() == 1000 && res2.getData() != null) {
                NetworkConfig config = NetworkConfig.getInstance();
                config.setToken(res2.getData().getJwt());
                config.saveConfig();
                return true;
            } else {
                AppLog.error(TAG, "request token error!");
                return false;
            }
        } else {
            AppLog.error(TAG, "request uuid error!");
            return false;
        }
    }

    /**
     * 解析认证通过后网络请求的返回结果
     *
     * @param reader 认证验证通过后，网络请求的返回结果
     * @return 一个UFOResult
     */
    public abstract UFOResult<T> parseResult(Reader reader);

    /**
     * 任务请求完成后，此方法将被调用
     *
     * @param requestType 请求任务分类
     * @param statusCode  当前任务结果状态码
     * @param msg         当前任务结果消息
     * @param result      当前任务请求结果
     */
    public abstract void onTaskFinished(int requestType, int statusCode, String msg, T result);
}
