/*
 * Drives the firmware update wizard in a running activity, reaching it from the Settings list and
 * stepping it with one shared button whose label and visible step layout change as the wizard
 * moves on. Each test starts from a fresh static simulated USB board, plugs it in through the
 * upload service test helper, and judges the upload by comparing the board's flash with the
 * cloud's firmware images. openWizard must run before view(), because it sets the wizard field
 * that view() reads. choose() answers the started chooser intent with a file URI, so no real file
 * picker is involved.
 */
package com.syledex.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.androidusb.SimulatedBoard;
import com.syledex.JobTestCase;
import com.syledex.R;
import com.syledex.exceptions.CommandErrorException;
import com.syledex.firmwareupload.UploadServiceTest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import standin.StandIn;

/**
 * The firmware update wizard (Settings, "Firmware Update"): the zip from the cloud or a chosen
 * file, the board on the USB cable, the upload and its result.
 */
public class FirmwareJobsTest extends JobTestCase {

    /**
     * Set by openWizard and read by view(); calling view() before openWizard would dereference
     * null.
     */
    private FirmwareUpdateFragment wizard;

    @Before
    public void freshBoard() {
        // SimulatedBoard.attached is static and tests change its failing flag and flash, so each
        // test gets a new board to keep one test's state out of the next.
        SimulatedBoard.attached = new SimulatedBoard();
    }

    /** A newer firmware is downloaded and the keypad's image is uploaded to the board. */
    @Test
    public void downloadsTheNewFirmwareAndUploadsItToTheBoard() {
        openWizard();
        click(view(R.id.firmware_save));
        // The first click moves from the source choice to step 2, which shows the installed and
        // current versions side by side.
        waitFor(() -> view(R.id.layout_firmware_step2).isShown());
        assertEquals("4.12", textOf(view(R.id.textview_firmware_installed_version)).trim());
        assertEquals("4.13", textOf(view(R.id.textview_firmware_current_version)).trim());

        click(view(R.id.firmware_save));
        waitFor(() -> view(R.id.layout_firmware_step3).isShown());
        // The board is plugged in only now, after step 3 shows, so the board listing on step 4
        // comes from this plug-in.
        UploadServiceTest.plugInBoard((Application) context());
        click(view(R.id.firmware_save));
        // The save button is disabled while the board is looked up; waiting for it to be enabled
        // again means step 4 is filled in.
        waitFor(() -> view(R.id.firmware_save).isEnabled());
        assertTrue(textOf(view(R.id.layout_firmware_step4)).contains("/dev/bus/usb/001/002\nManufacturer: \nArduino"));
        ((Spinner) view(R.id.drpdwn_board_type)).setSelection(2);

        click(view(R.id.firmware_save));
        // The button relabelled "Exit Application" is the success signal; after that, the step 5
        // text and the flash contents are checked.
        waitFor(() -> textOf(view(R.id.firmware_save)).equals("Exit Application\n"));
        assertTrue(textOf(view(R.id.layout_firmware_step5)).contains("installed successfully"));
        assertFlashHolds("Keypad.cpp.hex");
        // Exactly one unbound connection shows the upload service binding was released once the
        // upload finished.
        assertEquals(1, shadowOf((Application) context()).getUnboundServiceConnections().size());

        click(view(R.id.firmware_save));
        assertTrue(activity.isFinishing());
    }

