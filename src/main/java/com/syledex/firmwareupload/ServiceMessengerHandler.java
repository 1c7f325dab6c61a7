/*
 * Turns Messages from ServiceMessenger back into UploadListener calls on the listener held by an
 * UploadServiceConnection. Each message code maps to one callback. Progress counts and the error
 * come out of the message's Bundle under the keys ServiceMessenger wrote.
 */
package com.syledex.firmwareupload;

import android.os.Handler;
import android.os.Message;

public class ServiceMessengerHandler extends Handler {
    final UploadServiceConnection uploadServiceConnection;

    public ServiceMessengerHandler(UploadServiceConnection uploadServiceConnection){
        this.uploadServiceConnection = uploadServiceConnection;
    }

    @Override
    public void handleMessage(android.os.Message msg) {
        switch(msg.what){
        case ServiceMessenger.MESSAGE_BUSY:
            // The listener field is read again for every message, so replacing it on the
            // connection redirects all later events.
            uploadServiceConnection.listener.onBusy();
            break;
        case ServiceMessenger.MESSAGE_ERROR:
            uploadServiceConnection.listener.onError((Throwable) msg.getData().getSerializable(ServiceMessenger.ERROR));
            break;
        case ServiceMessenger.MESSAGE_FINISHED:
            uploadServiceConnection.listener.onFinished();
            break;
        case ServiceMessenger.MESSAGE_PROGRESS_BYTES:
            // Bundle.getInt returns 0 for a missing key, so a message without data reports 0 of 0.
            uploadServiceConnection.listener.onProgressBytes(msg.getData().getInt(ServiceMessenger.WRITTEN), msg.getData().getInt(ServiceMessenger.TOTAL));
            break;
        case ServiceMessenger.MESSAGE_PROGRESS_PARTS:
            uploadServiceConnection.listener.onProgressParts(msg.getData().getInt(ServiceMessenger.WRITTEN), msg.getData().getInt(ServiceMessenger.TOTAL));
            break;
        case ServiceMessenger.MESSAGE_STARTED:
            uploadServiceConnection.listener.onStarted();
            break;
        // Unknown codes reach the listener through no path. They are only passed to the base
        // Handler.
        default:
            super.handleMessage(msg);
            break;
        }
    }

}
