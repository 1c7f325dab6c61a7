/*
 * Plain mutable record of one authenticated device: install id, device name, nickname and
 * authentication time, all null until set. It is neither Serializable nor Parcelable.
 */
package com.syledex.objects;

import java.util.GregorianCalendar;

public class AuthenticatedDevice {
	private String installID = null;
	private String deviceName = null;
	private String nickname = null;
	private GregorianCalendar authenticateDate = null;

	public GregorianCalendar getAuthenticateDate() {
		return authenticateDate;
	}

	public String getDeviceName() {
		return deviceName;
	}

	public String getInstallID() {
		return installID;
	}

	public String getNickname() {
		return nickname;
	}

	/**
	 * Stores into the same field that getAuthenticateDate returns; no time-zone conversion happens
	 * here.
	 */
	public void setAuthenticateDateUTC(GregorianCalendar authenticateDateUTC) {
		this.authenticateDate = authenticateDateUTC;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public void setInstallID(String installID) {
		this.installID = installID;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
