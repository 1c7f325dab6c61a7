package com.syledex.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.Spinner;


import com.syledex.JobTestCase;
import com.syledex.R;


/** Helpers of the security, sensor and device job tests: the list rows, menus and dialogs. */
public abstract class SensorJobTestCase extends JobTestCase {

    /** Starts signed in and opens the drawer's list, until the row shows its polled state. */
    protected void openList(String drawerItem, String row) {
        startSignedIn();
        openDrawerItem(drawerItem);
        waitForState(row);
    }

    /** The expandable list of the screen shown. */
    protected ExpandableListView list() {
        // Null until a fragment with a view is shown, so waits may poll before the screen exists.
        View root = contentFragment() == null ? null : contentFragment().getView();
        return root == null ? null : (ExpandableListView) root.findViewById(android.R.id.list);
    }

    /** Does what reloads the list, and waits until the list shows the new load. */
    protected void reload(Runnable action) {
        // A reload must install a new adapter object. If the action keeps the old adapter, the
        // wait below never ends.
        Object shown = list().getExpandableListAdapter();
        action.run();
        waitFor(() -> list().getExpandableListAdapter() != shown);
    }

    /** Waits until the list shows a row with this text. */
    protected void waitForRow(String text) {
        waitFor(() -> list() != null && findRow(text) != null);
    }

    /**
     * Waits until the row shows the state the 2 s poll reports, so that a tap reaches the list now
     * shown (the fragment takes its adapter from that poll).
     */
    protected void waitForState(String text) {
        waitFor(() -> list() != null && findRow(text) != null && findRow(text).findViewById(R.id.textViewChildStatus).getVisibility() == View.VISIBLE);
    }

    protected View row(String text) {
        View row = findRow(text);
        if (row == null) {
            // The failure message lists the whole list text, to show what was there instead.
            fail("no row " + text + " in\n" + textOf(list()));
        }
        return row;
    }

    private View findRow(String text) {
        ExpandableListView list = list();
        // Only rows laid out as child views are searched, so a row off screen is never found.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (textOf(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Taps the row (a group opens or closes, a sensor opens its menu). */
    protected void clickRow(String text) {
        View row = row(text);
        // The flat position of the row, used both for the click and for its item id.
        int position = list().getPositionForView(row);
        list().performItemClick(row, position, list().getItemIdAtPosition(position));
        idle();
    }

    /** Taps the sensor's row and then the entry of its menu with this id. */
    protected void menuAction(String sensor, int entry) {
        clickRow(sensor);
        click(latestDialog().findViewById(entry));
    }

    protected void optionsItem(int id) {
        shadowOf(activity).clickMenuItem(id);
        idle();
    }

    /** Picks a choice of a single-choice dialog and presses OK. */
    protected void choose(AlertDialog dialog, int index) {
        // Only the positive button applies the choice; the item click alone only selects it.
        shadowOf(dialog).clickOnItem(index);
        click(dialog.getButton(AlertDialog.BUTTON_POSITIVE));
    }



    /** Clicks a dialog's button and expects the alert its check raises. */
    protected static void clickForAlert(View button, String message) {
        click(button);
        assertEquals(message, messageOf(latestDialog()));
    }

    /** Waits for an alert with this message. */
    protected static void waitForAlert(String message) {
        waitFor(() -> message.equals(messageOf(latestDialog())));
    }
}
