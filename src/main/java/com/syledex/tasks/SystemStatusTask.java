/*
 * Gathers system status for the status screen in one background pass: it asks the device for its
 * firmware version, looks up the external IP, and downloads the customer account record from the
 * web service, parsing its JSON into an Account. doInBackground writes its results to fields, and
 * onPostExecute reads them instead of its argument. It adds the domain, port, Wi-Fi, mobile and
 * SSID details, which it reads on the UI thread, and hands everything to the fragment in a single
 * updateSystemStatus call. The progress dialog shown in onPreExecute is dismissed after that call.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.syledex.content.StatusFragment;
import com.syledex.objects.Account;
import com.syledex.objects.SecuritySystemAddress;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TimeZone;

public class SystemStatusTask  extends AsyncTask<String, String, String>{
	private StatusFragment fragment;
	private String wanIP;
	private Account account;
	private boolean isError = false;
	/**
	 * Created in onPreExecute and dismissed at the end of onPostExecute; AsyncTask runs both of
	 * those on the UI thread, so the dialog is only touched there.
	 */
	private ProgressDialog myPd_ring=null;
	private String firmwareVersion = null;
	
	public SystemStatusTask(StatusFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	protected String doInBackground(String... params) {
		// The three lookups run in this fixed order and each only writes a field; the returned
		// null is unused because onPostExecute reads the fields.
		isError=false;
		NetworkUtils networkUtils = new NetworkUtils();
		firmwareVersion = getFirmware();
		wanIP = networkUtils.getExternalIp(fragment.getActivity());
		account = getAccount();

		return null;
	}

	@Override
	protected void onPreExecute(){
		myPd_ring = new ProgressDialog(fragment.getActivity());        		
		myPd_ring.setCanceledOnTouchOutside(false);
		myPd_ring.setMessage("Retrieving system status. Please wait.");
		myPd_ring.show();	    
	}

	@Override
	protected void onPostExecute(String result){
		NetworkUtils networkUtils = new NetworkUtils();
		// These connection details are read here on the UI thread rather than in doInBackground,
		// so they describe the network state at the moment the results are shown.
		SecuritySystemAddress address = networkUtils.getAddressInfo(fragment.getActivity());
		int port = networkUtils.getPort(fragment.getActivity());
		fragment.updateSystemStatus(firmwareVersion, address.getDomain(), port, networkUtils.isWifiConnected(fragment.getActivity()), networkUtils.isMobileConnected(fragment.getActivity()), networkUtils.getSSID(fragment.getActivity()), wanIP, account, isError);
		
		if(myPd_ring.isShowing()){
			myPd_ring.dismiss();
		} 	
	}

	/**
	 * Requests a path from the device itself through NetworkUtils, passing the fragment's
	 * activity; getFirmware uses it, and a null result counts as a failed request.
	 */
	private String downloadArduinoData(String path, HashMap<String,String> parameters){
		NetworkUtils networkUtils = new NetworkUtils();
		return networkUtils.downloadArduinoData(path, fragment.getActivity(), parameters);
	}

	private String downloadData(URL url, HashMap<String,String> parameters){
		NetworkUtils networkUtils = new NetworkUtils();
		return networkUtils.downloadData(url, fragment.getActivity(), parameters, true);
	}

	private Account getAccount(){
		// Clearing the flag here means an error recorded earlier by getFirmware does not reach
		// onPostExecute; after doInBackground the flag reflects only this download.
		isError=false;
		
		Utilities utilities = new Utilities();
		String id = utilities.getAccountID(fragment.getActivity());
		HashMap<String, String> parameters = new HashMap<String, String>();
	    // The service is queried with the stored account ID under "id" and an empty "str" value.
	    parameters.put("id", id);
	    parameters.put("str", "");
	    
		String data = null;
		Account account = null;
		try {
			data = downloadData(new URL("https://www.alarmservice.example/syledex/services/admin.asmx/GetCustomers"), parameters);
			if(data == null) {
				isError = true;
			}else{
				// Data that is not a JSON array throws an unchecked Gson exception, which is
				// caught below and reported as an error.
				JsonArray array = new JsonParser().parse(data).getAsJsonArray();
				Iterator<JsonElement> i = array.iterator();
				
				// Each array element builds a fresh Account, so the last element is the one
				// returned; an empty array leaves account null without setting the error flag.
				while(i.hasNext()){
					JsonElement element = i.next();
					JsonObject obj = element.getAsJsonObject();
					
					account = new Account();
					// Gson's toString gives the JSON text of a value, so strings keep their quotes
					// and JSON null becomes the word null; stripping both turns the quoted value
					// "abc" into abc and a JSON null into an empty string.
					String registerDate = obj.get("RegisterDate").toString().replace("\"", "").replace("null", "");
					String lastPingTimestamp = obj.get("LastPingTimestamp").toString().replace("\"", "").replace("null", "");
					// The restart list is a JSON array; removing the brackets leaves
					// comma-separated quoted timestamps, whose quotes are stripped as each one is
					// parsed below.
					String systemReboots = obj.get("SystemRestarts").toString().replace("[", "").replace("]", "");
					
					account.setAccountID(obj.get("AccountID").toString().replace("\"", "").replace("null", ""));
					account.setFirstName(obj.get("FirstName").toString().replace("\"", "").replace("null", ""));
					account.setLastName(obj.get("LastName").toString().replace("\"", "").replace("null", ""));
					account.setEmail(obj.get("EmailAddress").toString().replace("\"", "").replace("null", ""));
					// For these optional fields an empty cleaned value is stored as null, while
					// the ID, name and email fields above keep the empty string.
					account.setPropertyAddress(obj.get("PropertyAddress").toString().replace("\"", "").replace("null", "").length() > 0 ? obj.get("PropertyAddress").toString().replace("\"", "").replace("null", "") : null);
					account.setPropertyCity(obj.get("PropertyCity").toString().replace("\"", "").replace("null", "").length() > 0 ? obj.get("PropertyCity").toString().replace("\"", "").replace("null", "") : null);
					account.setPropertyState(obj.get("PropertyState").toString().replace("\"", "").replace("null", "").length() > 0 ? obj.get("PropertyState").toString().replace("\"", "").replace("null", "") : null);
					account.setPropertyZip(obj.get("PropertyZip").toString().replace("\"", "").replace("null", "").length() > 0 ? obj.get("PropertyZip").toString().replace("\"", "").replace("null", "") : null);
					account.setSubscriptionID(obj.get("SubscriptionID").toString().replace("\"", "").replace("null", "").length() > 0 ? obj.get("SubscriptionID").toString().replace("\"", "").replace("null", "") : null);
					account.setPhone(obj.get("ContactPhone").toString().replace("\"", "").replace("null", "").length() > 0 ? obj.get("ContactPhone").toString().replace("\"", "").replace("null", "") : null);
					// RateLock and Port are converted to BigDecimal and Integer only when their
					// cleaned text is non-empty; otherwise null is stored.
					account.setRateLock(obj.get("RateLock").toString().replace("\"", "").replace("null", "").length() > 0 ? new BigDecimal(obj.get("RateLock").toString().replace("\"", "").replace("null", "")) : null);
					account.setAppInstallID(obj.get("AppInstallID").toString().replace("\"", "").replace("null", "").length() > 0 ? obj.get("AppInstallID").toString().replace("\"", "").replace("null", "") : null);
					account.setLanIpAddress(obj.get("LanIpAddress").toString().replace("\"", "").replace("null", "").length() > 0 ? obj.get("LanIpAddress").toString().replace("\"", "").replace("null", "") : null);
					account.setWanIpAddress(obj.get("WanIpAddress").toString().replace("\"", "").replace("null", "").length() > 0 ? obj.get("WanIpAddress").toString().replace("\"", "").replace("null", "") : null);
					account.setDDNS(obj.get("DDNS").toString().replace("\"", "").replace("null", "").length() > 0 ? obj.get("DDNS").toString().replace("\"", "").replace("null", "") : null);
					account.setPort(obj.get("Port").toString().replace("\"", "").replace("null", "").length() > 0 ? Integer.parseInt(obj.get("Port").toString().replace("\"", "").replace("null", "")) : null);
					account.setFirmware(obj.get("Firmware").toString().replace("\"", "").replace("null", "").length() > 0 ? obj.get("Firmware").toString().replace("\"", "").replace("null", "") : null);
					
					if(registerDate != null && registerDate.length() > 0){
						// Fields are taken by fixed character position: year 0-4, month 5-7, day
						// 8-10, hour 11-13, minute 14-16, second 17-19, and the separators between
						// them are never read. The month is reduced by one because
						// GregorianCalendar counts months from zero, so a month field of 03
						// becomes 2.
						GregorianCalendar registerDateCalendar = 
								new GregorianCalendar(Integer.parseInt(registerDate.replace("\"", "").substring(0, 4)),
										Integer.parseInt(registerDate.replace("\"", "").substring(5, 7)) -1,
										Integer.parseInt(registerDate.replace("\"", "").substring(8, 10)),
										Integer.parseInt(registerDate.replace("\"", "").substring(11, 13)),
										Integer.parseInt(registerDate.replace("\"", "").substring(14, 16)),
										Integer.parseInt(registerDate.replace("\"", "").substring(17, 19)));
						
						account.setRegisterDate(registerDateCalendar);
					}
					
					// Parsed the same way as the register date; an empty value, which comes from
					// JSON null, leaves the timestamp unset.
					if(lastPingTimestamp != null && lastPingTimestamp.length() > 0){
						GregorianCalendar lastPingTimestampCalendar = 
								new GregorianCalendar(Integer.parseInt(lastPingTimestamp.replace("\"", "").substring(0, 4)),
										Integer.parseInt(lastPingTimestamp.replace("\"", "").substring(5, 7)) -1,
										Integer.parseInt(lastPingTimestamp.replace("\"", "").substring(8, 10)),
										Integer.parseInt(lastPingTimestamp.replace("\"", "").substring(11, 13)),
										Integer.parseInt(lastPingTimestamp.replace("\"", "").substring(14, 16)),
										Integer.parseInt(lastPingTimestamp.replace("\"", "").substring(17, 19)));
						
						account.setLastPingTimestamp(lastPingTimestampCalendar);
					}
					
					String systemRestartSplit[] = systemReboots.split(",");
					for(String currentSystemRestart : systemRestartSplit){
						// Pieces of ten characters or fewer after trimming are skipped, which
						// drops the single empty piece that an empty array produces.
						if(currentSystemRestart.trim().length() > 10){
							GregorianCalendar systemRestartCalendar = 
									new GregorianCalendar(Integer.parseInt(currentSystemRestart.replace("\"", "").substring(0, 4)),
											Integer.parseInt(currentSystemRestart.replace("\"", "").substring(5, 7)) -1,
											Integer.parseInt(currentSystemRestart.replace("\"", "").substring(8, 10)),
											Integer.parseInt(currentSystemRestart.replace("\"", "").substring(11, 13)),
											Integer.parseInt(currentSystemRestart.replace("\"", "").substring(14, 16)),
											Integer.parseInt(currentSystemRestart.replace("\"", "").substring(17, 19)));
							// Only restart calendars get a UTC time zone set after their fields;
							// the register and ping calendars keep the device's default zone.
							systemRestartCalendar.setTimeZone(TimeZone.getTimeZone("UTC"));
							
							account.addSystemRestart(systemRestartCalendar);
						}
					}
				}
				
			}
		} catch (MalformedURLException e) {
			// Each caught failure sets the error flag and returns whatever account was built
			// before the exception, which is null when it happens before the first element is
			// read.
			isError = true;
			System.out.println("MalformedURLException: " + e.getMessage());
		} catch (JsonParseException e) {
			isError = true;
			System.out.println("JsonParseException: " + e.getMessage());
		} catch (IllegalStateException e) {
			isError = true;
			System.out.println("IllegalStateException: " + e.getMessage());
		}
		
		return account;
	}
	
	private String getFirmware(){
		// Asks the device for its version string; a null reply marks an error, and null is then
		// passed on as the firmware version.
		String response =  downloadArduinoData("/getVersion", null);
		
		if (response == null){
			isError = true;
			response = null;
		}else{
			if(response.contains(".")){
				
			}
		}
		
		return response;
	}
}
