/*
 * Fetches the list of temperature sensors from the device, parses each record into a
 * TemperatureSensor and orders the list, either by an order the user saved earlier or
 * alphabetically. It runs without a progress dialog. onPostExecute hands the list and the error
 * flag to the fragment; the list is null after a failed download.
 */
package com.syledex.tasks;

import android.os.AsyncTask;

import com.syledex.comparators.SensorComparator;
import com.syledex.comparators.TemperatureSensorComparator;
import com.syledex.content.TemperatureFragment;
import com.syledex.objects.TemperatureSensor;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Persistence;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class TemperatureRetrieveTask   extends AsyncTask<String, String, String>{
	private TemperatureFragment fragment;
	private boolean isError = false;
	private ArrayList<TemperatureSensor> sensors;
	
	public TemperatureRetrieveTask(TemperatureFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected String doInBackground(String... params) {

		String response =  downloadData("/getTempSensors", null);

		if (response == null){
			isError = true;
		}else{
			sensors = new ArrayList<TemperatureSensor>();
			
			String sensorString[] = response.split("~");
			
			for(String currentSensorString : sensorString){
				// Records are separated by '~' and fields by ','; blank records and records
				// without a comma are skipped.
				if(currentSensorString.trim().length() > 0 && currentSensorString.contains(",")){
					String currentSensorStringSplit[] = currentSensorString.trim().split(",");
					
					String id = currentSensorStringSplit[0];
					// The second field packs two two-digit numbers: for 0207 the address is 2 and
					// the pin is 7.
					int address = Integer.parseInt(currentSensorStringSplit[1].trim().substring(0, 2));
					int pin = Integer.parseInt(currentSensorStringSplit[1].trim().substring(2, 4));
					String description = currentSensorStringSplit[2].replace("_", " ").trim();
					// A blank threshold becomes null, and a plus sign is removed before parsing,
					// so +85 becomes 85.
					Integer minThreshold = currentSensorStringSplit[3].trim().length()  == 0 ? null : Integer.parseInt(currentSensorStringSplit[3].replace("+", "").trim());
					Integer maxThreshold = currentSensorStringSplit[4].trim().length()  == 0 ? null : Integer.parseInt(currentSensorStringSplit[4].replace("+", "").trim());
					boolean alarm = currentSensorStringSplit[5].trim().equals("1");
					boolean sms = currentSensorStringSplit[6].trim().equals("1");
					boolean email = currentSensorStringSplit[7].trim().equals("1");
					Double temperatureF = 0d;		
					Double humidity = 0d;	
					int seconds = 0;
					
					// The reading fields are optional: a missing or unparsable value leaves the
					// temperature, humidity or seconds at 0.
					try{
						temperatureF = Double.parseDouble(currentSensorStringSplit[8].trim());
					} catch (Exception e){}

					try{
						humidity = Double.parseDouble(currentSensorStringSplit[9].trim());
					} catch (Exception e){}
					
					try{
						seconds = Integer.parseInt(currentSensorStringSplit[10].trim());
					} catch (Exception e){}
					
					TemperatureSensor sensor = new TemperatureSensor();
					sensor.setID(id);
					sensor.setAddress(address);
					sensor.setPIN(pin);
					sensor.setDescription(description);
					sensor.setMinThreshold(minThreshold);
					sensor.setMaxThreshold(maxThreshold);
					sensor.setAlarm(alarm);
					sensor.setSMS(sms);
					sensor.setEmail(email);
					sensor.setTemperatureF(temperatureF);
					sensor.setHumidity(humidity);
					sensor.setSeconds(seconds);
					
					sensors.add(sensor);
				}
			}
			
			Persistence persistence = new Persistence();
			// The saved value is a comma-separated list of sensor IDs; only entries exactly five
			// characters long are matched against the sensors.
			String sensorOrder = persistence.getSavedValue("tempSensorsOrder", fragment.getActivity());
			if(sensorOrder != null && sensorOrder.length() > 0){
				String sensorOrderSplit[] = sensorOrder.split(",");
				
				int currentSortOrder = 1;
				
				// Matched sensors are numbered from 1 in the saved order, and then any sensor
				// whose sort order is still 0 is numbered after them in list order; with saved IDs
				// X then Y and sensors W, X, Y, that gives X=1, Y=2, W=3.
				for (String currentSensorOrderString : sensorOrderSplit){
					if(currentSensorOrderString.length() == 5){
						for(int i = 0; i < sensors.size(); i++){
							if(currentSensorOrderString.equals(sensors.get(i).getID())){
								// this is a currently active sensor
								sensors.get(i).setSortOrder(currentSortOrder);
								currentSortOrder++;
								
								break;
							}
						}
					}
				}
				
				for(int i = 0; i < sensors.size(); i++){
					if(sensors.get(i).getSortOrder() == 0){
						sensors.get(i).setSortOrder(currentSortOrder);
						currentSortOrder++;
					}
				}
				
				// The list is sorted with the comparator in its persisted mode once the numbers
				// are assigned; when there is no saved order, its alphabetical mode is used
				// instead.
				Collections.sort(sensors, new TemperatureSensorComparator(SensorComparator.MODE_PERSISTED));				
			}else{
				Collections.sort(sensors, new TemperatureSensorComparator(SensorComparator.MODE_ALPHABETICAL));
			}
		}

		return response;
	}

	@Override
	protected void onPostExecute(String result){
		fragment.processRetrieveResults(sensors, isError);	
	}

	private String downloadData(String path, HashMap<String,String> parameters){
		NetworkUtils networkUtils = new NetworkUtils();
		return networkUtils.downloadArduinoData(path, fragment.getActivity(), parameters);
	}
}
