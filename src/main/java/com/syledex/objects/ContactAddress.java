/*
 * Holds one contact destination: an address string, an address type, an optional wireless provider
 * code and a notification ID. The provider code drives display. When a provider is set, getAddress
 * formats a ten-digit value as a phone number and getProviderName turns the code into a carrier
 * name. With the default of -1, both leave the address as stored and the name empty.
 */
package com.syledex.objects;

public class ContactAddress {
	/**
	 * Provider codes and address-type codes share numbers (1 and 2 appear in both lists), so a
	 * value only has meaning with the field it is stored in: addressType for EMAIL_ADDRESS and
	 * SMS_ADDRESS, providerID for the carriers.
	 */
	public static int ALLTEL = 1;
	public static int EMAIL_ADDRESS = 1;
	public static int SMS_ADDRESS = 2;
	public static int VERIZON = 2;
	public static int ATT_WIRELESS = 3;
	public static int ATT_MOBILITY = 4;
	public static int BOOST = 5;
	public static int CRICKET = 6;
	public static int METRO_PCS = 7;
	public static int SPRINT_PCS = 8;
	public static int SPRINT_NEXTEL = 9;
	public static int STRAIGHT_TALK = 10;
	public static int TMOBILE = 11;
	public static int US_CELLULAR = 12;
	public static int VIRGIN_MOBILE = 13;
	private String address = "";
	private int addressType;
	/**
	 * -1 marks no provider; getAddress and getProviderName both test against it.
	 */
	private int providerID = -1;
	private String notificationID;
	
	public ContactAddress(){}

	public String getAddress() {
		if (this.providerID != -1){
			// Only a trimmed length of exactly 10 is reformatted, e.g. " 5551234567" gives "(555)
			// 123-4567"; any other value, such as "555-123-4567", comes back untrimmed as stored.
			if (this.address.trim().length() == 10){
				return "(" + this.address.trim().substring(0, 3) + ") " + this.address.trim().substring(3, 6) + "-" + this.address.trim().substring(6, 10);
			}
			else {
				return this.address;	
			}
		}
		else {
			return this.address;
		}
	}
	
	public int getAddressType() {
		return addressType;
	}
	
	public String getNotificationID() {
		return notificationID;
	}

	public int getProviderID() {
		return providerID;
	}
	
	public String getProviderName(){
		String sReturn = "";
		// Each test is independent, but the carrier codes are all distinct, so at most one
		// assigns; -1 or an unlisted code returns the empty string.
		if (this.getProviderID() == ContactAddress.ALLTEL){
			sReturn = "Alltel";
		}
		if (this.getProviderID() == ContactAddress.VERIZON){
			sReturn = "Verizon Wireless";
		}
		if (this.getProviderID() == ContactAddress.ATT_WIRELESS){
			sReturn = "AT&T Wireless";
		}
		if (this.getProviderID() == ContactAddress.ATT_MOBILITY){
			sReturn = "AT&T Mobility";
		}
		if (this.getProviderID() == ContactAddress.BOOST){
			sReturn = "Boost Mobile";
		}
		if (this.getProviderID() == ContactAddress.CRICKET){
			sReturn = "Cricket";
		}
		if (this.getProviderID() == ContactAddress.METRO_PCS){
			sReturn = "Metro PCS";
		}
		if (this.getProviderID() == ContactAddress.SPRINT_PCS){
			sReturn = "Sprint PCS";
		}
		if (this.getProviderID() == ContactAddress.SPRINT_NEXTEL){
			sReturn = "Sprint (Nextel)";
		}
		if (this.getProviderID() == ContactAddress.STRAIGHT_TALK){
			sReturn = "Straight Talk";
		}
		if (this.getProviderID() == ContactAddress.TMOBILE){
			sReturn = "T-Mobile";
		}
		if (this.getProviderID() == ContactAddress.US_CELLULAR){
			sReturn = "U.S. Cellular";
		}
		if (this.getProviderID() == ContactAddress.VIRGIN_MOBILE){
			sReturn = "Virgin Mobile";
		}
		return sReturn;
	}
	
	public void setAddress(String address) {
		this.address = address;
	}

	public void setAddressType(int addressType) {
		this.addressType = addressType;
	}

	public void setNotificationID(String notificationID) {
		this.notificationID = notificationID;
	}

	public void setProviderID(int providerID) {
		this.providerID = providerID;
	}
}
