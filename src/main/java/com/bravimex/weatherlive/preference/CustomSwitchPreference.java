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
     * The checked state lives only in this field; isChecked and setChecked read and write it.
     */
    private boolean checked = false;


    public CustomSwitchPreference(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    @Override
    public boolean isChecked() {
        // Returns the local field, so a change made with setChecked is not persisted here.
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

        // Only the field changes; a switch that is already bound keeps its shown state until the
        // next onBindView.
        checked = newState;

    }


    public interface ToggleListener {
        public void onToggle(Preference p, boolean isChecked);
    }


    private class CheckedChangeListener implements CompoundButton.OnCheckedChangeListener {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

            AppLog.debug(TAG,"onCheckedChanged, isChecked = " + isChecked);
            // With no ToggleListener, a tap only logs, and the checked field stays as it was.
            if (toggleListener != null) {

                toggleListener.onToggle(self, isChecked);

                // Sets the switch to the state it already reports; the checked field is not
                // updated here.
                switchView.setChecked(isChecked);
            }

        }
    }



}
