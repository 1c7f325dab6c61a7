/*
 * Saves an edited Account through the account web service in the background. Every profile,
 * property, billing and card field goes into the request under a fixed parameter name, with null
 * sent as an empty string and the new-subscription confirmation as Y or N, alongside the stored
 * account ID. The reply is shortened to "ok" when it contains OK, and onPostExecute alerts on
 * failure, dismisses the progress dialog and reports both the flag and the reply to the fragment.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.UserProfileFragment;
import com.syledex.objects.Account;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class AccountSaveTask extends AsyncTask<String, String, String> {
	private UserProfileFragment fragment ;
	private boolean isError = false ;
	private ProgressDialog myPd_ring = null ;
	/**
	 * Source of every posted value; this task only reads it.
	 */
	private Account user ;

	public AccountSaveTask(UserProfileFragment fragment, Account user) {
		this.fragment = fragment ;
		this.user = user ;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String output = "" ;
		isError = false ;
		
		Utilities utilities = new Utilities() ;

		HashMap<String,String> nvps = new HashMap<String,String>() ;
		nvps.put("id", utilities.getAccountID(this.fragment.getActivity())) ;
		
		// Each null field is sent as an empty string so every parameter is always present in the
		// request; for example a null phone posts phone with no value.
		nvps.put("fName", this.user.getFirstName() != null ? this.user.getFirstName() : "") ;
		nvps.put("lName", this.user.getLastName() != null ? this.user.getLastName() : "") ;
		nvps.put("email", this.user.getEmail() != null ? this.user.getEmail() : "") ;
		nvps.put("phone", this.user.getPhone() != null ? this.user.getPhone() : "") ;
		
		nvps.put("propertyAddress", this.user.getPropertyAddress() != null ? this.user.getPropertyAddress() : "") ;
		nvps.put("propertyCity", this.user.getPropertyCity() != null ? this.user.getPropertyCity() : "") ;
		nvps.put("propertyState", this.user.getPropertyState() != null ? this.user.getPropertyState() : "") ;
		nvps.put("propertyZip", this.user.getPropertyZip() != null ? this.user.getPropertyZip() : "") ;
		
		nvps.put("billingAddress", this.user.getBillingAddress() != null ? this.user.getBillingAddress() : "") ;
		nvps.put("billingCity", this.user.getBillingCity() != null ? this.user.getBillingCity() : "") ;
		nvps.put("billingState", this.user.getBillingState() != null ? this.user.getBillingState() : "") ;
		nvps.put("billingZip", this.user.getBillingZip() != null ? this.user.getBillingZip() : "") ;
		
		nvps.put("billingFirstName", this.user.getBillingFirstName() != null ? this.user.getBillingFirstName() : "") ;
		nvps.put("billingLastName", this.user.getBillingLastName() != null ? this.user.getBillingLastName() : "") ;
		
		nvps.put("creditCardType", this.user.getCreditCardType() != null ? this.user.getCreditCardType() : "") ;
		nvps.put("newCcNumber", this.user.getNewCreditCardNumber() != null ? this.user.getNewCreditCardNumber() : "") ;
		nvps.put("ccv", this.user.getCCV() != null ? this.user.getCCV() : "") ;
		nvps.put("ccExpireDate", this.user.getCreditCardExpireDate() != null ? this.user.getCreditCardExpireDate() : "") ;
		nvps.put("promoCode", this.user.getPromoCode() != null ? this.user.getPromoCode() : "") ;
		// The confirmation flag travels as Y for true and N for false, not as a boolean word.
		nvps.put("activate", this.user.getConfirmNewSubscription() ? "Y" : "N") ;
		
		URL serviceURL = null ;
		try {
			serviceURL = new URL("https://www.alarmvendor.example/panel/services/account.asmx/SaveAccountProfile");
			output = downloadData(serviceURL, nvps) ;
			if (output==null) {
				isError = true ;
			}
			else {
				// Matches uppercase OK only; any other non-null reply is kept unchanged.
				if (output.contains("OK")) {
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
        myPd_ring.setMessage("Saving information. Please wait.");
        myPd_ring.show();
     }

	@Override
	protected void onPostExecute(String result) {
		// isError is set only for a null reply or a bad URL, so a reply without OK reaches
		// saveComplete unflagged with its raw text as result, and result is null when the download
		// returned null.
		if (isError) {
			Utilities utilities = new Utilities();
     		utilities.alert(this.fragment.getActivity(), "There was an error communicating with your security network. Please check all connections and try again.");
		}
		
		//update UI
		if (myPd_ring.isShowing()) {
			myPd_ring.dismiss() ;
		}
		
		// Delivered only to an exact UserProfileFragment, not to a subclass.
		if (this.fragment.getClass() == UserProfileFragment.class) {
			((UserProfileFragment)this.fragment).saveComplete(isError, result) ;							
		}
	}

	private String downloadData(URL serviceURL, HashMap<String, String> nvps) {
		NetworkUtils utils = new NetworkUtils() ;
		String output = utils.downloadData(serviceURL, this.fragment.getActivity(), nvps, true) ;
		return output ;
	}
}
