/*
 * Adapts a list of CameraManufacturer objects for a Spinner, showing each manufacturer's name in
 * black in both the closed field and the drop-down. Rows are the platform's simple spinner
 * layouts, and an item's position doubles as its id.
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

import com.syledex.objects.CameraManufacturer;

import java.util.ArrayList;

    public class CameraManufacturerSpinnerAdapter extends BaseAdapter implements SpinnerAdapter
    {
            /**
             * Read on every call, so changes to this list show once the adapter is notified.
             */
            private ArrayList<CameraManufacturer> values;
            /**
             * Must be an Activity, because both view methods cast it to get a layout inflater.
             */
            private Context context;

            public CameraManufacturerSpinnerAdapter(Context context, int textViewResId, ArrayList<CameraManufacturer> values)
            {
            	this.context = context;
            	this.values = values;
            	
            }

            @Override
            public int getCount()
            {
                    return values.size();
            }

            @Override
            public CameraManufacturer getItem(int index)
            {
                    return values.get(index);
            }

            @Override
            public long getItemId(int index)
            {
                    // Ids are plain positions, so they follow list order rather than any
                    // manufacturer key.
                    return index;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                    TextView txtView;
                    // A recycled view is cast straight to TextView, since every row this adapter
                    // makes is a single TextView.
                    if(convertView != null) {
                            txtView = (TextView) convertView;
                    } else {
                    	txtView = (TextView) ((Activity)context).getLayoutInflater().inflate(android.R.layout.simple_spinner_item, parent, false);
                    }
                    // Only the right padding is zeroed for the closed field; the other sides keep
                    // their inflated values.
                    txtView.setPadding(txtView.getPaddingLeft(), txtView.getPaddingTop(), 0, txtView.getPaddingBottom());
                    txtView.setTextColor(Color.BLACK);
                    txtView.setText(values.get(position).getManufacturerName());
                    
                    return txtView;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                    TextView txtView;
                    if(convertView != null) {
                            txtView = (TextView) convertView;
                    } else {
                    	// The drop-down uses the platform dropdown layout and keeps its inflated
                    	// padding.
                    	txtView = (TextView) ((Activity)context).getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                    }
                    txtView.setTextColor(Color.BLACK);
                    txtView.setText(values.get(position).getManufacturerName());
                    
                    return txtView;
            }
    }
