/*
 * Holds an account's contact details, property and billing addresses, card and subscription
 * details, rates, network settings and restart history as one mutable record. It can travel as a
 * Parcel or through Java serialization. Every field starts as null or false and changes through
 * the setters, addSystemRestart or the Parcel constructor. Getters and setters pass the stored
 * references along, so calendars and the restart list are shared, not copied.
 */
package com.syledex.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.GregorianCalendar;

public class Account implements Parcelable, Serializable {

	/**
	 * Java serialization rejects a stream whose serialVersionUID differs from this value, so this
	 * ties saved forms to this class layout.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Required by Parcelable: it rebuilds an Account through the Parcel constructor, and newArray
	 * only allocates a null-filled array.
	 */
	public static final Creator<Account> CREATOR = new Creator<Account>() {
		@Override
		public Account createFromParcel(Parcel in) {
			return new Account(in);
		}

		@Override
		public Account[] newArray(int size) {
			return new Account[size];
		}
	};

	private String accountID = null;
	private String firstName = null;
	private String lastName = null;
	private String email = null;
	private String phone = null;

	private String propertyAddress = null;
	private String propertyCity = null;
	private String propertyState = null;
	private String propertyZip = null;

	private String billingAddress = null;
	private String billingCity = null;
	private String billingState = null;
	private String billingZip = null;

	private String creditCardExpireDate = null;
	private String creditCardLast4 = null;
	private String creditCardType = null;

	private String ccv = null;
	private String subscriptionID = null;

	private String billingFirstName = null;
	private String billingLastName = null;
	private String newCreditCardNumber = null;

	private String promoCode = null;
	/**
	 * Both rates stay null until set; BigDecimal keeps exact decimal values.
	 */
	private BigDecimal rateLock = null;
	private BigDecimal currentRate = null;

	/**
	 * In a Parcel this travels as the string "Y" or "N", not as a boolean.
	 */
	private boolean confirmingNewSubscription = false;

	private GregorianCalendar registerDate = null;
	private String appInstallID = null;
	private GregorianCalendar lastPingTimestamp = null;

	private String lanIpAddress = null;
	private String wanIpAddress = null;
	private String ddns = null;
	/**
	 * Boxed so that it can be null. The Parcel constructor reads it with readInt, so an account
	 * built there always has a port.
	 */
	private Integer port = null;

	private String firmware = null;
	/**
	 * Created on first use by addSystemRestart; null until a restart is added or a list is set.
	 */
	private ArrayList<GregorianCalendar> systemRestarts = null;

	/**
	 * Kept by Java serialization but not among the values writeToParcel writes.
	 */
	private boolean isAdmin = false;

	public Account() {
	}

	/**
	 * Each read consumes the next value in the parcel. Strings use readString; the rates,
	 * calendars and restart list use readSerializable; the port uses readInt. Reordering or
	 * dropping a line shifts every field after it. creditCardExpireDate is not read and stays
	 * null.
	 */
	public Account(Parcel in) {
		this.accountID = in.readString();
		this.firstName = in.readString();
		this.lastName = in.readString();
		this.email = in.readString();
		this.phone = in.readString();

		this.propertyAddress = in.readString();
		this.propertyCity = in.readString();
		this.propertyState = in.readString();
		this.propertyZip = in.readString();

		this.billingAddress = in.readString();
		this.billingCity = in.readString();
		this.billingState = in.readString();
		this.billingZip = in.readString();

		this.creditCardExpireDate = null;
		this.creditCardLast4 = in.readString();
		this.creditCardType = in.readString();
		this.ccv = in.readString();
		this.subscriptionID = in.readString();

		this.billingFirstName = in.readString();
		this.billingLastName = in.readString();
		this.newCreditCardNumber = in.readString();

		this.promoCode = in.readString();
		this.rateLock = (BigDecimal) in.readSerializable();
		this.currentRate = (BigDecimal) in.readSerializable();

		// True only for exactly "Y"; any other string gives false.
		this.confirmingNewSubscription = in.readString().equals("Y");

		this.registerDate = (GregorianCalendar) in.readSerializable();
		this.appInstallID = in.readString();
		this.lastPingTimestamp = (GregorianCalendar) in.readSerializable();

		this.lanIpAddress = in.readString();
		this.wanIpAddress = in.readString();
		this.ddns = in.readString();
		this.port = in.readInt();
		this.firmware = in.readString();
		// Unchecked cast: the element type of the list is not verified here.
		this.systemRestarts = (ArrayList<GregorianCalendar>) in
				.readSerializable();
	}

