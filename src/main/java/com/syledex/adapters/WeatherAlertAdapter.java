/*
 * Shows one weather_row per NwsEvent alert with its long event name, issue time, expiration time
 * and long originator. The inflater is taken from the given context and kept in a static field
 * that each new adapter overwrites. Ids are simply positions.
 */
package com.syledex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.objects.NwsEvent;

import java.util.ArrayList;

public class WeatherAlertAdapter extends BaseAdapter {
	private ArrayList<NwsEvent> alerts;
	private static LayoutInflater inflater = null;
	
	public WeatherAlertAdapter(Context context, ArrayList<NwsEvent> alerts) {
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.alerts = alerts;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Both date lines are built before the branch, so new and recycled rows get the same text,
		// such as "Issued @ " followed by the local issued date.
		String issued = "Issued @ " + alerts.get(position).getLocalIssuedDate();
		String effective = "Effective until " + alerts.get(position).getLocalExpirationDate();
		
		// Both branches set all four text fields, so a recycled row keeps nothing from the alert
		// it showed before; only the inflation step differs.
		if(convertView == null){
			convertView = inflater.inflate(R.layout.weather_row, null);
			((TextView) convertView.findViewById(R.id.textViewNwsEvent)).setText(alerts.get(position).getEventNameLong());
			((TextView) convertView.findViewById(R.id.textViewIssued)).setText(issued);
			((TextView) convertView.findViewById(R.id.textViewEffective)).setText(effective);
			((TextView) convertView.findViewById(R.id.textViewOriginator)).setText(alerts.get(position).getOriginatorLong());
		}else{
			((TextView) convertView.findViewById(R.id.textViewNwsEvent)).setText(alerts.get(position).getEventNameLong());
			((TextView) convertView.findViewById(R.id.textViewIssued)).setText(issued);
			((TextView) convertView.findViewById(R.id.textViewEffective)).setText(effective);
			((TextView) convertView.findViewById(R.id.textViewOriginator)).setText(alerts.get(position).getOriginatorLong());
		}
		return convertView;
	}

	@Override
	public int getCount() {
		return alerts.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the NwsEvent typed as Object, so callers must cast it back.
		return alerts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

}
