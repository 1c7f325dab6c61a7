/*
 * Backs a two-choice spinner whose items are the integers 0 and 1, shown as "Low Triggered" and
 * "High Triggered". The closed view and the drop-down rows both reuse a view that Android passes
 * in. Otherwise they inflate the platform's stock spinner layouts through the context, which is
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
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SirenHltSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
	private ArrayList<Integer> values;
	private Context context;
	
	public SirenHltSpinnerAdapter(Context context, int defaultValue) {
		this.values = new ArrayList<Integer>();
		this.context = context;
		
		// The list always holds 0 and then 1, so getItem(0) is 0 (low) and getItem(1) is 1 (high).
		this.values.add(0);
		this.values.add(1);
	}

	@Override
	public int getCount() {
		return this.values.size();
	}

	@Override
	public Integer getItem(int position) {
		return this.values.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	TextView view;
        if (convertView != null) {
            view = (TextView) convertView;
        } else {
        	LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
        	view = (TextView) inflater.inflate(android.R.layout.simple_spinner_item, parent, false);
        }
        // Sets only the right padding of the closed spinner's text to zero and leaves the layout's
        // other padding as it is.
        view.setPadding(view.getPaddingLeft(), view.getPaddingTop(), 0, view.getPaddingBottom());
        view.setTextColor(Color.BLACK);
        // Any value other than 1 is labeled low, so position 0 with value 0 shows "Low Triggered".
        view.setText(this.values.get(position) == 1 ? "High Triggered" : "Low Triggered");
        return view;
    }
    
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
    	TextView view;
        if (convertView != null) {
            view = (TextView) convertView;
        } else {
        	LayoutInflater inflater = ((Activity) this.context).getLayoutInflater();
        	view = (TextView) inflater.inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
        }
        view.setTextColor(Color.BLACK);
        // Uses the same mapping as getView, so the closed spinner and its drop-down always show
        // the same label for a value.
        view.setText(this.values.get(position) == 1 ? "High Triggered" : "Low Triggered");
        return view;
    }
    
}
