/*
 * Sketch backed by a file the caller sets. It counts as prepared once a file is set; prepare does
 * nothing and deleteFile reports false without touching the file.
 */
package com.syledex.firmwareupload;

import android.app.Activity;
import android.widget.TextView;

import java.io.File;

public class UserSketch implements Sketch {
	private File file;

	@Override
	public void describe(TextView view) {
		view.setText( file != null ? file.getAbsolutePath() : ""  );
	}

	@Override
	public File getFile() {
		return file;
	}

	@Override
	public boolean isPrepared() {
		return file != null;
	}

	@Override
	public void prepare(Activity activity) throws Exception {
	}


	public void setFile(File file) {
		this.file = file;
	}

	@Override
	public boolean deleteFile() {
		return false;
	}

}
