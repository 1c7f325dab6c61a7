/*
 * Shows one temperature_row per TemperatureSensor with its reading, description, temperature,
 * humidity and an optional as-of time, and lets the user drag one row onto another. Each row's tag
 * is its sensor's ID. A drop passes the tags of the dragged row and the target row to the
 * fragment's swapItems. The large reading turns red when it is above the sensor's maximum
 * threshold or below its minimum. The inflater comes from the fragment's activity and sits in a
 * static field that each new adapter overwrites.
 */
package com.syledex.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnDragListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.content.TemperatureFragment;
import com.syledex.objects.TemperatureSensor;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TemperatureListAdapter extends BaseAdapter {
	/**
	 * Kept so that the drag listener can report drops back to the fragment.
	 */
	private TemperatureFragment fragment;
	private ArrayList<TemperatureSensor> sensors;
	private static LayoutInflater inflater = null;
	
	public TemperatureListAdapter(TemperatureFragment f, ArrayList<TemperatureSensor> sensors) {
		this.fragment = f;
		inflater = (LayoutInflater) fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.sensors = sensors;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// df rounds to whole degrees for the large reading, so 72.6 becomes "73"; df1 and df2 keep
		// one decimal, so 72.6 stays "72.6".
		DecimalFormat df = new DecimalFormat("0");
		DecimalFormat df1 = new DecimalFormat("0.0");
		DecimalFormat df2 = new DecimalFormat("0.0");
		
		// Drag and drop: dropping one row onto another swaps them
		OnDragListener dragListener = new OnDragListener() {
		    @SuppressLint("NewApi")
			public boolean onDrag(View layoutview, DragEvent dragevent) {
		        // Only ACTION_DROP acts. The method returns true for every event, including
		        // ACTION_DRAG_STARTED, which keeps this view receiving the rest of the drag, the
		        // drop among it.
		        int action = dragevent.getAction();
		        switch (action) {
		        case DragEvent.ACTION_DRAG_STARTED:
		            break;
		        case DragEvent.ACTION_DRAG_ENTERED:
		            break;
		        case DragEvent.ACTION_DRAG_EXITED:
		            break;
		        case DragEvent.ACTION_DROP:
		        	// Expects the drag's local state to be the dragged row view itself, whose tag
		        	// is its sensor ID; any other local state makes this cast fail.
		        	String dragFromID = ((View) dragevent.getLocalState()).getTag().toString();
		        	String dragToID = layoutview.getTag().toString();
		        	fragment.swapItems(dragFromID, dragToID);
		        	break;
		        case DragEvent.ACTION_DRAG_ENDED:
		            break;
		        default:
		            break;
		        }
		        return true;
		    }
		};
		
		// New rows are inflated and filled here. Recycled rows take the else branch, which sets
		// the same fields, so nothing from the previous sensor stays on screen.
		if(convertView == null) {
			convertView = inflater.inflate(R.layout.temperature_row, null);
			
			TextView textViewTempValue = (TextView) convertView.findViewById(R.id.textViewTemperature);
			textViewTempValue.setText(df.format(sensors.get(position).getTemperature()) + "\u00B0F");
			
			((TextView) convertView.findViewById(R.id.textViewTempDescription)).setText(sensors.get(position).getDescription());
			TextView textViewAsOf = (TextView) convertView.findViewById(R.id.textViewAsOf);
			((TextView) convertView.findViewById(R.id.textViewTemp)).setText("Temperature: " + df1.format(sensors.get(position).getTemperature()) + "\u00B0F");
			((TextView) convertView.findViewById(R.id.textViewTempHumidity)).setText("Humidity: " + df2.format(sensors.get(position).getHumidity()) + "%");
			
			// A null threshold is skipped. With a maximum of 80, a reading of 85 turns red; with
			// no thresholds set the text stays white. Both comparisons are strict, so a reading
			// equal to a threshold stays white.
			if((sensors.get(position).getMaxThreshold() != null && sensors.get(position).getTemperature() > sensors.get(position).getMaxThreshold())
					|| (sensors.get(position).getMinThreshold() != null && sensors.get(position).getTemperature() < sensors.get(position).getMinThreshold())) {
				textViewTempValue.setTextColor(Color.RED);
			}else {
				textViewTempValue.setTextColor(Color.WHITE);
			}
			
			// The as-of line shows only when getSeconds is positive; otherwise GONE hides it and
			// it takes up no space in the row.
			if(sensors.get(position).getSeconds() > 0) {
				textViewAsOf.setVisibility(View.VISIBLE);
				textViewAsOf.setText(sensors.get(position).getTimestampLocal());
			}else {
				textViewAsOf.setVisibility(View.GONE);
			}
			
			// The drop handler reads this tag from both the dragged row and the target row.
			convertView.setTag(sensors.get(position).getID());
			convertView.setOnDragListener(dragListener);
			
		}else {
			TextView textViewTempValue = (TextView) convertView.findViewById(R.id.textViewTemperature);
			textViewTempValue.setText(df.format(sensors.get(position).getTemperature()) + "\u00B0F");
			
			((TextView) convertView.findViewById(R.id.textViewTempDescription)).setText(sensors.get(position).getDescription());
			((TextView) convertView.findViewById(R.id.textViewTemp)).setText("Temperature: " + df1.format(sensors.get(position).getTemperature()) + "\u00B0F");
			((TextView) convertView.findViewById(R.id.textViewTempHumidity)).setText("Humidity: " + df2.format(sensors.get(position).getHumidity()) + "%");
			
			if((sensors.get(position).getMaxThreshold() != null && sensors.get(position).getTemperature() > sensors.get(position).getMaxThreshold())
					|| (sensors.get(position).getMinThreshold() != null && sensors.get(position).getTemperature() < sensors.get(position).getMinThreshold())) {
				textViewTempValue.setTextColor(Color.RED);
			}else {
				textViewTempValue.setTextColor(Color.WHITE);
			}
			
			TextView textViewAsOf = (TextView) convertView.findViewById(R.id.textViewAsOf);
			// Unlike the new-row branch, this sets the timestamp text even when the line is
			// hidden, so visibility alone decides whether it shows.
			textViewAsOf.setVisibility(sensors.get(position).getSeconds() > 0 ? View.VISIBLE : View.GONE);
			textViewAsOf.setText(sensors.get(position).getTimestampLocal());
			
			convertView.setTag(sensors.get(position).getID());
			convertView.setOnDragListener(dragListener);
			
		}
		
		return convertView;
	}

	@Override
	public int getCount() {
		return sensors.size();
	}

	@Override
	public Object getItem(int position) {
		return sensors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
