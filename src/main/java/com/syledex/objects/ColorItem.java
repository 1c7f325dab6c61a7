/*
 * Immutable color entry: two resource ids, display text and a code, all fixed at construction.
 */
package com.syledex.objects;

public class ColorItem {
	private int resourceID;
	private int resourcePowerID;
	private String text;
	private String code;

	public ColorItem(int resourceID, int resourcePowerID, String text,
			String code) {
		this.resourceID = resourceID;
		this.resourcePowerID = resourcePowerID;
		this.text = text;
		this.code = code;
	}

	/**
	 * Overloads rather than overrides Object.equals: it is true when value matches either id, so
	 * new ColorItem(5, 7, t, c).equals(7) is true.
	 */
	public boolean equals(int value) {
		return value == resourceID || value == resourcePowerID;
	}

	public String getCode() {
		return code;
	}

	public int getResourceID() {
		return resourceID;
	}

	public int getResourcePowerID() {
		return resourcePowerID;
	}

	public String getText() {
		return text;
	}
}
