/*
 * Tests the Security settings screen end to end under Robolectric: changing the access key,
 * changing the PIN and the PIN-to-arm choice, and renaming and removing authorised devices, all
 * driven through the screen's three tabs. Each test calls openSecurity, which signs in, opens the
 * drawer's Security entry, selects a tab and idles until the tab is shown. The test then types
 * into fields, clicks save and waits for a toast or for the latest dialog. Afterwards it reads the
 * StandIn device's fields to confirm what reached the device. The tests expect the device to start
 * with access key HOME-4821 and PIN 1234, and invalid or failed saves must leave both unchanged.
 */
package com.syledex.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;

import com.syledex.JobTestCase;
import com.syledex.R;
import com.syledex.utilities.Installation;
import com.syledex.utilities.Persistence;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/**
 * The UI helpers used here (startApp, type, click, waitFor, latestDialog, textOf, titleOf,
 * messageOf, idle) are inherited from JobTestCase, since none is declared or statically imported
 * in this class.
 */
public class SecuritySettingsJobsTest extends JobTestCase {

    /**
     * Shown as the alert message when the PIN save or the devices tab cannot reach the device; the
     * failed access key save is instead matched on the message "Error Communicating with Network".
     */
    private static final String NETWORK_ERROR = "There was an error communicating with your security network. Please check all connections and try again.";

    /** A new access key is saved; a phone that signs in later needs it, the old one is refused. */
    @Test
    public void accessKeyIsChanged() {
        View root = openSecurity(0);
        type(root.findViewById(R.id.txtbx_accesskey), "NEW-7713");
        type(root.findViewById(R.id.txtbx_accesskey_confirm), "NEW-7713");
        click(root.findViewById(R.id.btn_securitysettings_save));
        waitFor(() -> "New access key successfully saved.".equals(ShadowToast.getTextOfLatestToast()));
        // A successful save empties the key field; trim ignores any whitespace left in the field's
        // text.
        assertEquals("", textOf(root.findViewById(R.id.txtbx_accesskey)).trim());

        // This phone's installation id is its key in the device's authorised map; removing it
        // makes the restarted app ask for the access key again.
        String iid = Installation.id(context());
        StandIn.device().authorised.remove(iid);
        startApp();
        // The first pass offers the old key, HOME-4821, which must now be refused, so the
        // Authenticate Device dialog shows again; the second pass offers NEW-7713, which is
        // accepted.
        for (String key : new String[] { "HOME-4821", "NEW-7713" }) {
            waitFor(() -> latestDialog().isShowing() && "Authenticate Device".equals(titleOf(latestDialog())));
            AlertDialog dialog = latestDialog();
            // Checked on both passes: after the old key was tried, the phone is still not
            // authorised when the dialog comes back.
            assertFalse(StandIn.device().authorised.containsKey(iid));
            type(dialog.findViewById(R.id.dialog_txt_accesskey), key);
            click(dialog.findViewById(R.id.dialog_btn_access_key));
            // Waiting for the dialog to close stops the next pass's wait from matching the dialog
            // that was just answered.
            waitFor(() -> !dialog.isShowing());
        }
        // Authorisation reaches the device asynchronously, so this waits instead of asserting
        // right away.
        waitFor(() -> StandIn.device().authorised.containsKey(iid));
    }

