/*
 * Receives the scheduled tip broadcasts and passes the intent's action to a new SmartTipTask,
 * which decides in the background whether to post anything.
 */
package com.bravimex.weatherlive.tips;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.bravimex.weatherlive.core.location.util.AppLog;

/**
 * 智能小贴士广播接收者
 */
public class TipsReceiver extends BroadcastReceiver {
    private static final String TAG = TipsReceiver.class.getName();
    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.info(TAG, "nthpower[onReceive]action:" + intent.getAction());
        //开启异步任务发送通知
        new SmartTipTask(context).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, intent.getAction());
    }
}
