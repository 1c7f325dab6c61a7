/*
 * Fetches the weather receiver's status with one "getNwsAlerts" query off the main thread and
 * paints it onto views the caller passes in. doInBackground returns the trimmed reply.
 * onPostExecute then either fills in frequency, signal values, mute state and an alert list when
 * the reply starts with "ON,", or switches the views to an offline state.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.adapters.WeatherAlertAdapter;
import com.syledex.content.WeatherFragment;
import com.syledex.objects.NwsEvent;
import com.syledex.utilities.NetworkUtils;

import java.util.ArrayList;
import java.util.HashMap;

public class NwsStatusTask extends AsyncTask<String, String, String> {
    private WeatherFragment fragment;

    private TextView textViewRadioStatus = null;
    private ImageView imageSystemStatus = null;
    private ImageView imageNwsAlerts = null;
    private TextView textViewSameAlert = null;
    private TextView textViewFrequency = null;
    private TextView textViewRssi = null;
    private TextView textViewSnr = null;
    private ListView listViewAlerts = null;
    private TextView textViewAlerts = null;
    private Button btnRadioToggle = null;
    private Button btnRadioScan = null;
    private Button btnRadioMute = null;

    /**
     * Progress dialog supplied by the caller rather than created in onPreExecute; it is dismissed
     * at the end of onPostExecute whichever branch runs.
     */
    private ProgressDialog myPd_ring = null;

    public NwsStatusTask(WeatherFragment fragment, TextView textViewRadioStatus, ImageView imageSystemStatus, ImageView imageNwsAlerts, TextView textViewSameAlert, TextView textViewFrequency, TextView textViewRssi, TextView textViewSnr, ListView listViewAlerts, TextView textViewAlerts, Button btnRadioScan, Button btnRadioToggle, Button btnRadioMute, ProgressDialog myPd_ring) {
        this.fragment = fragment;
        this.textViewRadioStatus = textViewRadioStatus;
        this.imageSystemStatus = imageSystemStatus;
        this.textViewSameAlert = textViewSameAlert;
        this.textViewFrequency = textViewFrequency;
        this.textViewRssi = textViewRssi;
        this.textViewSnr = textViewSnr;
        this.listViewAlerts = listViewAlerts;
        this.imageNwsAlerts = imageNwsAlerts;
        this.textViewAlerts = textViewAlerts;
        this.btnRadioScan = btnRadioScan;
        this.btnRadioToggle = btnRadioToggle;
        this.btnRadioMute = btnRadioMute;
        this.myPd_ring = myPd_ring;

        // The caller may pass null here; when a dialog is given, touches outside it no longer
        // dismiss it, so it stays up until the task finishes.
        if (this.myPd_ring != null) {
            this.myPd_ring.setCanceledOnTouchOutside(false);
        }
    }

    protected String doInBackground(String... args) {
        HashMap<String, String> pairs = new HashMap<>();
        pairs.put("q", "getNwsAlerts");

        String response = downloadData("", pairs);
        // A null reply means the download failed; mapping it to an empty string sends
        // onPostExecute to the offline branch, since an empty string cannot start with "ON,".
        if(response == null) {
            response = "";
        }
        return response.trim();
    }

    @Override
    protected void onPreExecute() {
    }

    protected void onPostExecute(String result) {
        // String.split takes a regular expression, in which '|' means alternation, so the record
        // separator is swapped for '~' before splitting on it below.
        String data = result.replace('|','~');

        // An online reply is comma-separated: index 1 is frequency, 2 RSSI, 3 SNR, 4 the mute
        // flag, then alert records from index 5 on.
        if (data.startsWith("ON,")) {
            btnRadioScan.setEnabled(true);
            btnRadioMute.setEnabled(true);
            btnRadioToggle.setText("Turn Off");
            textViewRadioStatus.setText("Online");
            imageSystemStatus.setImageResource(R.drawable.dot_green);

            ArrayList<NwsEvent> events = new ArrayList<>();
            String[] tokens = data.split(",");

            String frequency = tokens[1];
            // A frequency sent without a dot gets one after its third character, e.g. "162550"
            // becomes "162.550".
            if(!frequency.contains(".")) {
                frequency = frequency.substring(0, 3) + "." + frequency.substring(3, frequency.length());
            }
            String rssi = tokens[2];
            String snr = tokens[3];
            textViewFrequency.setText(frequency);
            textViewRssi.setText(rssi);
            textViewSnr.setText(snr);

            // Only the exact value "1" counts as muted; the button then offers the opposite
            // action.
            boolean isMuted = tokens[4].equals("1");
            btnRadioMute.setText(isMuted ? "Unmute" : "Mute");

            boolean foundEvent = false;

            // Empty tokens and tokens holding no '~' are skipped; e.g. "AB|CD|30|123|1500" arrives
            // here as "AB~CD~30~123~1500" and gives originator AB, event CD, 30 minutes, day 123,
            // time 1500.
            for (int x=5; x<tokens.length; x++) {
                if(tokens[x].length() > 0 && tokens[x].contains("~")) {
                    String[] subTokens = tokens[x].split("~");
                    String originator = subTokens[0];
                    String eventName = subTokens[1];
                    int durationMinutes = Integer.parseInt(subTokens[2]);
                    int day = Integer.parseInt(subTokens[3]);
                    int time = Integer.parseInt(subTokens[4]);
                    foundEvent = true;

                    NwsEvent event = new NwsEvent();
                    event.setOriginator(originator);
                    event.setEventName(eventName);
                    event.setDuration(durationMinutes);
                    event.setDay(day);
                    event.setTime(time);

                    events.add(event);
                }
            }
            // The adapter needs a Context, and getActivity returns null once the fragment is
            // detached; in that case the list and alert texts are left unchanged.
            if(fragment.getActivity() != null) {
                WeatherAlertAdapter adapter = new WeatherAlertAdapter(fragment.getActivity(), events);
                listViewAlerts.setAdapter(adapter);

                if (!foundEvent) {
                    textViewAlerts.setText("No Alerts Detected");
                    imageNwsAlerts.setImageResource(R.drawable.normal);
                    textViewSameAlert.setText("No alerts reported from the National Weather Service.");
                }
                else {
                    // One event gives "1 Active Alert", two give "2 Active Alerts".
                    textViewAlerts.setText(events.size() + " Active Alert" + (events.size() != 1 ? "s" : "") + "");
                    imageNwsAlerts.setImageResource(R.drawable.warning);
                    textViewSameAlert.setText("The following alerts are available in your area.");
                }
            }
        }
        else { // offline
            // Placeholders shown whenever the reply does not begin with "ON,", including the empty
            // reply left by a failed download.
            textViewFrequency.setText("000.000");
            textViewRssi.setText("0");
            textViewSnr.setText("0");
            textViewSameAlert.setText("The weather receiver is not currently online.");

            btnRadioScan.setEnabled(false);
            btnRadioMute.setEnabled(false);
            btnRadioToggle.setText("Turn On");
            textViewAlerts.setText("Offline");
            textViewRadioStatus.setText("Offline");
            imageNwsAlerts.setImageResource(R.drawable.error);
            imageSystemStatus.setImageResource(R.drawable.dot_red);

            // An empty adapter clears alerts left in the list from an earlier online reply.
            if(fragment.getActivity() != null) {
                ArrayList<NwsEvent> events = new ArrayList<>();
                WeatherAlertAdapter adapter = new WeatherAlertAdapter(fragment.getActivity(), events);
                listViewAlerts.setAdapter(adapter);
            }
        }

        if(myPd_ring.isShowing()) {
            myPd_ring.dismiss();
        }
    }

    private String downloadData(String url, HashMap<String, String> pairs) {
        NetworkUtils networkUtils = new NetworkUtils();
        return networkUtils.downloadArduinoData(url, fragment.getActivity(), pairs);
    }
}
