/*
 * Polls the security network for an active alarm and turns the reply into a readable message for
 * MainActivity.handleAlarmThread. doInBackground requests "/isAlarm". A reply beginning "y~" is
 * split on "~" into a details field, a numeric type and a message, and the type selects the text.
 * Type 200 is a weather alert whose expiry time is rebuilt from the details field and shown in the
 * device's time zone. isAlarm and isError are set on the worker thread and read by onPostExecute.
 */
package com.syledex.tasks;

import android.os.AsyncTask;

import com.syledex.MainActivity;
import com.syledex.utilities.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class SirenStatusTask extends AsyncTask<String, String, String>
{
	private MainActivity activity = null;
	private boolean isError = false;
	private boolean isAlarm = false;
	
	/*************************************************************************
	 * Constructor
	 * ***********************************************************************
	 */

	// Used by MainActivity.java
	public SirenStatusTask(MainActivity a)
	{
		activity = a;
	}

	/*************************************************************************
	 * System Methods
	 * ***********************************************************************
	 */

	@Override
	protected String doInBackground(String... arg0)
	{
		// Initialize variables
		isError = false;
		isAlarm = false;
		// This stays empty when there is no alarm or the request fails, so the activity receives
		// "" in those cases.
		String alarmMessage = "";

		// Check siren status
		String result = downloadData("/isAlarm", null);
		if (result == null)
			isError = true;
		else
		{
			// Parse the result
			isAlarm = result.startsWith("y~");
			// In an alarm reply, field 1 holds the details, field 2 the type and field 3 the
			// message, so the reply must have at least four fields and a numeric type.
			if (isAlarm)
			{
				String[] sirenList = result.split("~");
				int type = Integer.parseInt(sirenList[2]);
				String message = sirenList[3];
				if (type == 1)
					alarmMessage = "A door has been opened";
				else if (type == 2)
					alarmMessage = "A window has been opened";
				else if (type == 3)
					alarmMessage = "Motion has been detected";
				else if (type == 5)
					alarmMessage = "A water warning has been detected";
				else if (type == 6)
					alarmMessage = "A garage door has been opened";
				else if (type == 7)
					alarmMessage = "A window has been broken";
				else if (type == 8)
					alarmMessage = "Fire/smoke has been detected";
				else if (type == 9)
					alarmMessage = "A power outage has been detected";
				else if (type == 300)
					alarmMessage = "Panic button triggered";
				else if (type == 200)
				{
					// Process NWS Alert
					String details = sirenList[1];
					// The details field is "minutes,offset,expires", and all three must be
					// integers.
					String[] meta = details.split(",");
					int minutes = Integer.parseInt(meta[0]);
					int offset = Integer.parseInt(meta[1]);
					int expires = Integer.parseInt(meta[2]);
					String header = sirenList[3];
					// The message field starts with "event-originator"; for example, a header
					// beginning "TOR-WXR" gives the event code TOR and the originator WXR.
					String[] header_items = header.split("-");
					
					// Get message values
					String originator = GetNwsOriginator(header_items[1].trim());
					String event_code = GetNwsEvent(header_items[0].trim());
					
					// Calculate expiration issue date
					Calendar now = Calendar.getInstance();
					TimeZone systemTimeZone = now.getTimeZone();
					String exp_str = Integer.toString(expires);
					int hours = 0, mins = 0;
					// expires packs hours and minutes into one number: 45 gives 00:45, 930 gives
					// 09:30 and 1415 gives 14:15.
					if (expires < 100)
					{
						hours = 0;
						mins = expires;
					}
					else if (expires < 1000)
					{
						hours = Integer.parseInt(exp_str.substring(0, 1));
						mins = Integer.parseInt(exp_str.substring(1, 3));
					}
					else
					{
						hours = Integer.parseInt(exp_str.substring(0, 2));
						mins = Integer.parseInt(exp_str.substring(2, 4));
					}
					// The calendar starts at January 1 of the current year at that time; after the
					// switch to UTC, these fields are read as UTC when the calendar is next
					// computed.
					GregorianCalendar issued = new GregorianCalendar(now.get(Calendar.YEAR), 0, 1, hours, mins, 0);
					issued.setTimeZone(TimeZone.getTimeZone("UTC"));
					// Adding offset - 1 days makes offset the day of the year, e.g. 32 lands on
					// February 1; adding minutes then moves 1415 with 90 minutes to 15:45 UTC.
					issued.add(Calendar.DATE, (offset - 1));
					issued.add(Calendar.MINUTE, minutes);

					// Format String date
					SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy @ hh:mm aa zzz", Locale.ENGLISH);
					// The UTC instant is formatted in the device's own time zone, taken from the
					// Calendar above.
					sdf.setTimeZone(systemTimeZone);
					String exp_date = sdf.format(issued.getTime());
					
					alarmMessage = originator + " has issued a " + event_code.toUpperCase(Locale.ENGLISH) +
									" for your location until " + exp_date + ".";
				}
				
				// Add custom message to the mix
				if (type != 200 && type != 300)
					alarmMessage += ": " + message;
			}
		}

		// The built message is returned, not the raw reply; a type with no match still gets ": "
		// followed by the message field.
		return alarmMessage;
	}

	@Override
	protected void onPostExecute(String result)
	{
		// Handle alarm service
		activity.handleAlarmThread(result, isAlarm, isError);
	}

	/*************************************************************************
	 * Utility Methods
	 * ***********************************************************************
	 */

	private String downloadData(String servicePath, HashMap<String, String> params)
	{
		NetworkUtils nu = new NetworkUtils();
		return nu.downloadArduinoData(servicePath, activity, params);
	}
	
	/**
	 * Maps the originator code from the alert header to the phrase that starts the message; an
	 * unmatched code gives "An unknown originator".
	 */
	private String GetNwsOriginator(String originator)
	{
		String text = "An unknown originator";
		switch (originator)
		{
		case "EAS":
			text = "A broadcast station";
			break;
		case "CIV":
			text = "A civil authority";
			break;
		case "WXR":
			text = "The National Weather Service";
			break;
		case "PEP":
			text = "A primary entry point system";
			break;
		}

		return text;
	}

	/**
	 * Maps the event code to its alert name, which the caller upper-cases; an unmatched code gives
	 * "Unknown Alert".
	 */
	private String GetNwsEvent(String event_code)
	{
		String text = "Unknown Alert";
		switch (event_code)
		{
		case "BZW":
			text = "Blizzard Warning";
			break;
		case "FFA":
			text = "Flash Flood Watch";
			break;
		case "FFW":
			text = "Flash Flood Warning";
			break;
		case "FLA":
			text = "Flood Watch";
			break;
		case "FLW":
			text = "Flood Warning";
			break;
		case "FRW":
			text = "Fire Warning";
			break;
		case "FSW":
			text = "Flash Freeze Warning";
			break;
		case "FZW":
			text = "Freeze Warning";
			break;
		case "HUA":
			text = "Hurricane Watch";
			break;
		case "HUW":
			text = "Hurricane Warning";
			break;
		case "HWA":
			text = "High Wind Watch";
			break;
		case "HWW":
			text = "High Wind Warning";
			break;
		case "SVA":
			text = "Severe Thunderstorm Watch";
			break;
		case "SVR":
			text = "Severe Thunderstorm Warning";
			break;
		case "TOA":
			text = "Tornado Watch";
			break;
		case "TOR":
			text = "Tornado Warning";
			break;
		case "TRA":
			text = "Tropical Storm Watch";
			break;
		case "TRW":
			text = "Tropical Storm Warning";
			break;
		case "TSA":
			text = "Tsunami Watch";
			break;
		case "TSW":
			text = "Tsunami Warning";
			break;
		case "AVA":
			text = "Avalanche Watch";
			break;
		case "AVW":
			text = "Avalanche Warning";
			break;
		case "EQW":
			text = "Earthquake Warning";
			break;
		case "EVI":
			text = "Evacuation Immediate";
			break;
		case "LAE":
			text = "Local Area Emergency";
			break;
		case "LEW":
			text = "Law Enforcement Warning";
			break;
		case "NUW":
			text = "Nuclear Power Plant Warning";
			break;
		case "RHW":
			text = "Radiological Hazard Warning";
			break;
		case "RWT":
			text = "Required Weekly Test";
			break;
		case "VOW":
			text = "Volcano Warning";
			break;
		case "WSA":
			text = "Winter Storm Watch";
			break;
		case "WSW":
			text = "Winter Storm Warning";
			break;
		}

		return text;
	}
}
