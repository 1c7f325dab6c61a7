/*
 * Describes one keypad: a numeric address plus a second originalAddress, a description, chime and
 * alert flags, and four function slots each held as a KeypadFunction. It can pass between Android
 * components as a Parcelable or be written with Java serialization. The Parcel constructor and
 * writeToParcel must list fields in the same order and form. The function slots go through the
 * Parcel as serialized objects, so KeypadFunction must stay Serializable.
 */
package com.syledex.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Keypad implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;
	private Integer address = null;
	private Integer originalAddress = null;
	private String description = null;
	private boolean playChimes = false;
	private boolean playAlerts = false;
	/**
	 * Each slot starts as a fresh default KeypadFunction, so a newly built keypad has four
	 * non-null functions until a setter replaces one.
	 */
	private KeypadFunction function1 = new KeypadFunction();
	private KeypadFunction function2 = new KeypadFunction();
	private KeypadFunction function3 = new KeypadFunction();
	private KeypadFunction function4 = new KeypadFunction();
	/**
	 * Used by Android to rebuild Keypad objects from a Parcel and to size arrays of them.
	 */
	public static final Parcelable.Creator<Keypad> CREATOR = new Parcelable.Creator<Keypad>() {
		@Override
		public Keypad createFromParcel(Parcel in) {
			return new Keypad(in);
		}

		@Override
		public Keypad[] newArray(int size) {
			return new Keypad[size];
		}
	};
	
	public Keypad(){}
	public Keypad(Parcel in){
		this.address = in.readInt();
		this.originalAddress = in.readInt();
		this.description = in.readString();
		// Only 1 reads as true; any other int, including 0, gives false.
		this.playChimes = in.readInt() == 1 ? true : false;
		this.playAlerts = in.readInt() == 1 ? true : false;
		// Read with readSerializable to match writeSerializable in writeToParcel; the cast assumes
		// the slot was written as a KeypadFunction.
		this.function1 = (KeypadFunction) in.readSerializable();
		this.function2 = (KeypadFunction) in.readSerializable();
		this.function3 = (KeypadFunction) in.readSerializable();
		this.function4 = (KeypadFunction) in.readSerializable();
	}
	public Integer getAddress() {
		return this.address;
	}
	public String getDescription() {
		return this.description;
	}
	public KeypadFunction getFunction1(){
		return this.function1;
	}
	public KeypadFunction getFunction2(){
		return this.function2;
	}
	public KeypadFunction getFunction3(){
		return this.function3;
	}
	public KeypadFunction getFunction4(){
		return this.function4;
	}
	public Integer getOriginalAddress(){
		return this.originalAddress;
	}
	public boolean getPlayAlerts() {
		return playAlerts;
	}
	public boolean getPlayChimes() {
		return playChimes;
	}
	public void setAddress(Integer address) {
		this.address = address;
	}
	public void setDescription(String description) {
		this.description = description;
	}
	public void setFunction1(KeypadFunction function1){
		this.function1 = function1;
	}
	public void setFunction2(KeypadFunction function2){
		this.function2 = function2;
	}
	public void setFunction3(KeypadFunction function3){
		this.function3 = function3;
	}
	public void setFunction4(KeypadFunction function4){
		this.function4 = function4;
	}
	public void setOriginalAddress(Integer originalAddress) {
		this.originalAddress = originalAddress;
	}
	public void setPlayAlerts(boolean playAlerts) {
		this.playAlerts = playAlerts;
	}
	public void setPlayChimes(boolean playChimes) {
		this.playChimes = playChimes;
	}
	@Override
	public int describeContents() {
		return 0;
	}
	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes every field in the same order and form the Parcel constructor reads
		// them; the booleans are written as 1/0 ints.
		dest.writeInt(this.address);
		dest.writeInt(this.originalAddress);
		dest.writeString(this.description);
		dest.writeInt(this.playChimes ? 1 : 0);
		dest.writeInt(this.playAlerts ? 1 : 0);
		dest.writeSerializable(this.function1);
		dest.writeSerializable(this.function2);
		dest.writeSerializable(this.function3);
		dest.writeSerializable(this.function4);
	}
}
