/*
 * Loads weather alert settings from the security system in the background behind a progress
 * dialog. doInBackground requests the /getWeatherAlerts path with no post data and counts only a
 * missing reply as an error. onPostExecute then either alerts the user and pops the fragment or
 * passes the reply to updateAlerts. In every case it dismisses the dialog and stops the fragment's
 * refresh indicator.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.WeatherAlertSettingFragment;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.HashMap;

public class WeatherAlertRetrieveTask extends AsyncTask<String, String, String> {

	private boolean isError = false;
	private WeatherAlertSettingFragment fragment;
	private ProgressDialog myPd_ring=null;

	public WeatherAlertRetrieveTask(WeatherAlertSettingFragment act){
		this.fragment = act;
	}

	@Override
	protected String doInBackground(String... params) {
		// Starts as an error, so only a non-null reply clears it; any reply, even an empty one,
		// counts as success.
		isError = true;
		String est = downloadData("/getWeatherAlerts", null);
		if(est != null){
			isError = false;
		}

		return est;
	}

	@Override
	protected void onPreExecute() {
		myPd_ring = new ProgressDialog(fragment.getActivity());
	    myPd_ring.setCanceledOnTouchOutside(false);
		myPd_ring.setMessage("Retrieving weather alert settings. Please wait.");
		myPd_ring.show();
	}

	@Override
	protected void onPostExecute(String data) {
		
		if(isError){
			Utilities util = new Utilities();
			util.alert(fragment.getActivity(), "There was an error communicating with your security network. Please check all connections and try again.");
			fragment.popBack();
			
		}else{
			fragment.updateAlerts(data);	
		}
		
		if (myPd_ring.isShowing()){
			myPd_ring.dismiss();
		}
		// Runs after both branches, so the refresh indicator stops even when the fragment has just
		// been popped.
		fragment.stopRefreshing();
	}

	private String downloadData(String data_url, HashMap<String, String> postData){
		NetworkUtils netUtils = new NetworkUtils();	
		return netUtils.downloadArduinoData(data_url, fragment.getActivity(), postData);
	}

}
