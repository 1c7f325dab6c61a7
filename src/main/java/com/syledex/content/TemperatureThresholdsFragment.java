/*
 * Edits a sensor's low and high alert thresholds and chooses which alert channels (sirens, SMS,
 * email) it uses. onCreateView fills the form from the sensor in the arguments and wires radio
 * groups that show or hide each threshold panel. The actions panel shows whenever either threshold
 * is on. Save validates the enabled inputs, then passes whole-number thresholds (null when turned
 * off) and the three checkbox states to a background threshold task. saveComplete leaves the
 * screen by popping the back stack, which Cancel does at once.
 */
package com.syledex.content;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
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

import com.syledex.R;
import com.syledex.objects.TemperatureSensor;
import com.syledex.tasks.TemperatureThresholdTask;
import com.syledex.utilities.Utilities;

public class TemperatureThresholdsFragment extends Fragment {

	private View rootView = null;
	private TemperatureSensor sensor;
	/**
	 * This instance, kept so the anonymous save listener can pass it to the threshold task.
	 */
	private TemperatureThresholdsFragment fragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((AppCompatActivity)getActivity()).getSupportActionBar().show();
		sensor = (TemperatureSensor)getArguments().getParcelable("sensor");
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		rootView = inflater.inflate(R.layout.temperature_thresholds,container,false);
		setRetainInstance(true);
		getActivity().setTitle(sensor.getDescription());
		RadioButton rbMinThresholds = (RadioButton)rootView.findViewById(R.id.radioMinThresholdYes);
		RadioButton rbMinThresholdsOff = (RadioButton)rootView.findViewById(R.id.radioMinThresholdNo);
		// A null threshold means off, so its No radio is checked and its panel is hidden.
		rbMinThresholds.setChecked(sensor.getMinThreshold() != null ? true : false);
		rbMinThresholdsOff.setChecked(!rbMinThresholds.isChecked());
		// Runs before the max radios are set, so the actions-panel result here is provisional; the
		// toggleMaxThresholds call below recomputes it with both final states.
		toggleMinThresholds(((RadioButton)rootView.findViewById(R.id.radioMinThresholdYes)).isChecked());
		if (sensor.getMinThreshold() != null)
			((EditText)rootView.findViewById(R.id.txtbxLowThreshold)).setText(sensor.getMinThreshold().toString());
		RadioButton rbMaxThresholds = (RadioButton)rootView.findViewById(R.id.radioMaxThresholdYes);
		RadioButton rbMaxThresholdsOff = (RadioButton)rootView.findViewById(R.id.radioMaxThresholdNo);
		rbMaxThresholds.setChecked(sensor.getMaxThreshold() != null ? true : false);
		rbMaxThresholdsOff.setChecked(!rbMaxThresholds.isChecked());
		toggleMaxThresholds(((RadioButton)rootView.findViewById(R.id.radioMaxThresholdYes)).isChecked());
		if (sensor.getMaxThreshold() != null)
			((EditText)rootView.findViewById(R.id.txtbxMaxThreshold)).setText(sensor.getMaxThreshold().toString());
		((RadioGroup)rootView.findViewById(R.id.radioMinThreshold)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			  @Override
			  public void onCheckedChanged(RadioGroup group, int checkedId) {
				  toggleMinThresholds(checkedId == R.id.radioMinThresholdYes ? true : false);
			  }
		});
		((RadioGroup)rootView.findViewById(R.id.radioMaxThreshold)).setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			  @Override
			  public void onCheckedChanged(RadioGroup group, int checkedId) {
				  toggleMaxThresholds(checkedId == R.id.radioMaxThresholdYes ? true : false);
			  }
		});
		// Checkboxes are only ever switched on here; those for unused channels keep the layout's
		// default state.
		if (sensor.isAlarm())
			((CheckBox)rootView.findViewById(R.id.checkboxSirens)).setChecked(true);
		if (sensor.isSMS())
			((CheckBox)rootView.findViewById(R.id.checkboxSMS)).setChecked(true);
		if (sensor.isEmail())
			((CheckBox)rootView.findViewById(R.id.checkboxEmail)).setChecked(true);
		((Button)rootView.findViewById(R.id.btn_thresholds_cancel)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Cancel discards any edits by leaving the screen without starting a task.
				getActivity().getSupportFragmentManager().popBackStackImmediate();
			}
		});
		((Button)rootView.findViewById(R.id.btn_thresholds_save)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Checks run in order and only the first failure is reported: missing low, invalid
				// low, missing high, invalid high. Fields for a threshold set to No are not
				// checked.
				String valid = "";
				if (((RadioButton)rootView.findViewById(R.id.radioMinThresholdYes)).isChecked() && ((EditText)rootView.findViewById(R.id.txtbxLowThreshold)).getText().toString().equals(""))
					valid = "Please enter a minimum threshold for this sensor.";
				else if (((RadioButton)rootView.findViewById(R.id.radioMinThresholdYes)).isChecked() && !isValidTemp(((EditText)rootView.findViewById(R.id.txtbxLowThreshold)).getText().toString()))
					valid = "The minimum threshold entered is invalid.";
				else if (((RadioButton)rootView.findViewById(R.id.radioMaxThresholdYes)).isChecked() && ((EditText)rootView.findViewById(R.id.txtbxMaxThreshold)).getText().toString().equals(""))
					valid = "Please enter a maximum threshold for this sensor.";
				else if (((RadioButton)rootView.findViewById(R.id.radioMaxThresholdYes)).isChecked() && !isValidTemp(((EditText)rootView.findViewById(R.id.txtbxMaxThreshold)).getText().toString()))
					valid = "The maximum threshold entered is invalid.";
				if (valid.equals("")) {
					// Parsing cannot fail here because isValidTemp already accepted each enabled
					// field; a threshold that is turned off is sent as null.
					TemperatureThresholdTask task = new TemperatureThresholdTask(((RadioButton)rootView.findViewById(R.id.radioMinThresholdYes)).isChecked() ? Integer.valueOf(Integer.parseInt(((EditText)rootView.findViewById(R.id.txtbxLowThreshold)).getText().toString())) : null,
																				 ((RadioButton)rootView.findViewById(R.id.radioMaxThresholdYes)).isChecked() ? Integer.valueOf(Integer.parseInt(((EditText)rootView.findViewById(R.id.txtbxMaxThreshold)).getText().toString())) : null,
																				 ((CheckBox)rootView.findViewById(R.id.checkboxSirens)).isChecked(),
																				 ((CheckBox)rootView.findViewById(R.id.checkboxSMS)).isChecked(),
																				 ((CheckBox)rootView.findViewById(R.id.checkboxEmail)).isChecked(),
																				 sensor, fragment);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				} else {
					Utilities u = new Utilities();
					u.alert(getActivity(), valid);
				}
			}
		});
		return rootView;
	}
	
	/**
	 * Accepts whole numbers from -40 to 150 inclusive. "72" and "-40" pass; "72.5" fails on the
	 * decimal point, "151" fails on range, and non-numeric text fails through the parse exception.
	 */
	private boolean isValidTemp(String temp) {
		boolean valid = true;
		if (temp.contains(".")) valid = false;
		else {
			try {
				int tempToInt = Integer.parseInt(temp);
				if (tempToInt < -40 || tempToInt > 150) valid = false;
			} catch (Exception e) { valid = false; }
		}
		return valid;
	}
	
	/**
	 * Shows or hides the low-threshold label and input, then recomputes the actions panel from
	 * this state and the high radio's current state.
	 */
	private void toggleMinThresholds(boolean showPanel) {
    	TextView txtLabel = (TextView)rootView.findViewById(R.id.lblLowThreshold);
    	txtLabel.setVisibility(showPanel ? View.VISIBLE : View.GONE);
        LinearLayout lytLow = (LinearLayout)rootView.findViewById(R.id.phLowThreshold);
        lytLow.setVisibility(showPanel ? View.VISIBLE : View.GONE);
        toggleActions(showPanel, ((RadioButton)rootView.findViewById(R.id.radioMaxThresholdYes)).isChecked());
    }
	
	/**
	 * Mirror of toggleMinThresholds for the high threshold, reading the low radio's current state
	 * for the actions panel.
	 */
	private void toggleMaxThresholds(boolean showPanel) {
		TextView txtLabel = (TextView)rootView.findViewById(R.id.lblHighThreshold);
    	txtLabel.setVisibility(showPanel ? View.VISIBLE : View.GONE);
        LinearLayout lytHigh = (LinearLayout)rootView.findViewById(R.id.phHighThreshold);
        lytHigh.setVisibility(showPanel ? View.VISIBLE : View.GONE);
        toggleActions(((RadioButton)rootView.findViewById(R.id.radioMinThresholdYes)).isChecked(), showPanel);
	}
	
	/**
	 * The action label and checkboxes show when at least one threshold is on and hide only when
	 * both are off.
	 */
	private void toggleActions(boolean minShown, boolean maxShown) {
		TextView txtLabel = (TextView)rootView.findViewById(R.id.lblAction);
		txtLabel.setVisibility(minShown || maxShown ? View.VISIBLE : View.GONE);
        LinearLayout lytActs = (LinearLayout)rootView.findViewById(R.id.phActions);
        lytActs.setVisibility(minShown || maxShown ? View.VISIBLE : View.GONE);
	}
	
	/**
	 * Leaves the screen after a save; popBackStackImmediate performs the pop synchronously.
	 */
	public void saveComplete() {
		getFragmentManager().popBackStackImmediate();
	}
}
