/*
 * Deletes one temperature sensor on the device by its ID in the background. On success it stops
 * the fragment's timer and has the fragment reload the sensor data; on failure it shows a
 * communication alert.
 */
package com.syledex.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.TemperatureFragment;
import com.syledex.objects.TemperatureSensor;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.HashMap;

public class TemperatureSensorDeleteTask  extends AsyncTask<String, String, String>{
	private TemperatureFragment fragment;
	private boolean isError = false;
	private ProgressDialog myPd_ring=null;
	private TemperatureSensor sensor;
	private AlertDialog dialog;
	
	public TemperatureSensorDeleteTask(TemperatureSensor sensor, AlertDialog dialog, TemperatureFragment fragment) {
		this.sensor = sensor;
		this.dialog = dialog;
		this.fragment = fragment;
	}

	@Override
	protected String doInBackground(String... params) {
		isError=false;
		
		HashMap<String, String> parameters = new HashMap<String, String>();
		// The sensor's ID is the only parameter sent.
		parameters.put("id", sensor.getID());
		
		String response = downloadData("/deleteTempSensor", parameters);

		// Unlike the save task, only a reply exactly equal to ok counts as success.
		if (response == null || !response.equals("ok")){
			isError = true;				
		}

		return response;			
	}

	@Override
	protected void onPreExecute(){
		myPd_ring = new ProgressDialog(fragment.getActivity());        		
		myPd_ring.setCanceledOnTouchOutside(false);
		myPd_ring.setMessage("Deleting temperature sensor. Please wait.");
		myPd_ring.show();	    
	}

	@Override
	protected void onPostExecute(String result){
		if (isError){
			Utilities utilities = new Utilities();
			utilities.alert(fragment.getActivity(), "There was an error communicating with your security network. Please check all connections and try again.");
		}else{
			fragment.killTimer();
			fragment.retrieveTemperatureData();
		}
		
		if(myPd_ring.isShowing()){
			myPd_ring.dismiss();
		} 
		
		// The dialog passed in by the caller is dismissed whether or not the delete succeeded,
		// after the progress dialog.
		dialog.dismiss();
	}

	private String downloadData(String path, HashMap<String,String> parameters){
		NetworkUtils networkUtils = new NetworkUtils();
		return networkUtils.downloadArduinoData(path, fragment.getActivity(), parameters);
	}
}
