/*
 * Loads the siren list from the security network and gives it to
 * SirenSetupFragment.updateSirenList. A progress dialog is shown before the request to
 * "/getAlarms". doInBackground parses the "~"-separated reply into Siren objects in the sirens
 * field. onPostExecute alerts on error, dismisses the dialog and then passes the list with the
 * error flag.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.SirenSetupFragment;
import com.syledex.objects.Siren;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

public class SirenListTask extends AsyncTask<String, String, String>
{
	private SirenSetupFragment fragment = null;
	private boolean isError = false;
	private ProgressDialog myPd_ring = null;
	/**
	 * This list is rebuilt on each doInBackground run and stays empty when the reply is missing or
	 * has no "~".
	 */
	private ArrayList<Siren> sirens = null;
	
	/*************************************************************************
	 * Constructor
	 * ***********************************************************************
	 */
	
	// Used by  SirenSetupFragment.java
	public SirenListTask(SirenSetupFragment f)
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
		// Initialize container
		sirens = new ArrayList<Siren>();
		isError = false;
	
		// Send request to server
		String result = downloadData("/getAlarms", null);
		// A reply without any "~" is treated as an error, so even a single record must be followed
		// by a "~".
		if (result == null || !result.contains("~"))
			isError = true;
		else
		{
			// Loop through list of sirens and populate arraylist
			String fields[] = result.split("~");
			for(String item: fields)
			{
				// Blank pieces, such as the one after a trailing "~", are skipped.
				if (item.trim().length() > 0)
				{
					String[] data = item.split(",", 4);
					// Each record is "pin,address,trigger,description"; the description keeps any
					// commas it contains, and records with fewer fields are silently dropped.
					if (data.length == 4)
					{
						Siren siren = new Siren();
						siren.setDescription(data[3].trim());
						// An empty pin or "0" is stored as null, which marks an unused slot;
						// otherwise the pin is parsed, e.g. " 7 " becomes 7.
						siren.setPin((data[0].trim().length() > 0 && !data[0].trim().equals("0") ? Integer.valueOf(Integer.parseInt(data[0].trim())) : null));
						// The original pin and address are kept so SirenSaveTask can tell whether
						// they were edited and which existing entry to replace.
						siren.setOriginalPin(siren.getPin());
						// The address and trigger must be numeric text, because Integer.parseInt
						// throws on anything else.
						siren.setAddress(Integer.parseInt(data[1].trim()));
						siren.setOriginalAddress(siren.getAddress());
						siren.setHighLowTrigger(Integer.parseInt(data[2].trim()));
						
						sirens.add(siren);
					}
				}
			}
		}
		
		return result;
	}
	
	@Override
	protected void onPreExecute()
	{
		myPd_ring = new ProgressDialog(fragment.getActivity());
		myPd_ring.setCanceledOnTouchOutside(false);
		myPd_ring.setMessage("Retrieving siren information. Please wait.");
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
		
		// Always close the progress dialog
		if (myPd_ring.isShowing())
			myPd_ring.dismiss();
			
		// Process results
		fragment.updateSirenList(sirens, isError);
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
