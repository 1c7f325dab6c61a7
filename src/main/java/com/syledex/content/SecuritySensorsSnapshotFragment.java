/*
 * Lets the user pick up to four camera snapshots for the sensor whose ID comes in the fragment
 * arguments. Each snapshot has a camera, and snapshots two to four also have a delay of 0 to 5
 * seconds. onCreateView inflates a portrait or landscape layout, wires the widgets in
 * setupElements and starts a CameraListTask. updateCameraList fills the four camera spinners and
 * fillSnapshots sets the widgets from a settings list; the fields cameras and settings keep that
 * data so onConfigurationChanged can rebuild the layout and replay both methods, camera list
 * first. Save checks the choices and passes them to a SensorSnapshotSaveTask, and saveCompete
 * confirms and leaves the screen.
 */
package com.syledex.content;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.Toast;

import com.syledex.R;
import com.syledex.adapters.CameraSpinnerAdapter;
import com.syledex.comparators.SecurityCameraComparator;
import com.syledex.objects.SecurityCamera;
import com.syledex.objects.SnapshotSensorSettings;
import com.syledex.tasks.CameraListTask;
import com.syledex.tasks.SensorSnapshotSaveTask;
import com.syledex.utilities.Utilities;

import java.util.ArrayList;
import java.util.Collections;

/**
 * Editing screen for one sensor's snapshot settings; it reads the "sensorID" and "title"
 * arguments, so it must be created with an arguments Bundle holding both.
 */
public class SecuritySensorsSnapshotFragment extends Fragment {
    // Reference to this fragment, handed to the background tasks
    private SecuritySensorsSnapshotFragment fragment;
    /**
     * Inflated layout in onCreateView, but after onConfigurationChanged it is the fragment's root
     * ViewGroup with the new layout attached; setupElements looks up every widget through it.
     */
    private View rootView = null;
    /**
     * Camera choice for each snapshot slot; all four share one CameraSpinnerAdapter set in
     * updateCameraList, and they stay without an adapter until it runs.
     */
    private Spinner drpdwnSensorSnapshot1;
    private Spinner drpdwnSensorSnapshot2;
    private Spinner drpdwnSensorSnapshot3;
    private Spinner drpdwnSensorSnapshot4;
    /**
     * Delay choice for slots two to four; slot one has no delay spinner and is always treated as
     * delay 0.
     */
    private Spinner drpdwnSensorSnapshot2Delay;
    private Spinner drpdwnSensorSnapshot3Delay;
    private Spinner drpdwnSensorSnapshot4Delay;
    /**
     * Yes/No decides whether any snapshot is kept; when No is checked, Save passes null for every
     * camera and delay.
     */
    private RadioButton radioSensorSnapshotYes;
    private RadioButton radioSensorSnapshotNo;
    private RadioButton radioSnapshotCount1;
    private RadioButton radioSnapshotCount2;
    private RadioButton radioSnapshotCount3;
    private RadioButton radioSnapshotCount4;
    /**
     * Shown or hidden together with containerLandscapeRight by the Yes/No buttons and
     * fillSnapshots.
     */
    private LinearLayout layoutSnapshots;
    /**
     * Looked up only in landscape, so each use is guarded by a landscape check and the field is
     * never read in portrait.
     */
    private LinearLayout containerLandscapeRight;
    /**
     * Rows for slots two to four, made visible to match the chosen count (for example, count 3
     * shows rows 2 and 3 and hides row 4).
     */
    private LinearLayout layoutSnapshot2;
    private LinearLayout layoutSnapshot3;
    private LinearLayout layoutSnapshot4;

    //This is the ID for the sensor if we refresh
    private String id;

    //We need to save our camera list so that when we go into landscape, it's already filled
    private ArrayList<SecurityCamera> cameras;
    //Snapshot list in case we rotate once data has been loaded
    private ArrayList<SnapshotSensorSettings> settings;

