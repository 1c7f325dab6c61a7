/*
 * Deletes one keypad on the security network in the background while a modal progress dialog is
 * shown. onPreExecute opens the dialog, doInBackground posts the keypad address to the delete
 * endpoint and sets isError unless the reply is exactly "ok", and onPostExecute shows an alert on
 * error. It then closes both the progress dialog and the caller's dialog, and asks the fragment to
 * reload its keypads whether or not the delete succeeded.
 */
package com.syledex.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.KeypadSetupFragment;
import com.syledex.objects.Keypad;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.HashMap;

public class KeypadDeleteTask extends AsyncTask<String, String, String>
{
	private Keypad keypad;
	private KeypadSetupFragment fragment;

	private ProgressDialog myPd_ring = null;
	private boolean isError = false;

	private AlertDialog dialog = null;

	public KeypadDeleteTask(Keypad keypad, AlertDialog dialog, KeypadSetupFragment fragment)
	{
		this.keypad = keypad;
		this.dialog = dialog;
		this.fragment = fragment;
	}

	@Override
	protected String doInBackground(String... urls)
	{
		isError = false;
		
		HashMap<String,String> postData = new HashMap<String,String>();
		postData.put("a", Integer.toString(keypad.getAddress()));

		String data = this.downloadData("/deleteKeypad", postData);
		// A null reply and any reply other than the exact text "ok" both count as failure; "ok\n"
		// would fail too, because the reply is not trimmed.
		if (data == null || data.equals("ok") == false)
		{
			isError = true;
		}

		return data;
	}

	@Override
	protected void onPreExecute()
	{
		myPd_ring = new ProgressDialog(fragment.getActivity());
		myPd_ring.setCanceledOnTouchOutside(false);
		myPd_ring.setMessage("Deleting keypad. Please wait.");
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

		// This dismisses the progress dialog opened in onPreExecute; the caller's AlertDialog is
		// closed next in every case, success or failure.
		if (myPd_ring.isShowing()) myPd_ring.dismiss();
		dialog.dismiss();
		// The reload runs on failure as well as on success.
		fragment.retrieveKeypads();
	}

	private String downloadData(String path, HashMap<String,String>postData)
	{
		NetworkUtils networkUtils = new NetworkUtils();

		return networkUtils.downloadArduinoData(path, fragment.getActivity(), postData);
	}
}
