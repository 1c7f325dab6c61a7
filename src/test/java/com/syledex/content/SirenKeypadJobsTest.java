/*
 * These Robolectric tests cover the siren and keypad setup screens. They list what
 * StandIn.device() holds, add, edit, delete and test entries through the editors' dialogs, and
 * then compare both the rows on screen and the device's records. Editors are driven through set:
 * it taps a summary row, waits for that row's dialog, enters the value and presses the dialog's
 * own save button. Validation tests save with missing or refused input and expect a given alert,
 * closing each alert so the next attempt can run. Some tests change the device's sensors, sirens
 * or keypad functions before opening a screen, so the screen loads that changed state.
 */
package com.syledex.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.syledex.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import standin.Device;
import standin.StandIn;

public class SirenKeypadJobsTest extends SettingsTestCase {

    /**
     * Waits until the fragment has a view and the list is visible, and only then casts, so callers
     * never read a list that is still hidden or loading.
     */
    private ListView list(int id) {
        waitFor(() -> contentFragment().getView() != null && view(id).getVisibility() == View.VISIBLE);
        return (ListView) view(id);
    }

    /** Opens a dialog from a row of the screen and picks the spinner entry, or types the text. */
    private void set(int row, String title, int field, String value, int save) {
        // The title passed in must match the dialog that this row opens, or dialog keeps waiting
        // for it.
        click(view(row));
        AlertDialog d = dialog(title);
        // The field's class decides how the value goes in: a Spinner gets the entry with that
        // text, and any other view is typed into.
        if (d.findViewById(field) instanceof Spinner) {
            select((Spinner) d.findViewById(field), value);
        } else {
            type(d.findViewById(field), value);
        }
        // The save button is looked up in the dialog, not the screen, since its id is found
        // through the dialog.
        click(d.findViewById(save));
    }

    /**
     * The description checks of an editor: saved with none, then with each character it refuses
     * (typed in the description dialog); ends with a good description.
     */
    private void checkDescription(int save, String none, String refused, String[] chars, int row, String title, int field, int dialogSave) {
        // Saving with no description must raise the none alert first. Each refused character is
        // then appended to "Side" and must raise the refused alert, which is closed before the
        // next try. The editor is left holding "Side Door" so that the caller's later checks get
        // past the description.
        click(view(save));
        assertAlert(none);
        for (String bad : chars) {
            set(row, title, field, "Side" + bad, dialogSave);
            click(view(save));
            assertAlert(refused);
        }
        set(row, title, field, "Side Door", dialogSave);
    }

    /** Saves the editor and waits for the list screen to show this row text. */
    private void saveAndList(int save, int list, String rows) {
        click(view(save));
        // Saving goes back to the list screen, so this waits for a view that has the list id and
        // whose rows contain the text, not just for any fragment.
        waitFor(() -> contentFragment().getView() != null && view(list) != null && rowsOf((ListView) view(list)).contains(rows));
    }

    private static List<String> sirens() {
        List<String> slots = new ArrayList<String>();
        for (Device.Siren s : StandIn.device().sirens) {
            // Writes each device siren as pin,address,trigger,description in the device's own
            // order, so a test can compare the whole set as one string.
            slots.add(s.pin + "," + s.address + "," + s.trigger + "," + s.description);
        }
        return slots;
    }

    private void openSirens() {
        startSignedIn();
        openSetting("Siren Setup");
    }

    private void addSiren(String description, String pin, String board) {
        click(view(R.id.fab_siren_add));
        waitFor(() -> contentFragment() instanceof SirenEditFragment);
        set(R.id.layout_siren_description, "Siren Description", R.id.edittext_siren_description, description, R.id.btn_siren_description_save);
        set(R.id.layout_siren_pin, "Siren Pin", R.id.drpdwn_siren_pin, pin, R.id.btn_siren_pin_save);
        set(R.id.layout_siren_address, "Siren Controller Board", R.id.drpdwn_siren_address, board, R.id.btn_siren_address_save);
    }

