/*
 * Tests the screens the sensor list leads to: the add and edit editor, a sensor's own notification
 * settings, the snapshot settings and the 7-day history. The editor builds its values through
 * small dialogs opened from its rows; the editText and pin helpers tap a row, fill the dialog and
 * press its save button. The editor's own Save then runs its checks in order and sends the result
 * to the device. The field, checked and title helpers read the current content fragment and the
 * action bar, so they always act on whichever screen is showing. Results are checked in the
 * StandIn device or cloud, and then by reopening the screen to see the values load back.
 */
package com.syledex.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;

import com.syledex.R;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import standin.Device;
import standin.StandIn;

/** The screens the sensor list opens: editor, notifications, snapshots and history. */
@Config(qualifiers = "h1000dp")
public class SensorScreensJobsTest extends SensorJobTestCase {

    /** Add New Device: the editor's dialogs fill the fields, Save reaches the device, the list shows it. */
    @Test
    public void addedDeviceReachesTheDeviceAndTheList() {
        openList("Devices", "Porch Light");
        optionsItem(R.id.action_sensors_new);
        assertTrue(contentFragment() instanceof SensorEditFragment);
        // The options item opens the editor in place of the list, titled for a device because it
        // was opened from the Devices list.
        assertEquals("Add Device", title());

        editText(R.id.layout_sensor_title, R.id.edittext_sensor_title, "Side Light", R.id.btn_sensor_title_save);
        editText(R.id.layout_sensor_room, R.id.edittext_sensor_room, "Patio", R.id.btn_sensor_room_save);
        click(field(R.id.layout_sensor_type));
        select(latestDialog().findViewById(R.id.drpdwn_sensor_type), "Toggle Device");
        click(latestDialog().findViewById(R.id.btn_sensor_type_save));
        pin(R.id.layout_sensor_pin, "40", "Master Board");
        click(field(R.id.layout_sensor_color_on));
        select(latestDialog().findViewById(R.id.drpdwn_sensor_color), "Blue");
        click(latestDialog().findViewById(R.id.btn_sensor_color_save));
        // Each of the first four texts must already end in a line break, since only the last one
        // is trimmed before the comparison.
        assertEquals("Side Light\nPatio\nToggle Device\nPin 40 - Master Board\nBlue",
                textOf(field(R.id.textview_sensor_title)) + textOf(field(R.id.textview_sensor_room)) + textOf(field(R.id.textview_sensor_type))
                        + textOf(field(R.id.textview_sensor_pin)) + textOf(field(R.id.textview_sensor_on_color)).trim());

        click(field(R.id.sensor_edit_save));
        waitFor(() -> "Device successfully saved.".equals(ShadowToast.getTextOfLatestToast()));
        Device.Sensor added = StandIn.device().sensors.get("D1001");
        // The new device is stored under id D1001, with Toggle Device as "T" and Blue as "B".
        assertEquals("Side Light|Patio|T|40|B", added.title + "|" + added.room + "|" + added.type + "|" + added.pin[0] + "|" + added.onColour);
        waitForState("Side Light");
    }

    /** Edit from the menu: Cancel keeps the device's sensor, Save sends the changes. */
    @Test
    public void editedSensorIsSavedOrCancelled() {
        openList("Security Sensors", "Front Door");
        menuAction("Front Door", R.id.dialog_textview_sensor_edit);
        assertEquals("Pin 22 - Master Board", textOf(field(R.id.textview_sensor_pin)).trim());
        editText(R.id.layout_sensor_title, R.id.edittext_sensor_title, "Side Door", R.id.btn_sensor_title_save);
        // Cancel returns to the list without sending anything, so the edited title never reaches
        // the device.
        click(field(R.id.sensor_edit_cancel));
        waitForState("Front Door");
        assertEquals("Front Door", StandIn.device().sensors.get("S1001").title);

        menuAction("Front Door", R.id.dialog_textview_sensor_edit);
        editText(R.id.layout_sensor_room, R.id.edittext_sensor_room, "Mud Room", R.id.btn_sensor_room_save);
        pin(R.id.layout_sensor_pin, "28", "Slave Address 2");
        click(field(R.id.sensor_edit_save));
        waitFor(() -> "Sensor successfully saved.".equals(ShadowToast.getTextOfLatestToast()));
        Device.Sensor saved = StandIn.device().sensors.get("S1001");
        // The board "Slave Address 2" is stored as address 2 alongside pin 28, and the title and
        // type stay as they were.
        assertEquals("Front Door|Mud Room|1|2:28", saved.title + "|" + saved.room + "|" + saved.type + "|" + saved.address[0] + ":" + saved.pin[0]);
        waitForState("Front Door");
    }

