/*
 * Client end of the upload service binding. A request is either sent at once through send, or
 * stored by initialize and sent by onServiceConnected once the binder arrives. Each send creates a
 * new reply Messenger backed by a ServiceMessengerHandler, so the service's events reach listener.
 */
package com.syledex.firmwareupload;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.hardware.usb.UsbDevice;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.syledex.boards.IBoard;

import java.io.File;

public class UploadServiceConnection implements ServiceConnection {

    private Messenger messenger;
    private Messenger messengerReplyTo = null;
    public UploadListener listener;
    private File file;
    private UsbDevice usbDevice;
    private IBoard board;

    public UploadServiceConnection(UploadListener l) {
        listener = l;
    }

    public void initialize(File _file, UsbDevice _usbDevice, IBoard _board){
        file = _file;
        usbDevice = _usbDevice;
        board = _board;
    }

    public boolean isMessengerReady() {
        return messenger != null;
    }

    public boolean send(File _file, UsbDevice _usbDevice, IBoard _board) {
        // The handler binds to the calling thread's Looper, so replies are handled on the thread
        // that calls send.
        messengerReplyTo = new Messenger(new ServiceMessengerHandler(this));

        android.os.Message msg = android.os.Message.obtain();
        Bundle bundle = new Bundle();
        bundle.putString("SKETCH_PATH", _file.getAbsolutePath());
        bundle.putParcelable("USB_DEVICE", _usbDevice);
        // When BOARD is left out, the service keeps whatever board it already had.
        if (_board != null) {
            bundle.putSerializable("BOARD", _board);
        }
        msg.setData(bundle);
        msg.replyTo = messengerReplyTo;
        try {
            // Needs a connected messenger (see isMessengerReady). On success the stored request is
            // cleared, so a reconnect does not send it again; on RemoteException it is kept and
            // false is returned.
            messenger.send(msg);
            initialize(null, null, null);
        } catch (RemoteException e) {
            return false;
        }

        return true;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        messenger = new Messenger(service);
        if(file!=null){
            send(file, usbDevice, board);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        messenger = null;
    }

}
