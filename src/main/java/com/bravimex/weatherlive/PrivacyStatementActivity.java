package com.bravimex.weatherlive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.bravimex.weatherlive.prefs.WeatherPrefs;
import com.bravimex.weatherlive.widget.PrivacyPolicySpan;

/**
 * The privacy statement shown before first use. Continuing needs the consent box; it stores the
 * consent and goes where the splash would have gone. Cancelling closes the app.
 */
public class PrivacyStatementActivity extends Activity implements View.OnClickListener {
    private View continueButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_statement);
        String message = getString(R.string.privacy_dialog_message);
        String link = getString(R.string.privacy_dialog_message_link);
        int start = message.indexOf(link);
        SpannableString text = new SpannableString(message);
        text.setSpan(new PrivacyPolicySpan(this, -1), start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView statement = (TextView) findViewById(R.id.tv_privacy);
        statement.setText(text);
        statement.setMovementMethod(LinkMovementMethod.getInstance());
        continueButton = findViewById(R.id.tv_continue);
        continueButton.setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.cb_allow)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                continueButton.setEnabled(checked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == continueButton) {
            WeatherPrefs.putBoolean(this, "privacy_statement_agree", true);
            Intent intent;
            if ("com.bravimex.weatherlive.ACTION_SHORTCUT_ADD_CITY".equals(getIntent().getStringExtra("detail_privacy_action"))) {
                intent = new Intent(this, SearchCityActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("extra_shortcut_add_city", true);
            } else {
                intent = new Intent(this, DetailActivityMain.class);
                intent.putExtras(getIntent());
            }
            startActivity(intent);
        }
        finish();
    }
}
