/*
 * Exercises the Security Cameras screens against StandIn's device and StandIn's camera. The device
 * lists two cameras, PORCH online and YARD offline, and the camera records the requests it gets.
 * openCameras signs in, opens the grid and waits until no tile shows its checking spinner; tile
 * asks the adapter for a fresh view of a position, so its text follows the adapter's data.
 * editField, pickModel and pickChannel each open a settings row's dialog, fill it, save, wait for
 * it to close and idle, so every next step starts on settled state. Assertions read the device's
 * camera records and the app's saved preferences.
 */
package com.syledex.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syledex.JobTestCase;
import com.syledex.R;
import com.syledex.utilities.Persistence;

import java.io.File;
import java.util.Collections;

import org.junit.Test;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Device;
import standin.StandIn;

public class CameraJobsTest extends JobTestCase {

    /**
     * Ids of the two cameras StandIn's device lists; they key its camera map, the saved tile order
     * and the still file names.
     */
    private static final String PORCH = "3c9e6f2a-1d4b-4e8a-b7c5-0f2e9d8a6b14";
    private static final String YARD = "7d41b3e9-2a6c-4f18-9e05-c3b8a1d7f624";

    /** The grid shows each camera with its status; an online camera's snapshot becomes its still. */
    @Test
    public void gridShowsCamerasWithStatusAndSnapshot() {
        GridView grid = openCameras();

        assertEquals("Front Porch\nOnline\n", textOf(tile(grid, 0)));
        assertEquals("Back Yard\nOffline\n", textOf(tile(grid, 1)));
        // The camera's first request was for a snapshot, with the credentials both in the query
        // and as a Basic authorization value.
        assertEquals("/snapshot.jpg?user=admin&usr=admin&pwd=secret&password=secret Basic YWRtaW46c2VjcmV0", StandIn.camera().requests.get(0));
        // Only the online camera yields a still, stored under files/temp with a name that starts
        // with IMG_ and the camera id.
        File[] stills = new File(activity.getFilesDir(), "temp").listFiles();
        assertEquals(1, stills.length);
        assertTrue(stills[0].getName().startsWith("IMG_" + PORCH + "_"));
        assertEquals(160, ((BitmapDrawable) still(tile(grid, 0)).getDrawable()).getBitmap().getWidth());
        // The offline tile keeps the camera icon resource instead of a snapshot.
        assertEquals(R.drawable.cameraicon, shadowOf(still(tile(grid, 1)).getDrawable()).getCreatedFromResId());

        // Save Snapshots: the online camera's still goes to the pictures folder.
        contentFragment().onOptionsItemSelected(new RoboMenuItem(R.id.action_cameras_snapshot));
        // Saved snapshots go to a Syledex folder under the public Pictures directory; one file
        // means only the online camera's still was saved.
        File pictures = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "Syledex");
        waitFor(() -> pictures.listFiles() != null && pictures.listFiles().length == 1);
    }

    /** A long press on one tile and a drop on another swaps them; the order is kept on reload. */
    @Test
    public void tilesAreReorderedByLongPressAndDrop() {
        GridView grid = openCameras();
        View porch = grid.getChildAt(0);
        View yard = grid.getChildAt(1);
        // The long press starts the drag; the yard tile then gets the drag start and the drop,
        // each carrying the porch tile as local state.
        assertTrue(porch.performLongClick());
        for (int action : new int[] { DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP }) {
            yard.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setLocalState(porch).build());
        }

        // The new order is saved as comma-separated ids, yard first.
        assertEquals(YARD + "," + PORCH, new Persistence().getSavedValue("cameraListOrder", activity));
        ((CameraFragment) contentFragment()).onRefresh();
        // After onRefresh reloads, the grid follows the saved order.
        waitFor(() -> grid.getCount() == 2 && allVerified(grid));
        assertTrue(textOf(tile(grid, 0)).startsWith("Back Yard\n"));
        assertTrue(textOf(tile(grid, 1)).startsWith("Front Porch\n"));
    }

    /** An online tile opens the live view in the viewer app; an offline one, and the settings icon, open the settings. */
    @Test
    public void tilesOpenLiveViewOrSettings() {
        GridView grid = openCameras();
        // A tap on the online tile starts the viewer app's live-view activity, with the camera's
        // name as the shortcut name.
        click(tile(grid, 0).findViewById(R.id.linearLayoutCamera));
        Intent live = shadowOf(activity).getNextStartedActivity();
        assertEquals(new ComponentName("com.alexvas.dvr", "com.alexvas.dvr.activity.LiveViewActivity"), live.getComponent());
        assertEquals("Front Porch", live.getStringExtra("com.alexvas.dvr.intent.extra.shortcut.NAME"));

        // The offline tile opens that camera's settings instead, titled with its name.
        click(tile(grid, 1).findViewById(R.id.linearLayoutCamera));
        assertTrue(contentFragment() instanceof CameraSettingsFragment);
        assertEquals("Back Yard", activity.getSupportActionBar().getTitle().toString());
        // Popping the back stack rebuilds the grid's view, so the grid is looked up afresh and
        // waited on again.
        activity.getSupportFragmentManager().popBackStackImmediate();
        idle();
        GridView again = (GridView) contentFragment().getView().findViewById(R.id.gridViewCameras);
        waitFor(() -> again.getAdapter() != null && allVerified(again));
        // The settings icon opens settings even on the online tile.
        click(tile(again, 0).findViewById(R.id.imageViewCameraSetting));
        assertEquals("Front Porch", activity.getSupportActionBar().getTitle().toString());
    }

    /** With no viewer app, its editions are offered with their store pages; once one is installed the list goes. */
    @Test
    public void viewerAppsAreOfferedUntilInstalled() {
        openCameras();
        // With no viewer app installed, the offer list shows each edition with its price.
        View apps = contentFragment().getView().findViewById(R.id.layoutViewerApps);
        ListView list = (ListView) apps.findViewById(R.id.listViewViewerApps);
        assertEquals(View.VISIBLE, apps.getVisibility());
        assertEquals("IP Cam Viewer\nFREE\n", textOf(list.getAdapter().getView(0, null, list)));
        assertEquals("IP Cam Viewer Pro\n$3.99\n", textOf(list.getAdapter().getView(1, null, list)));
        click(list.getAdapter().getView(1, null, list));
        // A tapped row opens the store page for that edition's package.
        assertEquals("market://details?id=com.alexvas.dvr.pro", shadowOf(activity).getNextStartedActivity().getDataString());

        PackageInfo pro = new PackageInfo();
        pro.packageName = "com.alexvas.dvr.pro";
        // Installing the package through the shadow package manager is enough for the app to find
        // it; reopening the screen hides the offers.
        shadowOf(activity.getPackageManager()).installPackage(pro);
        openDrawerItem("Security Cameras");
        assertEquals(View.GONE, contentFragment().getView().findViewById(R.id.layoutViewerApps).getVisibility());
        GridView again = (GridView) contentFragment().getView().findViewById(R.id.gridViewCameras);
        waitFor(() -> again.getAdapter() != null && allVerified(again));
        // Live view now starts in the installed package.
        click(tile(again, 0).findViewById(R.id.linearLayoutCamera));
        assertEquals("com.alexvas.dvr.pro", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
    }

    /** "Add Camera" takes each field, the model from raw/cameras.xml, and saves the camera. */
    @Test
    public void cameraIsAdded() {
        openCameras();
        // The Add item is clicked through the activity's shadow, and idle lets the settings
        // fragment come up.
        shadowOf(activity).clickMenuItem(R.id.action_cameras_add);
        idle();
        View settings = contentFragment().getView();
        assertEquals("Add Camera", activity.getSupportActionBar().getTitle().toString());
        // A new camera has no protocol row; an existing one does, as eachCameraSettingIsSaved
        // shows.
        assertEquals(View.GONE, settings.findViewById(R.id.view_protocol).getVisibility());
        editField(settings, R.id.view_camera_name, R.id.textview_dialog_camera_name, R.id.btn_camera_name_save, "Side Gate");
        pickModel(settings, 2, 1);
        // The remote host is typed with its https scheme; the device record keeps only
        // gate.example.net.
        editField(settings, R.id.view_camera_host_remote, R.id.textview_dialog_camera_host, R.id.btn_camera_host_save, "https://gate.example.net");
        editField(settings, R.id.view_camera_host_local, R.id.textview_dialog_camera_host, R.id.btn_camera_host_save, "192.168.1.60");
        editField(settings, R.id.view_camera_port, R.id.textview_dialog_port, R.id.btn_camera_port_save, "8080");
        editField(settings, R.id.view_camera_username, R.id.textview_dialog_username, R.id.btn_camera_username_save, "guard");
        editField(settings, R.id.view_camera_password, R.id.textview_dialog_password, R.id.btn_camera_password_save, "gate-pass");
        // Ticking remote SSL sets the remote protocol to 2 and leaves the local one at 1, as the
        // saved record shows.
        click(settings.findViewById(R.id.checkbox_camera_host_remote_ssl));
        // Row 3 is channel 4, since row 0 is channel 1.
        pickChannel(settings, 3);
        // With the labels and buttons removed by the regex, the screen's text leaves one value a
        // line. The password shows one asterisk per character, so gate-pass gives nine.
        assertEquals("Side Gate\nGeneric PTZ PTZ camera\n192.168.1.60\ngate.example.net\n8080\nguard\n*********\nChannel 4\n",
                textOf(settings).replaceAll("(Camera name|Camera model|Local host|Remote host|SSL|Web port|Username|Password|Channel|Save|Cancel)\n", ""));
        click(settings.findViewById(R.id.btn_newcamera_save));

        // The save returns to the grid; alerted searches every showing dialog, since a progress
        // dialog may sit above the Camera saved alert.
        waitFor(() -> contentFragment() instanceof CameraFragment && alerted("Camera saved."));
        Device.Camera added = null;
        // The new camera's id is not known, so the record is found by name; with no match, added
        // stays null and the assertion fails.
        for (Device.Camera c : StandIn.device().cameras.values()) {
            added = c.name.equals("Side Gate") ? c : added;
        }
        // The saved fields are the host names without scheme, the make and model from the model
        // picker, protocols 2 remote and 1 local, and channel 4.
        assertEquals("gate.example.net 192.168.1.60 8080 2 10 guard gate-pass 2 1 4", added.remote + " " + added.local + " " + added.port + " "
                + added.make + " " + added.model + " " + added.user + " " + added.password + " " + added.remoteProtocol + " " + added.localProtocol + " " + added.channel);
        GridView again = (GridView) contentFragment().getView().findViewById(R.id.gridViewCameras);
        // The grid reloads with the added camera as a third tile.
        waitFor(() -> again.getAdapter() != null && again.getCount() == 3);
    }

    /** Each setting of a camera is saved to the device on its own, with "Camera saved.". */
    @Test
    public void eachCameraSettingIsSaved() {
        GridView grid = openCameras();
        click(tile(grid, 0).findViewById(R.id.imageViewCameraSetting));
        View settings = contentFragment().getView();
        // The device's own record for the porch camera; each check below reads it right after that
        // field's dialog has closed.
        Device.Camera porch = StandIn.device().cameras.get(PORCH);
        editField(settings, R.id.view_camera_name, R.id.textview_dialog_camera_name, R.id.btn_camera_name_save, "Porch Cam");
        assertEquals("Porch Cam", porch.name);
        // The http scheme is dropped from a typed host before it is saved.
        editField(settings, R.id.view_camera_host_local, R.id.textview_dialog_camera_host, R.id.btn_camera_host_save, "http://192.168.1.50");
        assertEquals("192.168.1.50", porch.local);
        editField(settings, R.id.view_camera_host_remote, R.id.textview_dialog_camera_host, R.id.btn_camera_host_save, "porch.example.net");
        assertEquals("porch.example.net", porch.remote);
        editField(settings, R.id.view_camera_port, R.id.textview_dialog_port, R.id.btn_camera_port_save, "8443");
        assertEquals("8443", porch.port);
        editField(settings, R.id.view_camera_username, R.id.textview_dialog_username, R.id.btn_camera_username_save, "viewer");
        assertEquals("viewer", porch.user);
        editField(settings, R.id.view_camera_password, R.id.textview_dialog_password, R.id.btn_camera_password_save, "pa55word");
        assertEquals("pa55word", porch.password);
        // The SSL boxes save without a dialog to wait on, so the test polls the record until the
        // protocol turns 2.
        click(settings.findViewById(R.id.checkbox_camera_host_local_ssl));
        waitFor(() -> "2".equals(porch.localProtocol));
        click(settings.findViewById(R.id.checkbox_camera_host_remote_ssl));
        waitFor(() -> "2".equals(porch.remoteProtocol));
        // Manufacturer row 1 and model row 2 save model 2.
        pickModel(settings, 1, 2);
        assertEquals("2", porch.model);
        // Row 5 saves channel 6.
        pickChannel(settings, 5);
        assertEquals("6", porch.channel);
        // idle lets the screen redraw the last saved values before they are read.
        idle();
        // An existing camera shows its protocol and a delete row; pa55word shows as eight
        // asterisks.
        assertEquals("Porch Cam\nGeneric MJPEG camera\n192.168.1.50\nporch.example.net\n8443\nviewer\n********\nServer push (MJPEG)\nChannel 6\nDelete camera\n",
                textOf(settings).replaceAll("(Camera name|Camera model|Local host|Remote host|SSL|Web port|Username|Password|Protocol|Channel)\n", ""));
        // The newest dialog is the Success notice of the last save.
        assertEquals("Success", titleOf(latestDialog()));
    }

    /** The protocol picked is the row's own protocol, though only the protocols the model has are listed. */
    @Test
    public void protocolPickedIsTheListedRow() {
        // Model 3 is set on the device before the grid opens, so the settings load a model whose
        // protocol shows RTSP and that lists two protocols.
        StandIn.device().cameras.get(PORCH).model = "3";
        GridView grid = openCameras();
        click(tile(grid, 0).findViewById(R.id.imageViewCameraSetting));
        View settings = contentFragment().getView();
        assertEquals("RTSP (MPEG/H264/H265)", textOf(settings.findViewById(R.id.textview_protocol)).trim());
        click(settings.findViewById(R.id.view_protocol));
        AlertDialog protocols = latestDialog();
        assertEquals(2, protocols.getListView().getCount());
        // Row 0 is Snapshot, and OK applies it.
        shadowOf(protocols).clickOnItem(0);
        click(protocols.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("Snapshot (JPEG)", textOf(settings.findViewById(R.id.textview_protocol)).trim());

        click(settings.findViewById(R.id.view_protocol));
        protocols = latestDialog();
        // Row 1 of the reopened list is RTSP; picking it shows RTSP and saves 1 under cameraType_
        // and the camera id.
        assertEquals("RTSP (MPEG/H264/H265)", protocols.getListView().getAdapter().getItem(1).toString());
        shadowOf(protocols).clickOnItem(1);
        click(protocols.getButton(AlertDialog.BUTTON_POSITIVE));
        assertEquals("RTSP (MPEG/H264/H265)", textOf(settings.findViewById(R.id.textview_protocol)).trim());
        assertEquals("1", new Persistence().getSavedValue("cameraType_" + PORCH, activity));
    }

    /** A camera is deleted after the warning; the grid then shows the other. */
    @Test
    public void cameraIsDeletedAfterWarning() {
        GridView grid = openCameras();
        click(tile(grid, 0).findViewById(R.id.imageViewCameraSetting));
        click(contentFragment().getView().findViewById(R.id.view_stream_delete));
        AlertDialog warning = latestDialog();
        // The delete row first asks for confirmation in a Delete Camera warning.
        assertEquals("Delete Camera", titleOf(warning));
        click(warning.findViewById(R.id.btn_camera_remove_ok));

        // A toast reports the delete; the warning is gone, and the device keeps only the yard
        // camera.
        waitFor(() -> "Camera successfully deleted.".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(warning.isShowing());
        assertEquals(Collections.singleton(YARD), StandIn.device().cameras.keySet());
        GridView again = (GridView) contentFragment().getView().findViewById(R.id.gridViewCameras);
        // The grid reloads with the one remaining camera.
        waitFor(() -> again.getAdapter() != null && again.getCount() == 1 && textOf(tile(again, 0)).startsWith("Back Yard\n"));
    }

    /** The new camera's Save checks its fields in order; each field dialog checks its own input. */
    @Test
    public void cameraSettingsRefuseInvalidInput() {
        openCameras();
        shadowOf(activity).clickMenuItem(R.id.action_cameras_add);
        idle();
        View settings = contentFragment().getView();
        // The new camera's Save checks the fields in this order, and each alert names the first
        // field still empty.
        String[] missing = { "Please enter a name/description for this camera.", "The remote camera host/address is required.",
                "The local camera host/address is required.", "The camera port is required.", "Please select the camera model.",
                "Please enter a login username for this camera.", "Please enter a login password for this camera." };
        // fill[i] supplies the field that missing[i] asks for; the password has no filler, so the
        // last round only checks its alert.
        Runnable[] fill = {
            () -> editField(settings, R.id.view_camera_name, R.id.textview_dialog_camera_name, R.id.btn_camera_name_save, "Gate"),
            () -> editField(settings, R.id.view_camera_host_remote, R.id.textview_dialog_camera_host, R.id.btn_camera_host_save, "gate.example.net"),
            () -> editField(settings, R.id.view_camera_host_local, R.id.textview_dialog_camera_host, R.id.btn_camera_host_save, "192.168.1.60"),
            () -> editField(settings, R.id.view_camera_port, R.id.textview_dialog_port, R.id.btn_camera_port_save, "80"),
            () -> pickModel(settings, 1, 1),
            () -> editField(settings, R.id.view_camera_username, R.id.textview_dialog_username, R.id.btn_camera_username_save, "guard") };
        for (int i = 0; i < missing.length; i++) {
            click(settings.findViewById(R.id.btn_newcamera_save));
            assertEquals(missing[i], messageOf(latestDialog()));
            // Seven alerts and six fillers: this guard stops at the password round.
            if (i < fill.length) {
                fill[i].run();
            }
        }

        // Each row gives a field's settings row, its input and its Save; empty holds the alert for
        // a blank value, in the same order.
        int[][] dialogs = { { R.id.view_camera_name, R.id.textview_dialog_camera_name, R.id.btn_camera_name_save },
            { R.id.view_camera_host_local, R.id.textview_dialog_camera_host, R.id.btn_camera_host_save },
            { R.id.view_camera_username, R.id.textview_dialog_username, R.id.btn_camera_username_save },
            { R.id.view_camera_password, R.id.textview_dialog_password, R.id.btn_camera_password_save },
            { R.id.view_camera_port, R.id.textview_dialog_port, R.id.btn_camera_port_save } };
        String[] empty = { "Please enter a camera name.", "Please enter a camera host.", "Please enter a username.", "Please enter a password.", "Please enter a port." };
        for (int i = 0; i < dialogs.length; i++) {
            click(settings.findViewById(dialogs[i][0]));
            AlertDialog dialog = latestDialog();
            // A blank value is refused as empty; every other value holds one refused character and
            // is refused as invalid.
            for (String value : new String[] { " ", "a&b", "a,b", "a~b", "a?b", "a_b" }) {
                // The port dialog, at index 4, is tried only with the blank value.
                if (i == 4 && !value.equals(" ")) {
                    break;
                }
                type(dialog.findViewById(dialogs[i][1]), value);
                click(dialog.findViewById(dialogs[i][2]));
                assertEquals(value.equals(" ") ? empty[i] : "Invalid character entered.", messageOf(latestDialog()));
            }
            // Dismissing closes the field dialog, so latestDialog finds the next row's dialog.
            dialog.dismiss();
        }

        click(settings.findViewById(R.id.view_camera_model));
        AlertDialog model = latestDialog();
        ((Spinner) model.findViewById(R.id.drpdwn_camera_manufacturers)).setSelection(0);
        // idle lets the spinner's pick reach the dialog; with manufacturer row 0, the blank one,
        // Save asks for a manufacturer.
        idle();
        click(model.findViewById(R.id.btn_camera_model_save));
        assertEquals("Please select the manufacturer.", messageOf(latestDialog()));
        ((Spinner) model.findViewById(R.id.drpdwn_camera_manufacturers)).setSelection(2);
        idle();
        // With manufacturer row 2 but no model picked, Save asks for the model.
        click(model.findViewById(R.id.btn_camera_model_save));
        assertEquals("Please select the camera model.", messageOf(latestDialog()));
        // No refused save added a camera.
        assertEquals(2, StandIn.device().cameras.size());
    }

    /** An empty camera list, an unreachable system, and a failed save or delete each tell the user. */
    @Test
    public void cameraErrorsAreReported() {
        GridView grid = openCameras();
        click(tile(grid, 0).findViewById(R.id.imageViewCameraSetting));
        View settings = contentFragment().getView();
        // Saving 1 under the port key makes the following requests to the system fail, as the
        // alerts below show.
        new Persistence().save("port", "1", context());
        click(settings.findViewById(R.id.view_camera_name));
        AlertDialog name = latestDialog();
        type(name.findViewById(R.id.textview_dialog_camera_name), "Porch Cam");
        click(name.findViewById(R.id.btn_camera_name_save));
        waitFor(() -> "An error occurred. Please try your request again.".equals(messageOf(latestDialog())));
        // The name dialog stays open after the failed save.
        assertTrue(name.isShowing());
        click(settings.findViewById(R.id.view_stream_delete));
        click(latestDialog().findViewById(R.id.btn_camera_remove_ok));
        waitFor(() -> "There was an error removing the selected camera from your system. Please try your request again.".equals(messageOf(latestDialog())));
        // The failed delete leaves the device's record unchanged.
        assertEquals("Front Porch", StandIn.device().cameras.get(PORCH).name);

        activity.getSupportFragmentManager().popBackStackImmediate();
        TextView message = (TextView) contentFragment().getView().findViewById(R.id.textViewNoCamerasFound);
        // Back on the grid, its load fails too, and the no-cameras label shows the communication
        // error.
        waitFor(() -> "There was an error communicating with your security system.".equals(textOf(message).trim()));

        // After saveNetworkSettings the system is reached again; with its camera map cleared, the
        // refresh finds no cameras.
        saveNetworkSettings();
        StandIn.device().cameras.clear();
        ((CameraFragment) contentFragment()).onRefresh();
        waitFor(() -> textOf(message).startsWith("No security cameras were found or configured in your system."));
        // The grid is hidden while the message shows.
        assertEquals(View.GONE, contentFragment().getView().findViewById(R.id.gridViewCameras).getVisibility());
    }

    /* ------------------------------------------------------------------------------------------ */

    /** Taps a settings row, types the value into its dialog and saves; waits for the dialog to close. */
    private static void editField(View settings, int row, int field, int save, String value) {
        click(settings.findViewById(row));
        // The row's dialog must be the newest one shown; waiting for it to close and then idling
        // let the save's work finish before the caller reads the results.
        AlertDialog dialog = latestDialog();
        type(dialog.findViewById(field), value);
        click(dialog.findViewById(save));
        waitFor(() -> !dialog.isShowing());
        idle();
    }

    /** Picks a manufacturer and a model row (row 0 of each is the blank one) and saves. */
    private static void pickModel(View settings, int manufacturer, int model) {
        click(settings.findViewById(R.id.view_camera_model));
        AlertDialog dialog = latestDialog();
        ((Spinner) dialog.findViewById(R.id.drpdwn_camera_manufacturers)).setSelection(manufacturer);
        // idle lets the chosen manufacturer fill the model spinner before a model row is picked.
        idle();
        ((Spinner) dialog.findViewById(R.id.drpdwn_camera_models)).setSelection(model);
        click(dialog.findViewById(R.id.btn_camera_model_save));
        waitFor(() -> !dialog.isShowing());
        idle();
    }

    /** Picks a channel row (row 0 is channel 1) in the channel dialog and presses OK. */
    private static void pickChannel(View settings, int row) {
        click(settings.findViewById(R.id.view_stream_channel));
        AlertDialog dialog = latestDialog();
        // The channel spinner is the first child of the first view inside the dialog's custom
        // content.
        ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.custom);
        ((Spinner) ((ViewGroup) content.getChildAt(0)).getChildAt(0)).setSelection(row);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
        waitFor(() -> !dialog.isShowing());
        idle();
    }

    /** Whether an alert with this message shows (a progress dialog may have opened after it). */
    private static boolean alerted(String message) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Checks every dialog shown so far, not only the newest.
            if (dialog.isShowing() && dialog instanceof AlertDialog && message.equals(messageOf((AlertDialog) dialog))) {
                return true;
            }
        }
        return false;
    }


    /** Opens Security Cameras from the drawer and waits until every camera's status is known. */
    private GridView openCameras() {
        startSignedIn();
        openDrawerItem("Security Cameras");
        GridView grid = (GridView) contentFragment().getView().findViewById(R.id.gridViewCameras);
        // The grid is ready when the adapter has tiles, the last tile has text, and no tile still
        // shows its checking spinner.
        waitFor(() -> grid.getAdapter() != null && grid.getCount() > 0 && !textOf(tile(grid, grid.getCount() - 1)).isEmpty()
                && allVerified(grid));
        idle();
        return grid;
    }

    /**
     * A tile whose spinner is visible is still waiting for its status; an empty grid counts as
     * verified.
     */
    private static boolean allVerified(GridView grid) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (tile(grid, i).findViewById(R.id.spinnerCamera).getVisibility() == View.VISIBLE) {
                return false;
            }
        }
        return true;
    }

    private static ImageView still(View tile) {
        return (ImageView) tile.findViewById(R.id.imageViewCameraStill);
    }

    private static View tile(GridView grid, int position) {
        // A null convertView makes the adapter build a new view for the position, reflecting its
        // current data.
        return grid.getAdapter().getView(position, null, grid);
    }
}
