/*
 * Posts the given state with query "nwsPower" while a progress dialog is shown, then closes the
 * dialog. The reply is trimmed and returned, but onPostExecute does not use it, and a failed
 * request is not reported to the user.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.WeatherFragment;
import com.syledex.utilities.NetworkUtils;

import java.util.HashMap;

public class NwsOnOffTask extends AsyncTask<String, String, String>
{
	private WeatherFragment fragment;
	/**
	 * The state is posted as its decimal text, and any int value is accepted here.
	 */
	private int state;
	
	private ProgressDialog myPd_ring = null;

	public NwsOnOffTask(WeatherFragment fragment, int state)
	{
		this.fragment = fragment;
		this.state = state;
	}
	
	@Override
	protected String doInBackground(String... urls)
	{		
		HashMap<String,String> postData = new HashMap<String,String>();
		postData.put("q", "nwsPower");
		postData.put("state", Integer.toString(state));

		// A null reply from the network call is returned as is; any other reply is trimmed.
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
		// This runs the same way for a reply and for null, so a failure only closes the dialog.
		if (myPd_ring.isShowing()) myPd_ring.dismiss();
	}

	private String downloadData(String path, HashMap<String,String>postData)
	{
		NetworkUtils networkUtils = new NetworkUtils();

		return networkUtils.downloadArduinoData(path, fragment.getActivity(), postData);
	}
}
