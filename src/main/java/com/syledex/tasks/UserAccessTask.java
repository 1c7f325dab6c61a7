/*
 * Checks whether the app may run by reaching the user's system and then confirming the account
 * through a web service, with a progress dialog shown meanwhile. doInBackground either
 * authenticates a key or pings an address taken from its arguments or from saved settings. For an
 * "AUTHENTICATED" reply carrying a 36-character account id, it asks isAccountActive and caches the
 * outcome in Persistence. The fields isError and allowApp are written on the worker thread and
 * read in onPostExecute, which picks the next step: network settings, breakApp, first-time setup
 * or the authentication dialog.
 */
package com.syledex.tasks;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.syledex.MainActivity;
import com.syledex.content.StatusFragment;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Persistence;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

@SuppressWarnings("deprecation")
public class UserAccessTask extends AsyncTask<String, String, String> {
	private MainActivity activity;
	private StatusFragment fragment;

	private ProgressDialog myPd_ring = null;
	/**
	 * Each network helper sets this before its request and clears it only when a reply arrives;
	 * onPostExecute reads the final value to choose the failure path.
	 */
	private boolean isError = false;
	/**
	 * Forced to false once the request phase succeeds and restored only by an active account or a
	 * cached "Y"; onPostExecute calls breakApp when it stays false.
	 */
	private boolean allowApp = true;
	private Dialog alertDialog;
	/**
	 * Compared with DIALOG_NETWORK_TEST in onPostExecute to decide whether network settings are
	 * saved; the shorter constructors leave it at -1, which matches no task.
	 */
	private int task = -1;

	private static final int DIALOG_NETWORK_TEST = 1;

	public UserAccessTask(MainActivity act) {
		activity = act;
	}

	public UserAccessTask(MainActivity act, Dialog dialog) {
		activity = act;
		alertDialog = dialog;
	}

	public UserAccessTask(MainActivity act, Dialog dialog, int task) {
		activity = act;
		alertDialog = dialog;
		this.task = task;
	}
	
	/**
	 * Takes the activity from the fragment, so the fragment must already be attached; a non-null
	 * fragment also changes how onPostExecute reports failure and re-initialises the activity.
	 */
	public UserAccessTask(StatusFragment frag) {
		fragment = frag;
		activity = (MainActivity) fragment.getActivity();
		
	}