	/**
	 * Appends to the list, creating it on first use. getSystemRestarts returns this same list, so
	 * anyone holding it sees later additions.
	 */
	public void addSystemRestart(GregorianCalendar gc) {
		if (systemRestarts == null) {
			systemRestarts = new ArrayList<GregorianCalendar>();
		}
		systemRestarts.add(gc);
	}

	public String getAccountID() {
		return accountID;
	}

	public String getAppInstallID() {
		return appInstallID;
	}

	public String getBillingAddress() {
		return billingAddress;
	}

	public String getBillingCity() {
		return billingCity;
	}

	public String getBillingFirstName() {
		return billingFirstName;
	}

	public String getBillingLastName() {
		return billingLastName;
	}

	public String getBillingState() {
		return billingState;
	}

	public String getBillingZip() {
		return billingZip;
	}

	public String getCCV() {
		return ccv;
	}

	public boolean getConfirmNewSubscription() {
		return confirmingNewSubscription;
	}

	public String getCreditCardExpireDate() {
		return creditCardExpireDate;
	}

	public String getCreditCardLast4() {
		return creditCardLast4;
	}

	public String getCreditCardType() {
		return creditCardType;
	}

	public BigDecimal getCurrentRate() {
		return currentRate;
	}

	public String getDDNS() {
		return ddns;
	}

	public String getEmail() {
		return email;
	}

	public String getFirmware() {
		return firmware;
	}

	public String getFirstName() {
		return firstName;
	}

	public String getLanIpAddress() {
		return lanIpAddress;
	}

	public String getLastName() {
		return lastName;
	}

	public GregorianCalendar getLastPingTimestamp() {
		return lastPingTimestamp;
	}

	public String getNewCreditCardNumber() {
		return newCreditCardNumber;
	}

	public String getPhone() {
		return phone;
	}

	/**
	 * Returns null when no port was set.
	 */
	public Integer getPort() {
		return port;
	}

	public String getPromoCode() {
		return promoCode;
	}

	public String getPropertyAddress() {
		return propertyAddress;
	}

	public String getPropertyCity() {
		return propertyCity;
	}

	public String getPropertyState() {
		return propertyState;
	}

	public String getPropertyZip() {
		return propertyZip;
	}

	public BigDecimal getRateLock() {
		return rateLock;
	}

	public GregorianCalendar getRegisterDate() {
		return registerDate;
	}

	/**
	 * Returns the stored list itself, or null if none exists; changes the caller makes alter this
	 * account.
	 */
	public ArrayList<GregorianCalendar> getSystemRestarts() {
		return systemRestarts;
	}

	public String getSubscriptionID() {
		return subscriptionID;
	}

	public String getWanIpAddress() {
		return wanIpAddress;
	}

	public boolean isAdmin() {
		return isAdmin;
	}

	public void setAccountID(String accountID) {
		this.accountID = accountID;
	}

	public void setAppInstallID(String appInstallID) {
		this.appInstallID = appInstallID;
	}

	public void setBillingAddress(String billingAddress) {
		this.billingAddress = billingAddress;
	}

	public void setBillingCity(String billingCity) {
		this.billingCity = billingCity;
	}

