/*
 * Sends one timer update for a single device, built from hours, minutes, a command code and the
 * device id, then reports through an alert whether it worked. doInBackground posts the request and
 * marks success only when the response contains "ok". onPostExecute chooses the alert text from
 * that flag and dismisses the progress dialog created in onPreExecute.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.SecuritySensorsFragment;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.HashMap;

public class SecuritySensorTimerTask extends AsyncTask<String, String, String> {

	private ProgressDialog myPd_ring = null;
	private int hours = 0;
	private int minutes = 0;
	private int cmd;
	private String id;
	private SecuritySensorsFragment fragment;

	private boolean isError = false;

	public SecuritySensorTimerTask(SecuritySensorsFragment securitySensorsFragment, int hours, int minutes, int cmd, String id) {
		this.hours = hours;
		this.minutes = minutes;
		this.fragment = securitySensorsFragment;
		this.cmd = cmd;
		this.id = id;
	}

	protected String doInBackground(String... arg0) {
		// Assume failure until the response confirms otherwise; a null result keeps the error.
		isError = true;
		HashMap<String, String> postData = new HashMap<String, String>();
		String result = null;
		postData.put("q", "update_timer");
		postData.put("hrs", Integer.toString(hours));
		postData.put("mins", Integer.toString(minutes));
		postData.put("cmd", Integer.toString(cmd));
		postData.put("id", id);
		result = downloadData("", postData);
		// This is a substring match, so "ok" anywhere in the response counts as success.
		if (result != null && result.contains("ok")) { // set timer success
			this.isError = false;
		}
		return result;
	}

	protected void onPreExecute() {
		myPd_ring = new ProgressDialog(this.fragment.getActivity());
		myPd_ring.setCanceledOnTouchOutside(false);
		myPd_ring.setMessage("Loading...");
		myPd_ring.show();
	}

	protected void onPostExecute(String result) {
		Utilities utilities = new Utilities();
		String msg, title;
		// An alert is shown on both outcomes, and the progress dialog is dismissed afterwards.
		if (isError) {
			title = "Error Communicating with Network";
			msg = "There was an error communicating with your security network. Please check all connections and try again.";
		} else {
			title = "Timer Update";
			msg = "The timer for your device has been successfully updated.";
		}
		utilities.alert(this.fragment.getActivity(), msg, title);
		if (myPd_ring.isShowing())
			myPd_ring.dismiss();
	}

	private String downloadData(String url, HashMap<String, String> postData) {
		NetworkUtils networkUtils = new NetworkUtils();
		String result = networkUtils.downloadArduinoData(url, this.fragment.getActivity(), postData);
		return result;
	}
}
