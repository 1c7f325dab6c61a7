package com.syledex.objects;

import java.io.Serializable;

/**
 * A camera vendor. An ID of -1 means none has been set; the name starts as null.
 */
public class CameraManufacturer implements Serializable {

	/**
	 * Changing this makes copies serialized before the change fail to deserialize.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * -1 marks "not set", so check it before using the ID.
	 */
	private int manufacturerID = -1;
	private String manufacturerName;

	public int getManufacturerID() {
		return manufacturerID;
	}

	public String getManufacturerName() {
		return manufacturerName;
	}

	public void setManufacturerID(int manufacturerID) {
		this.manufacturerID = manufacturerID;
	}

	public void setManufacturerName(String manufacturerName) {
		this.manufacturerName = manufacturerName;
	}
}
