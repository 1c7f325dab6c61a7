package com.syledex.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.syledex.objects.KeypadFunctionAction;

import java.util.ArrayList;

/**
 * Offers a fixed set of keypad function actions; list order is the spinner order.
 */
public class KeypadFunctionActionAdapter extends BaseAdapter implements SpinnerAdapter{

	//region Private variables
	
	private Context context;
	/**
	 * getItem returns the action object, so callers read its number rather than relying on
	 * position.
	 */
	private ArrayList<KeypadFunctionAction> values = new ArrayList<KeypadFunctionAction>();
	
	//endregion
	
	//region Constructors

	
	/**
	 * Build the adapter and load the available keypad function actions
	 */
	public KeypadFunctionActionAdapter(Context context, int resource)
	{
		this.context = context;
		// add the possible actions for a keypad function
		values.add(new KeypadFunctionAction("Unassigned", 0));
		values.add(new KeypadFunctionAction("Open/Close Garage Door", 1));
		values.add(new KeypadFunctionAction("Panic Button", 2));
		values.add(new KeypadFunctionAction("Device", 3));
		values.add(new KeypadFunctionAction("Toggle Door Chimes", 4));
	}
	
	//endregion
	
	//region Override Methods
	
	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public KeypadFunctionAction getItem(int position) {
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
		
		// Right padding is cleared on the closed view only, not in the dropdown.
		tvView.setPadding(tvView.getPaddingLeft(), tvView.getPaddingTop(), 0, tvView.getPaddingBottom());
		tvView.setTextColor(Color.BLACK);
		tvView.setText(values.get(position).getText());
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
		tvView.setText(values.get(position).getText());
		return tvView;
	}
	
	//endregion
}
