/*
 * Progress events plus busy and error outcomes, as one serializable listener.
 */
package com.syledex.firmwareupload;

import java.io.Serializable;

public interface UploadListener extends Serializable, UploadProgressListener {
	public void onBusy();
	public void onError(Throwable throwable);
}
