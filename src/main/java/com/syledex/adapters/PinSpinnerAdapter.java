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

/**
 * Offers a fixed list of pin numbers, optionally led by a blank entry.
 */
public class PinSpinnerAdapter extends BaseAdapter implements SpinnerAdapter{

	//region Private variables
	
	private Context context;							// reference to the context
	private ArrayList<Integer> values = new ArrayList<Integer>();			// data source for the adapter
	/**
	 * The list skips 12, 13, 20 and 21; order here is the spinner order.
	 */
	private int[] availablePins = new int[] {
			2,3,4,5,6,7,8,9,10,11,
			14,15,16,17,18,19,22,23,24,25,
			26,27,28,29,30,31,32,33,34,35,
			36,37,38,39,40,41,42,43,44,45,
			46,47,48,49,50,51,52,53
	}; // pins offered by the adapter
	
	//endregion
	
	//region Constructors

	
	/**
	 * Build the adapter and load the available pins
	 */
	public PinSpinnerAdapter(Context context)
	{
		this.context = context;
		
		// populate values array with available pins
		for(int val : availablePins)
			values.add(val);
	}
	
	/**
	 * Build the adapter and load the available pins, with option to include an empty item first.
	 */
	public PinSpinnerAdapter(Context context, boolean includeEmptyOption)
	{
		this.context = context;
		
		// add empty value first?
		if (includeEmptyOption)
			values.add(null);
		
		// populate values array with available pins
		for(int val : availablePins)
			values.add(val);
	}
	
	//endregion
	
	//region Override Methods
	
	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Integer getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tvView;
		// assign memory location to view - re-use if we can
		if (convertView != null)
			tvView = (TextView) convertView;
		else
			tvView = (TextView) ((Activity) context).getLayoutInflater().inflate(android.R.layout.simple_spinner_item, parent, false);
		
		// Wide right padding on the closed view only.
		tvView.setPadding(tvView.getPaddingLeft(), tvView.getPaddingTop(), 100, tvView.getPaddingBottom());
		tvView.setTextColor(Color.BLACK);
		// Null is shown as an empty string so the blank option renders without error.
		tvView.setText(values.get(position) == null ? "" : Integer.toString(values.get(position)));
		return tvView;
	}
	
	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		
		TextView tvView;
		// assign memory location to view - re-use if we can
		if (convertView != null)
			tvView = (TextView) convertView;
		else
			tvView = (TextView) ((Activity) context).getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
		
		tvView.setTextColor(Color.BLACK);
		tvView.setText(values.get(position) == null ? "" : Integer.toString(values.get(position)));
		return tvView;
	}
	
	//endregion
}
