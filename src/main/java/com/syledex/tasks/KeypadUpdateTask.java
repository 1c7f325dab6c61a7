/*
 * Saves an edited keypad and its four function slots to the security network. doInBackground first
 * asks isAddressInUse whether the chosen address is free. It then posts the keypad record and,
 * only if that reply is "ok", posts slots 1 to 4 in order, stopping at the first reply that is not
 * "ok". onPostExecute then shows the reserved-address alert or the communication alert, or calls
 * fragment.updateComplete on success.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.KeypadEditFragment;
import com.syledex.objects.Keypad;
import com.syledex.objects.KeypadFunction;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.HashMap;

public class KeypadUpdateTask extends AsyncTask<String, String, String>
{
	private Keypad keypad;
	private KeypadEditFragment fragment;

	private ProgressDialog myPd_ring = null;
	private boolean isError = false;
	private boolean inUseError = false;

	public KeypadUpdateTask(Keypad keypad, KeypadEditFragment fragment)
	{
		this.keypad = keypad;
		this.fragment = fragment;
	}

	@Override
	protected String doInBackground(String... urls)
	{
		isError = false;
		inUseError = false;

		if (isAddressInUse() == false)
		{
			// This encodes chimes the same way KeypadListTask decodes them: 1 for chimes only, 2
			// for alerts only, 3 for both and 0 for neither.
			int chimes = 0;
			if (keypad.getPlayAlerts() && keypad.getPlayChimes()) chimes = 3;
			else if (keypad.getPlayChimes()) chimes = 1;
			else if (keypad.getPlayAlerts()) chimes = 2;
			
			HashMap<String,String> postData = new HashMap<String,String>();
			postData.put("a", Integer.toString(keypad.getAddress()));
			// A null or zero original address is sent as an empty string; any other value is sent
			// as its number.
			postData.put("i", keypad.getOriginalAddress() == null || keypad.getOriginalAddress().intValue() == 0 ? "" : Integer.toString(keypad.getOriginalAddress()));
			// Spaces become underscores before the trim, so "Back door" is sent as "Back_door" and
			// outer spaces survive as underscores.
			postData.put("d", keypad.getDescription().replace(" ", "_").trim());
			postData.put("c", Integer.toString(chimes));

			String data = this.downloadData("/saveKeypad", postData);
			if (data == null || data.equals("ok") == false)
			{
				isError = true;
			}
			
			if (isError == false)
			{				
				// All four slots are read, so every function getter must return non-null here, or
				// func.getAction() throws.
				for (int i = 1; i <= 4; i++)
				{
					KeypadFunction func = null;
					if (i == 4) func = keypad.getFunction4();
					else if (i == 3) func = keypad.getFunction3();
					else if (i == 2) func = keypad.getFunction2();
					else func = keypad.getFunction1();
					
					String deviceID = "";
					// A device id is sent only for actions 1 and 3. Any other action sends an
					// empty id, which makes "s" become "1".
					if ((func.getAction() == 1 || func.getAction() == 3) && func.getDeviceID() != null && func.getDeviceID().trim().length() > 0)
					{
						deviceID = func.getDeviceID().trim();
					}
					
					postData = new HashMap<String,String>();
					postData.put("k", Integer.toString(keypad.getAddress()));
					postData.put("f", Integer.toString(i));
					postData.put("a", Integer.toString(func.getAction()));
					// The pin flag is sent as "1" only when the slot has a non-zero action.
					postData.put("p", func.getAction() > 0 && func.isPinRequired() ? "1" : "0");
					// The "-0" or "-1" suffix is removed from the ID; "s" sends the half kept in
					// onOffAction, 0 for the off half and 1 otherwise.
					postData.put("id", deviceID.replace("-0", "").replace("-1", ""));
					postData.put("s", func.getAction() > 0 && deviceID.length() > 0 && func.getOnOffAction() == 0 ? "0": "1");

					data = this.downloadData("/saveKeyFunc", postData);
					if (data == null || data.equals("ok") == false)
					{
						isError = true;
						break;
					}
				}
			}
		}
		else
		{
			inUseError = true;
		}
		
		// Success or failure travels through the two flags, not the return value.
		return null;
	}

	@Override
	protected void onPreExecute()
	{
		myPd_ring = new ProgressDialog(fragment.getActivity());
		myPd_ring.setCanceledOnTouchOutside(false);
		myPd_ring.setMessage("Updating keypad. Please wait.");
		myPd_ring.show();
	}

	@Override
	protected void onPostExecute(String result)
	{
		// The progress dialog is closed before any alert opens.
		if (myPd_ring.isShowing()) myPd_ring.dismiss();

		// A reserved address is reported ahead of any communication error.
		if (inUseError)
		{
			Utilities utilities = new Utilities();
			utilities.alert(fragment.getActivity(), "The selected address is already reserved.");
		}
		else if (isError)
		{
			Utilities utilities = new Utilities();
			utilities.alert(fragment.getActivity(), "There was an error communicating with your security network. Please check all connections and try again.");
		}
		else
		{
			fragment.updateComplete();
		}
	}

	private String downloadData(String path, HashMap<String,String>postData)
	{
		NetworkUtils networkUtils = new NetworkUtils();

		return networkUtils.downloadArduinoData(path, fragment.getActivity(), postData);
	}
	
	/**
	 * Only a reply of exactly "0" means the address is free. Any other reply, including null,
	 * counts as reserved and also sets isError; because onPostExecute checks inUseError first,
	 * such a failure shows the reserved-address message.
	 */
	private boolean isAddressInUse()
	{
		boolean reserved = false;
		// The check is skipped when the address is unchanged. For example, original 5 and address
		// 5 sends no request, while original 5 and address 7 asks about 7; a new keypad with a
		// null or zero original is always checked.
		if (keypad.getOriginalAddress() == null || keypad.getOriginalAddress().intValue() == 0 || keypad.getOriginalAddress().equals(keypad.getAddress()) == false)
		{
			HashMap<String,String> postData = new HashMap<String,String>();
			postData.put("i2c", Integer.toString(keypad.getAddress()));
	
			String data = this.downloadData("/isKeypadReserved", postData);
			if (data == null || data.equals("0") == false)
			{
				isError = true;
				reserved = true;
				return reserved;
			}
		}
		
		return reserved;
	}
}