	public void setBillingFirstName(String billingFirstName) {
		this.billingFirstName = billingFirstName;
	}

	public void setBillingLastName(String billingLastName) {
		this.billingLastName = billingLastName;
	}

	public void setBillingState(String billingState) {
		this.billingState = billingState;
	}

	public void setBillingZip(String billingZip) {
		this.billingZip = billingZip;
	}

	public void setCCV(String ccv) {
		this.ccv = ccv;
	}

	public void setConfirmingNewSubscription(boolean confirmingNewSubscription) {
		this.confirmingNewSubscription = confirmingNewSubscription;
	}

	public void setCreditCardExpireDate(String creditCardExpireDate) {
		this.creditCardExpireDate = creditCardExpireDate;
	}

	public void setCreditCardLast4(String creditCardLast4) {
		this.creditCardLast4 = creditCardLast4;
	}

	public void setCreditCardType(String creditCardType) {
		this.creditCardType = creditCardType;
	}

	public void setCurrentRate(BigDecimal currentRate) {
		this.currentRate = currentRate;
	}

	public void setDDNS(String ddns) {
		this.ddns = ddns;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public void setFirmware(String firmware) {
		this.firmware = firmware;
	}

	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}

	public void setIsAdmin(boolean isAdmin) {
		this.isAdmin = isAdmin;
	}

	public void setLanIpAddress(String lanIpAddress) {
		this.lanIpAddress = lanIpAddress;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public void setLastPingTimestamp(GregorianCalendar lastPingTimestamp) {
		this.lastPingTimestamp = lastPingTimestamp;
	}

	public void setNewCreditCardNumber(String newCreditCardNumber) {
		this.newCreditCardNumber = newCreditCardNumber;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setPort(Integer port) {
		this.port = port;
	}

	public void setPromoCode(String promoCode) {
		this.promoCode = promoCode;
	}

	public void setPropertyAddress(String propertyAddress) {
		this.propertyAddress = propertyAddress;
	}

	public void setPropertyCity(String propertyCity) {
		this.propertyCity = propertyCity;
	}

	public void setPropertyState(String propertyState) {
		this.propertyState = propertyState;
	}

	public void setPropertyZip(String propertyZip) {
		this.propertyZip = propertyZip;
	}

	public void setRateLock(BigDecimal rateLock) {
		this.rateLock = rateLock;
	}

	public void setRegisterDate(GregorianCalendar registerDate) {
		this.registerDate = registerDate;
	}

	/**
	 * Stores the given list by reference; later addSystemRestart calls append to the caller's
	 * list.
	 */
	public void setSystemRestarts(ArrayList<GregorianCalendar> systemRestarts) {
		this.systemRestarts = systemRestarts;
	}

	public void setSubscriptionID(String subscriptionID) {
		this.subscriptionID = subscriptionID;
	}

	public void setWanIpAddress(String wanIpAddress) {
		this.wanIpAddress = wanIpAddress;
	}

	@Override
	public int describeContents() {
		// 0: none of the parcelled values is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Writes 34 values as one Object array through writeArray, in field declaration order,
		// with confirmingNewSubscription as "Y" or "N"; isAdmin is not among them.
		dest.writeArray(new Object[] {
				accountID,
				firstName,
				lastName,
				email,
				phone,
				propertyAddress,
				propertyCity,
				propertyState,
				propertyZip,
				billingAddress,
				billingCity,
				billingState,
				billingZip,
				creditCardExpireDate,
				creditCardLast4,
				creditCardType,
				ccv,
				subscriptionID,
				billingFirstName,
				billingLastName,
				newCreditCardNumber,
				promoCode,
				rateLock,
				currentRate,
				confirmingNewSubscription ? "Y" : "N",
				registerDate,
				appInstallID,
				lastPingTimestamp,
				lanIpAddress,
				wanIpAddress,
				ddns,
				port,
				firmware,
				systemRestarts
		});
	}
}
