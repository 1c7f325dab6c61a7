/*
 * Lists email addresses tied to notification ids, and updates the list in place. removeAddress
 * drops the first entry with a matching id; updateAddress changes the first match's address or,
 * when none matches, appends a new email entry. Both call notifyDataSetChanged after a change, so
 * the list redraws right away.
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

public class EmailAddressAdapter extends BaseAdapter {
	/**
	 * Static, so all instances share one inflater, and each constructor replaces it with one from
	 * its own fragment's activity.
	 */
	private static LayoutInflater inflater = null;
	private ArrayList<ContactAddress> addresses;
	
	public EmailAddressAdapter(NotificationFragment fragment, ArrayList<ContactAddress> addresses) {
		inflater = (LayoutInflater)fragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.addresses = addresses;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View vi = convertView;
		
		// Both branches set the same text; a recycled row only skips inflation.
		if(vi == null) {
			vi = inflater.inflate(R.layout.email_address_row, null);
			
			TextView txtEmailAddress = (TextView) vi.findViewById(R.id.textViewEmailAddress);
			txtEmailAddress.setText((addresses.get(position).getAddress()));
			
			return vi;
		}
		
		TextView txtEmailAddress = (TextView) vi.findViewById(R.id.textViewEmailAddress);
		txtEmailAddress.setText((addresses.get(position).getAddress()));
		
		return vi;
	}

	@Override
	public int getCount() {
	    return addresses.size();
	}
	
	@Override
	public Object getItem(int position) {
	    return addresses.get(position);
	}
	
	/**
	 * Removes only the first entry whose id matches and stops; with no match the list and display
	 * stay unchanged.
	 */
	public void removeAddress(String notificationId) {
		for(int i=0; i<addresses.size(); i++) {
			ContactAddress addx = addresses.get(i);

			if(addx.getNotificationID().equals(notificationId)) {
				addresses.remove(i);
				this.notifyDataSetChanged();
				break;
			}
		}
	}
	
	// updates the matching address, or adds a new email address when none matches
	public void updateAddress(String notificationId, String newAddress) {
		boolean found = false;
		
		for(int i=0; i<addresses.size(); i++) {
			ContactAddress addx = addresses.get(i);

			if(addx.getNotificationID().equals(notificationId)) {
				// Only the first entry with this id is updated, even if others share it.
				addresses.get(i).setAddress(newAddress);
				this.notifyDataSetChanged();
				found = true;
				break;
			}
		}
		
		// With no match, a new entry is built with the email address type and this id and appended
		// to the end.
		if(!found) {
			ContactAddress contactAddress = new ContactAddress();
			contactAddress.setAddress(newAddress);
			contactAddress.setAddressType(ContactAddress.EMAIL_ADDRESS);
			contactAddress.setNotificationID(notificationId);
			addresses.add(contactAddress);
			this.notifyDataSetChanged();
		}
		
	}
	
	@Override
	public long getItemId(int position) {
	    // The id is the position, so it shifts when an address is removed.
	    return position;
	}
}
