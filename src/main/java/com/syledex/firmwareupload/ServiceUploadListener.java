package com.syledex.firmwareupload;

/**
 * A listener that keeps the outcome of the upload for the task that waits on it. A busy service
 * ends the wait as a failure; the progress events do nothing.
 */
public class ServiceUploadListener implements UploadListener {

	private boolean ended = false;
	private String errorMessage = "";

	/**
	 * Waits until the upload has finished or failed, and returns "" or the error.
	 */
	public synchronized String waitForOutcome() throws InterruptedException {
		while (!ended) {
			wait();
		}
		return errorMessage;
	}

	private synchronized void end(String message) {
		errorMessage = message;
		ended = true;
		notifyAll();
	}

	@Override
	public void onBusy() {
		end("The upload service is busy with another upload. Please try again.");
	}

	@Override
	public void onError(Throwable throwable) {
		// toString names the throwable when its message is null. A null throwable here would throw.
		end(throwable.toString());
	}

	@Override
	public void onFinished() {
		end("");
	}

	@Override
	public void onProgressBytes(int written, int total) {
	}

	@Override
	public void onProgressParts(int written, int total) {
	}

	@Override
	public void onStarted() {
	}

}
