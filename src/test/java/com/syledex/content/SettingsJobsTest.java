/*
 * These Robolectric tests drive the settings screens as a user would, through the SettingsTestCase
 * helpers. Each one signs in, opens one settings entry and presses its buttons. It then checks the
 * result in three places: the dialog, toast or alert shown, the strings Persistence reads back,
 * and what StandIn.device() records. Some tests then relaunch or rebuild MainActivity to show that
 * the saved values apply to the next start.
 */
package com.syledex.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import com.syledex.MainActivity;
import com.syledex.R;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Persistence;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

public class SettingsJobsTest extends SettingsTestCase {

    /**
     * Reads the stored string through a new Persistence on the test context, so the assertions
     * check what was saved rather than what the screen's fields hold.
     */
    private static String saved(String key) {
        return new Persistence().getSavedValue(key, context());
    }

    /** Display options: the start screen and keep-screen-on are saved, and the next start uses them. */
    @Test
    public void displayOptionsSetTheNextStart() {
        startSignedIn();
        openSetting("Display Options");
        click(view(R.id.radioSensors));
        click(view(R.id.radioKeepOnForSleep));
        click(view(R.id.btn_save));

        // dialog blocks until a dialog titled Settings Saved is showing, and its message must
        // match word for word.
        assertEquals("Your setting were successfully saved. Some changes may not take effect until you restart the app.",
                String.valueOf(shadowOf(dialog("Settings Saved")).getMessage()));
        assertTrue(contentFragment() instanceof SettingsFragment);
        // The Sensors radio is stored as "2" and the keep-on-for-sleep radio as "Y". After
        // startApp relaunches, the first screen must be SecuritySensorsFragment and the window
        // must carry FLAG_KEEP_SCREEN_ON.
        assertEquals("2", saved("startScreen"));
        assertEquals("Y", saved("keepScreenOn"));

        startApp();
        waitFor(() -> contentFragment() instanceof SecuritySensorsFragment);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    /** Network settings: saved as typed, and the app restarts on them. */
    @Test
    public void networkSettingsAreSavedAndRestartTheApp() {
        startSignedIn();
        openSetting("Network Settings");
        assertEquals("127.0.0.1", textOf(view(R.id.txtbxIpAddress)).trim());
        type(view(R.id.txtbxIpAddress), "localhost");
        type(view(R.id.txtbxDNS), "localhost");
        click(view(R.id.btn_network_save));

        assertEquals("localhost", saved("ipAddress"));
        assertEquals("localhost", saved("dns"));
        // The port field is never typed into, so the saved port must equal the one StandIn.device
        // reports.
        assertEquals(Integer.toString(StandIn.devicePort()), saved("port"));
        // Saving finishes this activity and queues a MainActivity intent. Building a new activity
        // from that exact intent stands for the restart, and it must land on SecurityFragment.
        assertTrue(activity.isFinishing());
        Intent restart = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), restart.getComponent().getClassName());

        activity = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        waitFor(() -> contentFragment() instanceof SecurityFragment);
    }

    @Test
    public void networkSettingsCheckTheirInput() {
        startSignedIn();
        openSetting("Network Settings");
        // Each row holds the local address, port, remote address and the alert expected. Row two
        // shows that a remote address of one space counts as empty, and both port 0 and "80a" are
        // refused. assertAlert closes each alert so the next row can be typed.
        String[][] cases = {
            {"", "1", "localhost", "Local Address is required."},
            {"localhost", "1", " ", "Remote Address is required."},
            {"localhost", "", "localhost", "Port is required."},
            {"localhost", "0", "localhost", "Invalid port entered."},
            {"localhost", "80a", "localhost", "Invalid port entered."}};
        for (String[] c : cases) {
            type(view(R.id.txtbxIpAddress), c[0]);
            type(view(R.id.txtbxPort), c[1]);
            type(view(R.id.txtbxDNS), c[2]);
            click(view(R.id.btn_network_save));
            assertAlert(c[3]);
        }
        // No invalid case may restart the app or overwrite the stored address.
        assertFalse(activity.isFinishing());
        assertEquals("127.0.0.1", saved("ipAddress"));
    }

    /** Connection timeouts: each value steps within 1 to 30 seconds, and NetworkUtils uses the saved ones. */
    @Test
    public void connectionTimeoutsStayInBoundsAndAreUsed() {
        startSignedIn();
        openSetting("Connection Timeouts");
        // Five presses take local connect down and thirty take local read up, so the labels must
        // stop at 01 and 30 seconds. The values are saved in milliseconds: NetworkUtils returns
        // 1000 for the local flag true, and the read value is stored as "30000".
        for (int i = 0; i < 5; i++) {
            click(view(R.id.imageViewConnectTimeoutLocalMinus));
            click(view(R.id.imageViewReadTimeoutRemotePlus));
        }
        click(view(R.id.imageViewConnectTimeoutRemotePlus));
        for (int i = 0; i < 30; i++) {
            click(view(R.id.imageViewReadTimeoutLocalPlus));
        }
        assertEquals("01 sec.", ((TextView) view(R.id.textViewConnectTimeoutLocal)).getText().toString());
        assertEquals("30 sec.", ((TextView) view(R.id.textViewReadTimeoutLocal)).getText().toString());
        click(view(R.id.btn_save));

        assertEquals("Settings successfully saved.", ShadowToast.getTextOfLatestToast());
        assertTrue(contentFragment() instanceof SettingsFragment);
        assertEquals(1000, new NetworkUtils().getHttpConnectionTimeout(activity, true));
        assertEquals(4000, new NetworkUtils().getHttpConnectionTimeout(activity, false));
        assertEquals("30000", saved("readTimeoutLocal"));
        assertEquals("11000", saved("readTimeoutRemote"));
    }

    @Test
    public void locksScreenOpens() {
        startSignedIn();
        openSetting("Locks");
        assertTrue(contentFragment() instanceof LocksFragment);
        assertEquals("Locks", activity.getSupportActionBar().getTitle().toString());
    }

    /** System reset: the device is sent the reset, and the app closes. */
    @Test
    public void systemResetRestartsTheDeviceAndClosesTheApp() {
        startSignedIn();
        // Restarts are counted first because setup may already have recorded some, and the reset
        // must add exactly one.
        int restarts = StandIn.device().restarts.size();
        openDrawerItem("Settings");
        waitFor(() -> contentFragment() instanceof SettingsFragment);
        clickRow((ListView) view(R.id.settings_list), "System Reset");
        waitFor(() -> activity.isFinishing());
        assertEquals(restarts + 1, StandIn.device().restarts.size());
    }
}
