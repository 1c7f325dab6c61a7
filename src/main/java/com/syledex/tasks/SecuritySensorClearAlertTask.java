/*
 * Asks the device to clear the alert of the sensor with the given id through a "clearAlert" query,
 * showing a modal progress dialog meanwhile. On success it closes the dialog the caller passed in;
 * on failure it shows an error alert and leaves that dialog open.
 */
package com.syledex.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.SecuritySensorsFragment;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.HashMap;

public class SecuritySensorClearAlertTask extends AsyncTask<String, String, String> {
    private SecuritySensorsFragment fragment;
    private AlertDialog dialog = null;

    private ProgressDialog myPd_ring = null;

    private boolean isError = false;
    private String id = null;

    public SecuritySensorClearAlertTask(SecuritySensorsFragment fragment, String id, AlertDialog dialog) {
        this.fragment = fragment;
        this.id = id;
        this.dialog = dialog;
    }

    protected String doInBackground(String... args) {
        // Any non-null reply counts as success; its content is not inspected.
        isError = true;
        HashMap<String, String> pairs = new HashMap<>();
        pairs.put("q", "clearAlert");
        pairs.put("id", this.id);
        String response = downloadData("", pairs);
        if (response != null) { isError = false; }
        return response;
    }

    @Override
    protected void onPreExecute() {
        myPd_ring = new ProgressDialog(fragment.getActivity());
        myPd_ring.setCanceledOnTouchOutside(false);
        myPd_ring.setMessage("Please wait...");
        myPd_ring.show();
    }

    protected void onPostExecute(String result) {
        if(isError) {
            Utilities u = new Utilities();
            u.alert(fragment.getActivity(), "There was an error communicating with your security network. Please check all connections and try again.");
        }
        else {
            // The caller's dialog may be null or already closed, so it is dismissed only when
            // present and showing.
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        // The progress dialog is dismissed on both outcomes.
        if (myPd_ring.isShowing()) { myPd_ring.dismiss(); }
    }

    private String downloadData(String url, HashMap<String, String> pairs) {
        NetworkUtils networkUtils = new NetworkUtils();
        return networkUtils.downloadArduinoData(url, fragment.getActivity(), pairs);
    }
}
