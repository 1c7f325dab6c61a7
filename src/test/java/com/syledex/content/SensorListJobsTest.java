/*
 * Tests the security sensor and device lists: live states, grouping, reordering, the row's status
 * dots, the per-row menu actions, timers, rename, room change, delete, third-party URLs and
 * picture upload. The tests use SensorJobTestCase helpers to open a list from the drawer or a
 * Security screen button and to wait until a row shows its polled state before tapping it. They
 * then act through the options menu, the row menus and the dialogs. Results are checked both in
 * the rows' text and in the StandIn device and cloud fields, which some tests also change directly
 * so the app sees new data on its next poll or reload.
 */
package com.syledex.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.DragEvent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ImageView;
import android.widget.Spinner;

import com.syledex.R;
import com.syledex.objects.Sensor;
import com.syledex.utilities.Persistence;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import standin.StandIn;

/**
 * A tall 1000dp screen lays out every row as a child view, which matters because the row lookup
 * only searches the list's laid-out children.
 */
@Config(qualifiers = "h1000dp")
public class SensorListJobsTest extends SensorJobTestCase {

    /** From the Security screen: the sensors, their live states and last activity, grouped as chosen. */
    @Test
    public void listShowsLiveStatesAndGroupsAsChosen() {
        startSignedIn();
        click(activity.findViewById(R.id.btnSecuritySensors));
        waitForRow("Water Heater");
        // The All Sensors group reports all five security sensors the device starts with.
        assertTrue(textOf(row("All Sensors")).contains("5 sensors installed"));

        // The change is made on the device only; the row shows it once the app's next poll picks
        // it up, so each check waits.
        StandIn.device().setSensorState("S1002", 1);
        waitFor(() -> textOf(row("Hall Window")).contains("Opened"));
        // (?s) lets . match line breaks; the row must show "Last opened:", a line break, then a
        // three-letter word followed by a comma and a space.
        waitFor(() -> textOf(row("Hall Window")).matches("(?s).*Last opened: \n\\w{3}, .*"));

        optionsItem(R.id.action_sensors_groupby);
        assertEquals("Group Sensors By", titleOf(latestDialog()));
        // Choice 0 groups by room (Front Hall 3, Garage 2), and the choice is kept in Persistence
        // as "0".
        choose(latestDialog(), 0);
        waitForRow("Front Hall");
        assertTrue(textOf(row("Front Hall")).contains("3 sensors installed"));
        assertTrue(textOf(row("Garage")).contains("2 sensors installed"));
        assertEquals("0", new Persistence().getSavedValue("sensorGrouping", activity));

        optionsItem(R.id.action_sensors_groupby);
        // Choice 1 gives a "Garage Doors" group, which must be tapped open before its child
        // appears; the trailing line break in "Garage Door\n" keeps the child's text from matching
        // the group header.
        choose(latestDialog(), 1);
        waitForRow("Garage Doors");
        clickRow("Garage Doors");
        waitForRow("Garage Door\n");

        // A title change made only on the device appears after a refresh; reload records the
        // adapter before calling onRefresh and waits for a new adapter object.
        StandIn.device().sensors.get("S1005").title = "Carport Door";
        reload(() -> ((SwipeRefreshLayout.OnRefreshListener) contentFragment()).onRefresh());
        waitForRow("Garage Doors");
        // The reloaded list shows the group closed again, so it is reopened before the renamed
        // child is looked for.
        clickRow("Garage Doors");
        waitForRow("Carport Door");
    }

    /** No sensors on the device: the setup message; the device unreachable: the network error. */
    @Test
    public void noSensorsAndNoDeviceAreTold() {
        // Removes every security sensor while holding the device's monitor, so the removal cannot
        // interleave with code that synchronizes on the same object.
        synchronized (StandIn.device()) {
            StandIn.device().sensors.values().removeIf(s -> s.security);
        }
        startSignedIn();
        openDrawerItem("Security Sensors");
        waitFor(() -> "No Sensors Specified".equals(titleOf(latestDialog())));
        assertTrue(messageOf(latestDialog()).startsWith("Your system does not have any sensors currently setup."));

        // With the device offline, the refresh button's request fails and raises the network
        // error.
        StandIn.device().offline = true;
        click(activity.findViewById(R.id.btn_sensors_refresh));
        waitFor(() -> "Error Communicating with Network".equals(titleOf(latestDialog())));
    }

