/*
 * Contract for an upload file: shown in a TextView, prepared (which may throw), checked and
 * deleted.
 */
package com.syledex.firmwareupload;

import android.app.Activity;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;

public interface Sketch extends Serializable {
	public void describe(TextView view);
	public boolean deleteFile();
	public File getFile();
	public boolean isPrepared();
	public void prepare(Activity activity) throws Exception;
}
