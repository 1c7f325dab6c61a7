/*
 * Holds one sensor's configuration and latest state as a mutable bean. It can be handed between
 * Android components as a Parcelable and also written with Java serialization. writeToParcel packs
 * every field into one Object array, and the Parcel constructor reads the same fields back one at
 * a time in that exact order, so the two lists must be edited together. Boolean flags travel in
 * the parcel as "Y"/"N" strings. Setters store values as given, except the trigger-date setter,
 * which also moves the calendar to UTC.
 */
package com.syledex.objects;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.syledex.R;

import java.io.Serializable;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class Sensor implements Parcelable, Serializable
{
	/**
	 * Fixed stream version for Java serialization; without it the JVM derives one from the class
	 * shape, so any field change would make instances serialized earlier fail to read back with
	 * InvalidClassException.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Leaves the field initializers in effect: sortOrder 0, all four high/low trigger values 1,
	 * green and grey dot drawables, every flag false and every location field null.
	 */
	public Sensor() 
	{}
	
	/**
	 * Rebuilds a Sensor from a parcel written by writeToParcel; CREATOR calls this, and the read
	 * order below must match the write order slot for slot.
	 */
	public Sensor(Parcel in)
	{
		// readValue needs a class loader to rebuild non-primitive values such as the Serializable
		// GregorianCalendar; this class's loader serves every field except the Bitmap.
		ClassLoader loader = Sensor.class.getClassLoader();
		// Parcel.writeArray writes the element count as an int before the elements, so that count
		// is read and discarded here; without this read every field would be taken from the slot
		// before it.
		in.readInt();
		// Get ID, title, type and sort order
		this.id = (String) in.readValue(loader);
		this.title = (String) in.readValue(loader);
		this.sensorType = (String) in.readValue(loader);
		this.sortOrder = (Integer) in.readValue(loader);
		
		// Get the other fields
		this.pin = (Integer) in.readValue(loader);
		this.address = (Integer) in.readValue(loader);
		this.ip = (String) in.readValue(loader);
		this.pinHLT = (Integer) in.readValue(loader);
		this.pinNormalState = (String) in.readValue(loader);
		this.sensor2Pin = (Integer) in.readValue(loader);
		this.sensor2Address = (Integer) in.readValue(loader);
		this.ip2 = (String) in.readValue(loader);
		this.sensor2HLT = (Integer) in.readValue(loader);
		this.sensor2NormalState = (String) in.readValue(loader);
		this.pulseOnPin = (Integer) in.readValue(loader);
		this.pulseOnAddress = (Integer) in.readValue(loader);
		this.pulseOnIp = (String) in.readValue(loader);
		this.pulseOnHLT = (Integer) in.readValue(loader);
		this.pulseOffPin = (Integer) in.readValue(loader);
		this.pulseOffAddress = (Integer) in.readValue(loader);
		this.pulseOffIp = (String) in.readValue(loader);
		this.pulseOffHLT = (Integer) in.readValue(loader);
		// sensorState, colorOn and colorOff are primitive ints, so these casts unbox; the writer
		// boxes primitive ints, so the values read here are not null.
		this.sensorState = (Integer) in.readValue(loader);
		// Comes back through Parcel's Serializable path as a new calendar object, not the instance
		// that was written.
		this.lastTriggerDate = (GregorianCalendar) in.readValue(loader);
		this.colorOn = (Integer) in.readValue(loader);
		this.colorOff = (Integer) in.readValue(loader);
		this.room = (String) in.readValue(loader);
		// Flags are stored as strings; only "Y" gives true, so "N" gives false.
		this.isTimerSet = in.readValue(loader).equals("Y") ? true : false;
		this.isVerified = in.readValue(loader).equals("Y") ? true : false;
		this.isThirdPartyEnabled = in.readValue(loader).equals("Y") ? true : false;
		// writeValue and readValue carry null, so a timer value that was never set stays null
		// after the round trip.
		this.timerLeftMins = (Integer) in.readValue(loader);
		this.originalPin = (Integer) in.readValue(loader);
		this.originalSensor2Pin = (Integer) in.readValue(loader);
		this.originalPulseOnPin = (Integer) in.readValue(loader);
		this.originalPulseOffPin = (Integer) in.readValue(loader);
		this.originalAddress = (Integer) in.readValue(loader);
		this.originalSensor2Address = (Integer) in.readValue(loader);
		this.originalPulseOnAddress = (Integer) in.readValue(loader);
		this.originalPulseOffAddress = (Integer) in.readValue(loader);
		this.imageDownloaded = in.readValue(loader).equals("Y") ? true : false;
		this.imageCached = in.readValue(loader).equals("Y") ? true : false;
		this.thumbnailUrl = (String) in.readValue(loader);
		// Bitmap is itself Parcelable, so it is read with its own class loader; a null thumbnail
		// comes back as null.
		this.thumbnail = (Bitmap) in.readValue(Bitmap.class.getClassLoader());
	}

    @Override
    public int describeContents()
    {
        // Declares no special contents such as file descriptors in the parcel.
        return 0;
    }

    /**
     * writeArray writes the element count and then each of the 43 values through writeValue. For
     * example, isTimerSet true and isVerified false put "Y" and "N" into elements 28 and 29, which
     * the constructor turns back into booleans.
     */
    @Override
    public void writeToParcel(Parcel out, int flags)
    {
		// Write the Sensor details out
    	out.writeArray(new Object[] {id, title, sensorType, sortOrder, pin, address, ip, pinHLT, pinNormalState, sensor2Pin, sensor2Address, ip2, sensor2HLT, sensor2NormalState, pulseOnPin, pulseOnAddress, pulseOnIp, pulseOnHLT, pulseOffPin, pulseOffAddress, pulseOffIp, pulseOffHLT, sensorState, lastTriggerDate, 
    		colorOn, colorOff, room, isTimerSet ? "Y" : "N", isVerified ? "Y" : "N", isThirdPartyEnabled ? "Y" : "N", timerLeftMins,
    		originalPin, originalSensor2Pin, originalPulseOnPin, originalPulseOffPin, originalAddress, originalSensor2Address, originalPulseOnAddress, originalPulseOffAddress,
    		imageDownloaded ? "Y" : "N",
    		imageCached ? "Y" : "N",
    		thumbnailUrl,
    		thumbnail});
    }

    /**
     * Parcelable needs this public static creator; createFromParcel delegates to the Parcel
     * constructor, and newArray returns an array whose slots are all null.
     */
    public static final Parcelable.Creator<Sensor> CREATOR = new Parcelable.Creator<Sensor>() 
    {
    	public Sensor createFromParcel(Parcel in) 
    	{
    		return new Sensor(in);
    	}
    	
    	public Sensor[] newArray(int size) 
    	{
    		return new Sensor[size];
    	}
    };
	
	private String id;
    private String title;
    private String sensorType;
    private Integer sortOrder = 0;
    /**
     * Location fields come in four parallel groups: primary, sensor2, pulseOn and pulseOff, each
     * with a pin, address and IP. They stay null until set, and the getters return them as stored,
     * so callers must handle null.
     */
    private Integer pin = null;
    private Integer address = null;
    private String ip = null;
    /**
     * The high/low trigger values start at 1 in every group. Their setters take int, except
     * setPulseOnHighLowTriggered, which takes Integer.
     */
    private Integer pinHLT = 1;
    private String pinNormalState;
    private Integer sensor2Pin = null;
    private Integer sensor2Address = null;
    private String ip2 = null;
    private Integer sensor2HLT = 1;
    private String sensor2NormalState;
    private Integer pulseOnPin = null;
    private Integer pulseOnAddress = null;
    private String pulseOnIp = null;
    private Integer pulseOnHLT = 1;
    private Integer pulseOffPin = null;
    private Integer pulseOffAddress = null;
    private String pulseOffIp = null;
    private Integer pulseOffHLT = 1;
    private int sensorState;
    /**
     * The original* pins and addresses are stored and carried in the parcel next to the current
     * values; in this class only their accessors read or write them.
     */
    private Integer originalPin = null;
    private Integer originalSensor2Pin = null;
    private Integer originalPulseOnPin = null;
    private Integer originalPulseOffPin = null;
    private Integer originalAddress = null;
    private Integer originalSensor2Address = null;
    private Integer originalPulseOnAddress = null;
    private Integer originalPulseOffAddress = null;
    private GregorianCalendar lastTriggerDate = null;
    /**
     * These hold drawable resource IDs, not colour values.
     */
    private int colorOn  = R.drawable.dot_green;
    private int colorOff = R.drawable.dot_grey;
    private String room;
    private boolean isTimerSet = false;
    private boolean isVerified = false;
    private boolean isThirdPartyEnabled = false;
    private Integer timerLeftMins = null;
    private boolean imageDownloaded = false;
    private boolean imageCached = false;
    private String thumbnailUrl;
    /**
     * Marked transient, so Java serialization skips it and a deserialized Sensor has a null
     * thumbnail; the parcel path does carry it.
     */
    private transient Bitmap thumbnail = null;
    
    public Integer getAddress() {
		return address;
	}
	
	public int getColorOff() {
		return colorOff;
	}

	public int getColorOn() {
		return colorOn;
	}

	public String getId() {
		return id;
	}

	public String getIP() {
		return ip;
	}

	public GregorianCalendar getLastTriggerDate() {
		return lastTriggerDate;
	}

	public Integer getOriginalAddress() {
		return originalAddress;
	}

	public Integer getOriginalPin() {
		return originalPin;
	}

	public Integer getOriginalPulseOffAddress() {
		return originalPulseOffAddress;
	}

	public Integer getOriginalPulseOffPin() {
		return originalPulseOffPin;
	}

	public Integer getOriginalPulseOnAddress() {
		return originalPulseOnAddress;
	}

	public Integer getOriginalPulseOnPin() {
		return originalPulseOnPin;
	}

	public Integer getOriginalSensor2Address() {
		return originalSensor2Address;
	}

	public Integer getOriginalSensor2Pin() {
		return originalSensor2Pin;
	}

	public Integer getPin() {
		return pin;
	}

	public Integer getPinHighLowTriggered() {
		return pinHLT;
	}

	public String getPinNormalState() {
		return pinNormalState;
	}

	public Integer getPulseOffAddress() {
		return pulseOffAddress;
	}

	public Integer getPulseOffHighLowTriggered() {
		return pulseOffHLT;
	}

	public String getPulseOffIP() {
		return pulseOffIp;
	}

	public Integer getPulseOffPin() {
		return pulseOffPin;
	}

	public Integer getPulseOnAddress() {
		return pulseOnAddress;
	}

	public Integer getPulseOnHighLowTriggered() {
		return pulseOnHLT;
	}

	public String getPulseOnIP() {
		return pulseOnIp;
	}

	public Integer getPulseOnPin() {
		return pulseOnPin;
	}

	public String getRoom() {
		return room;
	}

	public Integer getSensor2Address() {
		return sensor2Address;
	}

	public Integer getSensor2HighLowTriggered() {
		return sensor2HLT;
	}

	public String getSensor2IP() {
		return ip2;
	}

	public String getSensor2NormalState() {
		return sensor2NormalState;
	}

	public Integer getSensor2Pin() {
		return sensor2Pin;
	}

	public int getSensorState() {
		return sensorState;
	}

	public String getSensorType() {
		return sensorType;
	}

	public Integer getSortOrder() {
		return sortOrder;
	}

	public Bitmap getThumbnail() {
		return thumbnail;
	}

	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public Integer getTimerLeftMins() {
		return timerLeftMins;
	}

	public String getTitle() {
		return title;
	}

	public boolean isImageCached() {
		return imageCached;
	}

	public boolean isImageDownloaded() {
		return imageDownloaded;
	}

	public boolean isThirdPartyEnabled() {
		return isThirdPartyEnabled;
	}

	public boolean isTimerSet() {
		return isTimerSet;
	}

	public boolean isVerified() {
		return isVerified;
	}

	public void setAddress(Integer address) {
		this.address = address;
	}

	public void setColorOff(int colorOff) {
		this.colorOff = colorOff;
	}

	public void setColorOn(int colorOn) {
		this.colorOn = colorOn;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setImageCached(boolean imageCached) {
		this.imageCached = imageCached;
	}

	public void setImageDownloaded(boolean imageDownloaded) {
		this.imageDownloaded = imageDownloaded;
	}

	public void setIP(String ip) {
		this.ip = ip;
	}

	/**
	 * Stores the caller's calendar rather than a copy and switches that same object to UTC, so the
	 * caller sees the change too. The instant is unchanged: a calendar reading 10:00 at UTC+2
	 * reads hour 8 afterwards. Null clears the date.
	 */
	public void setLastTriggerDate(GregorianCalendar lastTriggerDate) {
		
		// Set the date and set the time zone to UTC
		if (lastTriggerDate != null) {
			this.lastTriggerDate = lastTriggerDate;
			this.lastTriggerDate.setTimeZone(TimeZone.getTimeZone("UTC"));
		} else {
			this.lastTriggerDate = null;
		}
	}

	public void setOriginalAddress(Integer originalAddress) {
		this.originalAddress = originalAddress;
	}

	public void setOriginalPin(Integer originalPin) {
		this.originalPin = originalPin;
	}

	public void setOriginalPulseOffAddress(Integer originalPulseOffAddress) {
		this.originalPulseOffAddress = originalPulseOffAddress;
	}

	public void setOriginalPulseOffPin(Integer originalPulseOffPin) {
		this.originalPulseOffPin = originalPulseOffPin;
	}

	public void setOriginalPulseOnAddress(Integer originalPulseOnAddress) {
		this.originalPulseOnAddress = originalPulseOnAddress;
	}

	public void setOriginalPulseOnPin(Integer originalPulseOnPin) {
		this.originalPulseOnPin = originalPulseOnPin;
	}

	public void setOriginalSensor2Address(Integer originalSensor2Address) {
		this.originalSensor2Address = originalSensor2Address;
	}

	public void setOriginalSensor2Pin(Integer originalSensor2Pin) {
		this.originalSensor2Pin = originalSensor2Pin;
	}

	public void setPin(Integer pin) {
		this.pin = pin;
	}

	public void setPinHighLowTriggered(int highLowTriggered) {
		pinHLT = highLowTriggered;
	}

	public void setPinNormalState(String pinNormalState) {
		this.pinNormalState = pinNormalState;
	}

	public void setPulseOffAddress(Integer pulseOffAddress) {
		this.pulseOffAddress = pulseOffAddress;
	}

	public void setPulseOffHighLowTriggered(int highLowTriggered) {
		pulseOffHLT = highLowTriggered;
	}

	public void setPulseOffIP(String pulseOffIp) {
		this.pulseOffIp = pulseOffIp;
	}

	public void setPulseOffPin(Integer pulseOffPin) {
		this.pulseOffPin = pulseOffPin;
	}

	public void setPulseOnAddress(Integer pulseOnAddress) {
		this.pulseOnAddress = pulseOnAddress;
	}

	public void setPulseOnHighLowTriggered(Integer pulseOnHLT) {
		this.pulseOnHLT = pulseOnHLT;
	}

	public void setPulseOnIP(String pulseOnIp) {
		this.pulseOnIp = pulseOnIp;
	}

	public void setPulseOnPin(Integer pulseOnPin) {
		this.pulseOnPin = pulseOnPin;
	}

	public void setRoom(String room) {
		this.room = room;
	}

	public void setSensor2Address(Integer sensor2Address) {
		this.sensor2Address = sensor2Address;
	}

	public void setSensor2HighLowTriggered(int highLowTriggered) {
		sensor2HLT = highLowTriggered;
	}

	public void setSensor2IP(String ip2) {
		this.ip2 = ip2;
	}

	public void setSensor2NormalState(String sensor2NormalState) {
		this.sensor2NormalState = sensor2NormalState;
	}

	public void setSensor2Pin(Integer sensor2Pin) {
		this.sensor2Pin = sensor2Pin;
	}

	public void setSensorState(int sensorState) {
		this.sensorState = sensorState;
	}

	public void setSensorType(String sensorType) {
		this.sensorType = sensorType;
	}

	/**
	 * Takes a primitive int, so this setter can never store a null sort order.
	 */
	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public void setThirdPartyEnabled(boolean isThirdPartyEnabled) {
		this.isThirdPartyEnabled = isThirdPartyEnabled;
	}

	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}

	public void setThumbnailUrl(String thumbnailUrl) {
		this.thumbnailUrl = thumbnailUrl;
	}

	public void setTimerLeftMins(Integer timerLeftMins) {
		this.timerLeftMins = timerLeftMins;
	}

	public void setTimerSet(boolean isTimerSet) {
		this.isTimerSet = isTimerSet;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * Sets isVerified; this is the setter, despite lacking a "set" prefix.
	 */
	public void verified(boolean isVerified) {
		this.isVerified = isVerified;
	}
}
