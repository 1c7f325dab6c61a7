/*
 * Builds a three-tab security screen for changing an access key, changing a PIN, and managing the
 * list of authenticated devices. Selecting a tab hides all three panels, clears every text box and
 * then shows one panel. The shared save button picks a validator by tab index, and the validator
 * either shows an alert or starts a background task. Each task is handed this fragment, and the
 * public completion methods (the ...Complete methods, updateDeviceList, deviceRemoved and
 * stopRefreshing) update the views from results. Tapping a device stores it in selectedDevice, and
 * the menu dialog's nickname and remove actions act on that stored device.
 */
package com.syledex.content;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.syledex.R;
import com.syledex.adapters.AuthenticatedDeviceAdapter;
import com.syledex.objects.AuthenticatedDevice;
import com.syledex.tasks.AccessKeySaveTask;
import com.syledex.tasks.AuthenticatedDeviceTask;
import com.syledex.tasks.PinSaveTask;
import com.syledex.utilities.Utilities;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;

public class SecuritySettingsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener
{
    /**
     * Self reference, set in onCreateView, so the anonymous listeners can pass the fragment where
     * `this` would mean the listener.
     */
    private SecuritySettingsFragment fragment;
    /**
     * Root of the inflated layout, set in onCreateView; the completion methods and stopRefreshing
     * find their views through it, so they depend on onCreateView having run.
     */
    private View rootView = null;
    private ListView listView;
    /**
     * Device last tapped in the list. The nickname and remove handlers read it when their buttons
     * are clicked, not when the dialog was built.
     */
    private AuthenticatedDevice selectedDevice;

    public SecuritySettingsFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ((AppCompatActivity)getActivity()).getSupportActionBar().show();
        // Unspecified lets the system choose orientation freely for this screen.
        getActivity().setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getActivity().setTitle("Security");

        rootView = inflater.inflate(R.layout.security_settings, container, false);
        setHasOptionsMenu(false);
        fragment = this;

