/*
 * Instrumented tests that drive the Security screen through its keypad, arm/disarm and mode
 * buttons, then wait on the status text and check the fields of the device returned by
 * StandIn.device(). Each test signs in with the inherited startSignedIn() and waits for a first
 * status before acting, so the first poll has finished. The view, status and typePin helpers read
 * from the shared activity field.
 */
package com.syledex.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;

import com.syledex.R;

import org.junit.Test;
import androidx.test.platform.app.InstrumentationRegistry;

import standin.StandIn;

public class SecurityJobsTest extends SensorJobTestCase {

    /** The Security screen polls the status; the keypad's PIN arms and disarms the device. */
    @Test
    public void armAndDisarmWithThePin() {
        startSignedIn();
        // Waiting for the first status also waits for the screen to show the keypad, which the
        // next line checks.
        waitFor(() -> status().equals("Status: Ready (Night Mode)"));
        assertEquals(View.VISIBLE, view(R.id.btnKeyPad1).getVisibility());

        typePin("12345");
        // Five digits are typed but four asterisks show, so the field keeps at most four digits.
        assertEquals("* * * *", textOf(view(R.id.textViewPassword)).trim());
        click(view(R.id.btnKeyPadBack));
        click(view(R.id.btnKeyPad4));
        // The entry left after Back and 4 is what arms the device.
        click(view(R.id.btnArmDisarm));
        waitFor(() -> status().equals("Status: Armed (Night Mode)"));
        assertTrue(StandIn.device().armed);
        assertEquals("Disarm", textOf(view(R.id.btnArmDisarm)).trim());
        // A successful arm empties the PIN field, and the button label switches to Disarm.
        assertEquals("", textOf(view(R.id.textViewPassword)).trim());

        typePin("9999");
        click(view(R.id.btnArmDisarm));
        waitForAlert("The PIN you entered was not correct.");
        // A rejected PIN leaves the device armed.
        assertTrue(StandIn.device().armed);

        typePin("1234");
        click(view(R.id.btnArmDisarm));
        waitFor(() -> status().equals("Status: Ready (Night Mode)"));
        assertFalse(StandIn.device().armed);
    }

    /**
     * A door open: the status says not ready, and an arm sent meanwhile is refused by the device;
     * armed at a wall keypad once the door closes, the system can be disarmed here.
     */
    @Test
    public void openDoorStopsArming() {
        startSignedIn();
        waitFor(() -> status().startsWith("Status: Ready"));
        typePin("1234");
        // The door is opened before the click, so the arm request meets an open door and the
        // device refuses it.
        StandIn.device().setSensorState("S1001", 1);
        view(R.id.btnArmDisarm).performClick();
        waitForAlert("Unable to arm system. A door was reported as open and the system is not ready to arm.");
        waitFor(() -> status().equals("Status: Not ready (door open)"));
        assertFalse(view(R.id.btnArmDisarm).isEnabled());
        assertFalse(StandIn.device().armed);

        // Both changes are made in one block that holds the device's lock, so any code holding
        // that same lock sees the door closed and the system armed together.
        synchronized (StandIn.device()) {
            StandIn.device().setSensorState("S1001", 0);
            StandIn.device().armed = true;
        }
        waitFor(() -> status().equals("Status: Armed (Night Mode)"));
        // The Arm/Disarm button comes back enabled once the status is no longer "not ready".
        assertTrue(view(R.id.btnArmDisarm).isEnabled());
    }

    /** Input check of the Arm button, and the Security Mode dialog. */
    @Test
    public void shortPinIsRefusedAndModeChanges() {
        startSignedIn();
        waitFor(() -> status().startsWith("Status: Ready"));
        typePin("12");
        click(view(R.id.btnArmDisarm));
        assertEquals("Invalid PIN", titleOf(latestDialog()));
        assertEquals("Error: PIN must be 4 digits.", messageOf(latestDialog()));
        assertFalse(StandIn.device().armed);

        click(view(R.id.btnSecurityMode));
        assertEquals("Security Mode", titleOf(latestDialog()));
        // Item 2 is Vacation Mode, and the device stores it as mode 2.
        choose(latestDialog(), 2);
        waitFor(() -> status().equals("Status: Ready (Vacation Mode)"));
        assertEquals(2, StandIn.device().mode);
    }

    /** The device lost: the poll tells the network error once and stops. */
    @Test
    public void lostDeviceStopsThePolling() throws Exception {
        startSignedIn();
        waitFor(() -> status().startsWith("Status: Ready"));
        // While offline is set, the next status request fails and raises the network alert.
        StandIn.device().offline = true;
        waitForAlert("There was an error communicating with your security network. Please check all connections and try again.");
        AlertDialog error = latestDialog();
        StandIn.device().offline = false;
        StandIn.device().armed = true;
        // The device comes back online and armed during the sleep; if polling had gone on, the
        // status would read Armed, so the unchanged dialog and status show it stopped.
        Thread.sleep(4500);
        idle();
        assertEquals(error, latestDialog());
        assertEquals("Status: Ready (Night Mode)", status());
    }

    /** A status request that finishes after the user left starts no poll; coming back polls again. */
    @Test
    public void lateStatusAfterLeavingStartsNoPoll() throws Exception {
        startSignedIn();
        waitFor(() -> status().equals("Status: Ready (Night Mode)"));
        // Pausing, resuming and pausing again leaves the status request started by the resume
        // still running after the final pause.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        idle();
        StandIn.device().armed = true;
        Thread.sleep(4500);
        idle();
        assertEquals("Status: Ready (Night Mode)", status());

        // A later resume starts polling again and picks up the armed state.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        waitFor(() -> status().equals("Status: Armed (Night Mode)"));
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private String status() {
        return textOf(view(R.id.textViewStatus)).trim();
    }

    /**
     * Clearing first makes every call start from an empty PIN; each digit is matched to its button
     * by resource name, so '4' finds btnKeyPad4.
     */
    private void typePin(String digits) {
        click(view(R.id.btnKeyPadClear));
        for (char digit : digits.toCharArray()) {
            click(view(activity.getResources().getIdentifier("btnKeyPad" + digit, "id", activity.getPackageName())));
        }
    }
}
