/*
 * Shows a privacy notice with a tappable policy link and an agree checkbox kept in preferences.
 * The constructor builds a separate AlertDialog from a builder and a layout, then fills its
 * message and checkbox, so buildDialog must run first to find the views. Pressing OK saves the
 * checkbox state under "privacy_statement_agree" and, when it is unchecked, posts a ValueBox event
 * on the default EventBus. show() displays that inner dialog rather than this instance.
 */
package com.bravimex.weatherlive.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.prefs.WeatherPrefs;
import com.bravimex.weatherlive.event.TaggedValue;
import com.bravimex.weatherlive.event.ValueBox;
import com.bravimex.weatherlive.util.StringUtils;

import org.greenrobot.eventbus.EventBus;

public class PrivacyPolicyDialog extends AlertDialog {

    private Context context;

    private AlertDialog dialog;
    private AlertDialog.Builder builder;

    private TextView messageView;
    private CheckBox agreeCheckBox;

    public PrivacyPolicyDialog(Context context) {
        super(context);

        this.context = context;

        buildDialog();
        populateMessage();
    }

    private void populateMessage() {
        bindMessage(context, messageView);

        // Defaults to unchecked when nothing has been saved yet.
        boolean value = WeatherPrefs.getBoolean(context, "privacy_statement_agree", false);
        agreeCheckBox.setChecked(value);
    }

    /** The privacy message, its link text opening the policy; the privacy statement screen shows it too. */
    public static void bindMessage(Context context, TextView messageView) {
        // Finds the link text inside the message and makes only that range clickable; e.g. message
        // "Read our privacy policy" with link "privacy policy" gives index 9 and a span from 9 to
        // 23. If the link is absent or empty, no text is set and the view keeps its current text.
        String message = context.getString(R.string.privacy_dialog_message);
        String link = context.getString(R.string.privacy_dialog_message_link);
        int index = StringUtils.indexOfSafe(message, link);
        if (index >= 0 && !TextUtils.isEmpty(link)) {
            int length = link.length();
            int start = index;
            int end = index + length;
            SpannableString stringSpan = new SpannableString(message);
            // A colour of -1 keeps the span's default link colour; the exclusive flags keep text
            // inserted at either edge out of the link.
            stringSpan.setSpan(new PrivacyPolicySpan(context, -1), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            messageView.setText(stringSpan);
            // LinkMovementMethod is what routes taps to the clickable span; the transparent
            // highlight hides the background of pressed text.
            messageView.setMovementMethod(LinkMovementMethod.getInstance());
            messageView.setHighlightColor(Color.TRANSPARENT);
        }
    }

    private void buildDialog() {
        builder = new AlertDialog.Builder(context);

        View contentView = LayoutInflater.from(context).inflate(R.layout.weather_privacy_policy_dialog_layout, null);
        builder.setView(contentView);

        messageView = contentView.findViewById(R.id.text_view);
        agreeCheckBox = contentView.findViewById(R.id.privacy_check_box);

        builder.setPositiveButton(context.getString(android.R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                boolean value = agreeCheckBox.isChecked();
                WeatherPrefs.putBoolean(context, "privacy_statement_agree", value);

                if (!value) {
                    EventBus.getDefault().post(new ValueBox(TaggedValue.of(10004)));
                }
            }
        });

        // The background is set on the dialog that create() returns, so this step has to follow
        // create().
        dialog = builder.create();

        ColorDrawable drawable = new ColorDrawable(context.getResources().getColor(R.color.colorAccent));
        dialog.getWindow().setBackgroundDrawable(drawable);
    }

    @Override
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