    /** Sirens: the device's list, and a new siren saved with its pin, board and trigger. */
    @Test
    public void sirenListAndAddSiren() {
        openSirens();
        // rowsOf ends every row with a bar. Two sirens are preloaded, both on the master board.
        assertEquals("Hall Siren Pin: 8 (Master Board)|Garage Siren Pin: 9 (Master Board)|", rowsOf(list(R.id.siren_list)));
        addSiren("Porch Siren", "11", "Slave Address 2");
        assertEquals("Add Siren", activity.getSupportActionBar().getTitle().toString());
        set(R.id.layout_siren_hlt, "Siren Relay Trigger", R.id.drpdwn_siren_hlt, "Low Triggered", R.id.btn_siren_hlt_save);
        // Each summary text ends in a newline, which gives one line per field when they are
        // joined.
        assertEquals("Porch Siren\n11\nSlave Address 2\nLow Triggered\n", textOf(view(R.id.textview_siren_description))
                + textOf(view(R.id.textview_siren_pin)) + textOf(view(R.id.textview_siren_address)) + textOf(view(R.id.textview_siren_hlt)));
        saveAndList(R.id.siren_save, R.id.siren_list, "Porch Siren Pin: 11 (Slave Board 2)");
        // Slave Address 2 is stored as address 2 and Low Triggered as trigger 0, while the
        // preloaded master-board sirens hold address 0 and trigger 1. The row shows the board as
        // Slave Board 2.
        assertEquals("[8,0,1,Hall Siren, 9,0,1,Garage Siren, 11,2,0,Porch Siren]", sirens().toString());
    }

    /** A siren edited, another deleted after the warning: its slot is freed, and a new siren still saves. */
    @Test
    public void sirenEditDeleteAndAddAgain() {
        openSirens();
        clickRow(list(R.id.siren_list), "Hall Siren");
        waitFor(() -> contentFragment() instanceof SirenEditFragment);
        set(R.id.layout_siren_description, "Siren Description", R.id.edittext_siren_description, "Hallway Siren", R.id.btn_siren_description_save);
        // Only the description changes, so the row keeps pin 8.
        saveAndList(R.id.siren_save, R.id.siren_list, "Hallway Siren Pin: 8");

        longClickRow(list(R.id.siren_list), "Garage Siren");
        // Deleting takes two dialogs: first the row's menu, titled with the siren's name, then the
        // Delete Siren confirmation.
        click(dialog("Garage Siren").findViewById(R.id.dialog_textview_siren_delete));
        click(dialog("Delete Siren").findViewById(R.id.btn_siren_remove_ok));
        waitFor(() -> rowsOf(list(R.id.siren_list)).equals("Hallway Siren Pin: 8 (Master Board)|"));
        assertEquals("[8,0,1,Hallway Siren]", sirens().toString());

        // Once Garage Siren's slot is freed, Attic Siren saves on pin 5 and is added after the
        // siren that remains.
        addSiren("Attic Siren", "5", "Master Board");
        saveAndList(R.id.siren_save, R.id.siren_list, "Hallway Siren Pin: 8 (Master Board)|Attic Siren Pin: 5 (Master Board)|");
        assertEquals("[8,0,1,Hallway Siren, 5,0,1,Attic Siren]", sirens().toString());
    }

    /** Siren test: after the warning the device fires the siren on its pin and board. */
    @Test
    public void sirenTestFiresTheSiren() {
        openSirens();
        longClickRow(list(R.id.siren_list), "Garage Siren");
        click(dialog("Garage Siren").findViewById(R.id.dialog_textview_siren_test));
        click(dialog("Test Siren").findViewById(R.id.btn_siren_test_ok));
        waitFor(() -> StandIn.device().sirenTests.size() == 1);
        // Garage Siren is pin 9 on address 0, and the device records the test as pin, address and
        // "H".
        assertEquals("9,0,H", StandIn.device().sirenTests.get(0));
    }

