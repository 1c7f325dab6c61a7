/*
 * Bound service that runs one firmware upload at a time. A client binds, gets serviceMessenger's
 * binder from onBind and sends a request message. UploadServiceHandler copies that request into
 * the public parameter fields, points serviceMessenger at the client and starts an UploadThread
 * given this service.
 */
package com.syledex.firmwareupload;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.IBinder;

import com.androidusb.UsbSerialDriver;
import com.androidusb.UsbSerialProber;
import com.syledex.boards.IBoard;

import java.io.IOException;

public class UploadService extends Service {
    
    public ServiceMessenger serviceMessenger = new ServiceMessenger(
            new UploadServiceHandler(this));

    /**
     * Throws IOException when no serial driver is found for the device; otherwise wraps the driver
     * in a UsbSerialPort.
     */
    public SerialPort openConnection(UsbManager usbManager, UsbDevice usbDevice)
            throws IOException {
        UsbSerialDriver driver = UsbSerialProber.acquire(usbManager, usbDevice);

        if (driver == null)
            throw new IOException("Failed to acquire UsbSerialDriver");

        return new UsbSerialPort(driver);
    }

    public UploadThread uploadThread;


    public HexFileParser uploadState = new HexFileParser();
    public BoardUploader uploadBuffer = new BoardUploader();
    public ArduinoBoard arduino = new ArduinoBoard();

    // Parameters
    public String sketchPath;
    public UsbDevice device;
    public byte[] data;
    public UsbManager usbManager;
    public IBoard board;

    @Override
    public IBinder onBind(Intent intent) {
        return serviceMessenger.getBinder();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        usbManager = (UsbManager) getApplicationContext().getSystemService(
                Context.USB_SERVICE);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY: the system does not recreate the service after killing it. Uploads
        // begin through bound messages, not through start intents.
        return START_NOT_STICKY;
    }

}
