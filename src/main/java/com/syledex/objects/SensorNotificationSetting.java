/*
 * Holds one sensor's alert choices as a grid of independent flags. For each of three channels
 * (siren, SMS and email) and each of four states (disarmed, night, away and vacay) there is one
 * boolean, twelve in all. An override flag and one int delay per state complete the settings.
 * Everything starts false or zero, so an instance built from only a sensor ID enables nothing
 * until setters are called. No flag depends on another, and any combination can be stored.
 */
package com.syledex.objects;

public class SensorNotificationSetting 
{
	private String sensorID;
	private boolean sirenWhenDisarmed = false;
	private boolean sirenWhenNight = false;
	private boolean sirenWhenAway = false;
	private boolean sirenWhenVacay = false;
	private boolean smsWhenDisarmed = false;
	private boolean smsWhenNight = false;
	private boolean smsWhenAway = false;
	private boolean smsWhenVacay = false;
	private boolean emailWhenDisarmed = false;
	private boolean emailWhenNight = false;
	private boolean emailWhenAway = false;
	private boolean emailWhenVacay = false;
	/**
	 * Read through overrideNotifications and written through setOverrideNotifications rather than
	 * the usual is/set names; it defaults to false.
	 */
	private boolean override = false;
	/**
	 * The per-state delays default to 0, and their setters store any int, including negative
	 * values, unchanged.
	 */
	private int disarmDelay = 0;
	private int nightDelay = 0;
	private int awayDelay = 0;
	private int vacayDelay = 0;
	
	/**
	 * Sets only the sensor ID; setSensorID can still replace it later.
	 */
	public SensorNotificationSetting(String sensorID)
	{
		this.sensorID = sensorID;
	}
	
	public int getDisarmDelay() {
		return disarmDelay;
	}

	public int getNightDelay() {
		return nightDelay;
	}

	public int getAwayDelay() {
		return awayDelay;
	}

	public int getVacayDelay() {
		return vacayDelay;
	}

	public String getSensorID() {
		return sensorID;
	}
	
	public boolean isSirenWhenDisarmed() {
		return sirenWhenDisarmed;
	}
	
	public boolean isSirenWhenNight() {
		return sirenWhenNight;
	}
	
	public boolean isSirenWhenAway() {
		return sirenWhenAway;
	}
	
	public boolean isSirenWhenVacay() {
		return sirenWhenVacay;
	}
	
	public boolean isSmsWhenDisarmed() {
		return smsWhenDisarmed;
	}
	
	public boolean isSmsWhenNight() {
		return smsWhenNight;
	}
	
	public boolean isSmsWhenAway() {
		return smsWhenAway;
	}
	
	public boolean isSmsWhenVacay() {
		return smsWhenVacay;
	}
	
	public boolean isEmailWhenDisarmed() {
		return emailWhenDisarmed;
	}
	
	public boolean isEmailWhenNight() {
		return emailWhenNight;
	}

	public boolean isEmailWhenAway() {
		return emailWhenAway;
	}

	public boolean isEmailWhenVacay() {
		return emailWhenVacay;
	}

	public boolean overrideNotifications() {
		return override;
	}
	
	public void setSensorID(String sensorID) {
		this.sensorID = sensorID;
	}
	
	public void setSirenWhenDisarmed(boolean sirenWhenDisarmed) {
		this.sirenWhenDisarmed = sirenWhenDisarmed;
	}
	
	public void setSirenWhenNight(boolean sirenWhenNight) {
		this.sirenWhenNight = sirenWhenNight;
	}
	
	public void setSirenWhenAway(boolean sirenWhenAway) {
		this.sirenWhenAway = sirenWhenAway;
	}
	
	public void setSirenWhenVacay(boolean sirenWhenVacay) {
		this.sirenWhenVacay = sirenWhenVacay;
	}
	
	public void setSmsWhenDisarmed(boolean smsWhenDisarmed) {
		this.smsWhenDisarmed = smsWhenDisarmed;
	}
	
	public void setSmsWhenNight(boolean smsWhenNight) {
		this.smsWhenNight = smsWhenNight;
	}
	
	public void setSmsWhenAway(boolean smsWhenAway) {
		this.smsWhenAway = smsWhenAway;
	}
	
	public void setSmsWhenVacay(boolean smsWhenVacay) {
		this.smsWhenVacay = smsWhenVacay;
	}
	
	public void setEmailWhenDisarmed(boolean emailWhenDisarmed) {
		this.emailWhenDisarmed = emailWhenDisarmed;
	}
	
	public void setEmailWhenNight(boolean emailWhenNight) {
		this.emailWhenNight = emailWhenNight;
	}

	public void setEmailWhenAway(boolean emailWhenAway) {
		this.emailWhenAway = emailWhenAway;
	}

	public void setEmailWhenVacay(boolean emailWhenVacay) {
		this.emailWhenVacay = emailWhenVacay;
	}

	public void setDisarmDelay(int disarmDelay) {
		this.disarmDelay = disarmDelay;
	}

	public void setNightDelay(int nightDelay) {
		this.nightDelay = nightDelay;
	}

	public void setAwayDelay(int awayDelay) {
		this.awayDelay = awayDelay;
	}

	public void setVacayDelay(int vacayDelay) {
		this.vacayDelay = vacayDelay;
	}

	public void setOverrideNotifications(boolean override) {
		this.override = override;
	}
}
