package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.content.SecurityFragment;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Persistence;
import com.syledex.utilities.Utilities;

import java.util.HashMap;

/*************************************************************************************************
 * This task is responsible for retrieving the security system's status from the web server and
 * updating the arm/disarm controls, status display and keypad accordingly
 *************************************************************************************************/

public class SecuritySystemTask extends AsyncTask<String, String, String> {
	
	private SecurityFragment fragment;
	private ProgressDialog myPd_ring = null;
	private Button btnArmDisarm;
	private TextView textViewStatus;
	private ImageView imageViewStatus;
	private Button btnKeyPad1;
	private Button btnKeyPad2;
	private Button btnKeyPad3;
	private Button btnKeyPad4;
	private Button btnKeyPad5;
	private Button btnKeyPad6;
	private Button btnKeyPad7;
	private Button btnKeyPad8;
	private Button btnKeyPad9;
	private Button btnKeyPad0;
	private Button btnKeyPadClear;
	private Button btnKeyPadBack;
    private boolean isError = false;
    private boolean spinner = false;
		
	
    /*********************************************************************************************
     * Instantiates a new system status task reference based on which fragment in which
     * the reference is instantiated from, a current view of the arm/disarm button, the system
     * status textview, the system status image view, and 12 separate keypad button references.
     * This handles both arm state and disarm state of the keypad buttons in order to remain
     * in-sync with the web server
     *********************************************************************************************/
	
	public SecuritySystemTask(SecurityFragment f, Button btn1, TextView tv, ImageView iv,
			Button kp1, Button kp2, Button kp3, Button kp4, Button kp5, Button kp6, 
			Button kp7, Button kp8, Button kp9, Button kp0,	Button kpClear, Button kpBack,
			boolean s) {
		// The fragment is marked busy as soon as the task is built, before execute is called.
		f.isThreadActive = true;
		fragment = f;
		btnArmDisarm = btn1;
		textViewStatus = tv;
		imageViewStatus = iv;
		spinner = s;
		btnKeyPad1 = kp1;
		btnKeyPad2 = kp2;
		btnKeyPad3 = kp3;
		btnKeyPad4 = kp4;
		btnKeyPad5 = kp5;
		btnKeyPad6 = kp6;
		btnKeyPad7 = kp7;
		btnKeyPad8 = kp8;
		btnKeyPad9 = kp9;
		btnKeyPad0 = kp0;
		btnKeyPadClear = kpClear;
		btnKeyPadBack = kpBack;
	}	

	
    /*********************************************************************************************
     * Executes in the background and performs the actual data retrieval from the web server
     * and also assumes that there was an error until told otherwise. This returns a string
     * that contains response data from the web server
     *********************************************************************************************/
	
