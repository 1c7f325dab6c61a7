/*
 * Edits the notification settings of one security sensor: a siren, text and email choice for each
 * of four arming modes (disarmed, night, away, vacation), a delay per mode, and a choice of
 * whether to override notifications. onCreateView reads the fragment arguments, finds and wires
 * every view, sets defaults, and starts a SensorNotificationTask built with the sensor type to
 * fetch the current settings. processSettings writes a SensorNotificationSetting into the views.
 * Save builds a new SensorNotificationSetting from the views and starts a second task with it, and
 * saveComplete confirms and leaves the screen. The fields rootView, id and fragment are shared by
 * the lifecycle methods, the listeners and these two public methods.
 */
package com.syledex.content;

import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.syledex.R;
import com.syledex.objects.SensorNotificationSetting;
import com.syledex.tasks.SensorNotificationTask;

public class SecuritySensorNotificationFragment extends Fragment {
    /**
     * Null until onCreateView inflates the layout; processSettings checks it and does nothing
     * while it is still null.
     */
    private View rootView = null;
    /**
     * Sensor id from the "sensorID" argument, set in onCreateView and used both by the load and
     * save tasks and by the SensorNotificationSetting built on Save.
     */
    private String id;
    /**
     * Reference to this fragment, passed to the tasks from inside anonymous listeners where "this"
     * would mean the listener instead.
     */
    private SecuritySensorNotificationFragment fragment;

