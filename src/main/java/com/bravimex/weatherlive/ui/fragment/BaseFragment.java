/*
 * Base fragment for the app's screens: on attach it stores the host activity, a context, a Handler
 * and the shared city-request and database singletons for subclasses to use. It also offers two UI
 * helpers, a toast chosen by an integer code and a reusable spinner progress dialog, and both do
 * nothing unless the fragment is attached. A subclass reports user actions to its host through the
 * optional result listener. Detaching dismisses any progress dialog that is still showing.
 */
package com.bravimex.weatherlive.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.widget.Toast;

import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.WeatherDatabase;
import com.bravimex.weatherlive.application.WeatherApplication;
import com.bravimex.weatherlive.core.CityRequestManager;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.util.CommonUtils;

public class BaseFragment extends Fragment {
    private static final String TAG = BaseFragment.class.getName();

    /**
     * Set in onAttach to the application context, or to the activity when no application context
     * is returned; toasts, inflation and services use it.
     */
    protected Context context;
    protected Activity activity;
    /**
     * Created in onAttach, so runnables posted to it run on the looper of the thread that attached
     * the fragment, the main thread.
     */
    protected Handler handler;
    protected CityRequestManager weatherService;
    protected WeatherDatabase weatherRepository;
    /**
     * Set by the host through setResultListener and may stay null, so callers must check it before
     * use.
     */
    protected OnFragmentResultListener resultListener;

    /**
     * Holds the last toast so a new message can cancel it instead of queuing behind it.
     */
    private Toast toast;
    /**
     * Built lazily on the first call to showProgressDialog and reused after that; each call
     * changes only its message and cancel listener.
     */
    private ProgressDialog progressDialog;

    public interface OnFragmentResultListener {
        /**
         * The meaning of action and data is defined by each subclass that calls it.
         */
        void onResult(Fragment fragment, int action, Object data);
    }

    public void setResultListener(OnFragmentResultListener listener) {
        resultListener = listener;
    }

    /**
     * Maps a code to a string resource; any code outside 1 to 8, such as 0 or 9, leaves msg null
     * and nothing is shown. getString needs an attached fragment, so the isAdded check must stay
     * first.
     */
    protected void showToast(int code) {
        AppLog.infoFormat(TAG, "show toast, isAdded:%s, mActivity:%s", isAdded(), activity);
        if (isAdded() && activity != null) {
            String msg = null;
            switch (code) {
                case 1: //network unavailable
                    msg = getString(R.string.common_network_unavailable);
                    break;
                case 2: //city exists
                    msg = getString(R.string.city_exists);
                    break;
                case 3: //city max
                    msg = getString(R.string.city_max);
                    break;
                case 4: //add city failed
                    msg = getString(R.string.add_city_failed);
                    break;
                case 5: //locate failed
                    msg = getString(R.string.locate_failed);
                    break;
                case 6: //locate success
                    msg = getString(R.string.locate_success);
                    break;
                case 7: //network error
                    msg = getString(R.string.common_network_error);
                    break;
                case 8: //add city success
                    msg = getString(R.string.add_city_success);
                    break;
            }
            if (msg != null) {
                // Cancelling the previous toast makes the new text appear at once rather than
                // after the old one times out.
                if (toast != null) {
                    toast.cancel();
                }
                AppLog.infoFormat(TAG, "show toast, message:%s", msg);
                toast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
                toast.show();
            }
        }
    }

    /**
     * Does nothing unless the fragment is attached and has an activity. The first call builds the
     * dialog, with the Material alert theme in dark mode, and later calls reuse it; showing a
     * dialog that is already up only swaps its message and listener.
     */
    protected void showProgressDialog(int msgId, DialogInterface.OnCancelListener listener) {
        if (isAdded()) {
            if (activity != null) {
                if (progressDialog == null) {
                    if (CommonUtils.isDarkMode(context)) {
                        progressDialog = new ProgressDialog(activity, android.R.style.Theme_Material_Dialog_Alert);
                    } else {
                        progressDialog = new ProgressDialog(activity);
                    }
                    progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                    progressDialog.setIndeterminate(true);
                    progressDialog.setCanceledOnTouchOutside(false);
                    // The back key cancels the dialog and fires the cancel listener, but a touch
                    // outside it does not.
                    progressDialog.setCancelable(true);
                }
                // Set on every call because the dialog is shared; without this, a cancel would
                // fire the listener left by an earlier caller.
                progressDialog.setOnCancelListener(listener);
                progressDialog.setMessage(getString(msgId));
                progressDialog.show();
            }
        }
    }

    /**
     * Only acts while attached, or while being removed, and showing. Dismiss can throw if the
     * owning window is gone, so the exception is caught and only printed.
     */
    protected void dismissProgressDialog() {
        if (isAdded() || isRemoving()) {
            if (progressDialog != null && progressDialog.isShowing()) {
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        activity = getActivity();
        this.context = activity.getApplicationContext();
        if (this.context == null) {
            this.context = getActivity();
        }
        // A Handler built with no Looper binds to the current thread's looper; onAttach runs on
        // the main thread, so posts land on the UI thread.
        handler = new Handler();
        WeatherApplication application = (WeatherApplication) activity.getApplication();
        application.getTaskExecutor();
        // Both are process-wide singletons, so every fragment shares the same request manager and
        // database.
        weatherService = CityRequestManager.getInstance();
        weatherRepository = WeatherDatabase.getInstance();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // A removed fragment is no longer added here, but is still removing, so the dialog is
        // dismissed and does not outlive its activity.
        dismissProgressDialog();
    }
}
