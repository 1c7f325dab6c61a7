/*
 * Saves an edited sensor or device to the controller in the background. doInBackground first
 * checks each pin slot the sensor type uses against the controller's reservation list. If no check
 * fails, it posts the pin layout, then sends a rename request and a re-room request keyed by the
 * returned id. Outcomes reach onPostExecute through the isError and inUseError flags and the
 * returned message string. onPreExecute creates the progress dialog that onPostExecute dismisses,
 * and every request goes through downloadData with the fragment's activity.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.R;
import com.syledex.content.SensorEditFragment;
import com.syledex.objects.Sensor;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.HashMap;

public class SecuritySensorSaveTask extends AsyncTask<String, String, String> {
	/**
	 * Set when a request returns null; reset at the start of doInBackground and also written by
	 * isPinInUse.
	 */
	private boolean isError = false;
	private static final int MODE_NEW = 1;
	private static final int MODE_EDIT = 2;
	/**
	 * type picks the endpoint, the colour fields, the security flag and the dialog wording; any
	 * value other than TYPE_DEVICE posts to updateSensor, but only TYPE_SENSOR sends security "Y".
	 */
	private static final int TYPE_SENSOR = 1;
	private static final int TYPE_DEVICE = 2;
	/**
	 * Set when a changed pin is already reserved; onPostExecute checks it before isError, and the
	 * returned string then holds the message.
	 */
	private boolean inUseError = false;
	private ProgressDialog myPd_ring = null;
	private SensorEditFragment fragment = null;
	private Sensor sensor;
	private int mode = 0;
	private int type = 0;
	
	public SecuritySensorSaveTask(SensorEditFragment fragment, Sensor sensor, int mode, int type) {
		this.fragment = fragment;
		this.sensor = sensor;
		this.mode = mode;
		this.type = type;
	}
	
	@Override
	protected String doInBackground(String... params) {
		HashMap<String, String> postData;
		String outputResult = "";
		String returnId = "";
		String responseData = "";
		isError = false;
		inUseError = false;
		
		// The main pin is checked only when it is set and has moved: its original is null, or its
		// pin or address differs from the original. A non-null original pin needs a non-null
		// original address, or equals throws. Unlike the later slots, the reservation query runs
		// before the own-slot check.
		if(sensor.getPin() != null && sensor.getPin() > 0) {
			if(sensor.getOriginalPin() == null || (!sensor.getOriginalPin().equals(sensor.getPin()) || !sensor.getOriginalAddress().equals(sensor.getAddress()))) {
				// Action 1 compares against this sensor's other original slots, so moving a pin
				// from, say, pulse-on to main is not reported even though the controller still
				// reserves it for this sensor.
				if(isPinInUse(sensor.getPin(), sensor.getAddress()) && !isPinPreviouslyOriginal(sensor.getPin(), sensor.getAddress(), 1)) {
					// If not, add it. Otherwise throw an error.
					inUseError = true;
					outputResult = "Error: Pin " + sensor.getPin() + " is already in use on " + (sensor.getAddress() == 0 ? "the master board" : "child board " + sensor.getAddress()) + ".";
				}
			}
		}
		
		// Each later block runs only if nothing failed before it, so no queries are sent after the
		// first failure and the message names that first pin.
		if(!isError && !inUseError) {
			if(sensor.getSensorType().equals("P") || sensor.getSensorType().equals("6")) {
				if(sensor.getPulseOnPin() != null && sensor.getPulseOnPin() > 0) {
					if(sensor.getOriginalPulseOnPin() == null || (!sensor.getOriginalPulseOnPin().equals(sensor.getPulseOnPin()) || !sensor.getOriginalPulseOnAddress().equals(sensor.getPulseOnAddress()))) {
						// Pulse-on slot: type 6 uses action 3 (compare with main and sensor2),
						// type P uses action 2 (compare with main and pulse-off).
						if(!isPinPreviouslyOriginal(sensor.getPulseOnPin(), sensor.getPulseOnAddress(), (sensor.getSensorType().equals("6") ? 3 : 2))) {
							if(isPinInUse(sensor.getPulseOnPin(), sensor.getPulseOnAddress())) {
								inUseError = true;
								outputResult = "Error: Pin " + sensor.getPulseOnPin() + " is already in use on " + (sensor.getPulseOnAddress() == 0 ? "the master board" : "child board " + sensor.getPulseOnAddress()) + ".";
							}
						}
					}
				}
			}
		}
		
		if(!isError && !inUseError) {
			if(sensor.getSensorType().equals("6")) {
				if(sensor.getSensor2Pin() != null && sensor.getSensor2Pin() > 0) {
					// The second sensor pin exists only for type 6; action 2 compares it with the
					// original main and pulse-on slots.
					if(sensor.getOriginalSensor2Pin() == null || (!sensor.getOriginalSensor2Pin().equals(sensor.getSensor2Pin()) || !sensor.getOriginalSensor2Address().equals(sensor.getSensor2Address()))) {
						// If NOT original...
						if(!isPinPreviouslyOriginal(sensor.getSensor2Pin(), sensor.getSensor2Address(), 2)) {
							// Is it in use?
							if(isPinInUse(sensor.getSensor2Pin(), sensor.getSensor2Address())) {
								inUseError = true;
								outputResult = "Error: Pin " + sensor.getSensor2Pin() + " is already in use on " + (sensor.getSensor2Address() == 0 ? "the master board" : "child board " + sensor.getSensor2Address()) + ".";
				}}}}}
		}

		if(!isError && !inUseError) {
			if(sensor.getSensorType().equals("P")) {
				if(sensor.getPulseOffPin() != null && sensor.getPulseOffPin() > 0) {
					if(sensor.getOriginalPulseOffPin() == null || (!sensor.getOriginalPulseOffPin().equals(sensor.getPulseOffPin()) || !sensor.getOriginalPulseOffAddress().equals(sensor.getPulseOffAddress()))) {
						// The pulse-off pin exists only for type P; action 3 compares it with the
						// original main and pulse-on slots.
						if(!isPinPreviouslyOriginal(sensor.getPulseOffPin(), sensor.getPulseOffAddress(), 3)) {
							if(isPinInUse(sensor.getPulseOffPin(), sensor.getPulseOffAddress())) {
								inUseError = true;
								outputResult = "Error: Pin " + sensor.getPulseOffPin() + " is already in use on " + (sensor.getPulseOffAddress() == 0 ? "the master board" : "child board " + sensor.getPulseOffAddress()) + ".";
				}}}}}
		}

		if(!isError && !inUseError) {
			// Everything is good up to this point.
			postData = new HashMap <String, String>();
			// Slot 1 always carries the main pin; an unset pin (null or not above 0) is sent as an
			// empty string, with trigger "0" and state "00".
			postData.put("p1", (sensor.getPin() != null && sensor.getPin() > 0 ? Integer.toString(sensor.getPin()) : ""));
			postData.put("a1", (sensor.getPin() != null && sensor.getPin() > 0 && sensor.getAddress() != null ? Integer.toString(sensor.getAddress()) : ""));
			postData.put("ip1", "");
			postData.put("p1hl", (sensor.getPin() != null && sensor.getPin() > 0 && sensor.getPinHighLowTriggered() != null ? Integer.toString(sensor.getPinHighLowTriggered()) : "0"));
			postData.put("i1s", (sensor.getPin() != null && sensor.getPin() > 0 ? sensor.getPinNormalState() : "00"));
			
			// Slot 2 carries the pulse-off pin for P and the second sensor pin for 6, and is empty
			// for any other type; a2 and p2hl follow the same choice, and i2s is filled only for
			// 6.
			postData.put("p2", (sensor.getSensorType().equals("P") ? (sensor.getPulseOffPin() != null && sensor.getPulseOffPin() > 0 ? Integer.toString(sensor.getPulseOffPin()) : "") : (sensor.getSensorType().equals("6") && sensor.getSensor2Pin() != null && sensor.getSensor2Pin() > 0 ? Integer.toString(sensor.getSensor2Pin()) : "")));
			postData.put("a2", (sensor.getSensorType().equals("P") ? (sensor.getPulseOffPin() != null && sensor.getPulseOffPin() > 0 ? Integer.toString(sensor.getPulseOffAddress()) : "") : (sensor.getSensorType().equals("6") && sensor.getSensor2Pin() != null && sensor.getSensor2Pin() > 0 ? Integer.toString(sensor.getSensor2Address()) : "")));
			postData.put("ip2", "");
			postData.put("p2hl", (sensor.getSensorType().equals("P") ? (sensor.getPulseOffPin() != null && sensor.getPulseOffPin() > 0 ? Integer.toString(sensor.getPulseOffHighLowTriggered()) : "") : (sensor.getSensorType().equals("6") && sensor.getSensor2Pin() != null && sensor.getSensor2Pin() > 0 ? Integer.toString(sensor.getSensor2HighLowTriggered()) : "")));
			postData.put("i2s", (sensor.getSensorType().equals("6") && sensor.getSensor2Pin() != null && sensor.getSensor2Pin() > 0 ? sensor.getSensor2NormalState() : "00"));
			// Slot 3 carries the pulse-on pin for both P and 6.
			postData.put("p3", ((sensor.getSensorType().equals("P") || sensor.getSensorType().equals("6")) && sensor.getPulseOnPin() != null && sensor.getPulseOnPin() > 0 ? Integer.toString(sensor.getPulseOnPin()) : ""));
			postData.put("a3", ((sensor.getSensorType().equals("P") || sensor.getSensorType().equals("6")) && sensor.getPulseOnPin() != null && sensor.getPulseOnPin() > 0 ? Integer.toString(sensor.getPulseOnAddress()) : ""));
			postData.put("ip3", "");
			postData.put("p3hl", ((sensor.getSensorType().equals("P") || sensor.getSensorType().equals("6")) && sensor.getPulseOnPin() != null && sensor.getPulseOnPin() > 0 ? Integer.toString(sensor.getPulseOnHighLowTriggered()) : ""));
			postData.put("t", sensor.getSensorType());
			// The id is sent only when it is exactly 5 characters long, otherwise as an empty
			// string.
			postData.put("id", (sensor.getId() != null && sensor.getId().length() == 5 ? sensor.getId() : ""));
			postData.put("tpa", sensor.isThirdPartyEnabled() ? "1" : "0");
			// Colour codes are posted only for devices, each mapped through getColor.
			if(type == TYPE_DEVICE) {
				postData.put("c1", getColor(sensor.getColorOff()));
				postData.put("c2", getColor(sensor.getColorOn()));
			}
			
			responseData = downloadData("/" + (type == TYPE_DEVICE ? "updateDevice" : "updateSensor"), postData);
			
			// The reply must start with "ok": "ok-12345" gives returnId "12345", while a plain
			// "ok" keeps the sensor's own id. Any other reply, including null, sets isError and
			// skips the rename.
			if(responseData != null && responseData.startsWith("ok")) {
				if(responseData.contains("-")) {
					returnId = responseData.replace("ok-", "");
				} else {
					returnId = sensor.getId();
				}
				
				postData = new HashMap <String, String>();
				postData.clear();
				postData.put("q", "sensor_rename");
				// The title is trimmed and its spaces become underscores, e.g. " Front Door " is
				// sent as "Front_Door".
				postData.put("txt", sensor.getTitle().trim().replace(" ", "_"));
				postData.put("security", (type == TYPE_SENSOR ? "Y" : "N"));
				postData.put("id", returnId);
				
				responseData = downloadData("/", postData);
				
				// Rename and re-room replies are checked only for null; the re-room request is
				// sent only if the rename got a reply.
				if(responseData == null) {
					isError = true;
				} else {
					postData = new HashMap <String, String>();
					postData.clear();
					postData.put("q", "sensor_reroom");
					postData.put("txt", sensor.getRoom().trim().replace(" ", "_"));
					postData.put("security", (type == TYPE_SENSOR ? "Y" : "N"));
					postData.put("id", returnId);
					
					responseData = downloadData("/", postData);
					
					if(responseData == null) {
						isError = true;
					}
				}
			} else {
				isError = true;
			}
		}
		// Empty unless a pin conflict was found.
		return outputResult;
	}

	/**
	 * Runs on the UI thread before doInBackground; onPostExecute dereferences myPd_ring, so the
	 * task has to be started through execute for this to run first.
	 */
	@Override
	protected void onPreExecute() {
		// Initialize the progress dialog.
		myPd_ring = new ProgressDialog(fragment.getActivity());
		myPd_ring.setCanceledOnTouchOutside(false);
		myPd_ring.setMessage("Saving " + (type == TYPE_DEVICE ? "device" : "sensor") + ". Please wait.");
		myPd_ring.show();
	}

	@Override
	protected void onPostExecute(String result) {
		if(myPd_ring.isShowing()) {
			myPd_ring.dismiss();
		}
		
		// With inUseError set, result carries the conflict message; otherwise a generic
		// communication error is shown, or the fragment is told the save finished.
		if(inUseError) {
			new Utilities().alert(fragment.getActivity(), result);
		} else if(isError) {
			new Utilities().alert(fragment.getActivity(), "There was an error communicating with your security network. Please check all connections and try again.");
		} else {
			fragment.updateComplete();
		}
	}

	/**
	 * Each call creates a new NetworkUtils and passes the fragment's activity, so the fragment
	 * must still be attached while the task runs.
	 */
	private String downloadData(String path, HashMap<String, String> postData) {
		return new NetworkUtils().downloadArduinoData(path, fragment.getActivity(), postData);
	}
	
	/**
	 * Starts from true, and only an exact "0" reply yields false, so "1" or an empty reply counts
	 * as reserved. A null reply sets isError and still returns true.
	 */
	private boolean isPinInUse(int pin, int address) {
		HashMap<String, String> postData;
		String responseData = "";
		boolean returnValue = true;
		
		postData = new HashMap <String, String>();
		postData.put("pin", Integer.toString(pin));
		postData.put("i2c", Integer.toString(address));
		responseData = downloadData("/isPinReserved", postData);
		
		if(responseData == null) {
			isError = true;
		} else if(responseData.equals("0")) {
			returnValue = false;
		}
		
		return returnValue;
	}

	/**
	 * Returns true when pin and address match one of this sensor's original slots other than the
	 * slot being checked. Action 1 checks the main pin; action 2 checks the pulse-on pin of P or
	 * the second pin of 6; action 3 checks the pulse-on pin of 6 or the pulse-off pin of P. The
	 * checks are independent, and any match gives true. Comparing with == unboxes the original
	 * addresses, so they must be non-null when their pins are set.
	 */
	private boolean isPinPreviouslyOriginal(int pin, int address, int action) {
		boolean returnValue = false;
		
		if(action == 1) {
			// S2P1
			if(sensor.getSensorType().equals("6")) {
				if(sensor.getOriginalSensor2Pin() != null && sensor.getOriginalSensor2Pin() > 0) {
					if(pin == sensor.getOriginalSensor2Pin() && address == sensor.getOriginalSensor2Address()) {
						returnValue = true;
					}
				}
			}
			
			// PU1
			if(sensor.getSensorType().equals("P")) {
				if(sensor.getOriginalPulseOnPin() != null && sensor.getOriginalPulseOnPin() > 0) {
					if(pin == sensor.getOriginalPulseOnPin() && address == sensor.getOriginalPulseOnAddress()) {
						returnValue = true;
					}
				}
			}
			
			// S3P1
			if(sensor.getSensorType().equals("6")) {
				if(sensor.getOriginalPulseOnPin() != null && sensor.getOriginalPulseOnPin() > 0) {
					if(pin == sensor.getOriginalPulseOnPin() && address == sensor.getOriginalPulseOnAddress()) {
						returnValue = true;
					}
				}
			}
			
			// PD1
			if(sensor.getSensorType().equals("P")) {
				if(sensor.getOriginalPulseOffPin() != null && sensor.getOriginalPulseOffPin() > 0) {
					if(pin == sensor.getOriginalPulseOffPin() && address == sensor.getOriginalPulseOffAddress()) {
						returnValue = true;
					}
				}
			}
		}
		
		if(action == 2) {
			// S2P1
			if(sensor.getSensorType().equals("6") || sensor.getSensorType().equals("P")) {
				if(sensor.getOriginalPin() != null && sensor.getOriginalPin() > 0) {
					if(pin == sensor.getOriginalPin() && address == sensor.getOriginalAddress()) {
						returnValue = true;
					}
				}
			}
			
			// S3P1
			if(sensor.getSensorType().equals("6")) {
				if(sensor.getOriginalPulseOnPin() != null && sensor.getOriginalPulseOnPin() > 0) {
					if(pin == sensor.getOriginalPulseOnPin() && address == sensor.getOriginalPulseOnAddress()) {
						returnValue = true;
					}
				}
			}

			// PD1
			if(sensor.getSensorType().equals("P")) {
				if(sensor.getOriginalPulseOffPin() != null && sensor.getOriginalPulseOffPin() > 0) {
					if(pin == sensor.getOriginalPulseOffPin() && address == sensor.getOriginalPulseOffAddress()) {
						returnValue = true;
					}
				}
			}
		}

		if(action == 3) {
			// S2P1
			if(sensor.getSensorType().equals("P") || sensor.getSensorType().equals("6")) {
				if(sensor.getOriginalPin() != null && sensor.getOriginalPin() > 0) {
					if(pin == sensor.getOriginalPin() && address == sensor.getOriginalAddress()) {
						returnValue = true;
					}
				}
			}
			
			// PU1
			if(sensor.getSensorType().equals("P")) {
				if(sensor.getOriginalPulseOnPin() != null && sensor.getOriginalPulseOnPin() > 0) {
					if(pin == sensor.getOriginalPulseOnPin() && address == sensor.getOriginalPulseOnAddress()) {
						returnValue = true;
					}
				}
			}
			// S2P2
			if(sensor.getSensorType().equals("6")) {
				if(sensor.getOriginalSensor2Pin() != null && sensor.getOriginalSensor2Pin() > 0) {
					if(pin == sensor.getOriginalSensor2Pin() && address == sensor.getOriginalSensor2Address()) {
						returnValue = true;
					}
				}
			}
		}
		
		return returnValue;
	}
	
	/**
	 * Maps a drawable resource id to one letter, with the plain and power variants sharing a
	 * letter; any other id, including 0, gives "G".
	 */
	private String getColor(int color) {
		String returnColor = "G";
		
		if(color == R.drawable.dot_blue || color == R.drawable.dot_blue_power) {
			returnColor = "B";
		} else if(color == R.drawable.dot_green || color == R.drawable.dot_green_power) {
			returnColor = "E";
		} else if(color == R.drawable.dot_red || color == R.drawable.dot_red_power) {
			returnColor = "R";
		} else if(color == R.drawable.dot_yellow || color == R.drawable.dot_yellow_power) {
			returnColor = "Y";
		}
		
		return returnColor;
	}
}
