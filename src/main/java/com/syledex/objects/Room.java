/*
 * Holds a room's title and the sensors added to it, in the order they were added.
 */
package com.syledex.objects;

import java.util.ArrayList;

/**
 * A room, by title, holding the sensors placed in it.
 */
public class Room
{
    private String title;
    private ArrayList<Sensor> sensors;

    public Room()
    {}

    public void AddSensor(Sensor sensor)
    {
    	// The list is created on the first add, so getSensors returns null for a room with no
    	// sensors.
    	if (this.sensors == null) { this.sensors = new ArrayList<Sensor>(); }
    	this.sensors.add(sensor);
    }

    public ArrayList<Sensor> getSensors()
    {
    	return this.sensors;
    }

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
