/*
 * Asks the user to rate the app or send feedback once enough checks have passed.
 * checkAndShowComment counts each call in shared preferences through shouldShowComment. Once the
 * count is due and a network is up, it shows a dialog whose two buttons open a feedback email or
 * the store page. Either button, or cancelling, stores the answered flag so that later checks stop
 * counting, and each of these paths ends in the CommentCallback. The host window is dimmed while
 * the dialog is up, and its saved values are put back on dismiss.
 */
package com.bravimex.weatherlive.market;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.core.location.util.AppLog;
import com.bravimex.weatherlive.util.CommonUtils;

public class MarketManager {
	private static final String TAG = "MarketManger";

	private static final String PREF_MARKET_HASCOMMENT = "market_has_comment";
	private static final String PREF_MARKET_CHECKCOUNT = "market_check_count";
	/**
	 * Trace: stored counts 0 to 18 are raised and written back. At a stored 19 the call reaches
	 * 20, returns true and writes nothing, so every later call is due again until the answered
	 * flag is set.
	 */
	private static final int MAX_CHECK_COUNT = 20;

	private Activity activity;
	private Context context;
	private CommentCallback callback;
	private float windowAlpha;
	private float windowDim;

	public MarketManager(Activity activity, CommentCallback callback) {
		this.activity = activity;
		// The application context starts the store and email activities, which is why both intents
		// carry FLAG_ACTIVITY_NEW_TASK; the dialog itself is built on the Activity.
		this.context = activity.getApplicationContext();
		this.callback = callback;
		new Handler();
	}

	private void launchMarket() {
		Intent intent = buildMarketIntent();
		// When no app can handle market: links, the start fails and the error is only logged.
		try {
			context.startActivity(intent);
		} catch (Exception e) {
			AppLog.debug(TAG, e.toString());
		}
	}

	private Intent buildMarketIntent() {
		String uriString = "market://details?id=" + context.getPackageName();
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setData(Uri.parse(uriString));
		return intent;
	}

	private boolean shouldShowComment() {
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);

		boolean hasComment = sharedPref.getBoolean(PREF_MARKET_HASCOMMENT, false);
		boolean need = false;

		int checkCount = sharedPref.getInt(PREF_MARKET_CHECKCOUNT, 0);

		AppLog.info(TAG, "[isNeedComment], hasComment:" + hasComment + ", checkCount:"
				+ checkCount);
		if (!hasComment) {
			++checkCount;
			if (checkCount >= MAX_CHECK_COUNT) {
				need = true;
			} else {
				SharedPreferences.Editor editor = sharedPref.edit();
				editor.putInt(PREF_MARKET_CHECKCOUNT, checkCount);
				editor.commit();
			}
		}

		return need;
	}

	private boolean notifyCallback() {
		boolean hasCallback = false;
		if (null != callback) {
			callback.onDone();
			hasCallback = true;
		}

		return hasCallback;
	}

	private void showCommentDialog() {
		dimWindow();
		Dialog dialog = new Dialog(this.activity,
				R.style.DialogTheme);

		LayoutInflater inflater = LayoutInflater.from(this.context);
		View marketView = inflater.inflate(R.layout.dialog_comment, null);

		marketView.findViewById(R.id.mark_star_positive_no).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// dismiss() does not fire the cancel listener, so each button stores the
						// answered flag and calls the callback itself; the dismiss listener still
						// restores the window.
						dialog.dismiss();
						sendFeedbackEmail();
						setHasComment(true);
						notifyCallback();
					}
				});

		marketView.findViewById(R.id.mark_star_positive_yes).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						dialog.dismiss();
						launchMarket();
						setHasComment(true);
						notifyCallback();
					}
				});
		dialog.setContentView(marketView);
		// With outside touches ignored, cancelling comes only from the back key, and a cancel also
		// runs the dismiss listener.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				setHasComment(true);
				notifyCallback();
			}
		});
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				restoreWindow();
			}
		});
		// show() can throw when the Activity window is already gone; the window is then given back
		// and the callback called, as if the dialog had been answered.
		try {
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
			restoreWindow();
			// No answered flag is stored on this path, so the next check shows the dialog again if
			// a network is up.
			notifyCallback();
		}
	}

	/**
	 * Opens a mail app with a fixed address and subject, and the app version in the body; if
	 * nothing can handle the intent, the error is only printed.
	 */
	private void sendFeedbackEmail() {
		try {
			String appVersion = CommonUtils.getAppVersionName(context);
			Intent intent = new Intent(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:feedback@contact.example"));
			intent.putExtra(Intent.EXTRA_SUBJECT, "ApeWeather");
			intent.putExtra(Intent.EXTRA_TEXT, "From apeweather "
					+ appVersion + " ");
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void setHasComment(boolean hasComment) {
		AppLog.info(TAG, "[setHasComment], need:" + hasComment);
		SharedPreferences sharedPref = PreferenceManager
				.getDefaultSharedPreferences(context);
		// commit writes synchronously, so the flag is saved before the callback runs.
		sharedPref.edit().putBoolean(PREF_MARKET_HASCOMMENT, hasComment).commit();
	}

	/**
	 * Changes the host Activity window's own alpha and dim; restoreWindow puts the earlier values
	 * back when the dialog goes.
	 */
	private void dimWindow() {
		WindowManager.LayoutParams layoutParam = activity.getWindow().getAttributes();
		windowAlpha = layoutParam.alpha;
		windowDim = layoutParam.dimAmount;
		layoutParam.alpha = 0.5f;
		layoutParam.dimAmount = 0.5f;
		activity.getWindow().setAttributes(layoutParam);
	}

	/**
	 * Uses the values saved by the latest dimWindow; it is called from the dismiss listener and
	 * from the failed-show path.
	 */
	private void restoreWindow() {
		WindowManager.LayoutParams layoutParam = activity.getWindow().getAttributes();
		layoutParam.alpha = windowAlpha;
		layoutParam.dimAmount = windowDim;
		activity.getWindow().setAttributes(layoutParam);
	}

	/**
	 * Returns true when a dialog was due, and then the callback fires later from a button or
	 * cancel (or at once if the dialog could not be shown). Otherwise the callback fires before
	 * this returns. Without a network the count still advances.
	 */
	public boolean checkAndShowComment() {
		boolean hasDialog = false;
		// shouldShowComment runs before the network test, so its counter update happens whatever
		// the network state; when nothing is due, && skips the network test.
		if (shouldShowComment() && CommonUtils.isNetworkAvailable(context)) {
			showCommentDialog();
			hasDialog = true;
		} else {
			notifyCallback();
		}
		return hasDialog;
	}

	public interface CommentCallback {
		void onDone();
	}

}
