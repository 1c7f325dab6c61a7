/*
 * Groups history items under one heading, which is either a formatted date or a plain title,
 * chosen by the grouping value given to the constructor.
 */
package com.syledex.objects;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class SensorHistorySection 
{
	public SensorHistorySection(int sensorGrouping)
	{
		this.sensorGrouping = sensorGrouping;
	}
	
	private GregorianCalendar date = null;
	private String title = null;
	private int sensorGrouping = 0;
	private ArrayList<SensorHistoryItem> sensorHistoryItems;
	private boolean isSorted = false;
	
	public void addHistoryItem(SensorHistoryItem item)
	{
		if (sensorHistoryItems == null) sensorHistoryItems = new ArrayList<SensorHistoryItem>();
		sensorHistoryItems.add(item);
	}
	
	public SensorHistoryItem[] getHistoryItems() 
	{
		// The list is reversed in place on the first call only, so items come back in the opposite
		// order from how they were added. Items added after that call are appended and not
		// reordered, and at least one item must be added first, because the list is created on the
		// first add.
		if (!isSorted) {
			Collections.reverse(sensorHistoryItems);
			isSorted = true;
		}
		return sensorHistoryItems.toArray(new SensorHistoryItem[sensorHistoryItems.size()]);
	}
	
	public String getTitle() 
	{
		String result;
		
		// Grouping 0 renders the stored date in the device's default zone with English day and
		// month names, and setDate must have been called first; any other grouping returns the
		// title given to setTitle.
		if (sensorGrouping == 0)
		{
			TimeZone clientTimeZone = Calendar.getInstance().getTimeZone();
			SimpleDateFormat df = new SimpleDateFormat("EEE, MMMM dd, yyyy", Locale.ENGLISH);
			df.setTimeZone(clientTimeZone);
			result = df.format(date.getTime());
		} else {
			result = title;
		}
		
		return result;
	}
	/**
	 * Needs a non-null calendar; it is stored without copying and switched to UTC.
	 */
	public void setDate(GregorianCalendar date) 
	{
		this.date = date;
		this.date.setTimeZone(TimeZone.getTimeZone("UTC"));
	}
	
	public void setTitle(String title) {
		this.title = title;
	}
}
