/*
 * Lists customer accounts, showing each one's name as "last, first" and, below it, the property
 * address or, when none is set, the email. Each row is tagged with its account id, so whatever
 * handles a tapped row can read the id from the view.
 */
package com.syledex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.content.CustomerLookupFragment;
import com.syledex.objects.Account;

import java.util.ArrayList;

public class CustomerListAdapter extends BaseAdapter {
	private ArrayList<Account> accounts;
	/**
	 * Static, so every instance shares one inflater, and each new adapter replaces it with one
	 * from its own fragment's activity.
	 */
	private static LayoutInflater inflater = null;
	
	public CustomerListAdapter(CustomerLookupFragment fragment, ArrayList<Account> accounts) {
	    this.accounts = accounts;
	    inflater = (LayoutInflater)fragment.getActivity()
	    		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
	    View vi = convertView;
	    if(convertView == null) {
	    	// Inflating with a null parent means the root layout parameters in customer_row are
	    	// not applied.
	    	vi = inflater.inflate(R.layout.customer_row, null);
	        return loadElements(vi, position);
	    }
	    return loadElements(vi, position);
	}

	@Override
	public int getCount() {
	    return accounts.size();
	}
	
	@Override
	public Object getItem(int position) {
	    return accounts.get(position);
	}
	
	@Override
	public long getItemId(int position) {
	    return position;
	}
	
	/**
	 * Fills a new or recycled row the same way and returns it, so both getView paths share this.
	 */
	private View loadElements(View vi, int position) {
	    Account account = accounts.get(position);
		TextView name = (TextView) vi.findViewById(R.id.customer_name);
		name.setText((account.getLastName() + ", " + account.getFirstName()));
		
		// customer_address
		TextView address = (TextView) vi.findViewById(R.id.customer_address);
		
		// Only a null property address falls back to email; city and state are joined with commas
		// without their own null check.
		if(account.getPropertyAddress() != null) {
			address.setText((account.getPropertyAddress() + ", " + account.getPropertyCity() + ", "+ account.getPropertyState()));
		} else {
			address.setText((account.getEmail()));
		}
		
		// The account id tag is what identifies which account a row shows.
		vi.setTag(account.getAccountID());
	    return vi;
	}

}
