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
 * Shows each channel value with a "Channel " prefix in a spinner.
 */
public class CameraChannelAdapter extends BaseAdapter implements SpinnerAdapter {

	private Context context = null;
	private ArrayList<String> values;
	
	/**
	 * The textViewResourceId argument is ignored, and rows always use the platform spinner
	 * layouts.
	 */
	public CameraChannelAdapter(Context context, int textViewResourceId, ArrayList<String> values) {
		this.context = context;
		this.values = values;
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
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView t = null;
		
		// since the row views are being recycled, retrieve the view from non-null convertView
		if (convertView != null)
			t = (TextView) convertView;
		else
			// convertView is null, inflate a new row view
			t = (TextView) ((Activity)context).getLayoutInflater().inflate(android.R.layout.simple_spinner_item, parent, false);

		t.setPadding(t.getPaddingLeft(), t.getPaddingTop(), 0, t.getPaddingBottom());
		t.setTextColor(Color.BLACK);
		t.setText("Channel " + values.get(position));
		return t;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView t = null;
		
		// since the row views are being recycled, retrieve the view from non-null convertView
		if (convertView != null)
			t = (TextView) convertView;
		else
			// convertView is null, inflate a new row view
			t = (TextView) ((Activity)context).getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);

		t.setTextColor(Color.BLACK);
		t.setText("Channel " + values.get(position));
		return t;
	}	
}