    /** Devices without grouping: a long press dropped on another row swaps them, kept on reload. */
    @Test
    public void reorderedDevicesKeepTheirOrder() {
        startSignedIn();
        openDrawerItem("Devices");
        waitForRow("Porch Light");
        // Only the dialog titles are checked here; the sort-order dialog is left open, and
        // latestDialog then returns the newer group-by dialog.
        optionsItem(R.id.action_sort_order);
        assertEquals("Change Sort Order", titleOf(latestDialog()));
        optionsItem(R.id.action_sensors_groupby);
        assertEquals("Group Devices By", titleOf(latestDialog()));
        // Choice 1 turns grouping off for devices, and the reload waits for the adapter that
        // choice produces.
        reload(() -> choose(latestDialog(), 1));
        waitForState("Porch Light");
        // Before the drag, Garage Fan is listed above Porch Light.
        assertTrue(textOf(list()).indexOf("Garage Fan") < textOf(list()).indexOf("Porch Light"));

        // Dropping Porch Light on Garage Fan swaps the two, and the new order must survive the
        // refresh below.
        drag(row("Porch Light"), row("Garage Fan"));
        assertTrue(textOf(list()).indexOf("Porch Light") < textOf(list()).indexOf("Garage Fan"));

        reload(() -> click(activity.findViewById(R.id.btn_sensors_refresh)));
        waitForState("Porch Light");
        assertTrue(textOf(list()).indexOf("Porch Light") < textOf(list()).indexOf("Garage Fan"));
    }

    /** The row's dots and the menu's action entries switch devices, open the garage, unlock a door, clear an alert. */
    @Test
    public void rowDotsAndMenuActionsDriveTheDevice() {
        openList("Devices", "Porch Light");
        // Tapping the status dot of the off light turns it on; the menu's action entry then turns
        // it off again.
        click(row("Porch Light").findViewById(R.id.imageSensorStatus));
        waitFor(() -> textOf(row("Porch Light")).contains("On"));
        menuAction("Porch Light", R.id.dialog_textview_sensor_action);
        waitFor(() -> textOf(row("Porch Light")).contains("Off"));
        // For Garage Fan, imageSensorStatus sets the device state to 1 and imageSensorStatusOff
        // sets it back to 0.
        click(row("Garage Fan").findViewById(R.id.imageSensorStatus));
        waitFor(() -> StandIn.device().sensors.get("D2002").state == 1);
        click(row("Garage Fan").findViewById(R.id.imageSensorStatusOff));
        waitFor(() -> StandIn.device().sensors.get("D2002").state == 0);

        clickRow("Garage Fan");
        AlertDialog menu = latestDialog();
        assertEquals("Turn Off", textOf(menu.findViewById(R.id.dialog_textview_sensor_action)).trim());
        // The second action entry switches the fan to state 1, and the state is read as soon as
        // the menu has closed.
        click(menu.findViewById(R.id.dialog_textview_sensor_action2));
        waitFor(() -> !menu.isShowing());
        assertEquals(1, StandIn.device().sensors.get("D2002").state);

        // Both changes are made directly on the device: Water Heater goes into alert, and Front
        // Door gets a value at pin index 2, which gives its menu an Unlock Door entry.
        StandIn.device().sensors.get("S1004").state = 1;
        StandIn.device().sensors.get("S1001").pin[2] = 29;
        openDrawerItem("Security Sensors");
        waitFor(() -> textOf(row("Water Heater")).contains("Water Detected"));
        menuAction("Garage Door", R.id.dialog_textview_sensor_action);
        waitFor(() -> textOf(row("Garage Door")).contains("Opened"));
        clickRow("Front Door");
        assertEquals("Unlock Door", textOf(latestDialog().findViewById(R.id.dialog_textview_sensor_action)).trim());
        click(latestDialog().findViewById(R.id.dialog_textview_sensor_action));
        // Unlocking is sent as the pulse "S1001,on", which the device records in its pulses list.
        waitFor(() -> StandIn.device().pulses.contains("S1001,on"));
        clickRow("Water Heater");
        assertEquals("Clear Alert", textOf(latestDialog().findViewById(R.id.dialog_textview_clear_alert)).trim());
        click(latestDialog().findViewById(R.id.dialog_textview_clear_alert));
        waitFor(() -> textOf(row("Water Heater")).contains("No Water"));
    }

