/*
 * Holds one keypad function slot: a function code, an action, a PIN-required flag, a device ID and
 * an on/off action value. Keypad stores four of these and sends them through Java serialization,
 * while this class's own Parcel constructor and writeToParcel handle direct parceling.
 */
package com.syledex.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class KeypadFunction implements Parcelable, Serializable {
	private int action = 0;
	private boolean pinRequired = false;
	private String deviceID = null;
	/**
	 * Defaults to 1, unlike the other ints, which start at 0.
	 */
	private int onOff = 1;
	private int function = 0;
	public static final Parcelable.Creator<KeypadFunction> CREATOR = new Parcelable.Creator<KeypadFunction>(){
		@Override
		public KeypadFunction createFromParcel(Parcel source) {
			return new KeypadFunction(source);
		}
		@Override
		public KeypadFunction[] newArray(int size) {
			return new KeypadFunction[size];
		}
		
	};
	
	public KeypadFunction(){}
	
	/**
	 * Reads function, action, PIN flag, device ID, then onOff, the exact order writeToParcel
	 * writes them; reordering only one side misreads every later field.
	 */
	public KeypadFunction(Parcel in){
		this.function = in.readInt();
		this.action = in.readInt();
		this.pinRequired = in.readInt() == 1 ? true : false;
		this.deviceID = in.readString();
		this.onOff = in.readInt();
	}
	
	public int getAction(){
		return this.action;
	}
	
	public String getDeviceID(){
		return this.deviceID;
	}
	public int getFunction(){
		return this.function;
	}
	public int getOnOffAction(){
		return this.onOff;
	}
	public boolean isPinRequired(){
		return this.pinRequired;
	}
	public void setAction(int action){
		this.action = action;
	}
	public void setDeviceID(String deviceID){
		this.deviceID = deviceID;
	}
	public void setFunction(int function){
		this.function = function;
	}
	public void setOnOffAction(int onOff){
		this.onOff = onOff;
	}
	public void setPinRequired(boolean pinRequired){
		this.pinRequired = pinRequired;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
			dest.writeInt(this.function);
			dest.writeInt(this.action);
			dest.writeInt(this.pinRequired ? 1 : 0);
			dest.writeString(this.deviceID);
			dest.writeInt(this.onOff);
	}
}
