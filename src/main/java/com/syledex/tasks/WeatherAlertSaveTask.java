/*
 * Sends the alert string given at construction to the security system's /saveWeatherAlerts path
 * behind a progress dialog. The save counts as successful only when the reply contains "ok" in any
 * letter case. onPostExecute then calls saveComplete, and otherwise shows a communication error.
 * In both cases the dialog is dismissed.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.WeatherAlertSettingFragment;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.HashMap;
import java.util.Locale;

public class WeatherAlertSaveTask extends AsyncTask<String, String, String> {

	private boolean isError = false;
	private WeatherAlertSettingFragment fragment;
	private ProgressDialog myPd_ring=null;
	private String alerts;

	public WeatherAlertSaveTask(WeatherAlertSettingFragment act, String alerts){
		this.fragment = act;
		this.alerts = alerts;
	}

	@Override
	protected String doInBackground(String... params) {
		isError = true;
		HashMap<String,String> postData = new HashMap<String,String>();
		postData.put("alerts", alerts);
		// The f and l fields are always sent as "X" alongside the alerts.
		postData.put("f", "X");
		postData.put("l", "X");
		String est = downloadData("/saveWeatherAlerts", postData);
		// Locale.ENGLISH keeps lowercasing independent of the device language; "OK" and "Ok" both
		// pass, while a null reply or one without "ok" stays an error.
		if(est != null && (est.toLowerCase(Locale.ENGLISH).contains("ok"))){
			isError = false;
		}

		return est;
	}

	@Override
	protected void onPreExecute() {
		myPd_ring = new ProgressDialog(fragment.getActivity());
	    myPd_ring.setCanceledOnTouchOutside(false);
		myPd_ring.setMessage("Saving weather alert settings. Please wait.");
		myPd_ring.show();
	}

	@Override
	protected void onPostExecute(String data) {
		
		// On failure the fragment is left open and saveComplete is not called, so the user can
		// retry.
		if(isError){
			Utilities util = new Utilities();
			util.alert(fragment.getActivity(), "There was an error communicating with your security network. Please check all connections and try again.");
			
		}else{
			fragment.saveComplete();
		}
		
		if (myPd_ring.isShowing()){
			myPd_ring.dismiss();
		}
	}

	private String downloadData(String data_url, HashMap<String, String> postData){
		NetworkUtils netUtils = new NetworkUtils();	
		return netUtils.downloadArduinoData(data_url, fragment.getActivity(), postData);
	}

}
