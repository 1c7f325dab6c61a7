/*
 * Runs a five-step firmware update wizard for a USB-attached board. The user chooses to browse for
 * or download a firmware zip, reviews the versions, reads the cable directions, waits for a
 * device, then installs and sees the outcome. Each step has its own layout, and currentStep
 * records which one is shown; the Continue button, the back handler and the public result methods
 * switch steps by hiding one layout and showing the next. Version checks, downloads, USB polling
 * and installation run as AsyncTasks on the thread-pool executor, each given this fragment. The
 * public methods firmwareCheckResults, firmwareDownloadComplete, processUsbDevice and
 * installComplete write results into the shared fields. A zip is accepted only if it holds three
 * expected image entries, and installing needs both that file and an attached device.
 */
package com.syledex.content;

import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.adapters.GenericStringSpinnerAdapter;
import com.syledex.tasks.FirmwareCheckTask;
import com.syledex.tasks.FirmwareDownloadTask;
import com.syledex.tasks.FirmwareInstallTask;
import com.syledex.tasks.UsbDeviceDetectorTask;
import com.syledex.utilities.RealPathUtil;
import com.syledex.utilities.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * setRetainInstance in onCreateView keeps this instance across configuration changes, so the
 * wizard state, the timer and the chosen file survive activity recreation.
 */
public class FirmwareUpdateFragment extends Fragment {

    /**
     * Step numbers follow the wizard order 1 to 5, not declaration order. Several methods compare
     * or assign the raw literals 2, 3 and 5, so renumbering these means changing those literals
     * too.
     */
    private static final int STEP_CABLE_HOOKUP_DIRECTIONS = 3;
    private static final int STEP_DEVICE_SELECTION = 4;
    private static final int STEP_FIRMWARE_DOWNLOAD_RESULTS = 2;
    private static final int STEP_RESULTS = 5;
    private static final int STEP_SELECT_METHOD = 1;

    private String currentVersion;

    private Spinner drpdwn_board_type;

    private Spinner drpdwn_slave_board;

    private Button firmware_cancel;

    /**
     * Set only after isValidFirmwareFile accepts a zip, from either the file picker or a download;
     * installFirmware passes it to the install task.
     */
    private File firmwareFile = null;

    private Button firmware_save;

    /**
     * Self-reference assigned in onCreateView and handed to the background tasks and the timer
     * task; it is null until the view has been created.
     */
    private FirmwareUpdateFragment fragment;

    /**
     * True when the version check found nothing newer, so the step 2 layout was never shown;
     * onBackPressed then returns from step 3 straight to step 1.
     */
    private boolean downloadOverride = false;

    private String installedVersion;

    private LinearLayout layout_device_found;

    private LinearLayout layout_firmware_step1;

    private LinearLayout layout_firmware_step2;

    private LinearLayout layout_firmware_step3;

    private LinearLayout layout_firmware_step4;

    private LinearLayout layout_firmware_step5;

    private LinearLayout layout_slave_boards;

    private LinearLayout layout_update_failure;

    private LinearLayout layout_update_success;

    private int currentStep = STEP_SELECT_METHOD;

    private RadioButton radio_firmware_browse;

    private RadioButton radio_firmware_download;

    /**
     * Non-null only while device polling runs, which lets beginDeviceListener avoid starting a
     * second timer.
     */
    private Timer timer;

    private TextView textview_attached_device;

    private TextView textview_attached_manufacturer;

    private TextView textview_error_message;

    private TextView textview_firmware_current_version;

    private TextView textview_firmware_installed_version;