    @Test
    public void sirenEditorChecksItsInput() {
        openSirens();
        click(view(R.id.fab_siren_add));
        waitFor(() -> contentFragment() instanceof SirenEditFragment);
        // The checks follow the editor's own order of validation: description, then pin, then
        // board. Each later alert appears only once the earlier field holds a good value.
        checkDescription(R.id.siren_save, "Please enter a description for this siren.", "Invalid character(s) entered in the siren description.",
                new String[] {",", "~", "?", "&", "_", "^"}, R.id.layout_siren_description, "Siren Description", R.id.edittext_siren_description, R.id.btn_siren_description_save);
        click(view(R.id.siren_save));
        assertAlert("Please select a pin for this siren.");
        set(R.id.layout_siren_pin, "Siren Pin", R.id.drpdwn_siren_pin, "10", R.id.btn_siren_pin_save);
        click(view(R.id.siren_save));
        assertAlert("Please select a system board.");
        set(R.id.layout_siren_address, "Siren Controller Board", R.id.drpdwn_siren_address, "Master Board", R.id.btn_siren_address_save);
        // Pin 10 is picked here just to get past the pin check. Each pin tried from the reserved
        // list must then raise the same master-board alert.
        for (String reserved : new String[] {"10", "2", "3", "4", "50", "53"}) {
            set(R.id.layout_siren_pin, "Siren Pin", R.id.drpdwn_siren_pin, reserved, R.id.btn_siren_pin_save);
            click(view(R.id.siren_save));
            assertAlert("Error: Pins 2, 3, 4, 10, 12, 20, 21, 50, 51, 52 and 53 are reserved on the master board.");
        }
        set(R.id.layout_siren_pin, "Siren Pin", R.id.drpdwn_siren_pin, "9", R.id.btn_siren_pin_save);
        click(view(R.id.siren_save));
        // The in-use error comes back from the device, so the test waits for a dialog titled
        // Error. The siren count staying at 2 and the editor staying open show that nothing was
        // saved.
        waitFor(() -> "Error".equals(titleOf(latestDialog())));
        assertAlert("The pin 9 is already in use on the master board.");
        assertEquals(2, StandIn.device().sirens.size());
        assertTrue(contentFragment() instanceof SirenEditFragment);
    }

    /* --- keypads --- */

    private void openKeypads() {
        startSignedIn();
        openSetting("Keypad Setup");
    }

    private static void tab(View tabs, int index) {
        ((TabLayout) tabs).getTabAt(index).select();
        // Selecting a tab takes effect on the main looper, so idle lets that tab's views appear
        // before they are read.
        idle();
    }

    /** Sets function key n: the action, then (when given) the device and whether a PIN is asked. */
    private void functionKey(int n, String action, String device, String pin) {
        // n counts from 1 and picks the F1 to F4 row, so any n outside 1 to 4 throws.
        click(view(new int[] {R.id.layout_keypad_f1, R.id.layout_keypad_f2, R.id.layout_keypad_f3, R.id.layout_keypad_f4}[n - 1]));
        AlertDialog d = dialog("F" + n + " Button");
        select((Spinner) d.findViewById(R.id.drpdwn_keypad_function_action), action);
        // A null device or pin leaves that spinner as the dialog set it, for actions that do not
        // offer those choices.
        if (device != null) {
            select((Spinner) d.findViewById(R.id.drpdwn_keypad_function_device), device);
        }
        if (pin != null) {
            select((Spinner) d.findViewById(R.id.drpdwn_keypad_function_require_pin), pin);
        }
        click(d.findViewById(R.id.btn_keypad_function_save));
    }

    private String functionLabels() {
        // Each label ends in a newline, so the four labels join into one line per key.
        return textOf(view(R.id.textview_f1)) + textOf(view(R.id.textview_f2)) + textOf(view(R.id.textview_f3)) + textOf(view(R.id.textview_f4));
    }

    private static String keypad(int address) {
        // Records are keyed by a number, not by the address shown. The tests expect address 1
        // under 31, address 2 under 32 and address 3 under 33. Returns null when there is no
        // record; otherwise it gives the description, chimes and the four function codes joined by
        // underscores.
        Device.Keypad k = StandIn.device().keypads.get(address);
        return k == null ? null : k.description + "," + k.chimes + "," + String.join("_", k.functions);
    }

