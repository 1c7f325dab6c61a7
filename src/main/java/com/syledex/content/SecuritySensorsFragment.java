/*
 * Shows the user's security sensors or, in device mode, their controllable devices, as an
 * expandable list, and hosts every action that can be taken on one of them. SecuritySensorTask
 * loads the list. Two java.util.Timers then poll every two seconds through SensorStatusTask and
 * SensorLastActivityTask, and processStatusResults and processActivityResults parse those
 * responses into the Sensor objects held by the list adapter. Tapping a sensor stores its
 * positions in selectedGroup, selectedChild and selectedSensor and opens a menu dialog. From there
 * showDialog opens further dialogs, starts network tasks, or replaces this fragment with edit,
 * history, notification or snapshot screens. Every caller runs killThreads before
 * retrieveSensorData, because retrieveSensorData only creates timers that are null.
 */
package com.syledex.content;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ContentResolver;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.FileProvider;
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
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syledex.R;
import com.syledex.adapters.SensorExpandableListAdapter;
import com.syledex.objects.Sensor;
import com.syledex.support.ExpandableListFragment;
import com.syledex.tasks.NetworkTask;
import com.syledex.tasks.SecuritySensorClearAlertTask;
import com.syledex.tasks.SecuritySensorDeleteTask;
import com.syledex.tasks.SecuritySensorSendTask;
import com.syledex.tasks.SecuritySensorTask;
import com.syledex.tasks.SecuritySensorTimerTask;
import com.syledex.tasks.SensorLastActivityTask;
import com.syledex.tasks.SensorStatusTask;
import com.syledex.tasks.ThumbnailUploadTask;
import com.syledex.tasks.ToggleTask;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Persistence;
import com.syledex.utilities.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

/**
 * Implements SwipeRefreshLayout.OnRefreshListener, so a pull on the swipe container calls
 * onRefresh and forces a full reload of the list.
 */
