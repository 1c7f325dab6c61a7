/*
 * Pairs a domain with a connection type fixed at construction; LOCAL and REMOTE name the type
 * values, though the constructor accepts any int.
 */
package com.syledex.objects;

public class SecuritySystemAddress {
	private String domain;
	private int connectionType;
	public final int LOCAL = 1;
	public final int REMOTE = 2;
	public SecuritySystemAddress(String domain, int connectionType){
		this.domain = domain;
		this.connectionType = connectionType;
	}
	public int getConnectionType() {
		return connectionType;
	}
	public String getDomain() {
		return domain;
	}
	
}
