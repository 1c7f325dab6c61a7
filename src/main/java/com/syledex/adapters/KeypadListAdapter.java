package com.syledex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.content.KeypadSetupFragment;
import com.syledex.objects.Keypad;

import java.util.ArrayList;

/**
 * Lists keypads as rows showing description, address, chime and alert state.
 */
public class KeypadListAdapter extends BaseAdapter {

	private ArrayList<Keypad> keypads;
	/**
	 * Static, so every instance shares the inflater most recently set by a constructor.
	 */
	private static LayoutInflater inflater = null;
	
	public KeypadListAdapter(KeypadSetupFragment parent, ArrayList<Keypad> keypads)
	{
		this.keypads = keypads;
		// The fragment must be attached; getActivity returns null otherwise.
		this.inflater = (LayoutInflater)parent.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// inflate a new row if there is no view to re-use
		if (convertView == null)
			return loadElements(inflater.inflate(R.layout.keypad_row, null), position);
		
		return loadElements(convertView, position);
	}

	@Override
	public int getCount() {
		return keypads.size();
	}

	@Override
	public Object getItem(int index) {
		return keypads.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Applies relevant data to each given element based on index
	 * 
	 * @param row
	 *            The row to be loaded with information
	 * @param position
	 *            The list position of the item.
	 * @return The row (View) with loaded data.
	 */
	private View loadElements(View row, int position) {
		TextView tvDescription = (TextView) row.findViewById(R.id.keypad_description);
		tvDescription.setText(keypads.get(position).getDescription());
		
		TextView tvAddress = (TextView) row.findViewById(R.id.keypad_address);
		// Addresses are stored offset by 30; for example, 31 shows as "Keypad Address: 1".
		tvAddress.setText("Keypad Address: " + Integer.toString(keypads.get(position).getAddress() - 30));
		
		ImageView ivChimes = (ImageView) row.findViewById(R.id.imageChimes);
		ivChimes.setImageResource(keypads.get(position).getPlayChimes() ? R.drawable.chimes_on : R.drawable.chimes_off);
		
		ImageView ivAlerts = (ImageView) row.findViewById(R.id.imageAlerts);
		ivAlerts.setImageResource(keypads.get(position).getPlayAlerts() ? R.drawable.alerts_on : R.drawable.alerts_off);
		
		// Tag holds the raw address, not the displayed number, so click handlers can find the
		// keypad.
		row.setTag(keypads.get(position).getAddress());		// set the keypad address as the tag on the row
		
		return row;
	}

}
