/*
 * Both buttons share one click handler: any click finishes this screen, and only the continue
 * button first saves privacy_statement_agree and starts the next screen. The continue button's
 * enabled state follows the consent box through its change listener.
 */
package com.bravimex.weatherlive;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.bravimex.weatherlive.prefs.WeatherPrefs;
import com.bravimex.weatherlive.widget.PrivacyPolicyDialog;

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
        PrivacyPolicyDialog.bindMessage(this, findViewById(R.id.tv_privacy));
        // Kept as a field so onClick can tell continue from cancel by identity.
        continueButton = findViewById(R.id.tv_continue);
        continueButton.setOnClickListener(this);
        findViewById(R.id.tv_cancel).setOnClickListener(this);
        ((CheckBox) findViewById(R.id.cb_allow)).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                // Continue is clickable only while the box is checked.
                continueButton.setEnabled(checked);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == continueButton) {
            WeatherPrefs.putBoolean(this, "privacy_statement_agree", true);
            Intent intent;
            // The shortcut action opens the add-city search in a new task; any other or absent
            // action opens the main detail screen with all of this screen's extras passed on.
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
        // Runs for both buttons, so cancel does nothing but close this screen.
        finish();
    }
}
