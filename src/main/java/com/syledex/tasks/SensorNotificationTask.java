/*
 * Loads or saves notification settings, either for one sensor or as account-wide defaults, through
 * NetworkUtils.downloadArduinoData. Each constructor fixes the mode (1 load, 2 save) and sets
 * exactly one of fragment or notificationFragment. That fragment supplies the network context and
 * the dialog owner, and decides which callbacks run. doInBackground runs getNotificationSettings
 * or one of the two save methods, and each of these clears isError only on a successful exchange.
 * onPostExecute then dismisses the dialog and either shows an alert or hands the result to the
 * fragment. Loading tries the sensor's own overrides first and otherwise falls back to the general
 * arm-mode settings, filtered by sensor type.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.NotificationFragment;
import com.syledex.content.SecuritySensorNotificationFragment;
import com.syledex.objects.SensorNotificationSetting;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.HashMap;

/*************************************************************************************************
 * This task is responsible for saving and retrieving notification settings from the web server,
 * either for an individual sensor or the defaults for all sensors
 *************************************************************************************************/

public class SensorNotificationTask extends AsyncTask<String, String, String> {

	/**
	 * In save mode this is the input that gets sent. In load mode it is replaced by the result of
	 * getNotificationSettings, which can be null.
	 */
	private SensorNotificationSetting setting = null;
	private SecuritySensorNotificationFragment fragment;
	private NotificationFragment notificationFragment;
	/**
	 * Starts true and is set back to true at the start of each run, so only a path that completes
	 * successfully clears it.
	 */
	private boolean isError = true;
	private ProgressDialog myPd_ring = null;
	/**
	 * Set only by the per-sensor load constructor; the fallback in getNotificationSettings
	 * compares it against the codes "3", "5", "6", "7" and "8".
	 */
	private String sensorType;
	// 1: load
	// 2: save
	private int mode;
	/**
	 * Stays empty for the two NotificationFragment constructors, but is still passed to the
	 * SensorNotificationSetting constructor.
	 */
	private String id = "";
	
	
    /*********************************************************************************************
     * Instantiates a new sensor notification saving task based on new information
     * that is being saved and the sensor that it belongs to
     *********************************************************************************************/
	
	public SensorNotificationTask(SecuritySensorNotificationFragment f, String i, SensorNotificationSetting s) {
		// notificationFragment stays null, so this save goes through saveNotifications and reports
		// to saveComplete.
		fragment = f;
		id = i;
		setting = s;
		mode = 2;
	}
	
	
    /*********************************************************************************************
     * Instantiates a new default notification saving task based on new information
     * that is being saved
     *********************************************************************************************/
	
	public SensorNotificationTask(NotificationFragment f, SensorNotificationSetting s) {
		// fragment stays null, so this save goes through saveDefaultNotifications and the id field
		// stays empty.
		setting = s;
		notificationFragment = f;
		mode = 2;
	}
	
	
    /*********************************************************************************************
     * Instantiates a new sensor notification retrieval task based on the sensor it should get notifications for
     *********************************************************************************************/

	
	public SensorNotificationTask(SecuritySensorNotificationFragment f, String i, String s) {
		// sensorType is kept because the fallback to the general settings filters arm modes by
		// sensor type.
		fragment = f;
		id = i;
		sensorType = s;
		mode = 1;
	}
	
	
    /*********************************************************************************************
     * Instantiates a new sensor notification retrieval task to get all notifications
     *********************************************************************************************/

	
	public SensorNotificationTask(NotificationFragment f) {
		// With fragment null, getNotificationSettings skips the per-sensor request and loads only
		// the general settings.
		notificationFragment = f;
		mode = 1;
	}	
	
	
    /*********************************************************************************************
     * Handles data retrieval and saving depending on what this task was instantiated to perform
     *********************************************************************************************/
	
