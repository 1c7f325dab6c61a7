/*
 * Posts the given state with query "nwsMute" while a progress dialog is shown, then closes the
 * dialog. The reply is trimmed and returned, but onPostExecute ignores it, and no alert appears
 * when the request fails.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.WeatherFragment;
import com.syledex.utilities.NetworkUtils;

import java.util.HashMap;

public class NwsMuteTask extends AsyncTask<String, String, String>
{
	private WeatherFragment fragment;
	/**
	 * The state is sent as a decimal string; no range check is made here.
	 */
	private int state;
	
	private ProgressDialog myPd_ring = null;

	public NwsMuteTask(WeatherFragment fragment, int state)
	{
		this.fragment = fragment;
		this.state = state;
	}
	
	@Override
	protected String doInBackground(String... urls)
	{		
		HashMap<String,String> postData = new HashMap<String,String>();
		postData.put("q", "nwsMute");
		postData.put("state", Integer.toString(state));

		// Trim is called on the result only when the network call returned a reply.
		String data = this.downloadData("", postData);
		if (data != null) data = data.trim();
		
		return data;	
	}

	@Override
	protected void onPreExecute()
	{
		myPd_ring = new ProgressDialog(fragment.getActivity());
		myPd_ring.setCanceledOnTouchOutside(false);
		myPd_ring.setMessage("Please wait...");
		myPd_ring.show();
	}

	@Override
	protected void onPostExecute(String result)
	{
		// The dialog is closed on every outcome, including a null reply.
		if (myPd_ring.isShowing()) myPd_ring.dismiss();
	}

	private String downloadData(String path, HashMap<String,String>postData)
	{
		NetworkUtils networkUtils = new NetworkUtils();

		return networkUtils.downloadArduinoData(path, fragment.getActivity(), postData);
	}
}
