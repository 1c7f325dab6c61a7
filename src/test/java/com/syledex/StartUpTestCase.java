package com.syledex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;

import com.syledex.utilities.Persistence;

import java.util.List;

import org.robolectric.shadows.ShadowDialog;

/**
 * Base of the start-up, shell and status job tests: finds the dialog a user sees among those shown
 * (progress dialogs come and go above it), leaves and returns to the app, and closes it after each
 * test so that its two-second pollers stop.
 */
public abstract class StartUpTestCase extends JobTestCase {

    /** A new start closes the app started before it, as a user's second launch does. */
    @Override
    protected MainActivity startApp() {
        // The previous app's pollers stop and its dialogs close before the new one starts.
        closeApp();
        return super.startApp();
    }

    /** The latest dialog showing with this title, or with a message that holds this text; or null. */
    protected static AlertDialog showing(String text) {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Searches from the newest so that the latest match wins; closed dialogs are skipped.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof AlertDialog && dialogs.get(i).isShowing()) {
                AlertDialog dialog = (AlertDialog) dialogs.get(i);
                // The title must match exactly; the message need only contain the text.
                // String.valueOf turns a missing message into "null", so contains never fails on
                // null.
                if (text.equals(titleOf(dialog)) || String.valueOf(messageOf(dialog)).contains(text)) {
                    return dialog;
                }
            }
        }
        return null;
    }

    /** The alarm keypad dialog, if one shows. */
    protected static AlertDialog alarmShowing() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The keypad is the showing dialog with a warning view; the first one found is
            // returned.
            if (dialog.isShowing() && dialog.findViewById(R.id.textViewWarning) != null) {
                return (AlertDialog) dialog;
            }
        }
        return null;
    }

    /** Waits for the dialog with this title or message text. */
    protected static AlertDialog waitForDialog(String text) {
        waitFor(() -> showing(text) != null);
        // Looks the dialog up again, because the condition only reports that one shows.
        return showing(text);
    }


    protected static String saved(String key) {
        return new Persistence().getSavedValue(key, context());
    }
}
