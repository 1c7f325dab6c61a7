/*
 * Exercises the Notifications screen: the default alerts tab, loaded from and saved to the
 * simulated device, and the Email/SMS tab, whose lists come from the simulated cloud account.
 * Tests drive the screen with clicks, typing and tab selection, wait on a toast text or a list
 * count to know background work has finished, then check both the rows shown and the addresses
 * stored in the account. openAddresses signs in, selects the second tab and waits until the one
 * SMS row has loaded, which is the starting state every address test builds on. Stored addresses
 * are read back as string arrays by their index in the account's list.
 */
package com.syledex.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.Spinner;

import com.syledex.JobTestCase;
import com.syledex.R;
import com.syledex.utilities.Persistence;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

public class NotificationJobsTest extends JobTestCase {

    /**
     * Must match the dialog text word for word, since the failure test compares the whole message.
     */
    private static final String NETWORK_ERROR = "There was an error communicating with your security network. Please check all connections and try again.";

    /** The default alerts load from the device and a change saves back to it. */
    @Test
    public void defaultAlertsLoadAndSave() {
        startSignedIn();
        openDrawerItem("Notifications");
        View root = contentFragment().getView();
        CheckBox awayEmail = (CheckBox) root.findViewById(R.id.checkbox_away_email);
        // The away e-mail box becomes checked only once the device's alerts have arrived, so this
        // wait marks the end of loading.
        waitFor(awayEmail::isChecked);
        assertFalse(((CheckBox) root.findViewById(R.id.checkbox_emergency_text)).isChecked());
        assertEquals("30", textOf(root.findViewById(R.id.edittext_delay_night)).trim());

        click(root.findViewById(R.id.checkbox_emergency_text));
        type(root.findViewById(R.id.edittext_delay_away), "45");
        click(root.findViewById(R.id.notifications_save));

        waitFor(() -> "Default notifications successfully saved.".equals(ShadowToast.getTextOfLatestToast()));
        // Ticking the emergency text box maps to alerts[0][1] becoming 1 on the device, and the
        // away delay field maps to delays[2].
        assertEquals(1, StandIn.device().alerts[0][1]);
        assertEquals(45, StandIn.device().delays[2]);
    }

