/*
 * Looks up customer accounts on the server that match a search string and hands them to the lookup
 * fragment. onPreExecute shows a progress dialog on the UI thread. doInBackground posts the saved
 * account ID and the search text, then parses the returned JSON array into Account objects in the
 * customers list. onPostExecute closes the dialog and calls searchComplete with that list and the
 * isError flag. The results reach the fragment through these two fields, which the background step
 * writes before the UI-thread step reads them.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.syledex.content.CustomerLookupFragment;
import com.syledex.objects.Account;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Persistence;

import java.math.BigDecimal;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;

/**
*	Class to retrieve data on customers.
*/
public class CustomerLookupRetrieveTask extends AsyncTask<String,String,String> {
    /**
     * Supplies the host Activity used as context for the dialog, the saved-value lookup and the
     * network call, and receives the results.
     */
    private CustomerLookupFragment fragment = null;
    private ProgressDialog myPd_ring = null;
    /**
     * Replaced with a new empty list at the start of each run. Accounts parsed before a caught
     * exception stay in it and are still passed on.
     */
    private ArrayList<Account> customers = null;
    /**
     * Set when the download returns null or when parsing throws one of the three caught exception
     * types.
     */
    private boolean isError = false;
    /**
     * Sent to the server as the "str" parameter.
     */
    private String searchString = "";

    public CustomerLookupRetrieveTask(CustomerLookupFragment mainActivity, String searchString){
        fragment = mainActivity;
        this.searchString = searchString;
    }

    //before the activity goes to retrieve data from the internet, this will execute
    @Override
    protected void onPreExecute(){
        // The fragment must be attached when this runs, because the dialog is built on its host
        // Activity.
        myPd_ring = new ProgressDialog(fragment.getActivity());
        // Touches outside the dialog do not close it; only onPostExecute dismisses it.
        myPd_ring.setCanceledOnTouchOutside(false);
        myPd_ring.setMessage("Retrieving customer list. Please wait.");
        myPd_ring.show();
    }

