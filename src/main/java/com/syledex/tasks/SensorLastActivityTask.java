package com.syledex.tasks;

import android.os.AsyncTask;

import com.syledex.content.SecuritySensorsFragment;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/*************************************************************************************************
 * This task is responsible for retrieving activity information about all security sensors that
 * are installed and are currently being monitored
 *************************************************************************************************/

public class SensorLastActivityTask extends AsyncTask<String, String, String> {

	private SecuritySensorsFragment fragment;
	private boolean isError = false;
	
	
    /*********************************************************************************************
     * Instantiates a new sensor activity task reference based on which fragment it originated
     * from
     *********************************************************************************************/
	
	public SensorLastActivityTask(SecuritySensorsFragment f) {
		fragment = f;
	}

	
    /*********************************************************************************************
     * Initiates the data retrieval based on the account information. If the account is nulled
     * or it is the wrong length, then an error is warranted and abort the data retrieval process.
     * However, based on a valid account ID, this task builds the data and calls the NetworkUtils
     * object to perform the actual request
     *********************************************************************************************/	
	
	@Override
	protected String doInBackground(String... params) {
		isError = false;
		String results = "";
		Utilities u = new Utilities();
		String s = u.getAccountID(fragment.getActivity());
		// Account IDs must be exactly 36 characters long. Anything else, or null, fails without a
		// network request.
		if(s == null || s.length() != 36){
			isError = true;
		}
		else
		{
			HashMap<String,String> mapData = new HashMap<String,String>();
			mapData.put("id", s);
			try {
				URL theURL = new URL("https://www.alarm-cloud.example/syledex/services/sensorhistory.asmx/GetLastActivity");
				// A null reply marks the task as failed. The fragment still receives it, along
				// with the error flag.
				results = downloadData(theURL,mapData);
				if(results == null)
					isError = true;
			} catch (MalformedURLException e) {
				System.out.println("MalformedURLException: " + e.getMessage());
			}
		}
		return results;
	}
	
	
    /*********************************************************************************************
     * After the task has finished executing in the background, pass the response data and
     * error boolean to the fragment for processing results
     *********************************************************************************************/	
	
	@Override
    protected void onPostExecute(String results) {
		// The fragment always gets the call, even on error, and must check the flag itself before
		// using the results.
		fragment.processActivityResults(results, isError);
	}	
	

    /*********************************************************************************************
     * This is responsible for actually kicking off the data retrieval process by initiating the
     * NetworkUtils request
     * 
     * @param theURL
     * 		Represents the URL that should be accessed and contains the location to retrieve data
     *		from
     * 	@param mapData
     * 		Represents the actual information that is sent along with the request to the data service
     *********************************************************************************************/	
	
	private String downloadData(URL theURL, HashMap<String,String> mapData)
	{
		NetworkUtils util = new NetworkUtils();
		// The final true argument is passed through to NetworkUtils.downloadData unchanged.
		return util.downloadData(theURL, fragment.getActivity(), mapData, true); 
	}
}