    /**
     * Last device accepted by processUsbDevice; null when none is attached, which blocks
     * installing at step 4.
     */
    private UsbDevice usbAttachedDevice;

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 123 is the request code passed with the chooser in btnContinueClicked; results for any
        // other request are ignored.
        if (requestCode != 123) {
            return;
        } else if (resultCode == -1) {
            Utilities utilities = new Utilities();
            try {
                new RealPathUtil();
                // A null data intent throws here, and a null path would throw at endsWith; either
                // ends in the Unknown error alert.
                String path = RealPathUtil.getPath(getActivity(), data.getData());
                // The suffix test is case-sensitive, so for example backup.ZIP is rejected before
                // its contents are ever checked.
                if (path.endsWith(".zip")) {
                    File file = new File(path);
                    if (file.exists()) {
                        try {
                            if (isValidFirmwareFile(file)) {
                                // A picked file skips step 2 and goes straight from step 1 to the
                                // cable directions at step 3.
                                this.firmwareFile = file;
                                this.firmware_save.setText("Continue");
                                layout_firmware_step1.setVisibility(8);
                                this.layout_firmware_step3.setVisibility(0);
                                currentStep = 3;
                            } else {
                                utilities.alert(getActivity(), "Invalid firmware file selected.");
                            }
                        } catch (Exception localException) {
                            utilities.alert(getActivity(), "Unable to open zip file.");
                        }
                    } else {
                        utilities.alert(getActivity(), "Invalid firmware file selected.");
                    }
                } else {
                    utilities.alert(getActivity(), "Invalid firmware file selected.");
                }
            } catch (Exception localException) {
                utilities.alert(getActivity(), "Unknown error.");
            }
        }
    }

    /**
     * Steps back one wizard step. It stops device polling, hides every step layout, then shows the
     * previous one according to currentStep. Fragment has no back callback of its own, so the host
     * activity has to forward back presses here.
     */
    public void onBackPressed() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        this.firmware_save.setEnabled(true);
        this.layout_firmware_step5.setVisibility(8);
        this.layout_firmware_step4.setVisibility(8);
        this.layout_firmware_step3.setVisibility(8);
        this.layout_firmware_step2.setVisibility(8);
        this.layout_firmware_step1.setVisibility(8);
        // From the results step it returns to waiting for a device. Save stays disabled until
        // processUsbDevice sees a permitted device, and polling restarts because it was cancelled
        // above.
        if (currentStep == 5) {
            currentStep = STEP_DEVICE_SELECTION;
            this.firmware_cancel.setEnabled(true);
            this.firmware_save.setEnabled(true);
            this.firmware_save.setText("Continue");
            this.layout_firmware_step4.setVisibility(0);
            this.firmware_save.setEnabled(false);
            beginDeviceListener();
        } else if (currentStep == STEP_DEVICE_SELECTION) {
            currentStep = STEP_CABLE_HOOKUP_DIRECTIONS;
            this.layout_firmware_step3.setVisibility(0);
        } else if (currentStep == STEP_CABLE_HOOKUP_DIRECTIONS) {
            // Returning from step 3 depends on how the file was obtained. Browse returns to step
            // 1, a download after the no-update override also returns to step 1, and a normal
            // download returns to the version comparison at step 2.
            if (this.radio_firmware_browse.isChecked()) {
                currentStep = STEP_SELECT_METHOD;
                this.layout_firmware_step1.setVisibility(0);
                this.firmware_save.setText("Browse");
            } else if (this.downloadOverride) {
                currentStep = STEP_SELECT_METHOD;
                this.layout_firmware_step1.setVisibility(0);
            } else {
                currentStep = STEP_FIRMWARE_DOWNLOAD_RESULTS;
                this.layout_firmware_step2.setVisibility(0);
            }
        } else if (currentStep == STEP_FIRMWARE_DOWNLOAD_RESULTS) {
            currentStep = STEP_SELECT_METHOD;
            this.layout_firmware_step1.setVisibility(0);
            this.firmware_save.setText("Continue");
        }
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * -1 lets the screen orientation follow the device again. The retained instance keeps the
     * wizard state, while setupElements rebinds every view field to the newly inflated layout each
     * time the view is created.
     */
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.fragment = this;
        getActivity().setRequestedOrientation(-1);
        getActivity().setTitle("Firmware Update");
        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        setHasOptionsMenu(false);
        setRetainInstance(true);
        View v = inflater.inflate(R.layout.firmware_update, container, false);
        setupElements(v);
        return v;
    }

    public void onDestroy() {
        super.onDestroy();
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    /**
     * Restarts polling only at the device step; beginDeviceListener does nothing if a timer
     * already exists.
     */
    public void onResume() {
        super.onResume();
        if (currentStep == STEP_DEVICE_SELECTION) {
            beginDeviceListener();
        }
    }

    /**
     * Every 2000 ms, starting 2000 ms from now, the timer thread launches a fresh
     * UsbDeviceDetectorTask on the thread pool. Because the pool runs tasks concurrently,
     * detections can overlap if one takes longer than the period.
     */
    private void beginDeviceListener() {
        if (this.timer == null) {
            this.timer = new Timer();
            this.timer.schedule(new TimerTask() {
                public void run() {
                    new UsbDeviceDetectorTask(FirmwareUpdateFragment.this.fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                }
            }, 2000, 2000);
        }
    }

    /**
     * Leaves the wizard for a new SettingsFragment with a title argument. It uses the detail pane
     * when that two-pane container exists and the single content frame otherwise; the back stack
     * entry lets back return to this fragment.
     */
    private void btnCancelClicked() {
        Bundle bundle = new Bundle();
        bundle.putString("title", "Settings");
        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
        Fragment content = new SettingsFragment();
        content.setArguments(bundle);
        if (getActivity().findViewById(R.id.item_detail_container) != null) {
            transaction.replace(R.id.item_detail_container, content);
        } else {
            transaction.replace(R.id.content_frame, content);
        }
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Dispatches the Continue button on currentStep. Steps 1 and 2 only start work, and the step
     * changes later in onActivityResult, firmwareCheckResults or firmwareDownloadComplete. Steps 3
     * and 4 advance here, and step 5 either retries the install or finishes the activity.
     */
    private void btnContinueClicked() {
        if (currentStep == STEP_SELECT_METHOD) {
            if (this.radio_firmware_browse.isChecked()) {
                // The chooser accepts any file type; the zip check happens later in
                // onActivityResult.
                Intent intent = new Intent().setType("*/*").setAction("android.intent.action.GET_CONTENT");
                startActivityForResult(Intent.createChooser(intent, "Select a file"), 123);
            } else {
                new FirmwareCheckTask(this.fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
            }
        } else if (currentStep == STEP_FIRMWARE_DOWNLOAD_RESULTS) {
            // Downloads the version stored earlier by firmwareCheckResults.
            new FirmwareDownloadTask(this.fragment, currentVersion).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
        } else if (currentStep == STEP_CABLE_HOOKUP_DIRECTIONS) {
            this.layout_firmware_step3.setVisibility(8);
            this.layout_firmware_step4.setVisibility(0);
            // Continue stays disabled at step 4 until processUsbDevice sees a device with USB
            // permission.
            this.firmware_save.setEnabled(false);
            currentStep = STEP_DEVICE_SELECTION;
            beginDeviceListener();
        } else if (currentStep == STEP_DEVICE_SELECTION) {
            if (this.usbAttachedDevice != null) {
                installFirmware();
            } else {
                new Utilities().alert(getActivity(), "There is no USB device attached.");
            }
        } else if (currentStep == STEP_RESULTS) {
            // installComplete sets this text to Try again after a failure and to Exit Application
            // after a success, so the button text selects the action.
            if (this.firmware_save.getText().equals("Try again")) {
                installFirmware();
            } else {
                getActivity().finish();
            }
        }
    }

    /**
     * Both version strings are expected in major.minor form, and on success both are stored for
     * the download task and the step 2 labels.
     */
    public void firmwareCheckResults(String installedVersion, String currentVersion, boolean error) {
        Utilities utilities = new Utilities();
        if (!error) {
            this.currentVersion = currentVersion;
            this.installedVersion = installedVersion;
            // Each version maps to major*1000+minor. For example, current 2.5 gives 2005 and
            // installed 1.12 gives 1012, so an update is offered. A string without a dot, or with
            // a non-numeric part, makes the index or parseInt throw, and nothing here catches it.
            boolean b = Integer.parseInt(currentVersion.split(Pattern.quote("."))[0]) * 1000 + Integer.parseInt(currentVersion.split(Pattern.quote("."))[1]) > Integer.parseInt(installedVersion.split(Pattern.quote("."))[0]) * 1000 + Integer.parseInt(installedVersion.split(Pattern.quote("."))[1])
                    && !installedVersion.equals(currentVersion);

            if (b) {
                layout_firmware_step1.setVisibility(8);
                layout_firmware_step2.setVisibility(0);
                textview_firmware_installed_version.setText(installedVersion);
                textview_firmware_current_version.setText(currentVersion);
                currentStep = 2;
                downloadOverride = false;
            } else {
                // Nothing newer is available. The dialog still lets the user download the same
                // version, and the flag tells onBackPressed that step 2 was skipped.
                downloadOverride = true;
                popLatestInstalledDialog();
            }
        } else {
            utilities.alert(getActivity(), "An error occurred checking the firmware. Please try again.");
        }
    }

    /**
     * file is only dereferenced when error is false. A valid zip moves the wizard to step 3 and
     * replaces any earlier file.
     */
    public void firmwareDownloadComplete(File file, boolean error) {
        Utilities utilities = new Utilities();
        if (error) {
            utilities.alert(getActivity(), "An error occurred downloading the firmware. Please try again.");
        } else if (file.exists()) {
            if (isValidFirmwareFile(file)) {
                this.firmwareFile = file;
                layout_firmware_step1.setVisibility(8);
                layout_firmware_step2.setVisibility(8);
                layout_firmware_step3.setVisibility(0);
                currentStep = 3;
            } else {
                utilities.alert(getActivity(), "Invalid firmware file downloaded.");
            }
        } else {
            utilities.alert(getActivity(), "Invalid firmware file downloaded.");
        }
    }

    public int getCurrentStep() {
        return this.currentStep;
    }

    /**
     * On failure, Cancel is re-enabled and the save button is relabelled so that
     * btnContinueClicked retries. On success, Cancel is removed and the save button is widened to
     * weight 2 in its row; its Exit Application text makes the next click finish the activity.
     */
    public void installComplete(boolean error, String error_message) {
        this.firmware_save.setEnabled(true);
        if (error) {
            this.firmware_save.setText("Try again");
            this.firmware_cancel.setEnabled(true);
            this.textview_error_message.setText(error_message);
            layout_update_failure.setVisibility(View.VISIBLE);
            return;
        }
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 2.0f;
        this.firmware_cancel.setVisibility(View.GONE);
        this.firmware_save.setLayoutParams(layoutParams);
        this.firmware_save.setText("Exit Application");
        layout_update_success.setVisibility(View.VISIBLE);
    }

    /**
     * Polling stops first and restarts only through onBackPressed, or through onResume once the
     * wizard is back at step 4. Both buttons stay disabled until installComplete re-enables them.
     */
    private void installFirmware() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        currentStep = STEP_RESULTS;
        layout_firmware_step4.setVisibility(8);
        layout_firmware_step5.setVisibility(0);
        layout_update_failure.setVisibility(8);
        layout_update_success.setVisibility(8);
        firmware_cancel.setEnabled(false);
        firmware_save.setEnabled(false);
        // The board type and slave choices are passed as their display text. The slave choice is
        // passed even when the slave list is hidden.
        new FirmwareInstallTask(fragment, usbAttachedDevice, firmwareFile, drpdwn_board_type.getSelectedItem().toString(), drpdwn_slave_board.getSelectedItem().toString()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    /**
     * Accepts a zip only if its entries include all three image names. Names are compared
     * case-insensitively on the full entry path, so an entry inside a folder does not count. Any
     * error while opening or reading the zip yields false.
     */
    private boolean isValidFirmwareFile(File file) {
        boolean valid = false;
        try {
            ZipFile zipfile = new ZipFile(file);
            Enumeration<? extends ZipEntry> zipEntries = zipfile.entries();
            boolean securitysystemFound = false;
            boolean i2cslaveFound = false;
            boolean keypadFound = false;
            while (zipEntries.hasMoreElements()) {
                ZipEntry entry = (ZipEntry) zipEntries.nextElement();
                if (entry.getName().toLowerCase().equals("i2cslave.cpp.hex")) {
                    i2cslaveFound = true;
                }

                if (entry.getName().toLowerCase().equals("keypad.cpp.hex")) {
                    keypadFound = true;
                }

                if (entry.getName().toLowerCase().equals("securitysystem.cpp.bin")) {
                    securitysystemFound = true;
                }
            }
            if (securitysystemFound && i2cslaveFound && keypadFound) {
                valid = true;
            }

        } catch (Exception localException) {
        }
        return valid;
    }

    /**
     * The dialog is not cancelable, so one of its two buttons has to be pressed. Continue
     * downloads currentVersion, and the wizard stays on step 1 until firmwareDownloadComplete
     * moves it.
     */
    private void popLatestInstalledDialog() {
        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        View dialogView = inflater.inflate(R.layout.firmware_latest_installed_dialog, null);
        builder.setTitle("No Update Required");
        builder.setCancelable(false);
        builder.setView(dialogView);
        final AlertDialog dialog = builder.create();
        dialogView.findViewById(R.id.btn_firmware_override_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialogView.findViewById(R.id.btn_firmware_override_continue).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                new FirmwareDownloadTask(fragment, currentVersion).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Updates the device step from a detection result. A null device, or one without a device
     * name, clears usbAttachedDevice and disables Continue at step 4.
     */
    public void processUsbDevice(UsbDevice device) {
        if (device != null) {
            String manufacturer = "";
            // getManufacturerName exists from API 21; older versions keep the empty string, which
            // hides the manufacturer label.
            if (Build.VERSION.SDK_INT >= 21) {
                manufacturer = device.getManufacturerName();
            }
            String deviceName = device.getDeviceName();
            if (deviceName != null) {
                UsbManager mUsbManager = (UsbManager) getActivity().getSystemService("usb");
                // Permission is requested only when no device was stored before, so later polls of
                // the same device do not ask again. The grant result is sent as a broadcast with
                // the custom action.
                if (this.usbAttachedDevice == null && !mUsbManager.hasPermission(device)) {
                    mUsbManager.requestPermission(device, PendingIntent.getBroadcast(getActivity(), 0, new Intent("com.syledex.USB_PERMISSION"), 0));
                }
                this.usbAttachedDevice = device;
                this.textview_attached_device.setText(deviceName);
                if (manufacturer == null || manufacturer.length() <= 0) {
                    this.textview_attached_manufacturer.setVisibility(8);
                } else {
                    this.textview_attached_manufacturer.setVisibility(0);
                    this.textview_attached_manufacturer.setText(manufacturer);
                    this.layout_device_found.setVisibility(0);
                }
                // Continue is enabled only at step 4 and only once permission is held; until it is
                // granted, each later poll re-checks and keeps the button disabled.
                if (currentStep != STEP_DEVICE_SELECTION || !mUsbManager.hasPermission(this.usbAttachedDevice)) {
                    firmware_save.setEnabled(false);
                    return;
                } else {
                    firmware_save.setEnabled(true);
                    return;
                }
            }
            this.usbAttachedDevice = null;
            this.textview_attached_device.setText("No attached device detected");
            this.textview_attached_manufacturer.setVisibility(8);
            this.layout_device_found.setVisibility(8);
            if (currentStep == STEP_DEVICE_SELECTION) {
                this.firmware_save.setEnabled(false);
                return;
            }
            return;
        }
        this.usbAttachedDevice = null;
        this.textview_attached_device.setText("No attached device detected");
        this.textview_attached_manufacturer.setVisibility(8);
        this.layout_device_found.setVisibility(8);
        if (currentStep == STEP_DEVICE_SELECTION) {
            this.firmware_save.setEnabled(false);
        }
    }


    /**
     * Binds every view field and listener. It must run before any other method touches the views,
     * which is why onCreateView calls it before returning the view.
     */
    private void setupElements(View rootView) {
        this.firmware_save = (Button) rootView.findViewById(R.id.firmware_save);
        this.firmware_cancel = (Button) rootView.findViewById(R.id.firmware_cancel);
        this.layout_firmware_step1 = (LinearLayout) rootView.findViewById(R.id.layout_firmware_step1);
        this.layout_firmware_step2 = (LinearLayout) rootView.findViewById(R.id.layout_firmware_step2);
        this.layout_firmware_step3 = (LinearLayout) rootView.findViewById(R.id.layout_firmware_step3);
        this.layout_firmware_step4 = (LinearLayout) rootView.findViewById(R.id.layout_firmware_step4);
        this.layout_firmware_step5 = (LinearLayout) rootView.findViewById(R.id.layout_firmware_step5);
        this.layout_device_found = (LinearLayout) rootView.findViewById(R.id.layout_device_found);
        this.layout_slave_boards = (LinearLayout) rootView.findViewById(R.id.layout_slave_boards);
        this.textview_firmware_installed_version = (TextView) rootView.findViewById(R.id.textview_firmware_installed_version);
        this.textview_firmware_current_version = (TextView) rootView.findViewById(R.id.textview_firmware_current_version);
        this.radio_firmware_download = (RadioButton) rootView.findViewById(R.id.radio_firmware_download);
        this.radio_firmware_browse = (RadioButton) rootView.findViewById(R.id.radio_firmware_browse);
        this.textview_attached_device = (TextView) rootView.findViewById(R.id.textview_attached_device);
        this.textview_attached_manufacturer = (TextView) rootView.findViewById(R.id.textview_attached_manufacturer);
        this.drpdwn_board_type = (Spinner) rootView.findViewById(R.id.drpdwn_board_type);
        this.drpdwn_slave_board = (Spinner) rootView.findViewById(R.id.drpdwn_slave_board);
        this.layout_update_success = (LinearLayout) rootView.findViewById(R.id.layout_update_success);
        this.layout_update_failure = (LinearLayout) rootView.findViewById(R.id.layout_update_failure);
        this.textview_error_message = (TextView) rootView.findViewById(R.id.textview_error_message);
        // Shared by both radio buttons. The label reflects whichever button is checked, matching
        // the action btnContinueClicked takes at step 1.
        CompoundButton.OnCheckedChangeListener radioChangeListener = new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (radio_firmware_download.isChecked()) {
                    firmware_save.setText("Continue");
                } else {
                    firmware_save.setText("Browse");
                }
            }
        };
        this.radio_firmware_download.setOnCheckedChangeListener(radioChangeListener);
        this.radio_firmware_browse.setOnCheckedChangeListener(radioChangeListener);
        this.firmware_save.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnContinueClicked();
            }
        });
        this.firmware_cancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                btnCancelClicked();
            }
        });
        ArrayList<String> main_items = new ArrayList();
        main_items.add("Main system board (Arduino Due)");
        main_items.add("Expanded slave board (Arduino Mega 2560)");
        main_items.add("Keypad (Arduino Mega 2560 Mini)");
        GenericStringSpinnerAdapter adapter = new GenericStringSpinnerAdapter(main_items, getActivity());
        this.drpdwn_board_type.setAdapter(adapter);
        this.drpdwn_board_type.setSelection(0);
        this.drpdwn_board_type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Position 1 is the expanded slave board entry; choosing it shows the slave list
                // and resets it to Slave 1.
                if (position == 1) {
                    layout_slave_boards.setVisibility(0);
                    drpdwn_slave_board.setSelection(0);
                    return;
                }
                layout_slave_boards.setVisibility(8);
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        ArrayList<String> secondary_items = new ArrayList();
        secondary_items.add("Slave 1");
        secondary_items.add("Slave 2");
        secondary_items.add("Slave 3");
        secondary_items.add("Slave 4");
        secondary_items.add("Slave 5");
        adapter = new GenericStringSpinnerAdapter(secondary_items, getActivity());
        this.drpdwn_slave_board.setAdapter(adapter);
        // Both spinners start on their first item, so installFirmware always has a selection to
        // read.
        this.drpdwn_slave_board.setSelection(0);
    }
}
