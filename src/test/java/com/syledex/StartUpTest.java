package com.syledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.support.v4.app.Fragment;
import android.view.View;

import com.syledex.content.CameraFragment;
import com.syledex.content.SecurityFragment;
import com.syledex.content.SecuritySensorsFragment;
import com.syledex.utilities.Installation;
import com.syledex.utilities.Persistence;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.StandIn;

public class StartUpTest extends StartUpTestCase {
    private static final String ACCOUNT_SETUP = "Account needs to be setup. Please log into your system from a web browser for configuration.";

    /** An install the device does not know is asked for the access key; unpaid, the app stops there. */
    @Test
    public void unknownInstallAuthenticatesThenUnpaidAccountIsInactive() {
        // The device is not told of this install, so the app asks for the access key.
        saveNetworkSettings();
        startApp();

        // Progress dialogs can come and go first, so this waits for the title.
        waitFor(() -> latestDialog() != null && "Authenticate Device".equals(titleOf(latestDialog())));
        AlertDialog dialog = latestDialog();
        type(dialog.findViewById(R.id.dialog_txt_accesskey), StandIn.device().accessKey);
        click(dialog.findViewById(R.id.dialog_btn_access_key));

        waitFor(() -> textOf(activity.findViewById(android.R.id.content)).contains("account is not active"));
        // A correct key authorises the install even though the account is unpaid.
        assertTrue(StandIn.device().authorised.containsKey(Installation.id(activity)));
        assertEquals("N", new com.syledex.utilities.Persistence().getSavedValue("accountActive", activity));
    }

    /** Test with the device's address saves the settings (the port as checked) and signs in. */
    @Test
    public void networkDialogTestSavesSettingsAndSignsIn() {
        // No network settings are saved, so the app opens with Setup Network.
        StandIn.device().authorise(Installation.id(context()), "Robolectric");
        StandIn.setPaid(true);
        startApp();

        AlertDialog dialog = latestDialog();
        assertEquals("Setup Network", titleOf(dialog));
        // Status is offered only once settings have been saved.
        assertEquals(View.GONE, dialog.findViewById(R.id.dialog_btn_network_status).getVisibility());
        // Leaving the app and returning keeps this one dialog.
        leaveAndReturn();
        // Returning to the app shows the same dialog instance and does not open a second one.
        assertEquals(dialog, latestDialog());
        String port = Integer.toString(StandIn.devicePort());
        type(dialog.findViewById(R.id.dialog_txt_ip), "127.0.0.1");
        // The port is typed with a trailing space; it is saved without it.
        type(dialog.findViewById(R.id.dialog_txt_port), port + " ");
        type(dialog.findViewById(R.id.dialog_txt_dns), "127.0.0.1");
        click(dialog.findViewById(R.id.dialog_btn_network_test));

        waitFor(() -> contentFragment() instanceof SecurityFragment);
        assertEquals(port, saved("port"));
        assertEquals("127.0.0.1", saved("ipAddress"));
        assertEquals("127.0.0.1", saved("dns"));

        // The next start pings the saved settings and opens the start screen again.
        startApp();
        waitFor(() -> contentFragment() instanceof SecurityFragment);
    }

    /** Each input check of the Setup Network and Authenticate Device dialogs; Exit closes the app. */
    @Test
    public void networkAndAccessKeyDialogsCheckTheirInputs() {
        // With no settings saved, the first dialog is Setup Network.
        startApp();
        click(latestDialog().findViewById(R.id.dialog_btn_network_exit));
        assertTrue(activity.isFinishing());

        startApp();
        AlertDialog network = latestDialog();
        // Each row is the local address, port, remote address, and expected message; the order
        // follows the checks: local address, remote address, blank port, zero port, non-numeric
        // port.
        String[][] steps = {
                { "", "", "", "Local Address entry is required." },
                { "127.0.0.1", "", "", "Remote Address entry is required." },
                { "127.0.0.1", " ", "127.0.0.1", "Port is required." },
                { "127.0.0.1", "0", "127.0.0.1", "Invalid port entered." },
                { "127.0.0.1", "80a", "127.0.0.1", "Invalid port entered." } };
        for (String[] step : steps) {
            type(network.findViewById(R.id.dialog_txt_ip), step[0]);
            type(network.findViewById(R.id.dialog_txt_port), step[1]);
            type(network.findViewById(R.id.dialog_txt_dns), step[2]);
            click(network.findViewById(R.id.dialog_btn_network_test));
            assertTrue(step[3], showing(step[3]) != null);
            // Dismissed, so that the next step cannot find this message still showing.
            showing(step[3]).dismiss();
            // Nothing is saved while any check fails.
            assertEquals("", saved("ipAddress"));
        }

        // A valid entry reaches the device, which does not know this install yet.
        type(network.findViewById(R.id.dialog_txt_port), Integer.toString(StandIn.devicePort()));
        click(network.findViewById(R.id.dialog_btn_network_test));
        AlertDialog access = waitForDialog("Authenticate Device");
        // A key of only spaces counts as empty.
        type(access.findViewById(R.id.dialog_txt_accesskey), "   ");
        click(access.findViewById(R.id.dialog_btn_access_key));
        assertTrue(showing("Please enter your access key.") != null);
        assertFalse(StandIn.device().authorised.containsKey(Installation.id(activity)));

        click(access.findViewById(R.id.dialog_btn_access_key_exit));
        assertTrue(activity.isFinishing());
    }

