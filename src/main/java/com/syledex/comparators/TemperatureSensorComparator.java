/*
 * Orders temperature sensors by description ignoring case, or by stored sort order, according to
 * the mode given at construction.
 */
package com.syledex.comparators;

import com.syledex.objects.TemperatureSensor;

import java.util.Comparator;

public class TemperatureSensorComparator implements Comparator<TemperatureSensor> {
	
	public static int MODE_ALPHABETICAL = 1;
	public static int MODE_PERSISTED = 2;
	
	private int mode;
	
	public TemperatureSensorComparator(int mode) {
		this.mode = mode;
	}
	
	public int compare(TemperatureSensor obj1, TemperatureSensor obj2) {
		// Any mode other than MODE_ALPHABETICAL, including MODE_PERSISTED, uses sort order: sort
		// orders 3 and 5 give -2, so the first sensor comes first.
		if (mode == MODE_ALPHABETICAL)
			return (obj1.getDescription().compareToIgnoreCase(obj2.getDescription()));
		else
			return (obj1.getSortOrder() - obj2.getSortOrder());
	}

}
