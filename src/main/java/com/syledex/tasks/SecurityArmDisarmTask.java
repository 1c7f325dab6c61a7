/*
 * Sends an arm or disarm request with the PIN as a "mode_arm_disarm" query while a modal progress
 * dialog is shown. It turns the reply into success or one of three error messages, and always
 * hands the outcome to the fragment's clearPin.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.SecurityFragment;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.HashMap;

public class SecurityArmDisarmTask extends AsyncTask<String, String, String> {
    private SecurityFragment fragment;

    private ProgressDialog myPd_ring = null;

    private boolean isError = false;
    private int newStatus = 0;
    private String pin = null;

    public SecurityArmDisarmTask(SecurityFragment fragment, int newStatus, String pin) {
        this.fragment = fragment;
        this.newStatus = newStatus;
        this.pin = pin;
    }

    protected String doInBackground(String... args) {
        // Any non-null reply clears the error flag; its text is judged in onPostExecute.
        isError = true;
        HashMap<String, String> pairs = new HashMap<>();
        pairs.put("q", "mode_arm_disarm");
        pairs.put("status", Integer.toString(newStatus));
        pairs.put("pin", this.pin);
        String response = downloadData("", pairs);
        if (response != null) { isError = false; }
        return response;
    }

    @Override
    protected void onPreExecute() {
        myPd_ring = new ProgressDialog(fragment.getActivity());
        myPd_ring.setCanceledOnTouchOutside(false);
        // Only a status of 1 shows the arming message; any other value is treated as disarming.
        myPd_ring.setMessage(newStatus == 1 ? "Arming System... Please wait..." : "Disarming system... Please wait...");
        myPd_ring.show();
    }

    protected void onPostExecute(String result) {
        String error = "";
        boolean success = false;

        // Order matters: a reply containing "SUCCESS" wins even if it also contains "DOOR", and
        // any non-null reply with neither is taken as a wrong PIN.
        if(!isError && result.contains("SUCCESS")) {
            success = true;
        }
        else if(isError) {
            error = "There was an error communicating with your security network. Please check all connections and try again.";
        }
        else if(result.contains("DOOR")) {
            error = "Unable to arm system. A door was reported as open and the system is not ready to arm.";
        }
        else {
            error = "The PIN you entered was not correct.";
        }

        if(error.length() > 0) {
            Utilities u = new Utilities();
            u.alert(fragment.getActivity(), error);
        }

        // Runs on success and failure alike, passing whether the request succeeded.
        fragment.clearPin(success);

        if(myPd_ring.isShowing()) { myPd_ring.dismiss(); }
    }

    private String downloadData(String url, HashMap<String, String> pairs) {
        NetworkUtils networkUtils = new NetworkUtils();
        return networkUtils.downloadArduinoData(url, fragment.getActivity(), pairs);
    }
}
