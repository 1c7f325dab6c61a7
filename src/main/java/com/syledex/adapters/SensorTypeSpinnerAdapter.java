/*
 * Backs a spinner with a list of SensorType objects and shows each one's title as black text, both
 * in the closed spinner and in its drop-down. A view that Android passes back is reused. Otherwise
 * a new one is inflated from the platform's stock spinner layouts through the context, which is
 * cast to Activity.
 */
package com.syledex.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syledex.objects.SensorType;

import java.util.ArrayList;

public class SensorTypeSpinnerAdapter extends BaseAdapter {
	/**
	 * Cast to Activity whenever a new row has to be inflated, so any other kind of Context fails
	 * at the first inflation.
	 */
	private Context context;
	private ArrayList<SensorType> sensorTypes;
	
	public SensorTypeSpinnerAdapter(Context context, ArrayList<SensorType> sensorTypes) {
		this.context = context;
		this.sensorTypes = sensorTypes;
	}

	@Override
	public int getCount() {
		return sensorTypes.size();
	}

	@Override
	public SensorType getItem(int position) {
		return sensorTypes.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are just positions, so they change whenever the list behind the adapter is
		// reordered.
		return position;
	}
	
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	TextView view;
        if (convertView != null) {
            view = (TextView) convertView;
        } else {
        	LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        	view = (TextView) inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        // Sets only the right padding of the closed spinner's text to zero and keeps the other
        // three edges from the layout.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), 0, view.getPaddingBottom());
        view.setTextColor(Color.BLACK);
        view.setText(sensorTypes.get(position).getTitle());
        return view;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	TextView view;
        if (convertView != null) {
            view = (TextView) convertView;
        } else {
        	LayoutInflater inflater = ((Activity) context).getLayoutInflater();
        	view = (TextView) inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        // Drop-down rows keep the stock padding; color and title are always set, so a reused view
        // shows nothing from its earlier item.
        view.setTextColor(Color.BLACK);
        view.setText(sensorTypes.get(position).getTitle());
        return view;
    }
}
