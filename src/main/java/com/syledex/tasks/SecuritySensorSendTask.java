/*
 * Sends one command for a sensor id to the controller in the background while a progress dialog is
 * shown. On success it dismisses the dialog the caller passed in. isError starts as true and is
 * cleared only when the request gets a non-null reply; the content of the reply is not checked.
 */
package com.syledex.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.SecuritySensorsFragment;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.HashMap;

public class SecuritySensorSendTask extends AsyncTask<String, String, String> {
	private boolean isError = false;
	private ProgressDialog myPd_ring = null;
	private SecuritySensorsFragment fragment = null;
	private String id = "";
	private String cmd = "";
	private AlertDialog dialog = null;
	
	public SecuritySensorSendTask(SecuritySensorsFragment fragment, String id, String cmd, AlertDialog dialog) {
		this.fragment = fragment;
		this.id = id;
		this.cmd = cmd;
		// May be null; it is dismissed only after a successful send.
		this.dialog = dialog;
	}
	
	@Override
	protected String doInBackground(String... arg0) {
		HashMap<String, String> postData;
		String responseData = "";
		// Failure is the default until a reply arrives.
		isError = true;
		
		postData = new HashMap <String, String>();
		postData.put("q", "send");
		postData.put("id", id);
		postData.put("cmd", cmd);
		responseData = downloadData("", postData);
		
		if(responseData != null) {
			isError = false;
		}
		
		return responseData;
	}

	@Override
	protected void onPreExecute() {
		myPd_ring = new ProgressDialog(fragment.getActivity());
		myPd_ring.setCanceledOnTouchOutside(false);
		myPd_ring.setMessage("Sending pulse command...");
		myPd_ring.show();
	}

	@Override
	protected void onPostExecute(String result) {
		// On error the caller's dialog stays open; the progress dialog is dismissed in both cases.
		if(isError) {
			new Utilities().alert(fragment.getActivity(), "There was an error communicating with your security network. Please check all connections and try again.");
		} else {
			// OK
			if(dialog != null && dialog.isShowing()) {
				dialog.dismiss();
			}
		}
		
		if(myPd_ring.isShowing()) {
			myPd_ring.dismiss();
		}
	}

	private String downloadData(String path, HashMap<String, String> postData) {
		return new NetworkUtils().downloadArduinoData(path, fragment.getActivity(), postData);
	}	
}
