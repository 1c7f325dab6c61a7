/*
 * Sends a mode change, taken from the first execute argument, to the security network while a
 * progress dialog is shown. It shows an alert if no reply comes back. Any non-null reply counts as
 * success, and its content is not checked.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.HashMap;

public class ModeUpdateTask extends AsyncTask<String, String, String>
{
	private Fragment fragment;

	private ProgressDialog myPd_ring = null;
	private boolean isError = false;

	public ModeUpdateTask(Fragment fragment)
	{
		this.fragment = fragment;
	}

	@Override
	protected String doInBackground(String... urls)
	{
		// Failure is the starting state; only a non-null reply clears it.
		isError = true; // this task is a bit different
		
		HashMap<String,String> postData = new HashMap<String,String>();
		postData.put("q", "mode_update");
		// execute must receive at least one argument, or urls[0] throws.
		postData.put("mode", urls[0]);

		// An empty path is used; the request is named by the "q" parameter instead.
		String data = this.downloadData("", postData);
		if (data != null)
		{
			isError = false;
		}
		
		return data;
	}

	@Override
	protected void onPreExecute()
	{
		myPd_ring = new ProgressDialog(fragment.getActivity());
		myPd_ring.setCanceledOnTouchOutside(false);
		myPd_ring.setMessage("Updating mode...");
		myPd_ring.show();
	}

	@Override
	protected void onPostExecute(String result)
	{
		if (isError)
		{
			Utilities utilities = new Utilities();
			utilities.alert(fragment.getActivity(), "There was an error communicating with your security network. Please check all connections and try again.");
		}

		if (myPd_ring != null && myPd_ring.isShowing()) myPd_ring.dismiss();
	}

	private String downloadData(String path, HashMap<String,String>postData)
	{
		NetworkUtils networkUtils = new NetworkUtils();

		return networkUtils.downloadArduinoData(path, fragment.getActivity(), postData);
	}
}
