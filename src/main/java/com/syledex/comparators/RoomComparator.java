/*
 * Orders rooms by title, ignoring case, so "attic" sorts before "Bedroom".
 */
package com.syledex.comparators;

import com.syledex.objects.Room;

import java.util.Comparator;

public class RoomComparator implements Comparator<Room> {
	
	public int compare(Room obj1, Room obj2) {
		return obj1.getTitle().compareToIgnoreCase(obj2.getTitle());
	}

}