    /**
     * Stores the self-reference before onCreateView runs, because both background tasks and the
     * save alert receive this field.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Reassign our pointer fragment to ourselves
        fragment = this;
    }

    /**
     * Shows the action bar, enables the options menu, inflates the layout for the current
     * orientation, then starts loading cameras.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();

        this.setHasOptionsMenu(true);

        // Kept in a field because the refresh menu item and the save task need the same sensor ID
        // later.
        id = this.getArguments().getString("sensorID");
        String title = this.getArguments().getString("title");
        getActivity().setTitle(title);
        // Unspecified orientation lets the activity rotate, so this screen has to cope with both
        // layouts.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            rootView = inflater.inflate(R.layout.security_sensors_snapshots, container, false);
        } else {
            rootView = inflater.inflate(R.layout.security_sensors_snapshots_landscape, container, false);
        }

        // Must run before the task starts, so the spinner fields are bound before any camera list
        // arrives.
        setupElements();

        //Call our AsyncTask to get our list of cameras.
        CameraListTask task = new CameraListTask(fragment, id);
        // The thread-pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue.
        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

        return rootView;

    }

    /**
     * Rebuilds the screen in place for the new orientation. The current choices are read into
     * settings first, because setupElements rebinds every field to fresh widgets that start at
     * their defaults.
     */
    @Override
    public void onConfigurationChanged(final Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //Create a new list of snapshot settings
        settings = new ArrayList<SnapshotSensorSettings>();

        //Determine how many snap shots we said we wanted
        int count = 0;
        // With No checked or no cameras loaded, settings stays empty, and fillSnapshots later
        // turns that into a No selection.
        if (radioSensorSnapshotYes.isChecked() && this.cameras != null) {
            if (radioSnapshotCount1.isChecked()) {
                count = 1;
            } else if (radioSnapshotCount2.isChecked()) {
                count = 2;
            } else if (radioSnapshotCount3.isChecked()) {
                count = 3;
            } else {
                // Reached when none of buttons 1 to 3 is checked, so four is the fallback count.
                count = 4;
            }

            //Snapshot 1

            SecurityCamera camera;
            SnapshotSensorSettings snap;

            // Slot one always takes delay 0, since it has no delay spinner.
            camera = (SecurityCamera) drpdwnSensorSnapshot1.getSelectedItem();
            snap = new SnapshotSensorSettings(camera.getCameraId());
            snap.setDelay(0);
            settings.add(snap);

            if (count >= 2) {
                //Snapshot 2
                camera = (SecurityCamera) drpdwnSensorSnapshot2.getSelectedItem();
                snap = new SnapshotSensorSettings(camera.getCameraId());
                // Turns the label back into seconds: "delay 3 sec." loses " sec." to become "delay
                // 3", then loses "delay " to become "3", which parses to 3.
                snap.setDelay(Integer.parseInt(((String) drpdwnSensorSnapshot2Delay.getSelectedItem()).replace(" sec.", "").replace("delay ", "")));
                settings.add(snap);
            }

            if (count >= 3) {
                //Snapshot 3
                camera = (SecurityCamera) drpdwnSensorSnapshot3.getSelectedItem();
                snap = new SnapshotSensorSettings(camera.getCameraId());
                snap.setDelay(Integer.parseInt(((String) drpdwnSensorSnapshot3Delay.getSelectedItem()).replace(" sec.", "").replace("delay ", "")));
                settings.add(snap);
            }

            if (count == 4) {
                //Snapshot 4
                camera = (SecurityCamera) drpdwnSensorSnapshot4.getSelectedItem();
                snap = new SnapshotSensorSettings(camera.getCameraId());
                snap.setDelay(Integer.parseInt(((String) drpdwnSensorSnapshot4Delay.getSelectedItem()).replace(" sec.", "").replace("delay ", "")));
                settings.add(snap);
            }
        }

        // Inflater is taken from the activity because the old view tree is cleared and filled
        // again here, not returned from onCreateView.
        LayoutInflater inflater = LayoutInflater.from(getActivity());

        //Remove the existing view
        ((ViewGroup) getView()).removeAllViewsInLayout();

        //Add the new one
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            // With attachToRoot true, inflate returns the parent ViewGroup itself, so rootView
            // becomes the fragment's root holding the new layout.
            rootView = inflater.inflate(R.layout.security_sensors_snapshots, (ViewGroup) getView(), true);
        } else {
            rootView = inflater.inflate(R.layout.security_sensors_snapshots_landscape, (ViewGroup) getView(), true);
        }
        // Keeps left, right and bottom padding of the new container and sets its top padding to
        // zero.
        RelativeLayout container = (RelativeLayout) rootView.findViewById(R.id.container);
        container.setPadding(container.getPaddingLeft(), 0, container.getPaddingRight(), container.getPaddingBottom());

