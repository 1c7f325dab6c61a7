/*
 * Backs a spinner with a list of strings and shows each entry as black text. The closed view and
 * the dropdown rows both go through one private builder and differ only in which built-in platform
 * layout they inflate. The overloads with a string argument let a caller show any text at a
 * position in place of the list entry. The list is held by reference, so later changes to it, or a
 * new list from setDataSource, are what the next call reads.
 */
package com.syledex.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class GenericStringSpinnerAdapter extends BaseAdapter implements SpinnerAdapter{

	private Context context;							// reference to the context
	public ArrayList<String> values = new ArrayList<String>();			// data source for the adapter
	
	public  GenericStringSpinnerAdapter(ArrayList<String> dataSource, Context context)
	{
		this.values = dataSource;
		this.context = context;
	}
	
	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public String getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The ID is the position itself, so IDs shift whenever entries are inserted or removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent, values.get(position));
	}
	
	/**
	 * Used to set a custom value, instead of pulling from dataSource
	 */
	public View getView(int position, View convertView, ViewGroup parent, String customString)
	{
		return getView(position, convertView, parent, customString, android.R.layout.simple_spinner_item);
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		
		return getDropDownView(position, convertView, parent, values.get(position));
	}
	
	/**
	 * Gets dropdown view using a custom string instead of pulling from the data set
	 */
	public View getDropDownView(int position, View convertView, ViewGroup parent, String customString)
	{
		return getView(position, convertView, parent, customString, android.R.layout.simple_spinner_dropdown_item);
	}
	
	private View getView(int position, View convertView, ViewGroup parent, String customString, int resource)
	{
		TextView tvView;
		// assign memory location to view - re-use if we can
		if (convertView != null)
			tvView = (TextView) convertView;
		else
			tvView = (TextView) ((Activity) context).getLayoutInflater().inflate(resource, parent, false);
		
		tvView.setPadding(tvView.getPaddingStart(), tvView.getPaddingTop(), tvView.getPaddingEnd(), tvView.getPaddingBottom());
		tvView.setTextColor(Color.BLACK);
		tvView.setText(customString);
		return tvView;
	}
	
	public void setDataSource(ArrayList<String> datasource)
	{
		// Observers are not notified here, so call notifyDataSetChanged afterwards if the spinner
		// is already showing.
		this.values = datasource;
	}
}
