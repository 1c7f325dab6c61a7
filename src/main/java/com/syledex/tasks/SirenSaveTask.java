package com.syledex.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.SirenEditFragment;
import com.syledex.content.SirenSetupFragment;
import com.syledex.objects.Siren;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Saves or deletes one siren by rewriting the board's full siren list of four slots, after
 * checking that a new or changed pin is not already reserved.
 */
public class SirenSaveTask extends AsyncTask<String, String, String>
{
	private SirenSetupFragment fragmentSetup = null;
	private SirenEditFragment fragmentEdit = null;
	private Siren siren = null;
	private ArrayList<Siren> sirens = null;
	private AlertDialog dialog = null;
	
	/**
	 * pinError is kept apart from isError so the user gets a specific message for a pin clash
	 * rather than the network message.
	 */
	private boolean isError = false, doDelete = false, pinError = false;
	private ProgressDialog myPd_ring = null;
	
	/*************************************************************************
	 * Constructor
	 * ***********************************************************************
	 */
	
	// Used by SirenSetupFragment.java
	public SirenSaveTask(Siren s, ArrayList<Siren> list, AlertDialog d, SirenSetupFragment f, boolean delete)
	{
		siren = s;
		sirens = list;
		dialog = d;
		fragmentSetup = f;
		doDelete = delete;
	}
	
	// Used by SirenEditFragment.java
	public SirenSaveTask(Siren s, ArrayList<Siren> list, SirenEditFragment f, boolean delete)
	{
		siren = s;
		sirens = list;
		fragmentEdit = f;
		doDelete = delete;
	}
	
	
	/*************************************************************************
	 * System Methods
	 * ***********************************************************************
	 */
	
	@Override
	protected String doInBackground(String... params)
	{
		// NOTE: this task is called with both SirenSetupFragment and SirenEditFragment
		
		// Initialize container
		isError = false;
		pinError = false;
		String result = "";
		
		// Determine if pin has changed
		boolean updateSecurity = true;
		// The reservation check runs only when saving a new siren (no valid original pin or
		// address) or one whose pin or address changed; deletes skip it.
		if (!doDelete &&
				(siren.getOriginalPin() == null || siren.getOriginalPin() <= 0 ||
					siren.getOriginalAddress() == null || siren.getOriginalPin().intValue() != siren.getPin().intValue() ||
					siren.getOriginalAddress().intValue() != siren.getAddress().intValue()))
		{
			updateSecurity = true;
		}
		else
			updateSecurity = false;
			
		// Make sure pin is not in use
		if (updateSecurity)
		{
			HashMap<String, String> postList = new HashMap<String, String>();
			postList.put("pin", Integer.toString(siren.getPin()));
			postList.put("i2c", Integer.toString(siren.getAddress()));
			
			result = downloadData("/isPinReserved", postList);
			// A null reply stops the save; a reply containing "1" means the pin is taken on that
			// board.
			if (result == null)
				isError = true;
			else if (result.contains("1"))
				pinError = true;
		}
		
		// Send request to server
		if (!isError && !pinError)
		{
			HashMap<String, String> postList = new HashMap<String, String>();
			
			// Add existing sirens to list, excluding the one being saved.
			int index = 0;
			for(Siren item: sirens)
			{
				// Unused slots (no pin) are left out, and the saved siren's old entry is skipped by
				// matching its original pin and address, so the updated copy below replaces it
				// rather than duplicating it.
				if (item.getPin() == null || (siren.getOriginalPin() != null && siren.getOriginalPin() > 0 &&
						siren.getOriginalAddress() != null &&
						item.getOriginalPin().intValue() == siren.getOriginalPin().intValue() &&
						item.getOriginalAddress().intValue() == siren.getOriginalAddress().intValue()))
				{
					continue;
				}
				else
				{
					// Slots are numbered from 1, e.g. three other sirens fill p1 to p3 and the
					// edited one goes in p4.
					index += 1;
					postList.put("p" + index, Integer.toString(item.getPin()));
					postList.put("a" + index, Integer.toString(item.getAddress()));
					postList.put("t" + index, Integer.toString(item.getHighLowTrigger()));
					postList.put("d" + index, item.getDescription());
				}
			}
			
			// Add updated siren to list
			index += 1;
			// On delete the slot is written as blank pin, address "0", trigger "1" and no
			// description, the empty-slot values used below.
			postList.put("p" + index,
					(siren.getPin() != null && siren.getPin() != 0 && !doDelete ? Integer.toString(siren.getPin()) : ""));
			postList.put("a" + index,
					(siren.getAddress() != null && !doDelete ? Integer.toString(siren.getAddress()) : "0"));
			postList.put("t" + index,
					(doDelete ? "1" : Integer.toString(siren.getHighLowTrigger())));
			postList.put("d" + index, (doDelete ? "" : siren.getDescription()));
			
			// Clear out remaining fields
			for (int i = index; i <= 3; i++)
			{
				int loop = i + 1;
				postList.put("p" + loop, "");
				postList.put("a" + loop, "0");
				postList.put("t" + loop, "1");
				postList.put("d" + loop, "");
			}
		
			result = downloadData("/saveAlarms", postList);
			// Unlike the other tasks this needs an exact "ok" reply.
			if (result == null || result.equals("ok") == false)
				isError = true;
		}
		
		return result;
	}
	
	@Override
	protected void onPreExecute()
	{
		myPd_ring = new ProgressDialog((fragmentEdit != null ? fragmentEdit.getActivity() : fragmentSetup.getActivity()));
		myPd_ring.setCanceledOnTouchOutside(false);
		// The edit screen saves and the setup screen deletes, so the message is chosen by which
		// fragment started the task.
		myPd_ring.setMessage((fragmentEdit != null ? "Saving siren. Please wait." : "Deleting Siren. Please wait."));
		myPd_ring.show();
	}
	
	@Override
	protected void onPostExecute(String result)
	{
		Utilities util = new Utilities();
		
		// Handle PIN error
		if (pinError)
		{
			util.alert((fragmentEdit != null ? fragmentEdit.getActivity() : fragmentSetup.getActivity()),
					"The pin " + siren.getPin() + " is already in use on " +
					(siren.getAddress() == 0 ? "the master board" : "slave board " + siren.getAddress()) + ".");
		}
		
		// Handle network error
		else if (isError)
		{
			util.alert((fragmentEdit != null ? fragmentEdit.getActivity() : fragmentSetup.getActivity()),
					"There was an error communicating with your security network. Please check all connections and try again.");
		}
		
		// No error, process results
		else if (fragmentEdit != null)
			fragmentEdit.updateComplete();
		else
			fragmentSetup.retrieveSirens();
		
		// Always
		if (myPd_ring.isShowing())
			myPd_ring.dismiss();
		// The setup screen's confirmation dialog is closed in every outcome.
		if (dialog != null)
			dialog.dismiss();
	}
	
	
	/*************************************************************************
	 * Utility Methods
	 * ***********************************************************************
	 */
	
	private String downloadData(String servicePath, HashMap<String, String> params)
	{
		NetworkUtils nu = new NetworkUtils();
		return nu.downloadArduinoData(servicePath, (fragmentEdit != null ?
								fragmentEdit.getActivity() : fragmentSetup.getActivity()), params);
	}
}
