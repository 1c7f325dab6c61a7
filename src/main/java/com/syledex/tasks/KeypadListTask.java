/*
 * Loads in one background pass everything the keypad setup screen needs: the keypads with their
 * function slots, the garage door and device choices, and whether any siren is configured. The
 * endpoints are queried in turn. Each step after the keypad list runs only while isError is still
 * false, so a failure there skips the remaining downloads. The results live in fields that
 * doInBackground writes and onPostExecute reads. onPostExecute passes them to
 * fragment.updateKeypadList together with the error flag and does not use the returned string.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.KeypadSetupFragment;
import com.syledex.objects.Keypad;
import com.syledex.objects.KeypadFunction;
import com.syledex.objects.Sensor;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class KeypadListTask extends AsyncTask<String, String, String>
{
	private KeypadSetupFragment fragment;

	private ProgressDialog myPd_ring = null;
	private boolean isError = false;
	/**
	 * Becomes true when the alarm list holds at least one entry with three or four fields;
	 * doInBackground resets it at the start of each run.
	 */
	private boolean sirensAvailable = false;
	private ArrayList<Keypad> keypads = null;
	private ArrayList<Sensor> sensors = null;

	public KeypadListTask(KeypadSetupFragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	protected String doInBackground(String... urls)
	{
		// The lists are created before any download, so onPostExecute hands the fragment empty but
		// non-null lists even when the first request fails.
		keypads = new ArrayList<Keypad>();
		sensors = new ArrayList<Sensor>();

		sirensAvailable = false;
		isError = false;

		
		String data = this.downloadData("/getKeypads", null);
		if (data != null)
		{
			// Keypad records are separated by "~". A reply with no "~" at all, even one that holds
			// a single record, yields no keypads and no error.
			if (data.contains("~"))
			{
				String[] keypadData = data.split("~");
				for (String entry : keypadData)
				{
					if (entry.trim().length() > 0)
					{
						if (entry.contains(","))
						{
							String[] keyData = entry.trim().split(",");
							// Each record must be "address,chimes,description", for example
							// "12,3,Front door". A record whose description holds a comma splits
							// into more than three fields and is skipped.
							if (keyData.length == 3)
							{
								int chimes = Integer.parseInt(keyData[1].trim());
								
								Keypad keypad = new Keypad();
								keypad.setAddress(Integer.parseInt(keyData[0].trim()));
								keypad.setOriginalAddress(Integer.parseInt(keyData[0].trim()));
								// chimes is a two-bit code: 1 gives chimes only, 2 alerts only, 3
								// both, and any other value neither. For example, "12,2,Hall"
								// gives playChimes false and playAlerts true.
								keypad.setPlayChimes(chimes == 1 || chimes == 3 ? true : false);
								keypad.setPlayAlerts(chimes == 2 || chimes == 3 ? true : false);
								keypad.setDescription(keyData[2].trim());
								
								HashMap<String,String> postData = new HashMap<String,String>();
								postData.put("a", Integer.toString(keypad.getAddress()));
								
								// This is one extra request per keypad, so the number of calls
								// grows with the number of keypads.
								String functions = this.downloadData("/getKeyFunctions", postData);
								if (functions != null)
								{
									if (functions.trim().length() > 0)
									{
										// Function entries are separated by "_". Each has exactly
										// 9 characters: the slot 1 to 4, the action, the pin flag,
										// a five-character device id and the on/off action. For
										// example, "210AB12C1" gives slot 2, action 1, no pin,
										// device "AB12C" and on/off 1.
										String[] keyFunc = functions.split("_");
										for (String func : keyFunc)
										{
											if (func.trim().length() == 9)
											{
												int function = Integer.parseInt(func.trim().substring(0, 1));
												if (function == 1 || function == 2 || function == 3 || function == 4)
												{
													KeypadFunction kFunc = new KeypadFunction();
													kFunc.setFunction(function);
													kFunc.setAction(Integer.parseInt(func.trim().substring(1,2)));
													kFunc.setPinRequired(Integer.parseInt(func.trim().substring(2,3)) == 1 ? true : false);
													// The device id is kept only when its five
													// characters have no blanks at either end; a padded
													// id such as "AB   " becomes null.
													kFunc.setDeviceID(func.trim().substring(3, 8).trim().length() == 5 ? func.trim().substring(3, 8).trim() : null);
													kFunc.setOnOffAction(Integer.parseInt(func.trim().substring(8,9)));
													
													if (function == 1) keypad.setFunction1(kFunc);
													else if (function == 2) keypad.setFunction2(kFunc);
													else if (function == 3) keypad.setFunction3(kFunc);
													else keypad.setFunction4(kFunc);
												}
											}
										}
									}

									// The keypad is added only when its function request returned
									// a reply. Slots missing from that reply keep whatever Keypad
									// holds by default.
									keypads.add(keypad);
								}
								else
								{
									// A failed function request drops this keypad and marks the
									// run as failed. The loop still goes on to request functions
									// for the keypads that follow.
									isError = true;
								}
							}
						}
					}
				}
			}
		}
		else
		{
			isError = true;
		}
		
		if (isError == false)
		{
			String sensorData = this.downloadData("/getSensors", null);
			if (sensorData != null)
			{
				for (String entry : sensorData.split("~"))
				{
					if (entry.contains(","))
					{
						String[] items = entry.split(",");
						// Sensor fields are used by position: 0 is the id, 2 the title, 3 the type
						// and 7 the wiring code. Only type "6" entries are offered, listed as
						// "Garage Door".
						String senType = items[3].trim();
						if (senType.equals("6"))
						{
							String s5 = items[7].trim();
							String[] sp5 = s5.split("-");
							Integer bank = sp5[0].substring(2,4).equals("00") ? null : Integer.parseInt(sp5[0].substring(2, 4));
							Integer line = bank == null ? null : Integer.parseInt(sp5[0].substring(0, 2));

							if (bank != null && line != null)
							{
								if (bank.intValue() > 0)
								{
									Sensor sensor = new Sensor();
									sensor.setId(items[0].trim());
									sensor.setTitle(items[2].trim());
									sensor.setSensorType("Garage Door");
									
									sensors.add(sensor);
								}
							}
						}
					}
				}
			}
			else
			{
				isError = true;
			}
		}

		if (isError == false)
		{
			String devData = this.downloadData("/getDevSensors", null);
			if (devData != null)
			{
				for (String entry : devData.split("~"))
				{
					if (entry.contains(","))
					{
						String[] items = entry.split(",");
					
						Sensor sensor = new Sensor();
						sensor.setId(items[0].trim());
						sensor.setTitle(items[2].trim());
						// Type "T" is shown as "Relay Toggle"; every other type is treated as
						// "Pulse".
						sensor.setSensorType(items[3].trim().equals("T") ? "Relay Toggle" : "Pulse");
						
						// Fields 5, 6 and 7 are three wiring codes in the same line/bank layout as
						// the sensor code above. Only their banks take part in the test below.
						String s5 = items[5].trim();
						String[] sp5 = s5.split("-");
						Integer bank = sp5[0].substring(2,4).equals("00") ? null : Integer.parseInt(sp5[0].substring(2, 4));
						
						String s6 = items[6].trim();
						String[] sp6 = s6.split("-");
						Integer bankOn = sp6[0].substring(2,4).equals("00") ? null : Integer.parseInt(sp6[0].substring(2, 4));
						Integer lineOn = bankOn == null ? null : Integer.parseInt(sp6[0].substring(0, 2));
						
						String s7 = items[7].trim();
						String[] sp7 = s7.split("-");
						Integer bankOff = sp7[0].substring(2,4).equals("00") ? null : Integer.parseInt(sp7[0].substring(2, 4));
						Integer lineOff = bankOff == null ? null : Integer.parseInt(sp7[0].substring(0, 2));
						
						// A pulse device with no bank in its main code but with both an on bank
						// and an off bank becomes two choices. For example, id "D1" titled "Gate"
						// becomes "D1-1" "Gate - Turn On" plus "D1-0" "Gate - Turn Off";
						// KeypadUpdateTask strips these suffixes again before saving.
						if (sensor.getSensorType().equals("Pulse") && bankOn != null && bankOn.intValue() > 0 && bank == null && bankOff != null && bankOff.intValue() > 0)
						{
							sensor.setTitle(sensor.getTitle() + " - Turn On");
							sensor.setId(sensor.getId() + "-1");

							Sensor sensor2 = new Sensor();
							sensor2.setId(sensor.getId().replace("-1", "-0"));
							sensor2.setTitle(sensor.getTitle().replace(" - Turn On", " - Turn Off"));
							sensor2.setSensorType("Pulse");
							// The "Turn Off" entry is added before the "Turn On" entry, so it
							// comes first in the list.
							sensors.add(sensor2);
						}
						
						sensors.add(sensor);
					}
				}
			}
			else
			{
				isError = true;
			}
		}

		if (isError == false)
		{
			String alarmData = this.downloadData("/getAlarms", null);
			// A null or empty alarm reply leaves sirensAvailable false without setting an error.
			// As with the keypads, a reply with no "~" also counts as no sirens.
			if (alarmData != null && alarmData.trim().length() > 0)
			{
				if (alarmData.contains("~"))
				{
					for (String entry : alarmData.split("~"))
					{
						if (entry.trim().length() > 0)
						{
							String[] items = entry.split(",");
							if (items.length == 3 || items.length == 4)
							{
								sirensAvailable = true;
								break;
							}
						}
					}
				}
			}
		}

		// This returns the raw keypad reply, which onPostExecute ignores.
		return data;
	}

	@Override
	protected void onPreExecute()
	{
		myPd_ring = new ProgressDialog(fragment.getActivity());
		myPd_ring.setCanceledOnTouchOutside(false);
		myPd_ring.setMessage("Retrieving keypad information. Please wait.");
		myPd_ring.show();
	}

	@Override
	protected void onPostExecute(String result)
	{
		if (isError)
		{
			Utilities utilities = new Utilities();
			utilities.alert(fragment.getActivity(), "There was an error communicating with your security network. Please check all connections and try again.");
		}

		// The fragment gets the lists even on error, and they may be partly filled at that point.
		fragment.updateKeypadList(keypads, sensors, sirensAvailable, isError);

		if (myPd_ring.isShowing()) myPd_ring.dismiss();
	}

	private String downloadData(String path, HashMap<String,String>postData)
	{
		NetworkUtils networkUtils = new NetworkUtils();

		return networkUtils.downloadArduinoData(path, fragment.getActivity(), postData);
	}
}