	@Override
	protected String doInBackground(String... arg0) {
		String results = "";
		// The flag starts as an error and is cleared only when a response arrives, so a null
		// result from the network call leaves it set for onPostExecute.
		isError = true;
		HashMap<String,String> mapData = new HashMap<String,String>();
		// The request carries a single form field, q=security_status, and no call type path.
		mapData.put("q", "security_status");
		results = downloadData("",mapData);
		
		if(results != null)
			isError = false;
		
		return results;
	}

		
    /*********************************************************************************************
     * Executes before the task is kicked off and shows a spinner if this task was created
     * with the spinner option
     *********************************************************************************************/

	
	@Override
    protected void onPreExecute() {
		if(spinner){
	        myPd_ring = new ProgressDialog(fragment.getActivity());
	        myPd_ring.setCanceledOnTouchOutside(false);
	        myPd_ring.setMessage("Retrieving security status...");
	        myPd_ring.show(); 
		}
    }

	
    /*********************************************************************************************
     * Executes after the task has completed in order to handle the response. It starts off by
     * determining whether or not there was an error and if no error occurred, then it interprets
     * the data in order to present it to the fragment for consumption.
     *********************************************************************************************/

	
	@Override
	protected void onPostExecute(String results) {
    	if(isError)
    	{
    		// With the spinner option a failed request shows no alert, cancels no timer and makes
    		// no status update. It only closes the dialog and clears isThreadActive.
    		if(!spinner)
    		{
    			fragment.setNetworkError(true);
    			Utilities util = new Utilities();
    			util.alert(fragment.getActivity(), "There was an error communicating with your security network. Please check all connections and try again.");
    			fragment.cancelTimer();
    		}
    		else
    		{
    			if (myPd_ring != null && myPd_ring.isShowing())
    			{
    				myPd_ring.dismiss();
    			}
    			fragment.isThreadActive = false;
    		}
    	}
    	else
    	{
    		fragment.setNetworkError(false);
    		
    		// Every keypad button is hidden before the response is read, so the keypad ends up
    		// visible only in the cases below that turn it back on.
    		btnKeyPad0.setVisibility(View.GONE);
    		btnKeyPad1.setVisibility(View.GONE);
    		btnKeyPad2.setVisibility(View.GONE);
    		btnKeyPad3.setVisibility(View.GONE);
    		btnKeyPad4.setVisibility(View.GONE);
    		btnKeyPad5.setVisibility(View.GONE);
    		btnKeyPad6.setVisibility(View.GONE);
    		btnKeyPad7.setVisibility(View.GONE);
    		btnKeyPad8.setVisibility(View.GONE);
    		btnKeyPad9.setVisibility(View.GONE);
    		btnKeyPadClear.setVisibility(View.GONE);
    		btnKeyPadBack.setVisibility(View.GONE);
    		
        	// A reply without a tilde is treated as unknown and reported with its raw text. Only
        	// the network error flag is cleared in that case.
        	if(results.contains("~"))
        	{
        		results = results.trim();
        		// The expected reply is "armed~mode" or "armed~mode~param", for example "0~2~1"
        		// means disarmed, Vacation Mode, not ready. A reply with fewer than two fields, or
        		// a non-numeric mode, throws here.
        		String[] arrResults = results.split("~");
        		
        		String vacay = "";
        		int param = 0;
        		int mode = Integer.parseInt(arrResults[1].trim());
        		// Mode 1 is Away and 2 is Vacation. Every other value, including 0, is shown as
        		// Night Mode.
        		if ( mode ==1)
        		{
        			vacay = "Away Mode";
        		} else if ( mode ==2)
				{
					vacay = "Vacation Mode";
				} else
				{
					vacay = "Night Mode";
				}
        		
        		fragment.systemMode = mode;
        		
        		// The third field is read only when exactly three fields are present. Otherwise
        		// param stays 0, which shows as ready.
        		if(arrResults.length == 3)
        			param = Integer.parseInt(arrResults[2].trim());
        		
        		// Armed is decided by the raw text prefix "1~", not by a parsed first field.
        		if(results.startsWith("1~"))
        		{
        			btnArmDisarm.setText("Disarm");
        			btnArmDisarm.setBackgroundResource(R.drawable.button_arm_green);
        			btnArmDisarm.setEnabled(true);
        			textViewStatus.setText("Status: Armed (" + vacay + ")");
        			imageViewStatus.setImageResource(R.drawable.dot_red);
            		btnKeyPad0.setVisibility(View.VISIBLE);
            		btnKeyPad1.setVisibility(View.VISIBLE);
            		btnKeyPad2.setVisibility(View.VISIBLE);
            		btnKeyPad3.setVisibility(View.VISIBLE);
            		btnKeyPad4.setVisibility(View.VISIBLE);
            		btnKeyPad5.setVisibility(View.VISIBLE);
            		btnKeyPad6.setVisibility(View.VISIBLE);
            		btnKeyPad7.setVisibility(View.VISIBLE);
            		btnKeyPad8.setVisibility(View.VISIBLE);
            		btnKeyPad9.setVisibility(View.VISIBLE);
            		btnKeyPadClear.setVisibility(View.VISIBLE);
            		btnKeyPadBack.setVisibility(View.VISIBLE);
        		}
        		else
        		{
        			btnArmDisarm.setText("Arm");
        			btnArmDisarm.setBackgroundResource(R.drawable.button_arm_red);
        			// When param is 1 the system is not ready, so arming is disabled and the
        			// status dot turns yellow.
        			btnArmDisarm.setEnabled(param == 1 ? false : true);
        			textViewStatus.setText("Status: " + (param == 1 ? "Not ready (door open)" : "Ready (" + vacay + ")"));
        			imageViewStatus.setImageResource(param == 1 ? R.drawable.dot_yellow : R.drawable.dot_green);
        			Persistence p = new Persistence();
        			String reqPin = p.getSavedValue("reqPinToArm", fragment.getActivity());
        			// The keypad is shown for arming unless the saved reqPinToArm preference holds
        			// some value other than empty or "1". A missing preference therefore still
        			// requires a PIN.
        			if(reqPin == null || reqPin.equals("") || reqPin.equals("1")) {
	            		btnKeyPad0.setVisibility(View.VISIBLE);
	            		btnKeyPad1.setVisibility(View.VISIBLE);
	            		btnKeyPad2.setVisibility(View.VISIBLE);
	            		btnKeyPad3.setVisibility(View.VISIBLE);
	            		btnKeyPad4.setVisibility(View.VISIBLE);
	            		btnKeyPad5.setVisibility(View.VISIBLE);
	            		btnKeyPad6.setVisibility(View.VISIBLE);
	            		btnKeyPad7.setVisibility(View.VISIBLE);
	            		btnKeyPad8.setVisibility(View.VISIBLE);
	            		btnKeyPad9.setVisibility(View.VISIBLE);
	            		btnKeyPadClear.setVisibility(View.VISIBLE);
	            		btnKeyPadBack.setVisibility(View.VISIBLE);
        			}
        		}
        	}
        	else
        	{
    			Utilities util = new Utilities();
    			util.alert(fragment.getActivity(), "An unknown error has occurred. Error code 546621. " + results);
        	}
        	
        	// On this path the dialog is dismissed and the fragment refreshed only after a
        	// successful exchange. After a failure the dialog is closed in the error branch above.
        	if(spinner)
        	{
	            if (myPd_ring.isShowing()) 
	            {
	                myPd_ring.dismiss(); 
	            }
            	
            	fragment.updateSystemStatus();
        	}
    	}
    	
    	// Successful spinner tasks do not clear isThreadActive here, although the constructor always sets it.
    	if(!spinner)
    		fragment.isThreadActive = false;
	}

	
    /*********************************************************************************************
     * This is what actually performs the data retrieval from the web server by kicking off
     * the NetworkUtils method which sends the request to the web server
     * 
     * @param callType
     * 		Represents the type of call that is being made to the data service
     * @param mapData
     * 		Represents form data that is passed along to the data service for processing
     *********************************************************************************************/
	
	private String downloadData(String callType, HashMap<String,String> mapData)
	{
		// This goes through downloadArduinoData with an empty call type. A null return is what
		// doInBackground counts as failure.
		NetworkUtils util = new NetworkUtils();
		return util.downloadArduinoData(callType, fragment.getActivity(), mapData);
	}
}
