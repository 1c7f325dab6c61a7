package com.syledex.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.syledex.objects.Sensor;

import java.util.ArrayList;

/**
 * Shows devices from a caller-owned list by title; the list is held by reference, not copied.
 */
public class KeypadFunctionDeviceAdapter extends BaseAdapter implements SpinnerAdapter{

	//region Private variables
	
	private Context context;
	private ArrayList<Sensor> devices = new ArrayList<Sensor>();
	
	//endregion
	
	//region Constructors
	
	/**
	 * Build the adapter using the given device list as data source
	 */
	public KeypadFunctionDeviceAdapter(Context context, int resource, ArrayList<Sensor> deviceList)
	{
		this.context = context;
		// A null list makes getCount throw, so callers must pass a list, even an empty one.
		this.devices = deviceList;
	}
	
	//endregion
	
	//region Override Methods
	
	@Override
	public int getCount() {
		return devices.size();
	}

	@Override
	public Sensor getItem(int position) {
		return devices.get(position);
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
		
		// Closed view drops right padding; dropdown rows keep the layout default.
		tvView.setPadding(tvView.getPaddingLeft(), tvView.getPaddingTop(), 0, tvView.getPaddingBottom());
		tvView.setTextColor(Color.BLACK);
		tvView.setText(devices.get(position).getTitle());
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
		tvView.setText(devices.get(position).getTitle());
		return tvView;
	}
	
	//endregion
}
