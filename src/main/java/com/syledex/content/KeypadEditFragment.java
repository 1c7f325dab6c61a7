/*
 * Lets the user create or edit a keypad's settings on two tabs: a description, an address, two
 * sound options, and what each of four function keys does. All edits go into one keypad object
 * held in a field. The dialogs for description, address and each function key write to it only
 * when their own save button is pressed, while the checkboxes write at once. The sensor list
 * passed in the arguments is split once into garage doors and switchable devices, which feed both
 * the function-key dialog's device list and the labels shown for each key. The main save button
 * checks the description and address, then hands the keypad to an update task on the thread pool,
 * and cancel pops the back stack without starting it.
 */
package com.syledex.content;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.adapters.KeypadAddressSpinnerAdapter;
import com.syledex.adapters.KeypadFunctionActionAdapter;
import com.syledex.adapters.KeypadFunctionDeviceAdapter;
import com.syledex.adapters.KeypadFunctionRequirePinAdapter;
import com.syledex.objects.Keypad;
import com.syledex.objects.KeypadFunction;
import com.syledex.objects.KeypadFunctionAction;
import com.syledex.objects.Sensor;
import com.syledex.tasks.KeypadUpdateTask;
import com.syledex.utilities.Utilities;

import java.util.ArrayList;

public class KeypadEditFragment extends Fragment {
	
	/**
	 * Mode only picks the screen title: a new keypad is titled Add Keypad, an existing one by its
	 * description.
	 */
	private static final int MODE_NEW = 1;
	private static final int MODE_EDIT = 2;

    /**
     * The keypad being edited; every dialog and checkbox writes into this same object, and it is
     * what the update task receives on save.
     */
    private Keypad keypad;
	/**
	 * Reference to this fragment for use inside anonymous listeners, where this means the
	 * listener; passed to the update task and used to reach the activity for the help dialog.
	 */
	private KeypadEditFragment fragment;
	/**
	 * Set from the sirens argument; the function-key dialog refuses the action with value 2 unless
	 * it is true.
	 */
	private boolean sirensAvailable = false;
	/**
	 * Filled by parseSensors with sensors of type Garage Door, offered for function action 1.
	 */
	private ArrayList<Sensor> availableGarageDoors;
	/**
	 * Filled by parseSensors with Pulse and Relay Toggle sensors, offered for function action 3;
	 * their ids may carry a -0 or -1 suffix that the function dialog matches against the off or on
	 * action.
	 */
	private ArrayList<Sensor> availableDevices;
    /**
     * Kept as fields so the function dialog's save handler can refresh the matching key label
     * after writing the function.
     */
    private TextView textview_f1;
    private TextView textview_f2;
    private TextView textview_f3;
    private TextView textview_f4;
	
