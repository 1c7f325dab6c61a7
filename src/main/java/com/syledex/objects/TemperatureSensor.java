/*
 * Carries one sensor's settings and latest values between Android components as a Parcelable.
 * Wiring values, readings and thresholds are boxed so they can be absent, while the alert flags,
 * sort position and seconds stamp are primitives. writeToParcel packs every field into one array
 * in a fixed order, with flags as 1 or 0, and the Parcel constructor, reached through CREATOR,
 * unpacks the same positions, so both must change together. getTimestampLocal turns the seconds
 * stamp into readable text.
 */
package com.syledex.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class TemperatureSensor implements Parcelable {
	private String id ;
	private String description ;
	private Integer pin = null ;
	private Integer i2cAddress = null ;
	private Double tempF = null ;
	private Double humidity = null ;
	private Integer maxTempThreshold = null ;
	private Integer minTempThreshold = null ;
	private boolean alarm = false ;
	private boolean sms = false ;
	private boolean email = false ;
	private int sortOrder = 0 ;
	private int seconds = 0 ;
	
	/**
	 * Lets the platform rebuild single sensors and arrays of them from a Parcel, as Parcelable
	 * requires.
	 */
	public static final Parcelable.Creator<TemperatureSensor> CREATOR
	= new Parcelable.Creator<TemperatureSensor>() {
		public TemperatureSensor createFromParcel(Parcel in) {
			return new TemperatureSensor(in);
		}
		
		public TemperatureSensor[] newArray(int size) {
			return new TemperatureSensor[size];
		}
		
	};

	public TemperatureSensor(){
	}

	//constructor
	public TemperatureSensor(Parcel in) {
		// The read order must match the field order in writeToParcel. The fields arrive as one
		// typed array, so absent values come back as null.
		Object[] values = in.readArray(TemperatureSensor.class.getClassLoader()) ;
		this.id = (String) values[0] ;
		this.description = (String) values[1] ;
		this.pin = (Integer) values[2] ;
		this.i2cAddress = (Integer) values[3] ;
		this.tempF = (Double) values[4] ;
		this.humidity = (Double) values[5] ;
		this.maxTempThreshold = (Integer) values[6] ;
		this.minTempThreshold = (Integer) values[7] ;
		// Positions 8 to 12 are always written from primitives, so they arrive as Integers that
		// are never null; a flag is true only when its value is exactly 1.
		this.alarm = (Integer) values[8]==1 ;
		this.sms = (Integer) values[9]==1 ;
		this.email = (Integer) values[10]==1 ;
		this.sortOrder = (Integer) values[11] ;
		this.seconds = (Integer) values[12] ;
	}

	public Integer getAddress() {
		return i2cAddress;
	}

	public String getDescription() {
		return description;
	}

	public Double getHumidity() {
		return humidity;
	}

	public String getID() {
		return id;
	}

	public Integer getMaxThreshold() {
		return maxTempThreshold;
	}

	public Integer getMinThreshold() {
		return minTempThreshold;
	}

	public Integer getPIN() {
		return pin;
	}

	public int getSeconds() {
		return seconds;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public Double getTemperature() {
		return tempF;
	}

	/*Format the date*/
	public String getTimestampLocal() {
		// The stamp counts seconds from the start of 1970 in UTC, and zero or less yields null.
		// For example 3600 lands one hour past that base, which is then printed in the device's
		// own zone behind an "as of " prefix.
		if (getSeconds() > 0) {
			Calendar month = new GregorianCalendar(1970, 0, 1, 0, 0, 0) ;
			month.setTimeZone(TimeZone.getTimeZone("UTC")) ;
			month.add(Calendar.SECOND, this.getSeconds()) ;
			
			Calendar cal = Calendar.getInstance() ;
			TimeZone tz = cal.getTimeZone();
		    SimpleDateFormat fmt = new SimpleDateFormat("MMM dd, yyyy @ hh:mm aa zzz", Locale.ENGLISH);
		    fmt.setTimeZone(tz);
			
			return "as of " + fmt.format(month.getTime());
		}
		else {
			return null ;
		}
	}
	
	public boolean isAlarm() {
		return alarm;
	}

	public boolean isEmail() {
		return email;
	}

	public boolean isSMS() {
		return sms;
	}

	public void setAddress(Integer i2cAddress) {
		this.i2cAddress = i2cAddress;
	}

	public void setAlarm(boolean alarm) {
		this.alarm = alarm;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setEmail(boolean email) {
		this.email = email;
	}

	public void setHumidity(Double humidity) {
		this.humidity = humidity;
	}

	public void setID(String id) {
		this.id = id;
	}

	public void setMaxThreshold(Integer maxTempThreshold) {
		this.maxTempThreshold = maxTempThreshold;
	}

	public void setMinThreshold(Integer minTempThreshold) {
		this.minTempThreshold = minTempThreshold;
	}

	public void setPIN(Integer pin) {
		this.pin = pin;
	}

	public void setSeconds(int seconds) {
		this.seconds = seconds;
	}

	public void setSMS(boolean sms) {
		this.sms = sms;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setTemperatureF(Double tempF) {
		this.tempF = tempF;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeArray(new Object[] {this.id,
				this.description,
				this.pin,
				this.i2cAddress,
				this.tempF,
				this.humidity,
				this.maxTempThreshold,
				this.minTempThreshold,
				this.alarm?1:0,
				this.sms?1:0,
				this.email?1:0,
				this.sortOrder,
				this.seconds});
	}
	
}
