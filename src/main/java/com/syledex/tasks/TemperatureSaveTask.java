/*
 * Saves a new or edited temperature sensor to the device in the background. When the pin or board
 * address is new or changed, it first asks the device whether that pin is reserved. The sensor's
 * settings are sent only if the pin is free and no error has occurred. onPostExecute then shows a
 * pin-in-use or communication alert, or tells the fragment that the update is complete.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.TemperatureEditFragment;
import com.syledex.objects.TemperatureSensor;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.HashMap;

public class TemperatureSaveTask  extends AsyncTask<String, String, String>{
	private TemperatureEditFragment fragment;
	private boolean isError = false, pinError = false;
	private ProgressDialog myPd_ring=null;
	private TemperatureSensor sensor;
	private Integer originalPin = null, originalAddress = null;

	public TemperatureSaveTask(TemperatureEditFragment fragment, TemperatureSensor sensor, Integer originalPin, Integer originalAddress) {
		this.fragment = fragment;
		this.sensor = sensor;
		this.originalPin = originalPin;
		this.originalAddress = originalAddress;
	}

	@Override
	protected String doInBackground(String... params) {
		isError=false;
		pinError=false;
		String response = "";
		
		// A missing or non-positive original pin, a missing original address, or a changed pin or
		// address triggers the reservation check; editing only the description of a sensor on pin
		// 7 of board 2 skips it.
		boolean isPinAddressAlteration = originalPin == null 
				|| originalPin <= 0
				|| originalAddress == null 
				|| originalPin.intValue() != sensor.getPIN().intValue()
				|| originalAddress.intValue() != sensor.getAddress().intValue();
		
		if(isPinAddressAlteration) {
			HashMap<String, String> parameters = new HashMap<String, String>();
		    parameters.put("pin", Integer.toString(sensor.getPIN()));
		    parameters.put("i2c", Integer.toString(sensor.getAddress()));
	
			// check if this pin is available
			response =  downloadData("/isPinReserved", parameters);
			
			if(response == null) {
				isError = true;
			}else {
				// Any 1 character anywhere in the reply counts as the pin being in use.
				if(response.contains("1")){
					// pin is in use
					pinError = true;
				}
			}
		}
		
		if(!isError && !pinError){
			// no errors at this point
			
			HashMap<String, String> parameters = new HashMap<String, String>();
			parameters.put("p", Integer.toString(sensor.getPIN()));
			parameters.put("a", Integer.toString(sensor.getAddress()));
			// Spaces in the description are sent as underscores, the form that the retrieve task
			// turns back into spaces; an empty id is sent for a sensor that has none yet.
			parameters.put("d", sensor.getDescription().replace(" ", "_").trim());
			parameters.put("id", sensor.getID() != null && sensor.getID().length() > 0 ? sensor.getID() : "");
			
			response = downloadData("/updateTempSensor", parameters);

			// The save counts as successful only when the reply is non-null and starts with ok.
			if (response == null || !response.startsWith("ok")){
				isError = true;				
			}
		}
		
		return response;
	}

	@Override
	protected void onPreExecute(){
		myPd_ring = new ProgressDialog(fragment.getActivity());        		
		myPd_ring.setCanceledOnTouchOutside(false);
		myPd_ring.setMessage("Saving sensor. Please wait.");
		myPd_ring.show();	    
	}

	@Override
	protected void onPostExecute(String result){
		Utilities utilities = new Utilities();
		
		if(pinError) {
			// Address 0 is reported as the master board, and any other address as the slave board
			// with that number.
			utilities.alert(fragment.getActivity(), "The pin " + sensor.getPIN() + " is already in use on " + (sensor.getAddress() == 0 ? "the master board" : "slave board " + sensor.getAddress()) + ".");
		}else if (isError){
			utilities.alert(fragment.getActivity(), "There was an error communicating with your security network. Please check all connections and try again.");
		}else{
			fragment.updateComplete();
		}
		
		if(myPd_ring.isShowing()){
			myPd_ring.dismiss();
		} 	
	}

	private String downloadData(String path, HashMap<String,String> parameters){
		NetworkUtils networkUtils = new NetworkUtils();
		return networkUtils.downloadArduinoData(path, fragment.getActivity(), parameters);
	}
}
