/*
 * Checks the System Status screen reached from the Setup Network dialog. openStatusScreen makes
 * StandIn's device stop answering so that the dialog appears, lets the device answer again, and
 * then opens the screen. One test reads each status field and then pings an offline device; the
 * other pings a reachable device and expects the normal screens back. field reads label text from
 * whatever fragment is current, so it only works while the status screen is shown.
 */
package com.syledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.TextView;

import com.syledex.content.SecurityFragment;
import com.syledex.content.SecuritySensorsFragment;
import com.syledex.content.StatusFragment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.junit.Test;

import standin.StandIn;

/** The System Status screen from the Setup Network dialog, and its ping test. */
public class StatusTest extends StartUpTestCase {

    /** The device stops answering mid-session, and answers again once the user opens the status screen. */
    private void openStatusScreen() {
        startSignedIn();
        // Going offline before leaving and returning is what makes the app raise the Setup Network
        // dialog.
        StandIn.device().offline = true;
        leaveAndReturn();
        AlertDialog network = waitForDialog("Setup Network");

        // The device is back online before the click, so the screen's first check reports Online
        // and the wait can end.
        StandIn.device().offline = false;
        click(network.findViewById(R.id.dialog_btn_network_status));
        waitFor(() -> contentFragment() instanceof StatusFragment && "Online".equals(field(R.id.status_system_status)));
    }

    @Test
    public void statusScreenShowsTheSystemAndItsPingTest() {
        openStatusScreen();
        assertEquals("1.0", field(R.id.status_app_version));
        assertEquals("4.12", field(R.id.status_system_firmware));
        // The port belongs to StandIn, so the test reads it rather than fixing a number.
        assertEquals("127.0.0.1 (port " + StandIn.devicePort() + ")", field(R.id.status_system_connected_domain));
        assertEquals("Mobile data", field(R.id.status_system_connection_type));
        assertEquals("Android device IP address (IPv4)", field(R.id.status_system_wan_ip_lbl));
        assertEquals("127.0.0.1", field(R.id.status_system_wan_ip));
        assertEquals("127.0.0.1", field(R.id.status_system_reported_ip));
        assertEquals("127.0.0.1", field(R.id.status_system_reported_lan));
        // The restarts the cloud recorded, one a line, at the clock time the cloud gives (UTC).
        String[] restarts = field(R.id.status_system_last_reboot).split(System.getProperty("line.separator"));
        assertEquals(StandIn.device().restarts.size(), restarts.length);
        // Locale.ENGLISH keeps the day and month names fixed, and the UTC zone matches the cloud's
        // clock; startsWith leaves room for text after the time on each line.
        SimpleDateFormat utc = new SimpleDateFormat("EEE, MMM dd, yyyy @ hh:mm aa", Locale.ENGLISH);
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        for (int i = 0; i < restarts.length; i++) {
            assertTrue(restarts[i], restarts[i].startsWith(utc.format(new Date(StandIn.device().restarts.get(i)))));
        }

        // With the device offline again, the ping test must fail and flip the status to Offline.
        StandIn.device().offline = true;
        click(contentFragment().getView().findViewById(R.id.btn_system_status_test));
        waitForDialog("System ping failed.");
        waitFor(() -> "Offline".equals(field(R.id.status_system_status)));
    }

    /** A ping from the status screen that succeeds brings back the start screen and the drawer. */
    @Test
    public void successfulPingRestoresTheMainScreens() {
        openStatusScreen();
        click(contentFragment().getView().findViewById(R.id.btn_system_status_test));
        waitFor(() -> contentFragment() instanceof SecurityFragment);
        openDrawerItem("Security Sensors");
        waitFor(() -> contentFragment() instanceof SecuritySensorsFragment);
    }

    /**
     * Reads a label on the current content fragment; the id must name a TextView there.
     */
    private String field(int id) {
        View screen = contentFragment().getView();
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
