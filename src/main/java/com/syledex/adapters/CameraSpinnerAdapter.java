/*
 * Adapts a list of SecurityCamera objects for a Spinner, showing each camera's description in
 * black. Descriptions longer than 15 characters are cut short with an ellipsis in both the closed
 * field and the drop-down. Rows are plain TextViews from platform spinner layouts, and positions
 * serve as item ids.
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

import com.syledex.objects.SecurityCamera;

import java.util.ArrayList;

    public class CameraSpinnerAdapter extends BaseAdapter implements SpinnerAdapter
    {
            /**
             * Must be an Activity, because both view methods cast it to get the layout inflater.
             */
            private Context context;
            /**
             * Read on every call, so edits appear after the adapter is notified.
             */
            private ArrayList<SecurityCamera> values;
            
            public CameraSpinnerAdapter(Context context, int textViewResId, ArrayList<SecurityCamera> values)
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
            public SecurityCamera getItem(int index)
            {
                    return values.get(index);
            }

            @Override
            public long getItemId(int index)
            {
                    // Ids are positions, so they track list order, not camera ids.
                    return index;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                    TextView txtView;
                    if(convertView != null) {
                            // A recycled view is cast straight to TextView, which holds because
                            // every row here is a single TextView.
                            txtView = (TextView) convertView;
                    } else {
                    	txtView = (TextView) ((Activity)context).getLayoutInflater().inflate(android.R.layout.simple_spinner_item, parent, false);
                    }
                    // Only the closed field loses its right padding; the drop-down keeps the
                    // inflated padding.
                    txtView.setPadding(txtView.getPaddingLeft(), txtView.getPaddingTop(), 0, txtView.getPaddingBottom());
                    txtView.setTextColor(Color.BLACK);
                    // A description over 15 characters keeps its first 15 plus "...": "Front Door
                    // Camera 2" (19 characters) shows as "Front Door Came...", and a 15-character
                    // description shows whole.
                    if(values.get(position).getDescription().length() > 15) {
                    	txtView.setText(values.get(position).getDescription().substring(0,15) + "...");
                    } else {
                    	txtView.setText(values.get(position).getDescription());
                    }
                    
                    return txtView;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                    TextView txtView;
                    if(convertView != null) {
                            txtView = (TextView) convertView;
                    } else {
                    	txtView = (TextView) ((Activity)context).getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                    }
                    txtView.setTextColor(Color.BLACK);
                    // Same 15-character cut as the closed field, so an entry reads alike in both
                    // places.
                    if(values.get(position).getDescription().length() > 15) {
                    	txtView.setText(values.get(position).getDescription().substring(0,15) + "...");
                    } else {
                    	txtView.setText(values.get(position).getDescription());
                    }
                    
                    return txtView;
            }
    }
