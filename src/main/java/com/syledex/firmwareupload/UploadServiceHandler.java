/*
 * Service-side handler for upload requests: it starts an upload when none is running and otherwise
 * answers busy.
 */
package com.syledex.firmwareupload;

import android.hardware.usb.UsbDevice;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;

import com.syledex.boards.IBoard;

public class UploadServiceHandler extends Handler {
    final UploadService service;

    public UploadServiceHandler(UploadService s) {
        service = s;
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        Messenger messengerReplyTo = msg.replyTo;

        // A non-null uploadThread means an upload is under way, so the request goes to the busy
        // branch.
        if (service.uploadThread == null) {
            service.sketchPath = msg.getData().getString("SKETCH_PATH");
            service.device = (UsbDevice) msg.getData().getParcelable(
                    "USB_DEVICE");
            if (msg.getData().containsKey("BOARD")) {
                Object board = msg.getData().getSerializable("BOARD");
                // A BOARD value that is not an IBoard is ignored, and the previous board stays.
                if (board instanceof IBoard) {
                    service.board = (IBoard) board;
                }
            }
            service.serviceMessenger.setClientMessenger(messengerReplyTo);
            service.uploadThread = new UploadThread(service);
            service.uploadThread.start();
        } else {
            // A separate ServiceMessenger sends BUSY to this requester only, so the running
            // upload's client messenger is left in place.
            ServiceMessenger sm = new ServiceMessenger(new Handler());
            sm.setClientMessenger(messengerReplyTo);
            sm.onBusy();
        }
    }

}
