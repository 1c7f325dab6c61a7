/*
 * Manages the account's notification contact addresses through a remote web service, in one of
 * three modes fixed at construction: retrieving the list, saving an address, or removing one. The
 * mode picks which helper doInBackground runs and which NotificationFragment callback
 * onPostExecute calls. Each helper sets isError to true first and clears it only on an acceptable
 * reply, so onPostExecute either shows a generic error alert or hands the result on. A progress
 * dialog with a mode-specific message is shown before the call and dismissed after the callback.
 */
package com.syledex.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.NotificationFragment;
import com.syledex.objects.ContactAddress;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class ContactAddressTask extends AsyncTask<String, String, String> {
	
	//public mode fields
	public static int MODE_RETRIEVE = 1;
	public static int MODE_EDIT = 2;
	public static int MODE_REMOVE = 3;
	
	//local fields
	private boolean isError = false;
	private ProgressDialog myPd_ring = null;
	
	//class fields
	private NotificationFragment fragment;
	private int mode;
	private AlertDialog dialog;
	
	/**
	 * -1 means no provider was given; editAddress then sends an empty "pid".
	 */
	private int newProvider = -1;
	private String newAddress;
	private ContactAddress address;
	/**
	 * Set only by editAddress when the reply carries a 36-character ID; otherwise it stays null
	 * and is still passed to saveAddressComplete.
	 */
	private String newID = null;
	
	
	/**
	 * Used for MODE_RETRIEVE, which needs no address or dialog.
	 */
	public ContactAddressTask(NotificationFragment fragment, int mode) {
		this.fragment = fragment;
		this.mode = mode;
	}
	
	/**
	 * Used for MODE_REMOVE; address must be non-null because removeAddress reads its notification
	 * ID.
	 */
	public ContactAddressTask(NotificationFragment fragment, int mode, ContactAddress address, AlertDialog dialog) {
		this.fragment = fragment;
		this.mode = mode;
		this.address = address;
		this.dialog = dialog;
	}
	
	/**
	 * Used for MODE_EDIT; a null address makes editAddress send an empty "nid".
	 */
	public ContactAddressTask(NotificationFragment fragment, int mode, ContactAddress address, String newAddress, int newProvider, AlertDialog dialog) {
		this.fragment = fragment;
		this.mode = mode;
		this.address = address;
		this.newAddress = newAddress;
		this.newProvider = newProvider;
		this.dialog = dialog;
	}

	@Override
	protected String doInBackground(String... params) {
		String returnVal = "";
		
		try {
			//retrieve list of contact addresses
			if (mode == MODE_RETRIEVE)
				returnVal = getAddresses();
				
			//edit contact address
			if (mode == MODE_EDIT)
				returnVal = editAddress();
	
			//remove contact address
			if (mode == MODE_REMOVE)
				returnVal = removeAddress();
			
		} catch (MalformedURLException e) {
			// Each helper has already set isError to true before building its URL, so a malformed
			// URL leaves returnVal empty and onPostExecute shows the error alert.
			System.out.println("MalformedURLException: " + e.getMessage());
		}
		
		return returnVal;
	}

	@Override
	protected void onPreExecute() {
		//display the wait message
		myPd_ring = new ProgressDialog(fragment.getActivity());
		myPd_ring.setCanceledOnTouchOutside(false);
		
		// Any other mode value leaves the dialog without a message.
		if (mode == MODE_RETRIEVE)
			myPd_ring.setMessage("Retrieving notification addresses.");

		if (mode == MODE_EDIT)
			myPd_ring.setMessage("Saving address. Please wait.");
		
		if (mode == MODE_REMOVE)
			myPd_ring.setMessage("Removing address. Please wait.");
		
		myPd_ring.show();
	}

	@Override
	protected void onPostExecute(String result) {
		
		//error communicating with the notification service
		if (isError) {
			
    		Utilities utilities = new Utilities();
    		utilities.alert(fragment.getActivity(), "There was an error communicating with your security network. Please check all " 
    				+ "connections and try again.");
    	} else {

    		//check the mode and run the appropriate method
    		if (mode == MODE_RETRIEVE)
    			fragment.updateEmailList(result);
    		
    		// newID is null here unless the service returned a full 36-character ID.
    		if (mode == MODE_EDIT)
    			fragment.saveAddressComplete(newID, newAddress, newProvider, dialog);
    		
    		if (mode == MODE_REMOVE)
    			fragment.removeAddressComplete(dialog);
			
    	}
		
		//dismiss the dialog if showing
		if(myPd_ring.isShowing()) 
			myPd_ring.dismiss();
		
	}
	

	/******************************************************************
	 * 
	 *      PRIVATE METHODS
	 * 
	 ******************************************************************/

	private String editAddress() throws MalformedURLException {
		isError = true;
		
		Utilities util = new Utilities();
		String accountID = util.getAccountID(fragment.getActivity());
		
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("aid", accountID);
		data.put("nid", address == null ? "" : address.getNotificationID());
		data.put("pid", newProvider == -1 ? "" : Integer.toString(newProvider));
		data.put("addr", newAddress);

		//run the update
		String returnVal = downloadData(new URL("https://www.alarmhub.example/syledex/services/notification.asmx/EditAddress"), data);
		// Success needs "ok" anywhere in the reply; the ID check below does not affect isError.
		if (returnVal != null && returnVal.contains("ok")) {
			//get the new notification ID
			String id = returnVal.replace("ok - ", "").trim();
			if (id.length() == 36)
				newID = id;
			
			isError = false;
		}
		
		return returnVal;
	}

	private String getAddresses() throws MalformedURLException {
		isError = true;
		
		Utilities util = new Utilities();
		String accountID = util.getAccountID(fragment.getActivity());
		
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("id", accountID);

		//post the data and return the value
		String returnVal = downloadData(new URL("https://www.alarmhub.example/syledex/services/notification.asmx/GetNotificationList"), data);
		// Any non-null reply counts as success here, even without "ok", and its raw text goes to
		// updateEmailList.
		if (returnVal != null)
			isError = false;
		
		return returnVal;
	}
	
	private String removeAddress() throws MalformedURLException {
		isError = true;
		
		Utilities util = new Utilities();
		String accountID = util.getAccountID(fragment.getActivity());
		
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("aid", accountID);
		data.put("nid", address.getNotificationID());

		//run the update
		String returnVal = downloadData(new URL("https://www.alarmhub.example/syledex/services/notification.asmx/RemoveAddress"), data);
		if (returnVal != null && returnVal.contains("ok"))
			isError = false;
		
		return returnVal;
	}
	
	
	/**
	 * Unlike the controller calls in the other tasks, this posts to a full service URL rather than
	 * a path.
	 */
	private String downloadData(URL url, HashMap<String, String> params) {
		NetworkUtils network = new NetworkUtils();
		return network.downloadData(url, fragment.getActivity(), params, true);
	}

}
