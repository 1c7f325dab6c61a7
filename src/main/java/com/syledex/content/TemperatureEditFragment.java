/*
 * Drives a form that adds or edits one temperature sensor. The first onCreateView reads an
 * optional "sensor" argument and picks add or edit mode. It then builds the rows and wires each
 * one to a modal dialog (description, pin, address, help). Each dialog writes its value straight
 * into the shared sensor object and updates that row's text. Save checks the description, pin,
 * address and reserved master-board pins in turn, then runs TemperatureSaveTask off the UI thread
 * with the sensor and its starting pin and address. updateComplete and Cancel both pop the back
 * stack.
 */
package com.syledex.content;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.adapters.AddressSpinnerAdapter;
import com.syledex.adapters.PinSpinnerAdapter;
import com.syledex.objects.TemperatureSensor;
import com.syledex.tasks.TemperatureSaveTask;
import com.syledex.utilities.Utilities;

public class TemperatureEditFragment extends Fragment {
	/**
	 * The single sensor object that every dialog edits in place and that save hands to the task.
	 * It is a new object for an add or the parcelable argument for an edit.
	 */
	private TemperatureSensor sensor;
	/**
	 * The pin and address the sensor had when editing began, or null for an add. They are captured
	 * before any dialog changes the sensor and are passed to the save task unchanged.
	 */
	private Integer originalPin = null, originalAddress = null;
	/**
	 * 0 means the form has not been set up yet. The first onCreateView sets it to MODE_NEW or
	 * MODE_EDIT, and because the instance is retained, later calls skip reading arguments and keep
	 * the edits made so far.
	 */
	private int mode = 0;
	private int MODE_NEW = 1, MODE_EDIT = 2;
	/**
	 * Selectors for popHelpDialog; any other value makes it show nothing.
	 */
	private static final int HELP_PIN = 1;
	private static final int HELP_ADDRESS = 2;
	/**
	 * Holds this fragment so the anonymous save listener can pass it to the task, since inside
	 * that listener "this" is the listener itself.
	 */
	private TemperatureEditFragment fragment;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		fragment = this;

		if (mode == 0) {
			// Requires an arguments bundle even for an add; an add carries no "sensor" entry, so
			// getParcelable yields null and the add branch below runs.
			sensor = getArguments().getParcelable("sensor");
		}

		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		// Uses the add title in add mode or when no sensor exists yet; otherwise it shows the
		// sensor's own description.
		getActivity().setTitle(mode == MODE_NEW || sensor == null ? "Add Temperature Sensor" : sensor.getDescription());

		((AppCompatActivity) getActivity()).getSupportActionBar().show();

		// No argument received. This must be an add. A rerun of onCreateView after rotation finds
		// mode already set and keeps the sensor and the originals.
		if (mode == 0 && sensor == null) {
			sensor = new TemperatureSensor();

			mode = MODE_NEW;

			originalPin = null;
			originalAddress = null;

		} else if (mode == 0) {

			mode = MODE_EDIT;

			// Records the values before any dialog can change them, so the save task sees both the
			// old and the new pin and address.
			originalPin = sensor.getPIN();
			originalAddress = sensor.getAddress();
		}

		setHasOptionsMenu(false);
		// Retaining the instance keeps sensor, mode and the originals across rotation, which the
		// mode == 0 checks above rely on.
		setRetainInstance(true);

		View view = inflater.inflate(R.layout.temperature_edit, container, false);

		final TextView textview_temperature_sensor_description = (TextView) view.findViewById(R.id.textview_temperature_sensor_description);
		textview_temperature_sensor_description.setText(sensor.getDescription() != null ? sensor.getDescription() : "");

