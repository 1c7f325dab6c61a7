/*
 * Orders security cameras either by their stored sort order or by description ignoring case, as
 * chosen once in the constructor.
 */
package com.syledex.comparators;

import com.syledex.objects.SecurityCamera;

import java.util.Comparator;

public class SecurityCameraComparator implements Comparator<SecurityCamera> {
	
	public static int SORT_CUSTOMER_ORDER = 1;
	public static int SORT_ALPHA = 2;
	
	private int sortMethod;
	
	public SecurityCameraComparator(int sortMethod) {
		this.sortMethod = sortMethod;
	}

	public int compare(SecurityCamera obj1, SecurityCamera obj2) {
		// Any value other than SORT_CUSTOMER_ORDER, not just SORT_ALPHA, falls through to the
		// description order.
		if (sortMethod == SORT_CUSTOMER_ORDER) {
			return (obj1.getSortOrder() - obj2.getSortOrder());
		}
		return obj1.getDescription().compareToIgnoreCase(obj2.getDescription());
	}

}
