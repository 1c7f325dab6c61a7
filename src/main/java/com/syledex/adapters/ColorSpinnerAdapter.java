/*
 * Supplies a Spinner with a fixed set of five colours, listing each colour's name in black in the
 * closed field and the drop-down. Each entry is a ColorItem built from two drawable ids and two
 * strings, and callers read the chosen entry through getItem.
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

import com.syledex.R;
import com.syledex.objects.ColorItem;

import java.util.ArrayList;

    public class ColorSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {
            /**
             * Filled only in the constructor, so the order Blue, Green, Grey, Red, Yellow fixes
             * positions 0 to 4.
             */
            private ArrayList<ColorItem> values = new ArrayList<ColorItem>();
            /**
             * Must be an Activity, because both view methods cast it to reach the layout inflater.
             */
            private Context context;
            
            public ColorSpinnerAdapter(Context context) {
            		this.context = context;
            		
            		// Each entry pairs a dot drawable with a power variant, a display name and a
            		// one-letter string; the order here sets each position.
            		values.add(new ColorItem(R.drawable.dot_blue, R.drawable.dot_blue_power, "Blue", "B"));
                    values.add(new ColorItem(R.drawable.dot_green, R.drawable.dot_green_power, "Green", "E"));
                    values.add(new ColorItem(R.drawable.dot_grey, R.drawable.dot_grey_power, "Grey", "G"));
                    values.add(new ColorItem(R.drawable.dot_red, R.drawable.dot_red_power, "Red", "R"));
                    values.add(new ColorItem(R.drawable.dot_yellow, R.drawable.dot_yellow_power, "Yellow", "Y"));
            }

            @Override
            public int getCount()
            {
                    return values.size();
            }

            @Override
            public ColorItem getItem(int index)
            {
                    return values.get(index);
            }

            @Override
            public long getItemId(int index)
            {
                    // The id is the position, so id 3 is always Red while the list stays as built.
                    return index;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                    TextView txtView;
                    if(convertView != null) {
                            // A recycled view is cast directly to TextView, which holds because
                            // rows are always inflated as plain TextViews.
                            txtView = (TextView) convertView;
                    } else {
                    	txtView = (TextView) ((Activity)context).getLayoutInflater().inflate(android.R.layout.simple_spinner_item, parent, false);
                    }

                    // setPadding takes pixels, so the closed field gets 100 px of right padding on
                    // any screen density, while the other sides keep their inflated values.
                    txtView.setPadding(txtView.getPaddingLeft(), txtView.getPaddingTop(), 100, txtView.getPaddingBottom());
                    txtView.setTextColor(Color.BLACK);
                    txtView.setText(values.get(position).getText());
                    
                    return txtView;
            }

            @Override
            public View getDropDownView(int position, View convertView, ViewGroup parent)
            {
                    TextView txtView;
                    if(convertView != null) {
                            txtView = (TextView) convertView;
                    } else {
                    	// The drop-down rows use the platform dropdown layout and keep their
                    	// inflated padding.
                    	txtView = (TextView) ((Activity)context).getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
                    }
                    txtView.setTextColor(Color.BLACK);
                    txtView.setText(values.get(position).getText());
                    
                    return txtView;
            }
    }
