package com.bravimex.weatherlive.preference;

import android.content.Context;
import android.preference.Preference;
import android.preference.SwitchPreference;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.Switch;
import com.bravimex.weatherlive.R;
import com.bravimex.weatherlive.core.location.util.AppLog;

public class CustomSwitchPreference extends SwitchPreference {

    private static String TAG = "CustomSwitchPreference";
    /**
     * Kept so the inner listener can pass this preference to ToggleListener.onToggle.
     */
    private CustomSwitchPreference self;
    private Switch switchView;
    /**
     * Nothing in this class assigns it, so onToggle runs only if it is set from elsewhere.
     */
    private ToggleListener toggleListener;

    private CompoundButton.OnCheckedChangeListener checkedListener = new CheckedChangeListener();
    /**
     * The checked state lives in this field; isChecked and setChecked read and write it, and
     * setChecked also persists it.
     */
    private boolean checked = false;


    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean isChecked() {
        // Returns the local field, which setChecked keeps and persists.
        return checked;
    }

    public CustomSwitchPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.setLayoutResource(R.layout.custome_switch);
        self = this;
    }

    @Override
    protected void onBindView(View view) {
        super.onBindView(view);
        switchView = view.findViewById(R.id.toggle);

        if (checkedListener != null && switchView != null) {
            // The state is pushed into the switch before the listener is attached, so binding does
            // not raise onCheckedChanged.
            switchView.setChecked(checked);
            switchView.setOnCheckedChangeListener(checkedListener);
        }
    }

    @Override
    protected View onCreateView(ViewGroup parent) {
        return super.onCreateView(parent);
    }


    @Override
    public void setChecked(boolean newState) {

        // The field changes and is persisted; a switch that is already bound keeps its shown state
        // until the next onBindView.
        checked = newState;
        persistBoolean(newState);

    }


    public interface ToggleListener {
        public void onToggle(Preference p, boolean isChecked);
    }


    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            AppLog.debug(TAG,"onCheckedChanged, isChecked = " + isChecked);
            // The tapped state is kept and persisted, so the next bind shows it.
            setChecked(isChecked);
            if (toggleListener != null) {

                toggleListener.onToggle(self, isChecked);

                // Sets the switch to the state it already reports.
                switchView.setChecked(isChecked);
            }

        }
    }



}
