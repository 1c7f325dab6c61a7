/*
 * Display options screen that loads the saved start screen and keep-screen-on values into two
 * radio groups, then writes them back on save. Start screen codes are "1" security, "2" sensors,
 * "3" camera list and "4" devices, stored under "startScreen". Keep-screen-on is stored as "Y" or
 * an empty string under "keepScreenOn". Both Save and Cancel pop this fragment off the back stack;
 * only Save writes the values first.
 */
package com.syledex.content;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioButton;

import com.syledex.R;
import com.syledex.utilities.Persistence;
import com.syledex.utilities.Utilities;

public class SettingsGeneralFragment extends Fragment {

    private View rootView = null;

    private RadioButton radioCameraList;
    private RadioButton radioSensors;
    private RadioButton radioSecurity;
    private RadioButton radioDevices;

    private RadioButton radioTurnOffForSleep;
    private RadioButton radioKeepOnForSleep;

    public SettingsGeneralFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getActivity().setTitle("Display Options");

        rootView = inflater.inflate(R.layout.settings_gernal, container, false);
        setHasOptionsMenu(true);

        String StartupScreenSelection = "";
        boolean keepScreenOn = false;

        Persistence persistence = new Persistence();
        StartupScreenSelection = persistence.getSavedValue("startScreen", getActivity());

        // A missing value is left as false, and only an exact "Y" turns keep-screen-on on.
        if (persistence.getSavedValue("keepScreenOn", getActivity()) != null) {
            if (persistence.getSavedValue("keepScreenOn", getActivity()).equals("Y"))
                keepScreenOn = true;
        }

        radioCameraList = (RadioButton) rootView.findViewById(R.id.radioCameraList);
        radioSensors = (RadioButton) rootView.findViewById(R.id.radioSensors);
        radioSecurity = (RadioButton) rootView.findViewById(R.id.radioSecurity);
        radioDevices = (RadioButton) rootView.findViewById(R.id.radioDevices);

        // Null, empty or "1" select security; any value other than 1 through 4 checks none of
        // these radios here.
        if (StartupScreenSelection == null || StartupScreenSelection.equals("") || StartupScreenSelection.equals("1"))
            radioSecurity.setChecked(true);

        else if (StartupScreenSelection.equals("2"))
            radioSensors.setChecked(true);

        else if (StartupScreenSelection.equals("3"))
            radioCameraList.setChecked(true);

        else if (StartupScreenSelection.equals("4"))
            radioDevices.setChecked(true);

        radioTurnOffForSleep = (RadioButton) rootView.findViewById(R.id.radioTurnOffForSleep);
        radioKeepOnForSleep = (RadioButton) rootView.findViewById(R.id.radioKeepOnForSleep);

        // Exactly one of the two sleep radios is checked, so saveSettings always reads a definite
        // choice.
        if (keepScreenOn)
            radioKeepOnForSleep.setChecked(true);
        else
            radioTurnOffForSleep.setChecked(true);


        Button btn_cancel = (Button) rootView.findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        Button btn_save = (Button) rootView.findViewById(R.id.btn_save);
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saving runs before the pop, while getActivity() still returns the host activity
                // used by Persistence and the alert.
                saveSettings();
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        return rootView;
    }

    private void saveSettings() {
        // the security screen ("1") is the default start screen
        String StartupScreenSelection = "1";

        // The start-screen radios are tested in this order; if none of them is checked, or
        // security is, the value stays "1".
        if (radioCameraList.isChecked())
            StartupScreenSelection = "3";

        else if (radioSensors.isChecked())
            StartupScreenSelection = "2";

        else if (radioDevices.isChecked())
            StartupScreenSelection = "4";

        Persistence persistence = new Persistence(); 
        persistence.save("startScreen", StartupScreenSelection, getActivity());

        // Turning the option off stores an empty string instead of removing the key; the loader
        // treats anything but "Y" as off.
        persistence.save("keepScreenOn", (radioKeepOnForSleep.isChecked()) ? "Y" : "", getActivity());
        
        Utilities utilities = new Utilities();
        utilities.alert(getActivity(), "Your setting were successfully saved. Some changes may not take effect until you restart the app.", "Settings Saved");
    }

}