	@Override
	public View onCreateView(LayoutInflater layoutInflater, ViewGroup container, Bundle savedInstanceState) {
		fragment = this;
        // get arguments
        Keypad argumentKeypad = getArguments().getParcelable("keypad");
        // The keypad is only taken from the arguments when the field is still empty; with the
        // instance retained, a recreated view keeps the unsaved edits instead of reloading the
        // argument copy.
        if (keypad == null) {
            keypad = argumentKeypad;
        }
        sirensAvailable = getArguments().getBoolean("sirens");
		// The sensors argument must be present, since parseSensors iterates it directly; the lists
		// must be built before setFunctionTitle runs below for the four key labels.
		parseSensors(getArguments().getStringArray("sensors"));
		
		// determine if this is a new or existing object for our mode
		int mode = MODE_EDIT;
		// Mode follows the argument, not the field: with no argument keypad the screen is for a
		// new one, and a blank keypad is created only on the first pass so later passes keep what
		// was entered.
		if (argumentKeypad == null) {
            if (keypad == null) {
                keypad = new Keypad();
            }
			mode = MODE_NEW;
		}
		
		// configure our screen
    	getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    	// A new keypad has no description yet, hence the fixed title.
    	getActivity().setTitle(mode == MODE_NEW ? "Add Keypad" : keypad.getDescription());
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
    	setHasOptionsMenu(true);
    	// Retaining the instance keeps the keypad and sensor lists alive across configuration
    	// changes; onCreateView runs again and rebinds the new views to them.
    	setRetainInstance(true);
		
        // create and populate new view
        View keypadEditView = layoutInflater.inflate(R.layout.keypad_edit, container, false);
		
		// assign views
		final TabLayout tabLayout = (TabLayout) keypadEditView.findViewById(R.id.keypad_tabs);
        final LinearLayout layout_general = (LinearLayout) keypadEditView.findViewById(R.id.layout_general);
        final LinearLayout layout_custom_buttons = (LinearLayout) keypadEditView.findViewById(R.id.layout_custom_buttons);
        final Button btn_save = (Button) keypadEditView.findViewById(R.id.keypad_save);
        final Button btn_cancel = (Button) keypadEditView.findViewById(R.id.keypad_cancel);
        btn_save.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
                Utilities utilities = new Utilities();
                // Checks run in order and stop at the first failure with an alert: the description
                // must be non-blank, must not contain a comma, tilde, question mark, ampersand,
                // underscore or double quote, and the address must be set and at least 1. Only
                // when all pass is the update task started.
                if (keypad.getDescription() == null || keypad.getDescription().trim().length() == 0) {
                    utilities.alert(getActivity(), "Please enter a description for this keypad.");
                } else if (keypad.getDescription().contains(",") || keypad.getDescription().contains("~") || keypad.getDescription().contains("?")
                        || keypad.getDescription().contains("&") || keypad.getDescription().contains("_") || keypad.getDescription().contains("\"")) {
                    utilities.alert(getActivity(), "Invalid character(s) entered in the keypad description.");
                } else if (keypad.getAddress() == null || keypad.getAddress() < 1) {
                    utilities.alert(getActivity(), "Please select an address for this keypad.");
                } else {
                    // send update
                    KeypadUpdateTask task = new KeypadUpdateTask(keypad, fragment);
                    // The thread pool executor lets this update run alongside other tasks instead
                    // of waiting on the default serial executor.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves the screen without starting the update task.
				getActivity().getSupportFragmentManager().popBackStackImmediate();
			}
		});
		tabLayout.setTabTextColors(Color.WHITE, Color.YELLOW);
		tabLayout.addTab(tabLayout.newTab().setText("General"));
        tabLayout.addTab(tabLayout.newTab().setText("Function Keys"));
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(TabLayout.Tab tab) {
				// Tabs are told apart by their text, so these strings must match the labels given
				// to addTab above; showing one layout hides the other.
				if (tab.getText().equals("General")) {
					layout_general.setVisibility(View.VISIBLE);
                    layout_custom_buttons.setVisibility(View.GONE);
				}
				if (tab.getText().equals("Function Keys")) {
                    layout_general.setVisibility(View.GONE);
                    layout_custom_buttons.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void onTabUnselected(TabLayout.Tab tab) { }
			@Override
			public void onTabReselected(TabLayout.Tab tab) {}
		});

        // description
        final TextView textview_keypad_description = (TextView) keypadEditView.findViewById(R.id.textview_keypad_description);
        textview_keypad_description.setText(keypad.getDescription() != null ? keypad.getDescription() : "");
        final LinearLayout layout_keypad_description = (LinearLayout) keypadEditView.findViewById(R.id.layout_keypad_description);
        layout_keypad_description.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popKeypadDescription(textview_keypad_description);
            }
        });

        // address
        final TextView textview_keypad_address = (TextView) keypadEditView.findViewById(R.id.textview_keypad_address);
        // Stored addresses are shown offset by 30: a stored 31 appears as 1, 35 as 5. The address
        // dialog's save handler uses the same offset for its label.
        textview_keypad_address.setText(keypad.getAddress() != null ? Integer.toString(keypad.getAddress() - 30) : "");
        final RelativeLayout layout_keypad_address = (RelativeLayout) keypadEditView.findViewById(R.id.layout_keypad_address);
        layout_keypad_address.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popKeypadAddress(textview_keypad_address);
            }
        });

        // door chimes
        final CheckBox checkbox_door_chimes = (CheckBox) keypadEditView.findViewById(R.id.checkbox_door_chimes);
        // The checkboxes write to the keypad as soon as they are clicked, unlike the dialogs,
        // which wait for their own save button.
        checkbox_door_chimes.setChecked(keypad.getPlayChimes());
        checkbox_door_chimes.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                keypad.setPlayChimes(checkbox_door_chimes.isChecked());
            }
        });

        // alarm warning
        final CheckBox checkbox_alarm_warning = (CheckBox) keypadEditView.findViewById(R.id.checkbox_alarm_warning);
        checkbox_alarm_warning.setChecked(keypad.getPlayAlerts());
        checkbox_alarm_warning.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                keypad.setPlayAlerts(checkbox_alarm_warning.isChecked());
            }
        });

 		// f1 button
        textview_f1 = (TextView) keypadEditView.findViewById(R.id.textview_f1);
        // setFunctionTitle needs the sensor lists from parseSensors to turn a stored device id
        // into a title.
        setFunctionTitle(textview_f1, keypad.getFunction1());
        final LinearLayout layout_keypad_f1 = (LinearLayout) keypadEditView.findViewById(R.id.layout_keypad_f1);
        layout_keypad_f1.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each key's row opens the same dialog with its slot number 1 to 4; the number
                // selects which of the keypad's four functions is read and written.
                popFunctionDialog(1, textview_f1);
            }
        });

        // f2 button
        textview_f2 = (TextView) keypadEditView.findViewById(R.id.textview_f2);
        setFunctionTitle(textview_f2, keypad.getFunction2());
        final LinearLayout layout_keypad_f2 = (LinearLayout) keypadEditView.findViewById(R.id.layout_keypad_f2);
        layout_keypad_f2.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popFunctionDialog(2, textview_f2);
            }
        });

        // f3 button
        textview_f3 = (TextView) keypadEditView.findViewById(R.id.textview_f3);
        setFunctionTitle(textview_f3, keypad.getFunction3());
        final LinearLayout layout_keypad_f3 = (LinearLayout) keypadEditView.findViewById(R.id.layout_keypad_f3);
        layout_keypad_f3.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popFunctionDialog(3, textview_f3);
            }
        });

        // f4 button
        textview_f4 = (TextView) keypadEditView.findViewById(R.id.textview_f4);
        setFunctionTitle(textview_f4, keypad.getFunction4());
        final LinearLayout layout_keypad_f4 = (LinearLayout) keypadEditView.findViewById(R.id.layout_keypad_f4);
        layout_keypad_f4.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                popFunctionDialog(4, textview_f4);
            }
        });

        // Help dialog for the address field; the later setCancelable(true) is the setting in
        // effect, so it can be dismissed with back.
        keypadEditView.findViewById(R.id.imageview_help_keypad_address).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                LayoutInflater layoutInflater = getActivity().getLayoutInflater();
                AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
                builder.setCancelable(false);
                View dialogView = layoutInflater.inflate(R.layout.help_keypad_address, null);
                builder.setCancelable(true);
                builder.setView(dialogView);
                builder.setTitle("Keypad address");
                final AlertDialog dialog = builder.create();
                dialog.show();
            }
        });
        return keypadEditView;
	}
    
    /**
     * Both lifecycle overrides only defer to the base class; all setup happens in onCreateView.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // configure fragment
        super.onCreate(savedInstanceState);
    }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	}

    /**
     * Public, unlike the other helpers, and pops the back stack just as the cancel button does.
     */
    public void updateComplete() {
		getActivity().getSupportFragmentManager().popBackStackImmediate();
    }

    /**
     * Each entry is a ~-separated triple of id, type and title, each trimmed; an entry with fewer
     * than three parts throws ArrayIndexOutOfBoundsException. For example id~Garage Door~title
     * goes to availableGarageDoors, and types other than Garage Door, Pulse and Relay Toggle are
     * dropped. Both lists are replaced, not appended to, so repeat calls do not duplicate entries.
     */
    private void parseSensors(String[] sensors) {
        // parse sensors from the arguments
        availableGarageDoors = new ArrayList<Sensor>();
        availableDevices = new ArrayList<Sensor>();
        for (String sensorID : sensors) {
            String[] delimitedSensor = sensorID.split("~");
            Sensor sensor = new Sensor();
            sensor.setId(delimitedSensor[0].trim());
            sensor.setSensorType(delimitedSensor[1].trim());
            sensor.setTitle(delimitedSensor[2].trim());
            if (sensor.getSensorType().equals("Garage Door")) {
                availableGarageDoors.add(sensor);
            } else if (sensor.getSensorType().equals("Pulse") || sensor.getSensorType().equals("Relay Toggle")) {
                availableDevices.add(sensor);
            }
        }
    }

    /**
     * Builds and shows the editor for one function key. It reads the key's current action, device
     * id, on/off action and pin flag from the keypad and preselects them in three spinners; on
     * save it writes the chosen values back into that key's function and refreshes its label, and
     * cancel discards. Action values here are 0 unassigned, 1 garage door, 2 panic, 3 device and 4
     * toggle door chimes, as setFunctionTitle labels them.
     */
    private void popFunctionDialog(int functionNumber, final TextView textView) {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = layoutInflater.inflate(R.layout.keypad_function_dialog, null);
        builder.setTitle("F" + functionNumber + " Button");
        // Not cancelable, so the dialog closes only through its own save or cancel buttons; the
        // address and description dialogs below do the same.
        builder.setCancelable(false);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        // determine the action/device to select
        Integer action = 0; // none by default
        if (functionNumber == 4) {
            // f4
            if (keypad.getFunction4() != null) {
                action = keypad.getFunction4().getAction();
            }
        } else if (functionNumber == 3) {
            // f3
            if (keypad.getFunction3() != null) {
                action = keypad.getFunction3().getAction();
            }
        } else if (functionNumber == 2) {
            // f2
            if (keypad.getFunction2() != null) {
                action = keypad.getFunction2().getAction();
            }
        } else if (functionNumber == 1) {
            // f1
            if (keypad.getFunction1() != null) {
                action = keypad.getFunction1().getAction();
            }
        }

        // init spinner visibility
        final LinearLayout layoutDevice = (LinearLayout) dialogView.findViewById(R.id.layoutDevice);
        // Both optional sections start hidden; the action listener reveals them according to the
        // selected action.
        layoutDevice.setVisibility(View.GONE);
        final LinearLayout layoutRequirePin = (LinearLayout) dialogView.findViewById(R.id.layoutRequirePin);
        layoutRequirePin.setVisibility(View.GONE);

        // init spinners
        final Spinner drpdwn_keypad_function_device = (Spinner) dialogView.findViewById(R.id.drpdwn_keypad_function_device);
        final Spinner drpdwn_keypad_function_action = (Spinner) dialogView.findViewById(R.id.drpdwn_keypad_function_action);
        final Spinner drpdwn_keypad_function_require_pin = (Spinner) dialogView.findViewById(R.id.drpdwn_keypad_function_require_pin);
        drpdwn_keypad_function_require_pin.setAdapter(new KeypadFunctionRequirePinAdapter(getActivity(), android.R.layout.simple_spinner_item));

        // set action adapter and selected entry
        int selectedIndex = action != null ? action : -1;
        drpdwn_keypad_function_action.setAdapter(new KeypadFunctionActionAdapter(getActivity(), android.R.layout.simple_spinner_item));
        drpdwn_keypad_function_action.setSelection(selectedIndex);
        // the saved device's position, selected once the listener has given the device spinner its list
        final int[] savedDevice = {-1};
        // Fires when the spinner settles on a selection, including the initial preselection once
        // the dialog is shown, and again whenever the user or this code changes the action.
        drpdwn_keypad_function_action.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                KeypadFunctionAction function = (KeypadFunctionAction) drpdwn_keypad_function_action.getSelectedItem();
                // Actions 1 and 3 need a device: if the matching list is empty the user is alerted
                // and the action is reset to 0, which fires this listener again and takes the
                // final branch.
                if (function.getValue() == 1) {
                    // configure door drop down
                    if (availableGarageDoors.size() > 0) {
                        layoutDevice.setVisibility(View.VISIBLE);
                        layoutRequirePin.setVisibility(View.VISIBLE);
                        // A fresh adapter is set each time, so the device spinner's earlier
                        // selection is lost whenever the action switches between 1 and 3.
                        KeypadFunctionDeviceAdapter adapter = new KeypadFunctionDeviceAdapter(getActivity(), android.R.layout.simple_spinner_item, availableGarageDoors);
                        drpdwn_keypad_function_device.setAdapter(adapter);
                    } else {
                        new Utilities().alert(getActivity(), "You do not have any garage door openers in your system configuration.");
                        drpdwn_keypad_function_action.setSelection(0);
                        layoutDevice.setVisibility(View.GONE);
                    }
                } else if (function.getValue() == 3) {
                    // configure device drop down
                    if (availableDevices.size() > 0) {
                        layoutDevice.setVisibility(View.VISIBLE);
                        layoutRequirePin.setVisibility(View.VISIBLE);
                        KeypadFunctionDeviceAdapter adapter = new KeypadFunctionDeviceAdapter(getActivity(), android.R.layout.simple_spinner_item, availableDevices);
                        drpdwn_keypad_function_device.setAdapter(adapter);
                    } else {
                        new Utilities().alert(getActivity(), "You do not have any compatible devices in your system configuration.");
                        drpdwn_keypad_function_action.setSelection(0);
                        layoutDevice.setVisibility(View.GONE);
                    }
                } else if (function.getValue() == 4) {
                    // Toggling door chimes needs no device, only the pin choice.
                    layoutDevice.setVisibility(View.GONE);
                    layoutRequirePin.setVisibility(View.VISIBLE);
                } else if (function.getValue() == 2) {
                    // Panic is allowed only when sirens were reported in the arguments; otherwise
                    // it falls back to 0 as the device actions do.
                    if (sirensAvailable) {
                        layoutDevice.setVisibility(View.GONE);
                        layoutRequirePin.setVisibility(View.VISIBLE);
                    } else {
                        new Utilities().alert(getActivity(), "You do not have any sirens configured in your system configuration.");
                        drpdwn_keypad_function_action.setSelection(0);
                        layoutDevice.setVisibility(View.GONE);
                    }
                } else {
                    // Unassigned hides the device section; the pin section keeps whatever
                    // visibility it had.
                    layoutDevice.setVisibility(View.GONE);
                }
                // Applied once, after the adapter for the original action is in place; resetting
                // to -1 stops a later action change from forcing the old position onto a different
                // list.
                if (savedDevice[0] > -1) {
                    drpdwn_keypad_function_device.setSelection(savedDevice[0]);
                    savedDevice[0] = -1;
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // attempt to find selected device
        int desiredPositionIndex = -1;
        String deviceID = "";
        // Default 1 matches what save stores for functions without a device.
        int onOffAction = 1;
        // Device details are read only for the two device actions; the other actions carry none.
        if (action == 1 || action == 3) {
            if (functionNumber == 4 && keypad.getFunction4() != null && keypad.getFunction4().getDeviceID() != null) {
                deviceID = keypad.getFunction4().getDeviceID();
                onOffAction = keypad.getFunction4().getOnOffAction();
            } else if (functionNumber == 3 && keypad.getFunction3() != null && keypad.getFunction3().getDeviceID() != null) {
                deviceID = keypad.getFunction3().getDeviceID();
                onOffAction = keypad.getFunction3().getOnOffAction();
            } else if (functionNumber == 2 && keypad.getFunction2() != null && keypad.getFunction2().getDeviceID() != null) {
                deviceID = keypad.getFunction2().getDeviceID();
                onOffAction = keypad.getFunction2().getOnOffAction();
            } else if (functionNumber == 1 && keypad.getFunction1() != null && keypad.getFunction1().getDeviceID() != null) {
                deviceID = keypad.getFunction1().getDeviceID();
                onOffAction = keypad.getFunction1().getOnOffAction();
            }
        }

        // determine whether a pin is required
        boolean pinRequired = false;
        // Each check is independent, but only the one matching functionNumber can apply.
        if (functionNumber == 4 && keypad.getFunction4() != null) pinRequired = keypad.getFunction4().isPinRequired();
        if (functionNumber == 3 && keypad.getFunction3() != null) pinRequired = keypad.getFunction3().isPinRequired();
        if (functionNumber == 2 && keypad.getFunction2() != null) pinRequired = keypad.getFunction2().isPinRequired();
        if (functionNumber == 1 && keypad.getFunction1() != null) pinRequired = keypad.getFunction1().isPinRequired();

        // Only five-character ids are looked up; any other id leaves savedDevice at -1, so the
        // device spinner keeps the position its new adapter gives it.
        if (action == 1) {
            if (deviceID.length() == 5) {
                for(int i = 0; i < availableGarageDoors.size(); i++) {
                    if (availableGarageDoors.get(i).getId().equals(deviceID)) {
                        desiredPositionIndex = i;
                        break;
                    }
                }
                if (desiredPositionIndex > -1) {
                    savedDevice[0] = desiredPositionIndex;
                }
            }
        } else if (action == 3) {
            if (deviceID.length() == 5) {
                for(int i = 0; i < availableDevices.size(); i++) {
                    if (availableDevices.get(i).getId().equals(deviceID)) {
                        desiredPositionIndex = i;
                        break;
                    } else if (availableDevices.get(i).getId().equals(deviceID + "-0") && onOffAction == 0) {
                        desiredPositionIndex = i;
                        break;
                    } else if (availableDevices.get(i).getId().equals(deviceID + "-1") && onOffAction == 1) {
                        desiredPositionIndex = i;
                        break;
                    }
                }
                if (desiredPositionIndex > -1) {
                    savedDevice[0] = desiredPositionIndex;
                }
            }
        } else {
            // Actions without a device still reset the device spinner to position 0.
            drpdwn_keypad_function_device.setSelection(0);
        }

        // set selected value for require_pin drop down
        if (action != null && action > 0) {
            int value = 0;
            if (!pinRequired) {
                value = 1;
            }
            drpdwn_keypad_function_require_pin.setSelection(value);
        } else {
            drpdwn_keypad_function_require_pin.setSelection(0);
        }

        // configure buttons on dialog
        Button btn_keypad_function_save = (Button) dialogView.findViewById(R.id.btn_keypad_function_save);
        // Reads all three spinners at click time. The device id is the selected sensor's id with
        // -0 and -1 removed, and the on/off action is 0 only when that id contains -0: D-0 saves
        // id D with 0, D-1 saves D with 1, and plain D saves D with 1.
        btn_keypad_function_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                KeypadFunctionAction function = (KeypadFunctionAction) drpdwn_keypad_function_action.getSelectedItem();
                int action = function.getValue();
                String deviceID = null;
                if ((Sensor)drpdwn_keypad_function_device.getSelectedItem() != null) {
                    deviceID = ((Sensor)drpdwn_keypad_function_device.getSelectedItem()).getId().replace("-0", "").replace("-1", "");
                }
                // A pin counts as required only when the selected pin item's value is 1.
                boolean pinRequired = (Integer) drpdwn_keypad_function_require_pin.getSelectedItem() == 1;
                int onOffAction = (Sensor)drpdwn_keypad_function_device.getSelectedItem() != null
                        && ((Sensor)drpdwn_keypad_function_device.getSelectedItem()).getId().contains("-0") ? 0 : 1;

                // save all to correct function
                if (functionNumber == 4) {
                    // f4
                    keypad.getFunction4().setAction(action);
                    // Device id and on/off action are kept only for the device actions; other
                    // actions clear the id and reset on/off to 1, so no device stays attached to,
                    // say, a panic key. The pin flag is forced false for an unassigned key.
                    if (action == 1 || action == 3) {
                        keypad.getFunction4().setDeviceID(deviceID);
                        keypad.getFunction4().setOnOffAction(onOffAction);
                    } else {
                        keypad.getFunction4().setDeviceID(null);
                        keypad.getFunction4().setOnOffAction(1);
                    }
                    keypad.getFunction4().setPinRequired(action > 0 && pinRequired);
                    // Writes straight into the keypad's existing function object for this slot, so
                    // that function must not be null; the same steps repeat for each slot below.
                    setFunctionTitle(textview_f4, keypad.getFunction4());
                }
                if (functionNumber == 3) {
                    // f3
                    keypad.getFunction3().setAction(action);
                    if (action == 1 || action == 3) {
                        keypad.getFunction3().setDeviceID(deviceID);
                        keypad.getFunction3().setOnOffAction(onOffAction);
                    } else {
                        keypad.getFunction3().setDeviceID(null);
                        keypad.getFunction3().setOnOffAction(1);
                    }
                    keypad.getFunction3().setPinRequired(action > 0 && pinRequired);
                    setFunctionTitle(textview_f3, keypad.getFunction3());
                }
                if (functionNumber == 2) {
                    // f2
                    keypad.getFunction2().setAction(action);
                    if (action == 1 || action == 3) {
                        keypad.getFunction2().setDeviceID(deviceID);
                        keypad.getFunction2().setOnOffAction(onOffAction);
                    } else {
                        keypad.getFunction2().setDeviceID(null);
                        keypad.getFunction2().setOnOffAction(1);
                    }
                    keypad.getFunction2().setPinRequired(action > 0 && pinRequired);
                    setFunctionTitle(textview_f2, keypad.getFunction2());
                }
                if (functionNumber == 1) {
                    // f1
                    keypad.getFunction1().setAction(action);
                    if (action == 1 || action == 3) {
                        keypad.getFunction1().setDeviceID(deviceID);
                        keypad.getFunction1().setOnOffAction(onOffAction);
                    } else {
                        keypad.getFunction1().setDeviceID(null);
                        keypad.getFunction1().setOnOffAction(1);
                    }
                    keypad.getFunction1().setPinRequired(action > 0 && pinRequired);
                    setFunctionTitle(textview_f1, keypad.getFunction1());
                }
                // The keypad is only changed in memory here; nothing is sent until the main save
                // button starts the update task.
                dialog.dismiss();
            }

        });
        Button btn_keypad_function_cancel = (Button) dialogView.findViewById(R.id.btn_keypad_function_cancel);
        btn_keypad_function_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Edits the address in a spinner dialog; the keypad changes only on its save button.
     */
    private void popKeypadAddress(final TextView textView) {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = layoutInflater.inflate(R.layout.keypad_address_dialog, null);
        builder.setTitle("Keypad Address");
        builder.setCancelable(false);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        // init spinners
        final Spinner drpdwn_keypad_address = (Spinner) dialogView.findViewById(R.id.drpdwn_keypad_address);
        drpdwn_keypad_address.setAdapter(new KeypadAddressSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item));
        // The position is the stored address minus 31, so a stored 31 selects position 0 and 35
        // selects 4; a missing or non-positive address selects 0.
        drpdwn_keypad_address.setSelection(keypad.getAddress() != null && keypad.getAddress() > 0 ? keypad.getAddress() - 31 : 0);

        // configure buttons on dialog
        Button btn_keypad_address_cancel = (Button) dialogView.findViewById(R.id.btn_keypad_address_cancel);
        btn_keypad_address_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button btn_keypad_address_save = (Button) dialogView.findViewById(R.id.btn_keypad_address_save);
        btn_keypad_address_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // update our keypad and label
                Integer address = (Integer) drpdwn_keypad_address.getSelectedItem();
                // The selected item is stored as the address itself, while the label shows it
                // minus 30 like the main screen, or stays empty when nothing is selected.
                String displayedAddress = address == null ? "" : Integer.toString(address - 30);
                keypad.setAddress(address);
                textView.setText(displayedAddress);
                dialog.dismiss();
            }
        });
        dialog.show();
	}

    /**
     * Edits the description in a text dialog; nothing is validated here, since the main save
     * button checks for blank text and forbidden characters.
     */
    private void popKeypadDescription(final TextView textView) {
        LayoutInflater layoutInflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = layoutInflater.inflate(R.layout.keypad_description_dialog, null);
        builder.setTitle("Keypad Description");
        builder.setCancelable(false);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        // init new description
        final EditText textview_keypad_description = (EditText) dialogView.findViewById(R.id.textview_keypad_description);
        textview_keypad_description.setText(keypad.getDescription() != null ? keypad.getDescription() : "");

        // configure buttons on dialog
        Button btn_keypad_description_cancel = (Button) dialogView.findViewById(R.id.btn_keypad_description_cancel);
        btn_keypad_description_cancel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        Button btn_keypad_description_save = (Button) dialogView.findViewById(R.id.btn_keypad_description_save);
        btn_keypad_description_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // update our keypad and label
                keypad.setDescription(textview_keypad_description.getText().toString());
                textView.setText(textview_keypad_description.getText().toString());
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Sets a key's label from its function: actions 2 and 4 have fixed labels, actions 1 and 3
     * look up the device title, and a null function or any other action shows Unassigned.
     */
    private void setFunctionTitle(TextView textView, KeypadFunction function) {
        if (function != null && function.getAction() == 1) {
            // get the title for the selected garage door opener
            if (availableGarageDoors != null && function.getDeviceID() != null) {
                for (Sensor sensor : availableGarageDoors) {
                    if (function.getDeviceID().equals(sensor.getId())) {
                        // found match, update label
                        textView.setText(sensor.getTitle());
                        break;
                    }
                }
            }
        } else if (function != null && function.getAction() == 2) {
            // get the title for panic
            textView.setText("Panic Button");
        } else if (function != null && function.getAction() == 3) {
            // get the title for the selected device
            if (availableDevices != null && function.getDeviceID() != null) {
                // Matches the stored id either exactly or against a suffixed list id whose suffix
                // agrees with the on/off action: for stored id D, D-1 matches when onOffAction is
                // 1 and D-0 when it is 0, mirroring how save strips the suffix.
                for (Sensor sensor : availableDevices) {
                    if (function.getDeviceID().equals(sensor.getId())) {
                        // found match, update label
                        textView.setText(sensor.getTitle());
                        break;
                    } else if (sensor.getId().contains("-")) {
                        String[] deviceParts = sensor.getId().split("-");
                        if (deviceParts[0].equals(function.getDeviceID())) {
                            if (deviceParts[1].equals("1") && function.getOnOffAction() == 1) {
                                // found match, update label
                                textView.setText(sensor.getTitle());
                                break;
                            } else if (deviceParts[1].equals("0") && function.getOnOffAction() == 0) {
                                // found match, update label
                                textView.setText(sensor.getTitle());
                                break;
                            }
                        }
                    }
                }
            }
        } else if (function != null && function.getAction() == 4) {
            // get the title for toggle door chimes
            textView.setText("Toggle Door Chimes");
        } else {
            // must be undefined
            textView.setText("Unassigned");
        }
    }
}
