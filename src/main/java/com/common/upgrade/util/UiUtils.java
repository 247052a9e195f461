package com.common.upgrade.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.widget.Toast;

/**
 * contains utils around ui
 */

public class UiUtils {

  /**
   * Retrieves version code of current app package.
   *
   * @param context application context
   * @return version code of current app package.
   */
  public static int getVersionCode(Context context) {
    // Stays -1 when the package lookup fails, so callers can tell a failure from a real version
    // code.
    int versionCode = -1;
    try {
      versionCode = context.getPackageManager()
          .getPackageInfo(context.getPackageName(), 0).versionCode;
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
      UpgradeLogger.getInstance().logWarn("", e.getMessage());
    }
    return versionCode;
  }

  /**
   * Utility method to create alert dialog based on provided data.
   *
   * @param context Context
   * @param theme Theme
   * @param title Title
   * @param message Message
   * @param buttonMessages Button Message
   * @param listeners listener
   * @return AlertDialog
   */
  public static AlertDialog createAlertDialog(Context context, int theme, String title,
      String message, int[] buttonMessages, DialogInterface.OnClickListener[] listeners) {
    AlertDialog.Builder builder = new AlertDialog.Builder(context, theme);
    builder.setTitle(title);
    builder.setMessage(message);

    // The button count picks the layout. One array entry becomes positive; two become positive
    // then negative; three become positive, neutral, negative.
    if (buttonMessages.length == 1) {
      // listeners must have at least as many entries as buttonMessages, or this throws
      // ArrayIndexOutOfBoundsException.
      builder.setPositiveButton(buttonMessages[0], listeners[0]);
    } else if (buttonMessages.length == 2) {
      builder.setPositiveButton(buttonMessages[0], listeners[0]);
      builder.setNegativeButton(buttonMessages[1], listeners[1]);
    } else if (buttonMessages.length == 3) {
      builder.setPositiveButton(buttonMessages[0], listeners[0]);
      builder.setNeutralButton(buttonMessages[1], listeners[1]);
      builder.setNegativeButton(buttonMessages[2], listeners[2]);
    }

    return builder.create();
  }

  /**
   * Retrieves progress dialog instance.
   *
   * @param context Context
   * @param theme theme
   */
  public static ProgressDialog createProgressDialog(Context context, int theme) {
    ProgressDialog progressDialog = new ProgressDialog(context, theme);
    // Indeterminate because no download progress value is ever set here.
    progressDialog.setIndeterminate(true);
    progressDialog.setCancelable(true);
    return progressDialog;
  }

  /**
   * Dismisses the Dialog passed.
   *
   * @param dialog Dialog to be dismissed
   */
  public static void dismissDialog(Dialog dialog) {
    // Null or already hidden dialogs are ignored, so this is safe to call more than once.
    if (dialog != null && dialog.isShowing()) {
      // cancel() also fires any cancel listener, which dismiss() alone would not.
      dialog.cancel();
    }
  }

  /**
   * Shows specified toast message.
   *
   * @param context The context.
   * @param msgStr the Msg Str
   * @param duration the Duration
   */
  public static void showToast(final Context context, final String msgStr, final int duration) {
    Toast.makeText(context, msgStr, duration).show();
  }
}
