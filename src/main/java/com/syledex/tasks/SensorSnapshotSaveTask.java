/*
 * Saves a sensor's snapshot camera settings to a remote web service in the background. The
 * constructor captures up to four cameras and the delays for cameras two to four. onPreExecute
 * shows a progress dialog, doInBackground posts the settings, and onPostExecute either alerts the
 * user or calls the fragment's saveCompete before closing the dialog. isError is written on the
 * worker thread and read afterwards on the UI thread, so it carries the outcome between the two.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.SecuritySensorsSnapshotFragment;
import com.syledex.objects.SecurityCamera;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class SensorSnapshotSaveTask extends AsyncTask<String, String, String>
{
	private SecuritySensorsSnapshotFragment fragment = null;
	private String sensorID = "";
	private SecurityCamera camera1, camera2, camera3, camera4 = null;
	/**
	 * Only cameras two to four carry a delay; camera one has no matching field, so no "d1" key is
	 * sent.
	 */
	private Integer camera2Delay, camera3Delay, camera4Delay = null;
	private boolean isError = false;
	private ProgressDialog myPd_ring = null;
	
	/*************************************************************************
	 * Constructor
	 * ***********************************************************************
	 */

	// Used by  SecuritySensorsSnapshotFragment.java
	public SensorSnapshotSaveTask(SecuritySensorsSnapshotFragment f, String sensorID, 
							SecurityCamera camera1, SecurityCamera camera2, Integer camera2Delay,
							SecurityCamera camera3, Integer camera3Delay,
							SecurityCamera camera4, Integer camera4Delay)
	{
		fragment = f;
		this.sensorID = sensorID;
		this.camera1 = camera1;
		this.camera2 = camera2;
		this.camera3 = camera3;
		this.camera4 = camera4;
		this.camera2Delay = camera2Delay;
		this.camera3Delay = camera3Delay;
		this.camera4Delay = camera4Delay;
	}

	
	/*************************************************************************
	 * System Methods
	 * ***********************************************************************
	 */
	
	@Override
	protected String doInBackground(String... arg0)
	{
		// Initialize values
		isError = true;
		
		// Get account ID
		Utilities util = new Utilities();
		// The account ID is read through the fragment's activity, so the fragment must still be
		// attached when the task runs.
		String accountID = util.getAccountID(fragment.getActivity());
		
		// Build snapshot settings request
		HashMap<String, String> postList = new HashMap<String, String>();
		postList.put("id", sensorID);
		postList.put("aid", accountID);
		// A missing camera, or one without an ID, is sent as an empty string, so the request
		// always has all four "c" keys.
		postList.put("c1", (camera1 != null && camera1.getCameraId() != null ? camera1.getCameraId() : ""));
		postList.put("c2", (camera2 != null && camera2.getCameraId() != null ? camera2.getCameraId() : ""));
		postList.put("c3", (camera3 != null && camera3.getCameraId() != null ? camera3.getCameraId() : ""));
		postList.put("c4", (camera4 != null && camera4.getCameraId() != null ? camera4.getCameraId() : ""));
		// A null delay becomes an empty string; otherwise the integer is sent as decimal text,
		// e.g. 5 becomes "5".
		postList.put("d2", (camera2Delay == null ? "" : Integer.toString(camera2Delay)));
		postList.put("d3", (camera3Delay == null ? "" : Integer.toString(camera3Delay)));
		postList.put("d4", (camera4Delay == null ? "" : Integer.toString(camera4Delay)));
		
		// Send to server for processing
		String result = "";
		try
		{
			URL theURL = new URL("https://www.security-service.example/syledex/services/notification.asmx/SnapshotSettingsSave");
			result = downloadData(theURL, postList);
			// Success needs a non-null reply that contains "ok" anywhere; any other reply leaves
			// isError at the true value set at the start.
			if (result != null && result.contains("ok"))
				isError = false;
		}
		catch (MalformedURLException e)
		{
			isError = true;
		}
		
		// The raw reply, possibly null, is returned, but onPostExecute looks only at isError.
		return result;
	}

	@Override
	protected void onPreExecute()
	{
		myPd_ring = new ProgressDialog(fragment.getActivity());
		myPd_ring.setCanceledOnTouchOutside(false);
		myPd_ring.setMessage("Saving settings. Please wait.");
		myPd_ring.show();
	}

	@Override
	protected void onPostExecute(String result)
	{
		// Handle error
		if (isError)
		{
			Utilities util = new Utilities();
			util.alert(fragment.getActivity(),
					"There was an error communicating with your security network. Please check all connections and try again.");
		}
		
		// Handle success
		else
			fragment.saveCompete();
		
		// The dialog is dismissed on both paths, after the alert or the callback has run.
		if (myPd_ring.isShowing())
			myPd_ring.dismiss();
	}
	
	
	/*************************************************************************
	 * Utility Methods
	 * ***********************************************************************
	 */
	
	private String downloadData(URL url, HashMap<String, String> params)
	{
		NetworkUtils nu = new NetworkUtils();
		return nu.downloadData(url, fragment.getActivity(), params, true);
	}
}
