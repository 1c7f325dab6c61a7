/*
 * Sends a sensor's new low and high temperature thresholds and its alert choices to the controller
 * on a background thread. If the reply starts with "ok", it copies the same values onto the sensor
 * object and tells the fragment the save is done. The constructor captures every input.
 * onPreExecute shows a blocking progress dialog, doInBackground builds the parameter map and calls
 * downloadData, and onPostExecute either updates the sensor or shows an alert before closing the
 * dialog. Alert flags are sent or stored as on only when at least one threshold is set.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.TemperatureThresholdsFragment;
import com.syledex.objects.TemperatureSensor;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.util.HashMap;
import java.util.Locale;

/**
 * Updates the temperature thresholds of a sensor
 */
public class TemperatureThresholdTask extends AsyncTask<String, String, String> {

  private TemperatureThresholdsFragment fragment;
  private ProgressDialog myPd_ring = null;
  private TemperatureSensor sensor;
  /**
   * Null means no threshold on that side; it is sent as "0000" and stored on the sensor as null.
   */
  private Integer lowThreshold, highThreshold;
  /**
   * Requested alert channels; they only take effect when at least one threshold is non-null.
   */
  private boolean sirens, sms, email;

  public TemperatureThresholdTask(final Integer lowThreshold, final Integer highThreshold, final boolean sirens, final boolean sms, final boolean email, final TemperatureSensor sensor, final TemperatureThresholdsFragment fragment) {
    this.lowThreshold = lowThreshold;
    this.highThreshold = highThreshold;
    this.sirens = sirens;
    this.sms = sms;
    this.email = email;
    this.sensor = sensor;
    this.fragment = fragment;
  }

  @Override
  protected String doInBackground(String... arg0) {
    HashMap<String, String> parms = new HashMap<>();
    parms.put("id", sensor.getID());
    // A missing threshold is sent as the literal "0000"; for example, low null and high 30 sends
    // min=0000 and max=30.
    parms.put("min", lowThreshold != null ? lowThreshold.toString() : "0000");
    parms.put("max", highThreshold != null ? highThreshold.toString() : "0000");
    // When both thresholds are null, all three flags become "0", so clearing both thresholds also
    // turns off sirens, SMS and email even if they were requested.
    parms.put("alrm", ((lowThreshold != null || highThreshold != null) && sirens) ? "1" : "0");
    parms.put("sms", ((lowThreshold != null || highThreshold != null) && sms) ? "1" : "0");
    parms.put("email", ((lowThreshold != null || highThreshold != null) && email) ? "1" : "0");
    // Whatever downloadArduinoData returns is passed to onPostExecute, which treats null or any
    // text not starting with "ok" as a failure.
    return downloadData("/updateTempThresholds", parms);
  }

  @Override
  protected void onPreExecute() {
    // Runs on the UI thread before doInBackground; because outside taps cannot cancel it, the
    // dialog stays up while the request is in flight.
    myPd_ring = new ProgressDialog(fragment.getActivity());
    myPd_ring.setCanceledOnTouchOutside(false);
    myPd_ring.setMessage("Saving thresholds... Please wait...");
    myPd_ring.show();
  }

  @Override
  protected void onPostExecute(final String result) {
    // The prefix check ignores case and uses a fixed locale, so "OK" and "ok ..." both count as
    // success.
    if(result != null && result.toLowerCase(Locale.ENGLISH).startsWith("ok")) {
      // The sensor is changed only after the controller accepts the update, and it uses the same
      // null-based rules as the request so local state matches what was sent.
      sensor.setMaxThreshold(highThreshold);
      sensor.setMinThreshold(lowThreshold);
      sensor.setSMS((highThreshold != null || lowThreshold != null) && sms);
      sensor.setEmail((highThreshold != null || lowThreshold != null) && email);
      sensor.setAlarm((highThreshold != null || lowThreshold != null) && sirens);
      fragment.saveComplete();
    } else {
      Utilities util = new Utilities();
      util.alert(fragment.getActivity(), "There was an error communicating with your security network. Please check all connections and try again.");
    }
    // Runs after either branch, so the dialog closes on both success and failure.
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
