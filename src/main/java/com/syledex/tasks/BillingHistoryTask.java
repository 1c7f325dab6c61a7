/*
 * Fetches the account's billing history from a web service in the background and turns the JSON
 * array reply into Payment objects for BillingHistoryFragment. The account ID from Utilities is
 * posted as the id parameter. Each array element must carry InvoiceNumber, SubscriptionID,
 * StatusCode, PaymentAmount and PaymentDate fields. A progress dialog covers the request, and
 * onPostExecute passes the collected list with the isError flag to processResults.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.syledex.content.BillingHistoryFragment;
import com.syledex.objects.Payment;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

public class BillingHistoryTask extends AsyncTask<String, String, String> 
{
	private BillingHistoryFragment fragment;
	private ArrayList<Payment> payments;
	private ProgressDialog myPd_ring = null;
	private boolean isError = false;
	
	public BillingHistoryTask(BillingHistoryFragment fragment)
	{
		this.fragment = fragment;
	}
	
    @Override
    protected String doInBackground(String... arg0) 
    {  
    	URL url = null;
    	String response = "";
    	
    	isError = false;

    	// Recreated on each run, so processResults gets only this run's payments; if parsing
    	// throws midway it holds the payments parsed before the exception.
    	payments = new ArrayList<Payment>();
    	    	
        Utilities utilities = new Utilities();
		String accountID = utilities.getAccountID(fragment.getActivity());
		
    	HashMap<String,String> vars = new HashMap<String,String>();
    	vars.put("id", accountID);
    	
    	try
    	{
			url = new URL("https://www.alarmhub.example/syledex/services/account.asmx/GetBillingHistory");
			
			response = downloadData(url, vars);
			
			// A null reply means the request failed, while an empty or whitespace-only reply is
			// read as no payments and leaves the list empty with no error.
			if(response == null) 
			{
				isError = true;
			}    		
    		else if(response.trim().length() > 0)
    		{
    			JsonParser parser = new JsonParser();
    	        JsonElement jsonElement = parser.parse(response);
    	        JsonArray jsonArray = jsonElement.getAsJsonArray();
    	        
    	        for (JsonElement element : jsonArray) 
    	        {
    	          JsonObject paymentObject = element.getAsJsonObject();
    	          
    	          // toString on a Gson element keeps the JSON quotes and writes a JSON null as the
    	          // text null, so both are stripped here and for each field below.
    	          String paymentDate = paymentObject.get("PaymentDate").toString().replace("null", "").replace("\"", "");
    	          
    	          Payment payment = new Payment();
    	          
    	          payment.setInvoiceNumber(paymentObject.get("InvoiceNumber").toString().replace("\"", "").replace("null", ""));
    	          payment.setSubscriptionID(paymentObject.get("SubscriptionID").toString().replace("\"", "").replace("null", ""));
    	          payment.setStatusCode(Integer.parseInt(paymentObject.get("StatusCode").toString().replace("\"", "").replace("null", "")));
    	          payment.setPaymentAmount(new BigDecimal(paymentObject.get("PaymentAmount").toString().replace("\"", "").replace("null", "")));

    	          // PaymentDate is read by fixed offsets: characters 0-4 are the year, 5-7 the
    	          // month, 8-10 the day, 11-13 the hour, 14-16 the minute and 17-19 the second,
    	          // with one separator character between each. One is subtracted from the month
    	          // because GregorianCalendar counts months from 0, so "03" becomes 2.
    	          payment.setPaymentDate(new GregorianCalendar(Integer.parseInt(paymentDate.replace("\"", "").substring(0,4)),        				
        				Integer.parseInt(paymentDate.replace("\"", "").substring(5,7)) - 1,
        				Integer.parseInt(paymentDate.replace("\"", "").substring(8,10)),
        				Integer.parseInt(paymentDate.replace("\"", "").substring(11,13)),
        				Integer.parseInt(paymentDate.replace("\"", "").substring(14,16)),
        				Integer.parseInt(paymentDate.replace("\"", "").substring(17,19))));

    	          payments.add(payment);
    	        }
    			
    		}
    	}
    	catch(MalformedURLException ex)
    	{
    		isError = true;
    		System.out.println("MalformedURLException: " + ex.getMessage());
    	}
    	catch(JsonParseException ex)
    	{
    		isError = true;
    		System.out.println("JsonParseException: " + ex.getMessage());
    	}
    	catch(IllegalStateException ex)
    	{
    		isError = true;
    		System.out.println("IllegalStateException: " + ex.getMessage());
    	}
    	
    	return response;
    }
    
    @Override
    protected void onPreExecute() 
    {
		myPd_ring = new ProgressDialog(fragment.getActivity());
		myPd_ring.setCanceledOnTouchOutside(false);
		myPd_ring.setMessage("Retrieving information. Please wait.");
		myPd_ring.show();
    }
    
    @Override
    protected void onPostExecute(String results) 
    {   	
		if (myPd_ring.isShowing()) 
			myPd_ring.dismiss();	
		
		// Called on error too, so the fragment decides what to show from isError; the results
		// string is not used.
		fragment.processResults(payments, isError);
    }
    
    private String downloadData(URL url, HashMap<String,String> params)
    {
    	return new NetworkUtils().downloadData(url, fragment.getActivity(), params, true);
    }
}