    /**
     * With the latest firmware installed it is downloaded anyway on request; a board that answers
     * 15 10 fails the upload, and "Try again" uploads once it answers.
     */
    @Test
    public void failedUploadShowsTheErrorAndTriesAgain() {
        // Making the cloud offer the version the device already runs is what brings up the "No
        // Update Required" dialog instead of step 2.
        StandIn.cloud().firmwareVersion = StandIn.device().version;
        openWizard();
        click(view(R.id.firmware_save));
        waitFor(() -> latestDialog() != null && latestDialog().isShowing());
        assertEquals("No Update Required", titleOf(latestDialog()));
        click(latestDialog().findViewById(R.id.btn_firmware_override_continue));
        waitFor(() -> view(R.id.layout_firmware_step3).isShown());

        UploadServiceTest.plugInBoard((Application) context());
        // While failing is true the simulated board rejects the upload, which drives the wizard
        // into its error state.
        SimulatedBoard.attached.failing = true;
        click(view(R.id.firmware_save));
        waitFor(() -> view(R.id.firmware_save).isEnabled());
        ((Spinner) view(R.id.drpdwn_board_type)).setSelection(1);
        // Lets the spinner's selection handling run, so the slave board dropdown's visibility is
        // checked after it has reacted to board type 1.
        idle();
        assertTrue(view(R.id.drpdwn_slave_board).isShown());
        click(view(R.id.firmware_save));
        waitFor(() -> textOf(view(R.id.firmware_save)).equals("Try again\n"));
        // The shown error text must equal the string of a CommandErrorException built with a null
        // message.
        assertEquals(new CommandErrorException(null).toString(), textOf(view(R.id.textview_error_message)).trim());

        // the device poll has stopped: the button stays usable
        long later = System.currentTimeMillis() + 2500;
        // Waits 2.5 seconds of real time so any leftover periodic work would have had time to
        // disable the button again.
        waitFor(() -> System.currentTimeMillis() > later);
        assertTrue(view(R.id.firmware_save).isEnabled());
        SimulatedBoard.attached.failing = false;
        click(view(R.id.firmware_save));
        waitFor(() -> textOf(view(R.id.firmware_save)).equals("Exit Application\n"));
        // Board type 1 with its slave dropdown leads to the I2CSlave image, where the first test's
        // type 2 led to the Keypad image.
        assertFlashHolds("I2CSlave.cpp.hex");
    }

    /** A chosen file must be a zip holding the three firmware files. */
    @Test
    public void browsedFileMustBeAFirmwareZip() throws IOException {
        openWizard();
        click(view(R.id.radio_firmware_browse));
        // Choosing the browse option relabels the shared button, so the next click opens the
        // chooser instead of downloading.
        assertEquals("Browse\n", textOf(view(R.id.firmware_save)));

        File notes = new File(context().getCacheDir(), "notes.txt");
        new FileOutputStream(notes).close();
        choose(notes);
        // An empty text file is refused with the same message as a wrong zip.
        assertEquals("Invalid firmware file selected.", shadowOf(latestDialog()).getMessage().toString());

        File other = new File(context().getCacheDir(), "other.zip");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(other));
        zip.putNextEntry(new ZipEntry("Keypad.cpp.hex"));
        zip.close();
        latestDialog().dismiss();
        choose(other);
        // A zip holding only one of the firmware files is refused as well, and the wizard stays on
        // step 1.
        assertEquals("Invalid firmware file selected.", shadowOf(latestDialog()).getMessage().toString());
        assertTrue(view(R.id.layout_firmware_step1).isShown());

        File firmware = new File(context().getCacheDir(), "firmware.zip");
        FileOutputStream out = new FileOutputStream(firmware);
        // The cloud's own firmware zip bytes make a valid file; accepting it jumps straight to
        // step 3, skipping the version step.
        out.write(StandIn.cloud().firmwareZip);
        out.close();
        choose(firmware);
        assertTrue(view(R.id.layout_firmware_step3).isShown());
    }

    /* ------------------------------------------------------------------------------------------ */

    private void openWizard() {
        startSignedIn();
        openDrawerItem("Settings");
        ListView settings = (ListView) activity.findViewById(R.id.settings_list);
        // Position 7 of the settings list is the firmware entry; the cast on the next lines fails
        // if it opened anything else.
        settings.performItemClick(null, 7, 7);
        idle();
        wizard = (FirmwareUpdateFragment) contentFragment();
        assertEquals("Firmware Update", activity.getSupportActionBar().getTitle().toString());
    }

    private View view(int id) {
        return wizard.getView().findViewById(id);
    }

    /** Picks the file in the chooser the Browse button opens. */
    private void choose(File file) {
        click(view(R.id.firmware_save));
        ShadowActivity.IntentForResult chooser = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_CHOOSER, chooser.intent.getAction());
        // Delivers RESULT_OK with the file's URI as the chooser's answer, then idle() lets the
        // wizard process it.
        shadowOf(activity).receiveResult(chooser.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        idle();
    }

    private static void assertFlashHolds(String file) {
        byte[] image = StandIn.cloud().firmwareImages.get(file);
        // Only the first image.length bytes are compared, because the flash array is longer than
        // the image.
        assertArrayEquals(image, Arrays.copyOf(SimulatedBoard.attached.flash, image.length));
        // The byte right after the image must still read 0xFF, so a write running past the image's
        // end would show here.
        assertEquals((byte) 0xFF, SimulatedBoard.attached.flash[image.length]);
    }
}
