/*
 * Drives the keypad dialog the app opens when a poll finds a device alarm, raised by a sensor
 * change or directly: masked digits, Back and Clear, the right and a wrong PIN, and Exit. Every
 * test signs in, causes the alarm, then waits for the dialog before reading its TextViews or
 * pressing keys by view id.
 */
package com.syledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.TextView;

import org.junit.Test;

import standin.StandIn;

/** The alarm poller and its keypad dialog. */
public class AlarmTest extends StartUpTestCase {

    /** A door alarm opens the keypad; digits are masked, Back and Clear work; the PIN clears it. */
    @Test
    public void doorAlarmIsClearedWithTheDevicePin() {
        startSignedIn();
        // Armed before the door sensor S1001 changes to 1; the water sensor case below changes
        // S1004 without arming.
        StandIn.device().armed = true;
        StandIn.device().setSensorState("S1001", 1);

        AlertDialog alarm = waitForAlarm();
        assertEquals("A door has been opened: Front Door", text(alarm, R.id.textViewWarning));
        press(alarm, R.id.btnKeyPad9, R.id.btnKeyPad9);
        assertEquals("* *", text(alarm, R.id.textViewPassword));
        press(alarm, R.id.btnKeyPadBack);
        assertEquals("*", text(alarm, R.id.textViewPassword));
        press(alarm, R.id.btnKeyPadClear);
        assertEquals("", text(alarm, R.id.textViewPassword));
        // Five digits are pressed yet only four masks show, so the fifth press adds nothing to the
        // display; the positive button below still clears the alarm with this entry.
        press(alarm, R.id.btnKeyPad1, R.id.btnKeyPad2, R.id.btnKeyPad3, R.id.btnKeyPad4, R.id.btnKeyPad5);
        assertEquals("* * * *", text(alarm, R.id.textViewPassword));

        click(alarm.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> !alarm.isShowing());
        assertNull(StandIn.device().alarm);
    }

    /** A weather alert names its originator and event; a wrong PIN is refused. */
    @Test
    public void weatherAlertRefusesAWrongPin() {
        startSignedIn();
        StandIn.device().raiseAlarm(200, "30,1,1415", "TOR-WXR");

        AlertDialog alarm = waitForAlarm();
        String warning = text(alarm, R.id.textViewWarning);
        // Only the start is compared, leaving the text after "until" unchecked.
        assertTrue(warning, warning.startsWith("The National Weather Service has issued a TORNADO WARNING for your location until "));
        press(alarm, R.id.btnKeyPad4, R.id.btnKeyPad3, R.id.btnKeyPad2, R.id.btnKeyPad1);
        click(alarm.getButton(DialogInterface.BUTTON_POSITIVE));

        waitForDialog("Invalid PIN entered.");
        // The refused PIN leaves the device's alarm set.
        assertNotNull(StandIn.device().alarm);
    }

    /** Exit on the alarm keypad closes the app. */
    @Test
    public void alarmExitClosesTheApp() {
        startSignedIn();
        StandIn.device().setSensorState("S1004", 1);

        AlertDialog alarm = waitForAlarm();
        assertEquals("A water warning has been detected: Water Heater", text(alarm, R.id.textViewWarning));
        click(alarm.getButton(DialogInterface.BUTTON_NEGATIVE));
        assertFalse(alarm.isShowing());
        assertTrue(activity.isFinishing());
    }

    /** Waits for the next poll to open the alarm keypad. */
    private static AlertDialog waitForAlarm() {
        // Polls the dialog lookup until it finds one, then looks it up again to return it.
        waitFor(() -> alarmShowing() != null);
        return alarmShowing();
    }

    /**
     * Clicks each key in the given order; click idles the main looper after every press.
     */
    private static void press(AlertDialog dialog, int... keys) {
        for (int key : keys) {
            click(dialog.findViewById(key));
        }
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
