/*
 * Asks the account web service to cancel a membership, posting the account and subscription IDs in
 * the background behind a progress dialog. The reply is cut down to "ok" when it contains that
 * text, and onPostExecute treats anything else as failure, alerts, dismisses the dialog and hands
 * the outcome and the caller's dialog to the fragment's cancelMembershipComplete.
 */
package com.syledex.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.UserProfileFragment;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class AccountCancelTask extends AsyncTask<String, String, String> {
	private UserProfileFragment fragment ;
	private boolean isError = false ;
	private ProgressDialog myPd_ring = null ;
	/**
	 * Dialog supplied by the caller; this task only passes it back on completion.
	 */
	private AlertDialog dialog ;
	private String subscriptionID ;
	private String accountID ;

	public AccountCancelTask(UserProfileFragment fragment, AlertDialog dialog, String subscriptionID, String accountID) {
		this.fragment = fragment ;
		this.dialog = dialog ;
		this.subscriptionID = subscriptionID ;
		this.accountID = accountID ;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String output = "" ;
		isError = false ;
		
		HashMap<String,String> nvps = new HashMap<String,String>() ;
		nvps.put("aid", accountID) ;
		nvps.put("subscriptionID", subscriptionID) ;
		
		URL serviceURL = null ;
		try {
			serviceURL = new URL("https://www.alarmvendor.example/panel/services/account.asmx/CancelMembership");
			output = downloadData(serviceURL, nvps) ;
			// A null reply marks failure; a reply holding ok anywhere, case-sensitive, becomes
			// exactly "ok" so onPostExecute can compare it with equals.
			if (output==null) {
				isError = true ;
			}
			else {
				if (output.contains("ok")) {
					output = "ok" ;
				}
			}
		}
		catch (MalformedURLException e) {
			isError = true ;
			System.out.println("MalformedURLException: " + e.getMessage());
		}		
		
		return output ;
	}

     @Override
     protected void onPreExecute() {
        myPd_ring=new ProgressDialog(fragment.getActivity());
        myPd_ring.setCanceledOnTouchOutside(false) ;
        myPd_ring.setMessage("Please wait.");
        myPd_ring.show();
     }

	@Override
	protected void onPostExecute(String result) {
		// Also alerts when the call succeeded but the reply did not contain "ok", and the fragment
		// then receives isError as true.
		if ( (isError)||(!result.equals("ok"))) {
			// Reached for real errors and for non-ok replies alike; testing isError before equals
			// keeps a null result from being dereferenced.
			isError = true ;
			Utilities utilities = new Utilities();
     		utilities.alert(this.fragment.getActivity(), "There was an error communicating with your security network. Please check all connections and try again.");
		}
		
		//update UI
		if (myPd_ring.isShowing()) {
			myPd_ring.dismiss() ;
		}
		
		// Runs on every path after the dialog is gone, passing back the caller's dialog.
		fragment.cancelMembershipComplete(isError, this.dialog) ;
	}

	private String downloadData(URL serviceURL, HashMap<String, String> nvps) {
		NetworkUtils utils = new NetworkUtils() ;
		String output = utils.downloadData(serviceURL, this.fragment.getActivity(), nvps, true) ;
		return output ;
	}
}
