/*
 * Holds one temperature and humidity reading stamped with a minute count, which it turns into a
 * time counted from the start of 2010 in UTC, either as a Calendar or as English text.
 */
package com.syledex.objects;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TemperatureReading {
	private int minutes ;
	private double temperature ;
	private double humidity ;
	
	public double getHumidity() {
		return humidity;
	}

	public int getMinutes() {
		return minutes;
	}

	public double getTemperature() {
		return temperature;
	}

	public Calendar getTimestamp() {
		// A count of zero or less means no stamp and gives null; for example 90 lands an hour and
		// a half past the base.
		if (getMinutes() > 0) {
			Calendar month = new GregorianCalendar(2010, 0, 1, 0, 0, 0) ;
			month.setTimeZone(TimeZone.getTimeZone("UTC")) ;
			month.add(Calendar.MINUTE, this.getMinutes()) ;
			
			return month ;
		}
		else {
			return null ;
		}
	}
	
	public String getTimestampFormatted() {
		if (getMinutes() > 0) {
			// Only the device's default zone is taken from this Calendar, so the text follows
			// local time, not UTC.
			Calendar cal = Calendar.getInstance() ;
			TimeZone tz = cal.getTimeZone();
		    SimpleDateFormat fmt = new SimpleDateFormat("MMM dd, yyyy @ hh:mm aa zzz", Locale.ENGLISH);
		    fmt.setTimeZone(tz);
			
			return fmt.format(this.getTimestamp().getTime());
		}
		else {
			return null ;
		}
	}
	
	public void setHumidity(double humidity) {
		this.humidity = humidity;
	}
	public void setMinutes(int minutes) {
		this.minutes = minutes;
	}
	public void setTemperature(double temperature) {
		this.temperature = temperature;
	}

}
