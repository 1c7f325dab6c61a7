/*
 * Robolectric tests that drive the temperature screens through the drawer and check both the views
 * and the device that StandIn.device() returns. Each test opens the list with openTemperature and
 * then works through the app's own dialogs and menus. The tests wait with waitFor for results that
 * background work delivers. The helpers after the divider find rows by their description text and
 * dispatch taps, drags and spinner picks. They also fill the editor's description, pin and board
 * dialogs. Device state is changed directly, under its lock where the map is shared, to set up
 * each case before the app reads it.
 */
package com.syledex.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.DragEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.androidplot.xy.XYPlot;
import com.androidplot.xy.XYSeries;
import com.androidplot.xy.YValueMarker;
import com.syledex.JobTestCase;
import com.syledex.R;
import com.syledex.utilities.Persistence;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import standin.Device;
import standin.StandIn;

/** Temperature jobs, driven from the drawer against the stand-in device and cloud. */
public class TemperatureJobsTest extends JobTestCase {

    /**
     * The exact message the app shows when a call to the device fails; the delete test compares
     * the showing alert against it.
     */
    private static final String NETERR = "There was an error communicating with your security network. Please check all connections and try again.";

    /** Readings and humidity from the device, polled every 10 s, pulled, kept while offline. */
    @Test
    public void listShowsReadingsPolledAndPulled() throws InterruptedException {
        // The second sensor has no readings yet, so its row must show no time while Living Room's
        // does.
        addSensor("T1002", "Basement");
        // The device starts with one sensor, T1001 described as Living Room; with Basement added,
        // two rows are expected.
        ListView list = openTemperature(2);
        assertEquals("Temperature", activity.getSupportActionBar().getTitle().toString());
        // Basement is listed first before any reordering.
        assertEquals("Basement", description(list, 0));
        View livingRoom = row(list, "Living Room");
        // The large figure is rounded to whole degrees while the detail line keeps one decimal:
        // 70.0 shows as 70°F here, and 95.5 shows as 96°F further down.
        assertEquals("70°F", textOfId(livingRoom, R.id.textViewTemperature));
        assertEquals("Temperature: 70.0°F", textOfId(livingRoom, R.id.textViewTemp));
        assertEquals("Humidity: 45.0%", textOfId(livingRoom, R.id.textViewTempHumidity));
        assertTrue(textOfId(livingRoom, R.id.textViewAsOf).startsWith("as of "));
        // Basement has not reported yet: no time shown.
        assertFalse(textOf(row(list, "Basement")).contains("as of"));

        // The next 10 s poll brings the device's new reading, red above the 90° maximum.
        StandIn.device().addReading("T1001", 95.5, 30.0, System.currentTimeMillis());
        // waitFor polls instead of sleeping a fixed 10 s, so the check passes as soon as the poll
        // has redrawn the list.
        waitFor(() -> textOf(list).contains("Temperature: 95.5°F"));
        TextView degrees = (TextView) row(list, "Living Room").findViewById(R.id.textViewTemperature);
        assertEquals("96°F", degrees.getText().toString());
        // Red because 95.5 is above the sensor's maximum of 90, the same value the thresholds
        // screen loads.
        assertEquals(Color.RED, degrees.getCurrentTextColor());

        // Pull to refresh fetches at once.
        StandIn.device().addReading("T1002", 61.0, 50.0, System.currentTimeMillis());
        // The refresh listener is read from the layout's private field because a swipe gesture
        // cannot be dispatched here, so onRefresh is called as the gesture would call it.
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) activity.findViewById(R.id.swipe_container);
        ((SwipeRefreshLayout.OnRefreshListener) ReflectionHelpers.getField(swipe, "mListener")).onRefresh();
        waitFor(() -> textOf(list).contains("Humidity: 50.0%"));
        // Once the pulled data is shown the spinner must have been stopped again.
        assertFalse(swipe.isRefreshing());