public class SecuritySensorsFragment extends ExpandableListFragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Request code passed to startActivityForResult for the camera and matched again in
     * onActivityResult to recognise the capture result.
     */
    private final static int CAMERA_ACTIVITY = 1433;
    /**
     * The DIALOG_ constants are only keys for the switch in showDialog; no other code reads their
     * values.
     */
    private final static int DIALOG_SENSOR_CHANGE_ROOM = 3;
    private final static int DIALOG_SENSOR_DELETE_WARNING = 5;
    private final static int DIALOG_SENSOR_MENU = 1;
    private final static int DIALOG_SENSOR_RENAME = 2;
    private final static int DIALOG_SENSOR_SET_TIMER = 4;
    private final static int DIALOG_SENSOR_THIRD_PARTY_URLS = 6;
    /**
     * Permission request code checked in onRequestPermissionsResult. It has the same value as
     * DIALOG_SENSOR_MENU, but the two are passed to unrelated calls and never meet.
     */
    private final static int REQUEST_CAMERA_RESULT = 1;
    /**
     * Static, so every instance of this fragment shares it. onCreateView clears it, and only
     * processStatusResults and processActivityResults assign it from the list view's adapter.
     * Until one of those has run, taps on sensors do nothing.
     */
    private static SensorExpandableListAdapter adapter;

    private Context context;
    private ExpandableListView expandableList;
    /**
     * Self-reference used inside the anonymous listeners and timer tasks, where this would mean
     * the inner object, and handed to the tasks as their fragment.
     */
    private SecuritySensorsFragment fragment;
    /**
     * Title sent in the latest rename request; onPostRenameSensor later copies it into the sensor
     * at the stored positions.
     */
    private String newSensorTitle;
    /**
     * Spinner items for the change-room dialog, supplied through setRoomList with an empty entry
     * at index 0.
     */
    private ArrayList<String> roomList;
    private View rootView = null;
    /**
     * Sensor that the last tap opened the menu for. showDialog reads its title and every dialog
     * and action reads its id, so it must be set before any dialog opens.
     */
    private Sensor selectedSensor;
    /**
     * tempDialog and tempUri carry the menu dialog and the camera output uri from
     * startActivityForResult to onActivityResult.
     */
    private AlertDialog tempDialog;
    private Uri tempUri;
    /**
     * timer polls sensor status and timer2 polls last activity, the second only for the security
     * list. Both are null while stopped, and retrieveSensorData creates only those that are null.
     */
    private Timer timer;
    private Timer timer2;

    /**
     * Busy flags that stop a timer tick from starting a new task while the previous one has not
     * been processed. processStatusResults, processActivityResults and killThreads clear them.
     */
    public boolean isArduinoThreadRunning = false;
    public boolean isHistoryThreadRunning = false;
    /**
     * True once SecuritySensorTask has been started for the current list. onResume reloads only
     * while it is false, and moving to the edit, notification or snapshot screens clears it so the
     * list reloads on return.
     */
    private boolean listPulled = false;
    /**
     * Also the index chosen in the group-by dialog and the value persisted. In device mode that
     * dialog offers only Room and No Grouping, so there a value of 1 means No Grouping.
     */
    private int sensorGrouping = 2; // 0 = by room, 1 = by type, 2 = disabled.
    /**
     * Choice made in the open group-by dialog. -1 means the user has not picked a row, and OK then
     * changes nothing.
     */
    private int tempSensorGrouping = -1;

    /**
     * Positions of the last tapped child. selectedGroup is also set by the long press that starts
     * a drag, and swapItems works only within that group.
     */
    private int selectedGroup;
    private int selectedChild;
    /**
     * False in device mode, which onCreate sets from the argument "mode". It selects titles, the
     * persisted grouping key, the "security" request flag and which menu options appear.
     */
    private boolean isSecurityList = true;
    /**
     * Limits thumbnail creation to one per opening of the menu dialog; popMenuDialog resets it and
     * onActivityResult sets it.
     */
    private boolean imageUploaded = false;
    /**
     * Forwarded to the edit fragment as "Y" or "N".
     */
    private boolean allowThirdPartyEdit = false;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Configure list
        expandableList = getExpandableListView();
        // The list itself is made non-clickable, non-long-clickable and non-focusable. Taps on
        // children and long presses are handled by the two listeners registered below.
        expandableList.setDividerHeight(2);
        expandableList.setClickable(false);
        expandableList.setLongClickable(false);
        expandableList.setFocusable(false);

        // Register event for when item is clicked
        expandableList.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

                // While the shared adapter has not yet been assigned by a poll result, a tap is
                // ignored. The positions are kept so onPostRenameSensor can later find the same
                // Sensor.
                if (adapter != null) {
                    selectedGroup = groupPosition;
                    selectedChild = childPosition;
                    selectedSensor = (Sensor) adapter.getChild(groupPosition, childPosition);
                    showDialog(DIALOG_SENSOR_MENU); // Sensor options dialog
                }
                // Returning false leaves the click unconsumed.
                return false;
            }
        });

        expandableList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                                           int position, long id) {
                int itemType = ExpandableListView.getPackedPositionType(id);
                //   Only sensors can be dragged but not categories
                if (itemType == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {
                    // Converts the flat list position to a packed one to read its group. swapItems
                    // later searches only this group for both sensors.
                    long packedPosition = expandableList.getExpandableListPosition(position);
                    selectedGroup = ExpandableListView.getPackedPositionGroup(packedPosition);
                    // The row view's tag is read as the sensor id and becomes the drag's
                    // plain-text clip. A row without a tag makes toString throw
                    // NullPointerException.
                    String id2 = view.getTag().toString(); // holds the sensor id
                    final ClipData.Item item = new ClipData.Item(id2);
                    String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
                    ClipData dragData = new ClipData(id2, clipDescription, item);
                    View.DragShadowBuilder myShadow = new View.DragShadowBuilder(view);
                    // The row view itself is passed as the drag's local state, so a drop handler
                    // can reach the dragged view through DragEvent.getLocalState without parsing
                    // the clip.
                    view.startDrag(dragData, myShadow, view, 0);
                    return true;
                } else return false;
            }
        });

        Persistence persistence = new Persistence();
        NetworkUtils networkUtils = new NetworkUtils();
        // The key is "sensorGrouping" or "deviceGrouping", so each mode remembers its own choice.
        // isSecurityList is already set because onCreate runs before onActivityCreated.
        String slist = persistence.getSavedValue((isSecurityList ? "sensor" : "device") + "Grouping", getActivity());

        // Get last group by view the user opted to choose (if any)
        if (slist != null && slist.length() > 0) {
            // The saved value must be a decimal integer, as the group-by dialog writes it; any
            // other text makes parseInt throw NumberFormatException. With nothing saved the
            // default of 2 stays.
            sensorGrouping = Integer.parseInt(slist);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful capture is handled. A cancelled capture leaves the menu dialog open
        // and makes no thumbnail.
        if (requestCode == CAMERA_ACTIVITY && resultCode == Activity.RESULT_OK) {
            // tempDialog and tempUri were set just before the camera intent started. This fragment
            // is retained, so the fields survive a rotation while the camera is in front.
            tempDialog.dismiss();
            // Stops a second result for the same menu opening from producing another thumbnail and
            // upload.
            if (!imageUploaded) {
                rescalePicture(tempUri);
                imageUploaded = true;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getArguments();

        if (extras != null) {
            // Any other mode value, or no arguments at all, leaves the fragment in security-sensor
            // mode.
            if (extras.getString("mode") != null && extras.getString("mode").equals("devices")) {
                isSecurityList = false;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_CAMERA_RESULT:
                // Only the first result, the camera permission, is examined, so a denied storage
                // permission alone shows no toast. No picture is taken here; the user must tap the
                // update-picture option again.
                if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    Toast.makeText(getActivity(), "Cannot run application because camera service" +
                            " and/or write permission(s) have not been granted", Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // rootView is set in onCreateView, which runs before onViewCreated, so the scroll listener
        // can reach the swipe container through it.
        getExpandableListView().setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Pull-to-refresh is only enabled while the list is scrolled to its very top
                if (getExpandableListView() != null && getExpandableListView().getChildCount() > 0) {
                    boolean firstItemVisible = getExpandableListView().getFirstVisiblePosition() == 0;
                    boolean topOfFirstItemVisible = getExpandableListView().getChildAt(0).getTop() == 0;
                    boolean enable = firstItemVisible && topOfFirstItemVisible;
                    rootView.findViewById(R.id.swipe_container).setEnabled(enable);
                } else {
                    rootView.findViewById(R.id.swipe_container).setEnabled(false);
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Drops any adapter from a previous view of this retained fragment, so taps are ignored
        // until a poll of the new list has run.
        adapter = null;

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // The inflated root is kept in rootView for the scroll listener and stopRefreshing.
        rootView = inflater.inflate(R.layout.security_sensors, container, false);

        setHasOptionsMenu(true);
        // context and fragment are captured once the fragment is attached, for use by listeners
        // and tasks started later.
        fragment = this;
        context = getActivity();

        if (isSecurityList) {
            getActivity().setTitle("Security Sensors");
        } else {
            getActivity().setTitle("Devices");
        }

        //Retain this fragment
        setRetainInstance(true);

        final LinearLayout sensorContainer = (LinearLayout) rootView.findViewById(R.id.sensorContainer);
        final LinearLayout buttonBarContainer = (LinearLayout) rootView.findViewById(R.id.buttonBarContainer);

        Button btnRefresh = (Button) rootView.findViewById(R.id.btn_sensors_refresh);

        btnRefresh.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                killThreads();
                retrieveSensorData(true);
            }
        });

        // The padding is set in a posted runnable because the button bar has no measured height
        // before layout. Afterwards the list container's bottom padding equals the bar's height.
        sensorContainer.post(new Runnable() {
            @Override
            public void run() {
                sensorContainer.setPadding(sensorContainer.getPaddingLeft(), sensorContainer.getPaddingTop(),
                        sensorContainer.getPaddingRight(), buttonBarContainer.getHeight());
            }
        });

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);

        return rootView;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Add the menu from XML
        inflater.inflate(R.menu.securitysensors, menu);
        // The first item of the securitysensors menu gets a title that depends on the mode.
        menu.getItem(0).setTitle((isSecurityList ? "Add New Sensor" : "Add New Device"));
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops both timers, and clearing listPulled makes the next retrieveSensorData reload the
        // list.
        killThreads();
        listPulled = false;
    }

    /**
     * Handle onclick event for menu items
     */
    @SuppressLint("InflateParams")
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_sensors_refresh) {
            killThreads();
            retrieveSensorData(true);
            return true;

        } else if (id == R.id.action_sensors_new) {
            // Passing null opens the edit screen with no sensor, for adding one.
            launchEditFragment(null);
            return true;

        } else if (id == R.id.action_sort_order) {
            //	Inform user that to change sort order, a long press (tap and hold for a second or two)
            // should be done on the item to be moved and then it should be dropped onto the location it should be.
            String msg = "";
            msg += "You can change the order in which the sensors appear in your list." + "\n" + "\n";
            msg += "Simply do a long press (tap and hold) on the sensor you would like to move and drag it to the sensor you would like to swap.";
            new AlertDialog.Builder(getActivity())
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Change Sort Order")
                    .setMessage(msg)
                    .setNegativeButton("OK", null)
                    .show();
            return true;
        } else if (id == R.id.action_sensors_groupby) {

            // Reset so that pressing OK without touching a row keeps the current grouping.
            tempSensorGrouping = -1;

            // Pop dialog that lets group and "re-group" by room or type if desired
            final String[] grouping = (isSecurityList ? new String[]{"Room", "Sensor Type", "No Grouping"}
                    : new String[]{"Room", "No Grouping"});

            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle((isSecurityList ? "Group Sensors By" : "Group Devices By"))
                    .setSingleChoiceItems(grouping, sensorGrouping, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            tempSensorGrouping = which;
                        }
                    })
                    .setPositiveButton("OK", new Dialog.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {
                            // Only a real choice is persisted under the mode's key and the list
                            // rebuilt, since group membership changes with the grouping.
                            if (tempSensorGrouping != -1) {
                                sensorGrouping = tempSensorGrouping;
                                Persistence persistence = new Persistence();
                                persistence.save((isSecurityList ? "sensor" : "device") + "Grouping", String.valueOf(sensorGrouping), fragment.getActivity());

                                killThreads();
                                retrieveSensorData(true);
                            }
                        }
                    })
                    .setNegativeButton("Cancel", new Dialog.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface arg0, int arg1) {

                        }
                    });
            final AlertDialog alertDialog = builder.create();
            alertDialog.show();

            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops polling while the fragment is not visible; onResume starts it again.
        killThreads();
    }

    @Override
    public void onRefresh() {
        killThreads();
        // Clearing listPulled first forces retrieveSensorData(true), a full reload, even when the
        // list is already loaded.
        listPulled = false;
        retrieveSensorData(!listPulled);
    }

    @Override
    public void onResume() {
        super.onResume();
        killThreads();
        // Reloads the list only while it has not been loaded or has been marked stale, but always
        // restarts both timers.
        retrieveSensorData(!listPulled);
    }

    /**
     * Handles the use of two threads, one for getting the most up to date sensor status and another for
     * updating the last triggered time of each sensor if that sensor is displayed.
     *
     * @param listPulled whether the sensor list itself should be (re)loaded
     */
    public void retrieveSensorData(boolean listPulled) {
        // The parameter shadows the field. The field is set true once the task has started, so
        // later onResume calls only restart polling. THREAD_POOL_EXECUTOR lets this task run in
        // parallel with the polling tasks instead of queuing behind them.
        if (listPulled) {
            SecuritySensorTask sensorTask = new SecuritySensorTask(this,
                    expandableList, sensorGrouping, isSecurityList);

            sensorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            this.listPulled = true;
        }

        // A new Timer is created only when the field is null. A cancelled Timer cannot be
        // scheduled again, so killThreads nulls both fields to allow a restart.
        if (timer == null) {
            timer = new Timer();

            // First run after 2000 ms, then every 2000 ms, on the Timer's own background thread.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // A tick is skipped while the previous status task has not been processed. The
                    // flag is raised before the adapter check so two ticks cannot both start a
                    // task.
                    if (!isArduinoThreadRunning) {
                        isArduinoThreadRunning = true;

                        // Until the list has an adapter there is nothing to update, so the flag is
                        // released and the next tick tries again.
                        if (expandableList != null &&
                                expandableList.getExpandableListAdapter() != null) { // safety check

                            SensorStatusTask sensorTask = new SensorStatusTask(fragment);
                            sensorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            isArduinoThreadRunning = false;
                        }
                    }
                }
            }, 2000, 2000);
        }

        // Last-activity polling runs only for security sensors. It uses the same two-second
        // schedule and its own busy flag.
        if (timer2 == null && isSecurityList) {
            timer2 = new Timer();

            timer2.schedule(new TimerTask() {
                @Override
                public void run() {
                    if (!isHistoryThreadRunning) {
                        isHistoryThreadRunning = true;

                        if (expandableList != null &&
                                expandableList.getExpandableListAdapter() != null) { // safety check

                            SensorLastActivityTask sensorTask = new SensorLastActivityTask(fragment);
                            sensorTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        } else {
                            isHistoryThreadRunning = false;
                        }
                    }
                }
            }, 2000, 2000);
        }
    }

    /**
     * Gets text from the TextView object, copies it to clipboard and then
     * produces a "copied to clipboard" toast
     *
     * @param view the TextView whose text is copied
     * @return always true
     */
    @SuppressWarnings("deprecation")
    private boolean copyToClipboard(View view) {

        // Gets a handle to the clipboard service.
        ClipboardManager clipboard = (ClipboardManager)
                context.getSystemService(Context.CLIPBOARD_SERVICE);

        // Uses the text-only setText of ClipboardManager. The view must be a TextView or the cast
        // throws; returning true marks the long click as consumed.
        clipboard.setText(((TextView) view).getText());

        // Show toast
        Toast.makeText(context, "Copied to clipboard",
                Toast.LENGTH_SHORT).show();
        return true;
    }

    /**
     * After the thumbnail has been uploaded, this method is called to clear the
     * temporary files used in the process
     *
     * @param target the thumbnail file
     */
    public void deleteTempPictures(File target) {
        // The original photo path is derived by removing "thumbnail_", so
        // files/thumbnail_IMG_x.jpg maps to files/IMG_x.jpg. Every occurrence in the whole
        // absolute path is removed, and the exists checks make missing files harmless.
        File oldFile = new File(target.getAbsolutePath().replace("thumbnail_", ""));

        if (oldFile.exists()) oldFile.delete();
        if (target.exists()) target.delete();
    }

    /**
     * Checks that the value only contains letters, digits and spaces.
     *
     * @param value the text to check
     * @return true if the value is valid
     */
    private boolean isValidAlphaNumeric(String value) {
        // Accepts only ASCII letters, digits and spaces. The * also accepts an empty string, so
        // callers check for emptiness themselves. "Den 2" passes, while "Den-2" and accented
        // letters fail.
        String pattern = "^[a-zA-Z0-9 ]*$";
        return Pattern.compile(pattern).matcher(value).matches();
    }

    /**
     * Method called after a rename request has been submitted successfully
     */
    public void onPostRenameSensor() {
        // Updates only the in-memory title of the sensor at the positions saved by the last tap,
        // without reloading. The adapter is not notified here, so the row shows the new title at
        // the next notifyDataSetChanged, such as the one each status poll makes.
        if (adapter != null) {
            ((Sensor) adapter.getChild(selectedGroup, selectedChild)).setTitle(newSensorTitle);
        }
    }

    /**
     * Method called after a reroom request has been submitted successfully
     */
    public void onPostReRoomSensor() {
        if (adapter != null) {
            // A room change can move the sensor into another group, so the whole list is reloaded
            // rather than patched in place.
            killThreads();
            retrieveSensorData(true);
        }
    }

    /**
     * Creates the file the camera writes the picture to and returns its uri.
     * For api 16 and higher a FileProvider uri is used.
     *
     * @return the uri of the output file
     */
    private Uri getOutputMediaFileUri() {
        // The timestamp has second precision and uses the ENGLISH locale, so the name contains
        // ASCII digits on any device; two captures in the same second share one file name.
        String date = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale
                .ENGLISH).format(new Date());
        ContextWrapper contextWrapper = new ContextWrapper(getActivity().getApplicationContext());
        File imageFile = new File(contextWrapper.getFilesDir(), "IMG_" + date + ".jpg");

        try {
            // A failure to create the file is ignored and a uri is still returned for it.
            imageFile.createNewFile();
        } catch (IOException e) {
        }

        // From API 16 a content uri from FileProvider is used. getUriForFile throws
        // IllegalArgumentException when the file is outside the provider's configured paths, and
        // the catch in popMenuDialog then reports a camera error.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            //   The camera cannot write to the app's files directory directly, so share + grant access
            Uri photoURI = FileProvider.getUriForFile(fragment.getActivity(), "com.syledex.voltsecprovider", imageFile);
            return photoURI;
        } else {
            // Older versions get a plain file uri.
            return Uri.fromFile(imageFile);
        }
    }

    public void killThreads() {
        //Cancel timers
        if (timer != null) {
            // cancel stops only future ticks; a task already handed to the executor still runs to
            // the end.
            timer.cancel();
            timer = null;
        }

        if (timer2 != null) {
            timer2.cancel();
            timer2 = null;
        }

        // Clearing the busy flags lets the new timers start tasks at once, even if a pending task
        // never reports back.
        isArduinoThreadRunning = false;
        isHistoryThreadRunning = false;
    }

    private void launchEditFragment(Sensor sensor) {
        // Marks the list stale so returning from the edit screen reloads it.
        listPulled = false;
        Bundle bundle = new Bundle();
        bundle.putParcelable("sensor", sensor);
        // Flags go to the edit fragment as "Y"/"N" strings.
        bundle.putString("isSecuritySensor", (isSecurityList ? "Y" : "N"));

        bundle.putString("allowThirdPartyEdit", (allowThirdPartyEdit ? "Y" : "N"));

        FragmentManager fragmentManager = this.fragment.getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

        Fragment newFragment = new SensorEditFragment();
        newFragment.setArguments(bundle);

        // When the activity layout has item_detail_container, the new screen replaces that pane;
        // otherwise it replaces the main content frame.
        if (this.fragment.getActivity().findViewById(R.id.item_detail_container) != null) {
            fragmentTransaction.replace(R.id.item_detail_container, newFragment);
        } else {
            fragmentTransaction.replace(R.id.content_frame, newFragment);
        }

        // Added to the back stack so Back returns to this list.
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();
    }

    /**
     * This method is called when the parent Activity instance determines there are no sensors available
     * for the user. A dialog opens to inform the user of same.
     */
    public void noSensorsFound() {

        // Only shows an alert; it does not stop polling or change the list.
        Utilities utilities = new Utilities();
        utilities.alert(fragment.getActivity(), "Your system does not have any sensors currently setup. You will need to " +
                "login to your security system from a web browser to configure your sensors.", "No Sensors Specified");
    }

    /**
     * Pops up dialog used to change the room a sensor is assigned
     */
    private void popChangeRoomDialog(AlertDialog.Builder builder, View dialogLayout) {
        // The builder comes from showDialog with the inflated layout already set as its view.
        final AlertDialog alertDialog = builder.create();
        final TextView txtbx_sensor_change_room = (TextView) dialogLayout.findViewById(R.id.txtbx_sensor_change_room);
        txtbx_sensor_change_room.setText("");
        final Spinner drpdwn_sensor_change_room = (Spinner) dialogLayout.findViewById(R.id.drpdwn_sensor_change_room);
        // Add room names to drop down
        ArrayAdapter adapater_sensor_change_room = new ArrayAdapter(getActivity(),
                android.R.layout.simple_spinner_item, this.roomList);
        adapater_sensor_change_room
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        drpdwn_sensor_change_room.setAdapter(adapater_sensor_change_room);
        drpdwn_sensor_change_room.setSelection(0);
        //	Set event on cancel button
        Button button_cancel = (Button) dialogLayout.findViewById(R.id.dialog_btn_change_room_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        //	Set event on change button
        Button button_change = (Button) dialogLayout.findViewById(R.id.dialog_btn_change_room);
        button_change.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                String errors = "";
                // Exactly one source must be filled in. For example, spinner "Kitchen" with a
                // blank box passes, spinner "" with " Den 2 " passes, both filled gives the first
                // error, and neither gives the second. The chosen text must then pass
                // isValidAlphaNumeric.
                if ((drpdwn_sensor_change_room.getSelectedItem().toString()).length() > 0
                        && (txtbx_sensor_change_room.getText().toString()).trim().length() > 0)
                    errors = "You cannot select a room and also enter a new room at the same time.";
                else if (((drpdwn_sensor_change_room.getSelectedItem().toString()).length() == 0)
                        && ((txtbx_sensor_change_room.getText().toString()).trim().length() == 0))
                    errors = "Please select a room to move this sensor to.";
                else if (!isValidAlphaNumeric((drpdwn_sensor_change_room
                        .getSelectedItem().toString().length() > 0 ? drpdwn_sensor_change_room
                        .getSelectedItem().toString()
                        : (txtbx_sensor_change_room.getText().toString())
                        .trim())))
                    errors = "Error: Only letters (a-z) and number (0-9) are allowed.";

                // On any error the alert shows and the dialog stays open so the user can correct
                // the input.
                if (errors.length() > 0) {
                    Utilities utilities = new Utilities();
                    utilities.alert(fragment.getActivity(), errors);
                } else {

                    // Uses the spinner value when one is picked, otherwise the trimmed typed text.
                    String room = (drpdwn_sensor_change_room.getSelectedItem()
                            .toString().length() > 0 ? drpdwn_sensor_change_room
                            .getSelectedItem().toString()
                            : txtbx_sensor_change_room.getText().toString().trim());

                    NetworkUtils networkUtils = new NetworkUtils();
                    HashMap<String, String> vars = new HashMap<>();
                    // The request carries the query name sensor_reroom, the new room as txt, the
                    // sensor id and the mode as "Y"/"N".
                    vars.put("q", "sensor_reroom");
                    vars.put("txt", room);
                    vars.put("id", selectedSensor.getId());
                    vars.put("security", (isSecurityList ? "Y" : "N"));

                    NetworkTask networkTask = new NetworkTask(vars, fragment.getActivity(), context, true, fragment, true);
                    networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    // Sending http request and processing results are delegated to NetworkTask asynctask
                    alertDialog.dismiss();
                }
            }
        });

        alertDialog.show();
    }

    private void popDeleteDialog(AlertDialog.Builder builder, View dialogLayout) {
        final AlertDialog alertDialog = builder.create();
        // The warning about deleting history is shown only for security sensors.
        dialogLayout.findViewById(R.id.textview_warning_delete_history).setVisibility((isSecurityList ? View.VISIBLE : View.GONE));
        //	Set event on cancel button
        Button button_cancel = (Button) dialogLayout.findViewById(R.id.btn_sensor_remove_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        //	Set event on ok button
        Button button_ok = (Button) dialogLayout.findViewById(R.id.btn_sensor_remove_ok);
        button_ok.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The dialog closes before the request starts; the task receives the sensor id and
                // the mode.
                alertDialog.dismiss();
                SecuritySensorDeleteTask sensorDeleteTask = new SecuritySensorDeleteTask(fragment,
                        selectedSensor.getId(), isSecurityList);

                // Sending http request and processing results are delegated to SecuritySensorDelete async task
                sensorDeleteTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        alertDialog.show();
    }

    private void popDeviceTimerDialog(AlertDialog.Builder builder, View dialogLayout) {
        // The builder comes from showDialog and is not cancelable, so only the dialog's own
        // buttons close it.
        final AlertDialog alertDialog = builder.create();
        final TextView textViewHours = (TextView) dialogLayout.findViewById(R.id.textViewTimerHours);
        final TextView textViewMinutes = (TextView) dialogLayout.findViewById(R.id.textViewTimerMinutes);
        final Button btnPowerOffOnAfter = (Button) dialogLayout.findViewById(R.id.btnPowerOffOnAfter);

        // The power-off/on button appears only for type "P" devices that have a pulse-off IP or
        // pin. Its label is itself the choice the user toggles, and OK reads it back.
        if (selectedSensor.getSensorType().equals("P") &&
                (selectedSensor.getPulseOffIP() != null ||
                        selectedSensor.getPulseOffPin() != null)) {
            btnPowerOffOnAfter.setVisibility(View.VISIBLE);

            // Without an IP or a pin the starting label is "Power on after...". Otherwise state 0
            // starts at "Power on after..." and any other state at "Power off after...".
            if (selectedSensor.getIP() == null && selectedSensor.getPin() == null) {
                btnPowerOffOnAfter.setText("Power on after...");
            } else {
                btnPowerOffOnAfter.setText((selectedSensor.getSensorState() == 0 ? "Power on after..." : "Power off after..."));
            }

            btnPowerOffOnAfter.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Switches between the two labels by their prefix; any other text is left
                    // unchanged.
                    if (btnPowerOffOnAfter.getText().toString().startsWith("Power on after")) {
                        btnPowerOffOnAfter.setText("Power off after...");
                    } else if (btnPowerOffOnAfter.getText().toString().startsWith("Power off after")) {
                        btnPowerOffOnAfter.setText("Power on after...");
                    }
                }
            });

            dialogLayout.findViewById(R.id.textViewPowerOffOnAfter).setVisibility(View.GONE);

        } else {
            // Other sensors get a fixed label instead. Type "T", and type "P" with an IP or pin,
            // read on or off by state; type "P" with neither reads "Power toggle after..."; other
            // types keep the layout's text.
            dialogLayout.findViewById(R.id.textViewPowerOffOnAfter).setVisibility(View.VISIBLE);

            if (selectedSensor.getSensorType().equals("T")) {
                ((TextView) dialogLayout.findViewById(R.id.textViewPowerOffOnAfter)).setText((selectedSensor.getSensorState() == 0 ? "Power on after..." : "Power off after..."));
            } else if (selectedSensor.getSensorType().equals("P") && (selectedSensor.getIP() != null || selectedSensor.getPin() != null)) {
                ((TextView) dialogLayout.findViewById(R.id.textViewPowerOffOnAfter)).setText((selectedSensor.getSensorState() == 0 ? "Power on after..." : "Power off after..."));
            } else if (selectedSensor.getSensorType().equals("P")) {
                ((TextView) dialogLayout.findViewById(R.id.textViewPowerOffOnAfter)).setText("Power toggle after...");
            }

            btnPowerOffOnAfter.setVisibility(View.GONE);
        }

        //	Set event on cancel button
        Button buttonCancel = (Button) dialogLayout.findViewById(R.id.dialog_btn_timer_cancel);
        buttonCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        //	Set event on ok button
        Button buttonOk = (Button) dialogLayout.findViewById(R.id.dialog_btn_timer);
        buttonOk.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String powerOffOnAfter = "";
                int hours;
                int minutes;

                // While the button is hidden, powerOffOnAfter stays empty, so isPulse below stays
                // true.
                if (btnPowerOffOnAfter.getVisibility() == View.VISIBLE) {
                    powerOffOnAfter = btnPowerOffOnAfter.getText().toString().trim();
                }

                // Hours and minutes are parsed from the displayed two-digit text, so "02" and "30"
                // give 2 and 30; the layout must start them with numeric text.
                hours = Integer.parseInt(textViewHours.getText().toString());
                minutes = Integer.parseInt(textViewMinutes.getText().toString());

                // A timer of 00:00 sends nothing, but the dialog still closes.
                if (hours > 0 || minutes > 0) {
                    boolean isPulse = true;

                    // isPulse is false only when the user picked "Power off after" on a type "P"
                    // device with pulse-off. It is passed as 1 or 0, so 1 h 30 min of power-off
                    // sends hours 1, minutes 30 and flag 0.
                    if (selectedSensor.getSensorType().equals("P") && powerOffOnAfter.startsWith("Power off after") &&
                            (selectedSensor.getPulseOffIP() != null ||
                                    selectedSensor.getPulseOffPin() != null)) {
                        isPulse = false;
                    }

                    SecuritySensorTimerTask sensorTimerTask = new SecuritySensorTimerTask(fragment,
                            hours, minutes, (isPulse ? 1 : 0), selectedSensor.getId());

                    sensorTimerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }

                alertDialog.dismiss();
            }
        });

        //	Set hour plus/minus icons to listen for clicks
        ImageView imageViewHourMinus = (ImageView) dialogLayout.findViewById(R.id.imageViewHourMinus);
        imageViewHourMinus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int currentHours = Integer.parseInt(textViewHours.getText().toString());
                // Hours stop at 0 and do not wrap downward. Values are zero-padded to two digits,
                // so 5 shows as "05".
                if (currentHours > 0) {
                    --currentHours;
                    String text = (currentHours < 10 ? "0" : "") + Integer.toString(currentHours);
                    textViewHours.setText(text);
                }
            }
        });

        ImageView imageViewHourPlus = (ImageView) dialogLayout.findViewById(R.id.imageViewHourPlus);
        imageViewHourPlus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int currentHours = Integer.parseInt(textViewHours.getText().toString());
                ++currentHours;
                String text = "";
                // Going up from 72 wraps to "00", so hours stay within 0 to 72.
                if (currentHours > 72) {
                    text = "00";
                } else {
                    text = (currentHours < 10 ? "0" : "") + Integer.toString(currentHours);
                }

                textViewHours.setText(text);
            }
        });

        //	Set minute plus/minus icons to listen for clicks
        final ImageView imageViewMinsMinus = (ImageView) dialogLayout.findViewById(R.id.imageViewMinsMinus);
        imageViewMinsMinus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int currentMins = Integer.parseInt(textViewMinutes.getText().toString());
                // Minutes wrap both ways: "00" down gives "59" and "59" up gives "00".
                if (currentMins > 0) {
                    --currentMins;
                    String text = (currentMins < 10 ? "0" : "") + Integer.toString(currentMins);
                    textViewMinutes.setText(text);
                } else {
                    textViewMinutes.setText("59");
                }
            }
        });

        final ImageView imageViewMinsPlus = (ImageView) dialogLayout.findViewById(R.id.imageViewMinsPlus);
        imageViewMinsPlus.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                int currentMins = Integer.parseInt(textViewMinutes.getText().toString());
                ++currentMins;
                String text = (currentMins > 59 ? "00" : (currentMins < 10 ? "0" : "") + Integer.toString(currentMins));
                textViewMinutes.setText(text);
            }
        });

        alertDialog.show();
    }

    /**
     * Pops up the menu dialog listing the actions available for the selected sensor or device.
     *
     * @param dialogLayout
     */
    @SuppressLint("ClickableViewAccessibility")
    private void popMenuDialog(AlertDialog.Builder builder, View dialogLayout) {
        // Each opening of the menu allows one new thumbnail.
        imageUploaded = false;
        final AlertDialog alertDialog = builder.create();
        // The first action row sends a command to the sensor and is shown only when there is
        // something to send.
        TextView textViewAction = (TextView) dialogLayout.findViewById(R.id.dialog_textview_sensor_action);
        View view_sensor_action_sensor = dialogLayout.findViewById(R.id.dialog_textview_sensor_action_seperator);

        //	First set click listener for textview_action
        if ((selectedSensor.getPulseOffPin() != null && selectedSensor.getPulseOffPin() > 0) ||
                selectedSensor.getPulseOffIP() != null ||
                (selectedSensor.getPulseOnPin() != null && selectedSensor.getPulseOnPin() > 0) ||
                selectedSensor.getPulseOnIP() != null ||
                selectedSensor.getSensorType().equals("T")) {
            // Reached when the sensor has a positive pulse-off or pulse-on pin, any pulse IP, or
            // type "T". Otherwise the action row and its separator are hidden.
            textViewAction.setVisibility(View.VISIBLE);
            view_sensor_action_sensor.setVisibility(View.VISIBLE);

            String cmd = "";

            // For type "P" without pulse-off, a pin or IP gives "Turn On"/"Turn Off" by state,
            // neither gives "Toggle on/off", and both send "on". Type "P" with pulse-off reads
            // "Turn Off" and sends "off". Types "1" and "6" send "on" whatever their state, while
            // the default case leaves the command empty.
            switch (selectedSensor.getSensorType()) {
                case "P":
                    if (selectedSensor.getPulseOffIP() == null &&
                            (selectedSensor.getPulseOffPin() == null || selectedSensor.getPulseOffPin() == 0)) {
                        if ((selectedSensor.getPin() != null && selectedSensor.getPin() > 0) ||
                                selectedSensor.getIP() != null) {
                            textViewAction.setText((selectedSensor.getSensorState() == 1 ? "Turn Off" : "Turn On"));
                        } else {
                            textViewAction.setText("Toggle on/off");
                        }
                        cmd = "on";
                    } else {
                        textViewAction.setText("Turn Off");
                        cmd = "off";
                    }
                    break;
                case "1":
                    textViewAction.setText(((selectedSensor.getSensorState() == 1 ? "Lock" : "Unlock") + " Door"));
                    cmd = "on";
                    break;
                case "6":
                    textViewAction.setText(((selectedSensor.getSensorState() == 1 ? "Close" : "Open") + " Garage Door"));
                    cmd = "on";
                    break;
                default:
                    textViewAction.setText((selectedSensor.getSensorState() == 1 ? "Turn Off" : "Turn On"));
                    break;
            }

            // Copied into a final local so the anonymous listener below can capture it.
            final String command = cmd;

            textViewAction.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //	Send the "send" command to the device
                    String id = selectedSensor.getId();

                    // Type "T" goes through ToggleTask, which takes no command. Every other type
                    // sends the command chosen above through SecuritySensorSendTask, and the menu
                    // dialog is handed to the task.
                    if (selectedSensor.getSensorType().equals("T")) {
                        ToggleTask toggleTask = new ToggleTask(fragment,
                                id, alertDialog);

                        // Sending http request and processing results are delegated to ToggleSensor async task
                        toggleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    } else {
                        SecuritySensorSendTask sensorSendTask = new SecuritySensorSendTask(fragment,
                                id, command, alertDialog);

                        // Sending http request and processing results are delegated to SecuritySensorSend async task
                        sensorSendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                }
            });

            // A second row offers the "on" command whenever a pulse-off IP or pin value is
            // present, next to the "off" of the first row.
            if (selectedSensor.getPulseOffIP() != null || selectedSensor.getPulseOffPin() != null) {
                //	User has option to send on or off command to this device
                TextView tv2 = ((TextView) dialogLayout.findViewById(R.id.dialog_textview_sensor_action2));
                tv2.setVisibility(View.VISIBLE);
                tv2.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {

                        SecuritySensorSendTask sensorSendTask = new SecuritySensorSendTask(fragment,
                                selectedSensor.getId(), "on", alertDialog);
                        sensorSendTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });
                dialogLayout.findViewById(R.id.dialog_textview_sensor_action2_seperator).setVisibility(View.VISIBLE);
            }
        } else {
            textViewAction.setVisibility(View.GONE);
            view_sensor_action_sensor.setVisibility(View.GONE);
        }

        final TextView dialog_textview_clear_alert = (TextView) dialogLayout.findViewById(R.id.dialog_textview_clear_alert);
        final View view_clear_alert = dialogLayout.findViewById(R.id.dialog_textview_clear_alert_seperator);

        // Clearing an alert is offered only for types "7", "8" and "5" while their state is 1. A
        // tap starts the request and hides the option at once, but leaves the menu open.
        if ((selectedSensor.getSensorType().equals("7") ||
                selectedSensor.getSensorType().equals("8") ||
                selectedSensor.getSensorType().equals("5")) &&
                selectedSensor.getSensorState() == 1) {
            dialog_textview_clear_alert.setVisibility(View.VISIBLE);
            view_clear_alert.setVisibility(View.VISIBLE);
            dialog_textview_clear_alert.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //	Send the "clear alert" request
                    String id = selectedSensor.getId();

                    SecuritySensorClearAlertTask securitySensorClearAlertTask = new SecuritySensorClearAlertTask(fragment,
                            id, alertDialog);

                    // Sending http request and processing results are delegated to SecuritySensorClearAlert async task
                    securitySensorClearAlertTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    dialog_textview_clear_alert.setVisibility(View.GONE);
                    view_clear_alert.setVisibility(View.GONE);
                }
            });
        } else {
            dialog_textview_clear_alert.setVisibility(View.GONE);
            view_clear_alert.setVisibility(View.GONE);
        }

        // Now set click listener for textview_history
        TextView textview_history = (TextView) dialogLayout.findViewById(R.id.dialog_textview_sensor_history);

        // History and notification settings exist only for security sensors; devices instead get
        // the timer options below.
        if (isSecurityList) {
            textview_history.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putString("sensorID", selectedSensor.getId());
                    bundle.putString("title", selectedSensor.getTitle());

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    Fragment newFragment = new SecuritySensorsHistoryFragment();
                    newFragment.setArguments(bundle);

                    if (getActivity().findViewById(R.id.item_detail_container) != null) {
                        fragmentTransaction.replace(R.id.item_detail_container, newFragment);
                    } else {
                        fragmentTransaction.replace(R.id.content_frame, newFragment);
                    }

                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    //	Close current dialog
                    alertDialog.dismiss();
                }
            });

            dialogLayout.findViewById(R.id.dialog_textview_sensor_change_notifications)
                    .setVisibility(View.VISIBLE);
            dialogLayout.findViewById(R.id.dialog_textview_sensor_change_notifications_seperator)
                    .setVisibility(View.VISIBLE);
            dialogLayout.findViewById(R.id.dialog_textview_sensor_change_notifications)
                    .setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // Marks the list stale so it reloads on return from the notification
                            // screen.
                            listPulled = false;
                            Bundle bundle = new Bundle();
                            bundle.putString("sensorID", selectedSensor.getId());
                            bundle.putString("title", selectedSensor.getTitle());
                            bundle.putString("sensorType", selectedSensor.getSensorType());

                            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                            Fragment newFragment = new SecuritySensorNotificationFragment();
                            newFragment.setArguments(bundle);

                            if (getActivity().findViewById(R.id.item_detail_container) != null) {
                                fragmentTransaction.replace(R.id.item_detail_container, newFragment);
                            } else {
                                fragmentTransaction.replace(R.id.content_frame, newFragment);
                            }

                            fragmentTransaction.addToBackStack(null);
                            fragmentTransaction.commit();
                            //	Close current dialog
                            alertDialog.dismiss();
                        }
                    });
        } else {
            dialogLayout.findViewById(R.id.dialog_textview_sensor_change_notifications)
                    .setVisibility(View.GONE);

            dialogLayout.findViewById(R.id.dialog_textview_sensor_change_notifications_seperator)
                    .setVisibility(View.GONE);

            textview_history.setVisibility(View.GONE);

            dialogLayout.findViewById(R.id.dialog_textview_sensor_history_seperator)
                    .setVisibility(View.GONE);

            dialogLayout.findViewById(R.id.dialog_textview_sensor_timer)
                    .setVisibility(View.GONE);

            dialogLayout.findViewById(R.id.dialog_textview_sensor_canceltimer)
                    .setVisibility(View.GONE);

            // Devices get the option to set a timer, or to cancel the one already running
            if (selectedSensor.isTimerSet()) {
                dialogLayout.findViewById(R.id.dialog_textview_sensor_canceltimer)
                        .setVisibility(View.VISIBLE);

                dialogLayout.findViewById(R.id.dialog_textview_sensor_canceltimer)
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                alertDialog.dismiss();

                                SecuritySensorTimerTask sensorTimerTask = new SecuritySensorTimerTask(fragment,
                                        0, 0, 0, selectedSensor.getId());

                                sensorTimerTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                            }
                        });
            } else {
                dialogLayout.findViewById(R.id.dialog_textview_sensor_timer)
                        .setVisibility(View.VISIBLE);

                dialogLayout.findViewById(R.id.dialog_textview_sensor_timer)
                        .setOnClickListener(new View.OnClickListener() {
                            public void onClick(View v) {
                                //	Close current dialog
                                alertDialog.dismiss();
                                showDialog(DIALOG_SENSOR_SET_TIMER);
                            }
                        });
            }

            dialogLayout.findViewById(R.id.dialog_textview_sensor_timer_seperator)
                    .setVisibility(View.VISIBLE);
        }

        //	Now set click listener for textview_updatepic
        ((TextView) dialogLayout.findViewById(R.id.dialog_textview_sensor_updatepic)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                try {

                    boolean permissionGranted = false;

                    // Runtime permission checks apply only from API 23; older versions hold the
                    // permissions from install time.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                                != PackageManager.PERMISSION_GRANTED
                                || ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED) {

                            if (shouldShowRequestPermissionRationale(Manifest.permission.CAMERA)) {
                                Toast.makeText(getActivity(), "No Permission to use the Camera services", Toast.LENGTH_SHORT).show();
                            }

                            // When either permission is missing, both are requested and no picture
                            // is taken on this tap. The answer arrives in
                            // onRequestPermissionsResult.
                            requestPermissions(new String[]{Manifest.permission.CAMERA,
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    REQUEST_CAMERA_RESULT);

                        } else {
                            permissionGranted = true;
                        }
                    } else {
                        permissionGranted = true;
                    }

                    if (permissionGranted) {
                        // The menu dialog is kept so onActivityResult can close it after the
                        // capture.
                        tempDialog = alertDialog;
                        tempUri = getOutputMediaFileUri();
                        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                        takePictureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        takePictureIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                            // From API 16 the uri is also put into the intent's ClipData, so the
                            // grant flag set on the intent applies to it and the camera app may
                            // write the content uri.
                            takePictureIntent.setClipData(ClipData.newRawUri("", tempUri));
                        }
                        startActivityForResult(takePictureIntent, CAMERA_ACTIVITY);
                    }
                } catch (Exception e) {
                    // Any failure while preparing the camera, including getOutputMediaFileUri
                    // throwing, shows an alert and closes the menu.
                    Utilities utilities = new Utilities();
                    utilities.alert(fragment.getActivity(), "Error initializing camera.");
                    e.printStackTrace();
                    alertDialog.dismiss();
                }
            }
        });
        //	Now set click listener for textview_rename
        ((TextView) dialogLayout.findViewById(R.id.dialog_textview_sensor_rename)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //	Close current dialog
                alertDialog.dismiss();
                // Each option closes the menu first and then opens its own dialog for the same
                // selectedSensor.
                showDialog(DIALOG_SENSOR_RENAME);
            }
        });
        //	Now set click listener for textview_changeroom
        ((TextView) dialogLayout.findViewById(R.id.dialog_textview_sensor_changeroom)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //	Close current dialog
                alertDialog.dismiss();
                showDialog(DIALOG_SENSOR_CHANGE_ROOM);
            }
        });
        //	Now set click listener for textview_delete
        TextView textview_delete = (TextView) dialogLayout.findViewById(R.id.dialog_textview_sensor_delete);

        // The delete label follows the mode.
        textview_delete.setText((isSecurityList ? "Delete Sensor" : "Delete Device"));
        textview_delete.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //	Close current dialog
                alertDialog.dismiss();
                showDialog(DIALOG_SENSOR_DELETE_WARNING);
            }
        });

        //	Now set click listener for textview_edit
        ((TextView) dialogLayout.findViewById(R.id.dialog_textview_sensor_edit)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //	Close current dialog
                alertDialog.dismiss();
                // Opens the edit screen for the selected sensor; launchEditFragment marks the list
                // stale.
                launchEditFragment(selectedSensor);
            }
        });

        // Finally set on click listener for textview snapshots (if this is a sensor, disabled for devices)
        if (isSecurityList) {
            // The snapshot option is made visible only for security sensors; for devices these
            // views are left as the layout inflates them.
            TextView tx = ((TextView) dialogLayout.findViewById(R.id.dialog_textview_sensor_snapshots));
            View view_snapshots = dialogLayout.findViewById(R.id.dialog_textview_sensor_snapshots_seperator);
            tx.setVisibility(View.VISIBLE);
            view_snapshots.setVisibility(View.VISIBLE);

            tx.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    //	Close current dialog
                    listPulled = false;
                    // Marks the list stale so it reloads when the user returns from the snapshot
                    // screen.
                    alertDialog.dismiss();

                    Bundle bundle = new Bundle();
                    bundle.putString("sensorID", selectedSensor.getId());
                    bundle.putString("title", selectedSensor.getTitle());

                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                    Fragment newFragment = new SecuritySensorsSnapshotFragment();
                    newFragment.setArguments(bundle);

                    if (getActivity().findViewById(R.id.item_detail_container) != null) {
                        fragmentTransaction.replace(R.id.item_detail_container, newFragment);
                    } else {
                        fragmentTransaction.replace(R.id.content_frame, newFragment);
                    }

                    fragmentTransaction.addToBackStack(null);
                    fragmentTransaction.commit();
                    alertDialog.dismiss();
                }
            });
        }

        // View third party urls related to this sensor
        dialogLayout.findViewById(R.id.dialog_sensor_third_party_container)
                .setVisibility((selectedSensor.isThirdPartyEnabled() ? View.VISIBLE : View.GONE));

        // The listener is always attached, but its container is visible only when third-party
        // access is enabled for the sensor.
        dialogLayout.findViewById(R.id.dialog_textview_sensor_third_party).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //	Close current dialog
                alertDialog.dismiss();
                showDialog(DIALOG_SENSOR_THIRD_PARTY_URLS);
            }
        });

        //	Set listener for cancel button
        Button button_cancel = (Button) dialogLayout.findViewById(R.id.dialog_btn_sensor_menu_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });

        // The menu is cancelable, since showDialog sets it so for this dialog only.
        alertDialog.show();
    }

    /**
     * Method used to rename a sensor.
     *
     * @param dialogLayout
     */
    private void popRenameDialog(AlertDialog.Builder builder, View dialogLayout) {
        final AlertDialog alertDialog = builder.create();
        final TextView txtbx_sensor_rename = (TextView) dialogLayout.findViewById(R.id.txtbx_sensor_rename);
        txtbx_sensor_rename.setText("");
        //	Set event on cancel button
        Button button_cancel = (Button) dialogLayout.findViewById(R.id.dialog_btn_rename_cancel);
        button_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                alertDialog.dismiss();
            }
        });
        //	Set event on rename button
        Button button_rename = (Button) dialogLayout.findViewById(R.id.dialog_btn_rename);
        button_rename.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                String errors = "";
                // The trimmed name must be non-empty and pass isValidAlphaNumeric, so "  " gives
                // the first error and "Hall#1" gives the second.
                if (((txtbx_sensor_rename.getText().toString()).trim()).length() == 0)
                    errors = "You must select a name for this sensor to continue.";
                else if (!isValidAlphaNumeric((txtbx_sensor_rename.getText().toString()).trim()))
                    errors = "Error: Only letters (a-z) and number (0-9) are allowed.";

                if (errors.length() > 0) {
                    Utilities utilities = new Utilities();
                    utilities.alert(fragment.getActivity(), errors);
                } else {
                    // Stored so onPostRenameSensor can apply the same trimmed title to the list.
                    newSensorTitle = txtbx_sensor_rename.getText().toString().trim();
                    NetworkUtils networkUtils = new NetworkUtils();
                    HashMap<String, String> vars = new HashMap<>();
                    // The request carries the query name sensor_rename, the new title as txt, the
                    // sensor id and the mode as "Y"/"N".
                    vars.put("q", "sensor_rename");
                    vars.put("txt", newSensorTitle);
                    vars.put("id", selectedSensor.getId());
                    vars.put("security", (isSecurityList ? "Y" : "N"));

                    NetworkTask networkTask = new NetworkTask(vars, fragment.getActivity(), context, true, fragment);
                    networkTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    alertDialog.dismiss();
                }
            }
        });

        alertDialog.show();
    }

    /**
     * Method used to list third party urls that can be used to get the status of a sensor and/or
     * issue commands to that sensor (if enabled/supported)
     *
     * @param dialogLayout
     */
    private void popThirdPartyDialog(AlertDialog.Builder builder, View dialogLayout) {
        // The builder is cancelable here, so Back or a tap outside closes the dialog; it has no
        // button of its own.
        final AlertDialog alertDialog = builder.create();

        TextView textViewLocal = (TextView) dialogLayout.findViewById(R.id.textview_third_party_local_network_label);
        TextView textViewLocal2 = (TextView) dialogLayout.findViewById(R.id.textview_third_party_local_network);
        TextView textViewRemote = (TextView) dialogLayout.findViewById(R.id.textview_third_party_remote_network_label);
        TextView textViewRemote2 = (TextView) dialogLayout.findViewById(R.id.textview_third_party_remote_network);

        // Following are for secondary urls of some devices (only appear if needed)
        TextView textViewLocal3 = (TextView) dialogLayout.findViewById(R.id.textview_third_party_local_network_label2);
        TextView textViewLocal4 = (TextView) dialogLayout.findViewById(R.id.textview_third_party_local_network2);
        // The second pair of label and URL views stays hidden unless a device needs separate on
        // and off URLs.
        textViewLocal3.setVisibility(View.GONE);
        textViewLocal4.setVisibility(View.GONE);
        TextView textViewRemote3 = (TextView) dialogLayout.findViewById(R.id.textview_third_party_remote_network_label2);
        TextView textViewRemote4 = (TextView) dialogLayout.findViewById(R.id.textview_third_party_remote_network2);
        textViewRemote3.setVisibility(View.GONE);
        textViewRemote4.setVisibility(View.GONE);

        NetworkUtils networkUtils = new NetworkUtils();
        networkUtils.getAddressInfo(getActivity());

        Persistence persistence = new Persistence();
        // The remote host is the saved "emulate_ddns" value when non-empty, otherwise the saved
        // "dns" value; the local host is the saved "ipAddress".
        String server = persistence.getSavedValue("emulate_ddns", context);
        int port = networkUtils.getPort(getActivity());
        String iid = persistence.getSavedValue("web_iid", context);
        String localip = persistence.getSavedValue("ipAddress", context);

        if (server == null || server.length() == 0) {
            server = persistence.getSavedValue("dns", context);
        }

        String remoteUrl = "http://[domain]:" + port + "/?q=" + (selectedSensor.getSensorType().equals("T") ? "toggle" : "send") + "&id=" + selectedSensor.getId() + "&iid=" + iid + "&cmd=[cmd]";

        switch (selectedSensor.getSensorType()) {
            case "P": // device
                boolean isOnOff;

                // isOnOff checks only for a positive pulse-off pin, so a device with just a
                // pulse-off IP shows a single URL with an empty cmd.
                isOnOff = (selectedSensor.getPulseOffPin() != null &&
                        selectedSensor.getPulseOffPin() > 0);

                textViewLocal.setText(((isOnOff ? "Device ON URL" : "Device URL")) + " (local network):");
                textViewRemote.setText(((isOnOff ? "Device ON URL" : "Device URL")) + " (remote):");
                textViewLocal2.setText(remoteUrl.replace("[domain]", localip).replace("[cmd]", (isOnOff ? "on" : "")));
                textViewRemote2.setText(remoteUrl.replace("[domain]", server).replace("[cmd]", (isOnOff ? "on" : "")));

                // Devices with a pulse-off pin get a second pair of URLs whose cmd is "off".
                if (isOnOff) {
                    // If there's an ON url, as well as an OFF AND they are both in fact on/off
                    // then need to show the off url as well
                    textViewLocal3.setVisibility(View.VISIBLE);
                    textViewLocal4.setVisibility(View.VISIBLE);
                    textViewRemote3.setVisibility(View.VISIBLE);
                    textViewRemote4.setVisibility(View.VISIBLE);

                    textViewLocal3.setText("Device OFF URL (local network):");
                    textViewRemote3.setText("Device OFF URL (remote network):");
                    textViewLocal4.setText(remoteUrl.replace("[domain]", localip).replace("[cmd]", (isOnOff ? "off" : "")));
                    textViewRemote4.setText(remoteUrl.replace("[domain]", server).replace("[cmd]", (isOnOff ? "off" : "")));
                }

                break;
            case "6": // moving door
                //	Set parameters for garage door urls
                textViewLocal.setText("Garage Door URL (local network):");
                textViewRemote.setText("Garage Door URL (remote):");
                textViewLocal2.setText(remoteUrl.replace("[domain]", localip).replace("[cmd]", ""));
                textViewRemote2.setText(remoteUrl.replace("[domain]", server).replace("[cmd]", ""));
                break;

            case "T": // toggle
                //	Set parameters for toggle urls
                textViewLocal.setText("Toggle URL (local network):");
                textViewRemote.setText("Toggle URL (remote):");
                textViewLocal2.setText(remoteUrl.replace("[domain]", localip).replace("[cmd]", ""));
                textViewRemote2.setText(remoteUrl.replace("[domain]", server).replace("[cmd]", ""));
                break;
            // Other types get no URLs filled in by this switch.
            default:
                break;
        }

        // Only the local URL copies to the clipboard on long press.
        textViewLocal2.setOnLongClickListener(new View.OnLongClickListener() {
            public boolean onLongClick(View v) {
                return copyToClipboard(v);
            }
        });

        alertDialog.show();
    }

    /**
     * Handles a last-activity poll result and always releases isHistoryThreadRunning at the end,
     * even on error, so the next tick can poll again.
     */
    public void processActivityResults(String response, boolean error) {
        if (!error) {

            // Get list adapter
            adapter = (SensorExpandableListAdapter) expandableList.getExpandableListAdapter();

            if (adapter != null) {
                // Entries are separated by "~" and each reads <id>-<f0>_<f1>_<f2>_<f3>_<f4>_<f5>,
                // with f0 the month counted from 1, f1 the day, f2 the year, f3 the hour, f4 the
                // minute and f5 the second. Blank entries are skipped.
                String[] lines = response.split("~");

                for (String line : lines) {
                    if (line.trim().length() > 0) {
                        String sensorID = line.split("-")[0];
                        // Every non-blank entry must have a "-" and six numeric fields after it,
                        // or the array access or parseInt throws; only the text between the first
                        // and second "-" is read.
                        String[] params = line.split("-")[1].split("_");

                        boolean foundSensor = false;

                        for (int xx = 0; xx < adapter.getGroupCount(); xx++) {
                            // Only expanded groups are searched, so sensors in collapsed groups
                            // keep their old date until they are shown again.
                            if (expandableList != null && expandableList.isGroupExpanded(xx)) {
                                int count = adapter.getChildrenCount(xx);

                                for (int zz = 0; zz < count; zz++) {
                                    Sensor sensor = (Sensor) adapter.getChild(xx, zz);

                                    if (!sensor.getId().equals(sensorID)) continue;

                                    // GregorianCalendar months count from 0, hence the minus one
                                    // on the first field.
                                    GregorianCalendar c = new GregorianCalendar(Integer.parseInt(params[2]),
                                            Integer.parseInt(params[0]) - 1, Integer.parseInt(params[1]),
                                            Integer.parseInt(params[3]), Integer.parseInt(params[4]),
                                            Integer.parseInt(params[5]));

                                    sensor.setLastTriggerDate(c);
                                    foundSensor = true;
                                    // Stops at the first sensor with that id, and foundSensor ends
                                    // the group loop as well.
                                    break;
                                }

                                if (foundSensor) break;
                            }
                        }
                    }
                }

                // One redraw after all entries have been applied.
                adapter.notifyDataSetChanged();
            }
        }

        isHistoryThreadRunning = false;
    }

    /**
     * Handles a status poll result and always releases isArduinoThreadRunning at the end, even on
     * error, so the next tick can poll again.
     */
    public void processStatusResults(String response, boolean error) {
        if (!error) {

            // Get list adapter
            adapter = (SensorExpandableListAdapter) expandableList.getExpandableListAdapter();

            if (adapter != null) {
                // Entries are separated by ",". Unlike the history result, every group is scanned
                // here, whether expanded or not.
                String statuses[] = response.split(",");

                for (int xx = 0; xx < adapter.getGroupCount(); xx++) {
                    if (expandableList != null) {
                        int count = adapter.getChildrenCount(xx);

                        for (int zz = 0; zz < count; zz++) {
                            Sensor sensor = (Sensor) adapter.getChild(xx, zz);

                            for (String status : statuses) {
                                // "|" is turned into "_" so either separator works: "10001|1|15"
                                // gives id 10001, state 1 and timer 15. String.split drops
                                // trailing empty strings, so "10001|0|" yields two fields and is
                                // ignored; only a blank but non-empty third field, such as a
                                // space, clears a timer.
                                String params[] = status.replace("|", "_").split("_");

                                if (params.length == 3) {
                                    String sensorID = params[0];
                                    // The state is parsed before the id is compared, so every
                                    // three-field entry needs a numeric state, even for sensors
                                    // not in the list.
                                    int sensorState = Integer.parseInt(params[1]);

                                    if (!sensor.getId().equals(sensorID)) continue;
                                    sensor.setSensorState(sensorState);
                                    // Marks the sensor as confirmed by a live status.
                                    sensor.verified(true);
                                    Integer time = null;

                                    if (params[2].trim().length() > 0) {
                                        time = Integer.parseInt(params[2].trim());
                                    }

                                    // A positive minute count sets the timer; a blank or zero
                                    // count clears it, including one left from an earlier poll.
                                    if (time != null && time > 0) {
                                        sensor.setTimerLeftMins(time);
                                        sensor.setTimerSet(true);
                                    } else {
                                        sensor.setTimerLeftMins(null);
                                        sensor.setTimerSet(false);
                                    }
                                    // Each sensor takes the first matching entry and moves on to
                                    // the next sensor.
                                    break;
                                }
                            }
                        }
                    }
                }

                // One redraw after all sensors have been updated.
                adapter.notifyDataSetChanged();
            }
        }

        isArduinoThreadRunning = false;
    }

    private void rescalePicture(Uri uri) {
        ContentResolver resolver = getActivity().getContentResolver();
        try {
            // The first pass decodes bounds only, giving the photo's width and height without
            // allocating pixels.
            InputStream is = resolver.openInputStream(uri);

            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;

            BitmapFactory.decodeStream(is, null, options);
            is.close();

            int width_tmp = options.outWidth, height_tmp = options.outHeight;
            int scale = 1;
            double ratio = 1.0 / scale;
            // Finds the smallest scale at which width times height divided by scale squared fits
            // 57600. A 4000 x 3000 photo has 12,000,000 pixels, and the loop stops at scale 15,
            // since 12,000,000 / 225 = 53,333.
            while (((width_tmp * height_tmp) * (ratio)) > 57600) { // 320 x 180 = 57600
                scale++;
                ratio = 1.0 / (Math.pow(scale, 2));
            }

            is = resolver.openInputStream(uri);

            Bitmap thumbnail = null;

            if (scale > 1) {

                // Steps back one, to 14 in the example, where 12,000,000 / 196 = 61,224 stays
                // above the target before cropping.
                scale--;
                // scale to max possible inSampleSize that still yields an image
                // larger than target
                options = new BitmapFactory.Options();
                options.inSampleSize = scale;

                thumbnail = BitmapFactory.decodeStream(is, null, options);
                // Centre-crops to exactly 320 x 180. OPTIONS_RECYCLE_INPUT recycles the larger
                // decoded bitmap once the crop exists.
                thumbnail = ThumbnailUtils.extractThumbnail(thumbnail, 320, 180,
                        ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                // since I don't need that bitmap anymore, attempt to free it
                System.gc();
            } else {
                // Scale 1 means the photo already has at most 57600 pixels; it is decoded as it is
                // and not cropped.
                thumbnail = BitmapFactory.decodeStream(is);
            }

            is.close();

            String filename;

            // The thumbnail is named after the uri's last path segment, so IMG_x.jpg becomes
            // thumbnail_IMG_x.jpg in the app's files directory.
            filename = "thumbnail_" + uri.toString().substring(uri.toString()
                            .lastIndexOf("/") + 1,
                    uri.toString().length());

            ContextWrapper contextWrapper = new ContextWrapper(getActivity().getApplicationContext());
            File target = new File(contextWrapper.getFilesDir(), filename);
            // createNewFile returns false for an existing file, and the stream below then
            // overwrites it.
            target.createNewFile();
            InputStream input;

            //	Need to correct orientation of thumbnail
            //	First get Orientation property from EXIF data
            input = context.getContentResolver().openInputStream(uri);

            ExifInterface ei;

            // Above api 23 the EXIF data is read from the camera uri's stream. On older versions
            // it is read from the original photo file in the files directory.
            if (Build.VERSION.SDK_INT > 23) {
                ei = new ExifInterface(input);
            } else {
                // Older versions read the original photo in the files directory, the file
                // getOutputMediaFileUri created. This relies on the uri's last segment being that
                // file's name.
                ei = new ExifInterface(contextWrapper.getFilesDir() + File.separator + filename.replace("thumbnail_", ""));
            }

            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            //	Then rotate the image accordingly
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90
                    || orientation == ExifInterface.ORIENTATION_ROTATE_270
                    || orientation == ExifInterface.ORIENTATION_ROTATE_180) {

                Matrix matrix = new Matrix();

                if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                    matrix.postRotate(90);
                }

                if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                    matrix.postRotate(270);
                }

                if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                    matrix.postRotate(180);
                }

                Bitmap rotatedBitmap = Bitmap.createBitmap(thumbnail, 0, 0,
                        thumbnail.getWidth(), thumbnail.getHeight(), matrix, true);

                FileOutputStream stream = new FileOutputStream(target);
                // Written as JPEG at quality 100, replacing the file's contents.
                rotatedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
                stream.close();

            } else {
                FileOutputStream stream = new FileOutputStream(target);
                thumbnail.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                stream.flush();
                stream.close();
            }

            // The upload receives the thumbnail file, the sensor id and the mode.
            ThumbnailUploadTask sensorThumbnailTask = new ThumbnailUploadTask(fragment, target,
                    selectedSensor.getId(), isSecurityList);

            sensorThumbnailTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        } catch (IOException e2) {
            // A failing read or write shows the exception message as a long toast, and no upload
            // starts.
            Toast.makeText(getActivity(), "error: " + e2.getMessage(), Toast.LENGTH_LONG).show();
            e2.printStackTrace();
        }
    }

    public void setAllowThirdPartyEdit(boolean allowThirdPartyEdit) {
        this.allowThirdPartyEdit = allowThirdPartyEdit;
    }

    public void setListPulled(boolean listPulled) {
        this.listPulled = listPulled;
    }

    public void setRoomList(ArrayList<String> roomList) {
        // The caller's own list object is kept and changed in place, so the empty entry also
        // appears in the list that was passed in.
        this.roomList = roomList;

        // An empty first entry stands for "no room selected" in the change-room spinner. It is
        // added only once, including when the list is empty.
        if (this.roomList.size() == 0 || !this.roomList.get(0).equals(""))
            this.roomList.add(0, "");
    }

    public void showDialog(int DIALOG_ID) {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder1 = new AlertDialog.Builder(getActivity());
        // Dialogs default to non-cancelable, so Back or a tap outside does not close them and only
        // their buttons do; the menu and third-party dialogs override this.
        builder1.setCancelable(false);
        // selectedSensor must be set, since its title becomes every dialog's title.
        builder1.setTitle(selectedSensor.getTitle());

        switch (DIALOG_ID) {
            case DIALOG_SENSOR_MENU:
                // Each case inflates a fresh layout with no parent, sets it as the dialog's view
                // and hands both to the matching pop method; an unknown id shows nothing.
                View dialogLayoutSensorMenuDialog = inflater.inflate(R.layout.security_sensors_menu_dialog, null);
                builder1.setCancelable(true);
                builder1.setView(dialogLayoutSensorMenuDialog);
                popMenuDialog(builder1, dialogLayoutSensorMenuDialog);
                break;
            case DIALOG_SENSOR_RENAME:
                View dialogLayoutSensorRenameDialog = inflater.inflate(R.layout.security_sensors_rename_dialog, null);
                builder1.setView(dialogLayoutSensorRenameDialog);
                popRenameDialog(builder1, dialogLayoutSensorRenameDialog);
                break;
            case DIALOG_SENSOR_CHANGE_ROOM:
                View dialogLayoutSensorChangeRoomDialog = inflater.inflate(R.layout.security_sensors_change_room_dialog, null);
                builder1.setView(dialogLayoutSensorChangeRoomDialog);
                popChangeRoomDialog(builder1, dialogLayoutSensorChangeRoomDialog);
                break;
            case DIALOG_SENSOR_DELETE_WARNING:
                View dialogLayoutSensorDeleteDialog = inflater.inflate(R.layout.security_sensors_delete_dialog, null);
                builder1.setView(dialogLayoutSensorDeleteDialog);
                popDeleteDialog(builder1, dialogLayoutSensorDeleteDialog);
                break;
            case DIALOG_SENSOR_SET_TIMER:
                View dialogLayoutSensorSetTimer = inflater.inflate(R.layout.security_sensors_timer_dialog, null);
                builder1.setView(dialogLayoutSensorSetTimer);
                popDeviceTimerDialog(builder1, dialogLayoutSensorSetTimer);
                break;
            case DIALOG_SENSOR_THIRD_PARTY_URLS:
                // used to list third party urls that can be used to control a sensor/device (where applicable)
                View dialogLayoutSensorThirdPartyUrls = inflater.inflate(R.layout.security_sensors_third_party_urls, null);
                builder1.setCancelable(true);
                builder1.setView(dialogLayoutSensorThirdPartyUrls);
                popThirdPartyDialog(builder1, dialogLayoutSensorThirdPartyUrls);
                break;
        }
    }

    public void stopRefreshing() {

        // rootView is null before onCreateView, in which case the call does nothing.
        if (rootView != null) {
            SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Exchanges the position of 2 sensors
     *
     * @param destSensorID
     * @param originSensorID
     */
    public void swapItems(String destSensorID, String originSensorID) {
        Utilities utilities;
        int indexOfDest = -1, indexOfOrigin = -1;

        // Both ids must be non-null, exactly five characters and different; otherwise nothing
        // happens. The placeholders used below are also five characters long.
        if (destSensorID != null && originSensorID != null && destSensorID.length() == 5
                && originSensorID.length() == 5 && !destSensorID.equals(originSensorID)) {

            // Set sensor order (sort)
            int count = adapter.getChildrenCount(selectedGroup);
            Sensor sensor;

            for (int xx = 0; xx < count; xx++) {
                sensor = (Sensor) adapter.getChild(selectedGroup, xx);
                if (sensor.getId().equals(destSensorID)) indexOfDest = xx;
                if (sensor.getId().equals(originSensorID)) indexOfOrigin = xx;
            }

            // If either id is missing from the group, nothing changes. Otherwise the two Sensor
            // objects stay at their indexes and every field is exchanged between them.
            if (indexOfDest != -1 && indexOfOrigin != -1) {
                Sensor firstSensor, secondSensor;

                utilities = new Utilities();
                firstSensor = (Sensor) adapter.getChild(selectedGroup, indexOfDest);
                secondSensor = (Sensor) adapter.getChild(selectedGroup, indexOfOrigin);

                // 0 = by room, 1 = by type, anything else = no grouping. Devices offer no type
                // grouping: their 1 is the single "All Devices" group SecuritySensorTask reads.
                String group = (isSecurityList ?
                        "securitySensors_" :
                        "devices_") + (sensorGrouping == 0 ?
                        "byRoom_" :
                        (sensorGrouping == 1 ?
                                "bySensorType_" : "noGrouping"))
                        + (sensorGrouping == 0 ? secondSensor.getRoom() :
                        (sensorGrouping == 1 ?
                                (isSecurityList ? utilities.getSensorType(secondSensor.getSensorType()) : "All Devices") : ""));

                // Builds the group's ids in display order as a comma-separated list.
                String output = "";

                for (int xx = 0; xx < count; xx++) {
                    sensor = (Sensor) adapter.getChild(selectedGroup, xx);
                    if (!output.equals("")) output += ",";
                    output += sensor.getId();
                }

                // Exchanges the two ids through placeholders. With dest 10001 and origin 10003,
                // "10001,10002,10003" becomes "XXXXX,10002,YYYYY" and then "10003,10002,10001".
                output = output.replace(destSensorID, "XXXXX").replace(originSensorID, "YYYYY").replace("XXXXX", originSensorID).replace("YYYYY", destSensorID);

                Persistence persistence = new Persistence();
                // Saved under the group key, such as "securitySensors_byRoom_Kitchen" or
                // "securitySensors_noGrouping", so the order is kept per group.
                persistence.save(group, output, getActivity());

                // Keep the values of the destination sensor before they are overwritten
                Integer address = firstSensor.getAddress();
                int colorOff = firstSensor.getColorOff();
                int colorOn = firstSensor.getColorOn();
                String id = firstSensor.getId();
                boolean imageCached = firstSensor.isImageCached();
                boolean imageDownloaded = firstSensor.isImageDownloaded();
                String ip = firstSensor.getIP();
                GregorianCalendar lastTriggerDate = firstSensor.getLastTriggerDate();
                Integer pin = firstSensor.getPin();
                Integer pulseOffAddress = firstSensor.getPulseOffAddress();
                String pulseOffIP = firstSensor.getPulseOffIP();
                Integer pulseOffPin = firstSensor.getPulseOffPin();
                Integer pulseOnAddress = firstSensor.getPulseOnAddress();
                String pulseOnIP = firstSensor.getPulseOnIP();
                Integer pulseOnPin = firstSensor.getPulseOnPin();
                String room = firstSensor.getRoom();
                Integer sensor2Address = firstSensor.getSensor2Address();
                String sensor2IP = firstSensor.getSensor2IP();
                Integer sensor2Pin = firstSensor.getSensor2Pin();
                int sensorState = firstSensor.getSensorState();
                String sensorType = firstSensor.getSensorType();
                Bitmap thumbnail = firstSensor.getThumbnail();
                String thumbnailUrl = firstSensor.getThumbnailUrl();
                Integer timerLeftMins = firstSensor.getTimerLeftMins();
                boolean timerSet = firstSensor.isTimerSet();
                String title = firstSensor.getTitle();
                boolean verified = firstSensor.isVerified();
                boolean thirdPartyEnabled = firstSensor.isThirdPartyEnabled();
                Integer pinHighLowTriggered = firstSensor.getPinHighLowTriggered();
                String pinNormalState = firstSensor.getPinNormalState();
                Integer pulseOffHighLowTriggered = firstSensor.getPulseOffHighLowTriggered();
                Integer pulseOnHighLowTriggered = firstSensor.getPulseOnHighLowTriggered();
                Integer sensor2HighLowTriggered = firstSensor.getSensor2HighLowTriggered();
                String sensor2NormalState = firstSensor.getSensor2NormalState();
                Integer originalPin = firstSensor.getOriginalPin();
                Integer originalAddress = firstSensor.getOriginalAddress();
                Integer originalSensor2Pin = firstSensor.getOriginalSensor2Pin();
                Integer originalSensor2Address = firstSensor.getOriginalSensor2Address();
                Integer originalPulseOnPin = firstSensor.getOriginalPulseOnPin();
                Integer originalPulseOnAddress = firstSensor.getOriginalPulseOnAddress();
                Integer originalPulseOffPin = firstSensor.getOriginalPulseOffPin();
                Integer originalPulseOffAddress = firstSensor.getOriginalPulseOffAddress();

                // Now set properties of the destination sensor to the data of the origin sensor
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setAddress(secondSensor.getAddress());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setColorOff(secondSensor.getColorOff());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setColorOn(secondSensor.getColorOn());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setId(secondSensor.getId());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setImageCached(secondSensor.isImageCached());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setImageDownloaded(secondSensor.isImageDownloaded());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setIP(secondSensor.getIP());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setLastTriggerDate(secondSensor.getLastTriggerDate());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setPin(secondSensor.getPin());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setPulseOffAddress(secondSensor.getPulseOffAddress());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setPulseOffIP(secondSensor.getPulseOffIP());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setPulseOffPin(secondSensor.getPulseOffPin());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setPulseOnAddress(secondSensor.getPulseOnAddress());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setPulseOnIP(secondSensor.getPulseOnIP());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setPulseOnPin(secondSensor.getPulseOnPin());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setRoom(secondSensor.getRoom());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setSensor2Address(secondSensor.getSensor2Address());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setSensor2IP(secondSensor.getSensor2IP());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setSensor2Pin(secondSensor.getSensor2Pin());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setSensorState(secondSensor.getSensorState());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setSensorType(secondSensor.getSensorType());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setThumbnail(secondSensor.getThumbnail());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setThumbnailUrl(secondSensor.getThumbnailUrl());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setTimerLeftMins(secondSensor.getTimerLeftMins());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setTimerSet(secondSensor.isTimerSet());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setTitle(secondSensor.getTitle());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).verified(secondSensor.isVerified());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setThirdPartyEnabled(secondSensor.isThirdPartyEnabled());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setPinHighLowTriggered(secondSensor.getPinHighLowTriggered());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setPinNormalState(secondSensor.getPinNormalState());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setPulseOffHighLowTriggered(secondSensor.getPulseOffHighLowTriggered());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setPulseOnHighLowTriggered(secondSensor.getPulseOnHighLowTriggered());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setSensor2HighLowTriggered(secondSensor.getSensor2HighLowTriggered());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setSensor2NormalState(secondSensor.getSensor2NormalState());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setOriginalPin(secondSensor.getOriginalPin());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setOriginalAddress(secondSensor.getOriginalAddress());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setOriginalSensor2Pin(secondSensor.getOriginalSensor2Pin());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setOriginalSensor2Address(secondSensor.getOriginalSensor2Address());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setOriginalPulseOnPin(secondSensor.getOriginalPulseOnPin());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setOriginalPulseOnAddress(secondSensor.getOriginalPulseOnAddress());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setOriginalPulseOffPin(secondSensor.getOriginalPulseOffPin());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setOriginalPulseOffAddress(secondSensor.getOriginalPulseOffAddress());
                ((Sensor) adapter.getChild(selectedGroup, indexOfDest)).setSortOrder(indexOfOrigin);

                // Now set properties of the origin sensor to the saved data of the destination sensor
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setAddress(address);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setColorOff(colorOff);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setColorOn(colorOn);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setId(id);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setImageCached(imageCached);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setImageDownloaded(imageDownloaded);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setIP(ip);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setLastTriggerDate(lastTriggerDate);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setPin(pin);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setPulseOffAddress(pulseOffAddress);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setPulseOffIP(pulseOffIP);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setPulseOffPin(pulseOffPin);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setPulseOnAddress(pulseOnAddress);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setPulseOnIP(pulseOnIP);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setPulseOnPin(pulseOnPin);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setRoom(room);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setSensor2Address(sensor2Address);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setSensor2IP(sensor2IP);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setSensor2Pin(sensor2Pin);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setSensorState(sensorState);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setSensorType(sensorType);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setThumbnail(thumbnail);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setThumbnailUrl(thumbnailUrl);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setTimerLeftMins(timerLeftMins);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setTimerSet(timerSet);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setTitle(title);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).verified(verified);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setThirdPartyEnabled(thirdPartyEnabled);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setPinHighLowTriggered(pinHighLowTriggered);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setPinNormalState(pinNormalState);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setPulseOffHighLowTriggered(pulseOffHighLowTriggered);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setPulseOnHighLowTriggered(pulseOnHighLowTriggered);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setSensor2HighLowTriggered(sensor2HighLowTriggered);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setSensor2NormalState(sensor2NormalState);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setOriginalPin(originalPin);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setOriginalAddress(originalAddress);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setOriginalSensor2Pin(originalSensor2Pin);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setOriginalSensor2Address(originalSensor2Address);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setOriginalPulseOnPin(originalPulseOnPin);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setOriginalPulseOnAddress(originalPulseOnAddress);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setOriginalPulseOffPin(originalPulseOffPin);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setOriginalPulseOffAddress(originalPulseOffAddress);
                ((Sensor) adapter.getChild(selectedGroup, indexOfOrigin)).setSortOrder(indexOfDest);
                // One redraw after both objects are exchanged. Each sensor's sort order is set to
                // the other's former index.
                adapter.notifyDataSetChanged();
            }
        }
    }
}
