/*
 * Runs a form screen that creates or edits one sensor or device record. onCreateView reads the
 * fragment arguments, builds the list of type choices, fills each summary row from the Sensor and
 * wires every row to a modal dialog. Each dialog writes its result straight into the shared sensor
 * field and refreshes its own row. Type and pin edits then call sensorTypeSelected, which re-lays
 * out the optional pin rows, the color block and the third-party row. Save runs a chain of checks
 * on the sensor and, only if every check passes, starts SecuritySensorSaveTask on the thread pool.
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
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syledex.R;
import com.syledex.adapters.AddressSpinnerAdapter;
import com.syledex.adapters.ColorSpinnerAdapter;
import com.syledex.adapters.GenericStringSpinnerAdapter;
import com.syledex.adapters.PinSpinnerAdapter;
import com.syledex.adapters.SensorTypeSpinnerAdapter;
import com.syledex.objects.ColorItem;
import com.syledex.objects.Sensor;
import com.syledex.objects.SensorType;
import com.syledex.tasks.SecuritySensorSaveTask;
import com.syledex.utilities.Utilities;

import java.util.ArrayList;

/**
 * The instance is retained across configuration changes (setRetainInstance in onCreateView).
 * Fields such as mode, type and sensor survive rotation while the view and its listeners are
 * rebuilt.
 */
public class SensorEditFragment extends Fragment {

	/**
	 * Values for mode. A mode of 0 means onCreateView has not yet resolved new versus edit from
	 * the arguments.
	 */
	private static final int MODE_NEW = 1;
	private static final int MODE_EDIT = 2;
	/**
	 * Values for type, taken from the isSecuritySensor argument: Y gives TYPE_SENSOR and any other
	 * value gives TYPE_DEVICE.
	 */
	private static final int TYPE_SENSOR = 1;
	private static final int TYPE_DEVICE = 2;
	
	/**
	 * Stays 0 until the first onCreateView. A nonzero value makes later runs skip reading the
	 * sensor argument again.
	 */
	private int mode = 0; // 1 - new, 2 - edit
	private int type = 0; //1 - sensor, 2 - device
	/**
	 * Self reference used by the anonymous listeners to reach the fragment and its activity. It is
	 * assigned at the start of onCreateView.
	 */
	private SensorEditFragment fragment;
	/**
	 * The single working copy of the record. Every dialog writes into it, and the save handler
	 * validates it and passes it to the save task.
	 */
	private Sensor sensor;
	/**
	 * When false, sensorTypeSelected never shows the third-party row, whatever the type.
	 */
	private boolean allowThirdPartyEdit = false;
	/**
	 * Inflated form layout. sensorTypeSelected looks up its rows here, so it must not run before
	 * onCreateView has inflated it.
	 */
	private View rootView;
	/**
	 * Choices for the type dialog, rebuilt on every onCreateView. Index 0 is always a blank entry
	 * with an empty ID.
	 */
	private ArrayList<SensorType> sensorTypes;
	/**
	 * Ids passed to popEditDialog to pick the dialog layout, title and handler.
	 */
	private static final int DIALOG_TITLE = 1;
	private static final int DIALOG_ROOM = 2;
	private static final int DIALOG_TYPE = 3;
	private static final int DIALOG_SENSOR1 = 4;
	private static final int DIALOG_SENSOR2 = 5;
	private static final int DIALOG_SENSOR3 = 6;
	private static final int DIALOG_COLOR_OFF = 7;
	private static final int DIALOG_COLOR_ON = 8;
	private static final int DIALOG_THIRD_PARTY = 9;
	/**
	 * Ids passed to popHelpDialog. HELP_PIN, HELP_ADDRESS and HELP_STATE come from the help icons
	 * inside the pin dialog, and the rest come from the main form.
	 */
	private static final int HELP_SENSOR_TYPE = 1;
	private static final int HELP_SENSOR1 = 2;
	private static final int HELP_SENSOR2 = 3;
	private static final int HELP_SENSOR3 = 4;
	private static final int HELP_THIRD_PARTY = 5;
	private static final int HELP_PIN = 6;
	private static final int HELP_ADDRESS = 7;
	private static final int HELP_STATE = 8;
	/**
	 * Kept as fields because popSensorDialog and sensorTypeSelected rewrite these rows after
	 * onCreateView has returned.
	 */
	private TextView textview_sensor_pin, textview_sensor2_pin, textview_sensor3_pin;
	

	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    
	    
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
	    Utilities utilities = new Utilities();
	    fragment = this;
	    
	    // Only the first creation reads the sensor argument. Later runs keep whatever object the
	    // dialogs have been editing.
	    if (mode == 0) {
	    	sensor = getArguments().getParcelable("sensor");
	    }
	    // Both string arguments must be present, because calling equals on a missing one throws
	    // NullPointerException. Any value other than Y counts as device mode or as no third-party
	    // editing.
	    type = getArguments().getString("isSecuritySensor").equals("Y") ? TYPE_SENSOR : TYPE_DEVICE;
	    allowThirdPartyEdit = getArguments().getString("allowThirdPartyEdit").equals("Y");
	    
	    // A null "sensor" argument switches to add mode with a fresh Sensor. From here on, sensor
	    // is never null, even though later code still checks. A rerun of onCreateView after
	    // rotation finds mode already set and keeps the sensor.
	    if (mode == 0 && sensor == null) {
	    	// Add mode starts from an empty Sensor, so the type is unset and the pin and color
	    	// dialogs stay locked until a type is chosen.
	    	sensor = new Sensor();
	    	mode = MODE_NEW;
	    } else if (mode == 0) {
	    	mode = MODE_EDIT;
	    }
	    
		// The type choices depend on the mode. Devices get only the blank, pulse (P) and toggle
		// (T) entries, while sensors get each code from 1 to 99 that Utilities.getSensorType maps
		// to something other than Unknown.
		sensorTypes = new ArrayList<SensorType>();
		sensorTypes.add(new SensorType("", ""));
		if (type == TYPE_DEVICE) {
			sensorTypes.add(new SensorType("P", "Pulse Device"));
			sensorTypes.add(new SensorType("T", "Toggle Device"));
		} else {
			// Probes codes 1 through 99 in order, so the list keeps numeric order. getSensorType
			// is called once for the test and again for the title.
			for (int i = 1; i < 100; i++) {
				if (!utilities.getSensorType(Integer.toString(i)).equals("Unknown")) {
					SensorType sensor_type = new SensorType();
					sensor_type.setID(Integer.toString(i));
					sensor_type.setTitle(utilities.getSensorType(Integer.toString(i)));
					// Drops one trailing s so a plural name reads as singular; for example,
					// Sensors becomes Sensor. The type row and the type dialog apply the same
					// trim.
					sensor_type.setTitle(sensor_type.getTitle().endsWith("s") ? sensor_type.getTitle().substring(0, sensor_type.getTitle().length() - 1) : sensor_type.getTitle());
					sensorTypes.add(sensor_type);
				}
			}
		}
	    
	    // Lets the screen rotate, which the retained instance is set up to survive.
	    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
	    
	    // In new mode the title reads Add Sensor or Add Device; in edit mode it is the sensor's
	    // own title.
	    getActivity().setTitle(mode == MODE_NEW ? "Add " + (type == TYPE_DEVICE ? "Device" : "Sensor") : sensor.getTitle());
	    ((AppCompatActivity) getActivity()).getSupportActionBar().show();
	    setHasOptionsMenu(false);
	    // Keeps this instance, and with it mode, type and sensor, across activity recreation; only
	    // the views are rebuilt.
	    setRetainInstance(true);

	    // Every row lookup below depends on this layout. rootView must be assigned before
	    // sensorTypeSelected runs at the end of this method.
	    rootView = inflater.inflate(R.layout.sensor_edit, container, false);
	    