    /** A row view that showed the door with a pulse, reused for a plain sensor: its dot sends nothing. */
    @Test
    public void reusedRowDotSendsNothing() {
        StandIn.device().sensors.get("S1001").pin[2] = 29;
        openList("Security Sensors", "Hall Window");
        ExpandableListAdapter adapter = list().getExpandableListAdapter();
        int door = child(adapter, "Front Door");
        // Asks the adapter for Hall Window's row while passing Front Door's row as the view to
        // reuse, so the returned view once held the door with a pulse.
        View reused = adapter.getChildView(0, child(adapter, "Hall Window"), false, adapter.getChildView(0, door, false, null, list()), list());
        click(reused.findViewById(R.id.imageSensorStatus));
        // A fresh door row's dot is then clicked, so exactly one pulse is expected, and it comes
        // from the door.
        click(adapter.getChildView(0, door, false, null, list()).findViewById(R.id.imageSensorStatus));
        waitFor(() -> !StandIn.device().pulses.isEmpty());
        // The extra idle gives any late request from the reused dot time to arrive before the
        // pulses list is compared.
        idle();
        assertEquals("[S1001,on]", StandIn.device().pulses.toString());
    }

    /**
     * Returns the child index of the sensor with this title in group 0; the loop has no bound, so
     * the title must be present in that group.
     */
    private static int child(ExpandableListAdapter adapter, String title) {
        int child = 0;
        while (!((Sensor) adapter.getChild(0, child)).getTitle().equals(title)) {
            child++;
        }
        return child;
    }

    /** A device timer is set with the + buttons (none is sent at 00:00) and cancelled from the menu. */
    @Test
    public void deviceTimerIsSetAndCancelled() {
        openList("Devices", "Porch Light");
        menuAction("Porch Light", R.id.dialog_textview_sensor_timer);
        AlertDialog timer = latestDialog();
        // The light is off, so the timer offers to power it on.
        assertEquals("Power on after...", textOf(timer.findViewById(R.id.textViewPowerOffOnAfter)).trim());
        // Saving at 00:00 closes the dialog without sending anything, so timerEnd stays 0.
        click(timer.findViewById(R.id.dialog_btn_timer));
        assertFalse(timer.isShowing());
        idle();
        assertEquals(0, StandIn.device().sensors.get("D2001").timerEnd);

        menuAction("Porch Light", R.id.dialog_textview_sensor_timer);
        timer = latestDialog();
        click(timer.findViewById(R.id.imageViewHourPlus));
        click(timer.findViewById(R.id.imageViewHourPlus));
        // Two hour presses give 02:00, and a minus on 00 minutes wraps to 59 while the hours stay
        // at 2, which the row later shows as 02 hrs 59 mins.
        click(timer.findViewById(R.id.imageViewMinsMinus));
        assertEquals("59", textOf(timer.findViewById(R.id.textViewTimerMinutes)).trim());
        click(timer.findViewById(R.id.dialog_btn_timer));
        waitFor(() -> "Timer Update".equals(titleOf(latestDialog())));
        assertEquals("The timer for your device has been successfully updated.", messageOf(latestDialog()));
        // timerCmd 1 goes with the row's "power ON" wording.
        assertEquals(1, StandIn.device().sensors.get("D2001").timerCmd);
        waitFor(() -> textOf(row("Porch Light")).contains("Set to power ON in 02 hrs 59 mins"));

        menuAction("Porch Light", R.id.dialog_textview_sensor_canceltimer);
        waitFor(() -> StandIn.device().sensors.get("D2001").timerEnd == 0);
        waitFor(() -> !textOf(row("Porch Light")).contains("Set to power"));
    }

