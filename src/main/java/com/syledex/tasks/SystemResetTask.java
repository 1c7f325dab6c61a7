/*
 * Sends a reset command to the security network and then closes the given activity. The command is
 * "q=reset", posted to the empty service path. The reply is not checked and no dialog or alert is
 * shown, so the activity finishes whether or not the request succeeded.
 */
package com.syledex.tasks;

import android.app.Activity;
import android.os.AsyncTask;

import com.syledex.utilities.NetworkUtils;

import java.util.HashMap;

public class SystemResetTask extends AsyncTask<String, String, String>
{
	private Activity activity = null;
	
	/*************************************************************************
	 * Constructor
	 * ***********************************************************************
	 */
	
	public SystemResetTask(Activity a)
	{
		activity = a;
	}
	
	
	/*************************************************************************
	 * System Methods
	 * ***********************************************************************
	 */
	
	@Override
 	protected String doInBackground(String... arg0)
	{
		String result = "";
		
		// Send command to server
		HashMap<String, String> postList = new HashMap<String, String>();
		postList.put("q", "reset");
				
		result = downloadData("", postList);
		
		// The reply, possibly null, is passed to onPostExecute, which ignores it.
		return result;
	}
	
	@Override
	protected void onPreExecute() { }
	
	/**
	 * This runs on the UI thread once the request has returned, so the activity closes only after
	 * the command has been sent.
	 */
	@Override
	protected void onPostExecute(String result)
	{
		// Close activity
		activity.finish();
	}

	
	/*************************************************************************
	 * Utility Methods
	 * ***********************************************************************
	 */
	
	private String downloadData(String servicePath, HashMap<String, String> params)
	{
		NetworkUtils nu = new NetworkUtils();
		return nu.downloadArduinoData(servicePath, activity, params);
	}

}