    /** The address lists load from the cloud; a new e-mail address is added, then edited. */
    @Test
    public void addressListsLoadAndEmailIsAddedAndEdited() {
        View root = openAddresses();
        // Each row's text is its views joined with a trailing newline, so an e-mail row ends in
        // one line break and an SMS row shows the formatted number then the carrier.
        assertEquals("alex.morgan@example.com\n", textOf(row(root, R.id.listviewEmail, 0)));
        assertEquals("(512) 555-0100\nT-Mobile\n", textOf(row(root, R.id.listviewSMS, 0)));

        click(root.findViewById(R.id.fab_email_sms_add));
        AlertDialog dialog = latestDialog();
        assertEquals("New Email Address", titleOf(dialog));
        type(dialog.findViewById(R.id.dialog_txt_editemail), "new.person@example.org");
        click(dialog.findViewById(R.id.btn_editemail_save));
        waitFor(() -> "Address successfully updated.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(dialog.isShowing());
        assertEquals("new.person@example.org\n", textOf(row(root, R.id.listviewEmail, 1)));
        // The new address lands at index 2 of the account's list, after the existing e-mail and
        // SMS entries; column 1 holds the address and column 2 holds -1 for an e-mail.
        assertEquals("new.person@example.org -1", cloudAddress(2)[1] + " " + cloudAddress(2)[2]);

        tapRow(root, R.id.listviewEmail, 1);
        // Tapping a row opens a menu dialog; its edit entry opens the edit dialog, which becomes
        // the latest dialog.
        click(latestDialog().findViewById(R.id.dialog_textview_notification_edit));
        AlertDialog edit = latestDialog();
        assertEquals("Edit Email Address", titleOf(edit));
        type(edit.findViewById(R.id.dialog_txt_editemail), "new.person@example.net");
        click(edit.findViewById(R.id.btn_editemail_save));
        waitFor(() -> !edit.isShowing());
        assertEquals("new.person@example.net\n", textOf(row(root, R.id.listviewEmail, 1)));
        // The count staying at 2 shows that editing replaced the row instead of adding one.
        assertEquals(2, ((ListView) root.findViewById(R.id.listviewEmail)).getCount());
        assertEquals("new.person@example.net", cloudAddress(2)[1]);
    }

    /** A new SMS number is added with its carrier; the existing one is edited from its menu. */
    @Test
    public void smsNumberIsAddedAndEdited() {
        View root = openAddresses();
        ((TabLayout) root.findViewById(R.id.email_sms_tabs)).getTabAt(1).select();
        click(root.findViewById(R.id.fab_email_sms_add));
        AlertDialog add = latestDialog();
        assertEquals("New SMS Number", titleOf(add));
        type(add.findViewById(R.id.dialog_txt_editsms), "2145550123");
        ((Spinner) add.findViewById(R.id.drpdwn_sms_provider)).setSelection(4);
        click(add.findViewById(R.id.btn_editsms_save));
        waitFor(() -> !add.isShowing());
        assertEquals("(214) 555-0123\nCricket\n", textOf(row(root, R.id.listviewSMS, 1)));
        // Spinner position 4 is shown as "Cricket" and stored as 6 in column 2, so list positions
        // and stored codes differ.
        assertEquals("2145550123 6", cloudAddress(2)[1] + " " + cloudAddress(2)[2]);

        tapRow(root, R.id.listviewSMS, 0);
        click(latestDialog().findViewById(R.id.dialog_textview_notification_edit));
        AlertDialog dialog = latestDialog();
        assertEquals("Edit SMS Number", titleOf(dialog));
        // The edit dialog shows the number as ten bare digits, not in the list's formatted form.
        assertEquals("5125550100", textOf(dialog.findViewById(R.id.dialog_txt_editsms)).trim());
        type(dialog.findViewById(R.id.dialog_txt_editsms), "2145550199");
        ((Spinner) dialog.findViewById(R.id.drpdwn_sms_provider)).setSelection(11);
        click(dialog.findViewById(R.id.btn_editsms_save));
        waitFor(() -> !dialog.isShowing());
        assertEquals("Address successfully updated.", ShadowToast.getTextOfLatestToast());
        assertEquals("(214) 555-0199\nVerizon Wireless\n", textOf(row(root, R.id.listviewSMS, 0)));
        // The pre-existing SMS entry is at index 1 of the cloud list; position 11 is stored as
        // code 2 and shown as "Verizon Wireless".
        assertEquals("2145550199 2", cloudAddress(1)[1] + " " + cloudAddress(1)[2]);
    }

    /** An e-mail address and an SMS number are each removed after the confirmation. */
    @Test
    public void addressesAreRemovedAfterConfirmation() {
        View root = openAddresses();
        tapRow(root, R.id.listviewEmail, 0);
        click(latestDialog().findViewById(R.id.dialog_textview_notification_remove));
        AlertDialog confirm = latestDialog();
        assertEquals("Remove Email Address", titleOf(confirm));
        click(confirm.findViewById(R.id.btn_contact_address_remove_ok));
        waitFor(() -> "Email address successfully removed.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(confirm.isShowing());
        // The list is checked empty only after the success toast, which comes after the cloud call
        // returns.
        assertEquals(0, ((ListView) root.findViewById(R.id.listviewEmail)).getCount());

        ((TabLayout) root.findViewById(R.id.email_sms_tabs)).getTabAt(1).select();
        tapRow(root, R.id.listviewSMS, 0);
        click(latestDialog().findViewById(R.id.dialog_textview_notification_remove));
        assertEquals("Remove SMS Address", titleOf(latestDialog()));
        click(latestDialog().findViewById(R.id.btn_contact_address_remove_ok));
        waitFor(() -> "SMS Number successfully removed.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((ListView) root.findViewById(R.id.listviewSMS)).getCount());
        // Removing both pre-existing entries leaves the account with no addresses at all.
        assertTrue(StandIn.cloud().accounts.get(StandIn.device().accountId).addresses.isEmpty());
    }

    /** The address dialogs refuse an empty or invalid e-mail address and an invalid number. */
    @Test
    public void addressDialogsRefuseInvalidInput() {
        View root = openAddresses();
        click(root.findViewById(R.id.fab_email_sms_add));
        AlertDialog email = latestDialog();
        // Both an empty string and an address without "@" must be refused; the same dialog is
        // reused for each try.
        for (String address : new String[] { "", "no-at-sign.example.com" }) {
            type(email.findViewById(R.id.dialog_txt_editemail), address);
            click(email.findViewById(R.id.btn_editemail_save));
            assertEquals("Invalid email address entered.", shadowOf(latestDialog()).getMessage().toString());
        }
        ((TabLayout) root.findViewById(R.id.email_sms_tabs)).getTabAt(1).select();
        click(root.findViewById(R.id.fab_email_sms_add));
        AlertDialog sms = latestDialog();
        assertEquals("New SMS Number", titleOf(sms));
        // Refused numbers: empty, nine digits, ten digits starting with 0, and ten characters
        // ending in a letter.
        for (String number : new String[] { "", "512555010", "0125550100", "512555010x" }) {
            type(sms.findViewById(R.id.dialog_txt_editsms), number);
            click(sms.findViewById(R.id.btn_editsms_save));
            assertEquals("Invalid SMS number entered.", shadowOf(latestDialog()).getMessage().toString());
        }
        idle();
        // idle() runs any pending work first; the account must still hold just its two original
        // addresses, so no refused input reached the cloud.
        assertEquals(2, StandIn.cloud().accounts.get(StandIn.device().accountId).addresses.size());
    }

    /** Address lists from a cloud that does not know the account: the error is reported, no list shows. */
    @Test
    public void addressServiceFailureIsReported() {
        startSignedIn();
        // Replaces the saved account ID after sign-in, so the address request goes out for an ID
        // other than the signed-in account's.
        new Persistence().save("accountID", "00000000-0000-0000-0000-000000000000", context());
        openDrawerItem("Notifications");
        View root = contentFragment().getView();
        // Waiting for the default alerts first shows that device loading still works; only the
        // cloud address request fails.
        waitFor(() -> ((CheckBox) root.findViewById(R.id.checkbox_away_email)).isChecked());
        ((TabLayout) root.findViewById(R.id.notifications_tabs)).getTabAt(1).select();
        waitFor(() -> latestDialog().isShowing() && NETWORK_ERROR.equals(shadowOf(latestDialog()).getMessage().toString()));
        // No adapter is set, so the failed request leaves the e-mail list without any content.
        assertEquals(null, ((ListView) root.findViewById(R.id.listviewEmail)).getAdapter());
    }

    /* ------------------------------------------------------------------------------------------ */

    /** Opens Notifications, tab Email/SMS, and waits for the lists. */
    private View openAddresses() {
        startSignedIn();
        openDrawerItem("Notifications");
        View root = contentFragment().getView();
        ((TabLayout) root.findViewById(R.id.notifications_tabs)).getTabAt(1).select();
        // The account starts with one SMS number, so a count of 1 means the cloud lists have
        // arrived.
        waitFor(() -> ((ListView) root.findViewById(R.id.listviewSMS)).getCount() == 1);
        return root;
    }

    private static View row(View root, int list, int position) {
        return row((ListView) root.findViewById(list), position);
    }

    private static void tapRow(View root, int list, int position) {
        tapRow((ListView) root.findViewById(list), position);
    }

    private static String[] cloudAddress(int index) {
        // Index into the signed-in account's stored address list; 1 is the existing SMS entry and
        // 2 is the first one added by a test.
        return StandIn.cloud().accounts.get(StandIn.device().accountId).addresses.get(index);
    }
}