    /** Rename and Change Room, with their input checks; the list follows. */
    @Test
    public void renameAndChangeRoomWithTheirChecks() {
        // Saving grouping choice 0 before startup makes the list open grouped by room, with a
        // Front Hall group.
        new Persistence().save("sensorGrouping", "0", context());
        startSignedIn();
        openDrawerItem("Security Sensors");
        waitForRow("Front Hall");
        clickRow("Front Hall");
        waitForState("Hall Window");

        menuAction("Hall Window", R.id.dialog_textview_sensor_rename);
        AlertDialog rename = latestDialog();
        // Pressing Rename with an empty name gives the first alert; the hyphen in "Bay-Window"
        // gives the second.
        clickForAlert(rename.findViewById(R.id.dialog_btn_rename), "You must select a name for this sensor to continue.");
        type(rename.findViewById(R.id.txtbx_sensor_rename), "Bay-Window");
        clickForAlert(rename.findViewById(R.id.dialog_btn_rename), "Error: Only letters (a-z) and number (0-9) are allowed.");
        // A space inside the name is accepted, and the trailing space is dropped before the title
        // reaches the device.
        type(rename.findViewById(R.id.txtbx_sensor_rename), "Bay Window ");
        click(rename.findViewById(R.id.dialog_btn_rename));
        waitFor(() -> "Bay Window".equals(StandIn.device().sensors.get("S1002").title));
        waitForRow("Bay Window");

        menuAction("Bay Window", R.id.dialog_textview_sensor_changeroom);
        AlertDialog room = latestDialog();
        Spinner rooms = (Spinner) room.findViewById(R.id.drpdwn_sensor_change_room);
        // Pressing the button with no room chosen gives the first alert; choosing spinner entry 2
        // and also typing a name gives the second.
        clickForAlert(room.findViewById(R.id.dialog_btn_change_room), "Please select a room to move this sensor to.");
        rooms.setSelection(2);
        type(room.findViewById(R.id.txtbx_sensor_change_room), "Den");
        clickForAlert(room.findViewById(R.id.dialog_btn_change_room), "You cannot select a room and also enter a new room at the same time.");
        // Spinner entry 0 together with the typed name is accepted by that check, so only the
        // character check on "Den!" stops it.
        rooms.setSelection(0);
        type(room.findViewById(R.id.txtbx_sensor_change_room), "Den!");
        clickForAlert(room.findViewById(R.id.dialog_btn_change_room), "Error: Only letters (a-z) and number (0-9) are allowed.");
        type(room.findViewById(R.id.txtbx_sensor_change_room), "Den");
        click(room.findViewById(R.id.dialog_btn_change_room));
        waitFor(() -> "Den".equals(StandIn.device().sensors.get("S1002").room));
        waitForRow("Den");
        // The new room forms its own group, with the singular "1 sensor installed".
        assertTrue(textOf(row("Den")).contains("1 sensor installed"));
    }

