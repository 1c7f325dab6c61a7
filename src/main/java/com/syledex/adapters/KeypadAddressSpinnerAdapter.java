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
 * Offers the fixed keypad addresses 31-35, shown to the user as 1-5.
 */
public class KeypadAddressSpinnerAdapter extends BaseAdapter implements SpinnerAdapter{

	//region Private variables
	
	private Context context;							// reference to the context
	/**
	 * Holds raw addresses; getItem returns these, not the displayed numbers.
	 */
	private ArrayList<Integer> values = new ArrayList<Integer>();			// data source for the adapter
	
	//endregion
	
	//region Constructors

	
	/**
	 * Build the adapter and load the keypad addresses
	 */
	public KeypadAddressSpinnerAdapter(Context context, int resource)
	{
		this.context = context;
		// add possible addresses for the keypad. 31-35 automation translates to keypad addresses 1-5
		values.add(31);
		values.add(32);
		values.add(33);
		values.add(34);
		values.add(35);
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
		
		// Zeroes right padding on the closed view only; the dropdown keeps its layout padding.
		tvView.setPadding(tvView.getPaddingLeft(), tvView.getPaddingTop(), 0, tvView.getPaddingBottom());
		tvView.setTextColor(Color.BLACK);
		// Example: stored 33 shows as "3".
		tvView.setText(Integer.toString(values.get(position) - 30));		// 30 = Address for keypad 0. Remove 30 so it shows 1-5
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
		tvView.setText(Integer.toString(values.get(position) - 30));
		return tvView;
	}
	
	//endregion
}