	@Override
	protected String doInBackground(String... params) {
		isError = true;
		String results = "";
		// Loading returns the empty string; the loaded object reaches onPostExecute through the
		// setting field, not through the return value.
		if(mode == 1) // Load
			setting = getNotificationSettings();
		if(mode == 2) // Save
		{
			// The constructors never set both fragments, so at most one of the two save calls
			// runs.
			if(fragment != null)
				results = saveNotifications();
			if(notificationFragment != null)
				results = saveDefaultNotifications();
		}
		return results;
	}
	
	
    /*********************************************************************************************
     * Initiates the progress dialog on whichever fragment this task was created from
     *********************************************************************************************/

	
	@Override
    protected void onPreExecute() {
	    // The owner of the dialog is whichever fragment is set. The message says "Retrieving" even
	    // when the task is saving.
	    myPd_ring = new ProgressDialog(fragment != null ? fragment.getActivity() : notificationFragment.getActivity());
	    myPd_ring.setCanceledOnTouchOutside(false);
	    myPd_ring.setMessage("Retrieving notification settings. Please wait.");
	    myPd_ring.show(); 
    }
	
	
    /*********************************************************************************************
     * Executes after the task has kicked off and is cleaning up before the fragment will receive
     * the notification settings and determine what to do with them
     *********************************************************************************************/

	
	@Override
    protected void onPostExecute(String results) {
        // The dialog is dismissed first, before either the alert or a callback.
        if (myPd_ring.isShowing()) 
            myPd_ring.dismiss();
       
        // On error no callback is made, so the fragment receives neither null settings nor a save
        // completion.
        if(isError)
        {
        	Utilities u = new Utilities();
        	if(fragment != null)
        		u.alert(fragment.getActivity(), "There was an error communicating with your security network. Please check all connections and try again.");
        	else
        		u.alert(notificationFragment.getActivity(), "There was an error communicating with your security network. Please check all connections and try again.");
        }
        else
        {
        	if(fragment != null)
        	{
	        	// mode is 1 or 2 depending on the constructor used, so exactly one of these
	        	// callbacks runs for the fragment that is set.
	        	if(mode == 1)
	        		fragment.processSettings(setting);
	        	if(mode == 2)
	        		fragment.saveComplete();
        	}
        	
        	if(notificationFragment != null)
        	{
	        	if(mode == 1)
	        		notificationFragment.processNotificationSettings(setting);
	        	if(mode == 2)
	        		notificationFragment.notificationSaveComplete();
        	}
        }
	}	
	
	
    /*********************************************************************************************
     * Gets notification settings from the web server. Sensor-specific settings are used when
     * present; otherwise the general arm settings are applied
     *********************************************************************************************/
	

