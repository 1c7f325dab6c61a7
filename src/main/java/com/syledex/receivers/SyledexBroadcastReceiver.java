/*
 * Records whether the saved local address can be used each time a broadcast arrives. On a
 * connected Wi-Fi network it reads the saved ipAddress and dns, runs NetworkUtils.useLocal on a
 * new thread, stores Y or N under isLocalAuthenticated and, on Y, the SSID under MySSID; on any
 * other network, or none, it stores N at once.
 */
package com.syledex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;

import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Persistence;

public class SyledexBroadcastReceiver extends BroadcastReceiver {

	public SyledexBroadcastReceiver() {
		super() ;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager connManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
    	NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
    	
    	boolean wifiConnected = false ;
    	// No active network gives null, and connected mobile or other types stay false, so only a
    	// connected Wi-Fi network takes the check path.
    	if (networkInfo!=null) {
    		if (networkInfo.isConnected()) {
    			if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
    				wifiConnected = true ;
    			}
    		}
    	}
    	
    	if (wifiConnected) {
        	//read the saved LAN address and DNS
        	Persistence p = new Persistence() ;
        	String ip = p.getSavedValue("ipAddress", context) ;
        	final String dns = p.getSavedValue("dns", context) ;
        	
        	//start thread to check whether the local network can be used
        	final String finalIP = ip ;
        	// Final copies so the anonymous Runnable can capture them.
        	final Context finalContext = context ;
        	final Thread thread = new Thread(new Runnable() {
        		public void run() {
        			NetworkUtils nu = new NetworkUtils() ;
        			boolean localAuth = nu.useLocal(finalIP, dns, finalContext) ;
        			
        			//persist results
        			Persistence p = new Persistence() ;
        			p.save("isLocalAuthenticated", localAuth?"Y":"N", finalContext) ;
        			
        			if (localAuth) {
        				WifiManager wifi = (WifiManager)finalContext.getSystemService(Context.WIFI_SERVICE);
        	    		String ssid = wifi.getConnectionInfo().getSSID() ;
        	    		
        	    		//save ssid
        	    		p.save("MySSID", ssid, finalContext) ;
        			}
        		}
        	}) ;
    		
        	// The thread is started and not joined, so onReceive returns before the result is
        	// saved, and isLocalAuthenticated keeps its earlier value until the thread writes it.
        	thread.start() ;
    	}
    	else {
    		//save state for other components to use
        	Persistence p = new Persistence() ;
        	
        	p.save("isLocalAuthenticated", "N", context) ;
        	System.out.println("localAuthenticated: N");
    	}
        
	}
}
