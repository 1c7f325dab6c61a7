package com.syledex.support;

import android.app.AlertDialog;
import android.content.Context;

/**
 * An AlertDialog that can be created directly, so its view and title are set on the dialog itself
 * (the address dialog of the user profile).
 */
public class SyledexAlertDialog extends AlertDialog {

    /**
     * Public, so callers can build the dialog without AlertDialog.Builder; the AlertDialog
     * constructor is protected.
     */
    public SyledexAlertDialog(Context context) {
        super(context);
    }
}
