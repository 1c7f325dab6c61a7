/*
 * Orders sensor types by title, ignoring case, so "Motion" and "motion" compare equal.
 */
package com.syledex.comparators;

import com.syledex.objects.SensorType;

import java.util.Comparator;

public class SensorTypeComparator implements Comparator<SensorType> {
	
	public int compare(SensorType obj1, SensorType obj2) {
		return obj1.getTitle().compareToIgnoreCase(obj2.getTitle());
	}

}
