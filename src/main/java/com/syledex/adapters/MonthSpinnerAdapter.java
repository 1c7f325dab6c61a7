/*
 * Supplies the twelve two-digit months to a spinner. The closed view and the dropdown rows use the
 * two stock spinner layouts and share one helper, which reuses or inflates a TextView and sets
 * black text.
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

/**
 * Spinner adapter over the twelve credit card expiry months, "01" to "12".
 */
public class MonthSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

	private static final String[] months = {"01", "02", "03", "04", "05", "06", "07", "08", "09", "10", "11", "12"};
	private Context context;

	public MonthSpinnerAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		return months.length;
	}

	@Override
	public String getItem(int position) {
		return months[position];
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id: 0 for "01" through 11 for "12".
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return getView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	/**
	 * Shared by the closed and dropdown views; the context must be an Activity.
	 */
	private View getView(int position, View convertView, ViewGroup parent, int resource) {
		TextView tvView;
		// Both stock layouts are a single TextView, which is why the recycled or inflated view is
		// cast directly.
		if (convertView != null)
			tvView = (TextView) convertView;
		else
			tvView = (TextView) ((Activity) context).getLayoutInflater().inflate(resource, parent, false);

		tvView.setTextColor(Color.BLACK);
		// The text is set on every call because a recycled view still shows its old month.
		tvView.setText(months[position]);
		return tvView;
	}
}
