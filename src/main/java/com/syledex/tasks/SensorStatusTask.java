/*
 * Fetches sensor status from the security network in the background and hands it to
 * SecuritySensorsFragment.processStatusResults together with an error flag. The request posts
 * "q=sensor_status" to the empty service path through NetworkUtils.downloadArduinoData, and no
 * progress dialog is shown.
 */
package com.syledex.tasks;

import android.os.AsyncTask;

import com.syledex.content.SecuritySensorsFragment;
import com.syledex.utilities.NetworkUtils;

import java.util.HashMap;

public class SensorStatusTask extends AsyncTask<String, String, String>
{
	private SecuritySensorsFragment fragment = null;
	private boolean isError = false;
	
	/*************************************************************************
	 * Constructor
	 * ***********************************************************************
	 */
	
	// Used by SecuritySensorsFragment.java
	public SensorStatusTask(SecuritySensorsFragment f)
	{
		fragment = f;
	}
	
	
	/*************************************************************************
	 * System Methods
	 * ***********************************************************************
	 */
	
	@Override
	protected String doInBackground(String... params)
	{
		isError = false;
	
		// Get sensor status from server
		HashMap<String, String> postList = new HashMap<String, String>();
		postList.put("q", "sensor_status");
		
		String result = downloadData("", postList);
		// Only a null reply counts as an error; any non-null text, even an empty one, is passed on
		// for the fragment to parse.
		if (result == null)
			isError = true;
		
		return result;
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		// This runs on the UI thread, so the fragment can update its views directly from result
		// and isError.
		fragment.processStatusResults(result, isError);
	}

	
	/*************************************************************************
	 * Utility Methods
	 * ***********************************************************************
	 */
	
	private String downloadData(String servicePath, HashMap<String, String> params)
	{
		NetworkUtils nu = new NetworkUtils();
		return nu.downloadArduinoData(servicePath, fragment.getActivity(), params);
	}

}
