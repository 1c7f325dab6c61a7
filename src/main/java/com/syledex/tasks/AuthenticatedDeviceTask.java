/*
 * Runs one of three device-management calls against the security network off the UI thread, chosen
 * by the mode passed to the constructor: listing authenticated devices, saving a device nickname,
 * or removing a device. onPreExecute shows a progress dialog that a touch outside does not cancel,
 * with a message for the mode. doInBackground then sends the matching command through the download
 * helper. onPostExecute either hands the result to the fragment callback for that mode or shows an
 * error alert. The isError flag is the only way the background step reports failure to the result
 * step.
 */
package com.syledex.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.SecuritySettingsFragment;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.HashMap;

public class AuthenticatedDeviceTask extends AsyncTask<String, String, String> 
{
	private SecuritySettingsFragment fragment;
	private AlertDialog dialog;
	private ProgressDialog myPd_ring = null;
	
	private int mode;
	private String nickname;
	private String installID;
	private boolean isError = false;
	
	public static int MODE_RETRIEVE = 1;
	public static int MODE_NICKNAME_SAVE = 2;
	public static int MODE_REMOVE = 3;
	
	/**
	 * Used for MODE_RETRIEVE, which needs neither an install ID nor a dialog.
	 */
	public AuthenticatedDeviceTask(SecuritySettingsFragment fragment, int mode)
	{
		this.fragment = fragment;
		this.mode = mode;
	}
	
	/**
	 * Used for MODE_REMOVE; installID and dialog are handed back unchanged to deviceRemoved.
	 */
	public AuthenticatedDeviceTask(SecuritySettingsFragment fragment, int mode, String installID, AlertDialog dialog)
	{
		this.fragment = fragment;
		this.mode = mode;
		this.installID = installID;
		this.dialog = dialog;
	}
	
	/**
	 * Used for MODE_NICKNAME_SAVE; dialog and nickname are handed back to saveNicknameComplete.
	 */
	public AuthenticatedDeviceTask(SecuritySettingsFragment fragment, int mode, String nickname, String installID, AlertDialog dialog)
	{
		this.fragment = fragment;
		this.mode = mode;
		this.nickname = nickname;
		this.installID = installID;
		this.dialog = dialog;
	}
    
    @Override
    protected String doInBackground(String... arg0) 
    { 
    	String response = "";
    	
    	// A mode matching none of the constants leaves the response empty and isError false, so
    	// onPostExecute calls no mode callback but still dismisses the dialog and stops
    	// refreshing.
    	if(mode == MODE_RETRIEVE)
    	{
    		response = getAuthenticatedDevices();
    	}

    	if(mode == MODE_NICKNAME_SAVE)
    	{
    		response = saveNickname(nickname);
    	}
    	
    	if(mode == MODE_REMOVE)
    	{
    		response = removeDevice(installID);
    	}
    	
    	return response;
    }
    
    @Override
    protected void onPreExecute() 
    {
		myPd_ring = new ProgressDialog(fragment.getActivity());
		myPd_ring.setCanceledOnTouchOutside(false);
		
		if(mode == MODE_RETRIEVE)
		{
			myPd_ring.setMessage("Retrieving authenticated devices. Please wait.");
		}

		if(mode == MODE_NICKNAME_SAVE)
		{
			myPd_ring.setMessage("Saving nickname. Please wait.");
		}

		if(mode == MODE_REMOVE)
		{
			myPd_ring.setMessage("Removing device. Please wait.");
		}

		myPd_ring.show();
    }
    
    @Override
    protected void onPostExecute(String results) 
    {
    	if(isError)
    	{
            new Utilities().alert(fragment.getActivity(), "There was an error communicating with your security network. Please check all connections and try again.", "Error Communicating with Network");    		        		
    	}
    	else
    	{    	
    		if(mode == MODE_RETRIEVE)
    		{
    			fragment.updateDeviceList(results);
    		}
    		
    		if(mode == MODE_NICKNAME_SAVE)
    		{
    			fragment.saveNicknameComplete(dialog, nickname);
    		}
    		
    		if(mode == MODE_REMOVE)
    		{
    			fragment.deviceRemoved(installID, dialog);
    		}
    	}

		// Dismissal and stopRefreshing run on both the success and the error path.
		if (myPd_ring.isShowing()) 
		{
			myPd_ring.dismiss();
		}		
    	
		fragment.stopRefreshing();
    }
    
    private String getAuthenticatedDevices()
    {
    	// Set before the request and cleared only when a reply arrives, so a null reply from the
    	// download helper is what marks failure.
    	isError = true;

    	String response = downloadData("/getAuthDevices", null);

		String data = "";
		
		if(response != null) 
		{
			isError = false;
			// Pipe separators become tildes before the list reaches updateDeviceList, so "a|b"
			// becomes "a~b".
			data = response.replace("|", "~");
		}
		
    	return data;
    }
    
    private String removeDevice(String id)
    {
    	isError = true;

        HashMap<String,String> params = new HashMap<String,String>();
        params.put("id", id);

        String response = downloadData("/removeDevice", params);
		
		if(response != null) 
		{
			isError = false;
		}
		
    	return response;
    }
    
    private String saveNickname(String nickname)
    {
    	isError = true;

        HashMap<String,String> params = new HashMap<String,String>();
        
        params.put("id", installID);
        // Spaces are sent as underscores, so "Front Door" goes out as "Front_Door", while the
        // unchanged nickname field is what saveNicknameComplete receives.
        params.put("n", nickname.replace(" ", "_"));

        String response = downloadData("/saveDeviceNickname", params);
		
		if(response != null) 
		{
			isError = false;
		}
		
    	return response;
    }
    
    private String downloadData(String command, HashMap<String,String> params)
    {
    	return new NetworkUtils().downloadArduinoData(command, fragment.getActivity(),params);
    }
}