    /**
     * Paid, the UI is built and the saved start screen opens; the admin flag, the web install id
     * and the PIN-to-arm rule come from the cloud and the device.
     */
    @Test
    public void paidAccountOpensTheSavedStartScreen() {
        // With the device needing no PIN to arm, "reqPinToArm" should end up "0".
        StandIn.device().pinToArm = false;
        Object[][] screens = {
                { "1", SecurityFragment.class, "System Status" },
                { "2", SecuritySensorsFragment.class, "Security Sensors" },
                { "3", CameraFragment.class, "Security Cameras" },
                { "4", SecuritySensorsFragment.class, "Devices" } };
        // Each startSignedIn closes the previous app and starts it again on the saved start
        // screen.
        for (Object[] screen : screens) {
            new Persistence().save("startScreen", (String) screen[0], context());
            startSignedIn();
            Fragment shown = contentFragment();
            assertEquals(screen[1], shown.getClass());
            // The title is set after the fragment shows, so it is waited for.
            waitFor(() -> screen[2].equals(String.valueOf(activity.getSupportActionBar().getTitle())));
        }
        assertEquals(StandIn.device().accountId, saved("accountID"));
        assertEquals("Y", saved("accountActive"));
        assertEquals("N", saved("isAdmin"));
        assertEquals(StandIn.device().webIid, saved("web_iid"));
        // The PIN rule arrives after the start screen opens.
        waitFor(() -> "0".equals(saved("reqPinToArm")));
    }

    /** A device that reports no account id of 36 characters asks for the account's setup. */
    @Test
    public void deviceWithoutAccountIdShowsAccountSetupMessage() {
        startSignedIn();
        // Cleared after the first start, so only the next start sees the empty id.
        StandIn.device().accountId = "";

        startApp();
        waitFor(() -> showing(ACCOUNT_SETUP) != null);
        assertEquals("", saved("accountID"));
    }

    /** Newer firmware in the cloud than on the device is reported once a day. */
    @Test
    public void dailyFirmwareCheckReportsNewerFirmware() {
        startSignedIn();
        AlertDialog dialog = waitForDialog("Firmware Update Available");
        // textOf ends with a newline, hence the trim.
        assertEquals("4.12", textOf(dialog.findViewById(R.id.textview_installed_firmware)).trim());
        assertEquals("4.13", textOf(dialog.findViewById(R.id.textview_current_firmware)).trim());
        dialog.dismiss();

        // Checked 23 hours ago: the next start does not check again.
        Calendar checked = Calendar.getInstance();
        // Twenty-three hours is less than a day, so no check is due.
        checked.add(Calendar.HOUR_OF_DAY, -23);
        // Saved as year, month, day, hour, minute; Calendar.MONTH counts January as 0.
        String lastCheck = checked.get(Calendar.YEAR) + "," + checked.get(Calendar.MONTH) + "," + checked.get(Calendar.DAY_OF_MONTH)
                + "," + checked.get(Calendar.HOUR_OF_DAY) + "," + checked.get(Calendar.MINUTE);
        new Persistence().save("lastFirmwareCheck", lastCheck, context());
        startSignedIn();
        // An unchanged value shows that no check ran and stored a new time.
        assertEquals(lastCheck, saved("lastFirmwareCheck"));
    }

    /** A connectivity change decides local or remote access: off Wi-Fi remote, on the known Wi-Fi local. */
    @Test
    public void connectivityChangeDecidesLocalAccess() {
        saveNetworkSettings();
        Context context = context();
        Persistence persistence = new Persistence();
        persistence.save("isLocalAuthenticated", "Y", context);
        // The known network's name is saved with its quotes.
        persistence.save("MySSID", "\"HomeNet\"", context);

        // No network is active yet, so the broadcast finds the phone off Wi-Fi.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("N", saved("isLocalAuthenticated"));

        joinWifi("HomeNet");
        // Deciding local access takes a request, so this waits for it.
        waitFor(() -> "Y".equals(saved("isLocalAuthenticated")));
    }

    /** On a Wi-Fi network other than the saved one, the device's name is looked up, and access is remote. */
    @Test
    public void otherWifiNetworkGivesRemoteAccess() {
        saveNetworkSettings();
        new Persistence().save("isLocalAuthenticated", "Y", context());
        new Persistence().save("MySSID", "\"HomeNet\"", context());
        joinWifi("CafeNet");
        waitFor(() -> "N".equals(saved("isLocalAuthenticated")));
    }

    /** The phone joins this Wi-Fi network, and the connectivity change is broadcast. */
    private static void joinWifi(String ssid) {
        Context context = context();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network with subtype 0 that is available.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID(ssid);
        shadowOf((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
    }
}