    /** The editor's input checks: its dialogs, then Save's checks in order, then the device's pin check. */
    @Test
    public void editorChecksItsInput() {
        openList("Security Sensors", "Front Door");
        optionsItem(R.id.action_sensors_new);
        // The pin row refuses to open before a type is chosen and shows a toast instead of a
        // dialog.
        click(field(R.id.layout_sensor_pin));
        assertEquals("Select a type before you enter the pin information.", ShadowToast.getTextOfLatestToast());
        save("Please enter a description.");

        // A title of only a space, and an empty room, are refused inside their dialogs; a comma or
        // a "+" passes the dialog and is refused only by Save.
        editText(R.id.layout_sensor_title, R.id.edittext_sensor_title, " ", R.id.btn_sensor_title_save);
        assertEquals("Please enter a title.", messageOf(latestDialog()));
        editText(R.id.layout_sensor_title, R.id.edittext_sensor_title, "Back, Door", R.id.btn_sensor_title_save);
        save("Invalid character entered in the sensor description.");
        editText(R.id.layout_sensor_title, R.id.edittext_sensor_title, "Back Door", R.id.btn_sensor_title_save);
        save("Please enter the room that this sensor is located in.");
        editText(R.id.layout_sensor_room, R.id.edittext_sensor_room, "", R.id.btn_sensor_room_save);
        assertEquals("Please enter a room.", messageOf(latestDialog()));
        editText(R.id.layout_sensor_room, R.id.edittext_sensor_room, "Mud+Room", R.id.btn_sensor_room_save);
        save("Invalid character entered in sensor room.");
        editText(R.id.layout_sensor_room, R.id.edittext_sensor_room, "Mud Room", R.id.btn_sensor_room_save);
        save("Please select the sensor type.");
        click(field(R.id.layout_sensor_type));
        select(latestDialog().findViewById(R.id.drpdwn_sensor_type), "Garage Door");
        click(latestDialog().findViewById(R.id.btn_sensor_type_save));
        save("Please specify the sensor pin.");

        click(field(R.id.layout_sensor_pin));
        AlertDialog pin = latestDialog();
        // For the Garage Door type the first pin dialog is titled "Sensor Pin (Garage Down)".
        assertEquals("Sensor Pin (Garage Down)", titleOf(pin));
        select(pin.findViewById(R.id.drpdwn_sensor_pin), "52");
        select(pin.findViewById(R.id.drpdwn_sensor_address), "Master Board");
        // Pin 52 on the master board is refused; clearing the board, and then the pin, give the
        // next two alerts.
        clickForAlert(pin.findViewById(R.id.btn_sensor_save), "Error: Pins 2, 3, 4, 10, 12, 20, 21, 50, 51, 52 and 53 are reserved on the master board.");
        select(pin.findViewById(R.id.drpdwn_sensor_address), "");
        clickForAlert(pin.findViewById(R.id.btn_sensor_save), "Please select a board address.");
        select(pin.findViewById(R.id.drpdwn_sensor_pin), "");
        select(pin.findViewById(R.id.drpdwn_sensor_address), "Slave Address 1");
        clickForAlert(pin.findViewById(R.id.btn_sensor_save), "Please select a pin.");
        click(pin.findViewById(R.id.btn_sensor_cancel));

        pin(R.id.layout_sensor_pin, "22", "Master Board");
        pin(R.id.layout_sensor2_pin, "22", "Master Board");
        // The second pin may not equal the first.
        save("Pins cannot match.");
        pin(R.id.layout_sensor2_pin, "41", "Master Board");
        // Pin 22 on the master board already belongs to Front Door, as the edit test's pin row
        // shows, so moving the first pin to 40 is what lets the save through.
        save("Error: Pin 22 is already in use on the master board.");
        pin(R.id.layout_sensor_pin, "40", "Master Board");
        click(field(R.id.sensor_edit_save));
        waitFor(() -> "Sensor successfully saved.".equals(ShadowToast.getTextOfLatestToast()));
        Device.Sensor added = StandIn.device().sensors.get("S1006");
        // The new sensor is stored under id S1006 with type 6 and pins 40 and 41.
        assertEquals("Back Door|Mud Room|6|40|41", added.title + "|" + added.room + "|" + added.type + "|" + added.pin[0] + "|" + added.pin[1]);
    }

