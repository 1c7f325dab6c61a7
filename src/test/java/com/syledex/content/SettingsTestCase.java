package com.syledex.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;

import com.syledex.JobTestCase;
import com.syledex.R;

/** Helpers of the settings job tests: the Settings list, dialogs and spinners as a user sees them. */
abstract class SettingsTestCase extends JobTestCase {

    /** Opens Settings from the drawer and taps the entry with this title. */
    protected void openSetting(String title) {
        openDrawerItem("Settings");
        waitFor(() -> contentFragment() instanceof SettingsFragment);
        clickRow((ListView) view(R.id.settings_list), title);
        // Waits until the tapped entry has replaced the Settings list.
        waitFor(() -> !(contentFragment() instanceof SettingsFragment));
    }

    /** A view of the screen shown. */
    protected View view(int id) {
        return contentFragment().getView().findViewById(id);
    }

    /** Taps the row of a list that shows this text. */
    protected static void clickRow(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            // A fresh row view is built for each position, so rows off screen are matched too; the
            // position doubles as the row id.
            if (textOf(list.getAdapter().getView(i, null, list)).contains(text)) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        fail("no row " + text);
    }

    /** Long-presses the row of a list that shows this text. */
    protected static void longClickRow(ListView list, String text) {
        for (int i = 0; i < list.getCount(); i++) {
            if (textOf(list.getAdapter().getView(i, null, list)).contains(text)) {
                // Calls the long-click listener directly, so the list must have one set.
                list.getOnItemLongClickListener().onItemLongClick(list, list.getAdapter().getView(i, null, list), i, i);
                idle();
                return;
            }
        }
        fail("no row " + text);
    }

    /** The rows of a list, one text each. */
    protected static String rowsOf(ListView list) {
        StringBuilder rows = new StringBuilder();
        // A hidden list gives an empty string, so an empty state compares as "".
        for (int i = 0; list.getVisibility() == View.VISIBLE && i < list.getCount(); i++) {
            // The lines of each row join with spaces, and every row ends with '|'.
            rows.append(textOf(list.getAdapter().getView(i, null, list)).replace('\n', ' ').trim()).append('|');
        }
        return rows.toString();
    }


    /** Waits for the dialog with this title to show. */
    protected static AlertDialog dialog(String title) {
        // An earlier dialog may still be the latest one, so its title must match too.
        waitFor(() -> latestDialog() != null && latestDialog().isShowing() && title.equals(titleOf(latestDialog())));
        return latestDialog();
    }

    /** Asserts the alert shown, and closes it with its OK button. */
    protected static void assertAlert(String message) {
        AlertDialog alert = latestDialog();
        assertTrue(alert.isShowing());
        assertEquals(message, String.valueOf(shadowOf(alert).getMessage()));
        // These alerts carry their OK button in the negative slot.
        click(alert.getButton(AlertDialog.BUTTON_NEGATIVE));
    }
}