    //process all the data in the background in a thread.
    @Override
    protected String doInBackground(String... data){
        isError = false;
        customers = new ArrayList<Account>();

        String accountID = "";

        Persistence persistence = new Persistence();
        // The account ID saved under the key "accountID" identifies the requester and is sent as
        // "id".
        accountID = persistence.getSavedValue("accountID", fragment.getActivity());

        //calls for the download from the server.
        HashMap<String, String> pairs = new HashMap<String, String>();
        pairs.put("id", accountID);
        pairs.put("str", searchString);
        String json = "";
        try{
            // downloadData returns null when the network call fails. That case is flagged as an
            // error here and the list stays empty.
            json = downloadData(new URL("https://www.service-host.example/syledex/services/admin.asmx/GetCustomers"), pairs);
            if (json == null) {
                //network error
                isError = true;
            }else{
            	//process all the data that was downloaded.
                JsonParser parser = new JsonParser();
                // getAsJsonArray throws IllegalStateException if the top level is not an array.
                // That exception is caught below, so such a response ends as an error with an
                // empty list.
                JsonArray array = parser.parse(json).getAsJsonArray();

                for (JsonElement element: array){
                    JsonObject obj = element.getAsJsonObject();

                    Account account = new Account();

                    // toString on a JSON string keeps its surrounding quotes, so they are
                    // stripped, and the literal text null from a JSON null is removed. Every key
                    // read below must be present in each object, because obj.get returns null for
                    // a missing key.
                    String registerDate = obj.get("RegisterDate").toString().replace("\"", "").replace("null", "");
                    String lastPingTimestamp = obj.get("LastPingTimestamp").toString().replace("\"", "").replace("null", "");

                    account.setAccountID(obj.get("AccountID").toString().replace("\"", "").replace("null", ""));
                    account.setFirstName(obj.get("FirstName").toString().replace("\"", "").replace("null", ""));
                    account.setLastName(obj.get("LastName").toString().replace("\"", "").replace("null", ""));
                    account.setEmail(obj.get("EmailAddress").toString().replace("\"", "").replace("null", ""));
                    // Optional text fields are stored as null rather than as an empty string once
                    // cleaned, so an absent value and an empty value look the same to Account.
                    account.setPropertyAddress(obj.get("PropertyAddress").toString().replace("\"", "").replace("null", "").length() > 0 ? obj.get("PropertyAddress").toString().replace("\"", "").replace("null", "") : null);
                    account.setPropertyCity(obj.get("PropertyCity").toString().replace("\"", "").replace("null", "").length() > 0 ? obj.get("PropertyCity").toString().replace("\"", "").replace("null", "") : null);
                    account.setPropertyState(obj.get("PropertyState").toString().replace("\"", "").replace("null", "").length() > 0 ? obj.get("PropertyState").toString().replace("\"", "").replace("null", "") : null);
                    account.setPropertyZip(obj.get("PropertyZip").toString().replace("\"", "").replace("null", "").length() > 0 ? obj.get("PropertyZip").toString().replace("\"", "").replace("null", "") : null);

                    account.setSubscriptionID(obj.get("SubscriptionID").toString().replace("\"", "").replace("null", "").length() > 0 ? (obj.get("SubscriptionID").toString().replace("\"", "").replace("null", "")) : null);
                    account.setPhone(obj.get("ContactPhone").toString().replace("\"", "").replace("null", "").length() > 0 ? obj.get("ContactPhone").toString().replace("\"", "").replace("null", "") : null);
                    // RateLock goes through BigDecimal's string constructor, so "4.25" keeps its
                    // exact decimal value.
                    account.setRateLock(obj.get("RateLock").toString().replace("\"", "").replace("null", "").length() > 0 ? new BigDecimal(obj.get("RateLock").toString().replace("\"", "").replace("null", "")) : null);
                    account.setAppInstallID(obj.get("AppInstallID").toString().replace("\"", "").replace("null", "").length() > 0 ? obj.get("AppInstallID").toString().replace("\"", "").replace("null", "") : null);
                    account.setLanIpAddress(obj.get("LanIpAddress").toString().replace("\"", "").replace("null", "").length() > 0 ? obj.get("LanIpAddress").toString().replace("\"", "").replace("null", "") : null);
                    account.setWanIpAddress(obj.get("WanIpAddress").toString().replace("\"", "").replace("null", "").length() > 0 ? obj.get("WanIpAddress").toString().replace("\"", "").replace("null", "") : null);
                    account.setDDNS(obj.get("DDNS").toString().replace("\"", "").replace("null", "").length() > 0 ? obj.get("DDNS").toString().replace("\"", "").replace("null", "") : null);
                    // Port is parsed as a base-10 int and boxed, e.g. "8080" becomes 8080.
                    account.setPort(obj.get("Port").toString().replace("\"", "").replace("null", "").length() > 0 ? Integer.valueOf(Integer.parseInt(obj.get("Port").toString().replace("\"", "").replace("null", ""))) : null);
                    account.setFirmware(obj.get("Firmware").toString().replace("\"", "").replace("null", "").length() > 0 ? obj.get("Firmware").toString().replace("\"", "").replace("null", "") : null);
                    // RegisterDate must be at least 19 characters in the form yyyy-MM-ddTHH:mm:ss.
                    // The substrings [0,4), [5,7), [8,10), [11,13), [14,16) and [17,19) give year,
                    // month, day, hour, minute and second. One is subtracted from the month
                    // because GregorianCalendar months start at zero, so "03" becomes 2. Unlike
                    // the ping time, this field is not checked for emptiness.
                    account.setRegisterDate(new GregorianCalendar(Integer.parseInt(registerDate.replace("\"", "").substring(0, 4)),
                            Integer.parseInt(registerDate.replace("\"", "").substring(5, 7)) - 1,
                            Integer.parseInt(registerDate.replace("\"", "").substring(8, 10)),
                            Integer.parseInt(registerDate.replace("\"", "").substring(11, 13)),
                            Integer.parseInt(registerDate.replace("\"", "").substring(14, 16)),
                            Integer.parseInt(registerDate.replace("\"", "").substring(17, 19))));

                    // LastPingTimestamp is optional. An empty cleaned value leaves the account's
                    // ping time unset, and otherwise it is cut up the same way as RegisterDate.
                    if ((lastPingTimestamp != null) && (lastPingTimestamp.length() > 0)) {
                        account.setLastPingTimestamp(new GregorianCalendar(Integer.parseInt(lastPingTimestamp.replace("\"", "").substring(0, 4)),
                                Integer.parseInt(lastPingTimestamp.replace("\"", "").substring(5, 7)) - 1,
                                Integer.parseInt(lastPingTimestamp.replace("\"", "").substring(8, 10)),
                                Integer.parseInt(lastPingTimestamp.replace("\"", "").substring(11, 13)),
                                Integer.parseInt(lastPingTimestamp.replace("\"", "").substring(14, 16)),
                                Integer.parseInt(lastPingTimestamp.replace("\"", "").substring(17, 19))));
                    }



                    customers.add(account);
                }
            }
        }catch (MalformedURLException e){
            // Each of these three failures marks the run as an error. The downloaded text is still
            // returned and the partly filled list is still reported.
            isError = true;
            System.out.println("MalformedURLException: " + e.getMessage());
        }catch (JsonParseException e){
            isError = true;
            System.out.println("JsonParseException: " + e.getMessage());
        }catch (IllegalStateException e){
            isError = true;
            System.out.println("IllegalStateException: " + e.getMessage());
        }
        // onPostExecute reports customers and isError to the fragment, not this returned text.
        return json;
    }

    //pass it back to the main thread and continue with the rest of the application.
    @Override
    protected void onPostExecute(String result){
        // Dismisses only a dialog that is still showing.
        if (myPd_ring.isShowing()){
            myPd_ring.dismiss();
        }
        // The list is passed even when isError is set, so the fragment must check the flag.
        fragment.searchComplete(customers, isError);
    }

    //download the customer data from the server.
    private String downloadData(URL url, HashMap<String, String> pairs){
        // A new NetworkUtils is made per call, with the fragment's host Activity as context.
        return new NetworkUtils().downloadData(url, fragment.getActivity(), pairs, true);
    }
}
