/*
 * Downloads the signed-in account's profile from the account web service in the background and
 * maps the JSON reply into an Account. The account ID comes from Utilities and is posted as id,
 * and the reply object's fields are cleaned and copied one by one into setters. A caught parse or
 * lookup failure sets isError and discards the partly built Account, so onPostExecute passes
 * either a full Account or null, plus the flag, to the fragment.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.syledex.content.UserProfileFragment;
import com.syledex.objects.Account;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class AccountProfileRetrieveTask extends AsyncTask<String, String, String> {
	/**
	 * Typed as a plain Fragment, but results are delivered only when it is exactly a
	 * UserProfileFragment.
	 */
	private Fragment fragment ;
	private boolean isError = false ;
	private ProgressDialog myPd_ring = null ;
	/**
	 * Built in doInBackground and read in onPostExecute; null whenever a caught failure occurs.
	 */
	private Account user = null ;
	
	public AccountProfileRetrieveTask(Fragment fragment) {
		this.fragment = fragment ;
	}
	
	@Override
	protected String doInBackground(String... params) {
		String output = "" ;
		isError = false ;
		
		Utilities utilities = new Utilities() ;
		final String id = utilities.getAccountID(this.fragment.getActivity()) ;
		
		HashMap<String,String> nvps = new HashMap<String,String>() ;
		nvps.put("id", id) ;
		
		URL serviceURL = null ;
		try {
			serviceURL = new URL("https://www.alarmvendor.example/panel/services/account.asmx/GetAccountProfile");
			output = downloadData(serviceURL, nvps) ;
			if (output==null) {
				isError = true ;
			}
			else {
				// Each field goes through toString(), which yields quoted JSON text for strings
				// and the word null for JSON null. Stripping the quotes and the word "null" turns
				// both into plain text, with null becoming "". Any occurrence of "null" inside a
				// real value is removed as well. A key missing from the reply makes get() return
				// null, and the reply is then reported as an error.
				JsonElement jelement = new JsonParser().parse(output);
				// getAsJsonObject throws IllegalStateException when the reply is valid JSON but
				// not an object, such as an array or a plain string; that is caught below.
				JsonObject jobject = jelement.getAsJsonObject();

				user = new Account() ;
				
				// For example "AccountID":"A17" prints as the quoted text "A17" and is stored as
				// A17.
				user.setAccountID(jobject.get("AccountID").toString().replace("\"", "").replace("null", "")) ;
				// Admin access is set only when the cleaned text is exactly true, which holds for
				// both a JSON boolean true and the string "true"; any other value, including null,
				// gives false.
				user.setIsAdmin(jobject.get("AdminAccess").toString().replace("\"", "").replace("null", "").equals("true"));
				user.setBillingAddress(jobject.get("BillingAddress").toString().replace("\"", "").replace("null", "")) ;
				user.setBillingCity(jobject.get("BillingCity").toString().replace("\"", "").replace("null", "")) ;
				user.setBillingFirstName(jobject.get("BillingFirstName").toString().replace("\"", "").replace("null", "")) ;
				user.setBillingLastName(jobject.get("BillingLastName").toString().replace("\"", "").replace("null", "")) ;
				user.setBillingState(jobject.get("BillingState").toString().replace("\"", "").replace("null", "")) ;
				user.setBillingZip(jobject.get("BillingZip").toString().replace("\"", "").replace("null", "")) ;
				user.setCCV(jobject.get("CCV").toString().replace("\"", "").replace("null", "")) ;
				user.setPhone(jobject.get("ContactPhone").toString().replace("\"", "").replace("null", "")) ;
				user.setCreditCardExpireDate(jobject.get("CreditCardExpireDate").toString().replace("\"", "").replace("null", "")) ;
				user.setCreditCardLast4(jobject.get("CreditCardLast4").toString().replace("\"", "").replace("null", "")) ;
				user.setCreditCardType(jobject.get("CreditCardType").toString().replace("\"", "").replace("null", "")) ;
				user.setEmail(jobject.get("EmailAddress").toString().replace("\"", "").replace("null", "")) ;
				user.setFirstName(jobject.get("FirstName").toString().replace("\"", "").replace("null", "")) ;
				user.setLastName(jobject.get("LastName").toString().replace("\"", "").replace("null", "")) ;
				user.setPropertyAddress(jobject.get("PropertyAddress").toString().replace("\"", "").replace("null", "")) ;
				user.setPropertyCity(jobject.get("PropertyCity").toString().replace("\"", "").replace("null", "")) ;
				user.setPropertyState(jobject.get("PropertyState").toString().replace("\"", "").replace("null", "")) ;
				user.setPropertyZip(jobject.get("PropertyZip").toString().replace("\"", "").replace("null", "")) ;
				user.setSubscriptionID(jobject.get("SubscriptionID").toString().replace("\"", "").replace("null", "")) ;
				// CurrentRate is parsed only when it is non-empty; a non-numeric value throws
				// NumberFormatException, which is not caught here.
				user.setCurrentRate(jobject.get("CurrentRate").toString().replace("\"", "").replace("null", "").length() > 0 ? new BigDecimal(jobject.get("CurrentRate").toString().replace("\"", "").replace("null", "")) : null) ;
				// Same rule as CurrentRate: "12.50" becomes BigDecimal 12.50, while JSON null
				// cleans to an empty string and leaves the rate null.
				user.setRateLock(jobject.get("RateLock").toString().replace("\"", "").replace("null", "").length() > 0 ? new BigDecimal(jobject.get("RateLock").toString().replace("\"", "").replace("null", "")) : null) ;
			}
		}
		catch (MalformedURLException e) {
			// Only reachable if the fixed URL is malformed; user is still null because it is
			// assigned after the download.
			isError = true ;
			System.out.println("MalformedURLException: " + e.getMessage());
		}
		catch (JsonParseException e) {
			// Malformed reply text fails at the parser, before any Account exists.
			isError = true ;
			user = null ;
			System.out.println("JsonParseException: " + e.getMessage());
		}
		catch (IllegalStateException e) {
			isError = true ;
			user = null ;
			System.out.println("IllegalStateException: " + e.getMessage());
		}
		catch (NullPointerException e) {
			// A missing key fails partway through the setters, so user is reset here to keep a
			// partly filled Account from reaching the fragment.
			isError = true ;
			user = null ;
			System.out.println("NullPointerException: " + e.getMessage());
		}		
		
		// The raw reply is returned, but onPostExecute does not use it.
		return output ;
	}

     @Override
     protected void onPreExecute() {
        myPd_ring=new ProgressDialog(fragment.getActivity());
        myPd_ring.setCanceledOnTouchOutside(false) ;
        myPd_ring.setMessage("Retrieving information. Please wait.");
        myPd_ring.show();
     }

	@Override
	protected void onPostExecute(String result) {
		//update UI
		if (myPd_ring.isShowing()) {
			myPd_ring.dismiss() ;
		}
		
		// getClass equality excludes subclasses, so any other fragment, including a
		// UserProfileFragment subclass, gets no callback.
		if (this.fragment.getClass() == UserProfileFragment.class) {
			((UserProfileFragment)this.fragment).processResults(user, isError) ;							
		}
	}

	private String downloadData(URL serviceURL, HashMap<String, String> nvps) {
		NetworkUtils utils = new NetworkUtils() ;
		String output = utils.downloadData(serviceURL, this.fragment.getActivity(), nvps, true) ;
		return output ;
	}
}
