/*
 * Sends a new PIN, the existing PIN and the require-to-arm choice to "/savePIN" while a modal
 * progress dialog is shown. It then reports one of three outcomes: a communication error alert, an
 * incorrect-PIN alert, or a call to the fragment's savePinComplete.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.SecuritySettingsFragment;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.HashMap;
import java.util.Locale;

public class PinSaveTask extends AsyncTask<String, String, String> {
    private SecuritySettingsFragment fragment;

    private ProgressDialog myPd_ring = null;

    private String pin = null;
    private String pinExisting = null;
    private boolean requirePinToArm = false;
    private boolean isError = false;

    public PinSaveTask(SecuritySettingsFragment fragment, String pin, String pinExisting, boolean requirePinToArm) {
        this.fragment = fragment;
        this.pin = pin;
        this.pinExisting = pinExisting;
        this.requirePinToArm = requirePinToArm;
    }

    protected String doInBackground(String... args) {
        // Starts as an error and is cleared only when the reply contains "ok" or "invalid" in any
        // case, so a null reply or any other text, such as "fail", is reported as a communication
        // error.
        isError = true;
        HashMap<String, String> pairs = new HashMap<>();
        pairs.put("pin", this.pin);
        pairs.put("old", this.pinExisting);
        pairs.put("rta", this.requirePinToArm ? "1" : "0");
        String response = downloadData("/savePIN", pairs);
        // Lower-casing with Locale.ENGLISH keeps the match independent of the device language.
        if(response != null && (response.toLowerCase(Locale.ENGLISH).contains("ok") || response.toLowerCase(Locale.ENGLISH).contains("invalid"))) { isError = false; }
        return response;
    }

    @Override
    protected void onPreExecute() {
        myPd_ring = new ProgressDialog(fragment.getActivity());
        myPd_ring.setCanceledOnTouchOutside(false);
        myPd_ring.setMessage("Saving PIN. Please wait.");
        myPd_ring.show();
    }

    protected void onPostExecute(String result) {
        if(isError) {
            Utilities u = new Utilities();
            u.alert(fragment.getActivity(), "There was an error communicating with your security network. Please check all connections and try again.");
        }
        else if(result.toLowerCase(Locale.ENGLISH).contains("invalid")) {
            Utilities u = new Utilities();
            u.alert(fragment.getActivity(), "Incorrect existing PIN entered.");
        }
        else {
            fragment.savePinComplete();
        }

        if (myPd_ring.isShowing()) { myPd_ring.dismiss(); }
    }

    private String downloadData(String url, HashMap<String, String> pairs) {
        NetworkUtils networkUtils = new NetworkUtils();
        return networkUtils.downloadArduinoData(url, fragment.getActivity(), pairs);
    }
}