	@Override
	protected String doInBackground(String... params) {
		isError = false;
		String retval = "";
		// params[0] selects the mode: "authenticate" reads a key from params[1] and a device from
		// params[2], and any other value pings the system.
		String function = (String) params[0];
		NetworkUtils netUtils = new NetworkUtils();

		try {
			if (function.equals("authenticate")) {
				retval = authenticateKey(params[1], params[2]);
			} else {
				Persistence persistence = new Persistence();
				String ip = null, dns = null, port = null;

				// Explicit addresses apply only with exactly six arguments, a port, and at least
				// one of IP or DNS; otherwise the saved port and addresses are used, and a saved
				// emulate_ddns value replaces both addresses.
				if ((params.length == 6)
						&& (params[3] != null || params[4] != null)
						&& (params[5] != null)) {
					ip = params[3] != null ? params[3].trim() : null;
					dns = params[4] != null ? params[4].trim() : null;
					port = params[5].trim();
				} else {
					port = Integer.toString(netUtils.getPort(activity));

					if (persistence.getSavedValue("emulate_ddns", activity).length() > 0) {
						ip = persistence.getSavedValue("emulate_ddns", activity);
						dns = persistence.getSavedValue("emulate_ddns", activity);
					} else {
						ip = persistence.getSavedValue("ipAddress", activity);
						dns = persistence.getSavedValue("dns", activity);
					}
				}

				// A non-empty emulate_ddns setting forces the DNS route even when NetworkUtils
				// would choose the local address.
				boolean useLocal = netUtils
						.useLocal(ip, dns, activity)
						&& persistence.getSavedValue("emulate_ddns", activity)
								.length() == 0;

				retval = pingSystem((useLocal ? ip : dns), port);

				if (retval != null && retval.contains("AUTHENTICATED")) {
					String isLocalAuth = "N";

					if (useLocal) {
						isLocalAuth = "Y";
					}
					// Records whether the successful ping went over the local address ("Y") or the
					// DNS route ("N").
					persistence.save("isLocalAuthenticated", isLocalAuth, activity);
					
					// The Wi-Fi SSID is stored only after a successful local ping while Wi-Fi is
					// connected.
					if(useLocal && netUtils.isWifiConnected(activity)) {
						WifiManager wifi = (WifiManager)activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
						WifiInfo info = wifi.getConnectionInfo();
						persistence.save("MySSID", info.getSSID(), activity);
					}
				}
			}

			// true once the account was reported active (online or from the cached state)
			boolean isActive = false;

			// The account check runs only when the ping or key request got a reply; if it did not,
			// allowApp keeps its earlier value and isError leads onPostExecute to the failure
			// path.
			if (!isError){
				allowApp = false;
				Persistence persistence = new Persistence();
				String savedAccountState = persistence.getSavedValue("accountActive", activity);

				// Without internet or without a reply, isActive stays false and the cached
				// accountActive value below decides.
				if (netUtils.isInternetConnected(activity) && retval != null) {

					if (retval.contains("AUTHENTICATED")) {
						// After removing "AUTHENTICATED" and trimming, only a 36-character
						// remainder counts as an account id; any other length skips the online
						// check and leaves isActive false.
						String accountID = retval.replace("AUTHENTICATED", "");
						accountID = accountID.trim();
		
						if (accountID.length() == 36) {
							isActive = isAccountActive(accountID);
		
							if (isActive) {
								allowApp = true;
								
								Calendar cal = Calendar.getInstance();
								cal.setTime(new Date());
								long authTime = cal.getTimeInMillis();

								persistence.save("accountActive", "Y", activity);
								persistence.save("lastSuccessfulAuthentication", Long.toString(authTime), activity);
								
								
								// The install id is fetched from the customer list only when no
								// 36-character id is stored yet; any exception here is swallowed,
								// so it cannot change the authentication outcome.
								try{
									String web_iid = persistence.getSavedValue("web_iid", activity);
									if(web_iid == null || web_iid.length() != 36) {
										HashMap<String,String> map = new HashMap<String,String>();
										map.put("id", accountID);
										String data = downloadData(new URL("https://www.app-backend.example/services/admin.asmx/GetCustomers"), map);
										if(data != null){
											JsonParser parser = new JsonParser();
											JsonArray arr = parser.parse(data).getAsJsonArray();

											// Each element overwrites web_iid, so the last
											// customer in the array decides; if that entry has an
											// empty or null AppInstallID, nothing is saved.
											for(int i = 0; i < arr.size(); i++) {
												JsonObject json = arr.get(i).getAsJsonObject();
												// Gson's toString keeps the quotes of a string value
												// and renders a JSON null as "null", hence both
												// replacements before the length test.
												if(json.get("AppInstallID").toString().replace("\"", "").replace("null", "").length() > 0) {
													web_iid = json.get("AppInstallID").toString().replace("\"", "").replace("null", "");
												}else {
													web_iid = null;
												}
											}
											
											if(web_iid != null) {
												if(web_iid.length() == 36) {
													persistence.save("web_iid", web_iid, activity);
												}
											}
										}
									}
								}catch(Exception ex) {}
							} else {
								persistence.save("accountActive", "N", activity);
							}
						}
					}
				}

				// An inactive or unconfirmed account still runs the app when the last saved state
				// was "Y".
				if (!isActive) {
					if (savedAccountState != null && savedAccountState.equals("Y")) {
						allowApp = true;
					}
				}
			}

			// isAccountActive leaves isError set when the web service gave no reply; if the cached
			// state still made the account active, the error is cleared so the app proceeds.
			if (isError && (allowApp && isActive)) {
				isError = false;
			}
		} catch (MalformedURLException e) {
			isError = true;
			System.out.println("MalformedURLException: " + e.getMessage());
		}

		return retval;
	}

	protected void onProgressUpdate(String... progress) {
		myPd_ring.setMessage(progress[0]);
	}

	@Override
	protected void onPreExecute() {
		myPd_ring = new ProgressDialog(activity);
		myPd_ring.setCanceledOnTouchOutside(false);
		myPd_ring.setMessage("Please wait...");
		myPd_ring.show();
	}

