/*
 * Asks the device at "/PINReqToArm" whether a PIN is needed to arm, and stores the answer locally
 * under "reqPinToArm" through Persistence.
 */
package com.syledex.tasks;

import android.os.AsyncTask;

import com.syledex.MainActivity;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Persistence;

import java.util.HashMap;

public class PinOnArmCheckTask extends AsyncTask<String, String, String> {
    private MainActivity activity = null;
    private boolean isError = false;

    public PinOnArmCheckTask(MainActivity activity) {
        this.activity = activity;
    }

    protected String doInBackground(String... args) {
        isError = false;
        String result = downloadData("/PINReqToArm", null);
        if(result == null) { isError = true; }
        return result;
    }

    protected void onPostExecute(String result) {
        // Only a reply of exactly "0" or "1" is saved; a failed download or any other reply leaves
        // the stored setting as it was.
        if (!isError && (result.equals("0") || result.equals("1"))) {
            Persistence p = new Persistence();
            p.save("reqPinToArm", result, this.activity);
        }
    }

    private String downloadData(String url, HashMap<String, String> pairs) {
        NetworkUtils networkUtils = new NetworkUtils();
        return networkUtils.downloadArduinoData(url, activity, pairs);
    }
}