    /** Keypads: the device's list, and a new keypad saved with unassigned function keys. */
    @Test
    public void keypadListAndAddKeypad() {
        openKeypads();
        assertEquals("Front Door Keypad Keypad Address: 1 Chimes Alerts|", rowsOf(list(R.id.keypad_list)));
        click(view(R.id.fab_keypad_add));
        waitFor(() -> contentFragment() instanceof KeypadEditFragment);
        assertEquals("Add Keypad", activity.getSupportActionBar().getTitle().toString());
        set(R.id.layout_keypad_description, "Keypad Description", R.id.textview_keypad_description, "Garage Keypad", R.id.btn_keypad_description_save);
        set(R.id.layout_keypad_address, "Keypad Address", R.id.drpdwn_keypad_address, "2", R.id.btn_keypad_address_save);
        click(view(R.id.checkbox_door_chimes));
        saveAndList(R.id.keypad_save, R.id.keypad_list, "Garage Keypad Keypad Address: 2");
        // Ticking door chimes stores chimes as 1, and a new keypad gets one code per function key,
        // none of them set on screen.
        assertEquals("Garage Keypad,1,100     1_200     1_300     1_400     1", keypad(32));
    }

    /** Keypad edit: description, address, alert warning and the four function keys reach the device. */
    @Test
    public void keypadEditSetsItsFunctionKeys() {
        openKeypads();
        clickRow(list(R.id.keypad_list), "Front Door Keypad");
        waitFor(() -> contentFragment() instanceof KeypadEditFragment);
        tab(view(R.id.keypad_tabs), 1);
        assertEquals("Garage Door\nPanic Button\nPorch Light\nToggle Door Chimes\n", functionLabels());
        functionKey(1, "Device", "Garage Fan - Turn Off", "No");
        functionKey(2, "Open/Close Garage Door", "Garage Door", "Yes");
        functionKey(3, "Unassigned", null, null);
        functionKey(4, "Panic Button", null, "Yes");
        assertEquals("Garage Fan - Turn Off\nGarage Door\nUnassigned\nPanic Button\n", functionLabels());
        tab(view(R.id.keypad_tabs), 0);
        set(R.id.layout_keypad_description, "Keypad Description", R.id.textview_keypad_description, "Front Keypad", R.id.btn_keypad_description_save);
        set(R.id.layout_keypad_address, "Keypad Address", R.id.drpdwn_keypad_address, "3", R.id.btn_keypad_address_save);
        click(view(R.id.checkbox_alarm_warning));
        saveAndList(R.id.keypad_save, R.id.keypad_list, "Front Keypad Keypad Address: 3");
        // Changing the address moves the record, so key 31 becomes empty and the keypad is stored
        // under 33.
        assertEquals(null, keypad(31));
        assertEquals("Front Keypad,1,130D20020_211S10051_300     1_421     1", keypad(33));

        clickRow(list(R.id.keypad_list), "Front Keypad");
        waitFor(() -> contentFragment() instanceof KeypadEditFragment);
        // Reopening the keypad shows that its labels are rebuilt from the saved codes.
        assertEquals("Garage Fan - Turn Off\nGarage Door\nUnassigned\nPanic Button\n", functionLabels());
    }

    /** A function key's dialog shows its saved device, and saved unchanged the key keeps it. */
    @Test
    public void keypadFunctionDialogKeepsTheSavedDevice() {
        // Seeds F1 with the code that keypadEditSetsItsFunctionKeys saves for Garage Fan - Turn
        // Off. The dialog must preselect that device, so saving it unchanged keeps the label.
        StandIn.device().keypads.get(31).functions[0] = "130D20020";
        openKeypads();
        clickRow(list(R.id.keypad_list), "Front Door Keypad");
        waitFor(() -> contentFragment() instanceof KeypadEditFragment);
        tab(view(R.id.keypad_tabs), 1);
        click(view(R.id.layout_keypad_f1));
        click(dialog("F1 Button").findViewById(R.id.btn_keypad_function_save));
        assertEquals("Garage Fan - Turn Off\n", textOf(view(R.id.textview_f1)));
    }

