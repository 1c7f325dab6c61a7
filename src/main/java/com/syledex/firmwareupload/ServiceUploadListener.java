package com.syledex.firmwareupload;

/**
 * A listener that only logs each event. onBusy does nothing.
 */
public class ServiceUploadListener implements UploadListener {

	@Override
	public void onBusy() {
	}

	@Override
	public void onError(Throwable throwable) {
		// The message of the throwable can be null, and a null throwable here would throw.
		System.err.println("dana hitting1: " + throwable.getMessage());
		
	}

	@Override
	public void onFinished() {
		System.err.println("dana hitting2");		
	}

	@Override
	public void onProgressBytes(int written, int total) {
		System.err.println("dana hitting3");		
	}

	@Override
	public void onProgressParts(int written, int total) {
		System.err.println("dana hitting4");		
	}

	@Override
	public void onStarted() {
		System.err.println("dana hitting5");		
	}

}