        // Setup onClick actions to hide/show options as needed
        this.setupElements();

        //If we have a camera list, update the array
        if (this.cameras != null) {
            // Must come before fillSnapshots, which casts each camera spinner's adapter and
            // searches it for the saved camera IDs.
            this.updateCameraList(cameras);
        }

        //Restore the snapshot settings
        if (this.settings != null) {
            // settings was just assigned above, so this always runs here; an empty list resets the
            // form to No.
            this.fillSnapshots(this.settings);
        }

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        inflater.inflate(R.menu.snapshotsettings, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    /**
     * The refresh item reloads the camera list for the same sensor; any other item goes to the
     * default handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_snapshot_setting_refresh) {
            //Refresh the camera list
            CameraListTask task = new CameraListTask(fragment, id);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            return true;
        } else {
            return super.onOptionsItemSelected(item);
        }

    }

    /**
     * Binds every widget field to the current rootView and attaches the delay adapter and click
     * listeners; it runs on first creation and after each rotation.
     */
    private void setupElements() {
        ArrayList<String> delays = new ArrayList<String>();
        // Labels run from "delay 0 sec." to "delay 5 sec."; the delay parsing code and
        // fillSnapshots both depend on this exact format.
        delays.add("delay " + "0" + " sec.");
        delays.add("delay " + "1" + " sec.");
        delays.add("delay " + "2" + " sec.");
        delays.add("delay " + "3" + " sec.");
        delays.add("delay " + "4" + " sec.");
        delays.add("delay " + "5" + " sec.");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, delays);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        drpdwnSensorSnapshot1 = (Spinner) rootView.findViewById(R.id.drpdwnSensorSnapshot1);
        drpdwnSensorSnapshot2 = (Spinner) rootView.findViewById(R.id.drpdwnSensorSnapshot2);
        drpdwnSensorSnapshot3 = (Spinner) rootView.findViewById(R.id.drpdwnSensorSnapshot3);
        drpdwnSensorSnapshot4 = (Spinner) rootView.findViewById(R.id.drpdwnSensorSnapshot4);
        layoutSnapshots = (LinearLayout) rootView.findViewById(R.id.layoutSnapshots);

        // containerLandscapeRight exists only in the landscape layout, so it is looked up only
        // there.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            containerLandscapeRight = (LinearLayout) rootView.findViewById(R.id.containerLandscapeRight);
        }

        drpdwnSensorSnapshot2Delay = (Spinner) rootView.findViewById(R.id.drpdwnSensorSnapshot2Delay);
        drpdwnSensorSnapshot3Delay = (Spinner) rootView.findViewById(R.id.drpdwnSensorSnapshot3Delay);
        drpdwnSensorSnapshot4Delay = (Spinner) rootView.findViewById(R.id.drpdwnSensorSnapshot4Delay);
        // One adapter serves all three delay spinners, and index 0 ("delay 0 sec.") is the
        // starting choice.
        drpdwnSensorSnapshot2Delay.setAdapter(dataAdapter);
        drpdwnSensorSnapshot2Delay.setSelection(0);
        drpdwnSensorSnapshot3Delay.setAdapter(dataAdapter);
        drpdwnSensorSnapshot3Delay.setSelection(0);
        drpdwnSensorSnapshot4Delay.setAdapter(dataAdapter);
        drpdwnSensorSnapshot4Delay.setSelection(0);


