package com.syledex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.syledex.utilities.Installation;
import com.syledex.utilities.Persistence;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import androidx.test.platform.app.InstrumentationRegistry;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.StandIn;
import standin.StandInRunner;

/**
 * Base of the job tests: the stand-in device and cloud run once per JVM and start each test from
 * their seeded state; the app is driven from MainActivity as a user drives it.
 */
@RunWith(StandInRunner.class)
public abstract class JobTestCase {

    protected MainActivity activity;

    @Before
    public void startStandIn() {
        StandIn.start();
        StandIn.reset();
    }

    /** Closes the app, as a user leaving it does, so that its polls stop before the next test. */
    @After
    public void closeApp() {
        // Nothing to do when no app was started or it is already destroyed.
        if (activity != null && !activity.isDestroyed()) {
            // An activity that has already finished, for example after Exit, is not paused again;
            // it is still destroyed, so that its polls stop.
            if (!activity.isFinishing()) {
                InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
            }
            InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        }
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Saves the network settings a user types for the stand-in device. */
    protected static void saveNetworkSettings() {
        Persistence persistence = new Persistence();
        persistence.save("ipAddress", "127.0.0.1", context());
        persistence.save("port", Integer.toString(StandIn.devicePort()), context());
        persistence.save("dns", "127.0.0.1", context());
    }

    /** Starts MainActivity and lets its first requests finish. */
    protected MainActivity startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The user leaves the app and comes back to it. */
    protected void leaveAndReturn() {
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        idle();
    }

    /** Starts MainActivity on an authorised install of a paid account, at its start screen. */
    protected MainActivity startSignedIn() {
        saveNetworkSettings();
        StandIn.device().authorise(Installation.id(context()), "Robolectric");
        StandIn.setPaid(true);
        startApp();
        // The content frame stays empty until the device and cloud have answered.
        waitFor(() -> contentFragment() != null);
        return activity;
    }

    /** The fragment shown in the content frame (or the detail pane). */
    protected Fragment contentFragment() {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.content_frame);
        // The two-pane layout has no content_frame, so this falls back to the detail pane.
        return fragment != null ? fragment : activity.getSupportFragmentManager().findFragmentById(R.id.item_detail_container);
    }

    /** Taps the drawer entry with this title. */
    protected void openDrawerItem(String title) {
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < drawer.getCount(); i++) {
            View row = drawer.getAdapter().getView(i, null, drawer);
            // textOf ends each text with a newline, so a one-line row reads "title\n"; matching
            // exactly keeps longer titles that contain this one from matching.
            if (textOf(row).equals(title + "\n")) {
                drawer.performItemClick(row, i, i);
                idle();
                return;
            }
        }
        fail("no drawer entry " + title);
    }

    /** The row a list shows at this position. */
    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    /** Taps the list's row at this position. */
    protected static void tapRow(ListView list, int position) {
        // The row's position is also passed as its id.
        list.performItemClick(row(list, position), position, position);
        idle();
    }

    protected static AlertDialog latestDialog() {
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    protected static String titleOf(AlertDialog dialog) {
        CharSequence title = shadowOf(dialog).getTitle();
        return title == null ? null : title.toString();
    }

    protected static String messageOf(AlertDialog dialog) {
        CharSequence message = dialog == null ? null : shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }

    /** Picks the spinner's entry that shows this text. */
    protected static void select(View spinner, String text) {
        Spinner s = (Spinner) spinner;
        for (int i = 0; i < s.getAdapter().getCount(); i++) {
            if (textOf(s.getAdapter().getView(i, null, s)).trim().equals(text)) {
                s.setSelection(i);
                idle();
                return;
            }
        }
        fail("no entry " + text);
    }

    /** Clicks a view and lets what it starts run. */
    protected static void click(View view) {
        view.performClick();
        idle();
    }

    /**
     * Setting the text starts nothing, so there is no idle here.
     */
    protected static void type(View field, String text) {
        ((TextView) field).setText(text);
    }

    /** All the text a view and its children show, one line each. */
    protected static String textOf(View view) {
        StringBuilder text = new StringBuilder();
        collectText(view, text);
        return text.toString();
    }

    private static void collectText(View view, StringBuilder text) {
        // A hidden view and all its children add no text.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            text.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), text);
            }
        }
    }

    /** Runs what the main looper has, with time for the tasks' threads to answer. */
    protected static void idle() {
        // Five rounds of 40 ms give the tasks' threads about 200 ms to post their answers; the
        // last idle runs what they posted last.
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            sleep(40);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for up to 15 seconds. */
    protected static void waitFor(BooleanSupplier condition) {
        // A wall-clock deadline, because the answers come from real threads and sockets.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The pause lets those threads run between checks.
            sleep(25);
        }
        // The test fails on timeout, so the caller never goes on with the condition false.
        fail("timed out");
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set; the sleep just ends early.
            Thread.currentThread().interrupt();
        }
    }
}