	    final TextView textview_sensor_title = (TextView) rootView.findViewById(R.id.textview_sensor_title);
	    textview_sensor_title.setText(sensor != null ? sensor.getTitle() : "");
	    // Tapping a summary row opens its dialog, passing the row's TextView so that the dialog
	    // can update it on save.
	    rootView.findViewById(R.id.layout_sensor_title).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		popEditDialog(DIALOG_TITLE, textview_sensor_title, null);
	    	}
	    });
	    
	    final TextView textview_sensor_room = (TextView) rootView.findViewById(R.id.textview_sensor_room);
	    textview_sensor_room.setText(sensor != null ? sensor.getRoom() : "");
	    rootView.findViewById(R.id.layout_sensor_room).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		popEditDialog(DIALOG_ROOM, textview_sensor_room, null);
	    	}
	    });
	    
	    // Builds the type row text. Devices show Toggle Device for T and Pulse Device for any
	    // other code, and sensors show the Utilities name. With no type the text stays empty.
	    String sensorType = "";
	    if (sensor != null && sensor.getSensorType() != null) {
		    if (type == TYPE_DEVICE) {
		    	sensorType = sensor.getSensorType().equals("T") ? "Toggle Device" : "Pulse Device";
		    } else {
		    	sensorType = utilities.getSensorType(sensor.getSensorType());
		    }
	    }
	    final TextView textview_sensor_type = (TextView) rootView.findViewById(R.id.textview_sensor_type);
	    // Uses the same trailing-s trim as the type list, so the row matches the dialog entry.
	    textview_sensor_type.setText(sensorType.endsWith("s") ? sensorType.substring(0, sensorType.length() - 1) : sensorType);
	    rootView.findViewById(R.id.layout_sensor_type).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		popEditDialog(DIALOG_TYPE, textview_sensor_type, null);
	    	}
	    });
	    
	    textview_sensor_pin = (TextView) rootView.findViewById(R.id.textview_sensor_pin);
	    // The pin row needs a positive pin and a known address. Address 0 is shown as Master Board
	    // and any other address as Slave address N; for example, pin 7 at address 2 reads Pin 7 -
	    // Slave address 2.
	    if (sensor.getPin() != null && sensor.getAddress() != null && sensor.getPin() > 0) {
	    	textview_sensor_pin.setText("Pin " + sensor.getPin() + " - " + (sensor.getAddress() == 0 ? "Master Board" : "Slave address " + sensor.getAddress()));
	    } else {
	    	textview_sensor_pin.setText("Not specified");
	    }
	    rootView.findViewById(R.id.layout_sensor_pin).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		// The pin dialog's title, fields and state option depend on the type, so it is
	    		// refused until a non-empty type is chosen.
	    		if (sensor.getSensorType() == null || sensor.getSensorType().length() <= 0) {
	    			Toast.makeText(fragment.getActivity(), "Select a type before you enter the pin information.", Toast.LENGTH_LONG).show();
	    		} else {
	    			popEditDialog(DIALOG_SENSOR1, textview_sensor_pin, null);
	    		}
	    	}
	    });
	    
	    // The second and third pin rows get their text only from sensorTypeSelected, because what
	    // they hold depends on the type.
	    textview_sensor2_pin = (TextView) rootView.findViewById(R.id.textview_sensor2_pin);
	    rootView.findViewById(R.id.layout_sensor2_pin).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		if (sensor.getSensorType() == null || sensor.getSensorType().length() <= 0) {
	    			Toast.makeText(fragment.getActivity(), "Select a type before you enter the pin information.", Toast.LENGTH_LONG).show();
	    		} else {
	    			popEditDialog(DIALOG_SENSOR2, textview_sensor2_pin, null);
	    		}
	    	}
	    });
	    
	    textview_sensor3_pin = (TextView) rootView.findViewById(R.id.textview_sensor3_pin);
	    rootView.findViewById(R.id.layout_sensor3_pin).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		if (sensor.getSensorType() == null || sensor.getSensorType().length() <= 0) {
	    			Toast.makeText(fragment.getActivity(), "Select a type before you enter the pin information.", Toast.LENGTH_LONG).show();
	    		} else {
	    			popEditDialog(DIALOG_SENSOR3, textview_sensor3_pin, null);
	    		}
	    	}
	    });
	    
	    // Color fields hold drawable resource ids, so they feed setImageResource directly.
	    final ImageView imageview_sensor_off = (ImageView) rootView.findViewById(R.id.imageview_sensor_off);
	    imageview_sensor_off.setImageResource(sensor.getColorOff());
	    final TextView textview_sensor_off_color = (TextView) rootView.findViewById(R.id.textview_sensor_off_color);
	    // Maps either the plain or the power drawable of each color to a name. Any unmatched id
	    // falls back to Grey for the off color.
	    textview_sensor_off_color.setText((sensor.getColorOff() == R.drawable.dot_red_power || sensor.getColorOff() == R.drawable.dot_red ? "Red" : (sensor.getColorOff() == R.drawable.dot_blue_power || sensor.getColorOff() == R.drawable.dot_blue ? "Blue" : (sensor.getColorOff() == R.drawable.dot_green_power || sensor.getColorOff() == R.drawable.dot_green ? "Green" : (sensor.getColorOff() == R.drawable.dot_yellow_power || sensor.getColorOff() == R.drawable.dot_yellow ? "Yellow" : "Grey")))));
	    rootView.findViewById(R.id.layout_sensor_color_off).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		if (sensor.getSensorType() == null || sensor.getSensorType().length() <= 0) {
	    			Toast.makeText(fragment.getActivity(), "Select a type before you enter the pin information.", Toast.LENGTH_LONG).show();
	    		} else {
	    			popEditDialog(DIALOG_COLOR_OFF, textview_sensor_off_color, imageview_sensor_off);
	    		}
	    	}
	    });
	    // The on color uses the same kind of mapping as the off color, but Grey is checked
	    // explicitly and Green is the fallback.
	    final ImageView imageview_sensor_on = (ImageView) rootView.findViewById(R.id.imageview_sensor_on);
	    imageview_sensor_on.setImageResource(sensor.getColorOn());
	    final TextView textview_sensor_on_color = (TextView) rootView.findViewById(R.id.textview_sensor_on_color);
	    textview_sensor_on_color.setText((sensor.getColorOn() == R.drawable.dot_red_power || sensor.getColorOn() == R.drawable.dot_red ? "Red" : (sensor.getColorOn() == R.drawable.dot_blue_power || sensor.getColorOn() == R.drawable.dot_blue ? "Blue" : (sensor.getColorOn() == R.drawable.dot_grey_power || sensor.getColorOn() == R.drawable.dot_grey ? "Grey" : (sensor.getColorOn() == R.drawable.dot_yellow_power || sensor.getColorOn() == R.drawable.dot_yellow ? "Yellow" : "Green")))));
	    
	    // The type help icon is visible only in device mode.
	    rootView.findViewById(R.id.imageview_help_sensor_type).setVisibility(type == TYPE_DEVICE ? LinearLayout.VISIBLE : LinearLayout.GONE);
	    rootView.findViewById(R.id.imageview_help_sensor_type).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		popHelpDialog(HELP_SENSOR_TYPE);
	    	}
	    });
	    // The three pin help icons are shown or hidden later by sensorTypeSelected, depending on
	    // whether a type is set.
	    rootView.findViewById(R.id.imageview_help_sensor1).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		popHelpDialog(HELP_SENSOR1);
	    	}
	    });
	    rootView.findViewById(R.id.imageview_help_sensor2).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		popHelpDialog(HELP_SENSOR2);
	    	}
	    });
	    rootView.findViewById(R.id.imageview_help_sensor3).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		popHelpDialog(HELP_SENSOR3);
	    	}
	    });
	    
	    rootView.findViewById(R.id.imageview_help_third_party).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		popHelpDialog(HELP_THIRD_PARTY);
	    	}
	    });
	    
	    // The on-color row uses the same type gate and the same pin-related message as the pin
	    // rows.
	    rootView.findViewById(R.id.layout_sensor_color_on).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		if (sensor.getSensorType() == null || sensor.getSensorType().length() <= 0) {
	    			Toast.makeText(fragment.getActivity(), "Select a type before you enter the pin information.", Toast.LENGTH_LONG).show();
	    		} else {
	    			popEditDialog(DIALOG_COLOR_ON, textview_sensor_on_color, imageview_sensor_on);
	    		}
	    	}
	    });
	    
	    final TextView textview_sensor_third_party = (TextView) rootView.findViewById(R.id.textview_sensor_third_party);
	    // Shows Enabled or Disabled from the stored flag. The row itself is visible only when
	    // sensorTypeSelected allows it.
	    textview_sensor_third_party.setText(sensor.isThirdPartyEnabled() ? "Enabled" : "Disabled");
	    rootView.findViewById(R.id.layout_sensor_third_party).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		popEditDialog(DIALOG_THIRD_PARTY, textview_sensor_third_party, null);
	    	}
	    });

	    // Sets the type-dependent labels and visibility for the freshly inflated view. It relies
	    // on rootView and the three pin TextView fields assigned above.
	    sensorTypeSelected();
	    
	    //*******************************************
	    //* Buttons 
	    //*******************************************
	       
	    rootView.findViewById(R.id.sensor_edit_cancel).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		// Leaves without saving. Edits made so far exist only in the in-memory sensor and
	    		// are not sent anywhere.
	    		getActivity().getSupportFragmentManager().popBackStackImmediate();
	    	}
	    });
	    rootView.findViewById(R.id.sensor_edit_save).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		// The checks run in order and stop at the first failure, which shows one alert.
	    		// The save task starts only when every check passes.
	    		Utilities utilities = new Utilities();
	    		
	    		if (sensor.getTitle() == null || sensor.getTitle().trim().length() == 0) {
	    			utilities.alert(getActivity(), "Please enter a description.");
	    		} else if (sensor.getTitle().contains("&") || sensor.getTitle().contains(",") || sensor.getTitle().contains("+") || sensor.getTitle().contains("!") || sensor.getTitle().contains("?") || sensor.getTitle().contains("'") || sensor.getTitle().contains("\"")) {
	    			utilities.alert(getActivity(), "Invalid character entered in the " + (type == TYPE_DEVICE ? "device" : "sensor") +  " description.");
	    		} else if (sensor.getRoom() == null || sensor.getRoom().trim().length() == 0) {
	    			utilities.alert(getActivity(), "Please enter the room that this " + (type == TYPE_DEVICE ? "device" : "sensor") +  " is located in.");
	    		} else if (sensor.getRoom().contains("&") || sensor.getRoom().contains(",") || sensor.getRoom().contains("+") || sensor.getRoom().contains("!") || sensor.getRoom().contains("?") || sensor.getRoom().contains("'") || sensor.getRoom().contains("\"")) {
	    			utilities.alert(getActivity(), "Invalid character entered in " + (type == TYPE_DEVICE ? "device" : "sensor") +  " room.");
	    		} else if (sensor.getSensorType() == null || sensor.getSensorType().trim().length() == 0) {
	    			utilities.alert(getActivity(), "Please select the " + (type == TYPE_DEVICE ? "device" : "sensor") +  " type.");
	    		} else if ((sensor.getPin() == null || sensor.getPin() == 0) && !sensor.getSensorType().equals("P")) {
	    			utilities.alert(getActivity(), "Please specify the " + (type == TYPE_DEVICE ? "relay" : "sensor") +  " pin.");
	    		} else if ((sensor.getPulseOnPin() == null || sensor.getPulseOnPin() == 0) && sensor.getSensorType().equals("P")) {
	    			utilities.alert(getActivity(), "Please specify the pulse relay pin.");
	    		} else if ((sensor.getSensorType().equals("6") && sensor.getSensor2Pin() != null && sensor.getSensor2Pin() != 0 && sensor.getPin().equals(sensor.getSensor2Pin()) && sensor.getAddress().equals(sensor.getSensor2Address()))) {
	    			utilities.alert(getActivity(), "Pins cannot match.");
	    		} else if ((sensor.getSensorType().equals("P") && sensor.getPin() != null && sensor.getPin() != 0 && sensor.getPin().equals(sensor.getPulseOnPin()) && sensor.getAddress().equals(sensor.getPulseOnAddress()))) {
	    			utilities.alert(getActivity(), "Pins cannot match.");
	    		} else if ((sensor.getSensorType().equals("6") && sensor.getPulseOnPin() != null && sensor.getPulseOnPin() != 0 && sensor.getPin().equals(sensor.getPulseOnPin()) && sensor.getAddress().equals(sensor.getPulseOnAddress()))) {
	    			utilities.alert(getActivity(), "Pins cannot match.");
	    		} else if ((sensor.getSensorType().equals("P") && sensor.getPin() != null && sensor.getPin() != 0 && sensor.getPulseOffPin() != null && sensor.getPulseOffPin() != 0 && sensor.getPin().equals(sensor.getPulseOffPin()) && sensor.getAddress().equals(sensor.getPulseOffAddress()))) {
	    			utilities.alert(getActivity(), "Pins cannot match.");
	    		} else if ((sensor.getSensorType().equals("6") && sensor.getSensor2Pin() != null && sensor.getSensor2Pin() != 0 && sensor.getPulseOnPin() != null && sensor.getPulseOnPin() != 0 && sensor.getSensor2Pin().equals(sensor.getPulseOnPin()) && sensor.getSensor2Address().equals(sensor.getPulseOnAddress()))) {
	    			utilities.alert(getActivity(), "Pins cannot match.");
	    		} else if ((sensor.getSensorType().equals("P") && sensor.getPulseOffPin() != null && sensor.getPulseOffPin() > 0 && sensor.getPulseOnPin().equals(sensor.getPulseOffPin()) && sensor.getPulseOnAddress().equals(sensor.getPulseOffAddress()))) {
	    			utilities.alert(getActivity(), "Pins cannot match.");
	    		} else {
	    			// Runs the task on the thread pool executor rather than the default serial
	    			// one. It passes this fragment, the sensor, and the mode and type codes.
	    			new SecuritySensorSaveTask(fragment, sensor, mode, type).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	    		}
	    	}
	    });
	    
	    return rootView;
	}
	
	/**
	 * Shows a spinner of ColorItems, preselected to the sensor's current off or on color. On save
	 * it stores the chosen item's power drawable id.
	 */
	private void popColorDialog(final AlertDialog.Builder	builder,
								final View			dialogView,
								final TextView		label,
								final ImageView		imageView,
								final int			dialogId) {
		
		final AlertDialog dialog = builder.create();
		final Spinner drpdwn_sensor_color = (Spinner) dialogView.findViewById(R.id.drpdwn_sensor_color);
		ColorSpinnerAdapter adapter = new ColorSpinnerAdapter(fragment.getActivity());
		drpdwn_sensor_color.setAdapter(adapter);
		
		int position = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// An item matches if either its plain or its power id equals the stored value, so a
			// sensor that holds a plain id is still found. If nothing matches, item 0 stays
			// selected.
			if ((dialogId == DIALOG_COLOR_OFF && (adapter.getItem(i).getResourceID() == sensor.getColorOff() || 
												  adapter.getItem(i).getResourcePowerID() == sensor.getColorOff())) ||
				(dialogId == DIALOG_COLOR_ON && (adapter.getItem(i).getResourceID() == sensor.getColorOn() || 
											     adapter.getItem(i).getResourcePowerID() == sensor.getColorOn()))) {
				position = i;
				break;
			}
		}
		drpdwn_sensor_color.setSelection(position);
		
		dialogView.findViewById(R.id.btn_sensor_color_cancel).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		dialog.dismiss();
	    	}
	    });
		dialogView.findViewById(R.id.btn_sensor_color_save).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		// Save always stores the power variant, even if the sensor held the plain id
	    		// before, and it updates both the name label and the icon on the form.
	    		if (dialogId == DIALOG_COLOR_OFF) sensor.setColorOff(((ColorItem) drpdwn_sensor_color.getSelectedItem()).getResourcePowerID());
	    		if (dialogId == DIALOG_COLOR_ON) sensor.setColorOn(((ColorItem) drpdwn_sensor_color.getSelectedItem()).getResourcePowerID());
	    		label.setText(((ColorItem) drpdwn_sensor_color.getSelectedItem()).getText());
	    		imageView.setImageResource(((ColorItem) drpdwn_sensor_color.getSelectedItem()).getResourcePowerID());
	    		dialog.dismiss();
	    	}
	    });
		
		dialog.show();
	}
	
	/**
	 * Configures an AlertDialog.Builder with the layout and title for the given id, then hands it
	 * to the matching pop method, which creates and shows the dialog. Each case turns cancelable
	 * back on, and an unknown id shows nothing.
	 */
	private void popEditDialog(final int dialogId, final TextView label, final ImageView imageView) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setCancelable(false);
	    
	    // Local code that maps the sensor type to a title. A value of 0 means none of the listed
	    // types matched.
	    int sensor_type = 0;
	    String title = "";

	    switch (dialogId) {
		    case DIALOG_TITLE:
			    View dialogView_Title = inflater.inflate(R.layout.sensor_title_dialog, null);
			    builder.setCancelable(true);
			    builder.setView(dialogView_Title);
			    builder.setTitle((type == TYPE_DEVICE ? "Device" : "Sensor") + " Title");
			    
			    popTitleDialog(builder, dialogView_Title, label);
			    
			    break;
		    case DIALOG_ROOM:
			    View dialogView_Room = inflater.inflate(R.layout.sensor_room_dialog, null);
			    builder.setCancelable(true);
			    builder.setView(dialogView_Room);
			    builder.setTitle((type == TYPE_DEVICE ? "Device" : "Sensor") + " Room");
			    
			    popRoomDialog(builder, dialogView_Room, label);
			    
			    break;
		    case DIALOG_TYPE:
			    View dialogView_Type = inflater.inflate(R.layout.sensor_type_dialog, null);
			    builder.setCancelable(true);
			    builder.setView(dialogView_Type);
			    builder.setTitle((type == TYPE_DEVICE ? "Device" : "Sensor") + " Type");
			    
			    popSensorTypeDialog(builder, dialogView_Type, label);
			    
			    break;
		    case DIALOG_SENSOR1:
		    	View dialogView_Sensor1 = inflater.inflate(R.layout.sensor_dialog, null);

			    // For the main pin, P is titled Listening Pin, T Relay Pin, 6 Sensor Pin (Garage
			    // Down) and any other type Sensor Pin. With a null type the title stays empty.
			    if (sensor != null && sensor.getSensorType() != null) {
			    	switch (sensor.getSensorType()) {
				    case "P":
					    sensor_type = 1;
					    break;
				    case "T":
					    sensor_type = 2;
					    break;
				    case "6":
					    sensor_type = 3;
					    break;
			    	}
			    
				    switch (sensor_type) {
					    case 0:
						    title = "Sensor Pin";
						    break;
					    case 1:
					    	title = "Listening Pin";
						    break;
					    case 2:
						    title = "Relay Pin";
						    break;
					    case 3:
						    title = "Sensor Pin (Garage Down)";
						    break;
				    }
			    }
			    builder.setCancelable(true);
			    builder.setView(dialogView_Sensor1);
			    builder.setTitle(title);
			    
			    popSensorDialog(builder, dialogView_Sensor1, label, DIALOG_SENSOR1);
			    
			    break;
		    case DIALOG_SENSOR2:
		    	View dialogView_Sensor2 = inflater.inflate(R.layout.sensor_dialog, null);
			    
			    // For the second pin, P is the relay and 6 the garage open sensor. The local codes
			    // differ from the first switch: here 2 stands for type 6.
			    if (sensor != null && sensor.getSensorType() != null) {
			    	switch (sensor.getSensorType()) {
				    case "P":
					    sensor_type = 1;
					    break;
				    case "6":
					    sensor_type = 2;
					    break;
			    	}
				    switch (sensor_type) {
				    	case 0:
						    title = "Sensor Pin";
						    break;
					    case 1:
						    title = "Relay";
						    break;
					    case 2:
						    title = "Garage \"open\" sensor";
						    break;
				    }
			    }
			    builder.setCancelable(true);
			    builder.setView(dialogView_Sensor2);
			    builder.setTitle(title);
			    
			    popSensorDialog(builder, dialogView_Sensor2, label, DIALOG_SENSOR2);
			    
			    break;
		    case DIALOG_SENSOR3:
		    	View dialogView_Sensor3 = inflater.inflate(R.layout.sensor_dialog, null);
			    
			    // For the third pin, P is the off relay pin and 6 the opener relay.
			    if (sensor != null && sensor.getSensorType() != null) {
			    	switch (sensor.getSensorType()) {
				    case "P":
					    sensor_type = 1;
					    break;
				    case "6":
					    sensor_type = 2;
					    break;
			    	}
				    switch (sensor_type) {
				    	case 0:
						    title = "Sensor Pin";
						    break;
					    case 1:
						    title = "\"off\" relay pin";
						    break;
					    case 2:
						    title = "Opener Relay";
						    break;
				    }
			    }
			    builder.setCancelable(true);
			    builder.setView(dialogView_Sensor3);
			    builder.setTitle(title);
			    
			    popSensorDialog(builder, dialogView_Sensor3, label, DIALOG_SENSOR3);
			    
			    break;
		    case DIALOG_COLOR_OFF:
		    	View dialogView_ColorOff = inflater.inflate(R.layout.sensor_color_dialog, null);
			    builder.setCancelable(true);
			    builder.setView(dialogView_ColorOff);
			    builder.setTitle("Off Color");
			    
			    // The off and on dialogs share one layout and handler. The id tells popColorDialog
			    // which sensor field to read and write.
			    popColorDialog(builder, dialogView_ColorOff, label, imageView, DIALOG_COLOR_OFF);
			    
			    break;
		    case DIALOG_COLOR_ON:
		    	View dialogView_ColorOn = inflater.inflate(R.layout.sensor_color_dialog, null);
			    builder.setCancelable(true);
			    builder.setView(dialogView_ColorOn);
			    builder.setTitle("On Color");
			    
			    popColorDialog(builder, dialogView_ColorOn, label, imageView, DIALOG_COLOR_ON);
			    
			    break;
		    case DIALOG_THIRD_PARTY:
		    	View dialogView_ThirdParty = inflater.inflate(R.layout.sensor_third_party_dialog, null);
			    builder.setCancelable(true);
			    builder.setView(dialogView_ThirdParty);
			    builder.setTitle("Third Party Access");
			    
			    popThirdPartyDialog(builder, dialogView_ThirdParty, label);
			    
			    break;
			default:
				break;
	    }
	}
	
	/**
	 * Inflates the help layout for helpId and shows it. Type-specific help goes through
	 * popHelpSensor1 to 3, which choose the visible section and the title from the current type,
	 * while pin, address and state help are shown as they are.
	 */
	private void popHelpDialog(final int helpId) {
		LayoutInflater inflater = getActivity().getLayoutInflater();
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setCancelable(false);
	    
	    switch (helpId) {
		    case HELP_SENSOR_TYPE:
			    View layout_help_sensor_type = inflater.inflate(R.layout.help_sensor_type, null);
			    builder.setCancelable(true);
			    builder.setView(layout_help_sensor_type);
			    builder.setTitle((type == TYPE_DEVICE ? "Device" : "Sensor") + " Type");
			    
			    popHelpDeviceType(builder, layout_help_sensor_type);
			    
			    break;
		    case HELP_SENSOR1:
		    	View dialogView_Sensor1 = inflater.inflate(R.layout.help_sensor1, null);
			    
			    builder.setCancelable(true);
			    builder.setView(dialogView_Sensor1);
			    
			    popHelpSensor1(builder, dialogView_Sensor1);
			    
			    break;
		    case HELP_SENSOR2:
		    	View dialogView_Sensor2 = inflater.inflate(R.layout.help_sensor2, null);
			    			    
			    builder.setCancelable(true);
			    builder.setView(dialogView_Sensor2);
			    
			    popHelpSensor2(builder, dialogView_Sensor2);
			    
			    break;
		    case HELP_SENSOR3:
		    	View dialogView_Sensor3 = inflater.inflate(R.layout.help_sensor3, null);
			    			    
			    builder.setCancelable(true);
			    builder.setView(dialogView_Sensor3);
			    
			    popHelpSensor3(builder, dialogView_Sensor3);
			    
			    break;
		    case HELP_THIRD_PARTY:
		    	View dialogView_Third_Party = inflater.inflate(R.layout.help_third_party, null);
			    
			    builder.setCancelable(true);
			    builder.setView(dialogView_Third_Party);
			    builder.setTitle("Third party access");
			    
			    popHelpThirdParty(builder, dialogView_Third_Party);
			    
			    break;
		    case HELP_PIN:
		    	View dialogView_Pin = inflater.inflate(R.layout.help_pin, null);
			    
			    builder.setCancelable(true);
			    builder.setView(dialogView_Pin);
			    builder.setTitle("Pin");
			    
			    // Pin, address and state help need no per-type changes, so the dialog is created
			    // and shown directly.
			    AlertDialog dialog_Pin = builder.create();
			    dialog_Pin.show();
			    
			    break;
		    case HELP_ADDRESS:
		    	View dialogView_Address = inflater.inflate(R.layout.help_address, null);
			    
			    builder.setCancelable(true);
			    builder.setView(dialogView_Address);
			    builder.setTitle("System board address");
			    
			    AlertDialog dialog_Address = builder.create();
			    dialog_Address.show();
			    
			    break;
		    case HELP_STATE:
		    	View dialogView_State = inflater.inflate(R.layout.help_state, null);
			    
			    builder.setCancelable(true);
			    builder.setView(dialogView_State);
			    builder.setTitle("Normal state");
			    
			    AlertDialog dialog_State = builder.create();
			    dialog_State.show();
			    
			    break;
			default:
				break;
	    }
	}
	
	private void popHelpDeviceType(AlertDialog.Builder builder, View dialogView) {		 
	    AlertDialog dialog = builder.create();    
	    dialog.show();
	}
	
	/**
	 * Hides all three sections, then shows the one that matches the mode and the type. A device
	 * whose type is neither P nor T shows no section and is titled Pin.
	 */
	private void popHelpSensor1(AlertDialog.Builder builder, View dialogView) {
		String title = "";
		
		dialogView.findViewById(R.id.layout_listening_sensor).setVisibility(LinearLayout.GONE);
		dialogView.findViewById(R.id.layout_toggle_device).setVisibility(LinearLayout.GONE);
		dialogView.findViewById(R.id.layout_sensor_pin).setVisibility(LinearLayout.GONE);
		
		// In sensor mode both branches show the same sensor pin section; only the title changes
		// for type 6.
		if (type == TYPE_SENSOR) {
		    if (sensor.getSensorType() != null && sensor.getSensorType().equals("6")) {
		    	title = "Garage door (closed position)";
		    	dialogView.findViewById(R.id.layout_sensor_pin).setVisibility(LinearLayout.VISIBLE);
		    } else {
		    	title = "Sensor pin";
		    	dialogView.findViewById(R.id.layout_sensor_pin).setVisibility(LinearLayout.VISIBLE);
		    }
		} else { //TYPE_DEVICE
			if (sensor.getSensorType() != null && sensor.getSensorType().equals("P")) {
		    	title = "Listening pin";
		    	dialogView.findViewById(R.id.layout_listening_sensor).setVisibility(LinearLayout.VISIBLE);
		    } else if (sensor.getSensorType() != null && sensor.getSensorType().equals("T")) {
		    	title = "Relay pin";
		    	dialogView.findViewById(R.id.layout_toggle_device).setVisibility(LinearLayout.VISIBLE);
	    	} else {
		    	title = "Pin";
		    }
		}	
	    
	    builder.setTitle(title);
	    
	    AlertDialog dialog = builder.create();    
	    dialog.show();
	}
	
	/**
	 * Calls equals on the type, so it needs a non-null sensor type. sensorTypeSelected shows this
	 * icon only when a type is set.
	 */
	private void popHelpSensor2(AlertDialog.Builder builder, View dialogView) {
		String title = "";
		
		dialogView.findViewById(R.id.layout_garage_open_sensor).setVisibility(LinearLayout.GONE);
		dialogView.findViewById(R.id.layout_pulse_on).setVisibility(LinearLayout.GONE);
		
		if (sensor.getSensorType().equals("6")) {
	    	title = "Garage Door (open position)";
	    	dialogView.findViewById(R.id.layout_garage_open_sensor).setVisibility(LinearLayout.VISIBLE);
	    } else if (sensor.getSensorType().equals("P")) {
	    	// For P the title depends on whether an off relay exists: a positive pulse-off pin
	    	// gives "On" relay pin, otherwise Relay pin.
	    	title = sensor.getPulseOffPin() != null && sensor.getPulseOffPin() > 0 ? "\"On\" relay pin" : "Relay pin";
	    	dialogView.findViewById(R.id.layout_pulse_on).setVisibility(LinearLayout.VISIBLE);
	    }
	    
	    builder.setTitle(title);
	    
	    AlertDialog dialog = builder.create();    
	    dialog.show();
	}
	
	/**
	 * Type 6 shows the opener section; every other type shows the pulse-off section. Like
	 * popHelpSensor2, it needs a non-null type.
	 */
	private void popHelpSensor3(AlertDialog.Builder builder, View dialogView) {
		String title = "";
		
		dialogView.findViewById(R.id.layout_garage_opener).setVisibility(LinearLayout.GONE);
		dialogView.findViewById(R.id.layout_pulse_off).setVisibility(LinearLayout.GONE);
		
		if (sensor.getSensorType().equals("6")) {
			dialogView.findViewById(R.id.layout_garage_opener).setVisibility(LinearLayout.VISIBLE);
	    	title = "Garage opener relay";
	    } else {
	    	dialogView.findViewById(R.id.layout_pulse_off).setVisibility(LinearLayout.VISIBLE);
	    	title = "\"Off relay pin\"";
	    }
	    
	    builder.setTitle(title);
	    
	    AlertDialog dialog = builder.create();    
	    dialog.show();
	}
	
	private void popHelpThirdParty(AlertDialog.Builder builder, View dialogView) {
		
	    AlertDialog dialog = builder.create();    
	    dialog.show();
	}
	
	/**
	 * Prefills the field with the current room. Save rejects blank input, stores the trimmed text
	 * and updates the row. The forbidden-character check happens only at the final save.
	 */
	private void popRoomDialog(final AlertDialog.Builder	builder,
			   				   final View			dialogView,
			   				   final TextView		label) {
		
		final AlertDialog dialog = builder.create();
		final EditText edittext_sensor_room = (EditText) dialogView.findViewById(R.id.edittext_sensor_room);		
		edittext_sensor_room.setText(sensor == null ? "" : sensor.getRoom());
		
		dialogView.findViewById(R.id.btn_sensor_room_cancel).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		dialog.dismiss();
	    	}
	    });
		dialogView.findViewById(R.id.btn_sensor_room_save).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {	    		
	    		if (edittext_sensor_room.getText().toString().trim().length() == 0) {
	    			new Utilities().alert(fragment.getActivity(), "Please enter a room.");
	    		} else {
	    			sensor.setRoom(edittext_sensor_room.getText().toString().trim());
	    			label.setText(sensor.getRoom());
	    			dialog.dismiss();
	    		}
	    	}
	    });
		
		dialog.show();
	}
	
	/**
	 * Edits one pin slot: pin, board address, high or low trigger and, for some slots, the normal
	 * state. The id and the type decide which Sensor fields are read for preselection and written
	 * on save. Id 1 is always the main pin; id 2 is sensor2 for type 6 and pulse-on for P; id 3 is
	 * pulse-on for type 6 and pulse-off for P.
	 */
	private void popSensorDialog(final AlertDialog.Builder	builder,
			   					 final View				dialogView,
			   					 final TextView			label,
			   					 final int				id) {
		
		final AlertDialog dialog = builder.create();
		
		// Spinner items may be null. Save treats a null pin together with a null address as
		// clearing the slot.
		PinSpinnerAdapter pinAdapter_dialog = new PinSpinnerAdapter(fragment.getActivity(), true);
		final Spinner drpdwn_sensor_pin = (Spinner) dialogView.findViewById(R.id.drpdwn_sensor_pin);
		drpdwn_sensor_pin.setAdapter(pinAdapter_dialog);
		
		// Defaults for an unset slot: no pin or address, high triggered (1) and normally closed.
		Integer selected_pin = null, selected_address = null;
		int selected_hlt = 1;
		String selected_normal_state = "NC";
		
		if (sensor != null) {
			if (id == DIALOG_SENSOR1) {
				selected_pin = sensor.getPin() != null ? sensor.getPin() : null;
				selected_address = sensor.getAddress() != null ? sensor.getAddress() : null;
				// 1 means high triggered and 0 low triggered, matching what save writes.
				selected_hlt    = sensor.getPinHighLowTriggered() != null ? sensor.getPinHighLowTriggered() : 1;
				selected_normal_state    = sensor.getPinNormalState() != null ? sensor.getPinNormalState() : "NC";
			}
			if (id == DIALOG_SENSOR2) {
				if (sensor.getSensorType().equals("6")) {
					selected_pin = sensor.getSensor2Pin() != null ? sensor.getSensor2Pin() : null;
					selected_address = sensor.getSensor2Address() != null ? sensor.getSensor2Address() : null;
					selected_hlt = sensor.getSensor2HighLowTriggered() != null ? sensor.getSensor2HighLowTriggered() : 1;
					selected_normal_state = sensor.getSensor2NormalState() != null ? sensor.getSensor2NormalState() : "NC";
				}
				// Pulse slots carry no normal state, so selected_normal_state keeps its NC
				// default; the state row is hidden for them anyway.
				if (sensor.getSensorType().equals("P")) {
					selected_pin = sensor.getPulseOnPin() != null ? sensor.getPulseOnPin() : null;
					selected_address = sensor.getPulseOnAddress() != null ? sensor.getPulseOnAddress() : null;
					selected_hlt = sensor.getPulseOnHighLowTriggered() != null ? sensor.getPulseOnHighLowTriggered() : 1;
				}
			}
			if (id == DIALOG_SENSOR3) {
				if (sensor.getSensorType().equals("6")) {
					selected_pin = sensor.getPulseOnPin() != null ? sensor.getPulseOnPin() : null;
					selected_address = sensor.getPulseOnAddress() != null ? sensor.getPulseOnAddress() : null;
					selected_hlt = sensor.getPulseOnHighLowTriggered() != null ? sensor.getPulseOnHighLowTriggered() : 1;
				}
				if (sensor.getSensorType().equals("P")) {
					selected_pin = sensor.getPulseOffPin() != null ? sensor.getPulseOffPin() : null;
					selected_address = sensor.getPulseOffAddress() != null ? sensor.getPulseOffAddress() : null;
					selected_hlt = sensor.getPulseOffHighLowTriggered() != null ? sensor.getPulseOffHighLowTriggered() : 1;
				}
			}
		}
		
		// Preselects the stored pin. If no item equals it, position 0 stays selected.
		int position = 0;
		if (selected_pin != null) {
			for (int i = 0; i < pinAdapter_dialog.getCount(); i++) {
				if (pinAdapter_dialog.getItem(i) != null && pinAdapter_dialog.getItem(i).equals(selected_pin)) {
					position = i;
					break;
				}
			}
		}
		drpdwn_sensor_pin.setSelection(position);
		
		// The order matters: index 0 is High Triggered and index 1 Low Triggered. Save compares
		// against the High Triggered text.
		final ArrayList<String> hlt_list = new ArrayList<String>();
		hlt_list.add("High Triggered");
		hlt_list.add("Low Triggered");
		GenericStringSpinnerAdapter adapter_hlt = new GenericStringSpinnerAdapter(hlt_list, fragment.getActivity());
		final Spinner drpdwn_sensor_hlt = (Spinner) dialogView.findViewById(R.id.drpdwn_sensor_hlt);
		drpdwn_sensor_hlt.setAdapter(adapter_hlt);
		// Any stored value other than 1 selects Low Triggered.
		drpdwn_sensor_hlt.setSelection(selected_hlt == 1 ? 0 : 1);
		
		AddressSpinnerAdapter addressAdapter_dialog = new AddressSpinnerAdapter(fragment.getActivity(), true);
		final Spinner drpdwn_sensor_address = (Spinner) dialogView.findViewById(R.id.drpdwn_sensor_address);
		drpdwn_sensor_address.setAdapter(addressAdapter_dialog);
		position = 0;
		// The address is preselected only when a pin is also stored; otherwise position 0 is used.
		if (selected_pin != null && selected_address != null) {
			for (int i = 0; i < addressAdapter_dialog.getCount(); i++) {
				if (addressAdapter_dialog.getItem(i) != null && addressAdapter_dialog.getItem(i).equals(selected_address)) {
					position = i;
					break;
				}
			}
		}
		drpdwn_sensor_address.setSelection(position);
		
		final Spinner drpdwn_sensor_state = (Spinner) dialogView.findViewById(R.id.drpdwn_sensor_state);
		final RelativeLayout layout_sensor_state_container = (RelativeLayout) dialogView.findViewById(R.id.layout_sensor_state_container);
		
		//NO/NC state only for the main pin of non-toggle types and the garage open sensor
		if (sensor == null || sensor.getSensorType() == null ||
				(id == DIALOG_SENSOR1 && !sensor.getSensorType().equals("T")) ||
				(id == DIALOG_SENSOR2 && sensor.getSensorType().equals("6"))) {
			
			// Index 0 is NC and index 1 is NO. Any stored value other than NO shows NC.
			layout_sensor_state_container.setVisibility(LinearLayout.VISIBLE);
			
			ArrayList<String> al_state = new ArrayList<String>();
			al_state.add("Normally Closed (NC)");
			al_state.add("Normally Open (NO)");
			
			GenericStringSpinnerAdapter state_adapter = new GenericStringSpinnerAdapter(al_state, fragment.getActivity());
			drpdwn_sensor_state.setAdapter(state_adapter);
			if (selected_normal_state != null && selected_normal_state.equals("NO")) {
					drpdwn_sensor_state.setSelection(1);
			} else {
				drpdwn_sensor_state.setSelection(0);
			}
		} else {
			// A hidden state row is ignored on save, which then writes NC for the main pin and for
			// sensor2.
			layout_sensor_state_container.setVisibility(LinearLayout.GONE);
		}
		
		dialogView.findViewById(R.id.imageview_help_pin).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		popHelpDialog(HELP_PIN);
	    	}
	    });      
	    dialogView.findViewById(R.id.imageview_help_address).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		popHelpDialog(HELP_ADDRESS);
	    	}
	    });
	    dialogView.findViewById(R.id.imageview_help_state).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		popHelpDialog(HELP_STATE);
	    	}
	    });
		
		dialogView.findViewById(R.id.btn_sensor_cancel).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		dialog.dismiss();
	    	}
	    });
		dialogView.findViewById(R.id.btn_sensor_save).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		// Validation runs in this order: reserved master-board pin, then a pin without an
	    		// address, then an address without a pin. Both null passes and clears the slot.
	    		// Example: pin 20 at address 0 is rejected, while pin 20 at address 1 is accepted.
	    		if (drpdwn_sensor_pin.getSelectedItem() != null && drpdwn_sensor_address.getSelectedItem() != null && !isValidPinCombo((Integer) drpdwn_sensor_pin.getSelectedItem(), (Integer) drpdwn_sensor_address.getSelectedItem())) {
	    			new Utilities().alert(getActivity(), "Error: Pins 2, 3, 4, 10, 12, 20, 21, 50, 51, 52 and 53 are reserved on the master board.");
	    		} else if (drpdwn_sensor_pin.getSelectedItem() != null && drpdwn_sensor_address.getSelectedItem() == null) {
	    			new Utilities().alert(fragment.getActivity(), "Please select a board address.");
	    		} else if (drpdwn_sensor_address.getSelectedItem() != null && drpdwn_sensor_pin.getSelectedItem() == null) {
	    			new Utilities().alert(fragment.getActivity(), "Please select a pin.");
	    		} else {
	    			// Writes only the fields for this id and type. For id 2 or 3 with a type other
	    			// than P or 6, nothing is stored.
	    			if (id == DIALOG_SENSOR1) {
	    	    		sensor.setPin(drpdwn_sensor_pin.getSelectedItem() == null ? null : (Integer) drpdwn_sensor_pin.getSelectedItem());
		    			// The address is set to null whenever the pin is null, so the pair is
		    			// always set or cleared together.
		    			sensor.setAddress(drpdwn_sensor_pin.getSelectedItem() == null ? null : (Integer) drpdwn_sensor_address.getSelectedItem());
		    			sensor.setPinHighLowTriggered(drpdwn_sensor_hlt.getSelectedItem().equals("High Triggered") ? 1 : 0);
		    			// Stores NO only when the state row is visible and set to NO; otherwise it
		    			// stores NC.
		    			sensor.setPinNormalState(layout_sensor_state_container.getVisibility() == LinearLayout.VISIBLE && drpdwn_sensor_state.getSelectedItem().equals("Normally Open (NO)") ? "NO" : "NC");
		    			
		    			if (sensor.getPin() != null && sensor.getAddress() != null) {
		    				// The row text is refreshed here for the main pin only. The other two
		    				// rows and all detail lines come from sensorTypeSelected.
		    				textview_sensor_pin.setText("Pin " + sensor.getPin() + " - " + (sensor.getAddress() == 0 ? "Master Board" : "Slave address " + sensor.getAddress()));
		    			} else {
		    				textview_sensor_pin.setText("Not specified");
		    			}
		    		}
		    		
		    		if (id == DIALOG_SENSOR2 && sensor.getSensorType().equals("6")) {
		    			sensor.setSensor2Pin(drpdwn_sensor_pin.getSelectedItem() == null ? null : (Integer) drpdwn_sensor_pin.getSelectedItem());
		    			sensor.setSensor2Address(drpdwn_sensor_pin.getSelectedItem() == null ? null : (Integer) drpdwn_sensor_address.getSelectedItem());
		    			sensor.setSensor2HighLowTriggered(drpdwn_sensor_hlt.getSelectedItem().equals("High Triggered") ? 1 : 0);
		    			sensor.setSensor2NormalState(layout_sensor_state_container.getVisibility() == LinearLayout.VISIBLE && drpdwn_sensor_state.getSelectedItem().equals("Normally Open (NO)") ? "NO" : "NC");
		    		}
		    		
		    		if (id == DIALOG_SENSOR2 && sensor.getSensorType().equals("P")) {
		    			sensor.setPulseOnPin(drpdwn_sensor_pin.getSelectedItem() == null ? null : (Integer) drpdwn_sensor_pin.getSelectedItem());
		    			sensor.setPulseOnAddress(drpdwn_sensor_pin.getSelectedItem() == null ? null : (Integer) drpdwn_sensor_address.getSelectedItem());
		    			sensor.setPulseOnHighLowTriggered(drpdwn_sensor_hlt.getSelectedItem().equals("High Triggered") ? 1 : 0);
		    		}
	
		    		if (id == DIALOG_SENSOR3 && sensor.getSensorType().equals("P")) {
		    			sensor.setPulseOffPin(drpdwn_sensor_pin.getSelectedItem() == null ? null : (Integer) drpdwn_sensor_pin.getSelectedItem());
		    			sensor.setPulseOffAddress(drpdwn_sensor_pin.getSelectedItem() == null ? null : (Integer) drpdwn_sensor_address.getSelectedItem());
		    			sensor.setPulseOffHighLowTriggered(drpdwn_sensor_hlt.getSelectedItem().equals("High Triggered") ? 1 : 0);
		    		}
		    		
		    		// Type 6 keeps its opener relay in the pulse-on fields, the same fields P uses
		    		// for its relay pin.
		    		if (id == DIALOG_SENSOR3 && sensor.getSensorType().equals("6")) {
		    			sensor.setPulseOnPin(drpdwn_sensor_pin.getSelectedItem() == null ? null : (Integer) drpdwn_sensor_pin.getSelectedItem());
		    			sensor.setPulseOnAddress(drpdwn_sensor_pin.getSelectedItem() == null ? null : (Integer) drpdwn_sensor_address.getSelectedItem());
		    			sensor.setPulseOnHighLowTriggered(drpdwn_sensor_hlt.getSelectedItem().equals("High Triggered") ? 1 : 0);
		    		}
	
		    		// Refreshes the second and third rows and the detail text, which this handler
		    		// does not set itself.
		    		sensorTypeSelected();
		    		dialog.dismiss();
	    		}
	    	}
	    });
		
		dialog.show();
	}
	
	/**
	 * Lists sensorTypes and preselects the entry whose ID equals the sensor's type, or index 0
	 * (the blank entry) if none does. On save it stores the chosen ID and relabels the row.
	 */
	private void popSensorTypeDialog(final AlertDialog.Builder	builder,
									 final View			dialogView,
									 final TextView		label) {
		
		final AlertDialog dialog = builder.create();
		
		SensorTypeSpinnerAdapter adapter_dialog = new SensorTypeSpinnerAdapter(fragment.getActivity(), sensorTypes);
		final Spinner drpdwn_sensor_type = (Spinner) dialogView.findViewById(R.id.drpdwn_sensor_type);
		drpdwn_sensor_type.setAdapter(adapter_dialog);

		int position = 0;
		if (sensor != null && sensor.getSensorType() != null && !sensor.getSensorType().equals("")) {
			for (int i = 0; i < adapter_dialog.getCount(); i++) {
				if (adapter_dialog.getItem(i).getID().equals(sensor.getSensorType())) {
					position = i;
					break;
				}
			}
		} else {
			drpdwn_sensor_type.setSelection(0);
		}
		drpdwn_sensor_type.setSelection(position);
		
		dialogView.findViewById(R.id.btn_sensor_type_cancel).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		dialog.dismiss();
	    	}
	    });
		dialogView.findViewById(R.id.btn_sensor_type_save).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		if (drpdwn_sensor_type.getSelectedItem().equals("")) {
	    			new Utilities().alert(fragment.getActivity(), "Please select a sensor type.");
	    		} else {
	    			// Choosing the blank entry stores an empty type. The row then shows nothing,
	    			// and the pin and color dialogs stay locked.
	    			sensor.setSensorType(((SensorType) drpdwn_sensor_type.getSelectedItem()).getID());
		    		
		    		if (sensor.getSensorType().length() > 0) {
		    			// The text matches the format of the initial type row: fixed names for T
		    			// and P, and the trimmed Utilities name otherwise.
		    			switch (sensor.getSensorType()) {
			    		case "T":
			    			label.setText("Toggle Device");
			    			break;
			    		case "P":
			    			label.setText("Pulse Device");
			    			break;
			    		default:
			    			String sensorType = new Utilities().getSensorType(sensor.getSensorType());
					    	sensorType = sensorType.endsWith("s") ? sensorType.substring(0, sensorType.length() - 1) : sensorType;
			    			label.setText(sensorType);
			    			break;
			    		}
		    		} else {
		    			label.setText("");
		    		}
		    		
		    		// Re-lays out the dependent rows for the new type. Pins stored for other roles
		    		// are kept, not cleared.
		    		sensorTypeSelected();
		    		dialog.dismiss();
	    		}
	    	}
	    });
		
		dialog.show();
	}
	
	/**
	 * Two radio buttons mirror the stored flag. Save reads only the enabled button and updates the
	 * row text.
	 */
	private void popThirdPartyDialog(final AlertDialog.Builder	builder,
			   						 final View			dialogView,
			   						 final TextView		label) {
		
		final AlertDialog dialog = builder.create();
		final RadioButton radio_sensor_third_party_enabled = (RadioButton) dialogView.findViewById(R.id.radio_sensor_third_party_enabled);
		final RadioButton radio_sensor_third_party_disabled = (RadioButton) dialogView.findViewById(R.id.radio_sensor_third_party_disabled);
		radio_sensor_third_party_disabled.setChecked(!sensor.isThirdPartyEnabled());
		radio_sensor_third_party_enabled.setChecked(sensor.isThirdPartyEnabled());
		
		dialogView.findViewById(R.id.btn_sensor_third_party_cancel).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		dialog.dismiss();
	    	}
	    });
		dialogView.findViewById(R.id.btn_sensor_third_party_save).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {	    		
	    		sensor.setThirdPartyEnabled(radio_sensor_third_party_enabled.isChecked());
	    		label.setText(sensor.isThirdPartyEnabled() ? "Enabled" : "Disabled");
	    		dialog.dismiss();
	    	}
	    });
		
		dialog.show();
	}
	
	/**
	 * Follows the same flow as popRoomDialog: prefill, reject blank input, store the trimmed text
	 * and update the row.
	 */
	private void popTitleDialog(final AlertDialog.Builder	builder,
							    final View			dialogView,
							    final TextView		label) {
		
		final AlertDialog dialog = builder.create();
		final EditText edittext_sensor_title = (EditText) dialogView.findViewById(R.id.edittext_sensor_title);		
		edittext_sensor_title.setText(sensor == null ? "" : sensor.getTitle());
		
		dialogView.findViewById(R.id.btn_sensor_title_cancel).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {
	    		dialog.dismiss();
	    	}
	    });
		dialogView.findViewById(R.id.btn_sensor_title_save).setOnClickListener(new View.OnClickListener() {
	    	@Override
	    	public void onClick(View v) {	    		
	    		if (edittext_sensor_title.getText().toString().trim().length() == 0) {
	    			new Utilities().alert(fragment.getActivity(), "Please enter a title.");
	    		} else {
	    			sensor.setTitle(edittext_sensor_title.getText().toString().trim());
	    			label.setText(sensor.getTitle());
	    			dialog.dismiss();
	    		}
	    	}
	    });
		
		dialog.show();
	}
	
	/**
	 * Rebuilds the type-dependent part of the form from sensor alone: the labels and visibility of
	 * the three pin rows, the help icons, the color block and the third-party row. Colors and
	 * third party start hidden and each branch shows them again as needed, so a second call gives
	 * the same result.
	 */
	private void sensorTypeSelected() {
		TextView textview_sensor_label = (TextView) rootView.findViewById(R.id.textview_sensor_label);
		TextView textview_sensor_pin_additional = (TextView) rootView.findViewById(R.id.textview_sensor_pin_additional);
		LinearLayout layout_sensor2_container = (LinearLayout) rootView.findViewById(R.id.layout_sensor2_container);
		TextView textview_sensor2_label = (TextView) rootView.findViewById(R.id.textview_sensor2_label);
		TextView textview_sensor2_pin_additional = (TextView) rootView.findViewById(R.id.textview_sensor2_pin_additional);
		LinearLayout layout_sensor3_container = (LinearLayout) rootView.findViewById(R.id.layout_sensor3_container);
		TextView textview_sensor3_label = (TextView) rootView.findViewById(R.id.textview_sensor3_label);
		TextView textview_sensor3_pin_additional = (TextView) rootView.findViewById(R.id.textview_sensor3_pin_additional);
		LinearLayout layout_sensor_colors = (LinearLayout) rootView.findViewById(R.id.layout_sensor_colors);
		layout_sensor_colors.setVisibility(LinearLayout.GONE);
		LinearLayout layout_sensor_third_party_container = (LinearLayout) rootView.findViewById(R.id.layout_sensor_third_party_container);
		layout_sensor_third_party_container.setVisibility(LinearLayout.GONE);
		
		// With no type, only the main row appears, under a generic label and with no help icons.
		if (sensor == null || sensor.getSensorType() == null) {
			
			textview_sensor_label.setText("Sensor pin");
			textview_sensor_pin_additional.setText("");
			layout_sensor2_container.setVisibility(LinearLayout.GONE);
			layout_sensor3_container.setVisibility(LinearLayout.GONE);
			layout_sensor_third_party_container.setVisibility(LinearLayout.GONE);
			
			rootView.findViewById(R.id.imageview_help_sensor1).setVisibility(LinearLayout.GONE);
		    rootView.findViewById(R.id.imageview_help_sensor2).setVisibility(LinearLayout.GONE);
		    rootView.findViewById(R.id.imageview_help_sensor3).setVisibility(LinearLayout.GONE);
		} else {
			rootView.findViewById(R.id.imageview_help_sensor1).setVisibility(LinearLayout.VISIBLE);
		    rootView.findViewById(R.id.imageview_help_sensor2).setVisibility(LinearLayout.VISIBLE);
		    rootView.findViewById(R.id.imageview_help_sensor3).setVisibility(LinearLayout.VISIBLE);
		    
			// The detail line gives the trigger and, for types other than T, NC or NO when a state
			// is stored. Example: a type 6 sensor with trigger 0 and state NO reads Low Triggered
			// - Normally Open.
			if (sensor.getPin() != null && sensor.getAddress() != null) {
				textview_sensor_pin_additional.setText(sensor.getPinHighLowTriggered() == 1 ? "High Triggered" : "Low Triggered");
				if (sensor.getPinNormalState() != null) {
					textview_sensor_pin_additional.setText(textview_sensor_pin_additional.getText());
					if (!sensor.getSensorType().equals("T")) {
						textview_sensor_pin_additional.setText(textview_sensor_pin_additional.getText() + " - " + (sensor.getPinNormalState().equals("NC") ? "Normally Closed" : "Normally Open"));
					}
				} else {
					textview_sensor_pin_additional.setText("");
				}
			} else {
				textview_sensor_pin_additional.setText("");
			}
			
			switch (sensor.getSensorType()) {
			// Pulse device: the main pin is an optional listening pin, the second row is the relay
			// and the third row is the optional off relay.
			case "P":
				textview_sensor_label.setText("Listening pin (optional)");
				layout_sensor2_container.setVisibility(LinearLayout.VISIBLE);
				layout_sensor3_container.setVisibility(LinearLayout.VISIBLE);
				//Label varies depending on on/off relay pin
				textview_sensor2_label.setText((sensor.getPulseOffPin() != null && sensor.getPulseOffPin() > 0 ? "\"On\" relay pin" : "Relay pin"));
				if (sensor.getPulseOnPin() != null && sensor.getPulseOnAddress() != null && sensor.getPulseOnPin() > 0) {
					textview_sensor2_pin.setText("Pin " + sensor.getPulseOnPin() + " - " + (sensor.getPulseOnAddress() == 0 ? "Master Board" : "Slave address " + sensor.getPulseOnAddress()));
				} else {
					textview_sensor2_pin.setText("Not specified");
				}
				if (sensor.getPulseOnPin() != null && sensor.getPulseOnAddress() != null) {
					textview_sensor2_pin_additional.setText(sensor.getPulseOnHighLowTriggered() == 1 ? "High Triggered" : "Low Triggered");
				} else {
					textview_sensor2_pin_additional.setText("");
				}

				textview_sensor3_label.setText("\"Off\" relay pin (optional)");
				if (sensor.getPulseOffPin() != null && sensor.getPulseOffAddress() != null && sensor.getPulseOffPin() > 0) {
					textview_sensor3_pin.setText("Pin " + sensor.getPulseOffPin() + " - " + (sensor.getPulseOffAddress() == 0 ? "Master Board" : "Slave address " + sensor.getPulseOffAddress()));
				} else {
					textview_sensor3_pin.setText("Not specified");
				}
				if (sensor.getPulseOffPin() != null && sensor.getPulseOffAddress() != null) {
					textview_sensor3_pin_additional.setText(sensor.getPulseOffHighLowTriggered() == 1 ? "High Triggered" : "Low Triggered");
				} else {
					textview_sensor3_pin_additional.setText("");
				}
				//Show colors if there is a pin
				if (sensor.getPin() != null && sensor.getAddress() != null && sensor.getPin() > 0) {
					layout_sensor_colors.setVisibility(LinearLayout.VISIBLE);
				}
				
				if (allowThirdPartyEdit) layout_sensor_third_party_container.setVisibility(LinearLayout.VISIBLE);
				
				break;
			// Toggle device: a single relay pin, with the color block always shown.
			case "T":
				textview_sensor_label.setText("Relay pin");
				layout_sensor2_container.setVisibility(LinearLayout.GONE);
				layout_sensor3_container.setVisibility(LinearLayout.GONE);
				layout_sensor_colors.setVisibility(LinearLayout.VISIBLE);
				
				if (allowThirdPartyEdit) layout_sensor_third_party_container.setVisibility(LinearLayout.VISIBLE);
				
				break;
			// Garage type 6: a closed sensor, an optional open sensor (the sensor2 fields) and an
			// optional opener relay that uses the pulse-on fields. This type has no color block.
			case "6":
				textview_sensor_label.setText("Garage Closed Sensor");
				layout_sensor2_container.setVisibility(LinearLayout.VISIBLE);
				layout_sensor3_container.setVisibility(LinearLayout.VISIBLE);
				
				textview_sensor2_label.setText("Garage Open Sensor (optional)");
				if (sensor.getSensor2Pin() != null && sensor.getSensor2Address() != null && sensor.getSensor2Pin() > 0) {
					textview_sensor2_pin.setText("Pin " + sensor.getSensor2Pin() + " - " + (sensor.getSensor2Address() == 0 ? "Master Board" : "Slave address " + sensor.getSensor2Address()));
				} else {
					textview_sensor2_pin.setText("Not specified");
				}
				if (sensor.getSensor2Pin() != null && sensor.getSensor2Address() != null) {
					textview_sensor2_pin_additional.setText(sensor.getSensor2HighLowTriggered() == 1 ? "High Triggered" : "Low Triggered");
					if (sensor.getSensor2NormalState() != null) {
						textview_sensor2_pin_additional.setText(textview_sensor2_pin_additional.getText() + " - " + (sensor.getSensor2NormalState().equals("NC") ? "Normally Closed" : "Normally Open"));
					}
				} else {
					textview_sensor2_pin_additional.setText("");
				}
				
				textview_sensor3_label.setText("Garage Opener Relay (optional)");
				if (sensor.getPulseOnPin() != null && sensor.getPulseOnAddress() != null && sensor.getPulseOnPin() > 0) {
					textview_sensor3_pin.setText("Pin " + sensor.getPulseOnPin() + " - " + (sensor.getPulseOnAddress() == 0 ? "Master Board" : "Slave address " + sensor.getPulseOnAddress()));
				} else {
					textview_sensor3_pin.setText("Not specified");;
				}
				if (sensor.getPulseOnPin() != null && sensor.getPulseOnAddress() != null) {
					textview_sensor3_pin_additional.setText(sensor.getPulseOnHighLowTriggered() == 1 ? "High Triggered" : "Low Triggered");
				} else {
					textview_sensor3_pin_additional.setText("");
				}
				
				if (allowThirdPartyEdit) layout_sensor_third_party_container.setVisibility(LinearLayout.VISIBLE);
				break;
			// Any other type, including the empty one, shows only the main pin row under a generic
			// label, with colors and third party hidden.
			default:
				textview_sensor_label.setText("Sensor pin");
				layout_sensor2_container.setVisibility(LinearLayout.GONE);
				layout_sensor3_container.setVisibility(LinearLayout.GONE);
				break;
			}
		}
	}
	
	/**
	 * Shows a success toast naming Device or Sensor, then pops this screen off the back stack.
	 */
	public void updateComplete() {
		Toast.makeText(getActivity(), (type == TYPE_DEVICE ? "Device" : "Sensor") + " successfully saved.", Toast.LENGTH_LONG).show();
		getActivity().getSupportFragmentManager().popBackStackImmediate();
	}
	
	/**
	 * Only address 0, the master board, has reserved pins: 2, 3, 4, 10, 12, 20, 21 and every pin
	 * from 50 up. Any pin at another address is valid. Example: (13, 0) returns true, (50, 0)
	 * returns false and (2, 1) returns true.
	 */
	private boolean isValidPinCombo(int pin, int address) {
		boolean valid = true;
		if (address == 0 && (pin == 2 || //Master board pins that cannot be assigned
			                 pin == 3 ||
			                 pin == 4 ||
			                 pin == 10 ||
			                 pin == 12 ||
			                 pin == 20 ||
			                 pin == 21 ||
			                 pin >= 50)) {
			valid = false;
		}
		return valid;
	}
	
}