        radioSensorSnapshotYes = (RadioButton) rootView.findViewById(R.id.radioSensorSnapshotYes);
        radioSensorSnapshotNo = (RadioButton) rootView.findViewById(R.id.radioSensorSnapshotNo);
        radioSnapshotCount1 = (RadioButton) rootView.findViewById(R.id.radioSnapshotCount1);
        radioSnapshotCount2 = (RadioButton) rootView.findViewById(R.id.radioSnapshotCount2);
        radioSnapshotCount3 = (RadioButton) rootView.findViewById(R.id.radioSnapshotCount3);
        radioSnapshotCount4 = (RadioButton) rootView.findViewById(R.id.radioSnapshotCount4);
        layoutSnapshot2 = (LinearLayout) rootView.findViewById(R.id.layoutSnapshot2);
        layoutSnapshot3 = (LinearLayout) rootView.findViewById(R.id.layoutSnapshot3);
        layoutSnapshot4 = (LinearLayout) rootView.findViewById(R.id.layoutSnapshot4);

        // The listeners read the fields when clicked, not when created, so after a rotation they
        // act on the newly bound views.
        radioSensorSnapshotYes.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                layoutSnapshots.setVisibility(View.VISIBLE);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    containerLandscapeRight.setVisibility(View.VISIBLE);
                }
            }
        });

        radioSensorSnapshotNo.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                layoutSnapshots.setVisibility(View.GONE);
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    containerLandscapeRight.setVisibility(View.GONE);
                }
            }
        });

        // Shows the rows up to the chosen count, using the same fallback to four as the save and
        // rotation code.
        View.OnClickListener snapshotCountClicklistener = new View.OnClickListener() {
            public void onClick(View v) {
                int count = 0;
                if (radioSnapshotCount1.isChecked()) {
                    count = 1;
                } else if (radioSnapshotCount2.isChecked()) {
                    count = 2;
                } else if (radioSnapshotCount3.isChecked()) {
                    count = 3;
                } else {
                    count = 4;
                }

                layoutSnapshot2.setVisibility(count >= 2 ? View.VISIBLE : View.GONE);
                layoutSnapshot3.setVisibility(count >= 3 ? View.VISIBLE : View.GONE);
                layoutSnapshot4.setVisibility(count == 4 ? View.VISIBLE : View.GONE);
            }
        };

        radioSnapshotCount1.setOnClickListener(snapshotCountClicklistener);
        radioSnapshotCount2.setOnClickListener(snapshotCountClicklistener);
        radioSnapshotCount3.setOnClickListener(snapshotCountClicklistener);
        radioSnapshotCount4.setOnClickListener(snapshotCountClicklistener);

        // Cancel leaves the screen right away, with no save.
        Button btn_snapshots_cancel = (Button) rootView.findViewById(R.id.btn_snapshots_cancel);
        btn_snapshots_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                //Pop back the stack immediately.
                getActivity().getSupportFragmentManager().popBackStackImmediate();
            }
        });

        // Save checks the slots in order and reports only the first slot with no camera selected;
        // it starts the task only when every slot in use has one.
        Button btn_snapshots_save = (Button) rootView.findViewById(R.id.btn_snapshots_save);
        btn_snapshots_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                int count = 0;
                if (radioSnapshotCount1.isChecked()) {
                    count = 1;
                } else if (radioSnapshotCount2.isChecked()) {
                    count = 2;
                } else if (radioSnapshotCount3.isChecked()) {
                    count = 3;
                } else {
                    count = 4;
                }
                String message = null;

                // Checks run only when Yes is checked, so saving with No never triggers an alert.
                if (radioSensorSnapshotYes.isChecked() && ((SecurityCamera) drpdwnSensorSnapshot1.getSelectedItem()).getCameraId() == null) {
                    message = "Please select a camera for snapshot #1.";
                } else if (radioSensorSnapshotYes.isChecked() && count >= 2 && ((SecurityCamera) drpdwnSensorSnapshot2.getSelectedItem()).getCameraId() == null) {
                    message = "Please select a camera for snapshot #2.";
                } else if (radioSensorSnapshotYes.isChecked() && count >= 3 && ((SecurityCamera) drpdwnSensorSnapshot3.getSelectedItem()).getCameraId() == null) {
                    message = "Please select a camera for snapshot #3.";
                } else if (radioSensorSnapshotYes.isChecked() && count == 4 && ((SecurityCamera) drpdwnSensorSnapshot4.getSelectedItem()).getCameraId() == null) {
                    message = "Please select a camera for snapshot #4.";
                }

                // Slots beyond the chosen count, and all slots when No is checked, are passed as
                // null, so the task gets nine arguments whatever the count.
                if (message == null) {
                    //save
                    SensorSnapshotSaveTask task = new SensorSnapshotSaveTask(fragment,
                            id,
                            radioSensorSnapshotYes.isChecked() ? (SecurityCamera) drpdwnSensorSnapshot1.getSelectedItem() : null,
                            radioSensorSnapshotYes.isChecked() && count >= 2 ? (SecurityCamera) drpdwnSensorSnapshot2.getSelectedItem() : null,
                            radioSensorSnapshotYes.isChecked() && count >= 2 ? Integer.parseInt(((String) drpdwnSensorSnapshot2Delay.getSelectedItem()).replace(" sec.", "").replace("delay ", "")) : null,
                            radioSensorSnapshotYes.isChecked() && count >= 3 ? (SecurityCamera) drpdwnSensorSnapshot3.getSelectedItem() : null,
                            radioSensorSnapshotYes.isChecked() && count >= 3 ? Integer.parseInt(((String) drpdwnSensorSnapshot3Delay.getSelectedItem()).replace(" sec.", "").replace("delay ", "")) : null,
                            radioSensorSnapshotYes.isChecked() && count == 4 ? (SecurityCamera) drpdwnSensorSnapshot4.getSelectedItem() : null,
                            radioSensorSnapshotYes.isChecked() && count == 4 ? Integer.parseInt(((String) drpdwnSensorSnapshot4Delay.getSelectedItem()).replace(" sec.", "").replace("delay ", "")) : null
                    );
                    // Runs on the thread-pool executor like the camera list task.
                    task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                } else {
                    // Shows the first missing-camera message through Utilities.alert in the
                    // current activity.
                    Utilities utils = new Utilities();
                    utils.alert(fragment.getActivity(),
                            message
                    );
                }

            }
        });

    }

    //This is the call that populates our list of values
    public void fillSnapshots(ArrayList<SnapshotSensorSettings> list) {
        // A null or empty list means no snapshots: No is checked and the options are hidden. The
        // list reference, even null, is then stored in settings for the next rotation.
        if (list == null || list.size() == 0) {
            radioSensorSnapshotNo.setChecked(true);
            layoutSnapshots.setVisibility(View.GONE);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                containerLandscapeRight.setVisibility(View.GONE);
            }
        } else {
            radioSensorSnapshotYes.setChecked(true);
            layoutSnapshots.setVisibility(View.VISIBLE);
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                containerLandscapeRight.setVisibility(View.VISIBLE);
            }

            // Sizes 4, 3 and 2 pick their own count button, and any other non-empty size checks
            // count 1.
            if (list.size() == 4) {
                radioSnapshotCount4.setChecked(true);
            } else if (list.size() == 3) {
                radioSnapshotCount3.setChecked(true);
            } else if (list.size() == 2) {
                radioSnapshotCount2.setChecked(true);
            } else {
                radioSnapshotCount1.setChecked(true);
            }

            layoutSnapshot2.setVisibility(list.size() >= 2 ? View.VISIBLE : View.GONE);
            layoutSnapshot3.setVisibility(list.size() >= 3 ? View.VISIBLE : View.GONE);
            layoutSnapshot4.setVisibility(list.size() == 4 ? View.VISIBLE : View.GONE);

            Spinner drpdwnCamera;
            Spinner drpdwnDelay;
            CameraSpinnerAdapter adapter;
            ArrayAdapter adapterTime;

            for (int i = 0; i < list.size(); i++) {
                // Index i maps to slot i + 1; slot one has no delay spinner, so drpdwnDelay is
                // null for i = 0.
                drpdwnCamera = (i == 3 ? this.drpdwnSensorSnapshot4 : i == 2 ? this.drpdwnSensorSnapshot3 : i == 1 ? this.drpdwnSensorSnapshot2 : this.drpdwnSensorSnapshot1);
                drpdwnDelay = (i == 3 ? this.drpdwnSensorSnapshot4Delay : i == 2 ? this.drpdwnSensorSnapshot3Delay : i == 1 ? this.drpdwnSensorSnapshot2Delay : null);

                // The cast needs updateCameraList to have run first; without an adapter the loop
                // below cannot work.
                adapter = (CameraSpinnerAdapter) drpdwnCamera.getAdapter();

                for (int a = 0; a < adapter.getCount(); a++) {
                    SecurityCamera camera = adapter.getItem(a);
                    // Matches on camera ID, skipping entries with a null ID; if no entry matches,
                    // the spinner keeps its current selection.
                    if (camera.getCameraId() != null && camera.getCameraId().equals(list.get(i).getCameraID())) {
                        drpdwnCamera.setSelection(a);
                        break;
                    }
                }

                // Rebuilds the label from the stored seconds to find its index, for example delay
                // 2 gives "delay 2 sec." at index 2; a delay outside 0 to 5 leaves the selection
                // unchanged.
                if (drpdwnDelay != null) {
                    adapterTime = (ArrayAdapter) drpdwnDelay.getAdapter();
                    for (int a = 0; a < adapterTime.getCount(); a++) {
                        String value = (String) adapterTime.getItem(a);

                        if (value.equals("delay " + Integer.toString(list.get(i).getDelay()) + " sec.")) {
                            drpdwnDelay.setSelection(a);
                            break;
                        }
                    }
                }
            }
        }

        //Save our settings list for when we rotate
        this.settings = list;
    }

    //This call happens once we save everything
    public void saveCompete() {
        // Display a message to the user

        Toast toast = Toast.makeText(getActivity(), "Snapshot settings successfully saved.", Toast.LENGTH_LONG);
        // Confirms the save with a long toast and then leaves this screen; it is public and is not
        // called anywhere inside this class.
        toast.show();
        getFragmentManager().popBackStackImmediate();
    }

    /**
     * Changes the passed list itself, adding an empty camera entry if no camera has a null ID and
     * sorting it alphabetically, then keeps that same list for rotations.
     */
    public void updateCameraList(ArrayList<SecurityCamera> cameras) {
        boolean hasNone = false;

        // Stops at the first camera with a null ID, which counts as an existing blank entry.
        for (int x = 0; x < cameras.size(); x++) {
            if (cameras.get(x).getCameraId() == null) {
                hasNone = true;
                break;
            }
        }

        // If we don't have none add None as an option
        if (!hasNone) {
            // An entry built from empty strings is added once, so a list with no such entry gets
            // one.
            cameras.add(new SecurityCamera("", "", ""));

        }
        // Sort our cameras
        Collections.sort(cameras, new SecurityCameraComparator(SecurityCameraComparator.SORT_ALPHA));

        // One adapter shared by all four camera spinners
        CameraSpinnerAdapter dataAdapter = new CameraSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, cameras);

        // Setting a new adapter resets each spinner's selection, so saved choices must be
        // re-applied afterwards with fillSnapshots.
        drpdwnSensorSnapshot1.setAdapter(dataAdapter);
        drpdwnSensorSnapshot2.setAdapter(dataAdapter);
        drpdwnSensorSnapshot3.setAdapter(dataAdapter);
        drpdwnSensorSnapshot4.setAdapter(dataAdapter);

        // Kept so onConfigurationChanged can refill the spinners without running the task again.
        this.cameras = cameras;
    }
}