        // Device unreachable: the list stays as it was.
        new Persistence().save("port", "1", activity);
        // The fragment is kept so its isThreadRunning flag can be polled after the failing
        // refresh.
        TemperatureFragment fragment = (TemperatureFragment) contentFragment();
        shadowOf(activity).clickMenuItem(R.id.action_temperature_refresh);
        // The short sleep lets the refresh thread start before the wait below checks that it has
        // ended; without it the flag could still read false before any work began.
        Thread.sleep(500);
        waitFor(() -> !fragment.isThreadRunning);
        assertEquals(View.VISIBLE, list.getVisibility());
        // The reading pulled before the port change is still displayed, so a failed fetch leaves
        // the old rows in place.
        assertTrue(textOf(list).contains("Temperature: 61.0°F"));
    }

    /** A long press on a row dropped on another swaps them; the order outlives a reload. */
    @Test
    public void reorderByDragIsKeptAcrossReloads() {
        addSensor("T1002", "Basement");
        ListView list = openTemperature(2);
        // The sort-order menu item only opens a dialog; reordering itself is done by dragging, so
        // the dialog is checked by title and dismissed.
        shadowOf(activity).clickMenuItem(R.id.action_sort_order);
        assertEquals("Change Sort Order", titleOf(latestDialog()));
        latestDialog().dismiss();

        // Dropping Living Room on Basement swaps the two rows, making the order Living Room then
        // Basement.
        drag(row(list, "Living Room"), row(list, "Basement"));
        assertEquals("Living Room", description(list, 0));
        assertEquals("Basement", description(list, 1));
        // The new order is persisted as sensor ids joined by commas, here T1001 then T1002.
        assertEquals("T1001,T1002", new Persistence().getSavedValue("tempSensorsOrder", activity));
        // Each row shows its own sensor's time after the swap.
        assertTrue(textOf(list.getChildAt(0)).contains("as of"));
        // Basement, now second, still shows no time, so row data moved with the description
        // instead of staying at its position.
        assertFalse(textOf(list.getChildAt(1)).contains("as of"));

        // Holding the current adapter lets the wait below tell when the refresh has built a new
        // one, so the order check runs on reloaded data.
        Object shown = list.getAdapter();
        shadowOf(activity).clickMenuItem(R.id.action_temperature_refresh);
        waitFor(() -> list.getAdapter() != shown && list.getChildCount() == 2);
        // Living Room stays first after the reload, read back from the saved order.
        assertEquals("Living Room", description(list, 0));
    }

    /** The sensor menu; its history entries only while the internet is up. */
    @Test
    public void sensorMenuOffersHistoryOnlyOnline() {
        ListView list = openTemperature(1);
        AlertDialog menu = sensorMenu(list, "Living Room");
        assertEquals("Living Room", titleOf(menu));
        // Comparing the whole text of the buttons' container checks both which entries the menu
        // has and their order.
        assertEquals("Temperature History\nHumidity History\nEdit\nDelete\nNotifications\nCancel\n", textOf((View) menu.findViewById(R.id.btn_tempmenu_cancel).getParent()));
        // Cancel must close the menu without doing anything else.
        click(menu.findViewById(R.id.btn_tempmenu_cancel));
        assertFalse(menu.isShowing());

        ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network reported, the menu opened next must hide both history entries
        // while keeping the rest.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        menu = sensorMenu(list, "Living Room");
        assertEquals(View.GONE, menu.findViewById(R.id.dialog_textview_temperature_history).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.dialog_textview_humidity_history).getVisibility());
    }

    /** A new sensor's description, pin and board reach the device and the list shows it. */
    @Test
    public void addedSensorReachesDeviceAndList() {
        // With only T1001 on the device, the new sensor is expected to get the next id, T1002.
        openTemperature(1);
        shadowOf(activity).clickMenuItem(R.id.action_temperature_add);
        idle();
        assertTrue(contentFragment() instanceof TemperatureEditFragment);
        assertEquals("Add Temperature Sensor", activity.getSupportActionBar().getTitle().toString());

        setDescription("Attic Space");
        setPin(6);
        setAddress(1);
        // The board field shows the picked address as a label; address 1 is shown as Slave Address
        // 1.
        assertEquals("Slave Address 1", textOfId(contentFragment().getView(), R.id.textview_temperature_address));
        click(activity.findViewById(R.id.temperature_save));

        waitFor(() -> contentFragment() instanceof TemperatureFragment);
        // The saved values are read back from the device's own map, proving the save went through
        // it and not only into the list.
        Device.TempSensor saved = StandIn.device().temperatureSensors.get("T1002");
        assertEquals("Attic Space", saved.description);
        assertEquals(6, saved.pin);
        assertEquals(1, saved.address);
        ListView shown = (ListView) activity.findViewById(R.id.temp_sensors_list);
        waitFor(() -> textOf(shown).contains("Attic Space"));
    }

    /** An edit is saved; a pin another part uses is refused by the device. */
    @Test
    public void editedSensorIsSavedAndUsedPinRefused() {
        ListView list = openTemperature(1);
        // Edit is reached from the row's menu and opens the editor filled with the sensor's
        // current values.
        click(sensorMenu(list, "Living Room").findViewById(R.id.dialog_textview_temperature_edit));
        View edit = contentFragment().getView();
        assertEquals("Living Room", textOfId(edit, R.id.textview_temperature_sensor_description));
        assertEquals("7", textOfId(edit, R.id.textview_temperature_pin));
        // Pin 7 on this sensor, with its board shown as Main system board, is the starting state
        // the two saves below change.
        assertEquals("Main system board", textOfId(edit, R.id.textview_temperature_address));

        setPin(8);
        click(edit.findViewById(R.id.temperature_save));
        // The refusal comes back from the device as an alert; the device keeps pin 7, as the next
        // line checks.
        waitFor(() -> "The pin 8 is already in use on the master board.".equals(alertMessage()));
        assertEquals(7, StandIn.device().temperatureSensors.get("T1001").pin);

        // Pin 6 is free, so this save succeeds and takes the description change with it.
        setPin(6);
        setDescription("Den");
        click(edit.findViewById(R.id.temperature_save));
        waitFor(() -> contentFragment() instanceof TemperatureFragment);
        assertEquals("Den", StandIn.device().temperatureSensors.get("T1001").description);
        assertEquals(6, StandIn.device().temperatureSensors.get("T1001").pin);
        ListView shown = (ListView) activity.findViewById(R.id.temp_sensors_list);
        waitFor(() -> textOf(shown).contains("Den"));
    }

    /** Input checks, in the order Save makes them; nothing reaches the device. */
    @Test
    public void editorChecksItsInput() {
        openTemperature(1);
        shadowOf(activity).clickMenuItem(R.id.action_temperature_add);
        idle();
        View save = activity.findViewById(R.id.temperature_save);
        // Save on an empty form reports the first missing field, the description.
        click(save);
        assertEquals("Please enter a description for this sensor.", alertMessage());
        // Each of these characters on its own makes the description invalid, so every one is tried
        // with otherwise valid text.
        for (String c : new String[] {",", "~", "?", "&", "%"}) {
            setDescription("Attic " + c);
            click(save);
            assertEquals("Invalid character(s) entered in the sensor description.", alertMessage());
        }
        setDescription("Attic");
        click(save);
        // With a valid description the next check is the pin.
        assertEquals("Please select a pin for this sensor.", alertMessage());
        setPin(2);
        click(save);
        assertEquals("Please select a system board.", alertMessage());
        setAddress(0);
        click(save);
        // Pin 2 on board 0 passes the earlier checks and is refused as reserved, the last check
        // before a save.
        assertEquals("Error: Pins 2, 3, 4, 10, 12, 20, 21, 50, 51, 52 and 53 are reserved on the master board.", alertMessage());
        // The device still holds only its starting sensor, so no failed check sent anything.
        assertEquals(1, StandIn.device().temperatureSensors.size());
    }

    /** Delete after the warning; a delete the device refuses shows the network error. */
    @Test
    public void sensorIsDeletedAfterWarning() {
        addSensor("T1002", "Basement");
        ListView list = openTemperature(2);
        click(sensorMenu(list, "Basement").findViewById(R.id.dialog_textview_temperature_delete));
        AlertDialog warning = latestDialog();
        assertEquals("Delete Sensor", titleOf(warning));
        // Cancel in the warning must leave the device's sensor in place.
        click(warning.findViewById(R.id.btn_temperature_remove_cancel));
        assertTrue(StandIn.device().temperatureSensors.containsKey("T1002"));

        click(sensorMenu(list, "Basement").findViewById(R.id.dialog_textview_temperature_delete));
        click(latestDialog().findViewById(R.id.btn_temperature_remove_ok));
        // The list shrinks to one row once the deletion has gone through.
        waitFor(() -> list.getCount() == 1);
        assertFalse(StandIn.device().temperatureSensors.containsKey("T1002"));

        // The map is changed under the device's lock so the removal does not interleave with any
        // other code that synchronizes on the same object.
        synchronized (StandIn.device()) {
            StandIn.device().temperatureSensors.remove("T1001");
        }
        // T1001 is no longer on the device, so the delete it is asked for fails and the app shows
        // its network error.
        click(sensorMenu(list, "Living Room").findViewById(R.id.dialog_textview_temperature_delete));
        click(latestDialog().findViewById(R.id.btn_temperature_remove_ok));
        waitFor(() -> NETERR.equals(alertMessage()));
    }

    /** Thresholds and alert channels load from the sensor and save to the device. */
    @Test
    public void thresholdsLoadAndSave() {
        ListView list = openTemperature(1);
        click(sensorMenu(list, "Living Room").findViewById(R.id.dialog_textview_temperature_notifications));
        View screen = contentFragment().getView();
        assertTrue(contentFragment() instanceof TemperatureThresholdsFragment);
        // The screen loads the sensor's thresholds: minimum 40 and maximum 90 switched on, with
        // sirens and email on and SMS off.
        assertTrue(checked(screen, R.id.radioMinThresholdYes));
        assertEquals("40", textOfId(screen, R.id.txtbxLowThreshold));
        assertEquals("90", textOfId(screen, R.id.txtbxMaxThreshold));
        assertTrue(checked(screen, R.id.checkboxSirens));
        assertFalse(checked(screen, R.id.checkboxSMS));
        assertTrue(checked(screen, R.id.checkboxEmail));

        click(screen.findViewById(R.id.radioMinThresholdNo));
        // Turning the minimum off hides its input box.
        assertEquals(View.GONE, screen.findViewById(R.id.phLowThreshold).getVisibility());
        type(screen.findViewById(R.id.txtbxMaxThreshold), "85");
        click(screen.findViewById(R.id.checkboxSMS));
        click(screen.findViewById(R.id.btn_thresholds_save));
        waitFor(() -> contentFragment() instanceof TemperatureFragment);
        Device.TempSensor t = StandIn.device().temperatureSensors.get("T1001");
        // A threshold switched off is saved as null, not as a number.
        assertNull(t.min);
        assertEquals(Integer.valueOf(85), t.max);
        // The sirens checkbox is saved in the alarm field; all three channels are on after SMS is
        // ticked.
        assertTrue(t.alarm && t.sms && t.email);

        // With no threshold on, the channels go off and are hidden.
        ListView shown = (ListView) activity.findViewById(R.id.temp_sensors_list);
        waitFor(() -> shown.getChildCount() == 1);
        click(sensorMenu(shown, "Living Room").findViewById(R.id.dialog_textview_temperature_notifications));
        screen = contentFragment().getView();
        // The reopened screen reflects the minimum saved as off.
        assertFalse(checked(screen, R.id.radioMinThresholdYes));
        click(screen.findViewById(R.id.radioMaxThresholdNo));
        // With both thresholds off the channel checkboxes are hidden.
        assertEquals(View.GONE, screen.findViewById(R.id.phActions).getVisibility());
        click(screen.findViewById(R.id.btn_thresholds_save));
        waitFor(() -> contentFragment() instanceof TemperatureFragment);
        // t was fetched after the first save, so these checks see the second save only if the
        // device updates that same object.
        assertNull(t.max);
        // Saving with no threshold on clears every channel as well.
        assertFalse(t.alarm || t.sms || t.email);
    }

    /** Input checks: whole degrees from -40 to 150, minimum first. */
    @Test
    public void thresholdsCheckTheirInput() {
        ListView list = openTemperature(1);
        click(sensorMenu(list, "Living Room").findViewById(R.id.dialog_textview_temperature_notifications));
        View screen = contentFragment().getView();
        View low = screen.findViewById(R.id.txtbxLowThreshold);
        View high = screen.findViewById(R.id.txtbxMaxThreshold);
        View save = screen.findViewById(R.id.btn_thresholds_save);
        // An empty minimum is reported before any range or format check.
        type(low, "");
        click(save);
        assertEquals("Please enter a minimum threshold for this sensor.", alertMessage());
        // Each value fails on its own: -41 and 151 lie just outside -40 to 150, 45.5 is not a
        // whole number and cold is not a number.
        for (String bad : new String[] {"-41", "151", "45.5", "cold"}) {
            type(low, bad);
            click(save);
            assertEquals("The minimum threshold entered is invalid.", alertMessage());
        }
        // -40 is the lowest accepted value, so the check moves on to the maximum.
        type(low, "-40");
        type(high, "");
        click(save);
        assertEquals("Please enter a maximum threshold for this sensor.", alertMessage());
        type(high, "151");
        click(save);
        assertEquals("The maximum threshold entered is invalid.", alertMessage());
        // The device still has the sensor's old minimum of 40, since no attempt passed every
        // check.
        assertEquals(Integer.valueOf(40), StandIn.device().temperatureSensors.get("T1001").min);
    }

    /** The day's readings from the device's history, axis range and threshold markers; 7 days. */
    @Test
    public void historyGraphsTheRecordedDays() {
        ListView list = openTemperature(1);
        click(sensorMenu(list, "Living Room").findViewById(R.id.dialog_textview_temperature_history));
        assertTrue(contentFragment() instanceof TemperatureHistoryFragment);
        // One day of history is expected as a series of 24 readings.
        XYPlot plot = loadedPlot(24);
        assertEquals("24 Hours", shadowOf(activity).getOptionsMenu().findItem(R.id.action_change_range).getTitle().toString());
        assertEquals("Degrees in Fahrenheit (\u00B0F)", plot.getRangeLabel());
        // The domain label reports the lowest and highest reading of the range, 67.0 and 73.0.
        assertEquals("Low: 67.0\u00B0F     High: 73.0\u00B0F", plot.getDomainLabel());
        // 67-73 spans 6 degrees: a 20-degree band centred on it.
        assertEquals(60.0, plot.getCalculatedMinY().doubleValue(), 0);
        assertEquals(80.0, plot.getCalculatedMaxY().doubleValue(), 0);
        assertDays(plot, 1);
        // The markers are read through a reflected call, and their values match the sensor's
        // minimum of 40 and maximum of 90.
        List<YValueMarker> markers = ReflectionHelpers.callInstanceMethod(plot, "getYValueMarkers");
        assertEquals(2, markers.size());
        assertEquals(40, markers.get(0).getValue().intValue());
        assertEquals(90, markers.get(1).getValue().intValue());

        shadowOf(activity).clickMenuItem(R.id.action_change_range);
        AlertDialog range = latestDialog();
        assertEquals("Select History Range", titleOf(range));
        // The fourth entry of the range dialog is the one that saves 7 days.
        shadowOf(range).clickOnItem(3);
        click(range.getButton(AlertDialog.BUTTON_POSITIVE));
        // The choice is persisted as a day count, which later history screens read back.
        assertEquals("7", new Persistence().getSavedValue("graph_days_temp", activity));
        assertEquals("7 Days", shadowOf(activity).getOptionsMenu().findItem(R.id.action_change_range).getTitle().toString());
        // Seven days of history are expected as 168 readings, 24 per day.
        plot = loadedPlot(7 * 24);
        assertDays(plot, 7);
        assertEquals(8.0, plot.getDomainStepValue(), 0);
    }

    /** Humidity mode has its own axis and no markers; under three readings the graph hides. */
    @Test
    public void humidityHistoryAndTooFewReadings() {
        addSensor("T1002", "Basement");
        long now = System.currentTimeMillis();
        // Only two readings are recorded for Basement, one hour apart, too few for its graph.
        StandIn.device().addReading("T1002", 60.0, 40.0, now - 3600000L);
        StandIn.device().addReading("T1002", 61.0, 41.0, now);
        // The range is saved before the activity starts, so the history opens at 3 days.
        new Persistence().save("graph_days_temp", "3", context());
        ListView list = openTemperature(2);
        click(sensorMenu(list, "Living Room").findViewById(R.id.dialog_textview_humidity_history));
        XYPlot plot = loadedPlot(3 * 24);
        assertDays(plot, 3);
        assertEquals("% Humidity", plot.getRangeLabel());
        assertEquals("Low: 40.0%     High: 50.0%", plot.getDomainLabel());
        // Humidity readings of 40 to 50 span 10 points; a 20-point band centred on 45 gives 35 to
        // 55.
        assertEquals(35.0, plot.getCalculatedMinY().doubleValue(), 0);
        assertEquals(55.0, plot.getCalculatedMaxY().doubleValue(), 0);
        // Humidity mode draws no threshold markers.
        assertEquals(0, ((List<?>) ReflectionHelpers.callInstanceMethod(plot, "getYValueMarkers")).size());

        // Going back returns to the list, which is waited on before its menu can be opened again.
        activity.onBackPressed();
        idle();
        ListView shown = (ListView) activity.findViewById(R.id.temp_sensors_list);
        waitFor(() -> shown.getChildCount() == 2);
        click(sensorMenu(shown, "Basement").findViewById(R.id.dialog_textview_temperature_history));
        XYPlot hidden = (XYPlot) activity.findViewById(R.id.plot);
        // With only two readings the plot is hidden instead of drawn.
        waitFor(() -> hidden.getVisibility() == View.GONE);
    }

    /* ------------------------------------------------------------------------------------------ */

    private ListView openTemperature(int rows) {
        // Signs in and opens the Temperature screen, then waits until the list has drawn the
        // expected number of rows.
        startSignedIn();
        openDrawerItem("Temperature");
        ListView list = (ListView) activity.findViewById(R.id.temp_sensors_list);
        waitFor(() -> list.getChildCount() == rows);
        return list;
    }

    /** The plot once the history task has drawn a series of this many readings. */
    private XYPlot loadedPlot(int readings) {
        XYPlot plot = (XYPlot) activity.findViewById(R.id.plot);
        // Waits for exactly one series holding the given number of points, so the plot is not
        // inspected half loaded.
        waitFor(() -> plot.getSeriesSet().size() == 1 && ((XYSeries) plot.getSeriesSet().iterator().next()).size() == readings);
        assertEquals(View.VISIBLE, plot.getVisibility());
        // Recalculates the bounds so the calculated minimum and maximum values read by callers
        // reflect the loaded series.
        plot.calculateMinMaxVals();
        return plot;
    }

    /** The domain ends on the hour after the newest reading and reaches back this many days. */
    private static void assertDays(XYPlot plot, int days) {
        XYSeries series = (XYSeries) plot.getSeriesSet().iterator().next();
        // The last point of the series is taken as the newest reading.
        long newest = series.getX(series.size() - 1).longValue();
        long end = plot.getCalculatedMaxX().longValue();
        // The domain end must be on or after the newest reading, less than an hour later and on a
        // whole minute.
        assertTrue(end >= newest && end - newest < 3600000L && end % 60000L == 0);
        // The range covers exactly the given number of days, for example 7 × 86400000 = 604800000
        // ms for a week.
        assertEquals(days * 86400000L, end - plot.getCalculatedMinX().longValue());
    }

    /**
     * Taps the row with this description and returns the menu dialog it opens.
     */
    private static AlertDialog sensorMenu(ListView list, String description) {
        View row = row(list, description);
        int position = list.getPositionForView(row);
        // The position doubles as the id because the list passes both to its click listener.
        list.performItemClick(row, position, position);
        idle();
        return latestDialog();
    }

    /** Drags a long-pressed row onto another, as the window hands the drag to its views. */
    private static void drag(View from, View to) {
        ListView list = (ListView) from.getParent();
        int position = list.getPositionForView(from);
        // The long press goes through the list's own listener, which starts the drag the events
        // below complete.
        list.getOnItemLongClickListener().onItemLongClick(list, from, position, position);
        View window = from.getRootView();
        int[] at = new int[2];
        // The target's window coordinates place the drop at its centre, so the drop lands on that
        // row.
        to.getLocationInWindow(at);
        // The drag events go through the root view, so each view under them gets the event as it
        // would during a real drag; the dragged row is the local state.
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED).setLocalState(from).build());
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP).setLocalState(from)
                .setX(at[0] + to.getWidth() / 2f).setY(at[1] + to.getHeight() / 2f).build());
        window.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).setLocalState(from).build());
        // Lets the main thread finish the work the drop queued before callers check the list.
        idle();
    }

    private void setDescription(String text) {
        // Opens the description dialog from the editor, types the text and saves, asserting the
        // dialog's title first.
        click(contentFragment().getView().findViewById(R.id.layout_temperature_description));
        AlertDialog dialog = latestDialog();
        assertEquals("Temperature Description", titleOf(dialog));
        type(dialog.findViewById(R.id.edittext_temperature_description), text);
        click(dialog.findViewById(R.id.btn_temperature_description_save));
    }

    /**
     * Picks a pin in the editor's pin dialog.
     */
    private void setPin(int pin) {
        pick(R.id.layout_temperature_pin, "Temperature Pin", R.id.drpdwn_temperature_pin, R.id.btn_temperature_pin_save, pin);
    }

    /**
     * Picks a system board in the editor's board dialog.
     */
    private void setAddress(int address) {
        pick(R.id.layout_temperature_address, "Sensor Controller Board", R.id.drpdwn_temperature_address, R.id.btn_temperature_address_save, address);
    }

    /** Opens a field's dialog, picks the value in its spinner and saves. */
    private void pick(int field, String title, int spinner, int save, int value) {
        click(contentFragment().getView().findViewById(field));
        AlertDialog dialog = latestDialog();
        assertEquals(title, titleOf(dialog));
        // The spinner entry is chosen by value, not by position.
        select((Spinner) dialog.findViewById(spinner), value);
        click(dialog.findViewById(save));
    }

    private static void select(Spinner spinner, int value) {
        for (int i = 0; i < spinner.getCount(); i++) {
            // Entries are compared as Integer objects, so this finds only spinners whose items are
            // boxed integers.
            if (Integer.valueOf(value).equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
                return;
            }
        }
        // Fails the test when the value is not offered, instead of saving a wrong choice.
        throw new AssertionError("no entry " + value);
    }

    private static String alertMessage() {
        AlertDialog dialog = latestDialog();
        // Null when no dialog exists or the latest one has closed, so waits on a message keep
        // polling until the alert shows.
        CharSequence message = dialog == null || !dialog.isShowing() ? null : shadowOf(dialog).getMessage();
        return message == null ? null : message.toString();
    }

    private static View row(ListView list, String description) {
        for (int i = 0; i < list.getChildCount(); i++) {
            // Rows are matched on their description text; only rows currently drawn as children
            // are searched.
            if (textOfId(list.getChildAt(i), R.id.textViewTempDescription).equals(description)) {
                return list.getChildAt(i);
            }
        }
        // Fails the test when no drawn row has this description.
        throw new AssertionError("no row " + description);
    }

    private static String description(ListView list, int index) {
        // Reads the description of the drawn row at this child index.
        return textOfId(list.getChildAt(index), R.id.textViewTempDescription);
    }

    private static String textOfId(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static boolean checked(View parent, int id) {
        // Works for checkboxes and radio buttons alike, since both are compound buttons.
        return ((android.widget.CompoundButton) parent.findViewById(id)).isChecked();
    }

    /** A sensor the device knows that has not reported a reading yet. */
    private static void addSensor(String id, String description) {
        Device.TempSensor t = new Device.TempSensor();
        t.id = id;
        t.description = description;
        t.address = 2;
        t.pin = 5;
        StandIn.device().temperatureSensors.put(id, t);
    }
}