	@Override
	protected void onPostExecute(String data) {

		// The dialog passed to the constructor is closed first, whatever the outcome.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}
		// A failed request sends a task started from the status fragment to networkTestFail, and
		// any other task to the activity's network settings check.
		if (isError) {
			if(fragment != null){
				fragment.networkTestFail();	
			}else{
				activity.networkSettingsCheck(true);
			}
		} else {
			if(data.contains("AUTHENTICATED")){
				if(task == DIALOG_NETWORK_TEST){
					activity.saveNetworkSettings();	
				}
				// false here means the account was not confirmed active and no cached "Y" existed.
				if (!allowApp) {
					activity.breakApp();
				} else {
					// store the account id the first time one is received
					String accountID = data.replace("AUTHENTICATED", "");
					accountID = accountID.trim();
					if(accountID.length() == 36) {
						Persistence persistence = new Persistence();
						String oldAccountID = persistence.getSavedValue("accountID", activity);
						// Only an empty saved id is replaced, so the first id received persists
						// and later ones are not stored.
						if(oldAccountID.length() == 0) {
							persistence.save("accountID", accountID, activity);
							activity.initActivity(false);
						} else if(fragment != null) {
							// a ping from the status screen rebuilds the main screens it replaced
							activity.initActivity(false);
						}
					} else {
						// An authenticated reply without a 36-character id is reported as an
						// account error instead of starting the app.
						activity.showAccountError();
					}
				}
			} else {
				// A reply without the marker still saves the settings for the network-test dialog,
				// then asks the user to authenticate.
				if(task == DIALOG_NETWORK_TEST){
					activity.saveNetworkSettings();	
				}
				activity.showAuthenticationDialog();
			}
		}

		if (myPd_ring.isShowing())
			myPd_ring.dismiss();
	}

	/**
	 * Posts the key and device through downloadArduinoData with an empty path; isError stays true
	 * unless a reply comes back.
	 */
	private String authenticateKey(String key, String device) {
		isError = true;
		HashMap<String,String> postData = new HashMap<String,String>();
		postData.put("q", "authenticate");
		postData.put("key", key);
		postData.put("device", device);
		String est = downloadArduinoData("", postData);
		if(est != null){
			isError = false;
		}

		return est;
	}

	/**
	 * Asks the web service whether the account is active and saves the WAN address and optional
	 * admin flag from the reply. Without internet, or when the service gives no reply, the cached
	 * accountActive value decides. A missing reply leaves isError true for doInBackground.
	 */
	private boolean isAccountActive(String accountID) throws MalformedURLException {
		boolean isActive = false;
		boolean usedCache = false;
		NetworkUtils netUtils = new NetworkUtils();
		
		if (netUtils.isInternetConnected(activity)) {
			isError = true;
			HashMap<String,String> postData = new HashMap<String,String>();
			postData.put("id", accountID);
			String est = downloadData(new URL("https://www.app-backend.example/services/system.asmx/isAccountActive2"), postData);
			if(est != null){
				isError = false;
			} else {
				usedCache = true;
				Persistence persistence = new Persistence();
				String savedAccountState = persistence.getSavedValue("accountActive", activity);

				if (savedAccountState != null && savedAccountState.equals("Y")) {
					isActive = true;
				}
			}
			
			
			
			if (!usedCache && est != null) {
				// parse [Y|N]:[wan][:isAdmin]
				
				if(est.contains(":")){
					
				
					// A reply without ':' never counts as active, even if it reads just "Y".
					if (est.split(":")[0].equals("Y")) {
						isActive = true;
					}
					
					// Two fields save only wanIP, three also save isAdmin, and four or more save
					// neither.
					if(est.split(":").length == 2 || est.split(":").length == 3){
						Persistence persistence = new Persistence();
						persistence.save("wanIP", est.split(":")[1], activity);
						
						if(est.split(":").length == 3){
							persistence.save("isAdmin", est.split(":")[2], activity);
						}
					}
				}
			}
		} else {
	
			String savedAccountState = new Persistence().getSavedValue("accountActive", activity);
	
			if (savedAccountState != null && savedAccountState.equals("Y")) {
				isActive = true;
			}
		}
		return isActive;
	}

	private String pingSystem(String systemAddress, String port) throws MalformedURLException {
		isError = true;
		NetworkUtils netUtils = new NetworkUtils();
		HashMap<String,String> postData = new HashMap<String,String>();
		postData.put("q", "ping");
		postData.put("iid", netUtils.getInstallID(activity));
		String est = downloadData(new URL("http://" + systemAddress + ":" + port), postData);
		if(est != null){
			isError = false;
		}
		return est;
	}

	private String downloadArduinoData(String data_url, HashMap<String, String> postData){
		NetworkUtils netUtils = new NetworkUtils();
		return netUtils.downloadArduinoData(data_url, activity, postData);
	}
	
	private String downloadData(URL urlString, HashMap<String, String>postData) {
		NetworkUtils netUtils = new NetworkUtils();
		return netUtils.downloadData(urlString, activity, postData, true);
	}
}
