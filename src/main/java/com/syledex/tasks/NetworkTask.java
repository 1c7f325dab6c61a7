/*
 * Posts caller-supplied parameters to the security network as a general request and, on success,
 * notifies a sensors fragment that a rename or a room change has finished. The reRoom flag picks
 * which callback runs. Without a fragment, only the optional spinner and the error alert happen.
 * Any non-null reply counts as success.
 */
package com.syledex.tasks;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.syledex.content.SecuritySensorsFragment;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.HashMap;

public class NetworkTask extends AsyncTask<String, String, String>
{
	private Activity activity;
	private Context context;
	/**
	 * When spinner is false, myPd_ring stays null; onPostExecute checks spinner first so the null
	 * dialog is never touched.
	 */
	private boolean spinner = false;
	private boolean reRoom = false;

	private ProgressDialog myPd_ring = null;
	private boolean isError = false;
	private HashMap<String,String> nameValuePairs;
	
	/////////////////////////////////
	/////////// FRAGMENTS ///////////
	/////////////////////////////////
	private SecuritySensorsFragment securitySensorsFragment = null;
	
	public NetworkTask(HashMap<String,String> nameValuePairs, Activity activity, Context context, boolean spinner, SecuritySensorsFragment securitySensorsFragment)
	{
		this.nameValuePairs = nameValuePairs;
		this.activity = activity;
		this.context = context;
		this.spinner = spinner;
		this.securitySensorsFragment = securitySensorsFragment;
	}

	/**
	 * This matches the other constructor but also sets reRoom; the five-argument form leaves it
	 * false, which selects the rename callback.
	 */
	public NetworkTask(HashMap<String,String> nameValuePairs, Activity activity, Context context, boolean spinner, SecuritySensorsFragment securitySensorsFragment, boolean reRoom)
	{
		this.nameValuePairs = nameValuePairs;
		this.activity = activity;
		this.context = context;
		this.spinner = spinner;
		this.securitySensorsFragment = securitySensorsFragment;
		this.reRoom = reRoom;
	}
	
	@Override
	protected String doInBackground(String... urls)
	{
		isError = true; // this task is a bit different
		
		String data = this.downloadData("", this.nameValuePairs);
		if (data != null)
		{
			isError = false;
		}

		return data;
	}

	@Override
	protected void onPreExecute()
	{
		if (spinner)
		{
			// The dialog is built on context, while the request and the alert use activity.
			myPd_ring = new ProgressDialog(context);
			myPd_ring.setCanceledOnTouchOutside(false);
			myPd_ring.setMessage("Loading...");
			myPd_ring.show();
		}
	}

	@Override
	protected void onPostExecute(String result)
	{
		// The fragment callback runs before the spinner is dismissed.
		if (isError == false && securitySensorsFragment != null)
		{
			if (this.reRoom)
			{
				securitySensorsFragment.onPostReRoomSensor();
			}
			else
			{
				securitySensorsFragment.onPostRenameSensor();
			}
		}

		if (spinner && myPd_ring.isShowing()) myPd_ring.dismiss();

		// The alert needs a non-null context but is shown on activity.
		if (isError && context != null)
		{
			Utilities utilities = new Utilities();
			utilities.alert(activity, "There was an error communicating with your security network. Please check all connections and try again.");
		}
	}

	private String downloadData(String path, HashMap<String,String>postData)
	{
		NetworkUtils networkUtils = new NetworkUtils();

		return networkUtils.downloadArduinoData(path, activity, postData);
	}
}
