package com.syledex.utilities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;

import com.syledex.R;

/**
 * This class provide application utilities.
 */
public class Utilities {
	
	/**
	 * Alert error.
	 * @param Context context
	 * @param String message
	 */
	public void alert(Context context, String message) {
		// Uses "Error" as the title.
		alert(context, message, "Error");
	}

	public void alert(Context context, String message, String title) {
		// A null context shows nothing. The dialog can be closed only with its OK button.
		if(context != null) {
			AlertDialog.Builder alert = new AlertDialog.Builder(context);

			// Displays the following alert and destroys itself.
			alert.setCancelable(false);
			alert.setIcon(R.drawable.logo);
			alert.setTitle(title);
			alert.setMessage(message);
			alert.setNegativeButton("OK", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					return;
				}
			});
			AlertDialog alert11 = alert.create();
			alert11.show();
		}
	}
	
	/**
	 * Return theaccount ID.
	 * @param Context context
	 * return Account ID
	 */
	public String getAccountID(Context context) {
		String      accountID     = null;
		String      emulateAcctID = null;
		Persistence persistence   = new Persistence();
		
		accountID = persistence.getSavedValue("accountID", context);
		emulateAcctID = persistence.getSavedValue("emulate_aid", context);
		// emulate_aid wins when it is exactly 36 characters, then the saved accountID if it is 36
		// characters; otherwise the result is null.
		accountID     = ((emulateAcctID != null && emulateAcctID.length() == 36) ? emulateAcctID : ((accountID != null && accountID.length() == 36) ? accountID : null));
		
		return accountID;
	}
	
	/**
	 * Substitute numeric code for the name of the sensor.
	 * @param sensorCode
	 * @return
	 */
	public String getSensorType(String sensorCode) {
		String result = "";
		
		// A null code returns "" rather than "Unknown". Codes not listed, such as "4", give
		// "Unknown".
		if(sensorCode == null) {
			sensorCode = "";
		} else {
			switch(sensorCode) {
				case "1":
					result = "Doors";
					break;
				case "2":
					result = "Windows";
					break;
				case "3":
					result = "Motion";
					break;
				case "5":
					result = "Water";
					break;
				case "6":
					result = "Garage Doors";
					break;
				case "7":
					result = "Glass Break";
					break;
				case "8":
					result = "Fire/Smoke";
					break;
				case "9":
					result = "Power";
					break;
				default:
					result = "Unknown";
					break;
			}
		}
		
		return result;
	}
	
	/**
	 * Identify admin access
	 * @param context
	 * @return
	 */
	public boolean isAdminAccess(Context context) {
		boolean result;
		
		String      isAdmin      = new Persistence().getSavedValue("isAdmin", context);
		// Only the exact saved value "Y" grants admin; unset or any other value gives false.
		isAdmin                  = ((isAdmin != null && isAdmin.equals("Y")) ? "Y" : "N");
		result                   = (isAdmin != null && isAdmin.equals("Y"));
	
		return result;
	}
	
	/**
	 * Identify App installation
	 * @param uri
	 * @param activity
	 */
	public boolean isPackageInstalled(String uri, Activity activity) {
		boolean installed = false;
		
		try {
			// uri is used as a package name. A missing package throws, and that is reported as
			// false.
			PackageInfo info = activity.getPackageManager().getPackageInfo(uri, 0);
			installed = (info != null);
		} catch(Exception z) {
			// App not found, ignore this
		}
		
		return installed;
	}
	
	/**
	 * Identify a valid email address
	 * 
	 * @param email
	 * @return
	 */
	public boolean isValidEmailAddress(String email){
		String regex = "^([\\w-_\\.+]*[\\w-_\\.]\\@([\\w]+\\.)+[\\w]+[\\w])$";
	    
	    // email must not be null.
	    return email.matches(regex);
	}
	
	/**
	 * Test if the number entered is legal
	 * @param _val
	 * @return
	 */
	public boolean isValidSmsNumber(String _val) {
		boolean valid = false;

		// Valid only when the trimmed text is 10 characters, each parses as a digit and the first
		// is not 0. "5551234567" passes and "0551234567" does not.
		if (_val != null && _val.trim().length() == 10) {
			valid = true;

			for (int i = 0; i < _val.trim().length(); i++) {
				try {
					int x = Integer.parseInt(_val.substring(i, (i + 1)));
					if (x < 0 || x > 9 || (i == 0 && x == 0)) {
						valid = false;
					}
				} catch (NumberFormatException z) {
					valid = false;
				}

			}
		}

		return valid;
	}
}
