/*
 * Robolectric tests that drive the Weather Alerts screen through the drawer against the device
 * that StandIn.device() returns. openWeather signs in, opens the screen and waits until the radio
 * reports Online, so every test starts from a polled state. Radio buttons and the alert-settings
 * screen send changes to the device, and the tests read the device fields or wait for the next
 * poll to redraw the text. Alert settings are checked through 96 checkboxes found by resource
 * name, one for each pair of alert code and channel.
 */
package com.syledex.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.syledex.JobTestCase;
import com.syledex.R;
import com.syledex.utilities.Persistence;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Device;
import standin.StandIn;

/** Weather jobs, driven from the drawer against the stand-in device. */
public class WeatherJobsTest extends JobTestCase {

    /** The radio's status and the NWS alerts, polled every 2 s. */
    @Test
    public void radioStatusAndAlertsArePolled() {
        openWeather();
        assertEquals("Weather Alerts", activity.getSupportActionBar().getTitle().toString());
        // Frequency, signal strength and signal-to-noise figures come from the device's first
        // poll.
        assertEquals("162.550", text(R.id.textViewFrequency));
        assertEquals("-62", text(R.id.textViewRssi));
        assertEquals("18", text(R.id.textViewSnr));
        assertEquals("Turn Off", text(R.id.btnRadioToggle));
        assertEquals("Mute", text(R.id.btnRadioMute));
        // The count line uses the singular for one alert and the plural for more.
        waitFor(() -> "1 Active Alert".equals(text(R.id.textViewAlerts)));
        ListView alerts = (ListView) activity.findViewById(R.id.listViewAlerts);
        String row = textOf(row(alerts, 0));
        assertTrue(row, row.startsWith("Severe Thunderstorm Watch\nIssued @ "));
        assertTrue(row, row.endsWith("The National Weather Service\n"));

        Device device = StandIn.device();
        synchronized (device) {
            // A copy of the existing alert with its code changed becomes a second alert, which the
            // screen lists as a Tornado Warning.
            device.nwsAlerts.add(device.nwsAlerts.get(0).replace("SVA", "TOR"));
        }
        waitFor(() -> "2 Active Alerts".equals(text(R.id.textViewAlerts)));
        assertTrue(textOf(row(alerts, 1)).startsWith("Tornado Warning\n"));
        synchronized (device) {
            // Clearing the list under the device's lock makes the next poll report no alerts.
            device.nwsAlerts.clear();
        }
        waitFor(() -> "No Alerts Detected".equals(text(R.id.textViewAlerts)));
        assertEquals("No alerts reported from the National Weather Service.", text(R.id.textViewSameAlert));
    }

    /** Scan, Mute/Unmute and Turn Off/On reach the device, and the next poll shows it. */
    @Test
    public void scanMuteAndPowerReachTheDevice() {
        openWeather();
        click(activity.findViewById(R.id.btnRadioScan));
        waitFor(() -> "162.400".equals(text(R.id.textViewFrequency)));
        // The screen shows the frequency with a decimal point while the device holds it as digits
        // only.
        assertEquals("162400", StandIn.device().frequency);

        click(activity.findViewById(R.id.btnRadioMute));
        waitFor(() -> "Unmute".equals(text(R.id.btnRadioMute)));
        assertTrue(StandIn.device().muted);
        click(activity.findViewById(R.id.btnRadioMute));
        waitFor(() -> "Mute".equals(text(R.id.btnRadioMute)));
        assertFalse(StandIn.device().muted);

        click(activity.findViewById(R.id.btnRadioToggle));
        waitFor(() -> "Offline".equals(text(R.id.textViewRadioStatus)));
        assertFalse(StandIn.device().radioOn);
        assertEquals("Turn On", text(R.id.btnRadioToggle));
        assertEquals("The weather receiver is not currently online.", text(R.id.textViewSameAlert));
        // Scan and Mute are disabled while the radio is off.
        assertFalse(activity.findViewById(R.id.btnRadioScan).isEnabled());
        assertFalse(activity.findViewById(R.id.btnRadioMute).isEnabled());
        click(activity.findViewById(R.id.btnRadioToggle));
        waitFor(() -> "Online".equals(text(R.id.textViewRadioStatus)));
        assertTrue(StandIn.device().radioOn);
    }

