/*
 * Names a sensor category by ID and title and collects the Sensor objects that belong to it.
 */
package com.syledex.objects;

import java.util.ArrayList;

public class SensorType
{
    private String sensorTypeID;
    private String title;
    private ArrayList<Sensor> sensors;

    public SensorType()
    {}

    public SensorType(String sensorTypeID, String title)
    {
        this.title = title;
        this.sensorTypeID = sensorTypeID;
    }
    
    /**
     * The list is created on the first add, so getSensors returns null for a type that has never
     * received a sensor. getSensors returns the live list rather than a copy, and adding the same
     * sensor twice keeps both entries.
     */
    public void AddSensor(Sensor sensor) 
    {
    	if (this.sensors == null) { this.sensors = new ArrayList<Sensor>(); }
    	this.sensors.add(sensor);
    }
    
    public ArrayList<Sensor> getSensors()
    {
    	return this.sensors;
    }
    
    public String getID() {
		return sensorTypeID;
	}

	public String getTitle() {
		return title;
	}

    public void setID(String sensorTypeID) {
		this.sensorTypeID = sensorTypeID;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
