/*
 * Holds one alert as short codes and numbers: an event code, an originator code, a duration in
 * minutes, a day of the year and an issue time. It turns these into readable text. The two name
 * lookups map codes to phrases, with a fallback for unknown codes. Both date methods split the
 * time into hours and minutes and place it on the given day of the current year in UTC. The
 * expiration method then adds the duration, and both print the result in the device's time zone.
 */
package com.syledex.objects;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class NwsEvent {
	private String event;
	private String originator;
	private int duration;
	private int day;
	private int time;
	public String getOriginator() {
		return originator;
	}
	/**
	 * Unlisted originator codes keep the default phrase.
	 */
	public String getOriginatorLong() {
		String long_name = "An unknown originator";
		switch (this.getOriginator()){
		case "EAS": long_name = "A broadcast station";
			break;
		case "CIV": long_name =  "A civil authority";
			break;
		case "WXR": long_name =  "The National Weather Service";
			break;
		case "PEP": long_name =  "A primary entry point system";
			break;
		}
		return long_name;
	}
	public String getEventName() {
		return event;
	}
	/**
	 * Codes are matched exactly and case-sensitively; anything unlisted returns "Unknown Alert".
	 */
	public String getEventNameLong() {
		String long_name = "Unknown Alert";
		switch (this.getEventName()){
		case "AVA": long_name = "Avalanche Watch";
			break;
		case "AVW": long_name = "Avalanche Warning";
			break;
		case "BZW": long_name = "Blizzard Warning";
			break;
		case "EQW": long_name = "Earthquake Warning";
			break;
		case "EVI": long_name = "Evacuation Immediate";
			break;
		case "FFA": long_name = "Flash Flood Watch";
			break;
		case "FFW": long_name = "Flash Flood Warning";
			break;
		case "FLA": long_name = "Flood Watch";
			break;
		case "FLW": long_name = "Flood Warning";
			break;
		case "FRW": long_name = "Fire Warning";
			break;
		case "FSW": long_name = "Flash Freeze Warning";
			break;
		case "FZW": long_name = "Freeze Warning";
			break;
		case "HUA": long_name = "Hurricane Watch";
			break;
		case "HUW": long_name = "Hurricane Warning";
			break;
		case "HWA": long_name = "High Wind Watch";
			break;
		case "HWW": long_name = "High Wind Warning";
			break;
		case "LAE": long_name = "Local Area Emergency";
			break;
		case "LEW": long_name = "Law Enforcement Warning";
			break;
		case "NUW": long_name = "Nuclear Power Plant Warning";
			break;
		case "RWT": long_name = "Required Weekly Test";
			break;
		case "RHW": long_name = "Radiological Hazard Warning";
			break;
		case "SVA": long_name = "Severe Thunderstorm Watch";
			break;
		case "SVR": long_name = "Severe Thunderstorm Warning";
			break;
		case "TOA": long_name = "Tornado Watch";
			break;
		case "TOR": long_name = "Tornado Warning";
			break;
		case "TRA": long_name = "Tropical Storm Watch";
			break;
		case "TRW": long_name = "Tropical Storm Warning";
			break;
		case "TSA": long_name = "Tsunami Watch";
			break;
		case "TSW": long_name = "Tsunami Warning";
			break;
		case "VOW": long_name = "Volcano Warning";
			break;
		case "WSA": long_name = "Winter Storm Watch";
			break;
		case "WSW": long_name = "Winter Storm Warning";
			break;
			
		}
		return long_name;
	}
	public int getDuration() {
		return duration;
	}
	public int getDay() {
		return day;
	}
	/**
	 * Same steps as getLocalIssuedDate plus the duration in minutes. Example: day 32, time 1730
	 * and duration 90 give Feb 1 17:30 UTC, then 19:00 UTC, printed in the local zone, such as
	 * "02:00 PM EST".
	 */
	public String getLocalExpirationDate() {

		Calendar c = Calendar.getInstance();
		TimeZone localTz = c.getTimeZone();		
		int hours = 0;
		int minutes = 0;
		int tmpHour = 0;
		int tmpMinute = 0;
		String timeString = Integer.toString(this.getTime());
		// time is read as HHMM digits: below 100 it is minutes past midnight (45 gives 00:45),
		// three digits give a one-digit hour (930 gives 9:30), and four give a two-digit hour
		// (1730 gives 17:30).
		if (this.getTime() < 100){
			minutes = this.getTime();
		}
		else if (this.getTime() < 1000){
			tmpHour = Integer.parseInt(timeString.substring(0, 1));
			tmpMinute = Integer.parseInt(timeString.substring(1, 3));
			hours = tmpHour;
			minutes = tmpMinute;
		}
		else {
			tmpHour = Integer.parseInt(timeString.substring(0, 2));
			tmpMinute = Integer.parseInt(timeString.substring(2, 4));
			hours = tmpHour;
			minutes = tmpMinute;
		}
		// Month 0 and day 1 start from January 1 of the current year; day is then added as a
		// 1-based day of the year.
		GregorianCalendar g = new GregorianCalendar(c.get(Calendar.YEAR), 0, 1, hours, minutes, 0);
		// Setting UTC before any add means the hour and minute fields are read as UTC rather than
		// as device time.
		g.setTimeZone(TimeZone.getTimeZone("UTC"));
		g.add(GregorianCalendar.DAY_OF_MONTH, (this.getDay() - 1));
		g.add(GregorianCalendar.MINUTE, this.getDuration());
		// hh and aa give a 12-hour clock with AM/PM and zzz the zone's short name; formatting in
		// localTz converts the UTC instant to device time.
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa zzz", Locale.US);
		sdf.setTimeZone(localTz);
		return sdf.format(g.getTime());
	}
	/**
	 * Issue time only: no duration is added, which is the one step that sets it apart from
	 * getLocalExpirationDate.
	 */
	public String getLocalIssuedDate() {
		Calendar c = Calendar.getInstance();
		TimeZone localTz = c.getTimeZone();
		int hours = 0;
		int minutes = 0;
		int tmpHour = 0;
		int tmpMinute = 0;
		String timeString = Integer.toString(this.getTime());
		if (this.getTime() < 100){
			minutes = this.getTime();
		}
		else if (this.getTime() < 1000){
			tmpHour = Integer.parseInt(timeString.substring(0, 1));
			tmpMinute = Integer.parseInt(timeString.substring(1, 3));
			hours = tmpHour;
			minutes = tmpMinute;
		}
		else {
			tmpHour = Integer.parseInt(timeString.substring(0, 2));
			tmpMinute = Integer.parseInt(timeString.substring(2, 4));
			hours = tmpHour;
			minutes = tmpMinute;
		}
		GregorianCalendar g = new GregorianCalendar(c.get(Calendar.YEAR), 0, 1, hours, minutes, 0);
		g.setTimeZone(TimeZone.getTimeZone("UTC"));
		g.add(GregorianCalendar.DAY_OF_MONTH, (this.getDay() - 1));
		SimpleDateFormat sdf = new SimpleDateFormat("hh:mm aa zzz", Locale.US);
		sdf.setTimeZone(localTz);
		return sdf.format(g.getTime());		
	}
	public int getTime() {
		return time;
	}
	public void setOriginator(String originator) {
		this.originator = originator;
	}
	public void setEventName(String event) {
		this.event = event;
	}
	public void setDuration(int duration) {
		this.duration = duration;
	}
	public void setDay(int day) {
		this.day = day;
	}
	public void setTime(int time) {
		this.time = time;
	}
}