    /** Delete from the menu: the device forgets the sensor and the list reloads without it. */
    @Test
    public void deleteRemovesTheSensor() {
        openList("Security Sensors", "Hall Motion");
        menuAction("Hall Motion", R.id.dialog_textview_sensor_delete);
        // The delete confirmation shows a warning about the sensor's history.
        assertEquals(View.VISIBLE, latestDialog().findViewById(R.id.textview_warning_delete_history).getVisibility());
        click(latestDialog().findViewById(R.id.btn_sensor_remove_ok));
        waitFor(() -> "Sensor successfully removed.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(StandIn.device().sensors.containsKey("S1003"));
        // The count drops from 5 to 4 after the reload.
        waitFor(() -> textOf(row("All Sensors")).contains("4 sensors installed"));
        assertFalse(textOf(list()).contains("Hall Motion"));
    }

    /** Third-party URLs of a device, the local one copied by a long press. */
    @Test
    public void thirdPartyUrlsAreShownAndCopied() {
        openList("Devices", "Porch Light");
        menuAction("Porch Light", R.id.dialog_textview_sensor_third_party);
        AlertDialog urls = latestDialog();
        // The expected URL is built from the device's port and its webIid, with an empty cmd value
        // at the end.
        String local = "http://127.0.0.1:" + StandIn.devicePort() + "/?q=toggle&id=D2001&iid=" + StandIn.device().webIid + "&cmd=";
        assertEquals("Toggle URL (local network):", textOf(urls.findViewById(R.id.textview_third_party_local_network_label)).trim());
        assertEquals(local, textOf(urls.findViewById(R.id.textview_third_party_local_network)).trim());
        // The remote URL text is expected to equal the local one.
        assertEquals(local, textOf(urls.findViewById(R.id.textview_third_party_remote_network)).trim());
        urls.findViewById(R.id.textview_third_party_local_network).performLongClick();
        assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(local, clipboard.getText().toString());
    }

    /**
     * Update Picture: without the camera permissions the user is asked for them and told when
     * refused; granted, the camera writes the photo where the app's FileProvider said, and the
     * 320x180 thumbnail is uploaded, registered with the device and shown in the row.
     */
    @Test
    public void updatePictureUploadsTheThumbnail() throws Exception {
        openList("Security Sensors", "Hall Window");
        menuAction("Hall Window", R.id.dialog_textview_sensor_updatepic);
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0]);
        // Two results are given and both are denied, although only the first requested permission
        // is checked to be the camera.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] { PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED });
        assertEquals("Cannot run application because camera service and/or write permission(s) have not been granted", ShadowToast.getTextOfLatestToast());

        // With both permissions granted, the entry is tapped again in the row menu, which is still
        // the latest dialog.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(latestDialog().findViewById(R.id.dialog_textview_sensor_updatepic));
        ShadowActivity.IntentForResult camera = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // The camera is told to write to a content Uri from the app's provider authority.
        Uri photo = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.syledex.voltsecprovider", photo.getAuthority());
        // The test fills that Uri itself with a 640x480 JPEG, playing the camera's part, before
        // returning RESULT_OK.
        try (OutputStream out = activity.getContentResolver().openOutputStream(photo)) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(activity).receiveResult(camera.intent, Activity.RESULT_OK, new Intent());
        // The uploaded thumbnail is named "thumbnail_" plus the photo Uri's last path segment, and
        // the device's thumb field must end up holding that name.
        String thumbnail = "thumbnail_" + photo.getLastPathSegment();
        waitFor(() -> thumbnail.equals(StandIn.device().sensors.get("S1002").thumb));
        BufferedImage uploaded = ImageIO.read(new ByteArrayInputStream(StandIn.cloud().thumbnails.get(thumbnail)));
        assertEquals(320, uploaded.getWidth());
        assertEquals(180, uploaded.getHeight());
        // The full-size photo, kept under the files directory by the same segment name, is deleted
        // after the upload.
        waitFor(() -> !new File(activity.getFilesDir(), photo.getLastPathSegment()).exists());
        waitFor(() -> {
            // The row shows the 320-pixel-wide thumbnail once it has been loaded.
            Drawable shown = ((ImageView) row("Hall Window").findViewById(R.id.imageViewSensorThumbnail)).getDrawable();
            return shown instanceof BitmapDrawable && ((BitmapDrawable) shown).getBitmap().getWidth() == 320;
        });
    }

    /** A long press on a row, dragged and dropped on another. */
    private void drag(View from, View to) {
        int position = list().getPositionForView(from);
        // The long-click listener is called directly with the row's flat position and id.
        list().getOnItemLongClickListener().onItemLongClick(list(), from, position, list().getItemIdAtPosition(position));
        // The drag's local state is the dragged row, and the drop lands at the centre of the
        // target row in list coordinates.
        list().dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(from).build());
        list().dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(from)
                .setX(to.getLeft() + to.getWidth() / 2f).setY(to.getTop() + to.getHeight() / 2f).build());
        idle();
    }
}
