/*
 * Holds one app version: version name, package name, price and an int logo resource. The
 * no-argument constructor leaves both names empty, the price 0.00 and the logo 0. The price is
 * stored as amount but exposed through getAppPrice and setAppPrice.
 */
package com.syledex.objects;

public class IpCamViewerVersion {
	private String versionName = "";
	private String packageName = "";
	private double amount = 0.00;
	private int logoResource;
	public IpCamViewerVersion(){}
	public IpCamViewerVersion(String versionName, String packageName, double amount, int logoResource){
		this.versionName = versionName;
		this.packageName = packageName;
		this.amount = amount;
		this.logoResource = logoResource;
	}
	public double getAppPrice() {
		return this.amount;
	}
	public int getLogoResource() {
		return this.logoResource;
	}
	public String getPackageName() {
		return this.packageName;
	}
	public String getVersionName() {
		return this.versionName;
	}
	public void setAppPrice(double amount) {
		this.amount = amount;
	}
	public void setLogoResource(int logoResource) {
		this.logoResource = logoResource;
	}
	public void setPackageName(String packageName) {
		this.packageName = packageName;
	}
	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}
}
