/*
 * Fills a list with one siren_row per Siren, showing its description and a pin line that names the
 * board. Each row is tagged with a string built from the siren's address and pin. The inflater is
 * fetched from the fragment's activity and kept in a static field that all instances share, so
 * each new adapter replaces it.
 */
package com.syledex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.content.SirenSetupFragment;
import com.syledex.objects.Siren;

import java.util.ArrayList;

public class SirenListAdapter extends BaseAdapter {
	private ArrayList<Siren> sirens;
	private static LayoutInflater inflater = null;
	
	public SirenListAdapter(SirenSetupFragment f, ArrayList<Siren> sirens) {
		this.sirens = sirens;
		inflater = (LayoutInflater) f.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		// Only new rows are inflated; a recycled row is refilled by loadElements, which sets the
		// description, the pin text and the tag every time.
		if(convertView == null)
			vi = inflater.inflate(R.layout.siren_row, null);
		
		return loadElements(vi, position);
	}

	@Override
	public int getCount() {
		return sirens.size();
	}

	@Override
	public Object getItem(int position) {
		return sirens.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Builds the tag as "0", then the address, then a two-digit pin: address 1 with pin 7 gives
	 * "0107". With no address the prefix is "00", so pin 12 gives "0012". A missing or
	 * non-positive pin gives "0000" and an empty pin text.
	 */
	private View loadElements(View vi, int position) {
		Siren siren = sirens.get(position);
		String DescriptionName = siren.getDescription();
		String PinName = "";
		String TagName = "";
		
		if(siren.getPin() != null && siren.getPin() > 0) {
			PinName = Integer.toString(siren.getPin());
			
			if(siren.getAddress() != null) {
				// Address 0 is labeled "Master Board" and any other address "Slave Board N", so
				// pin 7 at address 2 reads "7 (Slave Board 2)".
				PinName = PinName + " (" + (siren.getAddress() == 0 ? "Master Board" : "Slave Board " + Integer.toString(siren.getAddress())) + ")";
				// Tag is Address + Pin
				TagName = "0" + Integer.toString(siren.getAddress());
			}else {
				TagName = "00";
			}
			// Pads single-digit pins with a zero, so the tag has four characters as long as the
			// address is a single digit.
			if(siren.getPin() < 10) {
				TagName = TagName + "0";
			}
			TagName = TagName + Integer.toString(siren.getPin());
		}else {
			TagName = "0000";
		}
		
		((TextView) vi.findViewById(R.id.siren_description)).setText(DescriptionName);
		((TextView) vi.findViewById(R.id.siren_pin_address)).setText("Pin: " + PinName);
		vi.setTag(TagName);
		
		return vi;
	}
}
