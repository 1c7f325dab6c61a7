/*
 * Checks movement between screens: the drawer in single pane, the item list and detail pane in the
 * sw600dp layout, the detail activity started with a fragid extra, Back through the fragment back
 * stack, and the alarm poller's timer across pause, resume and destroy. SCREENS gives the fragment
 * class expected for each SectionItems id, and the two list tests walk SectionItems.ITEMS in
 * order, treating id "10" as Exit.
 */
package com.syledex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.syledex.content.CameraFragment;
import com.syledex.content.CustomerLookupFragment;
import com.syledex.content.NotificationFragment;
import com.syledex.content.SectionItems;
import com.syledex.content.SecurityFragment;
import com.syledex.content.SecuritySensorsFragment;
import com.syledex.content.SecuritySettingsFragment;
import com.syledex.content.SettingsFragment;
import com.syledex.content.TemperatureFragment;
import com.syledex.content.WeatherFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

import standin.StandIn;

/** The drawer, the two-pane list, the detail activity, Back, and the poller's pause. */
public class NavigationTest extends StartUpTestCase {
    /** The screen each SectionItems id opens ("4" is the sensors screen in devices mode). */
    private static final Map<String, Class<? extends Fragment>> SCREENS = new HashMap<String, Class<? extends Fragment>>();

    static {
        // Ids "11" and "4" map to the same class and are told apart by the mode argument; "10" has
        // no screen, since choosing it closes the app.
        SCREENS.put("1", SecurityFragment.class);
        SCREENS.put("11", SecuritySensorsFragment.class);
        SCREENS.put("3", CameraFragment.class);
        SCREENS.put("4", SecuritySensorsFragment.class);
        SCREENS.put("6", WeatherFragment.class);
        SCREENS.put("2", TemperatureFragment.class);
        SCREENS.put("13", NotificationFragment.class);
        SCREENS.put("12", SecuritySettingsFragment.class);
        SCREENS.put("5", SettingsFragment.class);
        SCREENS.put("14", CustomerLookupFragment.class);
    }

    /** Single pane: the drawer opens every entry; Back goes back through them and then closes. */
    @Test
    public void drawerOpensEveryEntryAndBackReturns() {
        startSignedIn();
        List<Class<? extends Fragment>> opened = new ArrayList<Class<? extends Fragment>>();
        // The screen shown after sign-in heads the list, so the last Back below returns to it.
        opened.add(SecurityFragment.class);
        ListView drawer = (ListView) activity.findViewById(R.id.left_drawer);
        for (int i = 0; i < SectionItems.ITEMS.size(); i++) {
            SectionItems.SectionItem item = SectionItems.ITEMS.get(i);
            // Exit is skipped here, as it finishes the activity; drawerExitClosesTheApp covers it.
            if (!item.id.equals("10")) {
                // By position: "Security" is also part of other entries' titles.
                drawer.performItemClick(drawer.getAdapter().getView(i, null, drawer), i, i);
                // Waits, idling the main looper, until the expected class is the one shown.
                waitFor(() -> SCREENS.get(item.id).isInstance(contentFragment()));
                assertEquals(item.content, String.valueOf(activity.getSupportActionBar().getTitle()));
                // True only for id "4": both sensor screens use SecuritySensorsFragment, and "11"
                // must not carry mode "devices".
                assertEquals(item.id.equals("4"), "devices".equals(contentFragment().getArguments().getString("mode")));
                opened.add(SCREENS.get(item.id));
            }
        }
        // The start screen is on the back stack as well, so every screen in opened, the start
        // screen included, accounts for one entry.
        assertEquals(opened.size(), activity.getSupportFragmentManager().getBackStackEntryCount());

        // Starting from the second-to-last, each Back must show the screen opened before it; with
        // 10 screens, 9 presses reach the start screen and a 10th finishes the activity.
        for (int i = opened.size() - 2; i >= 0; i--) {
            activity.onBackPressed();
            idle();
            assertEquals(opened.get(i), contentFragment().getClass());
        }
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /** Exit in the drawer closes the app. */
    @Test
    public void drawerExitClosesTheApp() {
        startSignedIn();
        openDrawerItem("Exit");
        assertTrue(activity.isFinishing());
    }

    /** Two pane: the item list opens each entry into the detail pane; Exit closes the app. */
    @Test
    @Config(qualifiers = "sw600dp")
    public void itemListOpensEachEntryIntoTheDetailPane() {
        startSignedIn();
        assertNull(activity.findViewById(R.id.content_frame));
        // Without content_frame the start screen is placed in the detail pane.
        assertTrue(activity.getSupportFragmentManager().findFragmentById(R.id.item_detail_container) instanceof SecurityFragment);

        ListView list = ((ItemListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.item_list)).getListView();
        for (int i = 0; i < SectionItems.ITEMS.size(); i++) {
            String id = SectionItems.ITEMS.get(i).id;
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            idle();
            // In two pane, Exit from the item list finishes the activity as it does from the
            // drawer.
            if (id.equals("10")) {
                assertTrue(activity.isFinishing());
            } else {
                waitFor(() -> SCREENS.get(id).isInstance(activity.getSupportFragmentManager().findFragmentById(R.id.item_detail_container)));
            }
        }
    }

    /** In single pane an item list row starts the detail activity, which shows that entry. */
    @Test
    public void detailActivityShowsTheEntryOfItsFragid() {
        startSignedIn();
        // In single pane this starts ItemDetailActivity instead of swapping a fragment; its intent
        // carries the id as fragid.
        activity.onItemSelected("6");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("6", intent.getStringExtra("fragid"));

        ItemDetailActivity detail = Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get();
        idle();
        assertTrue(detail.getSupportFragmentManager().findFragmentById(R.id.item_detail_container) instanceof WeatherFragment);
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(detail);

        // The same intent is reused with fragid "10", for which the detail activity finishes
        // during setup.
        intent.putExtra("fragid", "10");
        assertTrue(Robolectric.buildActivity(ItemDetailActivity.class, intent).setup().get().isFinishing());
    }

    /** Leaving the app stops the alarm poller and closes its dialog; coming back polls again. */
    @Test
    public void leavingTheAppStopsTheAlarmPoller() {
        startSignedIn();
        StandIn.device().raiseAlarm(300, "K1", "Panic");
        waitFor(() -> alarmShowing() != null);
        Dialog alarm = alarmShowing();
        assertEquals("Panic button triggered", ((TextView) alarm.findViewById(R.id.textViewWarning)).getText().toString());

        // Pausing drops the poll timer and dismisses the open alarm dialog at once, without
        // idling.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(activity);
        assertNull(activity.timer);
        assertFalse(alarm.isShowing());

        // Resuming makes a new timer; the device's alarm is still raised, so the next poll opens
        // the dialog again.
        InstrumentationRegistry.getInstrumentation().callActivityOnResume(activity);
        assertNotNull(activity.timer);
        waitFor(() -> alarmShowing() != null);

        // Destroy also drops the timer and leaves no alarm dialog showing.
        InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(activity);
        assertNull(activity.timer);
        assertNull(alarmShowing());
    }
}
