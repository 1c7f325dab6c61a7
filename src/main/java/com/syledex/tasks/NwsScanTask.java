/*
 * Posts the query "nwsScan" with no other parameters while a progress dialog reading "Scanning for
 * best signal..." is shown, then closes that dialog. The trimmed reply becomes the task result,
 * but onPostExecute does not read it, and a failure produces no alert.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.WeatherFragment;
import com.syledex.utilities.NetworkUtils;

import java.util.HashMap;

public class NwsScanTask extends AsyncTask<String, String, String>
{
	private WeatherFragment fragment;
	
	private ProgressDialog myPd_ring = null;

	public NwsScanTask(WeatherFragment fragment)
	{
		this.fragment = fragment;
	}
	
	@Override
	protected String doInBackground(String... urls)
	{		
		HashMap<String,String> postData = new HashMap<String,String>();
		// Only "q" is sent; unlike the mute and power tasks, no state value is posted.
		postData.put("q", "nwsScan");

		// A null reply from the network call is passed on as is; otherwise the reply is
		// trimmed.
		String data = this.downloadData("", postData);
		if (data != null) data = data.trim();
		
		return data;	
	}

	@Override
	protected void onPreExecute()
	{
		myPd_ring = new ProgressDialog(fragment.getActivity());
		myPd_ring.setCanceledOnTouchOutside(false);
		myPd_ring.setMessage("Scanning for best signal...");
		myPd_ring.show();
	}

	@Override
	protected void onPostExecute(String result)
	{
		// The dialog is dismissed on every outcome; no result or error reaches the fragment.
		if (myPd_ring.isShowing()) myPd_ring.dismiss();
	}

	private String downloadData(String path, HashMap<String,String>postData)
	{
		NetworkUtils networkUtils = new NetworkUtils();

		return networkUtils.downloadArduinoData(path, fragment.getActivity(), postData);
	}
}