    /** The 96 checkboxes load from the device, reload on refresh and save back. */
    @Test
    public void alertSettingsLoadAndSave() {
        openWeather();
        shadowOf(activity).clickMenuItem(R.id.action_weather_alerts);
        idle();
        assertTrue(contentFragment() instanceof WeatherAlertSettingFragment);
        // Waits until the settings have loaded from the device: six boxes start checked.
        waitFor(() -> checkedBoxes().size() == 6);
        assertEquals(Arrays.asList("ffw_email", "svr_sms", "svr_email", "tor_siren", "tor_sms", "tor_email"), checkedBoxes());

        synchronized (StandIn.device()) {
            // Each setting is three flags in siren, SMS, email order, so 0,1,0 turns on only the
            // SMS box for this code.
            StandIn.device().weatherAlerts.put("WSW", "0,1,0");
        }
        // Refresh reloads the settings from the device, picking up the change made above.
        shadowOf(activity).clickMenuItem(R.id.weather_settings_refresh);
        waitFor(() -> checkedBoxes().contains("wsw_sms"));

        // Ticking the AVA siren and unticking the TOR siren should save AVA as 1,0,0 and TOR as
        // 0,1,1.
        click(box("weather_ava_siren"));
        click(box("weather_tor_siren"));
        click(activity.findViewById(R.id.btn_weather_save));
        waitFor(() -> contentFragment() instanceof WeatherFragment);
        assertEquals("Weather Settings Successfully Saved", ShadowToast.getTextOfLatestToast());
        // Saving writes every code with a checked box back to the device, including the WSW value
        // loaded on refresh.
        assertEquals("{AVA=1,0,0, FFW=0,0,1, SVR=0,1,1, TOR=0,1,1, WSW=0,1,0}", StandIn.device().weatherAlerts.toString());
    }

    /** Settings that cannot be loaded show the network error and go back. */
    @Test
    public void alertSettingsLoadFailureGoesBack() {
        openWeather();
        // Port 1 does not reach the device, so the settings cannot be loaded.
        new Persistence().save("port", "1", activity);
        shadowOf(activity).clickMenuItem(R.id.action_weather_alerts);
        // The settings screen must give way to the weather screen while an alert with the network
        // error is showing.
        waitFor(() -> contentFragment() instanceof WeatherFragment && ShadowDialog.getShownDialogs().stream().anyMatch(dialog -> dialog.isShowing()
                && "There was an error communicating with your security network. Please check all connections and try again."
                        .equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))));
    }

    /* ------------------------------------------------------------------------------------------ */

    private void openWeather() {
        // Signs in, opens Weather Alerts and waits for the first poll to report the radio Online.
        startSignedIn();
        openDrawerItem("Weather Alerts");
        waitFor(() -> "Online".equals(text(R.id.textViewRadioStatus)));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private View box(String name) {
        // Finds a checkbox by its resource name, such as weather_tor_siren.
        return contentFragment().getView().findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    /** The checked boxes, as code_channel in the screen's order. */
    private List<String> checkedBoxes() {
        List<String> checked = new ArrayList<String>();
        // 32 codes with three channels each give the 96 boxes; the result follows this order,
        // codes first and channels within each.
        for (String code : "ava,avw,bzw,eqw,evi,ffa,ffw,fla,flw,frw,fsw,fzw,hua,huw,hwa,hww,lae,lew,nuw,rhw,rwt,sva,svr,toa,tor,tra,trw,tsa,tsw,vow,wsa,wsw".split(",")) {
            for (String channel : new String[] {"siren", "sms", "email"}) {
                if (((CheckBox) box("weather_" + code + "_" + channel)).isChecked()) {
                    checked.add(code + "_" + channel);
                }
            }
        }
        return checked;
    }
}
