/*
 * Holds one entry of a sensor's trigger history: when it fired, which sensor and room it concerns,
 * and an optional thumbnail. Text fields start as empty strings and the type ID as -1, so only the
 * date and the thumbnail start as null.
 */
package com.syledex.objects;

import android.graphics.Bitmap;

import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SensorHistoryItem 
{
	private GregorianCalendar triggerDate = null;
	private String sensorTitle = "";
	private String sensorDescription = "";
	private int    sensorTypeID = -1;
	private String room = "";
	private Bitmap thumbnail;
	
	public GregorianCalendar getTriggerDate() {
		return triggerDate;
	}
	public String getRoom() {
		return room;
	}
	public String getSensorDescription() {
		return sensorDescription;
	}
	public String getSensorTitle() {
		return sensorTitle;
	}
	public int getSensorTypeID() {
		return sensorTypeID;
	}
	public Bitmap getThumbnail() {
		return thumbnail;
	}
	public void setRoom(String room) {
		this.room = room;
	}
	public void setSensorDescription(String sensorDescription) {
		this.sensorDescription = sensorDescription;
	}
	public void setSensorTitle(String sensorTitle) {
		this.sensorTitle = sensorTitle;
	}
	public void setSensorTypeID(int sensorTypeID) {
		this.sensorTypeID = sensorTypeID;
	}
	public void setThumbnail(Bitmap thumbnail) {
		this.thumbnail = thumbnail;
	}
	/**
	 * Stores the caller's calendar rather than a copy and switches that object to UTC, which
	 * changes how it reports its fields but not the instant it holds.
	 */
	public void setTriggerDate(GregorianCalendar triggerDate) {
		
		// Set the date and set the time zone to UTC
		if (triggerDate != null) {
			this.triggerDate = triggerDate;
			this.triggerDate.setTimeZone(TimeZone.getTimeZone("UTC"));
		} else {
			this.triggerDate = null;
		}
	}
}
