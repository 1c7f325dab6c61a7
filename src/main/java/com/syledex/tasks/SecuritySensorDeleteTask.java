/*
 * Deletes a sensor or device by id through "/deleteSensor" under a modal progress dialog. It then
 * calls the fragment's killThreads and retrieveSensorData(true) whatever the outcome, and shows a
 * confirmation toast only on success.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.syledex.content.SecuritySensorsFragment;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.HashMap;

public class SecuritySensorDeleteTask extends AsyncTask<String, String, String> {
    private SecuritySensorsFragment fragment;

    private ProgressDialog myPd_ring = null;

    private boolean isError = false;
    private String sensorID = "";
    private boolean isSecuritySensor = false;

    public SecuritySensorDeleteTask(SecuritySensorsFragment fragment, String sensorID, boolean isSecuritySensor) {
        this.fragment = fragment;
        this.sensorID = sensorID;
        this.isSecuritySensor = isSecuritySensor;
    }

    protected String doInBackground(String... args) {
        isError = false;
        HashMap<String, String> pairs = new HashMap<>();
        pairs.put("id", sensorID);
        // Mode "s" is sent for a security sensor and "d" otherwise; the same flag picks the
        // wording of the progress message and the toast.
        pairs.put("mode", isSecuritySensor ? "s" : "d");
        String response = downloadData("/deleteSensor", pairs);
        // Only a reply of exactly "ok" counts as success; a null reply, "OK", or "ok" with
        // surrounding whitespace are all errors.
        if(response == null || !response.equals("ok")) { isError = true; }
        return response;
    }

    @Override
    protected void onPreExecute() {
        myPd_ring = new ProgressDialog(fragment.getActivity());
        myPd_ring.setCanceledOnTouchOutside(false);
        myPd_ring.setMessage("Deleting " + (isSecuritySensor ? "sensor" : "device") + ". Please wait.");
        myPd_ring.show();
    }

    protected void onPostExecute(String result) {
        if(isError) {
            Utilities u = new Utilities();
            u.alert(fragment.getActivity(), "There was an error communicating with your security network. Please check all connections and try again.");
        }

        // The progress dialog is closed before the fragment calls below, and those calls run
        // whether or not the delete succeeded.
        if (myPd_ring.isShowing()) { myPd_ring.dismiss(); }

        fragment.killThreads();
        fragment.retrieveSensorData(true);

        if (!isError) {
            Toast.makeText(fragment.getActivity(), (isSecuritySensor ? "Sensor" : "Device") + " successfully removed.", Toast.LENGTH_LONG).show();
        }
    }

    private String downloadData(String url, HashMap<String, String> pairs) {
        NetworkUtils networkUtils = new NetworkUtils();
        return networkUtils.downloadArduinoData(url, fragment.getActivity(), pairs);
    }
}
