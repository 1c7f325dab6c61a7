/*
 * Asks the security network to sound one siren as a test, shows a progress dialog while it waits,
 * and alerts the user if the test fails. The siren's pin, address and trigger level are posted to
 * "/sirenTest" through NetworkUtils. The Context given to the constructor is used for both the
 * dialog and the request.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.syledex.objects.Siren;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.HashMap;

public class SirenTestTask extends AsyncTask<String, String, String>
{
	private boolean isError = false;
	private ProgressDialog myPd_ring = null;
	private Siren siren = null;
	private Context context = null;
	
	/*************************************************************************
	 * Constructor
	 * ***********************************************************************
	 */
	
	public SirenTestTask(Siren s, Context c)
	{
		siren = s;
		context = c;
	}
	
	
	/*************************************************************************
	 * System Methods
	 * ***********************************************************************
	 */
	
	@Override
	protected String doInBackground(String... params)
	{
		isError = false;
		String result = "";
	
		// Make sure we have siren before calling server
		if (siren != null && siren.getPin() != null && siren.getAddress() != null &&
				siren.getPin() > 0)
		{
			// This is reached only for a siren with a positive pin and an address; otherwise no
			// request is made and the error alert is shown.
			HashMap<String, String> postList = new HashMap<String, String>();
			postList.put("p", Integer.toString(siren.getPin()));
			postList.put("a", Integer.toString(siren.getAddress()));
			// A trigger of 1 is sent as "H" and any other value as "L".
			postList.put("hlt", (siren.getHighLowTrigger() == 1 ? "H" : "L"));
		
			result = downloadData("/sirenTest", postList);
			// Success needs a non-null reply that contains "ok".
			if (result == null || !result.contains("ok"))
				isError = true;
		}
		else
			isError = true;
		
		// Nothing uses the returned reply; onPostExecute reacts only to isError.
		return result;
	}
	
	@Override
	protected void onPreExecute()
	{
		myPd_ring = new ProgressDialog(context);
		myPd_ring.setCanceledOnTouchOutside(false);
		myPd_ring.setMessage("Testing Siren. Please wait.");
		myPd_ring.show();
	}
	
	@Override
	protected void onPostExecute(String result)
	{		
		// Handle error
		if (isError)
		{
			Utilities util = new Utilities();
			util.alert(context,
					"There was an error communicating with your security network. Please check all connections and try again.");
		}
		
		// Always
		if (myPd_ring.isShowing())
			myPd_ring.dismiss();
	}

	
	/*************************************************************************
	 * Utility Methods
	 * ***********************************************************************
	 */
	
	private String downloadData(String servicePath, HashMap<String, String> params)
	{
		NetworkUtils nu = new NetworkUtils();
		return nu.downloadArduinoData(servicePath, context, params);
	}

}
