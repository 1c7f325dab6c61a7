/*
 * Fetches city, state and zip lists from a web service for the given state and city, fills a
 * CityStateZipList, and hands it to a UserProfileFragment on the main thread. The constructor used
 * decides the route: with a dialog and trigger the fragment's dropdowns are updated, and with two
 * text views the profile address is filled. doInBackground writes isError and cityStateZipList,
 * and onPostExecute reads them; onPostExecute also shows an alert on failure.
 */
package com.syledex.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syledex.R;
import com.syledex.content.UserProfileFragment;
import com.syledex.objects.CityStateZipList;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

public class ZipDbRetrieveTask extends AsyncTask<String, String, String> {
	private Fragment fragment;
	private boolean isError = false;
	private ProgressDialog myPd_ring=null;
	private CityStateZipList cityStateZipList;
	private String state;
	private String city;
	private TextView textView1 = null;
	private TextView textView2 = null;
	/**
	 * Passed through to updatePropertyAddressDropdowns; the text-view constructor leaves it as the
	 * zero character.
	 */
	private char trigger;
	private AlertDialog dialog = null;

	public ZipDbRetrieveTask(Fragment fragment, String state, String city, char trigger, AlertDialog dialog){
		this.fragment = fragment;
		this.dialog = dialog;
		this.state = state;
		this.city = city;
		this.trigger = trigger;
	}
	
	public ZipDbRetrieveTask(Fragment fragment, String state, String city, TextView tv1, TextView tv2){
		this.fragment = fragment;
		this.textView1 = tv1;
		this.textView2 = tv2;		
		this.state = state;
		this.city = city;
	}

	protected String doInBackground(String...rawv) {
		isError = false;
		cityStateZipList = new CityStateZipList();
		HashMap<String, String> postData = new HashMap<String, String>();

		// Null filters become empty strings, so the post data never holds null values.
		if (state == null) {
			state = "";
		}

		if (city == null) {
			city = "";
		}
		
		postData.put("state", state);
		postData.put("city", city);
		String json = null;
		
		try {
			json = downloadData(new URL("https://www.app-backend.example/services/account.asmx/GetCityStateZipList"), postData);
			
			if(json == null){
				isError = true;
			}else{
				JsonParser parser = new JsonParser();
				JsonObject obj = parser.parse(json).getAsJsonObject();
				JsonArray cityArr = obj.getAsJsonArray("Cities");
				JsonArray stateArr = obj.getAsJsonArray("States");
				JsonArray zipArr = obj.getAsJsonArray("Zips");
				
				// An empty first city entry is added ahead of the server's cities; states get no
				// such entry.
				cityStateZipList.AddCity("");
				for(int i = 0; i < cityArr.size(); i++){
					String c = cityArr.get(i).getAsString();
					cityStateZipList.AddCity(c);
				}

				for(int i = 0; i < stateArr.size(); i++){
					String s = stateArr.get(i).getAsString();
					cityStateZipList.AddState(s);
				}
	
				// An empty zip entry is prepended unless exactly one zip came back: three zips
				// give four entries, one zip gives just that zip, and none gives a single empty
				// entry.
				if(zipArr.size() != 1){
					cityStateZipList.AddZipCode("");
				}
				
				for(int i = 0; i < zipArr.size(); i++){
					String z = zipArr.get(i).getAsString();
					cityStateZipList.AddZipCode(z);
				}
			}
		} catch (MalformedURLException e) {
			isError = true;
		} catch (RuntimeException e) {
			isError = true;
		}
		
		// The raw JSON is returned, but onPostExecute relies only on the fields set above.
		return json;
	}

	@Override
	protected void onPreExecute() {
		myPd_ring = new ProgressDialog(fragment.getActivity());
	    myPd_ring.setCanceledOnTouchOutside(false);
		myPd_ring.setMessage("Loading. Please wait.");
		myPd_ring.show();
	}

	@Override
	protected void onPostExecute(String data) {

		if(isError) {
			Utilities util = new Utilities();
			util.alert(fragment.getActivity(), "There was an error communicating with your security network. Please check all connections and try again.");
		}
		if (myPd_ring.isShowing()){
			myPd_ring.dismiss();
		}
		
		// Only an exact UserProfileFragment receives the results; any other fragment class gets
		// just the dialog dismissal and any error alert.
		if(fragment.getClass() == UserProfileFragment.class) {
			// The dialog constructor leaves both text views null, which selects the dropdown
			// update.
			if(textView1 == null || textView2 == null){
				((UserProfileFragment)fragment).updatePropertyAddressDropdowns(cityStateZipList, dialog, isError, trigger);
			}else{
				// The first property address view gets type 1, and any other view gets type 2.
				int addrType = 2;
				if(textView1.getId() == R.id.textview_profile_propertyAddress1){
					addrType = 1;
				}
				((UserProfileFragment)fragment).popProfileAddress(cityStateZipList, textView1, textView2, isError, addrType);			
			}
		}
	}
	
	private String downloadData(URL url, HashMap<String,String>postData){
		NetworkUtils netUtils = new NetworkUtils();
		return netUtils.downloadData(url, fragment.getActivity(), postData, true);
	}
}
