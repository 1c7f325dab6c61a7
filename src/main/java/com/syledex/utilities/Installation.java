package com.syledex.utilities;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

/**
 * The id of this installation: a UUID of 36 characters, made on first use and kept in a file in
 * app-private storage, so it stays the same until the app is removed.
 */
public class Installation {

	private static final String FILE_NAME = "INSTALLATION";

	/**
	 * Return the installation id, making it first if there is none
	 * @param Context context
	 * @return String
	 */
	public static synchronized String id(Context context) {
		// Synchronized on the class, so two threads in this process cannot both create the file.
		File file = new File(context.getFilesDir(), FILE_NAME);
		try {
			// Written only once; later calls read this file back, so the id holds until the file
			// is removed.
			if (!file.exists()) {
				FileOutputStream out = new FileOutputStream(file);
				out.write(UUID.randomUUID().toString().getBytes("UTF-8"));
				out.close();
			}
			RandomAccessFile in = new RandomAccessFile(file, "r");
			// Reads the whole file, so the 36-byte UUID written above comes back as a 36-character
			// id.
			byte[] bytes = new byte[(int) in.length()];
			in.readFully(bytes);
			in.close();
			return new String(bytes, "UTF-8");
		} catch (IOException e) {
			// A file that cannot be read or written fails the call instead of returning a new id.
			throw new RuntimeException(e);
		}
	}
}