    /**
     * Fragments must keep a public no-argument constructor so the framework can re-create them;
     * all input arrives through getArguments.
     */
    public SecuritySensorNotificationFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs before onCreateView in the fragment lifecycle, so the field is set before
        // any listener or task can use it.
        fragment = this;
    }

    /**
     * Requires arguments holding "sensorID", "title" and "sensorType" and a host AppCompatActivity
     * with a support action bar; if the arguments bundle or the action bar is null, the calls
     * below throw a NullPointerException.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Get action bar instance
        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.show();
        id = getArguments().getString("sensorID");
        String title = getArguments().getString("title");
        String sensorType = getArguments().getString("sensorType");
        //Handle changing between portrait and landscape
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        rootView = inflater.inflate(R.layout.security_sensors_notifications, container, false);
        // Keeps this fragment instance across configuration changes such as the rotations allowed
        // above, so the fields survive, but the view is still inflated again and the load task
        // runs again.
        setRetainInstance(true);

        // Set the fragment title
        getActivity().setTitle(title);
        // Each view is looked up once and held in a final local so the anonymous listeners below
        // can capture it.
        final RadioGroup radioOverrideGroup = (RadioGroup) rootView.findViewById(R.id.radioOverride);
        final RadioButton radioOverrideYes = (RadioButton) rootView.findViewById(R.id.radioOverrideYes);
        final RadioButton radioOverrideNo = (RadioButton) rootView.findViewById(R.id.radioOverrideNo);
        final TabLayout tabs = (TabLayout) rootView.findViewById(R.id.sensor_notification_tabs);
        final LinearLayout layoutDisarmed = (LinearLayout) rootView.findViewById(R.id.layout_notifications_disarmed);
        final LinearLayout layoutNightMode = (LinearLayout) rootView.findViewById(R.id.layout_notifications_night);
        final LinearLayout layoutAwayMode = (LinearLayout) rootView.findViewById(R.id.layout_notifications_away);
        final LinearLayout layoutVacayMode = (LinearLayout) rootView.findViewById(R.id.layout_notifications_vacay);
        final CheckBox checkboxDisarmedSiren = (CheckBox) rootView.findViewById(R.id.checkbox_disarmed_siren);
        final CheckBox checkboxDisarmedText = (CheckBox) rootView.findViewById(R.id.checkbox_disarmed_text);
        final CheckBox checkboxDisarmedEmail = (CheckBox) rootView.findViewById(R.id.checkbox_disarmed_email);
        final CheckBox checkboxNightSiren = (CheckBox) rootView.findViewById(R.id.checkbox_night_siren);
        final CheckBox checkboxNightText = (CheckBox) rootView.findViewById(R.id.checkbox_night_text);
        final CheckBox checkboxNightEmail = (CheckBox) rootView.findViewById(R.id.checkbox_night_email);
        final CheckBox checkboxAwaySiren = (CheckBox) rootView.findViewById(R.id.checkbox_away_siren);
        final CheckBox checkboxAwayText = (CheckBox) rootView.findViewById(R.id.checkbox_away_text);
        final CheckBox checkboxAwayEmail = (CheckBox) rootView.findViewById(R.id.checkbox_away_email);
        final CheckBox checkboxVacaySiren = (CheckBox) rootView.findViewById(R.id.checkbox_vacay_siren);
        final CheckBox checkboxVacayText = (CheckBox) rootView.findViewById(R.id.checkbox_vacay_text);
        final CheckBox checkboxVacayEmail = (CheckBox) rootView.findViewById(R.id.checkbox_vacay_email);
        final EditText editTextDelayDisarmed = (EditText) rootView.findViewById(R.id.edittext_delay_disarmed);
        final EditText editTextDelayNight = (EditText) rootView.findViewById(R.id.edittext_delay_night);
        final EditText editTextDelayAway = (EditText) rootView.findViewById(R.id.edittext_delay_away);
        final EditText editTextDelayVacay = (EditText) rootView.findViewById(R.id.edittext_delay_vacay);
        final LinearLayout layoutDelayDisarm = (LinearLayout) rootView.findViewById(R.id.layout_delay_disarmed);
        final LinearLayout layoutDelayNight = (LinearLayout) rootView.findViewById(R.id.layout_delay_night);
        final LinearLayout layoutDelayAway = (LinearLayout) rootView.findViewById(R.id.layout_delay_away);
        final LinearLayout layoutDelayVacay = (LinearLayout) rootView.findViewById(R.id.layout_delay_vacay);
        final TextView textviewDelayDisarm = (TextView) rootView.findViewById(R.id.textview_delay_disarmed);
        final TextView textviewDelayNight = (TextView) rootView.findViewById(R.id.textview_delay_night);
        final TextView textviewDelayAway = (TextView) rootView.findViewById(R.id.textview_delay_away);
        final TextView textviewDelayVacay = (TextView) rootView.findViewById(R.id.textview_delay_vacay);
        final Button cancelButton = (Button) rootView.findViewById(R.id.btn_sensornotifications_cancel);
        final Button saveButton = (Button) rootView.findViewById(R.id.btn_sensornotifications_save);
        // Each of the four listeners handles one mode: its delay row is shown when at least one of
        // that mode's siren, text or email boxes is checked and hidden when none are. For example,
        // unchecking the only checked disarmed box hides the disarmed delay row. The label then
        // copies the row's visibility so both always appear together.
        View.OnClickListener optionsClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutDelayDisarm.setVisibility(checkboxDisarmedSiren.isChecked() || checkboxDisarmedText.isChecked() || checkboxDisarmedEmail.isChecked() ? View.VISIBLE : View.GONE);
                textviewDelayDisarm.setVisibility(layoutDelayDisarm.getVisibility());
            }
        };
        View.OnClickListener optionsClickListener2 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutDelayNight.setVisibility(checkboxNightSiren.isChecked() || checkboxNightText.isChecked() || checkboxNightEmail.isChecked() ? View.VISIBLE : View.GONE);
                textviewDelayNight.setVisibility(layoutDelayNight.getVisibility());
            }
        };
        View.OnClickListener optionsClickListener3 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutDelayAway.setVisibility(checkboxAwaySiren.isChecked() || checkboxAwayText.isChecked() || checkboxAwayEmail.isChecked() ? View.VISIBLE : View.GONE);
                textviewDelayAway.setVisibility(layoutDelayAway.getVisibility());
            }
        };
        View.OnClickListener optionsClickListener4 = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                layoutDelayVacay.setVisibility(checkboxVacaySiren.isChecked() || checkboxVacayText.isChecked() || checkboxVacayEmail.isChecked() ? View.VISIBLE : View.GONE);
                textviewDelayVacay.setVisibility(layoutDelayVacay.getVisibility());
            }
        };
        // The listeners are click listeners, not checked-change listeners, so they fire only on
        // user taps; setChecked calls in processSettings do not trigger them, which is why
        // processSettings sets the delay rows itself.
        checkboxDisarmedSiren.setOnClickListener(optionsClickListener);
        checkboxDisarmedText.setOnClickListener(optionsClickListener);
        checkboxDisarmedEmail.setOnClickListener(optionsClickListener);
        checkboxNightSiren.setOnClickListener(optionsClickListener2);
        checkboxNightText.setOnClickListener(optionsClickListener2);
        checkboxNightEmail.setOnClickListener(optionsClickListener2);
        checkboxAwaySiren.setOnClickListener(optionsClickListener3);
        checkboxAwayText.setOnClickListener(optionsClickListener3);
        checkboxAwayEmail.setOnClickListener(optionsClickListener3);
        checkboxVacaySiren.setOnClickListener(optionsClickListener4);
        checkboxVacayText.setOnClickListener(optionsClickListener4);
        checkboxVacayEmail.setOnClickListener(optionsClickListener4);

        // Set initial selection of the radio buttons
        radioOverrideYes.setChecked(false);
        // Defaults to No. This runs before the group listener is attached further down, so it does
        // not trigger the show or hide logic there.
        radioOverrideNo.setChecked(true);

        // Set tab text colors and add the tabs
        tabs.setTabTextColors(Color.WHITE, Color.YELLOW);
        // TabLayout selects the first tab added when none is selected yet. That happens here,
        // before the selection listener is attached, so no onTabSelected call occurs for it.
        tabs.addTab(tabs.newTab().setText("Disarmed"));
        tabs.addTab(tabs.newTab().setText("Night"));
        tabs.addTab(tabs.newTab().setText("Away"));
        tabs.addTab(tabs.newTab().setText("Vacation"));

        // Set up tab changed listener
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab)
            {
                // Hides all four mode panels and then shows only the one whose label matches the
                // selected tab. The matching uses the tab text, so these strings must stay
                // identical to the labels passed to addTab.
                layoutDisarmed.setVisibility(View.GONE);
                layoutNightMode.setVisibility(View.GONE);
                layoutAwayMode.setVisibility(View.GONE);
                layoutVacayMode.setVisibility(View.GONE);

                if (tab.getText().equals("Disarmed"))
                {
                    layoutDisarmed.setVisibility(View.VISIBLE);
                }
                if (tab.getText().equals("Night"))
                {
                    layoutNightMode.setVisibility(View.VISIBLE);
                }
                if (tab.getText().equals("Away"))
                {
                    layoutAwayMode.setVisibility(View.VISIBLE);
                }
                if (tab.getText().equals("Vacation"))
                {
                    layoutVacayMode.setVisibility(View.VISIBLE);
                }
            }

            // Reselect and unselect need no work, because onTabSelected already hides the other
            // panels before showing the new one.
            @Override
            public void onTabReselected(TabLayout.Tab tab)
            {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab)
            {
            }
        });

        // Handle radio button selections
        radioOverrideGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Yes shows the tabs and selects the first one. If that tab is already selected,
                // select() reports a reselect, not a select, so the disarmed panel is also made
                // visible directly. Any other choice hides the tabs and all four panels.
                if (checkedId == R.id.radioOverrideYes)
                {
                    tabs.setVisibility(View.VISIBLE);
                    tabs.getTabAt(0).select();
                    layoutDisarmed.setVisibility(View.VISIBLE);
                }
                else
                {
                    tabs.setVisibility(View.GONE);
                    layoutDisarmed.setVisibility(View.GONE);
                    layoutNightMode.setVisibility(View.GONE);
                    layoutAwayMode.setVisibility(View.GONE);
                    layoutVacayMode.setVisibility(View.GONE);
                }
            }
        });

        // Set default delay values to zero
        editTextDelayDisarmed.setText("0");
        editTextDelayNight.setText("0");
        editTextDelayAway.setText("0");
        editTextDelayVacay.setText("0");

        // Cancel button Click
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Leaves the screen without saving by popping the back stack at once.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        // Save button click
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Builds the new settings from what the views show right now. Override is true
                // only when Yes is selected, and every box is read whether or not its panel is
                // visible.
                SensorNotificationSetting result = new SensorNotificationSetting(id);
                result.setOverrideNotifications(radioOverrideYes.isChecked());
                result.setSirenWhenDisarmed(checkboxDisarmedSiren.isChecked());
                result.setSirenWhenNight(checkboxNightSiren.isChecked());
                result.setSirenWhenAway(checkboxAwaySiren.isChecked());
                result.setSirenWhenVacay(checkboxVacaySiren.isChecked());
                result.setSmsWhenDisarmed(checkboxDisarmedText.isChecked());
                result.setSmsWhenNight(checkboxNightText.isChecked());
                result.setSmsWhenAway(checkboxAwayText.isChecked());
                result.setSmsWhenVacay(checkboxVacayText.isChecked());
                result.setEmailWhenDisarmed(checkboxDisarmedEmail.isChecked());
                result.setEmailWhenNight(checkboxNightEmail.isChecked());
                result.setEmailWhenAway(checkboxAwayEmail.isChecked());
                result.setEmailWhenVacay(checkboxVacayEmail.isChecked());
                // A blank or whitespace-only field gives 0. Otherwise the trimmed text goes to
                // Integer.parseInt; a value that cannot be parsed shows a message and nothing is
                // saved. Example: " " gives 0 and " 15 " gives 15.
                try
                {
                    result.setDisarmDelay(editTextDelayDisarmed.getText().toString().trim().length() > 0 ? Integer.parseInt(editTextDelayDisarmed.getText().toString().trim()) : 0);
                    result.setNightDelay(editTextDelayNight.getText().toString().trim().length() > 0 ? Integer.parseInt(editTextDelayNight.getText().toString().trim()) : 0);
                    result.setAwayDelay(editTextDelayAway.getText().toString().trim().length() > 0 ? Integer.parseInt(editTextDelayAway.getText().toString().trim()) : 0);
                    result.setVacayDelay(editTextDelayVacay.getText().toString().trim().length() > 0 ? Integer.parseInt(editTextDelayVacay.getText().toString().trim()) : 0);
                }
                catch (NumberFormatException e)
                {
                    Toast.makeText(getActivity(), "Invalid delay value", Toast.LENGTH_LONG).show();
                    return;
                }
                // Reached only when all four delays parsed. This constructor takes the built
                // settings, while the one used at load time takes the sensor type string.
                SensorNotificationTask sensorNotificationTask = new SensorNotificationTask(fragment, id, result);
                // THREAD_POOL_EXECUTOR lets this task run in parallel with other AsyncTasks, not
                // queued behind them on the default serial executor.
                sensorNotificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        // Fetches the current settings for this sensor. It runs on every view creation, including
        // after a rotation, so the views may be refilled while the user is editing.
        SensorNotificationTask sensorNotificationTask = new SensorNotificationTask(fragment, id, sensorType);
        sensorNotificationTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return rootView;
    }

    /**
     * Does nothing if the view does not exist yet. For null settings it selects No and hides the
     * tabs and all panels. Otherwise it sets the twelve boxes and the override choice, selects the
     * first tab, and shows and fills the delay row of each mode that has a checked box. Rows of
     * modes with no checked box keep whatever visibility and text they already had.
     */
    public void processSettings(SensorNotificationSetting settings)
    {
        if (rootView != null)
        {
            // The boxes are set first because the delay checks further down read their checked
            // state back from the views.
            if (settings != null)
            {
                ((CheckBox) rootView.findViewById(R.id.checkbox_disarmed_siren)).setChecked(settings.isSirenWhenDisarmed());
                ((CheckBox) rootView.findViewById(R.id.checkbox_disarmed_text)).setChecked(settings.isSmsWhenDisarmed());
                ((CheckBox) rootView.findViewById(R.id.checkbox_disarmed_email)).setChecked(settings.isEmailWhenDisarmed());
                ((CheckBox) rootView.findViewById(R.id.checkbox_night_siren)).setChecked(settings.isSirenWhenNight());
                ((CheckBox) rootView.findViewById(R.id.checkbox_night_text)).setChecked(settings.isSmsWhenNight());
                ((CheckBox) rootView.findViewById(R.id.checkbox_night_email)).setChecked(settings.isEmailWhenNight());
                ((CheckBox) rootView.findViewById(R.id.checkbox_away_siren)).setChecked(settings.isSirenWhenAway());
                ((CheckBox) rootView.findViewById(R.id.checkbox_away_text)).setChecked(settings.isSmsWhenAway());
                ((CheckBox) rootView.findViewById(R.id.checkbox_away_email)).setChecked(settings.isEmailWhenAway());
                ((CheckBox) rootView.findViewById(R.id.checkbox_vacay_siren)).setChecked(settings.isSirenWhenVacay());
                ((CheckBox) rootView.findViewById(R.id.checkbox_vacay_text)).setChecked(settings.isSmsWhenVacay());
                ((CheckBox) rootView.findViewById(R.id.checkbox_vacay_email)).setChecked(settings.isEmailWhenVacay());
            }
            if (settings != null)
            {
                // Checking a radio button also fires the group's checked-change listener from
                // onCreateView. That listener does the same showing or hiding of the tabs and
                // panels as this branch.
                if (settings.overrideNotifications())
                {
                    ((RadioButton) rootView.findViewById(R.id.radioOverrideYes)).setChecked(true);
                    ((RadioButton) rootView.findViewById(R.id.radioOverrideNo)).setChecked(false);
                    ((TabLayout) rootView.findViewById(R.id.sensor_notification_tabs)).setVisibility(View.VISIBLE);
                    ((LinearLayout) rootView.findViewById(R.id.layout_notifications_disarmed)).setVisibility(View.VISIBLE);
                }
                else
                {
                    ((RadioButton) rootView.findViewById(R.id.radioOverrideYes)).setChecked(false);
                    ((RadioButton) rootView.findViewById(R.id.radioOverrideNo)).setChecked(true);
                    ((TabLayout) rootView.findViewById(R.id.sensor_notification_tabs)).setVisibility(View.GONE);
                    ((LinearLayout) rootView.findViewById(R.id.layout_notifications_disarmed)).setVisibility(View.GONE);
                    ((LinearLayout) rootView.findViewById(R.id.layout_notifications_night)).setVisibility(View.GONE);
                    ((LinearLayout) rootView.findViewById(R.id.layout_notifications_away)).setVisibility(View.GONE);
                    ((LinearLayout) rootView.findViewById(R.id.layout_notifications_vacay)).setVisibility(View.GONE);
                }

                ((TabLayout) rootView.findViewById(R.id.sensor_notification_tabs)).getTabAt(0).select();

                // For example, if the loaded settings check only the disarmed text box and
                // getDisarmDelay returns 30, the disarmed label and row become visible and the
                // field shows "30".
                if (((CheckBox) rootView.findViewById(R.id.checkbox_disarmed_siren)).isChecked() || ((CheckBox) rootView.findViewById(R.id.checkbox_disarmed_text)).isChecked() || ((CheckBox) rootView.findViewById(R.id.checkbox_disarmed_email)).isChecked())
                {
                    ((TextView) rootView.findViewById(R.id.textview_delay_disarmed)).setVisibility(View.VISIBLE);
                    ((LinearLayout) rootView.findViewById(R.id.layout_delay_disarmed)).setVisibility(View.VISIBLE);
                    ((EditText) rootView.findViewById(R.id.edittext_delay_disarmed)).setText(Integer.toString(settings.getDisarmDelay()));
                }

                // Same rule for night mode: any checked night box shows the night delay row and
                // fills it from getNightDelay.
                if (((CheckBox) rootView.findViewById(R.id.checkbox_night_siren)).isChecked() || ((CheckBox) rootView.findViewById(R.id.checkbox_night_text)).isChecked() || ((CheckBox) rootView.findViewById(R.id.checkbox_night_email)).isChecked())
                {
                    ((TextView) rootView.findViewById(R.id.textview_delay_night)).setVisibility(View.VISIBLE);
                    ((LinearLayout) rootView.findViewById(R.id.layout_delay_night)).setVisibility(View.VISIBLE);
                    ((EditText) rootView.findViewById(R.id.edittext_delay_night)).setText(Integer.toString(settings.getNightDelay()));
                }

                // Same rule for away mode, filled from getAwayDelay.
                if (((CheckBox) rootView.findViewById(R.id.checkbox_away_siren)).isChecked() || ((CheckBox) rootView.findViewById(R.id.checkbox_away_text)).isChecked() || ((CheckBox) rootView.findViewById(R.id.checkbox_away_email)).isChecked())
                {
                    ((TextView) rootView.findViewById(R.id.textview_delay_away)).setVisibility(View.VISIBLE);
                    ((LinearLayout) rootView.findViewById(R.id.layout_delay_away)).setVisibility(View.VISIBLE);
                    ((EditText) rootView.findViewById(R.id.edittext_delay_away)).setText(Integer.toString(settings.getAwayDelay()));
                }

                // Same rule for vacation mode, filled from getVacayDelay.
                if (((CheckBox) rootView.findViewById(R.id.checkbox_vacay_siren)).isChecked() || ((CheckBox) rootView.findViewById(R.id.checkbox_vacay_text)).isChecked() || ((CheckBox) rootView.findViewById(R.id.checkbox_vacay_email)).isChecked())
                {
                    ((TextView) rootView.findViewById(R.id.textview_delay_vacay)).setVisibility(View.VISIBLE);
                    ((LinearLayout) rootView.findViewById(R.id.layout_delay_vacay)).setVisibility(View.VISIBLE);
                    ((EditText) rootView.findViewById(R.id.edittext_delay_vacay)).setText(Integer.toString(settings.getVacayDelay()));
                }
            }
            else
            {
                ((RadioButton) rootView.findViewById(R.id.radioOverrideYes)).setChecked(false);
                ((RadioButton) rootView.findViewById(R.id.radioOverrideNo)).setChecked(true);
                ((TabLayout) rootView.findViewById(R.id.sensor_notification_tabs)).setVisibility(View.GONE);
                ((LinearLayout) rootView.findViewById(R.id.layout_notifications_disarmed)).setVisibility(View.GONE);
                ((LinearLayout) rootView.findViewById(R.id.layout_notifications_night)).setVisibility(View.GONE);
                ((LinearLayout) rootView.findViewById(R.id.layout_notifications_away)).setVisibility(View.GONE);
                ((LinearLayout) rootView.findViewById(R.id.layout_notifications_vacay)).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Confirms the update and pops the back stack at once. It uses getActivity, so the fragment
     * must still be attached when this is called.
     */
    public void saveComplete()
    {
        Toast.makeText(getActivity(),"Notifications Updated",Toast.LENGTH_LONG).show();
        getActivity().getSupportFragmentManager().popBackStackImmediate();
    }
}
