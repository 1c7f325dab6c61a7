/*
 * Orders sensors by title ignoring case, or by stored sort order, according to the mode given at
 * construction.
 */
package com.syledex.comparators;

import com.syledex.objects.Sensor;

import java.util.Comparator;

public class SensorComparator implements Comparator<Sensor> {
	
	public static int MODE_ALPHABETICAL = 1;
	public static int MODE_PERSISTED = 2;
	
	private int mode;
	
	public SensorComparator(int mode) {
		this.mode = mode;
	}
	
	public int compare(Sensor obj1, Sensor obj2) {
		// Any mode other than MODE_ALPHABETICAL uses sort order.
		if (mode == MODE_ALPHABETICAL)
			return obj1.getTitle().compareToIgnoreCase(obj2.getTitle());
		else
			return (obj1.getSortOrder() - obj2.getSortOrder());
	}

}