    /** A sensor's own notifications: the defaults load, the override is saved and loads back. */
    @Test
    public void sensorNotificationsLoadAndSave() {
        openList("Security Sensors", "Front Door");
        menuAction("Front Door", R.id.dialog_textview_sensor_change_notifications);
        assertTrue(contentFragment() instanceof SecuritySensorNotificationFragment);
        // A sensor with no override of its own opens set to No, with the mode tabs hidden.
        waitFor(() -> checked(R.id.radioOverrideNo));
        assertEquals(View.GONE, field(R.id.sensor_notification_tabs).getVisibility());

        click(field(R.id.radioOverrideYes));
        assertEquals(View.VISIBLE, field(R.id.layout_notifications_disarmed).getVisibility());
        click(field(R.id.checkbox_disarmed_email));
        ((TabLayout) field(R.id.sensor_notification_tabs)).getTabAt(1).select();
        assertEquals(View.VISIBLE, field(R.id.layout_notifications_night).getVisibility());
        // The night tab's defaults are siren and text checked with a 30-second delay.
        assertTrue(checked(R.id.checkbox_night_siren) && checked(R.id.checkbox_night_text));
        assertEquals("30", textOf(field(R.id.edittext_delay_night)).trim());
        click(field(R.id.checkbox_night_text));
        type(field(R.id.edittext_delay_night), "15");
        click(field(R.id.btn_sensornotifications_save));
        waitFor(() -> "Notifications Updated".equals(ShadowToast.getTextOfLatestToast()));
        int[][] saved = StandIn.device().sensors.get("S1001").notify;
        // After ticking disarmed email, and then clearing night text and entering 15, the test
        // expects [0, 0, 1, 0] and [1, 0, 0, 15] as the first two rows.
        assertEquals("[0, 0, 1, 0][1, 0, 0, 15]", Arrays.toString(saved[0]) + Arrays.toString(saved[1]));

        // Saving returns to the list, so the row's state is awaited before its menu is opened
        // again.
        waitForState("Front Door");
        menuAction("Front Door", R.id.dialog_textview_sensor_change_notifications);
        waitFor(() -> checked(R.id.radioOverrideYes));
        assertTrue(checked(R.id.checkbox_disarmed_email) && checked(R.id.checkbox_night_siren) && !checked(R.id.checkbox_night_text));
        assertEquals("15", textOf(field(R.id.edittext_delay_night)).trim());
    }

    /** Snapshot settings: the check of each slot, Save to the cloud, loaded back; Cancel leaves. */
    @Test
    public void snapshotSettingsLoadAndSave() {
        openList("Security Sensors", "Front Door");
        menuAction("Front Door", R.id.dialog_textview_sensor_snapshots);
        assertEquals("Front Door", title());
        // Snapshots start off for this sensor.
        waitFor(() -> checked(R.id.radioSensorSnapshotNo));

        click(field(R.id.radioSensorSnapshotYes));
        click(field(R.id.radioSnapshotCount2));
        assertEquals(View.VISIBLE, field(R.id.layoutSnapshot2).getVisibility());
        // Each enabled slot needs a camera, and the slots are checked in order.
        clickForAlert(field(R.id.btn_snapshots_save), "Please select a camera for snapshot #1.");
        select(field(R.id.drpdwnSensorSnapshot1), "Front Porch");
        clickForAlert(field(R.id.btn_snapshots_save), "Please select a camera for snapshot #2.");
        select(field(R.id.drpdwnSensorSnapshot2), "Front Porch");
        select(field(R.id.drpdwnSensorSnapshot2Delay), "delay 3 sec.");
        click(field(R.id.btn_snapshots_save));
        waitFor(() -> "Snapshot settings successfully saved.".equals(ShadowToast.getTextOfLatestToast()));
        String camera = StandIn.device().cameras.keySet().iterator().next();
        // The cloud stores one "camera,delay" pair per slot, separated by semicolons; slot 2's
        // "delay 3 sec." becomes 3 and slot 1 keeps 0.
        assertEquals(camera + ",0;" + camera + ",3", StandIn.cloud().accounts.get(StandIn.device().accountId).snapshots.get("S1001"));

        waitForState("Front Door");
        menuAction("Front Door", R.id.dialog_textview_sensor_snapshots);
        waitFor(() -> checked(R.id.radioSnapshotCount2));
        assertEquals("delay 3 sec.", textOf(field(R.id.drpdwnSensorSnapshot2Delay)).trim());
        assertEquals("Front Porch", textOf(field(R.id.drpdwnSensorSnapshot2)).trim());
        click(field(R.id.btn_snapshots_cancel));
        // Cancel goes back to the sensor list.
        assertTrue(contentFragment() instanceof SecuritySensorsFragment);
    }

