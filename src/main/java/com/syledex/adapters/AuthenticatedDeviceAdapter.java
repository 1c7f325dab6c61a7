package com.syledex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.content.SecuritySettingsFragment;
import com.syledex.objects.AuthenticatedDevice;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Lists the authenticated devices, showing name, optional nickname and authentication date for
 * each.
 */
public class AuthenticatedDeviceAdapter extends BaseAdapter {
	 //Static layout inflater to inflate rows
	 private static LayoutInflater inflater = null;
	 //ArrayList of device objects
	 private ArrayList<AuthenticatedDevice> devices;
	 
	 /**
	  * The list passed in is kept by reference, so removeDevice and updateNickname change the
	  * caller's list as well.
	  */
	 public AuthenticatedDeviceAdapter(SecuritySettingsFragment SecuritySettingsFragment, ArrayList<AuthenticatedDevice> passedInDevices) {
		 inflater = (LayoutInflater)SecuritySettingsFragment.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		 devices = passedInDevices;
	 }
	
	@Override
	public int getCount() {
		return devices.size();
	}
	
	@Override
	public Object getItem(int position) {
		return devices.get(position);
	}
	
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	/**
	 * Override of the getView method to create the rows of the authenticated
	 * device list view
	 * 
	 * @param position - Position of the current list item being inflated
	 * @param convertView - View of the current list being inflated
	 * @param parent - Parent of the inflation
	 * 
	 * @return view - The newly generated view to be displayed
	 */
	public View getView(int position, View convertView, ViewGroup parent) {

		//Calendar and timeZone to define the calendar's timezone
	    Calendar cal = Calendar.getInstance();
	    TimeZone tz = cal.getTimeZone();
	    
	    //Date formatter to get the proper formatting of the date
	    SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.ENGLISH);
	    // The date is formatted in the device's default time zone, with English day and month
	    // names whatever the locale is.
	    sdf.setTimeZone(tz);	    
	    
		View vi=convertView;
		if(convertView==null) { //If the view isn't yet inflated
			vi = inflater.inflate(R.layout.authenticated_device_row, null);
			
			//Text view that will have the name of the device
			TextView deviceNameTextView = (TextView)vi.findViewById(R.id.textViewAuthDeviceName);
			deviceNameTextView.setText(devices.get(position).getDeviceName());
			
			//Text view that will have the optional nickname of the device
			TextView nicknameDeviceNameTextView = (TextView)vi.findViewById(R.id.textViewAuthDeviceNickname);
			// A blank nickname made only of whitespace counts as no nickname, and the row hides
			// the field.
			if (devices.get(position).getNickname() == null || devices.get(position).getNickname().trim().length() <= 0) {
				nicknameDeviceNameTextView.setVisibility(View.GONE);
			} else {
				// A recycled row may have had the field hidden before, so it has to be made
				// visible again here.
				nicknameDeviceNameTextView.setVisibility(View.VISIBLE);
				nicknameDeviceNameTextView.setText(devices.get(position).getNickname());
			}
			
			//Text view that will have the date of when authentication occurred
			TextView authenticatedDateTextView = (TextView)vi.findViewById(R.id.textViewAuthDeviceDate);
			authenticatedDateTextView.setText(sdf.format(devices.get(position).getAuthenticateDate().getTime()));
			
			return vi;
		} else { //View already inflated
			//Text view that will have the name of the device
			TextView deviceNameTextView = (TextView)vi.findViewById(R.id.textViewAuthDeviceName);
			deviceNameTextView.setText(devices.get(position).getDeviceName());
			
			//Text view that will have the optional nickname of the device
			TextView nicknameDeviceNameTextView = (TextView)vi.findViewById(R.id.textViewAuthDeviceNickname);
			if (devices.get(position).getNickname() == null || devices.get(position).getNickname().trim().length() <= 0) {
				nicknameDeviceNameTextView.setVisibility(View.GONE);
			} else {
				nicknameDeviceNameTextView.setVisibility(View.VISIBLE);
				nicknameDeviceNameTextView.setText(devices.get(position).getNickname());
			}
			
			//Text view that will have the date of when authentication occurred
			TextView authenticatedDateTextView = (TextView)vi.findViewById(R.id.textViewAuthDeviceDate);
			authenticatedDateTextView.setText(sdf.format(devices.get(position).getAuthenticateDate().getTime()));
			
			return vi;
		}
	}
	
	/**
	 * Method to remove the given device with passed in install id
	 * 
	 * @param installID - Install ID of the device to be removed
	 */
	public void removeDevice(String installID) {
		for (int i = 0; i < devices.size(); i++) {
			// The loop stops at the first matching install id, so if ids repeat, only the first
			// match is removed or renamed.
			if (devices.get(i).getInstallID().equals(installID)) {
				devices.remove(i);
				notifyDataSetChanged();
				break;
			}
		}
	}
	
	/**
	 * Method to update the nickname of the given device with passed in install id
	 * 
	 * @param nickname - Nickname to update the view with
	 * @param installID - Install ID of the device to be updated
	 */
	public void updateNickname(String nickname, String installID) {
		for (int i = 0; i < devices.size(); i++) {
			if (devices.get(i).getInstallID().equals(installID)) {
				devices.get(i).setNickname(nickname);
				notifyDataSetChanged();
				break;
			}
		}
	}
}
