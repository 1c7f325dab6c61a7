/*
 * Downloads the temperature and humidity history of one sensor over a number of days from the web
 * service and parses it into TemperatureReading objects in the background. onPostExecute dismisses
 * the progress dialog and then either passes the readings to the fragment's graph or tells it that
 * none were found, depending on the error flag.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.TemperatureHistoryFragment;
import com.syledex.objects.TemperatureReading;
import com.syledex.utilities.NetworkUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;

public class TemperatureHistoryTask  extends AsyncTask<String, String, String> {
	private TemperatureHistoryFragment fragment;
	private String id, accountID;
	private int days;
	private ArrayList<TemperatureReading> readings;
	private boolean isError = false;
	private ProgressDialog myPd_ring=null;

	public TemperatureHistoryTask(TemperatureHistoryFragment fragment, String id, int days, String accountID) {
		this.fragment = fragment;
		this.id = id;
		this.days = days;
		this.accountID = accountID;
	}

	@Override
	protected String doInBackground(String... params) {
		readings = null;
		isError = false;
		
		HashMap<String, String> parameters = new HashMap<String, String>();
	    parameters.put("id", id);
	    parameters.put("aid", accountID);
	    parameters.put("days", Integer.toString(days));
		
		URL url;
		String data = "";
		try {
			url = new URL("https://www.alarmservice.example/syledex/services/SensorHistory.asmx/GetTemperatureHistory");
			data = downloadData(url, parameters);
			// A null download is the only case flagged as an error; any non-null reply yields a
			// list, which is empty if nothing parses, and that list is sent to the graph.
			isError = (data == null);
			if(data != null) {
				readings = new ArrayList<TemperatureReading>();
				isError = false;
				
				// The text up to and including the first '>' is dropped, and the check then
				// repeats, so a reply with two leading tags is reduced to the text after the
				// second one.
				if(data.contains(">")){
					data = data.substring(data.indexOf(">") + 1, data.length());	
				}
				
				if(data.contains(">")){
					data = data.substring(data.indexOf(">") + 1, data.length());
				}
				
				if(data.startsWith("ok:")){
					data = data.replace("ok:", "");
					// Records are separated by '~' and each holds minutes, temperature and
					// humidity separated by commas; for example ok:5,70.1,40~10,70.3,41 gives two
					// readings, and any record without exactly three fields is skipped.
					String lineSplit[] = data.split("~");
					
					for(String currentLine : lineSplit){
						String readingSplit[] = currentLine.split(",");
						if(readingSplit.length == 3){
							TemperatureReading currentReading = new TemperatureReading();
							currentReading.setMinutes(Integer.parseInt(readingSplit[0]));
							currentReading.setTemperature(Double.parseDouble(readingSplit[1]));
							currentReading.setHumidity(Double.parseDouble(readingSplit[2]));							
							
							readings.add(currentReading);
						}
					}
				}
			}
		} catch (MalformedURLException e) {
			System.out.println("MalformedURLException: " + e);
		}
		
		return data;
	}
	
	@Override
	protected void onPreExecute(){
		myPd_ring = new ProgressDialog(fragment.getActivity());        		
		myPd_ring.setCanceledOnTouchOutside(false);
		myPd_ring.setMessage("Please wait...");
		myPd_ring.show();	    
	}

	@Override
	protected void onPostExecute(String result){
		if(myPd_ring!=null && myPd_ring.isShowing()){
			myPd_ring.dismiss();
		}
		
		if(!isError){
			fragment.updateGraph(readings);
		}else{
			fragment.noReadingsFound();
		}
		
	}

	private String downloadData(URL url, HashMap<String,String> parameters){
		NetworkUtils networkUtils = new NetworkUtils();
		return networkUtils.downloadData(url, fragment.getActivity(), parameters, true);
	}
}
