/*
 * Describes a siren output by description, pin and address, with pin and address each also held in
 * an "original" field, plus a high/low trigger value that starts at 1. It is rebuilt from a parcel
 * through CREATOR and is also marked Serializable.
 */
package com.syledex.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Siren implements Parcelable, Serializable
{
	public Siren() { }
	
	public Siren(Parcel in)
	{
		// readString returns null when writeString was given null, so an unset description stays
		// null.
		this.description = in.readString();
		// Nullable Integers go through readValue so that null survives the round trip; Integer's
		// class loader is enough for boxed primitives.
		this.pin = (Integer) in.readValue(Integer.class.getClassLoader());
		this.originalPin = (Integer) in.readValue(Integer.class.getClassLoader());
		this.address = (Integer) in.readValue(Integer.class.getClassLoader());
		this.originalAddress = (Integer) in.readValue(Integer.class.getClassLoader());
		// highLowTrigger starts at 1 and its setter takes int, so it is not null here; writeInt
		// unboxes it and readInt's result is boxed back on assignment.
		this.highLowTrigger = in.readInt(); 	
	}
	
	/**
	 * Parcelable needs this public static creator; createFromParcel delegates to the Parcel
	 * constructor, and newArray returns an array of null slots.
	 */
	public static final Parcelable.Creator<Siren> CREATOR = new Parcelable.Creator<Siren>() 
	{
    	public Siren createFromParcel(Parcel in) {
    		return new Siren(in);
    	}
	
    	public Siren[] newArray(int size) {
    		return new Siren[size];
    	}
	};
	
	private String description = null;
	private Integer pin = null;
	private Integer originalPin = null;
	private Integer address = null;
	private Integer originalAddress = null;
	private Integer highLowTrigger = 1;

	public Integer getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	public int getHighLowTrigger() {
		return highLowTrigger;
	}

	public Integer getOriginalAddress() {
		return originalAddress;
	}

	public Integer getOriginalPin() {
		return originalPin;
	}

	public Integer getPin() {
		return pin;
	}

	public void setAddress(Integer address) {
		this.address = address;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setHighLowTrigger(int highLowTrigger) {
		this.highLowTrigger = highLowTrigger;
	}

	public void setOriginalAddress(Integer originalAddress) {
		this.originalAddress = originalAddress;
	}

	public void setOriginalPin(Integer originalPin) {
		this.originalPin = originalPin;
	}

	public void setPin(Integer pin) {
		this.pin = pin;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel out, int flags) 
	{
		// The order of these writes is the parcel layout that the Parcel constructor reads back.
		out.writeString(description);
		out.writeValue(pin);
		out.writeValue(originalPin);
		out.writeValue(address);
		out.writeValue(originalAddress);
		out.writeInt(highLowTrigger);
	}
}
