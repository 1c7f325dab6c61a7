/*
 * Feeds a spinner a fixed list of board addresses 0 to 5, shown as "Master Board" for 0 and "Slave
 * Address n" for the rest. One constructor can put a null entry first, which both the closed and
 * drop-down views show as an empty label. Row views are reused when the spinner passes one back,
 * and the context must be an Activity, because inflation goes through its layout inflater.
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

import java.util.ArrayList;

public class AddressSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

	private Context context = null;
	private ArrayList<Integer> values = new ArrayList<Integer>();
	
	public AddressSpinnerAdapter(Context context) {
		this.context = context;
		
		values.add(0x00);
		values.add(0x01);
		values.add(0x02);
		values.add(0x03);
		values.add(0x04);
		values.add(0x05);
	}
	
	/**
	 * With blankItem true the list holds seven entries and position 0 is null, so getItem callers
	 * must handle null; position 1 then maps to address 0.
	 */
	public AddressSpinnerAdapter(Context context, boolean blankItem) {
		this.context = context;
		
		if (blankItem)
			values.add(null);
		
		values.add(0x00);
		values.add(0x01);
		values.add(0x02);
		values.add(0x03);
		values.add(0x04);
		values.add(0x05);
	}
	
	@Override
	public int getCount() {
		return values.size();
	}

	@Override
	public Integer getItem(int position) {
		return values.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is just the position, so ids shift by one when the blank entry is present.
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView t = null;
		
		// since the row views are being recycled, retrieve the view from non-null convertView
		if (convertView != null)
			t = (TextView) convertView;
		else
			// convertView is null, inflate a new row view
			t = (TextView) ((Activity)context).getLayoutInflater().inflate(android.R.layout.simple_spinner_item, parent, false);

		// Right padding is cleared only in the closed spinner view; the drop-down rows keep their
		// default padding.
		t.setPadding(t.getPaddingLeft(), t.getPaddingTop(), 0, t.getPaddingBottom());
		t.setTextColor(Color.BLACK);
		// Null is tested before the comparison with 0, since unboxing a null Integer would throw;
		// for example 3 gives "Slave Address 3".
		t.setText((values.get(position) == null) ? "" : (values.get(position) == 0) ? "Master Board" : "Slave Address " + String.valueOf(values.get(position)));
		return t;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView t = null;
		
		// since the row views are being recycled, retrieve the view from non-null convertView
		if (convertView != null)
			t = (TextView) convertView;
		else
			// convertView is null, inflate a new row view
			t = (TextView) ((Activity)context).getLayoutInflater().inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);

		t.setTextColor(Color.BLACK);
		t.setText((values.get(position) == null) ? "" : (values.get(position) == 0) ? "Master Board" : "Slave Address " + String.valueOf(values.get(position)));
		return t;
	}	
}
