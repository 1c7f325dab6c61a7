/*
 * Shows the user's temperature sensors in a list and refreshes it every ten seconds. The refresh
 * works through a Timer that starts a TemperatureRetrieveTask, which is handed this fragment, and
 * processRetrieveResults draws whatever list it receives. The isThreadRunning flag keeps
 * retrievals from overlapping, and the timer is stopped on pause, destroy and manual refresh and
 * rebuilt on resume and refresh. Tapping a row stores it in selectedSensor and opens an action
 * dialog whose handlers read that field; a long press starts a drag, and swapItems exchanges two
 * rows and saves the new ID order.
 */
package com.syledex.content;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.adapters.TemperatureListAdapter;
import com.syledex.objects.TemperatureSensor;
import com.syledex.tasks.TemperatureRetrieveTask;
import com.syledex.tasks.TemperatureSensorDeleteTask;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Persistence;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@SuppressWarnings("unused")
public class TemperatureFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Set true by a timer tick just before it starts a retrieve task, and cleared by
     * processRetrieveResults and killTimer. While it is true, each tick does nothing. It is
     * public, so code outside this class can read or reset it.
     */
    public boolean isThreadRunning = false;
    private TextView temp_loading;
    private TextView no_temp_sensors;
    /**
     * Null whenever polling is stopped. retrieveTemperatureData only builds a timer when this is
     * null, so killTimer must run first to force a fresh, immediate poll.
     */
    private Timer timer;
    private View rootView = null;
    private ListView listView;
    /**
     * Self-reference set in onCreateView and used by the anonymous listeners and the tasks. It
     * stays null until onCreateView has run.
     */
    private TemperatureFragment fragment;
    /**
     * Set by a row tap before showDialog. Every dialog handler, and the delete task, act on
     * whatever it holds at click time.
     */
    private TemperatureSensor selectedSensor;
    /**
     * Static, so every instance of this fragment shares it. Each non-empty result replaces it, and
     * swapItems walks its items, so it must already hold a list before a swap.
     */
    private static TemperatureListAdapter adapter;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        // Unspecified lets the system choose the orientation again, which clears any lock set
        // elsewhere in the activity.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        rootView = inflater.inflate(R.layout.temperature_home, container, false);
        setHasOptionsMenu(true);
        listView = (ListView) rootView.findViewById(R.id.temp_sensors_list);
        listView.setDividerHeight(2);
        listView.setClickable(true);
        listView.setLongClickable(true);
        listView.setFocusable(false);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long row) {
                // Stored before showDialog runs, because the dialog title and all of its handlers
                // read selectedSensor rather than the position.
                selectedSensor = (TemperatureSensor) listView.getItemAtPosition(position);
                showDialog();
            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long row) {
                // The row's tag becomes the plain-text clip, so each row view must carry a tag.
                // The drop target receives this text, and the view itself travels as the local
                // state.
                String data= view.getTag().toString();
                ClipData.Item item = new ClipData.Item(data);
                String[] clipDescription = new String[1];
                clipDescription[0] = ClipDescription.MIMETYPE_TEXT_PLAIN;

                ClipData dragData = new ClipData(data, clipDescription, item);
                View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);
                // startDragAndDrop only exists from API 24 (N) onward; older devices use startDrag
                // with the same four arguments.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    view.startDragAndDrop(dragData,  // the data to be dragged
                            myShadow,  // the drag shadow builder
                            view,      // the dragged view as local state
                            0          // no flags
                    );
                }
                else
                    view.startDrag(dragData,  // the data to be dragged
                            myShadow,  // the drag shadow builder
                            view,      // the dragged view as local state
                            0          // no flags
                    );
                // Returning true consumes the long press, so the normal click handler and its
                // dialog do not also fire.
                return (true);
            }
        });

        no_temp_sensors = (TextView) rootView.findViewById(R.id.no_temp_sensors);
        temp_loading = (TextView) rootView.findViewById(R.id.temp_loading);
        // Must be set before the first poll or listener runs, since those refer to fragment rather
        // than this.
        this.fragment = this;
        getActivity().setTitle("Temperature");
        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);
        // Keeps this instance across configuration changes, so the fields above survive a rotation
        // while the views are inflated again.
        setRetainInstance(true);
        return rootView;
    }

    /**
     * The scroll listener allows swipe-to-refresh only when the list is scrolled fully to the top,
     * so a downward swipe in the middle of the list scrolls it instead of refreshing.
     */
    public void onViewCreated(View view, Bundle savedInstanceState) {

        ListView lv = (ListView) rootView.findViewById(R.id.temp_sensors_list);

        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                boolean enable = false;

                // With no child rows, enable stays false and refresh is off. For example, first
                // position 0 with top 0 enables it, but first position 0 with top -12 (partly
                // scrolled) disables it.
                if (lv != null && lv.getChildCount() > 0) {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = lv.getFirstVisiblePosition() == 0;

                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = lv.getChildAt(0).getTop() == 0;

                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                rootView.findViewById(R.id.swipe_container).setEnabled(enable);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.temperature, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops the polling timer so no further ticks start tasks for a destroyed fragment.
        killTimer();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = false;
        int id = item.getItemId();
        // The timer is killed first so retrieveTemperatureData creates a new one whose first tick
        // runs at once. Without this, the existing timer would keep its schedule and the call
        // would do nothing.
        if (id == R.id.action_temperature_refresh) {
            killTimer();
            retrieveTemperatureData();
            handled = true;
        } else if (id == R.id.action_temperature_add) {
            // A null sensor tells the edit screen to add a new sensor rather than edit one.
            launchEdit(null);
            handled = true;
        } else if (id == R.id.action_sort_order) {
            String dialogMsg = "";
            dialogMsg += "You can change the order in which the temperature sensors appear in your list." + "\n\n";
            dialogMsg += "Simply do a long press (tap and hold) on the sensor you would like to move and drag it to the sensor you would like to swap.";
            AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Change Sort Order")
                    .setMessage(dialogMsg)
                    .setNegativeButton("OK", null);
            dialog.show();
            handled = true;
        }

        // Items not matched above go to the default handling, so the host activity's menu items
        // still work.
        if (!handled) {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Polling stops while the fragment is not visible; onResume starts it again.
        killTimer();
    }

    @Override
    public void onRefresh() {
        // The swipe spinner is turned off later, in processRetrieveResults, once a result arrives
        // online.
        killTimer();
        retrieveTemperatureData();
    }

    @Override
    public void onResume() {
        super.onResume();
        killTimer();
        retrieveTemperatureData();
    }

    /**
     * Delegates to NetworkUtils, passing the host activity of fragment as the context along with
     * the URL and parameters.
     */
    private String downloadArduinoData(String url, HashMap<String, String> params) {
        NetworkUtils networkUtils = new NetworkUtils();
        return networkUtils.downloadArduinoData(url, fragment.getActivity(), params);
    }

    /**
     * Cancelling only prevents future ticks; a retrieve task already started keeps running.
     * Clearing the flag here lets the next timer's first tick start a task immediately.
     */
    public void killTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        isThreadRunning = false;
    }

    /**
     * The sensor goes under the key "sensor". In a two-pane layout the edit screen replaces
     * item_detail_container, and otherwise it replaces content_frame. The back-stack entry named
     * "temperature_list" lets Back return to this list.
     */
    private void launchEdit(TemperatureSensor sensor) {
        Bundle arguments = new Bundle();
        arguments.putParcelable("sensor", sensor);
        FragmentTransaction transaction = this.fragment.getActivity().getSupportFragmentManager().beginTransaction();
        TemperatureEditFragment tempEdit = new TemperatureEditFragment();
        tempEdit.setArguments(arguments);
        if (this.fragment.getActivity().findViewById(R.id.item_detail_container) != null) {
            transaction.replace(R.id.item_detail_container, tempEdit);
        } else {
            transaction.replace(R.id.content_frame, tempEdit);
        }
        transaction.addToBackStack("temperature_list");
        transaction.commit();
    }

    /**
     * The dialog cannot be dismissed with Back, so the user must pick cancel or OK. Both buttons
     * come from the inflated layout, not from the builder.
     */
    private void popDeleteWarning() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        final AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View dialogView = inflater.inflate(R.layout.temperature_delete_dialog, null);
        builder.setTitle("Delete Sensor");
        builder.setCancelable(false);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();

        Button cancel = (Button) dialogView.findViewById(R.id.btn_temperature_remove_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        Button ok = (Button) dialogView.findViewById(R.id.btn_temperature_remove_ok);
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // THREAD_POOL_EXECUTOR runs the delete in parallel instead of queuing it behind
                // other AsyncTasks on the default serial executor. The task receives the dialog
                // and this fragment.
                new TemperatureSensorDeleteTask(selectedSensor, dialog, fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * When offline is true, the screen is left as it is and only the busy flag is cleared. Online,
     * a null or empty list shows the "no sensors" text, and a non-empty list gets a new adapter
     * and stops the swipe spinner.
     */
    public void processRetrieveResults(ArrayList<TemperatureSensor> sensorList, boolean offline) {
        if (!offline) {
            temp_loading.setVisibility(View.GONE);
            if (sensorList != null) {
                if (sensorList.size() > 0) {
                    no_temp_sensors.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                    // A new adapter is built on every successful poll, and it replaces the shared
                    // static one that swapItems uses.
                    adapter = new TemperatureListAdapter(fragment, sensorList);
                    listView.setAdapter(adapter);
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                } else {
                    no_temp_sensors.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
            } else {
                no_temp_sensors.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
            }
            if (rootView != null) {
                SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
                swipeRefreshLayout.setRefreshing(false);
            }
        }
        // Cleared on every path, including offline, so the next timer tick can start another
        // retrieval.
        isThreadRunning = false;
    }

    /**
     * The delay of 0 and period of 10000 ms give ticks at 0 s, 10 s, 20 s and so on, on the
     * Timer's own thread. If a retrieval takes 25 s, the ticks at 10 s and 20 s are skipped
     * because the flag is still set. Calling this again while a timer exists adds no second
     * schedule.
     */
    public void retrieveTemperatureData() {
        if (timer == null) {
            timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    // The check and set happen on the timer thread, while the flag is cleared from
                    // processRetrieveResults or killTimer.
                    if (!isThreadRunning) {
                        isThreadRunning = true;
                        new TemperatureRetrieveTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                    }
                }
            }, 0, 10000);
        }
    }

    /**
     * selectedSensor must be set before this runs, because it supplies the title and the argument
     * for each action. The history entries are shown only when NetworkUtils reports an internet
     * connection.
     */
    public void showDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
        final View dialogView = inflater.inflate(R.layout.temperature_menu_dialog, null);
        builder.setTitle(selectedSensor.getDescription());
        builder.setCancelable(false);
        builder.setView(dialogView);
        final AlertDialog d = builder.create();
        // The dialog's own setting overrides the builder's earlier false, so Back and outside taps
        // do close this menu.
        d.setCancelable(true);
        NetworkUtils networkUtils = new NetworkUtils();
        boolean connected = networkUtils.isInternetConnected(getActivity());
        TextView tempHistory = (TextView) dialogView.findViewById(R.id.dialog_textview_temperature_history);
        TextView humidHistory = (TextView) dialogView.findViewById(R.id.dialog_textview_humidity_history);

        // The temperature-history row opens TemperatureHistoryFragment with mode 1 and the
        // humidity-history row opens it with mode 2. Both use the same two-pane or single-pane
        // container choice as launchEdit.
        if (connected) {
            tempHistory.setVisibility(View.VISIBLE);
            tempHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle arguments = new Bundle();
                    arguments.putParcelable("sensor", selectedSensor);
                    arguments.putInt("mode", 1);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    TemperatureHistoryFragment tempHistory = new TemperatureHistoryFragment();
                    tempHistory.setArguments(arguments);
                    if (getActivity().findViewById(R.id.item_detail_container) != null) {
                        transaction.replace(R.id.item_detail_container, tempHistory);
                    } else {
                        transaction.replace(R.id.content_frame, tempHistory);
                    }
                    // Adding a null-named back-stack entry lets Back return to the sensor list.
                    transaction.addToBackStack(null);
                    transaction.commit();
                    d.dismiss();
                }
            });

            humidHistory.setVisibility(View.VISIBLE);
            humidHistory.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle arguments = new Bundle();
                    arguments.putParcelable("sensor", selectedSensor);
                    arguments.putInt("mode", 2);
                    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                    TemperatureHistoryFragment tempHistory = new TemperatureHistoryFragment();
                    tempHistory.setArguments(arguments);
                    if (getActivity().findViewById(R.id.item_detail_container) != null) {
                        transaction.replace(R.id.item_detail_container, tempHistory);
                    } else {
                        transaction.replace(R.id.content_frame, tempHistory);
                    }
                    transaction.addToBackStack(null);
                    transaction.commit();
                    d.dismiss();
                }
            });
        } else {
            // Offline, both history entries are hidden, so the history screens cannot be opened.
            tempHistory.setVisibility(View.GONE);
            humidHistory.setVisibility(View.GONE);
        }

        TextView edit = (TextView) dialogView.findViewById(R.id.dialog_textview_temperature_edit);
        edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The menu is dismissed before the edit screen replaces this fragment.
                d.dismiss();
                launchEdit(selectedSensor);
            }
        });

        TextView remove = (TextView) dialogView.findViewById(R.id.dialog_textview_temperature_delete);
        remove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // The menu dialog stays open under the warning. Only the warning dialog is handed to
            // the delete task.
            popDeleteWarning();
            }
        });

        // Opens TemperatureThresholdsFragment for the selected sensor, with the same container
        // choice and back-stack entry as the history screens.
        TextView notify = (TextView) dialogView.findViewById(R.id.dialog_textview_temperature_notifications);
        notify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle arguments = new Bundle();
                arguments.putParcelable("sensor", selectedSensor);
                FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
                TemperatureThresholdsFragment tth = new TemperatureThresholdsFragment();
                tth.setArguments(arguments);
                if (getActivity().findViewById(R.id.item_detail_container) != null) {
                    transaction.replace(R.id.item_detail_container, tth);
                } else {
                    transaction.replace(R.id.content_frame, tth);
                }
                transaction.addToBackStack(null);
                transaction.commit();
                d.dismiss();
            }
        });

        Button cancel = (Button) dialogView.findViewById(R.id.btn_tempmenu_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });

        d.show();
    }

    /**
     * Runs only when both IDs are non-null, exactly five characters long and different from each
     * other. The adapter's comma-joined ID order is saved with the two IDs exchanged, and then the
     * two row objects trade their field values.
     */
    public void swapItems(String shortIdOne, String shortIdTwo) {

        if ((shortIdOne != null) && (shortIdTwo != null)
                && (shortIdOne.length() == 5) && (shortIdTwo.length() == 5)) {

            if (shortIdOne.equals(shortIdTwo) == false) {

                int idx1 = -1;
                int idx2 = -1;

                String sortOrder = "";
                // Builds the IDs in adapter order, for example "AAAAA,BBBBB,CCCCC", while
                // recording where each of the two IDs sits.
                for (int i = 0; i < adapter.getCount(); i++) {
                    TemperatureSensor ts = (TemperatureSensor) adapter.getItem(i);
                    String sid = ts.getID();
                    if (!sortOrder.equals("")) {
                        sortOrder = sortOrder + ",";
                    }
                    sortOrder += sid;

                    if (ts.getID().equals(shortIdOne)) {
                        idx1 = i;
                    }
                    if (ts.getID().equals(shortIdTwo)) {
                        idx2 = i;
                    }

                }

                // The placeholders stop the first replacement from being undone by the second.
                // Swapping AAAAA and CCCCC gives "XXXXX,BBBBB,CCCCC", then "XXXXX,BBBBB,YYYYY",
                // then "CCCCC,BBBBB,YYYYY" and finally "CCCCC,BBBBB,AAAAA". Replacement works on
                // substrings across the whole string.
                sortOrder = sortOrder.replace(shortIdOne,"XXXXX");
                sortOrder = sortOrder.replace(shortIdTwo,"YYYYY");
                sortOrder = sortOrder.replace("XXXXX", shortIdTwo);
                sortOrder = sortOrder.replace("YYYYY",shortIdOne);
                // The order is saved, and the rows are exchanged, only when both IDs were found in
                // the adapter. The rows keep their positions and trade contents, and each one is
                // given the other's index as its sort order.
                if ((idx1 != -1) && (idx2 != -1)){
                    Persistence persistence = new Persistence();
                    persistence.save("tempSensorsOrder",sortOrder,getActivity());
                    TemperatureSensor tempOne = (TemperatureSensor)adapter.getItem(idx1);
                    TemperatureSensor tempTwo = (TemperatureSensor)adapter.getItem(idx2);

                    // Every value of the first row is copied out before it is overwritten. Without
                    // these copies, the second row would receive values already replaced by its
                    // own data.
                    String tmpDescription = tempOne.getDescription();
                    Integer tmpPin = tempOne.getPIN();
                    Integer tmpAddress = tempOne.getAddress();
                    Double tmpTemperature = tempOne.getTemperature();
                    Double tmpHumidity = tempOne.getHumidity();
                    Integer tmpMaxThreshold = tempOne.getMaxThreshold();
                    Integer tmpMinThreshold = tempOne.getMinThreshold();
                    boolean tmpAlarm = tempOne.isAlarm();
                    boolean tmpSMS = tempOne.isSMS();
                    boolean tmpEmail = tempOne.isEmail();
                    String tmpID = tempOne.getID();
                    int tmpSeconds = tempOne.getSeconds();

                    ((TemperatureSensor)adapter.getItem(idx1)).setDescription(tempTwo.getDescription());
                    ((TemperatureSensor)adapter.getItem(idx1)).setPIN(tempTwo.getPIN());
                    ((TemperatureSensor)adapter.getItem(idx1)).setAddress(tempTwo.getAddress());
                    ((TemperatureSensor)adapter.getItem(idx1)).setTemperatureF(tempTwo.getTemperature());
                    ((TemperatureSensor)adapter.getItem(idx1)).setHumidity(tempTwo.getHumidity());
                    ((TemperatureSensor)adapter.getItem(idx1)).setMaxThreshold(tempTwo.getMaxThreshold());
                    ((TemperatureSensor)adapter.getItem(idx1)).setMinThreshold(tempTwo.getMinThreshold());
                    ((TemperatureSensor)adapter.getItem(idx1)).setAlarm(tempTwo.isAlarm());
                    ((TemperatureSensor)adapter.getItem(idx1)).setSMS(tempTwo.isSMS());
                    ((TemperatureSensor)adapter.getItem(idx1)).setEmail(tempTwo.isEmail());
                    ((TemperatureSensor)adapter.getItem(idx1)).setID(tempTwo.getID());
                    ((TemperatureSensor)adapter.getItem(idx1)).setSortOrder(idx2);
                    ((TemperatureSensor)adapter.getItem(idx1)).setSeconds(tempTwo.getSeconds());

                    ((TemperatureSensor)adapter.getItem(idx2)).setDescription(tmpDescription);
                    ((TemperatureSensor)adapter.getItem(idx2)).setPIN(tmpPin);
                    ((TemperatureSensor)adapter.getItem(idx2)).setAddress(tmpAddress);
                    ((TemperatureSensor)adapter.getItem(idx2)).setTemperatureF(tmpTemperature);
                    ((TemperatureSensor)adapter.getItem(idx2)).setHumidity(tmpHumidity);
                    ((TemperatureSensor)adapter.getItem(idx2)).setMaxThreshold(tmpMaxThreshold);
                    ((TemperatureSensor)adapter.getItem(idx2)).setMinThreshold(tmpMinThreshold);
                    ((TemperatureSensor)adapter.getItem(idx2)).setAlarm(tmpAlarm);
                    ((TemperatureSensor)adapter.getItem(idx2)).setSMS(tmpSMS);
                    ((TemperatureSensor)adapter.getItem(idx2)).setEmail(tmpEmail);
                    ((TemperatureSensor)adapter.getItem(idx2)).setID(tmpID);
                    ((TemperatureSensor)adapter.getItem(idx2)).setSortOrder(idx1);
                    ((TemperatureSensor)adapter.getItem(idx2)).setSeconds(tmpSeconds);

                    // Redraws the rows so the exchanged contents appear at the two positions.
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }
}