        // The device list lives inside the Devices panel; its adapter is replaced wholesale by
        // updateDeviceList.
        listView = (ListView) rootView.findViewById(R.id.listview_authorized_devices);
        listView.setDividerHeight(2);
        listView.setClickable(true);
        listView.setFocusable(false);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The item comes from the current adapter, so it is an AuthenticatedDevice built
                // by updateDeviceList.
                selectedDevice = (AuthenticatedDevice) listView.getItemAtPosition(position);
                showDialog();
            }

        });

        // Views are captured as final locals so the tab and save listeners below can reach them.
        final TabLayout tabs = (TabLayout) rootView.findViewById(R.id.security_settings_tabs);
        final LinearLayout security_settings_buttonbar = (LinearLayout) rootView.findViewById(R.id.security_settings_buttonbar);
        final ScrollView layoutAccessKey = (ScrollView) rootView.findViewById(R.id.layout_accesskey);
        final ScrollView layoutPIN = (ScrollView) rootView.findViewById(R.id.layout_pin);
        final LinearLayout layoutDevices = (LinearLayout) rootView.findViewById(R.id.layout_devices);

        final EditText txtbx_accesskey = (EditText) rootView.findViewById(R.id.txtbx_accesskey);
        final EditText txtbx_accesskey_confirm = (EditText) rootView.findViewById(R.id.txtbx_accesskey_confirm);

        final EditText txtbx_pin = (EditText) rootView.findViewById(R.id.txtbx_pin);
        final EditText txtbx_pinConfirm = (EditText) rootView.findViewById(R.id.txtbx_pinConfirm);
        final EditText txtbx_pinExisting = (EditText) rootView.findViewById(R.id.txtbx_pinExisting);
        final RadioButton radioPinToArmYes = (RadioButton) rootView.findViewById(R.id.radioPinToArmYes);
        final RadioButton radioPinToArmNo = (RadioButton) rootView.findViewById(R.id.radioPinToArmNo);

        final LinearLayout linearContainer = (LinearLayout) rootView.findViewById(R.id.linearContainer);

        // Unselected tab text is white and the selected tab is yellow.
        tabs.setTabTextColors(Color.WHITE, Color.YELLOW);
        // Tabs are added before the listener is attached, so the automatic selection of the first
        // tab does not run onTabSelected; the initial panel visibility comes from the layout.
        tabs.addTab(tabs.newTab().setText("Access Key"));
        tabs.addTab(tabs.newTab().setText("PIN"));
        tabs.addTab(tabs.newTab().setText("Devices"));
		tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabUnselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(TabLayout.Tab tab) {
			}

			@Override
			public void onTabSelected(TabLayout.Tab tab) {

				// Density converts dp to pixels; with density 2.0 the sides become 12 px, the top
				// 4 px and the bottom 120 px, with the (int) cast truncating fractions.
				float scale = getActivity().getResources().getDisplayMetrics().density;

				int pixelsDefaultSide = (int)(6 * scale);
				int pixelsDefaultTop = (int)(2 * scale);
				int pixelsDefaultBottom = (int)(60 * scale);

				// Hide every panel first so exactly one is visible after the matching branch
				// below.
				layoutAccessKey.setVisibility(View.GONE);
				layoutPIN.setVisibility(View.GONE);
				layoutDevices.setVisibility(View.GONE);

				// Clearing on every switch means a half-typed key or PIN is never left behind when
				// the user returns to a tab.
				txtbx_accesskey.setText("");
				txtbx_accesskey_confirm.setText("");
				txtbx_pin.setText("");
				txtbx_pinConfirm.setText("");
				txtbx_pinExisting.setText("");

				// Tabs are matched by their label text, so these strings must stay identical to
				// the ones passed to setText above.
				if (tab.getText().equals("Access Key")) {
					layoutAccessKey.setVisibility(View.VISIBLE);
					security_settings_buttonbar.setVisibility(View.VISIBLE);
					linearContainer.setPadding(pixelsDefaultSide, pixelsDefaultTop, pixelsDefaultSide, pixelsDefaultBottom);
				}

				if (tab.getText().equals("PIN")) {
					layoutPIN.setVisibility(View.VISIBLE);
					security_settings_buttonbar.setVisibility(View.VISIBLE);
					linearContainer.setPadding(pixelsDefaultSide, pixelsDefaultTop, pixelsDefaultSide, pixelsDefaultBottom);
				}

				if (tab.getText().equals("Devices")) {
					layoutDevices.setVisibility(View.VISIBLE);
					security_settings_buttonbar.setVisibility(View.GONE);
					// Bottom padding drops to 0 because the button bar that the 60dp padding sits
					// beside is hidden on this tab.
					linearContainer.setPadding(pixelsDefaultSide, pixelsDefaultTop, pixelsDefaultSide, 0);

					// Every switch to Devices fetches the list afresh on the thread pool; the
					// result comes back through updateDeviceList.
					new AuthenticatedDeviceTask(fragment, AuthenticatedDeviceTask.MODE_RETRIEVE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		}
        );

        Button btn_accesskey_save = (Button) rootView.findViewById(R.id.btn_securitysettings_save);
        btn_accesskey_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions follow the order tabs were added: 0 is Access Key and 1 is PIN.
                // Devices (2) hides this button bar, so it has no branch.
                if (tabs.getSelectedTabPosition() == 0)
                    saveAccessKey(txtbx_accesskey, txtbx_accesskey_confirm);

                if (tabs.getSelectedTabPosition() == 1)
                    savePIN(txtbx_pin, txtbx_pinConfirm, txtbx_pinExisting, radioPinToArmYes, radioPinToArmNo);
            }
        });

        SwipeRefreshLayout swrSecuritySettings = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        // The fragment itself is the refresh listener, so a pull-down runs onRefresh.
        swrSecuritySettings.setOnRefreshListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        // Swipe-to-refresh would otherwise trigger on any downward pull, so this scroll listener
        // enables it only when the list is scrolled fully to the top.
        final ListView lv = (ListView) rootView.findViewById(R.id.listview_authorized_devices);

        lv.setOnScrollListener(new ListView.OnScrollListener()
        {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                boolean enabled = false;

                // With no children (an empty or not yet loaded list) enabled stays false, so
                // pull-to-refresh is unavailable until rows are shown.
                if(lv != null && lv.getChildCount() > 0)
                {
                    // check if the first item of the list is visible
                    boolean firstItemVisible = lv.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = lv.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enabled = firstItemVisible && topOfFirstItemVisible;
                }

                ((SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container)).setEnabled(enabled);
            }

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
            }
        });
    }

    @Override
    public void onRefresh()
    {
        // Same retrieval as selecting the Devices tab; the spinner is turned off by
        // stopRefreshing.
        new AuthenticatedDeviceTask(fragment, AuthenticatedDeviceTask.MODE_RETRIEVE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Removes the row by install id from the current adapter without reloading, then closes the
     * confirmation dialog that was handed to the remove task.
     */
    public void deviceRemoved(String installId, AlertDialog removalDialog)
    {
        ((AuthenticatedDeviceAdapter) listView.getAdapter()).removeDevice(installId);
        removalDialog.dismiss();
        Toast.makeText(getActivity(), "Device successfully removed.", Toast.LENGTH_LONG).show();
    }

    /**
     * Checks run in order and the first failure sets the message. Both inputs are trimmed, so
     * surrounding spaces are ignored but an inner space is rejected; for example "ab cd" typed
     * twice fails on the character check.
     */
    private void saveAccessKey(EditText txtbx_accesskey, EditText txtbx_accesskey_confirm) {

        String errorMessage = null;

        String accessKey = txtbx_accesskey.getText().toString().trim();
        String accessKeyConfirm = txtbx_accesskey_confirm.getText().toString().trim();

        // The character test only needs to look at accessKey, because by this branch it is known
        // to equal the confirmation.
        if (accessKey.equals("") || accessKeyConfirm.equals(""))
            errorMessage = "Please enter a new access key.";

        else if (!accessKey.equals(accessKeyConfirm))
            errorMessage = "The access keys entered do not match.";

        else if (accessKey.contains("_") || accessKey.contains(",") || accessKey.contains("?") || accessKey.contains("~") || accessKey.contains("&") || accessKey.contains(" ") || accessKey.contains("%"))
            errorMessage = "Invalid character entered. The following characters are not allowed: _ ~ & , ? [_] %";

        // The task starts only when every check passed; otherwise the message is shown in an alert
        // and nothing is sent.
        if (errorMessage == null)
            new AccessKeySaveTask(this, accessKey).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new Utilities().alert(fragment.getActivity(), errorMessage);
    }

    /**
     * Looks the boxes up again through rootView because the locals from onCreateView are not
     * fields.
     */
    public void saveAccessKeyComplete() {

        EditText txtbx_accesskey = (EditText) rootView.findViewById(R.id.txtbx_accesskey);
        EditText txtbx_accesskey_confirm = (EditText) rootView.findViewById(R.id.txtbx_accesskey_confirm);

        txtbx_accesskey.setText("");
        txtbx_accesskey_confirm.setText("");

        Toast.makeText(getActivity(), "New access key successfully saved.", Toast.LENGTH_LONG).show();
    }

    /**
     * Updates the row for selectedDevice, the device whose menu opened the nickname dialog, then
     * closes that dialog.
     */
    public void saveNicknameComplete(AlertDialog nicknameDialog, String nickname)
    {
        ((AuthenticatedDeviceAdapter) listView.getAdapter()).updateNickname(nickname, selectedDevice.getInstallID());
        nicknameDialog.dismiss();
        Toast.makeText(getActivity(), "Device nickname successfully saved.", Toast.LENGTH_LONG).show();
    }

    /**
     * Checks run top to bottom and only the first failure is reported; for example a new PIN of
     * "1234" with an empty confirmation yields "Please confirm your PIN." before any length or
     * match test. Length is counted on the trimmed text.
     */
    private void savePIN(EditText txtbx_pin, EditText txtbx_pinConfirm, EditText existingPin, RadioButton pinToArmYes, RadioButton pinToArmNo) {

        String errorMessage = null;

        String pin = txtbx_pin.getText().toString().trim();
        String pinConfirm = txtbx_pinConfirm.getText().toString().trim();
        String existingPinVal = existingPin.getText().toString().trim();

        if (pin.equals(""))
            errorMessage = "Please enter a new PIN.";

        else if (pinConfirm.equals(""))
            errorMessage = "Please confirm your PIN.";

        else if (pin.length() != 4)
            errorMessage = "The PIN must be 4 digits.";

        else if (!pin.equals(pinConfirm))
            errorMessage = "The PINs do not match.";

        else if (existingPinVal.length() == 0)
            errorMessage = "Please enter your existing PIN.";

        else if (existingPinVal.length() != 4)
            errorMessage = "The PIN must be 4 digits.";

        else if (!pinToArmYes.isChecked() && !pinToArmNo.isChecked())
            errorMessage = "Please select if you would like to require a PIN when arming your system.";

        // The boolean sent is whether "Yes" is checked; the previous branch ensures one of the two
        // radios is checked.
        if (errorMessage == null)
            new PinSaveTask(this, pin, existingPinVal, pinToArmYes.isChecked()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            new Utilities().alert(fragment.getActivity(), errorMessage);

    }

    /**
     * Only the new-PIN box is cleared here.
     */
    public void savePinComplete() {

        EditText txtbx_pin = (EditText) rootView.findViewById(R.id.txtbx_pin);

        txtbx_pin.setText("");

        Toast.makeText(getActivity(), "New PIN successfully saved.", Toast.LENGTH_LONG).show();
    }

    /**
     * Opens the per-device menu for selectedDevice, titled with its nickname when non-empty and
     * otherwise its device name. Choosing nickname or remove opens a second dialog and dismisses
     * the menu.
     */
    public void showDialog()
    {
        LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
        final AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(fragment.getActivity());
        View mView = layoutInflaterAndroid.inflate(R.layout.authdevice_menu_dialog, null);
        alertDialogBuilderUserInput.setTitle((selectedDevice.getNickname() != null && selectedDevice.getNickname().length() > 0) ? selectedDevice.getNickname() : selectedDevice.getDeviceName());
        alertDialogBuilderUserInput.setCancelable(true);
        alertDialogBuilderUserInput.setView(mView);

        final AlertDialog alertDialogMenu = alertDialogBuilderUserInput.create();

        TextView menuItemNickname = (TextView) mView.findViewById(R.id.dialog_textview_authdevice_nickname);
        menuItemNickname.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
                final AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(fragment.getActivity());
                View mView = layoutInflaterAndroid.inflate(R.layout.authdevice_nickname_dialog, null);
                alertDialogBuilderUserInput.setTitle("Change Nickname");
                // Not cancelable, so the dialog closes only through its Cancel button or after a
                // save.
                alertDialogBuilderUserInput.setCancelable(false);
                alertDialogBuilderUserInput.setView(mView);

                final AlertDialog alertDialogNickname = alertDialogBuilderUserInput.create();

                final EditText txtbxNickname = (EditText) mView.findViewById(R.id.dialog_txt_authdev_nickname);
                // A null nickname is shown as an empty box.
                txtbxNickname.setText((selectedDevice.getNickname() != null) ? selectedDevice.getNickname() : "");

                Button btnCancel = (Button) mView.findViewById(R.id.btn_authdevice_nickname_cancel);
                btnCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        alertDialogNickname.dismiss();
                    }
                });

                Button btnSave = (Button) mView.findViewById(R.id.btn_authdevice_nickname_save);
                btnSave.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        String errorMessage = null;

                        // Forbidden characters are checked on the raw text, while the 15-character
                        // limit is checked on the trimmed text; for example "Kitchen" followed by
                        // ten spaces passes, since it trims to 7 characters.
                        if (txtbxNickname.getText().toString().contains("&") || txtbxNickname.getText().toString().contains("^") || txtbxNickname.getText().toString().contains(",") || txtbxNickname.getText().toString().contains("?") || txtbxNickname.getText().toString().contains("~") || txtbxNickname.getText().toString().contains("|"))
                            errorMessage = "Invalid character entered. The following characters are not allowed: & ^ , ? ~ |";

                        else if (txtbxNickname.getText().toString().trim().length() > 15)
                            errorMessage = "The nickname may not exceed 15 characters.";

                        // The trimmed nickname, the device's install id and this dialog go to the
                        // task; saveNicknameComplete takes such a dialog and dismisses it.
                        if (errorMessage == null)
                            new AuthenticatedDeviceTask(fragment, AuthenticatedDeviceTask.MODE_NICKNAME_SAVE, txtbxNickname.getText().toString().trim(), selectedDevice.getInstallID(), alertDialogNickname).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                        else
                            new Utilities().alert(fragment.getActivity(), errorMessage);

                    }
                });

                // The nickname dialog is shown before the menu is dismissed, so one dialog stays
                // on screen.
                alertDialogNickname.show();

                alertDialogMenu.dismiss();
            }
        });

        TextView menuItemRemove = (TextView) mView.findViewById(R.id.dialog_textview_authdevice_remove);
        menuItemRemove.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                LayoutInflater layoutInflaterAndroid = getActivity().getLayoutInflater();
                final AlertDialog.Builder alertDialogBuilderUserInput = new AlertDialog.Builder(fragment.getActivity());
                View mView = layoutInflaterAndroid.inflate(R.layout.authdevice_remove_dialog, null);
                alertDialogBuilderUserInput.setTitle("Remove Device");
                alertDialogBuilderUserInput.setCancelable(false);
                alertDialogBuilderUserInput.setView(mView);

                final AlertDialog alertDialogRemove = alertDialogBuilderUserInput.create();

                Button btnCancel = (Button) mView.findViewById(R.id.btn_authdevice_remove_cancel);
                btnCancel.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        alertDialogRemove.dismiss();
                    }
                });

                Button btnOK = (Button) mView.findViewById(R.id.btn_authdevice_remove_ok);
                btnOK.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        // Sends the remove request for selectedDevice; deviceRemoved takes the
                        // dialog it is handed and dismisses it.
                        new AuthenticatedDeviceTask(fragment, AuthenticatedDeviceTask.MODE_REMOVE, selectedDevice.getInstallID(), alertDialogRemove).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                    }
                });

                alertDialogRemove.show();

                alertDialogMenu.dismiss();
            }
        });

        Button btnCancel = (Button) mView.findViewById(R.id.btn_authdevicemenu_cancel);
        btnCancel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                alertDialogMenu.dismiss();
            }
        });

        alertDialogMenu.show();
    }

    /**
     * Parses a device list where records are separated by "~" and fields by "`" or "^" (carets
     * become backticks). Fields are install id, device name, nickname and date. Text without any
     * "~" yields an empty list, even if it holds one record. Records without exactly four fields
     * are skipped, as are devices named "WebAccess". A malformed date number throws
     * NumberFormatException out of this method.
     */
    public void updateDeviceList(String deviceDataString)
    {
        ArrayList<AuthenticatedDevice> authenticatedDeviceArrayList = new ArrayList<>();
        String[] deviceStringArray;

        if (deviceDataString.contains("~"))
        {
            deviceStringArray = deviceDataString.split("~");
            for (String deviceString : deviceStringArray)
            {
                deviceString = deviceString.replace("^", "`");
                if (deviceString.contains("`"))
                {
                    String[] deviceDataArray = deviceString.split("`");
                    // Exactly four fields are required; a record with a trailing empty field
                    // yields fewer, because split drops trailing empty strings.
                    if (deviceDataArray.length == 4)
                    {
                        if (!deviceDataArray[1].trim().equals("WebAccess"))
                        {
                            GregorianCalendar gcal = new GregorianCalendar();
                            int month = 0;
                            int day = 0;
                            int year = 0;
                            int hour = 0;
                            int minute = 0;
                            int second = 0;

                            // date format is M/D/YYYY with an optional H:M:S time after a space
                            if (deviceDataArray[3].trim().contains(" "))
                            {
                                // Calendar months are zero-based, so a month field of 3 becomes 2.
                                // The year is the first four characters of the third slash part,
                                // and the time is the text after the space.
                                month = Integer.parseInt(deviceDataArray[3].split("/")[0]) - 1;
                                day = Integer.parseInt(deviceDataArray[3].split("/")[1]);
                                year = Integer.parseInt(deviceDataArray[3].split("/")[2].substring(0, 4));
                                String[] dateDataArray = deviceDataArray[3].split("/")[2].split(" ");
                                String time = dateDataArray[1].trim();
                                String[] timeData = time.split(":");
                                // A time without exactly three colon-separated parts leaves hour,
                                // minute and second at 0, which is midnight.
                                if (timeData.length == 3)
                                {
                                    hour = Integer.parseInt(timeData[0]);
                                    minute = Integer.parseInt(timeData[1]);
                                    second = Integer.parseInt(timeData[2]);
                                }
                            }
                            else
                            {
                                month = Integer.parseInt(deviceDataArray[3].split("/")[0]) - 1;
                                day = Integer.parseInt(deviceDataArray[3].split("/")[1]);
                                year = Integer.parseInt(deviceDataArray[3].split("/")[2]);
                            }

                            // The parsed fields are set on the calendar and the calendar is then
                            // marked UTC before it is stored on the device.
                            gcal.set(year, month, day, hour, minute, second);
                            gcal.setTimeZone(TimeZone.getTimeZone("UTC"));

                            AuthenticatedDevice authenticatedDevice = new AuthenticatedDevice();
                            authenticatedDevice.setInstallID(deviceDataArray[0].trim());
                            authenticatedDevice.setDeviceName(deviceDataArray[1].trim());
                            authenticatedDevice.setNickname(deviceDataArray[2].trim());
                            authenticatedDevice.setAuthenticateDateUTC(gcal);
                            authenticatedDeviceArrayList.add(authenticatedDevice);
                        }
                    }
                }
            }
        }

        // A new adapter replaces the old one on every load, so rows from the previous load are not
        // kept.
        AuthenticatedDeviceAdapter listAdapter = new AuthenticatedDeviceAdapter(fragment, authenticatedDeviceArrayList);

        listView.setAdapter(listAdapter);

        if (listAdapter != null)
            listAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the swipe-to-refresh spinner.
     */
    public void stopRefreshing()
    {
        ((SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container)).setRefreshing(false);
    }

}
