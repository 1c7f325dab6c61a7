/*
 * Fetches the sensor list or the device list from the security network on a background thread. It
 * parses each comma-separated line into a Sensor, groups the sensors by room, by type or into one
 * group, and orders each group. doInBackground leaves its results in the task's fields (roomItems,
 * sensorTypeItems, roomList, adapter and the flags), and onPostExecute reads them on the UI thread
 * to set the adapter or to report no data or an error. onPreExecute must create the progress
 * dialog first, because onProgressUpdate and onPostExecute use it without a null check. A
 * per-group order saved through Persistence decides sensor order when one exists; otherwise the
 * comparator's alphabetical mode is used.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.widget.ExpandableListView;

import com.syledex.R;
import com.syledex.adapters.SensorExpandableListAdapter;
import com.syledex.comparators.SensorComparator;
import com.syledex.content.SecuritySensorsFragment;
import com.syledex.objects.Room;
import com.syledex.objects.Sensor;
import com.syledex.objects.SensorType;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Persistence;
import com.syledex.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class SecuritySensorTask extends AsyncTask<String, String, String> {
	
	/**
	 * Created in onPreExecute; the progress and completion callbacks rely on it being non-null.
	 */
	private ProgressDialog myPd_ring = null;
	private SecuritySensorsFragment fragment;
	private ExpandableListView expandableList;
	/**
	 * Set true at the start of doInBackground and cleared only after a non-null response has been
	 * processed, so a failed download ends in the error alert.
	 */
	private boolean isError = false;
	private boolean isSecurityList = false;
	private boolean sensorsFound = false;
	/**
	 * 0 groups by room, and 1 groups by sensor type for the security list only. Any other value,
	 * or 1 for the device list, puts every sensor into one group.
	 */
	private int sensorGrouping;
	private SensorExpandableListAdapter adapter;
	/**
	 * Only the list matching the chosen grouping is filled; onPostExecute expands the first group
	 * when either list holds exactly one entry.
	 */
	private ArrayList<Room> roomItems = new ArrayList<Room>();
	private ArrayList<SensorType> sensorTypeItems = new ArrayList<SensorType>();
	/**
	 * Distinct room titles in first-seen order, collected under every grouping and passed to the
	 * fragment on success.
	 */
	private ArrayList<String> roomList = new ArrayList<String>();
	/**
	 * Becomes true as soon as any parsed line carries the optional third-party field, and is
	 * reported to the fragment on every outcome.
	 */
	private boolean allowThirdPartyEdit = false;

	public SecuritySensorTask(SecuritySensorsFragment securitySensorsFragment, ExpandableListView expandableList, int sensorGrouping, boolean isSecurityList) {
		fragment = securitySensorsFragment;
		this.expandableList = expandableList;
		this.sensorGrouping = sensorGrouping;
		this.isSecurityList = isSecurityList;
	}

	protected String doInBackground(String... arg0) {
		// Assume failure until the response has been parsed; a null download leaves this set and
		// the method returns null.
		isError = true;
		Persistence persistence = new Persistence();
		NetworkUtils networkUtils = new NetworkUtils();
		publishProgress("Loading from host " + networkUtils.getAddressInfo(fragment.getActivity()).getDomain() + "...");
		HashMap<String, String> postData = new HashMap<String, String>();
		String result = null;
		// The query value selects which list the host returns; later parsing branches on the same
		// flag because the two lists lay out fields 8 to 11 differently.
		if (isSecurityList) {
			postData.put("q", "sensor_list");
		} else {
			postData.put("q", "device_list");
		}
		// A null result means the download failed, while an empty string means the host answered
		// with no entries.
		result = downloadData("", postData, "\n");
		if (result != null) {
			publishProgress("Processing results. Please wait...");
			String[] resultLines = result.split("\n");
			ArrayList<Room> rooms = new ArrayList<Room>();
			ArrayList<SensorType> sensorTypes = new ArrayList<SensorType>();
			String currentLine;
			// A device with no sensors answers an empty list. sensorsFound is still set when no
			// line passes the field count check below.
			if (result.length() > 0) {
				sensorsFound = true;
				for (int i = 0; i < resultLines.length; i++) {
					currentLine = resultLines[i];
					String[] parts = currentLine.split(",");
					// lines with any other field count are skipped
					if (parts.length == 10 || parts.length == 11 || parts.length == 12) {
						// Field layout: 0 is the id, 1 the room, 2 the title, 3 the type code, 4
						// the thumbnail file name, 5 to 7 packed pin groups, and 8 onward differ
						// between the sensor and device lists.
						Sensor sensor = new Sensor();
						sensor.setId(parts[0].trim());
						sensor.setRoom(parts[1].trim());
						sensor.setTitle(parts[2].trim());
						sensor.setSensorType(parts[3].trim());
						
						// The thumbnail URL is set only when a file name is present and the device
						// reports internet access; otherwise it stays unset.
						if (parts[4].trim().length() > 0 && networkUtils.isInternetConnected(fragment.getActivity())) {
							sensor.setThumbnailUrl("http://www.thumbhost.example/images/thumbnails/" + parts[4].trim());
						}

						// Field 5 is read by fixed offsets: chars 0-1 address, 2-3 pin, 5-19 IP,
						// 21 a single trigger digit and 23-24 the normal state, so it must be at
						// least 25 characters or substring throws. Address and pin both become
						// null when the pin digits are "00", whatever the address digits hold. For
						// example, "07" then "12" gives address 7 and pin 12, while "07" then "00"
						// gives null for both. An all-zero IP becomes null.
						sensor.setAddress(!parts[5].substring(2, 4).equals("00") ? Integer.parseInt(parts[5].substring(0, 2)) : null);
						sensor.setPin(!parts[5].substring(2, 4).equals("00") ? Integer.parseInt(parts[5].substring(2, 4)) : null);
						sensor.setIP(!parts[5].substring(5, 20).equals("000.000.000.000") ? parts[5].substring(5, 20) : null);
						sensor.setPinHighLowTriggered(Integer.parseInt(parts[5].substring(21, 22)));
						sensor.setPinNormalState(parts[5].substring(23, 25));
						sensor.setOriginalPin(sensor.getPin());
						sensor.setOriginalAddress(sensor.getAddress());

						// Field 6 uses the same offsets as field 5. For type "P" it fills the
						// pulse-off slot, and for any other type it fills a second sensor slot.
						// Only types other than "T" and "P" read chars 23-24 here, so those lines
						// need field 6 to be at least 25 characters and the others at least 22.
						if (sensor.getSensorType().equals("P")) { // power sensor
							sensor.setPulseOffAddress(!parts[6].substring(2, 4).equals("00") ? Integer.parseInt(parts[6].substring(0, 2)) : null);
							sensor.setPulseOffPin(!parts[6].substring(2, 4).equals("00") ? Integer.parseInt(parts[6].substring(2, 4)) : null);
							sensor.setPulseOffIP(!parts[6].substring(5, 20).equals("000.000.000.000") ? parts[6].substring(5, 20) : null);
							sensor.setPulseOffHighLowTriggered(Integer.parseInt(parts[6].substring(21, 22)));
							sensor.setOriginalPulseOffPin(sensor.getPulseOffPin());
							sensor.setOriginalPulseOffAddress(sensor.getPulseOffAddress());
						} else {
							sensor.setSensor2Address(!parts[6].substring(2, 4).equals("00") ? Integer.parseInt(parts[6].substring(0, 2)) : null);
							sensor.setSensor2Pin(!parts[6].substring(2, 4).equals("00") ? Integer.parseInt(parts[6].substring(2, 4)) : null);
							sensor.setSensor2IP(!parts[6].substring(5, 20).equals("000.000.000.000") ? parts[6].substring(5, 20) : null);
							sensor.setSensor2HighLowTriggered(Integer.parseInt(parts[6].substring(21, 22)));
							if (!sensor.getSensorType().equals("T")) {
								sensor.setSensor2NormalState(parts[6].substring(23, 25));
							}
							sensor.setOriginalSensor2Pin(sensor.getSensor2Pin());
							sensor.setOriginalSensor2Address(sensor.getSensor2Address());
						}

						// Field 7 always fills the pulse-on slot and needs at least 22 characters.
						sensor.setPulseOnAddress(!parts[7].substring(2, 4).equals("00") ? Integer.parseInt(parts[7].substring(0, 2)) : null);
						sensor.setPulseOnPin(!parts[7].substring(2, 4).equals("00") ? Integer.parseInt(parts[7].substring(2, 4)) : null);
						sensor.setPulseOnIP(!parts[7].substring(5, 20).equals("000.000.000.000") ? parts[7].substring(5, 20) : null);
						sensor.setPulseOnHighLowTriggered(Integer.parseInt(parts[7].substring(21, 22)));
						sensor.setOriginalPulseOnPin(sensor.getPulseOnPin());
						sensor.setOriginalPulseOnAddress(sensor.getPulseOnAddress());
						
						if (isSecurityList) {
							// State mapping: "O" gives 1, "M" gives 3 and anything else gives 0.
							sensor.setSensorState(parts[8].trim().equals("O") ? 1 : parts[8].trim().equals("M") ? 3 : 0);
							// A sensor with neither a pulse-on IP nor a pulse-on pin gets the
							// plain dots; any pulse-on target switches both colors to the power
							// variants.
							if (sensor.getPulseOnIP() == null && sensor.getPulseOnPin() == null) {
								sensor.setColorOn(R.drawable.dot_red);
								sensor.setColorOff(R.drawable.dot_green);
							} else {
								sensor.setColorOn(R.drawable.dot_red_power);
								sensor.setColorOff(R.drawable.dot_green_power);								
							}
							sensor.setThirdPartyEnabled(false);
							if (parts.length >= 11) { // has third party access field (only for sensors)
								allowThirdPartyEdit = true;
								// Compared untrimmed, so only a field exactly equal to "0" enables
								// third-party access.
								sensor.setThirdPartyEnabled(parts[10].equals("0"));
							}
						} else {
							// For devices, field 8 holds an on code and an off code separated by
							// "!", and both halves are required or colors[1] throws. The codes R,
							// G, B, E and Y map to red, grey, blue, green and yellow, and an
							// unknown code leaves that color unset. Types "T" and "P" use the
							// power variants.
							String[] colors = parts[8].trim().split("!");
							if (colors[0].equals("R"))
								sensor.setColorOn(sensor.getSensorType().equals("T") || sensor.getSensorType().equals("P") ? R.drawable.dot_red_power : R.drawable.dot_red);
							if (colors[0].equals("G"))
								sensor.setColorOn(sensor.getSensorType().equals("T") || sensor.getSensorType().equals("P") ? R.drawable.dot_grey_power : R.drawable.dot_grey);
							if (colors[0].equals("B"))
								sensor.setColorOn(sensor.getSensorType().equals("T") || sensor.getSensorType().equals("P") ? R.drawable.dot_blue_power : R.drawable.dot_blue);
							if (colors[0].equals("E"))
								sensor.setColorOn(sensor.getSensorType().equals("T") || sensor.getSensorType().equals("P") ? R.drawable.dot_green_power : R.drawable.dot_green);
							if (colors[0].equals("Y"))
								sensor.setColorOn(sensor.getSensorType().equals("T") || sensor.getSensorType().equals("P") ? R.drawable.dot_yellow_power : R.drawable.dot_yellow);
							if (colors[1].equals("R"))
								sensor.setColorOff(sensor.getSensorType().equals("T") || sensor.getSensorType().equals("P") ? R.drawable.dot_red_power : R.drawable.dot_red);
							if (colors[1].equals("G"))
								sensor.setColorOff(sensor.getSensorType().equals("T") || sensor.getSensorType().equals("P") ? R.drawable.dot_grey_power : R.drawable.dot_grey);
							if (colors[1].equals("B"))
								sensor.setColorOff(sensor.getSensorType().equals("T") || sensor.getSensorType().equals("P") ? R.drawable.dot_blue_power : R.drawable.dot_blue);
							if (colors[1].equals("E"))
								sensor.setColorOff(sensor.getSensorType().equals("T") || sensor.getSensorType().equals("P") ? R.drawable.dot_green_power : R.drawable.dot_green);
							if (colors[1].equals("Y"))
								sensor.setColorOff(sensor.getSensorType().equals("T") || sensor.getSensorType().equals("P") ? R.drawable.dot_yellow_power : R.drawable.dot_yellow);
							// Device state comes from field 9, using the same O/M mapping as
							// sensors.
							sensor.setSensorState(parts[9].trim().equals("O") ? 1 : parts[9].trim().equals("M") ? 3 : 0);
							// Field 10 must parse as an integer, so device lines need at least 11
							// fields. For example, "45" sets a timer with 45 minutes left, and "0"
							// or a negative value clears it.
							int timeLeft = Integer.parseInt(parts[10].trim());
							if (timeLeft > 0) {
								sensor.setTimerSet(true);
								sensor.setTimerLeftMins(timeLeft);
							} else {
								sensor.setTimerSet(false);
								sensor.setTimerLeftMins(null);
							}
							sensor.setThirdPartyEnabled(false);
							if (parts.length >= 12) { // has third party access field (only for devices)
								allowThirdPartyEdit = true;
								sensor.setThirdPartyEnabled(parts[11].equals("0"));
							}
						}
						
						// Records the trimmed room title once, in first-seen order, regardless of
						// grouping.
						boolean existsInList = false;
						for (int i2 = 0; i2 < roomList.size(); i2++) {
							if (roomList.get(i2).equals(parts[1].trim())) {
								existsInList = true;
								break;
							}
						}
						if (!existsInList) {
							roomList.add(parts[1].trim());
						}

						// A new room is created only when no existing title matches, so titles
						// stay unique and the loop adds the sensor to at most one room.
						if (sensorGrouping == 0) {
							// Look for room in room list
							boolean roomFound = false;
							for (int j = 0; j < rooms.size(); j++) {
								Room tempRoom = rooms.get(j);
								if (tempRoom.getTitle().equals(parts[1].trim())) {
									tempRoom.AddSensor(sensor);
									roomFound = true;
								}
							}
							if (!roomFound) {
								Room newRoom = new Room();
								newRoom.setTitle(parts[1].trim());
								newRoom.AddSensor(sensor);
								rooms.add(newRoom);
							}
						} else if (sensorGrouping == 1 && isSecurityList) {
							// Groups are keyed on the trimmed type code, and the display title
							// comes from Utilities.getSensorType for that code.
							boolean sensorTypeFound = false;
							for (int j = 0; j < sensorTypes.size(); j++) {
								SensorType tempSensorType = sensorTypes.get(j);
								if (tempSensorType.getID().equals(parts[3].trim())) {
									tempSensorType.AddSensor(sensor);
									sensorTypeFound = true;
								}
							}
							if (!sensorTypeFound) {
								Utilities utilities = new Utilities();
								SensorType newSensorType = new SensorType();
								newSensorType.setID(parts[3].trim());
								newSensorType.setTitle(utilities.getSensorType(parts[3].trim()));
								newSensorType.AddSensor(sensor);
								sensorTypes.add(newSensorType);
							}
						} else {
							// The single group is created for the first parsed sensor, and every
							// later sensor is appended to it.
							if (sensorTypes.size() == 0) {
								SensorType newSensorType = new SensorType();
								newSensorType.setTitle("All " + (isSecurityList ? "Sensors" : "Devices"));
								sensorTypes.add(newSensorType);
							}
							sensorTypes.get(0).AddSensor(sensor);
						}
					}
				}

				if (sensorGrouping == 0) {
					for (int a = 0; a < rooms.size(); a++) {
						// The saved value is a comma-separated list of sensor ids. Only
						// 5-character entries count, and matched sensors are numbered from 1 in
						// saved order, then unmatched ones continue the count in list order. For
						// example, saved "A0002,A0001" with sensors A0001, A0002 and A0003 gives
						// A0002=1, A0001=2, A0003=3. The leftover pass relies on unnumbered
						// sensors reporting 0.
						String sortOrder = persistence.getSavedValue((isSecurityList ? "securitySensors_byRoom_" : "devices_byRoom_") + rooms.get(a).getTitle(), fragment.getActivity());
						if (null != sortOrder && sortOrder.length() > 0) {
							String[] sensorIDsInOrder = sortOrder.split(",");
							int sortIndex = 1;
							for (String sensorIDInOrder : sensorIDsInOrder) {
								if (sensorIDInOrder.length() == 5) {
									for (int b = 0; b < rooms.get(a).getSensors().size(); b++) {
										if (sensorIDInOrder.equals(rooms.get(a).getSensors().get(b).getId())) {
											rooms.get(a).getSensors().get(b).setSortOrder(sortIndex);
											sortIndex++;
											break;
										}
									}
								}
							}
							// for leftovers
							for (int b = 0; b < rooms.get(a).getSensors().size(); b++) {
								if (rooms.get(a).getSensors().get(b).getSortOrder() == 0) {
									rooms.get(a).getSensors().get(b).setSortOrder(sortIndex);
									sortIndex++;
								}
							}
							Collections.sort(rooms.get(a).getSensors(), new com.syledex.comparators.SensorComparator(com.syledex.comparators.SensorComparator.MODE_PERSISTED));
						} else {
							Collections.sort(rooms.get(a).getSensors(), new com.syledex.comparators.SensorComparator(com.syledex.comparators.SensorComparator.MODE_ALPHABETICAL));
						}
					}

					// Copied into the field so onPostExecute can check the group count.
					for (int h = 0; h < rooms.size(); h++) {
						roomItems.add(rooms.get(h));
					}

					adapter = new SensorExpandableListAdapter(this.fragment, roomItems);
				} else if (sensorGrouping == 1) {
					for (int a = 0; a < sensorTypes.size(); a++) {
						// Same numbering as the room case. With the device list and grouping 1,
						// the only group is "All Devices", so its title forms the key.
						String sortOrder = persistence.getSavedValue((isSecurityList ? "securitySensors_bySensorType_" : "devices_bySensorType_") + sensorTypes.get(a).getTitle(), fragment.getActivity());
						if (null != sortOrder && sortOrder.length() > 0) {
							String[] sensorIDsInOrder = sortOrder.split(",");
							int sortIndex = 1;
							for (String sensorIDInOrder : sensorIDsInOrder) {
								if (sensorIDInOrder.length() == 5) {
									for (int b = 0; b < sensorTypes.get(a).getSensors().size(); b++) {
										if (sensorIDInOrder.equals(sensorTypes.get(a).getSensors().get(b).getId())) {
											sensorTypes.get(a).getSensors().get(b).setSortOrder(sortIndex);
											sortIndex++;
											break;
										}
									}
								}
							}
							// for leftovers
							for (int b = 0; b < sensorTypes.get(a).getSensors().size(); b++) {
								if (sensorTypes.get(a).getSensors().get(b).getSortOrder() == 0) {
									sensorTypes.get(a).getSensors().get(b).setSortOrder(sortIndex);
									sortIndex++;
								}
							}
							Collections.sort(sensorTypes.get(a).getSensors(), new com.syledex.comparators.SensorComparator(com.syledex.comparators.SensorComparator.MODE_PERSISTED));
						} else {
							Collections.sort(sensorTypes.get(a).getSensors(), new com.syledex.comparators.SensorComparator(com.syledex.comparators.SensorComparator.MODE_ALPHABETICAL));
						}
					}

					for (int h = 0; h < sensorTypes.size(); h++) {
						sensorTypeItems.add(sensorTypes.get(h));
					}
					
					adapter = new SensorExpandableListAdapter(this.fragment, sensorTypeItems, true);
				} else { // no grouping
					// Size is 1 only if at least one line passed the field count check; otherwise
					// the adapter is built over an empty list.
					if (sensorTypes.size() == 1) {
						String sortOrder = persistence.getSavedValue((isSecurityList ? "securitySensors_noGrouping" : "devices_noGrouping"), fragment.getActivity());
						if (null != sortOrder && sortOrder.length() > 0) {
							String[] sensorIDsInOrder = sortOrder.split(",");
							int sortIndex = 1;
							for (String sensorIDInOrder : sensorIDsInOrder) {
								if (sensorIDInOrder.length() == 5) {
									for (int b = 0; b < sensorTypes.get(0).getSensors().size(); b++) {
										if (sensorIDInOrder.equals(sensorTypes.get(0).getSensors().get(b).getId())) {
											sensorTypes.get(0).getSensors().get(b).setSortOrder(sortIndex);
											sortIndex++;
											break;
										}
									}
								}
							}
							// for leftovers
							for (int b = 0; b < sensorTypes.get(0).getSensors().size(); b++) {
								if (sensorTypes.get(0).getSensors().get(b).getSortOrder() == 0) {
									sensorTypes.get(0).getSensors().get(b).setSortOrder(sortIndex);
									sortIndex++;
								}
							}
							Collections.sort(sensorTypes.get(0).getSensors(), new com.syledex.comparators.SensorComparator(com.syledex.comparators.SensorComparator.MODE_PERSISTED));
						} else {
							Collections.sort(sensorTypes.get(0).getSensors(), new com.syledex.comparators.SensorComparator(com.syledex.comparators.SensorComparator.MODE_ALPHABETICAL));
						}

						sensorTypeItems.add(sensorTypes.get(0));
					}
					adapter = new SensorExpandableListAdapter(this.fragment, sensorTypeItems, true);
				}
				try {
					adapter.setInflater((LayoutInflater) this.fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE));
				} catch (Exception ex1) {
				}
			} else {
				// With isError cleared just below, an empty response makes onPostExecute report no
				// sensors instead of an error.
				this.sensorsFound = false;
			}
			this.isError = false;
		}
		// onPostExecute ignores this value and works from the fields set above.
		return result;
	}

	protected void onProgressUpdate(String... progress) {
		// Only the first message of each update is shown.
		myPd_ring.setMessage(progress[0]);
	}

	protected void onPreExecute() {
		myPd_ring = new ProgressDialog(this.fragment.getActivity());
		myPd_ring.setCanceledOnTouchOutside(false);
		myPd_ring.setMessage("Loading...");
		myPd_ring.show();
	}

	protected void onPostExecute(String result) {
		// Success needs a non-null response with content. An empty response shows the no-sensors
		// state, and a null one shows the error alert.
		if (!isError && sensorsFound) {
			fragment.setRoomList(roomList);
			if (adapter != null) {
				this.expandableList.setAdapter(adapter);
				// roomItems stays empty under the non-room groupings, so checking both lists
				// covers every grouping.
				if (roomItems.size() == 1 || sensorTypeItems.size() == 1) {
					this.expandableList.expandGroup(0);
				}
			}
		} else {
			if (!isError) {
				fragment.noSensorsFound();
			} else {
				new Utilities().alert(this.fragment.getActivity(), "There was an error communicating with your security network. Please check all connections and try again.", "Error Communicating with Network");
			}
		}
		if (myPd_ring.isShowing())
			myPd_ring.dismiss();
		// Runs on every outcome; after a failed download no line was parsed, so false is passed.
		fragment.setAllowThirdPartyEdit(allowThirdPartyEdit);
		fragment.stopRefreshing();
	}

	private String downloadData(String url, HashMap<String, String> postData, String finalDelim) {
		NetworkUtils networkUtils = new NetworkUtils();
		String result = networkUtils.downloadArduinoData(url, this.fragment.getActivity(), postData, finalDelim);
		return result;
	}
}
