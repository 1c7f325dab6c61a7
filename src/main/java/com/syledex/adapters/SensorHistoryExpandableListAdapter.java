/*
 * Backs an expandable list of sensor history, where each section is one group and each of its
 * history items is a child row. sectionGrouping selects the date format: 0 shows only the time on
 * the same line as the description, and any other value shows the full date on its own line. Rows
 * show a stored thumbnail when present, or else an icon chosen by the numeric sensor type id.
 * setInflater must be called before the list requests views, and child rows are not selectable.
 */
package com.syledex.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.objects.SensorHistoryItem;
import com.syledex.objects.SensorHistorySection;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimeZone;

public class SensorHistoryExpandableListAdapter extends BaseExpandableListAdapter {

	private ArrayList<SensorHistorySection> sections;
	/**
	 * Compared only with 0; any non-zero value gets the full-date format and a line break before
	 * the date.
	 */
	private int sectionGrouping;
	
    private LayoutInflater inflater;
    

	public SensorHistoryExpandableListAdapter(ArrayList<SensorHistorySection> sections, int sectionGrouping) {
		
		this.sections = sections;
		this.sectionGrouping = sectionGrouping;
	}
	
    public void setInflater(LayoutInflater inflater) {
    	this.inflater = inflater;
    }
    
	// This Function used to inflate parent rows view
    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View view,
            ViewGroup parent) {
        
        // A recycled header is reused, and its title and expanded check state are overwritten
        // every time.
        if (view == null) {
            
        	view = inflater.inflate(R.layout.security_sensors_history_expandablelist, null);
            
        }
        
        ((CheckedTextView)view.findViewById(R.id.textViewHistoryGroupName)).setText(sections.get(groupPosition).getTitle());
		((CheckedTextView)view.findViewById(R.id.textViewHistoryGroupName)).setChecked(isExpanded);
		
		return view;
    }
    

	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
            View view, ViewGroup parent) {
		
		// Times use the device's default time zone with English names, e.g. "03:07 PM EST" when
		// sectionGrouping is 0, or "Mon, Jan 05, 2015 @ 03:07 PM EST" otherwise.
		TimeZone cal = Calendar.getInstance().getTimeZone();
		SimpleDateFormat sdf = new SimpleDateFormat((sectionGrouping == 0 ? "hh:mm aa zzz" : "EEE, MMM dd, yyyy @ hh:mm aa zzz"), java.util.Locale.ENGLISH);
		
		sdf.setTimeZone(cal);
		
        SensorHistoryItem[] historyItems = sections.get(groupPosition).getHistoryItems();
        
        if (view == null) {
            
            view = inflater.inflate(R.layout.security_sensors_history_listview, null);
		}
        
        TextView sensorTitle = (TextView) view.findViewById(R.id.textViewChild);
        sensorTitle.setText(historyItems[childPosition].getSensorTitle());
        
        TextView textViewLastSensorActivity = (TextView) view.findViewById(R.id.textViewLastSensorActivity);
        // The description comes first and the date is appended after "\r\n" only in full-date
        // mode. A missing trigger date leaves just the description.
        textViewLastSensorActivity.setText(historyItems[childPosition].getSensorDescription() + (sectionGrouping != 0 ? "\r\n" : "") + (historyItems[childPosition].getTriggerDate() != null ? sdf.format(historyItems[childPosition].getTriggerDate().getTime()) : ""));
        
        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewSensorThumbnail);
        
        // A stored bitmap takes precedence. Otherwise the icon is picked by numeric type id, and
        // any id without its own branch falls back to the door icon.
        if(historyItems[childPosition].getThumbnail() != null) {
        	imageView.setImageBitmap(historyItems[childPosition].getThumbnail());
        }else{
        	
        	if(historyItems[childPosition].getSensorTypeID() == 3) { // Motion sensor
        		imageView.setImageResource(R.drawable.motion);
    		}else if(historyItems[childPosition].getSensorTypeID() == 5) { // Water sensor
    			imageView.setImageResource(R.drawable.water);
    		}else if(historyItems[childPosition].getSensorTypeID() == 6) { // Garage sensor
    			imageView.setImageResource(R.drawable.garage);
    		}else if(historyItems[childPosition].getSensorTypeID() == 2) { // Window sensor
    			imageView.setImageResource(R.drawable.window);
    		}else if(historyItems[childPosition].getSensorTypeID() == 8) { // Smoke Detector sensor
    			imageView.setImageResource(R.drawable.fire);
    		}else if(historyItems[childPosition].getSensorTypeID() == 9) { // Power/Outage sensor			
    			imageView.setImageResource(R.drawable.power);
    		}else{
    			imageView.setImageResource(R.drawable.door);
    		}
        }
		
		return view;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// The count is the length of the section's history array, which getChildView indexes by
		// childPosition.
		return sections.get(groupPosition).getHistoryItems().length;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		return sections.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}
	
	@Override
    public void onGroupCollapsed(int groupPosition) {
         super.onGroupCollapsed(groupPosition);
    }
	@Override
    public void onGroupExpanded(int groupPosition) {
         super.onGroupExpanded(groupPosition);

    }
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return sections.get(groupPosition).getHistoryItems()[childPosition];
	}


	
}
