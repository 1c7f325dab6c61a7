/*
 * Clears alarms on the security controller by posting the entered PIN in the background while a
 * progress dialog is shown, then either closes the PIN dialog or, for any other reply, stops the
 * alarm thread and reports an invalid PIN.
 */
package com.syledex.tasks;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.MainActivity;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.HashMap;

public class ClearAlarmTask extends AsyncTask<String, String, String> {
	
	private String pin;
	private AlertDialog dialog;
	private Activity activity;
	
	//local fields
	private boolean isError = false;
	private ProgressDialog myPd_ring = null;
	
	
	public ClearAlarmTask(String pin, AlertDialog dialog, Activity activity) {
		
		//inner fields
		this.pin = pin;
		this.dialog = dialog;
		this.activity = activity;
		
		
	}

	@Override
	protected String doInBackground(String... params) {
		// isError starts true so a null reply from downloadData counts as a communication failure;
		// any non-null reply clears it, whatever its text.
		isError = true;
		String returnVal = "";

		//add the data to the param list
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("pin", pin);
		returnVal = downloadData("/clearAlarms", data);
		if (returnVal != null)
			isError = false;
		
		return returnVal;
	}

	@Override
	protected void onPreExecute() {
		//display the wait message
		myPd_ring = new ProgressDialog(activity);
		myPd_ring.setCanceledOnTouchOutside(false);
		myPd_ring.setMessage("Please Wait...");
		myPd_ring.show();
	}

	@Override
	protected void onPostExecute(String result) {
	
		//close any windows and display any authorization issues
		if (!isError) {
			
			// Only an exact "ok" counts as success; any other non-null reply, e.g. "ok " with a
			// trailing space, takes the invalid-PIN branch.
			if (result.equals("ok"))
				dialog.dismiss();
			else {
				//kill the alarm thread
				MainActivity activityMain = (MainActivity)activity;
				activityMain.killAlarmThread();
				
				//show the bad pin message
				Utilities utilities = new Utilities();
				utilities.alert(activity, "Invalid PIN entered.");
			}
		}

		//dismiss the dialog if showing
		if(myPd_ring.isShowing()) 
			myPd_ring.dismiss();
		
	}


	/******************************************************************
	 * 
	 *      PRIVATE METHODS
	 * 
	 ******************************************************************/
	
	private String downloadData(String path, HashMap<String, String> params) {
		NetworkUtils network = new NetworkUtils();
		return network.downloadArduinoData(path, activity, params);
	}

}
