package com.syledex.utilities;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This file persist data.
 */
public class Persistence {
	/**
	 * Retrieve saved value
	 * @return String
	 */
	public String getSavedValue(String key, Context context) {

		// Starts as "", so a missing key, a null context or any preference error returns "" and
		// never null. Callers call length() on the result without a check.
		String value = "";

		try {
			SharedPreferences appPreferences = context
					.getSharedPreferences("com.syledex",
							Context.MODE_PRIVATE);
			value = appPreferences.getString(key, "");

			// never return null
			if (value == null) {
				value = "";
			}
		} catch (Exception ex) {
			// ignore throws and just move on
		}

		return (value);
	}

	/**
	 * Save the data.
	 * @param item
	 * @param value
	 * @param context
	 */
	public void save(String item, String value, Context context) {

		SharedPreferences appPreferences = context.getSharedPreferences(
				"com.syledex", Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = appPreferences.edit();

		prefsEditor.putString(item, value);
		// commit writes synchronously and blocks until the value is stored; its success result is
		// ignored.
		prefsEditor.commit();

	} // end save
}