		LinearLayout layout_temperature_description = (LinearLayout) view.findViewById(R.id.layout_temperature_description);
		layout_temperature_description.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popDescriptionDialog(textview_temperature_sensor_description);
			}
		});

		final TextView textview_pin = (TextView) view.findViewById(R.id.textview_temperature_pin);
		textview_pin.setText(sensor.getPIN() != null ? Integer.toString(sensor.getPIN()) : "");

		RelativeLayout layout_pin = (RelativeLayout) view.findViewById(R.id.layout_temperature_pin);
		layout_pin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popPinDialog(textview_pin);
			}
		});

		final TextView textview_temperature_address = (TextView) view.findViewById(R.id.textview_temperature_address);
		// A null address shows blank, 0 shows the main-board label, and any other value N shows
		// "Slave address  N". For example, 3 becomes "Slave address  3".
		textview_temperature_address.setText(sensor.getAddress() != null ? (sensor.getAddress() == 0 ? "Main system board" : "Slave address  " + Integer.toString(sensor.getAddress())) : "");

		RelativeLayout layout_temperature_address = (RelativeLayout) view.findViewById(R.id.layout_temperature_address);
		layout_temperature_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				popAddressDialog(textview_temperature_address);
			}
		});

		View imageview_help_temperature_pin = view.findViewById(R.id.imageview_help_temperature_pin);
		imageview_help_temperature_pin.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popHelpDialog(HELP_PIN);

			}
		});

		View imageview_help_temperature_address = view.findViewById(R.id.imageview_help_temperature_address);
		imageview_help_temperature_address.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				popHelpDialog(HELP_ADDRESS);

			}
		});

		Button temperature_cancel = (Button) view.findViewById(R.id.temperature_cancel);
		temperature_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Leaves the form without starting the save task.
				getActivity().getSupportFragmentManager().popBackStackImmediate();
			}
		});

		Button temperature_save = (Button) view.findViewById(R.id.temperature_save);

		temperature_save.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				Utilities utilities = new Utilities();

				// Checks run in a fixed order, and the first failure shows its alert and stops:
				// non-blank description, no forbidden characters, a non-null non-zero pin, a
				// chosen address, then no reserved pin on address 0. Only input that passes every
				// check reaches the task.
				if ((sensor.getDescription() != null && sensor.getDescription().trim().length() != 0)) {
					// Make sure we didn't embed illegal characters in here!
					if (sensor.getDescription().contains(",") || sensor.getDescription().contains("~") || sensor.getDescription().contains("?") || sensor.getDescription().contains("&") || sensor.getDescription().contains("%")) {

						utilities.alert(getActivity(), "Invalid character(s) entered in the sensor description.");

					} else {
						if (sensor.getPIN() != null && sensor.getPIN() != 0) {

							if (sensor.getAddress() == null) {
								utilities.alert(getActivity(), "Please select a system board.");
							} else {

								// Reserved pins apply only to address 0. With address 0, pin 13
								// passes, pin 12 is rejected, and pin 55 is rejected by the >= 50
								// test. With address 5, pin 12 is accepted.
								if (sensor.getAddress() == 0 && (sensor.getPIN() == 2 || sensor.getPIN() == 3 || sensor.getPIN() == 4 || sensor.getPIN() == 10 || sensor.getPIN() == 12 || sensor.getPIN() == 20 || sensor.getPIN() == 21 || sensor.getPIN() >= 50)) {
									utilities.alert(getActivity(), "Error: Pins 2, 3, 4, 10, 12, 20, 21, 50, 51, 52 and 53 are reserved on the master board.");
								} else {

									// THREAD_POOL_EXECUTOR lets this task run alongside other
									// AsyncTasks instead of queuing behind them on the default
									// serial executor.
									new TemperatureSaveTask(fragment, sensor, originalPin, originalAddress).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
								}
							}

						} else {
							utilities.alert(getActivity(), "Please select a pin for this sensor.");
						}
					}
				} else {
					utilities.alert(getActivity(), "Please enter a description for this sensor.");
				}
			}
		});

		return view;
	}

	/**
	 * Shows a non-cancelable spinner dialog of addresses from AddressSpinnerAdapter. Save copies
	 * the chosen address into sensor and into the given row text; Cancel changes nothing.
	 */
	private void popAddressDialog(final TextView view) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// get my layout
		final View alert_layout = inflater.inflate(R.layout.temperature_address_dialog, null);

		builder.setTitle("Sensor Controller Board");

		builder.setCancelable(false);

		builder.setView(alert_layout);

		final AlertDialog dialog = builder.create();

		final Spinner drpdwn_temperature_address = (Spinner) alert_layout.findViewById(R.id.drpdwn_temperature_address);
		AddressSpinnerAdapter addressAdapter = new AddressSpinnerAdapter(getActivity());
		drpdwn_temperature_address.setAdapter(addressAdapter);

		// With no address set, the spinner starts at the first entry. With an address set, it
		// starts at the first entry whose int value matches, and stays at -1 if none does.
		int drpIndex = 0;

		if (sensor.getAddress() != null) {
			drpIndex = -1;

			for (int i = 0; i < addressAdapter.getCount(); i++) {
				if (addressAdapter.getItem(i).intValue() == sensor.getAddress().intValue()) {
					drpIndex = i;
					break;
				}
			}
		}

		drpdwn_temperature_address.setSelection(drpIndex);

		Button btn_temperature_address_cancel = (Button) alert_layout.findViewById(R.id.btn_temperature_address_cancel);
		btn_temperature_address_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button btn_temperature_address_save = (Button) alert_layout.findViewById(R.id.btn_temperature_address_save);
		btn_temperature_address_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// The adapter's items are Integers, so the selection casts directly. A null
				// selection clears both the sensor address and the row text.
				Integer address = (Integer) drpdwn_temperature_address.getSelectedItem();

				// Maps 0 to the master label and any other value N to "Slave Address N". This
				// differs from the label onCreateView builds for the same value.
				String addressString = address == null ? "" : (address == 0 ? "Master Board" : "Slave Address " + Integer.toString(address));

				sensor.setAddress(address);
				view.setText(addressString);
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Shows a non-cancelable dialog pre-filled with the current description. Save stores the text
	 * exactly as typed, without trimming; blank text and forbidden characters are rejected only by
	 * the form's Save button.
	 */
	private void popDescriptionDialog(final TextView view) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// get my layout
		final View alert_layout = inflater.inflate(R.layout.temperature_description_dialog, null);

		builder.setTitle("Temperature Description");

		builder.setCancelable(false);

		builder.setView(alert_layout);

		final AlertDialog dialog = builder.create();

		final EditText edittext_temperature_description = (EditText) alert_layout.findViewById(R.id.edittext_temperature_description);

		String description = sensor.getDescription() != null ? sensor.getDescription() : "";

		edittext_temperature_description.setText(description);

		Button btn_temperature_description_cancel = (Button) alert_layout.findViewById(R.id.btn_temperature_description_cancel);
		btn_temperature_description_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button btn_temperature_description_save = (Button) alert_layout.findViewById(R.id.btn_temperature_description_save);
		btn_temperature_description_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				sensor.setDescription(edittext_temperature_description.getText().toString());
				view.setText(edittext_temperature_description.getText().toString());
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Help dialogs are cancelable, unlike the edit dialogs, because each case turns cancelable
	 * back on. The pin help hides its layout_pin_hlt_help section before showing.
	 */
	private void popHelpDialog(int helpType) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// get my layout
		View alert_layout = null;

		builder.setCancelable(false);

		switch (helpType) {

		case HELP_ADDRESS:
			alert_layout = inflater.inflate(R.layout.help_address, null);
			builder.setCancelable(true);
			builder.setView(alert_layout);
			builder.setTitle("System board address");
			builder.create().show();
			break;

		case HELP_PIN:
			alert_layout = inflater.inflate(R.layout.help_pin, null);
			builder.setCancelable(true);
			builder.setView(alert_layout);
			builder.setTitle("Pin");

			View layout_pin_hlt_help = (View) alert_layout.findViewById(R.id.layout_pin_hlt_help);

			layout_pin_hlt_help.setVisibility(View.GONE);

			builder.create().show();
			break;

		}

	}

	/**
	 * Shows a non-cancelable spinner dialog of pins from PinSpinnerAdapter. Save writes the chosen
	 * pin into sensor and into the given row text.
	 */
	private void popPinDialog(final TextView view) {
		LayoutInflater inflater = (LayoutInflater) getActivity().getLayoutInflater();

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

		// get my layout
		final View alert_layout = inflater.inflate(R.layout.temperature_pin_dialog, null);

		builder.setTitle("Temperature Pin");

		builder.setCancelable(false);

		builder.setView(alert_layout);

		final AlertDialog dialog = builder.create();

		final Spinner drpdwn_temperature_pin = (Spinner) alert_layout.findViewById(R.id.drpdwn_temperature_pin);
		PinSpinnerAdapter PinAdapter = new PinSpinnerAdapter(getActivity());
		drpdwn_temperature_pin.setAdapter(PinAdapter);

		int drpIndex = 0;

		// Preselects only for a positive pin. A null or 0 pin starts at the first entry, and a pin
		// the adapter lacks leaves the index at -1. Matching uses Integer.equals, so boxed values
		// compare by value, not by identity.
		if (sensor.getPIN() != null && sensor.getPIN() > 0) {
			drpIndex = -1;

			for (int i = 0; i < PinAdapter.getCount(); i++) {
				if (((Integer) (PinAdapter.getItem(i))).equals(sensor.getPIN())) {
					drpIndex = i;
					break;
				}
			}
		}

		drpdwn_temperature_pin.setSelection(drpIndex);

		Button btn_temperature_pin_cancel = (Button) alert_layout.findViewById(R.id.btn_temperature_pin_cancel);
		btn_temperature_pin_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button btn_temperature_pin_save = (Button) alert_layout.findViewById(R.id.btn_temperature_pin_save);
		btn_temperature_pin_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// A null selection stores a null pin and blanks the row; the form's Save button
				// then reports that no pin is chosen.
				Integer pin = (Integer) drpdwn_temperature_pin.getSelectedItem();

				String pinString = pin == null ? "" : Integer.toString(pin);

				sensor.setPIN(pin);
				view.setText(pinString);
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Public so code outside this class can end the form; the save task is given this fragment
	 * when it starts.
	 */
	public void updateComplete() {
		// Return to prior fragment.
		getActivity().getSupportFragmentManager().popBackStackImmediate();
	}

}