    /** The 7-day history of all sensors from the Security screen; one sensor's from its menu; pull to refresh. */
    @Test
    public void historyShowsWhatTheDeviceRecorded() {
        startSignedIn();
        click(activity.findViewById(R.id.btnSecurityHistory));
        assertEquals("7 Day History", title());
        waitFor(() -> list() != null && list().getExpandableListAdapter() != null);
        // The rows under a closed group are not laid out as views, so every group is opened before
        // the list's text is read.
        expandAll();
        String all = textOf(list());
        assertTrue(all, all.contains("Front Door") && all.contains("Garage Door") && all.contains("Hall Motion"));
        assertTrue(all, all.contains("Sensor triggered at"));

        activity.onBackPressed();
        idle();
        click(activity.findViewById(R.id.btnSecuritySensors));
        waitForState("Front Door");
        menuAction("Front Door", R.id.dialog_textview_sensor_history);
        assertEquals("Front Door", title());
        waitFor(() -> list() != null && list().getExpandableListAdapter() != null);
        // The history opened from one sensor's menu starts with one entry for Front Door.
        assertEquals(1, items());
        StandIn.device().setSensorState("S1001", 1);
        ((SwipeRefreshLayout.OnRefreshListener) contentFragment()).onRefresh();
        // After the state change and a refresh, the history holds a second entry, and no other
        // sensor appears in it.
        waitFor(() -> items() == 2);
        expandAll();
        assertFalse(textOf(list()).contains("Garage Door"));
    }

    private String title() {
        return activity.getSupportActionBar().getTitle().toString();
    }

    /**
     * Looked up in the current content fragment's view, so the result depends on which screen is
     * showing.
     */
    private View field(int id) {
        return contentFragment().getView().findViewById(id);
    }

    private boolean checked(int id) {
        return ((CompoundButton) field(id)).isChecked();
    }

    /** Taps an editor row, types into its dialog's field and presses the dialog's Save. */
    private void editText(int row, int text, String value, int save) {
        click(field(row));
        AlertDialog dialog = latestDialog();
        type(dialog.findViewById(text), value);
        click(dialog.findViewById(save));
    }

    /** Taps an editor pin row and saves a pin and board in its dialog. */
    private void pin(int row, String pin, String board) {
        click(field(row));
        AlertDialog dialog = latestDialog();
        select(dialog.findViewById(R.id.drpdwn_sensor_pin), pin);
        select(dialog.findViewById(R.id.drpdwn_sensor_address), board);
        click(dialog.findViewById(R.id.btn_sensor_save));
    }

    /** Taps the editor's Save and expects this alert. */
    private void save(String alert) {
        click(field(R.id.sensor_edit_save));
        waitForAlert(alert);
    }

    /** The history's entries, all groups counted. */
    private int items() {
        // Counts entries from the adapter, so groups that are closed still count.
        int count = 0;
        for (int g = 0; g < list().getExpandableListAdapter().getGroupCount(); g++) {
            count += list().getExpandableListAdapter().getChildrenCount(g);
        }
        return count;
    }

    /** Taps every closed group header open. */
    private void expandAll() {
        ExpandableListView list = list();
        for (int g = 0; g < list.getExpandableListAdapter().getGroupCount(); g++) {
            if (!list.isGroupExpanded(g)) {
                // A group's flat position minus the first visible position gives its header's
                // child index in the list; this assumes the header is laid out, which the tall
                // screen provides.
                int flat = list.getFlatListPosition(ExpandableListView.getPackedPositionForGroup(g));
                // Clicking the header opens it and moves later headers down, so each flat position
                // is computed inside the loop after the idle that follows the previous click.
                list.performItemClick(list.getChildAt(flat - list.getFirstVisiblePosition()), flat, list.getItemIdAtPosition(flat));
                idle();
            }
        }
    }
}
