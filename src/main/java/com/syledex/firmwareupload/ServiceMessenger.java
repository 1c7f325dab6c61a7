/*
 * Turns the service's upload events into Android Messages for a client. serviceMessenger wraps the
 * Handler given to the constructor, and its binder is what the service hands out, so client
 * requests arrive at that Handler. clientMessenger is the reply address taken from a request's
 * replyTo. Each UploadListener callback sends one Message whose what is a MESSAGE_ code, with any
 * values in a Bundle; ServiceMessengerHandler decodes them on the client side.
 */
package com.syledex.firmwareupload;

import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

public class ServiceMessenger implements UploadListener{

	/**
	 * WRITTEN and TOTAL are the Bundle keys for both progress messages, so only the message code
	 * tells bytes from parts; ERROR holds the serialized throwable.
	 */
	public static final String WRITTEN = "WRITTEN";
	public static final String TOTAL = "TOTAL";
	public static final String ERROR = "ERROR";
	public static final int MESSAGE_BUSY = 1;
	public static final int MESSAGE_ERROR = 2;
	public static final int MESSAGE_PROGRESS_BYTES = 3;
	public static final int MESSAGE_PROGRESS_PARTS = 4;
	/**
	 * The codes run from 0 to 5 and must stay in step with the cases in ServiceMessengerHandler,
	 * which switches on Message.what.
	 */
	public static final int MESSAGE_STARTED = 0;
	public static final int MESSAGE_FINISHED = 5;
	
	/**
	 * Every event is sent here, so it must be set before the first on* call; a null messenger
	 * throws NullPointerException, which the RemoteException catch does not stop.
	 */
	private Messenger clientMessenger;
	private Messenger serviceMessenger;
	
	public ServiceMessenger(Handler handler ){
		// Requests sent to the binder from getBinder are delivered to this handler.
		serviceMessenger = new Messenger(handler);
	}
	
	public IBinder getBinder() {
		return serviceMessenger.getBinder();
	}
	
	public Messenger getClientMessenger() {
		return clientMessenger;
	}

	@Override
	public void onBusy() {
		try {
			clientMessenger.send(android.os.Message.obtain(null, MESSAGE_BUSY ));
		} catch( RemoteException e ) {
			handleRemoteException(e);
		}
	}

	@Override
	public void onError(Throwable throwable) {
		Bundle data = new Bundle();
		data.putSerializable(ERROR, throwable);
		try {
			Message m = Message.obtain(null, MESSAGE_ERROR);
			m.setData(data);
			clientMessenger.send(m);
		} catch( RemoteException e ) {
			handleRemoteException(e);
		}
	}

	@Override
	public void onFinished() {
		try {
			clientMessenger.send(Message.obtain(null, MESSAGE_FINISHED ));
		} catch( RemoteException e ) {
			handleRemoteException(e);
		}		
	}

	@Override
	public void onProgressBytes(int written, int total) {
		Bundle data = new Bundle();
		data.putInt(WRITTEN, written);
		data.putInt(TOTAL, total);
		try {
			Message m = android.os.Message.obtain(null, MESSAGE_PROGRESS_BYTES);
			m.setData(data);
			clientMessenger.send(m);
		} catch( RemoteException e ) {
			handleRemoteException(e);
		}
		
	}

	@Override
	public void onProgressParts(int written, int total) {
		Bundle data = new Bundle();
		data.putInt(WRITTEN, written);
		data.putInt(TOTAL, total);
		try {
			Message m = android.os.Message.obtain(null, MESSAGE_PROGRESS_PARTS);
			m.setData(data);
			clientMessenger.send(m);
		} catch( RemoteException e ) {
			handleRemoteException(e);
		}		
	}

	@Override
	public void onStarted() {
		try {
			clientMessenger.send(android.os.Message.obtain(null, MESSAGE_STARTED ));
		} catch( RemoteException e ) {
			handleRemoteException(e);
		}		
	}

	public void setClientMessenger(Messenger clientMessenger) {
		this.clientMessenger = clientMessenger;
	}
	
	private void handleRemoteException(RemoteException e) {}
	
}
