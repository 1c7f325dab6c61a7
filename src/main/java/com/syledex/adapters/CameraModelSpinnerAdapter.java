/*
 * Adapts a list of CameraModel objects for a Spinner, showing each model name in black in the
 * closed field and in the drop-down list. Both views reuse a recycled TextView or inflate a
 * platform spinner layout, and positions serve as ids.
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

import com.syledex.objects.CameraModel;

import java.util.ArrayList;

    public class CameraModelSpinnerAdapter extends BaseAdapter implements SpinnerAdapter
    {
            /**
             * Read on each call, so edits to this list appear after the adapter is notified.
             */
            private ArrayList<CameraModel> values;
            /**
             * Has to be an Activity, since the view methods cast it to reach its layout inflater.
             */
            private Context context;

            public CameraModelSpinnerAdapter(Context context, int textViewResId, ArrayList<CameraModel> values)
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
            public CameraModel getItem(int index)
            {
                    return values.get(index);
            }

            @Override
            public long getItemId(int index)
            {
                    // The id is the position, so it changes if the list is reordered.
                    return index;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                    TextView txtView;
                    // A recycled view is cast directly to TextView, which holds because rows are
                    // always inflated as plain TextViews.
                    if(convertView != null) {
                            txtView = (TextView) convertView;
                    } else {
                    	txtView = (TextView) ((Activity)context).getLayoutInflater().inflate(android.R.layout.simple_spinner_item, parent, false);
                    }
                    // Removes right padding from the closed field only; the top, left and bottom
                    // values are kept as inflated.
                    txtView.setPadding(txtView.getPaddingLeft(), txtView.getPaddingTop(), 0, txtView.getPaddingBottom());
                    txtView.setTextColor(Color.BLACK);
                    txtView.setText(values.get(position).getModelName());
                    
                    return txtView;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                    TextView txtView;
                    if(convertView != null) {
                            txtView = (TextView) convertView;
                    } else {
                    	// Drop-down rows use the platform dropdown layout with its own padding
                    	// left unchanged.
                    	txtView = (TextView) ((Activity)context).getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                    }
                    txtView.setTextColor(Color.BLACK);
                    txtView.setText(values.get(position).getModelName());
                    
                    return txtView;
            }
    }
