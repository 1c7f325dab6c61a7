/*
 * Shows a system status screen that fills labels with the app version, the remote system's state
 * and firmware, the phone's connection and IP address, the addresses the account reports, and
 * restart times. Loading runs through SystemStatusTask, started when the view is created and from
 * the refresh menu item, and updateSystemStatus writes the values it receives into the labels.
 * When the "networkError" argument is "true", a button bar with a ping test is shown;
 * networkTestFail alerts the user and reloads the status.
 */
package com.syledex.content;

import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.objects.Account;
import com.syledex.tasks.SystemStatusTask;
import com.syledex.tasks.UserAccessTask;
import com.syledex.utilities.Utilities;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

public class StatusFragment extends Fragment {
	/**
	 * Set in onCreateView and passed to the tasks and the alert, so they can call back into this
	 * fragment.
	 */
	private StatusFragment fragment = null;
	private TextView status_system_status = null;
	private TextView status_system_firmware = null;
	private TextView status_system_connected_domain = null;
	private TextView status_system_last_reboot = null;
	private TextView status_system_wan_ip = null;
	private TextView status_system_wan_ip_lbl = null;
	private TextView status_system_reported_ip = null;
	private TextView status_system_reported_lan = null;
	private TextView status_app_version = null;
	private TextView status_system_android_version = null;
	private TextView status_system_connection_type = null;
	private boolean networkError = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		fragment = this;
		// The argument must be present; only the exact string "true" turns the flag on, so "TRUE"
		// or "false" both leave it off.
		networkError = getArguments().getString("networkError").equals("true") ? true : false;
		
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		getActivity().setTitle("System Status");
		((AppCompatActivity)getActivity()).getSupportActionBar().show();
		
        setHasOptionsMenu(true);
        setRetainInstance(true);

		View view = inflater.inflate(R.layout.system_status, container, false);
		status_app_version = (TextView)view.findViewById(R.id.status_app_version);
		status_system_firmware = (TextView)view.findViewById(R.id.status_system_firmware);
		status_system_connected_domain = (TextView)view.findViewById(R.id.status_system_connected_domain);
		status_system_status = (TextView)view.findViewById(R.id.status_system_status);
		status_system_connection_type = (TextView)view.findViewById(R.id.status_system_connection_type);
		status_system_wan_ip= (TextView)view.findViewById(R.id.status_system_wan_ip);
		status_system_wan_ip_lbl = (TextView)view.findViewById(R.id.status_system_wan_ip_lbl);
		status_system_android_version = (TextView)view.findViewById(R.id.status_system_android_version);
		status_system_reported_ip = (TextView)view.findViewById(R.id.status_system_reported_ip);
		status_system_reported_lan = (TextView)view.findViewById(R.id.status_system_reported_lan);
		status_system_last_reboot = (TextView)view.findViewById(R.id.status_system_last_reboot);
		
		LinearLayout buttonbar = (LinearLayout)view.findViewById(R.id.system_status_buttonbar);
		if (networkError == true) {
			buttonbar.setVisibility(View.VISIBLE);
			
			Button test = (Button)view.findViewById(R.id.btn_system_status_test);
			test.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The ping request is sent as the first task argument, with the other two left
					// null.
					new UserAccessTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "ping", null, null);
				}
			});
		}
		else {
			buttonbar.setVisibility(View.GONE);
		}
		return view;
	}

	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Loading starts only once the labels have been found in onCreateView, since the status
		// update writes into them.
		retrieveSystemStatus();		
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.system_status, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
	    if (id == R.id.action_system_status_refresh) {
	    	retrieveSystemStatus();
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	public void networkTestFail() {
		Utilities u = new Utilities();
		u.alert(fragment.getActivity(), "System ping failed.");
		retrieveSystemStatus();
	}
	
	private void retrieveSystemStatus() {
		new SystemStatusTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);	
	}
	
	public void updateSystemStatus(String systemFirmware, String connectedDomain, int connectionPort, boolean connections, 
			boolean isMobile, String wifiSSID, String WANIpAddress, Account accountInfo, boolean failed) {
		PackageInfo pInfo = null;
		try {
			// The app's own version name comes from the package manager; if the package lookup
			// fails the label reads "Unknown".
			pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
			final String version = pInfo.versionName;
			status_app_version.setText(version);
		} catch (PackageManager.NameNotFoundException e) {
			status_app_version.setText("Unknown");
		}
		
		// A null firmware string is treated as the system being offline; in that case the
		// connected-domain label is not touched and keeps whatever it showed before.
		if (systemFirmware == null) {
			status_system_status.setText("Offline");
			status_system_firmware.setText("Unknown");
		}
		else {
			status_system_status.setText("Online");
			status_system_firmware.setText(systemFirmware);
			status_system_connected_domain.setText(connectedDomain + " (port " + connectionPort  + ")");
		}
		
		// Wi-Fi takes precedence over mobile data: with connections true the SSID is shown or
		// "Unknown" if null, otherwise isMobile picks "Mobile data", and with both false it reads
		// "No connectivity".
		status_system_connection_type.setText(connections == true ? "Wi-Fi (" + (wifiSSID == null ? "Unknown" : wifiSSID) + ")" 
				: isMobile == true ? "Mobile data" : "No connectivity");
		
		String wanip = WANIpAddress;
		status_system_wan_ip.setText(wanip != null && wanip.length() > 0 ? wanip : "Not connected to a network");
		status_system_wan_ip_lbl.setText("Android device IP address (" + (wanip != null && wanip.contains(":") ? "IPv6" : "IPv4") + ")");
		status_system_android_version.setText(Build.VERSION.RELEASE + " (SDK " + Build.VERSION.SDK_INT + ")");
		
		// A reported address is shown only when the account, the address and its text are all
		// present; otherwise the placeholder is used.
		status_system_reported_ip.setText(accountInfo != null && accountInfo.getWanIpAddress() != null && accountInfo.getWanIpAddress().length() > 0 ? 
				accountInfo.getWanIpAddress() : "No address reported");
		status_system_reported_lan.setText(accountInfo != null && accountInfo.getLanIpAddress() != null && accountInfo.getLanIpAddress().length() > 0 ?
				accountInfo.getLanIpAddress() : "No address reported");
		
		if (accountInfo == null || accountInfo.getSystemRestarts() == null) {
			status_system_last_reboot.setText("Unknown");
		}
		else {			
			// Restart times are formatted in the device's current time zone, with English month
			// and day names regardless of device locale.
			TimeZone tz = Calendar.getInstance().getTimeZone();
			SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy @ hh:mm aa zzz", Locale.ENGLISH);
			sdf.setTimeZone(tz);
			
			StringBuilder last_reboot = new StringBuilder();
			for (GregorianCalendar restart : accountInfo.getSystemRestarts()) {
				// Restarts are joined with the platform line separator, one per line, in the order
				// the account returns them; an empty collection leaves the label blank instead of
				// "Unknown".
				if (last_reboot.length() > 0) {
					last_reboot.append(System.getProperty("line.separator"));
				}
				last_reboot.append(sdf.format(restart.getTime()));
			}
			
			status_system_last_reboot.setText(last_reboot.toString());
		}
	}
}
