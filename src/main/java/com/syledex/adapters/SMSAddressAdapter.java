/*
 * Shows SMS contact addresses as list rows with the address and its provider name, and lets the
 * notification screen remove or insert-or-update entries keyed by notification ID. Both mutators
 * scan the list in order, act on the first entry whose notification ID matches, and call
 * notifyDataSetChanged so the list redraws. The inflater is a static field that each constructor
 * overwrites, so every instance uses the inflater of the most recently built one.
 */
package com.syledex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.content.NotificationFragment;
import com.syledex.objects.ContactAddress;

import java.util.ArrayList;

public class SMSAddressAdapter extends BaseAdapter {

	private ArrayList<ContactAddress> addresses;
	private static LayoutInflater inflater = null;
	
	public SMSAddressAdapter(NotificationFragment parent, ArrayList<ContactAddress> addresses)
	{
		this.inflater = (LayoutInflater)parent.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.addresses = addresses;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// inflate a new row if there is no view to re-use
		if (convertView == null)
		{
			// Inflating with a null root means the row's own root layout parameters are not
			// applied against the list.
			convertView = inflater.inflate(R.layout.sms_address_row, null);
			TextView tvSmsAddress = (TextView) convertView.findViewById(R.id.textViewSmsAddress);
			tvSmsAddress.setText(addresses.get(position).getAddress());
			
			TextView tvSmsProvider = (TextView) convertView.findViewById(R.id.textViewSmsProvider);
			tvSmsProvider.setText(addresses.get(position).getProviderName());
		}
		else
		{
			// Recycled rows still hold another entry's text, so both fields are rebound here just
			// as for a new row.
			TextView tvSmsAddress = (TextView) convertView.findViewById(R.id.textViewSmsAddress);
			tvSmsAddress.setText(addresses.get(position).getAddress());
			
			TextView tvSmsProvider = (TextView) convertView.findViewById(R.id.textViewSmsProvider);
			tvSmsProvider.setText(addresses.get(position).getProviderName());
		}
		
		return convertView;
	}
	
	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int index) {
		return addresses.get(index);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Find and remove the address by notification ID
	 */
	public void removeAddress(String notificationID)
	{
		for (int i = 0; i < addresses.size(); i++)
		{
			// An entry whose stored notification ID is null throws NullPointerException here; a
			// null argument simply matches nothing.
			if (addresses.get(i).getNotificationID().equals(notificationID))
			{
				addresses.remove(i);
				notifyDataSetChanged();
				// Stopping after the first removal matters because removing shifts later entries
				// down one index.
				break;
			}
		}
	}
	
	/**
	 * Check if an address with this notification ID already exists, and update it. Otherwise adds a new SMS address.
	 */
	public void updateAddress(String notificationID, String smsAddress, int smsProviderID)
	{
		boolean bolExists = false;
		
		// if an address with this ID already exists, update the existing details
		for (int i = 0; i < addresses.size(); i++)
		{
			if (addresses.get(i).getNotificationID().equals(notificationID))
			{
				bolExists = true;
				addresses.get(i).setAddress(smsAddress);
				addresses.get(i).setProviderID(smsProviderID);
				notifyDataSetChanged();
				break;
			}
		}
		
		// otherwise, add a new address
		if (!bolExists)
		{
			ContactAddress sms = new ContactAddress();
			sms.setAddress(smsAddress);
			sms.setAddressType(ContactAddress.SMS_ADDRESS);
			sms.setNotificationID(notificationID);
			sms.setProviderID(smsProviderID);
			
			addresses.add(sms);
			notifyDataSetChanged();
		}
	}
}
