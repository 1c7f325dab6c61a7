/*
 * Serializable record of a camera's manufacturer and model, each with a numeric id and a name.
 */
package com.syledex.objects;

import java.io.Serializable;

public class CameraModel implements Serializable {

	/**
	 * Java serialization accepts only streams with this same version value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Both ids start at -1 until their setters run; the names start as null.
	 */
	private int manufacturerID = -1;
	private int modelID = -1;
	private String manufacturerName;
	private String modelName;

	public int getManufacturerID() {
		return manufacturerID;
	}

	public int getModelID() {
		return modelID;
	}

	public String getManufacturerName() {
		return manufacturerName;
	}

	public String getModelName() {
		return modelName;
	}

	public void setManufacturerID(int manufacturerID) {
		this.manufacturerID = manufacturerID;
	}

	public void setModelID(int modelID) {
		this.modelID = modelID;
	}

	public void setManufacturerName(String manufacturer) {
		this.manufacturerName = manufacturer;
	}

	public void setModelName(String model) {
		this.modelName = model;
	}
}