	private SensorNotificationSetting getNotificationSettings()
	{
		// This is true only for the per-sensor load constructor; the default load relies on
		// fragment being null here.
		boolean isLoadSensor = fragment != null;
		SensorNotificationSetting s = new SensorNotificationSetting(id);
		String sensorResult = null;
		if(isLoadSensor)
		{
			HashMap<String,String> mapData = new HashMap<String,String>();
			mapData.put("id", id);
			// A null result means the request failed. In that case the whole block below is
			// skipped and isError stays true.
			sensorResult = downloadData("/notifications",mapData);
		}
		// For a default load, sensorResult stays null, so this block runs and goes straight to the
		// fallback with no overrides.
		if(sensorResult != null || !isLoadSensor)
		{
			isError = false;
			boolean isSensorFound = false;
			boolean sirenWhenDisarmed = false;
			boolean smsWhenDisarmed = false;
			boolean emailWhenDisarmed = false;
			int disarmDelay = 0;
			boolean sirenWhenNight = false;
			boolean smsWhenNight = false;
			boolean emailWhenNight = false;
			int nightDelay = 0;
			boolean sirenWhenAway = false;
			boolean smsWhenAway = false;
			boolean emailWhenAway = false;
			int awayDelay = 0;
			boolean sirenWhenVacay = false;
			boolean smsWhenVacay = false;
			boolean emailWhenVacay = false;
			int vacayDelay = 0;
			// Expects "ok:" followed by "~"-separated entries of the form
			// "M:siren,sms,email,delay". For example, "ok:1:1,0,1,30" gives sirenWhenNight and
			// emailWhenNight set to true and nightDelay set to 30.
			if(sensorResult != null && sensorResult.startsWith("ok"))
			{
				sensorResult = sensorResult.replace("ok:", "");
				if(sensorResult.length() > 0)
				{
					String[] arrSensorResults = sensorResult.split("~");
					for(String response : arrSensorResults)
					{
						if(response.trim().length() > 0)
						{
							// Any non-blank entry counts as a sensor override, even when all three
							// of its flags are 0.
							isSensorFound = true;
							// Only a single-digit mode is read. substring(2) then skips the mode
							// digit and its separator, so "1:1,0,1,30" leaves "1,0,1,30".
							int mode = Integer.parseInt(response.trim().substring(0,1));
							String sensorSettings = response.trim().substring(2,response.trim().length());
							String[] arrResults = sensorSettings.split(",");
							
							if(mode == 0)
							{
								if(arrResults[0].equals("1"))
									sirenWhenDisarmed = true;
								if(arrResults[1].equals("1"))
									smsWhenDisarmed = true;
								if(arrResults[2].equals("1"))
									emailWhenDisarmed = true;
								// The delay is parsed only when at least one channel is on.
								// Otherwise it stays 0 and the fourth field is not read.
								if(arrResults[0].equals("1") || arrResults[1].equals("1") || arrResults[2].equals("1"))
									disarmDelay = Integer.parseInt(arrResults[3]);
							}
							
							if(mode == 1)
							{
								if(arrResults[0].equals("1"))
									sirenWhenNight = true;
								if(arrResults[1].equals("1"))
									smsWhenNight = true;
								if(arrResults[2].equals("1"))
									emailWhenNight = true;
								if(arrResults[0].equals("1") || arrResults[1].equals("1") || arrResults[2].equals("1"))
									nightDelay = Integer.parseInt(arrResults[3]);
							}
							
							if(mode == 2)
							{
								if(arrResults[0].equals("1"))
									sirenWhenAway = true;
								if(arrResults[1].equals("1"))
									smsWhenAway = true;
								if(arrResults[2].equals("1"))
									emailWhenAway = true;
								if(arrResults[0].equals("1") || arrResults[1].equals("1") || arrResults[2].equals("1"))
									awayDelay = Integer.parseInt(arrResults[3]);
							}
							
							if(mode == 3)
							{
								if(arrResults[0].equals("1"))
									sirenWhenVacay = true;
								if(arrResults[1].equals("1"))
									smsWhenVacay = true;
								if(arrResults[2].equals("1"))
									emailWhenVacay = true;
								if(arrResults[0].equals("1") || arrResults[1].equals("1") || arrResults[2].equals("1"))
									vacayDelay = Integer.parseInt(arrResults[3]);
							}
						}
					}
				}
			}
			
			// Without overrides the code falls back to the general settings. isError is set true
			// again so that a failed fallback yields null.
			if(!isSensorFound)
			{
				isError = true;
				String allArmSettings = downloadData("/getNotifications",null);
				// Anything other than a non-null response containing "~" leaves isError true,
				// which makes the method return null.
				if(allArmSettings != null && allArmSettings.contains("~"))
				{
					boolean isTypeSiren = false;
					
					// This relies on sensorType being set whenever isLoadSensor is true, which the
					// per-sensor load constructor does.
					if(isLoadSensor)
						isTypeSiren = sensorType.equals("5") || sensorType.equals("7") || sensorType.equals("8");
					
					boolean isTypeMotion = false;
					if(isLoadSensor)
						isTypeMotion = sensorType.equals("3");
					
					boolean isTypeTempSensor = false;
					if(isLoadSensor)
						isTypeTempSensor = sensorType.equals("6");
					
					String[] allArmResults = allArmSettings.split("~");
					for(String response: allArmResults)
					{
						if(response.trim().length() > 0)
						{
							// Each entry has the form "M:T,D": arm mode, channel (0 siren, 1 sms,
							// 2 email) and delay. For example, "1:2,15" sets emailWhenNight to
							// true and nightDelay to 15. Several entries for one mode combine
							// their flags, and the delay of the last one is kept.
							int mode = Integer.parseInt(response.trim().split(":")[0]);
							int type = Integer.parseInt(response.trim().split(":")[1].split(",")[0]);
							int delay = Integer.parseInt(response.trim().split(":")[1].split(",")[1]);
							// Disarmed-mode flags apply only to the siren-type codes or to the
							// default load. No delay is taken for this mode, so disarmDelay stays
							// 0 on the fallback path.
							if(mode == 0)
							{
								if(isTypeSiren || !isLoadSensor)
								{
									if(type == 0)
										sirenWhenDisarmed = true;
									if(type == 1)
										smsWhenDisarmed = true;
									if(type == 2)
										emailWhenDisarmed = true;
								}
							}
							
							if(mode == 1)
							{
								// Night-mode settings are skipped for sensor types "3" and "6"
								// when loading a single sensor.
								if((!isTypeMotion && !isTypeTempSensor) || !isLoadSensor)
								{
									if(type == 0)
										sirenWhenNight = true;
									if(type == 1)
										smsWhenNight = true;
									if(type == 2)
										emailWhenNight = true;
									nightDelay = delay;
								}
							}
							
							if(mode == 2)
							{
								// Away-mode settings are skipped only for type "6"; vacation mode
								// below uses the same rule.
								if(!isTypeTempSensor || !isLoadSensor)
								{
									if(type == 0)
										sirenWhenAway = true;
									if(type == 1)
										smsWhenAway = true;
									if(type == 2)
										emailWhenAway = true;
									awayDelay = delay;
								}
							}
							
							if(mode == 3)
							{
								if(!isTypeTempSensor || !isLoadSensor)
								{
									if(type == 0)
										sirenWhenVacay = true;
									if(type == 1)
										smsWhenVacay = true;
									if(type == 2)
										emailWhenVacay = true;
									vacayDelay = delay;
								}
							}							
						}
					}
					// isError is cleared only once the general settings have been parsed.
					isError = false;
				}
			}
			
			// If there are no settings, apply null
			if(isError)
			{
				// A null result reaches onPostExecute together with isError set to true, so the
				// alert is shown and processSettings is never called with null.
				s = null;
			}
			else
			{
				// The flag is true when the values came from the sensor's own entries and false
				// when they came from the fallback. saveNotifications reads it to decide what it
				// sends.
				s.setOverrideNotifications(isSensorFound);
				s.setSirenWhenDisarmed(sirenWhenDisarmed);
				s.setSirenWhenNight(sirenWhenNight);
				s.setSirenWhenAway(sirenWhenAway);
				s.setSirenWhenVacay(sirenWhenVacay);
				s.setSmsWhenDisarmed(smsWhenDisarmed);
				s.setSmsWhenNight(smsWhenNight);
				s.setSmsWhenAway(smsWhenAway);
				s.setSmsWhenVacay(smsWhenVacay);
				s.setEmailWhenDisarmed(emailWhenDisarmed);
				s.setEmailWhenNight(emailWhenNight);
				s.setEmailWhenAway(emailWhenAway);
				s.setEmailWhenVacay(emailWhenVacay);
				s.setDisarmDelay(disarmDelay);
				s.setNightDelay(nightDelay);
				s.setAwayDelay(awayDelay);
				s.setVacayDelay(vacayDelay);
			}
		}
		return s;
	}
	
	
    /*********************************************************************************************
     * Saves the default notification settings for each arm mode to the back-end web server
     *********************************************************************************************/

	
	private String saveDefaultNotifications() {
		HashMap<String,String> mapData = new HashMap<String,String>();
		
		// p1 to p12 are siren, sms and email for the disarmed, night, away and vacation modes, in
		// that order. p13 to p15 are the night, away and vacation delays; no disarm delay is sent.
		mapData.put("p1", setting.isSirenWhenDisarmed() ? "1" : "0");
		mapData.put("p2", setting.isSmsWhenDisarmed() ? "1" : "0");
		mapData.put("p3", setting.isEmailWhenDisarmed() ? "1" : "0");
		mapData.put("p4", setting.isSirenWhenNight() ? "1" : "0");
		mapData.put("p5", setting.isSmsWhenNight() ? "1" : "0");
		mapData.put("p6", setting.isEmailWhenNight() ? "1" : "0");
		mapData.put("p7", setting.isSirenWhenAway() ? "1" : "0");
		mapData.put("p8", setting.isSmsWhenAway() ? "1" : "0");
		mapData.put("p9", setting.isEmailWhenAway() ? "1" : "0");
		mapData.put("p10", setting.isSirenWhenVacay() ? "1" : "0");
		mapData.put("p11", setting.isSmsWhenVacay() ? "1" : "0");
		mapData.put("p12", setting.isEmailWhenVacay() ? "1" : "0");
		mapData.put("p13", Integer.toString(setting.getNightDelay()));
		mapData.put("p14", Integer.toString(setting.getAwayDelay()));
		mapData.put("p15", Integer.toString(setting.getVacayDelay()));
		// Success requires a response starting with "ok". A null response leaves isError true, and
		// so does any other text.
		String notificationResults = downloadData("/updateAlerts",mapData);
		if(notificationResults != null && notificationResults.startsWith("ok"))
			isError = false;
		return notificationResults;
	}

	
    /*********************************************************************************************
     * Saves sensor notifications to the back-end web server by sending the request after
     * collecting the form data that is required to perform the update
     *********************************************************************************************/

	
	private String saveNotifications()
	{
		HashMap<String,String> mapData = new HashMap<String,String>();
		mapData.put("id", id);
		// When the override is off, every channel field is sent empty and every delay is sent as
		// "0", so none of the sensor's own values go out.
		mapData.put("da", setting.overrideNotifications() ? (setting.isSirenWhenDisarmed() ? "1" : "0") : "");
		mapData.put("ds", setting.overrideNotifications() ? (setting.isSmsWhenDisarmed() ? "1" : "0") : "");
		mapData.put("de", setting.overrideNotifications() ? (setting.isEmailWhenDisarmed() ? "1" : "0") : "");
		mapData.put("dd", setting.overrideNotifications() ? Integer.toString(setting.getDisarmDelay()) : "0");
		mapData.put("na", setting.overrideNotifications() ? (setting.isSirenWhenNight() ? "1" : "0") : "");
		mapData.put("ns", setting.overrideNotifications() ? (setting.isSmsWhenNight() ? "1" : "0") : "");
		mapData.put("ne", setting.overrideNotifications() ? (setting.isEmailWhenNight() ? "1" : "0") : "");
		mapData.put("nd", setting.overrideNotifications() ? Integer.toString(setting.getNightDelay()) : "0");
		mapData.put("aa", setting.overrideNotifications() ? (setting.isSirenWhenAway() ? "1" : "0") : "");
		mapData.put("as", setting.overrideNotifications() ? (setting.isSmsWhenAway() ? "1" : "0") : "");
		mapData.put("ae", setting.overrideNotifications() ? (setting.isEmailWhenAway() ? "1" : "0") : "");
		mapData.put("ad", setting.overrideNotifications() ? Integer.toString(setting.getAwayDelay()) : "0");
		mapData.put("va", setting.overrideNotifications() ? (setting.isSirenWhenVacay() ? "1" : "0") : "");
		mapData.put("vs", setting.overrideNotifications() ? (setting.isSmsWhenVacay() ? "1" : "0") : "");
		mapData.put("ve", setting.overrideNotifications() ? (setting.isEmailWhenVacay() ? "1" : "0") : "");
		mapData.put("vd", setting.overrideNotifications() ? Integer.toString(setting.getVacayDelay()) : "0");
		// isError is cleared by the same "ok" prefix check used by saveDefaultNotifications.
		String notificationResults = downloadData("/updatenotifications",mapData);
		if(notificationResults != null && notificationResults.startsWith("ok"))
			isError = false;
		return notificationResults;
	}
	
	
    /*********************************************************************************************
     * Kicks off the request to the web server by passing it off to the NetworkUtils
     * class method
     * 
     * @param callType
     * 		Represents the type of call being made to the web server / data service
     * @param mapData
     * 		Represents the form data that is sent along with the request
     *********************************************************************************************/
	
	private String downloadData(String callType, HashMap<String,String> mapData)
	{
		NetworkUtils util = new NetworkUtils();
		// The context is chosen the same way as in onPreExecute. When fragment is null,
		// notificationFragment must be set.
		return util.downloadArduinoData(callType, fragment != null ? fragment.getActivity() : notificationFragment.getActivity(), mapData);
	}
}
