/*
 * Sends a new access key to the /changeAccessKey service path in the background, with a progress
 * dialog shown from onPreExecute until onPostExecute either alerts on failure or tells the
 * fragment the save is done.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.SecuritySettingsFragment;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.HashMap;
import java.util.Locale;

public class AccessKeySaveTask extends AsyncTask<String, String, String> {
	private String key = "" ;
	private SecuritySettingsFragment fragment ;
	private boolean isError = false ;
	private ProgressDialog myPd_ring = null ;
	
	public AccessKeySaveTask(SecuritySettingsFragment fragment, String key) {
		this.fragment = fragment ;
		this.key = key ;
	}
	
	@Override
	protected String doInBackground(String... params) {
		// Starts as an error and is cleared only for a reply containing ok in any letter case,
		// e.g. "OK" lowercases to "ok"; a null reply stays an error.
		isError = true ;
			
		HashMap<String,String> nvps = new HashMap<String,String>() ;
		nvps.put("key", key) ;

		String output = downloadData("/changeAccessKey", nvps) ;

		if (output != null && output.toLowerCase(Locale.ENGLISH).contains("ok")) {
			isError = false ;
		}
		
		return output ;
	}
	
	@Override
     protected void onPreExecute() {
        myPd_ring=new ProgressDialog(fragment.getActivity());
        myPd_ring.setCanceledOnTouchOutside(false) ;
        myPd_ring.setMessage("Saving access key. Please wait.");
        myPd_ring.show();
     }

	@Override
	protected void onPostExecute(String result) {
		if (isError) {
			Utilities utilities = new Utilities();
     		utilities.alert(this.fragment.getActivity(), "Error Communicating with Network");
		}
		else {
			this.fragment.saveAccessKeyComplete();
		}
		
		// myPd_ring is set in onPreExecute, which AsyncTask runs before this method, so it is not
		// null here.
		if (myPd_ring.isShowing()) {
			myPd_ring.dismiss() ;
		}
	}
	
	private String downloadData(String service, HashMap<String, String> nvps) {
		NetworkUtils utils = new NetworkUtils() ;
		String output = utils.downloadArduinoData(service, this.fragment.getActivity(), nvps) ;
		return output ;
	}
}