    @Test
    public void keypadEditorChecksItsInput() {
        // Removes these three sensors and every siren, so that the three actions tried below are
        // refused with the alerts listed.
        for (String id : new String[] {"S1005", "D2001", "D2002"}) {
            StandIn.device().sensors.remove(id);
        }
        StandIn.device().sirens.clear();
        openKeypads();
        click(view(R.id.fab_keypad_add));
        waitFor(() -> contentFragment() instanceof KeypadEditFragment);
        checkDescription(R.id.keypad_save, "Please enter a description for this keypad.", "Invalid character(s) entered in the keypad description.",
                new String[] {",", "~", "?", "&", "_", "\""}, R.id.layout_keypad_description, "Keypad Description", R.id.textview_keypad_description, R.id.btn_keypad_description_save);
        click(view(R.id.keypad_save));
        assertAlert("Please select an address for this keypad.");

        tab(view(R.id.keypad_tabs), 1);
        String[][] unavailable = {
            {"Open/Close Garage Door", "You do not have any garage door openers in your system configuration."},
            {"Device", "You do not have any compatible devices in your system configuration."},
            {"Panic Button", "You do not have any sirens configured in your system configuration."}};
        click(view(R.id.layout_keypad_f1));
        AlertDialog d = dialog("F1 Button");
        Spinner action = (Spinner) d.findViewById(R.id.drpdwn_keypad_function_action);
        for (String[] c : unavailable) {
            select(action, c[0]);
            assertAlert(c[1]);
            // After the alert, a refused action sets the spinner back to position 0.
            assertEquals(0, action.getSelectedItemPosition());
        }
        // The dialog is closed with cancel, not save, after the refused picks.
        click(d.findViewById(R.id.btn_keypad_function_cancel));

        tab(view(R.id.keypad_tabs), 0);
        set(R.id.layout_keypad_address, "Keypad Address", R.id.drpdwn_keypad_address, "1", R.id.btn_keypad_address_save);
        click(view(R.id.keypad_save));
        waitFor(() -> "Error".equals(titleOf(latestDialog())));
        // Address 1 already belongs to the preloaded keypad, so the save is refused and the device
        // keeps only that keypad, unchanged.
        assertAlert("The selected address is already reserved.");
        assertEquals("Front Door Keypad", StandIn.device().keypads.get(31).description);
        assertEquals(1, StandIn.device().keypads.size());
    }

    /** Keypad delete: after the warning the device forgets the keypad and the list reloads. */
    @Test
    public void keypadDeleteAfterWarning() {
        openKeypads();
        longClickRow(list(R.id.keypad_list), "Front Door Keypad");
        click(dialog("Front Door Keypad").findViewById(R.id.dialog_textview_keypad_delete));
        click(dialog("Delete Keypad").findViewById(R.id.btn_keypad_remove_ok));
        // With its only keypad gone, the list gives way to the none-found view.
        waitFor(() -> view(R.id.keypads_none_found).getVisibility() == View.VISIBLE);
        assertTrue(StandIn.device().keypads.isEmpty());
    }

    /** The keypad menu left open while the app is left and resumed (the list reloads) still deletes its keypad. */
    @Test
    public void keypadMenuDeletesAfterTheListReloads() {
        openKeypads();
        longClickRow(list(R.id.keypad_list), "Front Door Keypad");
        AlertDialog menu = dialog("Front Door Keypad");
        // The menu dialog is kept while the app is left and resumed, during which the list
        // reloads. Its delete must still remove the same keypad from the device.
        leaveAndReturn();
        click(menu.findViewById(R.id.dialog_textview_keypad_delete));
        click(dialog("Delete Keypad").findViewById(R.id.btn_keypad_remove_ok));
        waitFor(() -> StandIn.device().keypads.isEmpty());
    }
}
