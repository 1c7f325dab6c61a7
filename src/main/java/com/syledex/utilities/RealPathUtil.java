package com.syledex.utilities;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;

/**
 * Turns the Uri a file chooser returns into a path on the file system, or null when the Uri
 * names no file there.
 */
public class RealPathUtil {

	/**
	 * Return the path of the file the Uri names
	 * @param Context context
	 * @param Uri uri
	 * @return String
	 */
	public static String getPath(Context context, Uri uri) {
		if ("file".equalsIgnoreCase(uri.getScheme())) {
			return uri.getPath();
		}

		// DocumentsContract exists only from API level 19, so older releases fall through to the
		// plain content query below.
		if (Build.VERSION.SDK_INT >= 19 && DocumentsContract.isDocumentUri(context, uri)) {
			String id = DocumentsContract.getDocumentId(uri);
			if ("com.android.externalstorage.documents".equals(uri.getAuthority())) {
				// "primary:Download/firmware.zip"
				String[] parts = id.split(":", 2);
				// split with a limit of 2 always gives at least one element, so parts[0] is
				// readable; only the primary volume maps to the external storage directory, and
				// any other volume gives null.
				if ("primary".equalsIgnoreCase(parts[0]) && parts.length == 2) {
					return Environment.getExternalStorageDirectory() + "/" + parts[1];
				}
				return null;
			}
			if ("com.android.providers.downloads.documents".equals(uri.getAuthority())) {
				// A "raw:" id already holds the path: "raw:/sdcard/a.zip" gives "/sdcard/a.zip".
				if (id.startsWith("raw:")) {
					return id.substring(4);
				}
				try {
					return getDataColumn(context, ContentUris.withAppendedId(Uri.parse("content://downloads/public_downloads"), Long.parseLong(id)));
				} catch (NumberFormatException e) {
					return null;
				}
			}
			return null;
		}

		if ("content".equalsIgnoreCase(uri.getScheme())) {
			return getDataColumn(context, uri);
		}

		return null;
	}

	/**
	 * Return the file path a content provider keeps for the Uri
	 */
	private static String getDataColumn(Context context, Uri uri) {
		Cursor cursor = context.getContentResolver().query(uri, new String[] { "_data" }, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			// An empty result gives null; the finally closes the cursor on every path.
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}
}
