/*
 * Sends a toggle command for one item id to the controller in the background while a progress
 * dialog is shown. Success only means that downloadData returned non-null. In that case the
 * caller's AlertDialog is closed; otherwise an error alert is shown and the caller's dialog stays
 * open.
 */
package com.syledex.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.SecuritySensorsFragment;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.HashMap;

/**
 * Toggles the value of an item on the arduino.
 */
public class ToggleTask extends AsyncTask<String, String, String> {

  private SecuritySensorsFragment fragment;
  private String id;
  private ProgressDialog myPd_ring = null;
  private boolean isError = false;
  private AlertDialog dialog;

  public ToggleTask(final SecuritySensorsFragment fragment, final String id,
      final AlertDialog dialog) {
    this.fragment = fragment;
    this.id = id;
    this.dialog = dialog;
  }

  @Override
  protected String doInBackground(String... arg0) {
    String retVal;
    // Starts as a failure until a reply arrives; the UI thread reads this flag in onPostExecute.
    isError = true;
    HashMap<String, String> parms = new HashMap<>();
    parms.put("q", "toggle");
    parms.put("id", id);
    // The path is empty, so the whole command travels in the q=toggle and id parameters.
    retVal = downloadData("", parms);
    if(retVal != null) {
      isError = false;
    }
    return retVal;
  }

  @Override
  protected void onPreExecute() {
    myPd_ring = new ProgressDialog(fragment.getActivity());
    myPd_ring.setCanceledOnTouchOutside(false);
    myPd_ring.setMessage("Sending toggle command.");
    myPd_ring.show();
  }

  @Override
  protected void onPostExecute(final String result) {
    if (isError) {
      Utilities util = new Utilities();
      util.alert(fragment.getActivity(), "There was an error communicating with your security network. Please check all connections and try again.");
    } else {
      // The caller may pass null, and the dialog is only dismissed if it is still showing.
      if(dialog != null && dialog.isShowing()) {
        dialog.dismiss();
      }
    }

    // The progress dialog closes whatever the outcome.
    if (myPd_ring.isShowing()) {
      myPd_ring.dismiss();
    }
  }

  /**
   * Downloads data from the arduino.
   * @param url
   *         URL address
   * @param params
   *         request parameters
   * @return relevant data
   */
  private String downloadData(final String url, final HashMap<String, String> params) {
    NetworkUtils networkUtils = new NetworkUtils();
    return networkUtils.downloadArduinoData(url, fragment.getActivity(), params);
  }
}
