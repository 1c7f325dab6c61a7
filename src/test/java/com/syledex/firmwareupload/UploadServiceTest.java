/*
 * Drives UploadService through Robolectric the way FirmwareInstallTask binds it, against the
 * simulated board that the USB serial stub hands out. start writes the image as Intel HEX into the
 * app's files folder, registers a permitted USB device, and binds the service once per listener
 * through its own UploadServiceConnection. awaitEnd then pumps the main looper until the first,
 * recording listener reports finished or an error. That listener fills the shared events list and
 * the error field, which each test asserts on.
 */
package com.syledex.firmwareupload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.Looper;

import com.androidusb.SimulatedBoard;
import com.syledex.boards.Mega;
import com.syledex.exceptions.SketchTooBigException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * UploadService bound as FirmwareInstallTask binds it, uploading to the simulated board behind
 * the USB serial stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadServiceTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Strings from the recording listener, in the order they were heard; start clears them.
     */
    private final List<String> events = new ArrayList<>();
    private Throwable error;

    @Before
    public void attachBoard() {
        // UsbSerialProber wraps whatever attached holds when the driver is acquired, so a fresh
        // board keeps flash and failing from leaking between tests.
        SimulatedBoard.attached = new SimulatedBoard();
    }

    /** The listener hears the start, each page's bytes and parts in turn, then the end. */
    @Test
    public void progressEventsComeInOrder() throws Exception {
        // The expected list implies 128-byte pages, so 300 bytes splits into 128 + 128 + 44, which
        // is three parts.
        upload(new byte[300]);

        // A byte count and then a part count are expected before the first page and again after
        // each of the three pages, so there are four pairs between started and finished.
        assertEquals(Arrays.asList("started", "bytes 0/300", "parts 0/3", "bytes 128/300", "parts 1/3",
                "bytes 256/300", "parts 2/3", "bytes 300/300", "parts 3/3", "finished"), events);
    }

    @Test
    public void sketchTooBigForTheBoardReachesTheListener() throws Exception {
        // One byte past the Mega limit. The failure must arrive through onError, which sets error
        // and ends awaitEnd, and not be thrown out of start.
        upload(new byte[new Mega().getMaxSketchSize() + 1]);
        assertTrue(error instanceof SketchTooBigException);
    }

    /** A second upload asked for while one runs is answered busy, which ends the wait of the task that asked. */
    @Test
    public void busyServiceEndsTheSecondWait() throws Exception {
        ServiceUploadListener second = new ServiceUploadListener();
        // the board holds the first upload back until the second request is answered
        synchronized (SimulatedBoard.attached) {
            // receive and send on SimulatedBoard are synchronized on the board. While this thread
            // holds its monitor, the first upload cannot talk to the board, and start binds the
            // second listener during that time.
            start(new byte[300], second);
        }
        awaitEnd();
        assertTrue(events.contains("finished"));
        // waitForOutcome blocks, so it runs on another thread with a 5-second limit; a missing
        // answer then fails the test instead of hanging it.
        assertEquals("The upload service is busy with another upload. Please try again.",
                Executors.newSingleThreadExecutor().submit(second::waitForOutcome).get(5, TimeUnit.SECONDS));
    }

    private void upload(byte[] image) throws Exception {
        start(image);
        awaitEnd();
    }

    /** Binds the service for an upload, as FirmwareInstallTask does, and then once for each further listener. */
    private void start(byte[] image, UploadListener... more) throws Exception {
        // Clearing these means a "finished" or error left over from an earlier start cannot end
        // awaitEnd at once.
        events.clear();
        error = null;
        File sketch = new File(app.getFilesDir(), "Keypad.cpp.hex");
        FileWriter out = new FileWriter(sketch);
        out.write(hex(image));
        out.close();

        UsbDevice device = plugInBoard(app);

        List<UploadListener> listeners = new ArrayList<>(Arrays.asList(more));
        // The recording listener goes first so that it is bound first; any extra listeners bind
        // while its upload is already under way.
        listeners.add(0, new UploadListener() {
            public void onBusy() { events.add("busy"); }
            public void onError(Throwable throwable) { error = throwable; }
            public void onStarted() { events.add("started"); }
            public void onProgressBytes(int written, int total) { events.add("bytes " + written + "/" + total); }
            public void onProgressParts(int written, int total) { events.add("parts " + written + "/" + total); }
            public void onFinished() { events.add("finished"); }
        });
        for (UploadListener listener : listeners) {
            UploadServiceConnection connection = new UploadServiceConnection(listener);
            connection.initialize(sketch, device, new Mega());
            app.bindService(new Intent(app, UploadService.class), connection, Context.BIND_AUTO_CREATE);
            // Running the looper here delivers this connection's callback before the next bind.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void awaitEnd() throws Exception {
        // awaitEnd does not fail on timeout; the assertions that follow it do.
        long end = System.currentTimeMillis() + 30000;
        while (error == null && !events.contains("finished") && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            // The sleep leaves time to the upload's own thread between passes of the looper.
            Thread.sleep(5);
        }
    }

    /** The board on the cable, with the user's permission; the upload service as bindService reaches it. */
    public static UsbDevice plugInBoard(Application app) {
        UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x2341, 0x0042, 2, 0, 0, "Arduino",
                "Mega", "1.0", new UsbConfiguration[0], null, false, false, false, false, false)
                .build(new IUsbSerialReader.Default());
        // The true grants permission; without it, UsbSerialProber.acquire returns null and no
        // driver is had.
        shadowOf((UsbManager) app.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
        UploadService service = Robolectric.buildService(UploadService.class).create().get();
        // Registers this service's binder so that bindService connects to this instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UploadService.class),
                service.onBind(null));
        return device;
    }

    /** Intel HEX: 16-byte data records, an extended address record at each 64 KiB, end of file. */
    private static String hex(byte[] image) {
        StringBuilder hex = new StringBuilder();
        for (int at = 0; at < image.length; at += 16) {
            // A type-04 record carries the upper 16 address bits big-endian; only the low byte is
            // set, which covers images below 16 MiB.
            if (at > 0 && at % 0x10000 == 0) hex.append(record(0, 4, new byte[] {0, (byte) (at >> 16)}));
            // Only the low 16 bits go in the record, since the extended record holds the rest. For
            // example, at 0x10010 the data record gets 0x0010.
            hex.append(record(at & 0xFFFF, 0, Arrays.copyOfRange(image, at, Math.min(at + 16, image.length))));
        }
        return hex.append(record(0, 1, new byte[0])).toString();
    }

    private static String record(int address, int type, byte[] data) {
        StringBuilder line = new StringBuilder(String.format(":%02X%04X%02X", data.length, address, type));
        // Intel HEX checksum: the sum of the count, both address bytes, the type and the data,
        // then the two's complement of its low byte. For the end record, the sum is 1, and -1 &
        // 0xFF gives FF.
        int sum = data.length + (address >> 8) + (address & 0xFF) + type;
        for (byte b : data) {
            line.append(String.format("%02X", b & 0xFF));
            // Adding the signed byte changes the sum only by multiples of 256, so the low byte
            // used below stays correct.
            sum += b;
        }
        return line.append(String.format("%02X\n", -sum & 0xFF)).toString();
    }
}
