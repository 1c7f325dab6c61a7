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
 * Yes/No choice for whether a keypad function requires a PIN; "Yes" is position 0.
 */
public class KeypadFunctionRequirePinAdapter extends BaseAdapter implements SpinnerAdapter{

	//region Private variables
	
	private Context context;
	private ArrayList<Integer> values = new ArrayList<Integer>();
	
	//endregion
	
	//region Constructors

	
	/**
	 * Build the adapter and load the yes/no options
	 */
	public KeypadFunctionRequirePinAdapter(Context context, int resource)
	{
		this.context = context;
		// 1 = PIN required, 0 = not required
		values.add(1);
		// Any value other than 1 is shown as "No".
		values.add(0);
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
		
		tvView.setPadding(tvView.getPaddingLeft(), tvView.getPaddingTop(), 0, tvView.getPaddingBottom());
		tvView.setTextColor(Color.BLACK);
		// Compares an Integer to an int, which unboxes, so a null entry would throw here.
		tvView.setText(values.get(position) == 1 ? "Yes" : "No");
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
		tvView.setText(values.get(position) == 1 ? "Yes" : "No");
		return tvView;
	}
	
	//endregion
}