    /** A new PIN and the PIN-to-arm rule are saved; a wrong existing PIN is refused. */
    @Test
    public void pinAndPinToArmAreChanged() {
        View root = openSecurity(1);
        type(root.findViewById(R.id.txtbx_pin), "8642");
        type(root.findViewById(R.id.txtbx_pinConfirm), "8642");
        // The existing PIN 9999 is wrong, because the device holds 1234, so the save must stop
        // with an alert and leave the PIN unchanged.
        type(root.findViewById(R.id.txtbx_pinExisting), "9999");
        click(root.findViewById(R.id.radioPinToArmNo));
        click(root.findViewById(R.id.btn_securitysettings_save));
        waitFor(() -> latestDialog() != null && "Incorrect existing PIN entered.".equals(messageOf(latestDialog())));
        assertEquals("1234", StandIn.device().pin);

        // Only the existing PIN is retyped; the new PIN, its confirmation and the No radio keep
        // the values from the refused attempt.
        type(root.findViewById(R.id.txtbx_pinExisting), "1234");
        click(root.findViewById(R.id.btn_securitysettings_save));
        waitFor(() -> "New PIN successfully saved.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("8642", StandIn.device().pin);
        assertFalse(StandIn.device().pinToArm);
    }

    /** The authorised devices list (web access hidden); a nickname is set and a device removed. */
    @Test
    public void authorisedDevicesAreRenamedAndRemoved() {
        // Adds a second authorised device named Tablet with no nickname, so the list holds two
        // rows and this phone is the second one.
        StandIn.device().authorise("4b1f0d2e-8c7a-4e59-a3d6-9f2b5c8e1a07", "Tablet");
        View root = openSecurity(2);
        ListView list = (ListView) root.findViewById(R.id.listview_authorized_devices);
        // The list fills from the device asynchronously; a count of exactly 2 shows that no row
        // appears beyond the two authorised devices.
        waitFor(() -> list.getAdapter() != null && list.getCount() == 2);
        // Row 1 is this phone, whose device name under Robolectric begins with "Robolectric".
        assertTrue(textOf(row(list, 1)).startsWith("Robolectric\n"));

        tapRow(list, 0);
        // The device dialog's title is the device name while no nickname is set, and the nickname
        // once one is saved (see the later check on "Kitchen Tab").
        assertEquals("Tablet", titleOf(latestDialog()));
        click(latestDialog().findViewById(R.id.dialog_textview_authdevice_nickname));
        AlertDialog nickname = latestDialog();
        type(nickname.findViewById(R.id.dialog_txt_authdev_nickname), "Kitchen Tab");
        click(nickname.findViewById(R.id.btn_authdevice_nickname_save));
        waitFor(() -> "Device nickname successfully saved.".equals(ShadowToast.getTextOfLatestToast()));
        // The nickname appears as the row's second line, under the name.
        assertTrue(textOf(row(list, 0)).startsWith("Tablet\nKitchen Tab\n"));
        assertEquals("Kitchen Tab", StandIn.device().authorised.get("4b1f0d2e-8c7a-4e59-a3d6-9f2b5c8e1a07").nickname);

        tapRow(list, 0);
        assertEquals("Kitchen Tab", titleOf(latestDialog()));
        // Removing takes two clicks: the remove entry in the device dialog, then OK in its
        // confirmation.
        click(latestDialog().findViewById(R.id.dialog_textview_authdevice_remove));
        click(latestDialog().findViewById(R.id.btn_authdevice_remove_ok));
        waitFor(() -> "Device successfully removed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, list.getCount());
        assertFalse(StandIn.device().authorised.containsKey("4b1f0d2e-8c7a-4e59-a3d6-9f2b5c8e1a07"));
    }

    /** The access key, PIN and nickname checks, each with its message; nothing reaches the device. */
    @Test
    public void settingsRefuseInvalidInput() {
        View root = openSecurity(0);
        // Five key and confirmation pairs, in order: both empty, mismatched, and matching keys
        // containing an underscore, a space and a percent sign.
        String[][] keys = { { "", "" }, { "KEY-1", "KEY-2" }, { "KEY_1", "KEY_1" }, { "KEY 1", "KEY 1" }, { "KEY%1", "KEY%1" } };
        String[] keyMessages = { "Please enter a new access key.", "The access keys entered do not match.",
                "Invalid character entered. The following characters are not allowed: _ ~ & , ? [_] %" };
        for (int i = 0; i < keys.length; i++) {
            type(root.findViewById(R.id.txtbx_accesskey), keys[i][0]);
            type(root.findViewById(R.id.txtbx_accesskey_confirm), keys[i][1]);
            click(root.findViewById(R.id.btn_securitysettings_save));
            // Math.min folds pairs 2 to 4 onto the single invalid-character message; for example i
            // = 3 ("KEY 1") reads keyMessages[2].
            assertEquals(keyMessages[Math.min(i, 2)], messageOf(latestDialog()));
        }

        ((TabLayout) root.findViewById(R.id.security_settings_tabs)).getTabAt(1).select();
        // Each triple is the new PIN, the confirmation and the existing PIN, and each row cures
        // the previous row's error, so the alerts show the order of the checks; the last row has a
        // well-formed existing PIN and is stopped only because no PIN-to-arm radio was chosen in
        // this test.
        String[][] pins = { { "", "", "" }, { "1111", "", "" }, { "111", "111", "" }, { "1111", "2222", "" },
                { "1111", "1111", "" }, { "1111", "1111", "12" }, { "1111", "1111", "1234" } };
        String[] pinMessages = { "Please enter a new PIN.", "Please confirm your PIN.", "The PIN must be 4 digits.",
                "The PINs do not match.", "Please enter your existing PIN.", "The PIN must be 4 digits.",
                "Please select if you would like to require a PIN when arming your system." };
        for (int i = 0; i < pins.length; i++) {
            type(root.findViewById(R.id.txtbx_pin), pins[i][0]);
            type(root.findViewById(R.id.txtbx_pinConfirm), pins[i][1]);
            type(root.findViewById(R.id.txtbx_pinExisting), pins[i][2]);
            click(root.findViewById(R.id.btn_securitysettings_save));
            assertEquals(pinMessages[i], messageOf(latestDialog()));
        }

        ((TabLayout) root.findViewById(R.id.security_settings_tabs)).getTabAt(2).select();
        ListView list = (ListView) root.findViewById(R.id.listview_authorized_devices);
        waitFor(() -> list.getAdapter() != null && list.getCount() == 1);
        tapRow(list, 0);
        click(latestDialog().findViewById(R.id.dialog_textview_authdevice_nickname));
        AlertDialog nickname = latestDialog();
        // Two names with a refused character, then "A much longer name", which has 18 characters
        // against the limit of 15.
        String[] names = { "Bob's ^ phone", "Phone|2", "A much longer name" };
        String[] nameMessages = { "Invalid character entered. The following characters are not allowed: & ^ , ? ~ |",
                "Invalid character entered. The following characters are not allowed: & ^ , ? ~ |", "The nickname may not exceed 15 characters." };
        for (int i = 0; i < names.length; i++) {
            type(nickname.findViewById(R.id.dialog_txt_authdev_nickname), names[i]);
            click(nickname.findViewById(R.id.btn_authdevice_nickname_save));
            assertEquals(nameMessages[i], messageOf(latestDialog()));
        }
        // Lets any pending work finish before checking that no refused input changed the device.
        idle();
        assertEquals("HOME-4821", StandIn.device().accessKey);
        assertEquals("1234", StandIn.device().pin);
        // This phone's nickname is still empty, so none of the three refused names was saved.
        assertEquals("", StandIn.device().authorised.get(Installation.id(context())).nickname);
    }

    /** A device that cannot be reached: each save, and the devices list, report the network error. */
    @Test
    public void unreachableDeviceIsReported() {
        View root = openSecurity(0);
        // Runs after the screen is open and points the saved "port" setting at 1; the test relies
        // on requests to that port failing.
        new Persistence().save("port", "1", context());
        type(root.findViewById(R.id.txtbx_accesskey), "NEW-7713");
        type(root.findViewById(R.id.txtbx_accesskey_confirm), "NEW-7713");
        click(root.findViewById(R.id.btn_securitysettings_save));
        // The failed access key save reports the message "Error Communicating with Network", while
        // the PIN save and the devices list use NETWORK_ERROR.
        waitFor(() -> "Error Communicating with Network".equals(messageOf(latestDialog())));

        ((TabLayout) root.findViewById(R.id.security_settings_tabs)).getTabAt(1).select();
        type(root.findViewById(R.id.txtbx_pin), "8642");
        type(root.findViewById(R.id.txtbx_pinConfirm), "8642");
        type(root.findViewById(R.id.txtbx_pinExisting), "1234");
        // A PIN-to-arm choice is required before the save is attempted, so without this click
        // validation would stop the save before any request is sent.
        click(root.findViewById(R.id.radioPinToArmYes));
        click(root.findViewById(R.id.btn_securitysettings_save));
        waitFor(() -> NETWORK_ERROR.equals(messageOf(latestDialog())));

        ((TabLayout) root.findViewById(R.id.security_settings_tabs)).getTabAt(2).select();
        // Selecting the devices tab starts a load, and that load fails with a titled network
        // alert.
        waitFor(() -> "Error Communicating with Network".equals(titleOf(latestDialog())));
        assertEquals(NETWORK_ERROR, messageOf(latestDialog()));
        // Neither failed save changed the device's access key or PIN.
        assertEquals("HOME-4821 1234", StandIn.device().accessKey + " " + StandIn.device().pin);
    }

    /* ------------------------------------------------------------------------------------------ */

    /** Opens Security from the drawer at the given tab (0 Access Key, 1 PIN, 2 Devices). */
    private View openSecurity(int tab) {
        startSignedIn();
        openDrawerItem("Security");
        View root = contentFragment().getView();
        ((TabLayout) root.findViewById(R.id.security_settings_tabs)).getTabAt(tab).select();
        // Lets the tab's content settle before the caller looks up its views.
        idle();
        return root;
    }

}
