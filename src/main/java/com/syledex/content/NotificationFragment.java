/*
 * Shows and edits alert settings for four alert categories plus a list of email and SMS contacts,
 * inside one retained fragment. onCreateView inflates the layout and wires two levels of tabs that
 * switch panels by their label. It then starts a background task to load the saved settings, which
 * processNotificationSettings copies into the checkboxes and delay fields. The Save button gathers
 * the checkbox states and delay numbers into a SensorNotificationSetting and passes it to another
 * task. The Email/SMS tab fetches contacts, which updateEmailList splits into two lists. Tapping
 * an entry or the add button sets the shared selectedAddress field and opens dialogs that start
 * add, edit or remove tasks, with results handled by saveAddressComplete and
 * removeAddressComplete.
 */
package com.syledex.content;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syledex.R;
import com.syledex.adapters.EmailAddressAdapter;
import com.syledex.adapters.SMSAddressAdapter;
import com.syledex.objects.ContactAddress;
import com.syledex.objects.SensorNotificationSetting;
import com.syledex.tasks.ContactAddressTask;
import com.syledex.tasks.SensorNotificationTask;
import com.syledex.utilities.Utilities;

import java.util.ArrayList;

public class NotificationFragment extends Fragment {

	/**
	 * Root of the inflated layout. It stays null until onCreateView runs, and
	 * processNotificationSettings checks for that before touching any view.
	 */
	private View rootView = null;
	/**
	 * Holds this instance so the anonymous listeners can pass the fragment to tasks and adapters
	 * and reach its activity. It is set in onCreateView, before any listener that reads it can
	 * fire.
	 */
	private NotificationFragment fragment;
	
	/**
	 * Email contacts list. updateEmailList replaces its adapter wholesale, and the completion
	 * callbacks cast that adapter to EmailAddressAdapter, so this list must already hold that
	 * adapter type when they run.
	 */
	private ListView listViewEmail;
	private ListView listViewSMS;
	
	/**
	 * The contact the open dialog acts on. A list tap sets it, and the add button clears it to
	 * null to mean a new entry. The menus, edit dialogs, delete confirmation and completion
	 * callbacks all read it, so only one contact can be in progress at a time.
	 */
	private ContactAddress selectedAddress;

	/**
	 * These lifecycle overrides only call through to the superclass; all setup happens in
	 * onCreateView.
	 */
	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onActivityResult(final int requestCode, final int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		
	    ((AppCompatActivity) getActivity()).getSupportActionBar().show();

	    // Lets this screen follow the device rotation rather than any fixed orientation the host
	    // may have requested.
	    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		// attachToRoot is false because the fragment manager adds the returned view to container
		// itself.
		rootView = inflater.inflate(R.layout.notifications, container, false);
		setHasOptionsMenu(true);
		fragment = this;
		
		getActivity().setTitle("Notifications");
		
		// The top tabs switch between the default-alert panel and the contact panel. The inner
		// notification_types_tabs and email_sms_tabs each pick a sub-panel inside those panels.
		final TabLayout layout = (TabLayout) rootView.findViewById(R.id.notifications_tabs);
		final ScrollView layout_default_notifications = (ScrollView) rootView.findViewById(R.id.layout_default_notifications);
		final LinearLayout layout_email_sms = (LinearLayout) rootView.findViewById(R.id.layout_email_sms);
		final TabLayout email_sms_tabs = (TabLayout) rootView.findViewById(R.id.email_sms_tabs);
		final TabLayout notification_types_tabs = (TabLayout) rootView.findViewById(R.id.notification_types_tabs);
		
		final LinearLayout layout_notifications_emergency = (LinearLayout) rootView.findViewById(R.id.layout_notifications_emergency);
		final LinearLayout layout_notifications_night = (LinearLayout) rootView.findViewById(R.id.layout_notifications_night);
		final LinearLayout layout_notifications_away = (LinearLayout) rootView.findViewById(R.id.layout_notifications_away);
		final LinearLayout layout_notifications_vacay = (LinearLayout) rootView.findViewById(R.id.layout_notifications_vacay);
		
		final FloatingActionButton fab_email_sms_add = (FloatingActionButton) rootView.findViewById(R.id.fab_email_sms_add);
		
		final CheckBox checkboxEmergencySiren = (CheckBox) rootView.findViewById(R.id.checkbox_emergency_siren);
		final CheckBox checkboxEmergencyText = (CheckBox) rootView.findViewById(R.id.checkbox_emergency_text);
		final CheckBox checkboxEmergencyEmail = (CheckBox) rootView.findViewById(R.id.checkbox_emergency_email);
		final CheckBox checkboxNightSiren = (CheckBox) rootView.findViewById(R.id.checkbox_night_siren);
		final CheckBox checkboxNightText = (CheckBox) rootView.findViewById(R.id.checkbox_night_text);
		final CheckBox checkboxNightEmail = (CheckBox) rootView.findViewById(R.id.checkbox_night_email);
		final CheckBox checkboxAwaySiren = (CheckBox) rootView.findViewById(R.id.checkbox_away_siren);
		final CheckBox checkboxAwayText = (CheckBox) rootView.findViewById(R.id.checkbox_away_text);
		final CheckBox checkboxAwayEmail = (CheckBox) rootView.findViewById(R.id.checkbox_away_email);
		final CheckBox checkboxVacaySiren = (CheckBox) rootView.findViewById(R.id.checkbox_vacay_siren);
		final CheckBox checkboxVacayText = (CheckBox) rootView.findViewById(R.id.checkbox_vacay_text);
		final CheckBox checkboxVacayEmail = (CheckBox) rootView.findViewById(R.id.checkbox_vacay_email);
		
		// Delay inputs for three categories. Each row, with its label, is shown only while at
		// least one of that category's three checkboxes is on.
		final EditText editTextDelayNight = (EditText) rootView.findViewById(R.id.edittext_delay_night);
		final EditText editTextDelayAway = (EditText) rootView.findViewById(R.id.edittext_delay_away);
		final EditText editTextDelayVacay = (EditText) rootView.findViewById(R.id.edittext_delay_vacay);
		
		final LinearLayout layoutDelayNight = (LinearLayout) rootView.findViewById(R.id.layout_delay_night);
		final LinearLayout layoutDelayAway = (LinearLayout) rootView.findViewById(R.id.layout_delay_away);
		final LinearLayout layoutDelayVacay = (LinearLayout) rootView.findViewById(R.id.layout_delay_vacay);
		
		final TextView textviewDelayNight = (TextView) rootView.findViewById(R.id.textview_delay_night);
		final TextView textviewDelayAway = (TextView) rootView.findViewById(R.id.textview_delay_away);
		final TextView textviewDelayVacay = (TextView) rootView.findViewById(R.id.textview_delay_vacay);
		
		final LinearLayout layout_email = (LinearLayout) rootView.findViewById(R.id.layout_email);
		final LinearLayout layout_sms = (LinearLayout) rootView.findViewById(R.id.layout_sms);
		
		final LinearLayout notifications_buttonbar = (LinearLayout) rootView.findViewById(R.id.notifications_buttonbar);
		
		// Tapping a row stores its ContactAddress in selectedAddress before opening the menu, so
		// the menu and any later edit or delete act on that row.
		listViewEmail = (ListView) rootView.findViewById(R.id.listviewEmail);
		listViewEmail.setDividerHeight(2);
		listViewEmail.setClickable(true);
		listViewEmail.setFocusable(false);
		listViewEmail.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {	        	
	        	selectedAddress = (ContactAddress)listViewEmail.getItemAtPosition(position);
	        			        	
	        	showEmailMenuDialog();
	        }
	    });
		
		// Same setup as the email list, but the menu it opens leads to the SMS edit dialog.
		listViewSMS = (ListView) rootView.findViewById(R.id.listviewSMS);
		listViewSMS.setDividerHeight(2);
		listViewSMS.setClickable(true);
		listViewSMS.setFocusable(false);
		listViewSMS.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	        public void onItemClick(AdapterView<?> parent, final View view, final int position, final long id) {	        	
	        	selectedAddress = (ContactAddress)listViewSMS.getItemAtPosition(position);
	        	
	        	showSMSMenuDialog();
	        }
	    });
				
		fab_email_sms_add.setOnClickListener( new View.OnClickListener() {			
			@Override
			public void onClick(View view) {
				// Position 0 is the Email sub-tab and 1 the SMS sub-tab, matching the order of the
				// addTab calls further down. Clearing selectedAddress first makes the dialog open
				// in new-entry mode.
				if (email_sms_tabs.getSelectedTabPosition() == 0) {
					selectedAddress = null;
					showEmailEditDialog();
				}
				if (email_sms_tabs.getSelectedTabPosition() == 1) {
					selectedAddress = null;					
					showSMSEditDialog();
				}
			}
		});

		// The tabs are added before the listener is attached, so the automatic selection of the
		// first added tab does not run the listener.
		layout.setTabTextColors(Color.WHITE, Color.YELLOW);
		layout.addTab(layout.newTab().setText("Default Alerts"));
		layout.addTab(layout.newTab().setText("Email/SMS"));

		layout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(final TabLayout.Tab tab) {			
				// Panels are chosen by comparing the tab label, so a label changed in addTab must
				// be changed here too. This side shows the type tabs and the Save bar and hides
				// the add button.
				if (tab.getText().equals("Default Alerts")) {
					notification_types_tabs.setVisibility(View.VISIBLE);
					
					layout_default_notifications.setVisibility(View.VISIBLE);
					layout_email_sms.setVisibility(View.GONE);
										
					notifications_buttonbar.setVisibility(View.VISIBLE);
					
					fab_email_sms_add.setVisibility(View.GONE);
				}
				
				// The contact list is fetched again in retrieve mode each time this tab becomes
				// selected. Tapping it while it is already shown goes to onTabReselected, which
				// does nothing, so no refetch happens.
				if (tab.getText().equals("Email/SMS")) {				
					notification_types_tabs.setVisibility(View.GONE);
					
					layout_default_notifications.setVisibility(View.GONE);
					layout_email_sms.setVisibility(View.VISIBLE);
										
					notifications_buttonbar.setVisibility(View.GONE);
					
					fab_email_sms_add.setVisibility(View.VISIBLE);
					
					new ContactAddressTask(fragment, ContactAddressTask.MODE_RETRIEVE).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
				}
			}

			@Override
			public void onTabUnselected(final TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(final TabLayout.Tab tab) {
			}
		});
		
		// Four sub-tabs, one per alert category. Emergency has no delay field, unlike the other
		// three.
		notification_types_tabs.setTabTextColors(Color.BLACK, Color.rgb(152, 0, 0));
		notification_types_tabs.addTab(notification_types_tabs.newTab().setText("Emergency"));
		notification_types_tabs.addTab(notification_types_tabs.newTab().setText("Night"));
		notification_types_tabs.addTab(notification_types_tabs.newTab().setText("Away"));
		notification_types_tabs.addTab(notification_types_tabs.newTab().setText("Vacation"));

		notification_types_tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(final TabLayout.Tab tab) {			
				// Every category panel is hidden first and then only the one matching the label is
				// shown, so exactly one is visible after a match.
				layout_notifications_emergency.setVisibility(View.GONE);
				layout_notifications_night.setVisibility(View.GONE);
				layout_notifications_away.setVisibility(View.GONE);
				layout_notifications_vacay.setVisibility(View.GONE);
				
				if (tab.getText().equals("Emergency")) {
					layout_notifications_emergency.setVisibility(View.VISIBLE);
				}
				
				if (tab.getText().equals("Night")) {				
					layout_notifications_night.setVisibility(View.VISIBLE);
				}
				
				if (tab.getText().equals("Away")) {				
					layout_notifications_away.setVisibility(View.VISIBLE);
				}
				
				if (tab.getText().equals("Vacation")) {				
					layout_notifications_vacay.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onTabUnselected(final TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(final TabLayout.Tab tab) {
			}
		});
		
		// Runs after the checkbox has toggled, so isChecked already reflects the new state.
		// Example: with Night siren on and text and email off, unchecking siren leaves all three
		// off and hides the delay row and its label. Checking any one of them shows both again.
		View.OnClickListener delayNightClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutDelayNight.setVisibility((!checkboxNightSiren.isChecked() && !checkboxNightText.isChecked() && !checkboxNightEmail.isChecked() ? View.GONE : View.VISIBLE));
				// The label copies the row's visibility so the two always agree.
				textviewDelayNight.setVisibility(layoutDelayNight.getVisibility());
			}
		};
		
		View.OnClickListener delayAwayClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutDelayAway.setVisibility((!checkboxAwaySiren.isChecked() && !checkboxAwayText.isChecked() && !checkboxAwayEmail.isChecked() ? View.GONE : View.VISIBLE));
				textviewDelayAway.setVisibility(layoutDelayAway.getVisibility());
			}
		};
		
		View.OnClickListener delayVacayClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutDelayVacay.setVisibility((!checkboxVacaySiren.isChecked() && !checkboxVacayText.isChecked() && !checkboxVacayEmail.isChecked() ? View.GONE : View.VISIBLE));
				textviewDelayVacay.setVisibility(layoutDelayVacay.getVisibility());
			}
		};
		
		// Each category's three checkboxes share one listener. The Emergency checkboxes get none
		// because that category has no delay.
		checkboxNightSiren.setOnClickListener(delayNightClickListener);
		checkboxNightText.setOnClickListener(delayNightClickListener);
		checkboxNightEmail.setOnClickListener(delayNightClickListener);
		checkboxAwaySiren.setOnClickListener(delayAwayClickListener);
		checkboxAwayText.setOnClickListener(delayAwayClickListener);
		checkboxAwayEmail.setOnClickListener(delayAwayClickListener);
		checkboxVacaySiren.setOnClickListener(delayVacayClickListener);
		checkboxVacayText.setOnClickListener(delayVacayClickListener);
		checkboxVacayEmail.setOnClickListener(delayVacayClickListener);
		
		// Delays start at 0. processNotificationSettings replaces only the delay of a category
		// that has a box checked.
		editTextDelayNight.setText("0");
		editTextDelayAway.setText("0");
		editTextDelayVacay.setText("0");
		
		((Button)rootView.findViewById(R.id.notifications_save)).setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				// Builds the setting entirely from the current widgets, and overrideNotifications
				// is always sent as false. The Emergency checkboxes feed the WhenDisarmed fields.
				SensorNotificationSetting sensorNotificationSetting = new SensorNotificationSetting(null);
				
				sensorNotificationSetting.setOverrideNotifications(false);
				sensorNotificationSetting.setSirenWhenDisarmed(checkboxEmergencySiren.isChecked());
				sensorNotificationSetting.setSirenWhenNight(checkboxNightSiren.isChecked());
				sensorNotificationSetting.setSirenWhenAway(checkboxAwaySiren.isChecked());
				sensorNotificationSetting.setSirenWhenVacay(checkboxVacaySiren.isChecked());
				
				sensorNotificationSetting.setSmsWhenDisarmed(checkboxEmergencyText.isChecked());
				sensorNotificationSetting.setSmsWhenNight(checkboxNightText.isChecked());
				sensorNotificationSetting.setSmsWhenAway(checkboxAwayText.isChecked());
				sensorNotificationSetting.setSmsWhenVacay(checkboxVacayText.isChecked());
				
				sensorNotificationSetting.setEmailWhenDisarmed(checkboxEmergencyEmail.isChecked());
				sensorNotificationSetting.setEmailWhenNight(checkboxNightEmail.isChecked());
				sensorNotificationSetting.setEmailWhenAway(checkboxAwayEmail.isChecked());
				sensorNotificationSetting.setEmailWhenVacay(checkboxVacayEmail.isChecked());
				
				// A blank or all-space field becomes 0; otherwise the text is parsed, so "15"
				// gives 15.
				sensorNotificationSetting.setNightDelay(editTextDelayNight.getText().toString().trim().length() > 0 ? Integer.parseInt(editTextDelayNight.getText().toString()) : 0);
				sensorNotificationSetting.setAwayDelay(editTextDelayAway.getText().toString().trim().length() > 0 ? Integer.parseInt(editTextDelayAway.getText().toString()) : 0);
				sensorNotificationSetting.setVacayDelay(editTextDelayVacay.getText().toString().trim().length() > 0 ? Integer.parseInt(editTextDelayVacay.getText().toString()) : 0);
				
				// This constructor form carries the setting to save; the one-argument form at the
				// end of onCreateView loads settings instead.
				new SensorNotificationTask(fragment, sensorNotificationSetting).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			}
		});
				
		// Email and SMS sub-tabs; their order sets the positions the add button checks.
		email_sms_tabs.setTabTextColors(Color.BLACK, Color.rgb(152, 0, 0));
		email_sms_tabs.addTab(email_sms_tabs.newTab().setText("Email"));
		email_sms_tabs.addTab(email_sms_tabs.newTab().setText("SMS"));

		email_sms_tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(final TabLayout.Tab tab) {			
				// Both contact panels are hidden first, then only the one whose label matches is
				// shown.
				layout_email.setVisibility(View.GONE);
				layout_sms.setVisibility(View.GONE);
				
				if (tab.getText().equals("Email")) {				
					layout_email.setVisibility(View.VISIBLE);
				}
				
				if (tab.getText().equals("SMS")) {				
					layout_sms.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onTabUnselected(final TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(final TabLayout.Tab tab) {
			}
		});
        
		// Loading starts as the last step, after every view and listener exists, so the views are
		// in place for processNotificationSettings.
		new SensorNotificationTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		// Keeps this fragment instance across configuration changes such as rotation, so fields
		// like selectedAddress survive while the view is rebuilt.
		setRetainInstance(true);
		return rootView;
	}

	@Override
	public void onViewCreated(final View view, final Bundle savedInstanceState) {

	}
	
	/**
	 * Only shows a toast; the checkboxes already hold the values that were sent.
	 */
	public void notificationSaveComplete() {
		Toast.makeText(getActivity(), "Default notifications successfully saved.", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Copies a loaded setting into the twelve checkboxes, looking up each view again by ID rather
	 * than reusing the locals from onCreateView. It does nothing if the view is not built yet or
	 * the setting is null.
	 */
	public void processNotificationSettings(SensorNotificationSetting sensorNotificationSetting) {
		if (rootView != null) {
			if (sensorNotificationSetting != null) {
				((CheckBox)rootView.findViewById(R.id.checkbox_emergency_siren)).setChecked(sensorNotificationSetting.isSirenWhenDisarmed());
				((CheckBox)rootView.findViewById(R.id.checkbox_emergency_text)).setChecked(sensorNotificationSetting.isSmsWhenDisarmed());
				((CheckBox)rootView.findViewById(R.id.checkbox_emergency_email)).setChecked(sensorNotificationSetting.isEmailWhenDisarmed());
				((CheckBox)rootView.findViewById(R.id.checkbox_night_siren)).setChecked(sensorNotificationSetting.isSirenWhenNight());
				((CheckBox)rootView.findViewById(R.id.checkbox_night_text)).setChecked(sensorNotificationSetting.isSmsWhenNight());
				((CheckBox)rootView.findViewById(R.id.checkbox_night_email)).setChecked(sensorNotificationSetting.isEmailWhenNight());
				((CheckBox)rootView.findViewById(R.id.checkbox_away_siren)).setChecked(sensorNotificationSetting.isSirenWhenAway());
				((CheckBox)rootView.findViewById(R.id.checkbox_away_text)).setChecked(sensorNotificationSetting.isSmsWhenAway());
				((CheckBox)rootView.findViewById(R.id.checkbox_away_email)).setChecked(sensorNotificationSetting.isEmailWhenAway());
				((CheckBox)rootView.findViewById(R.id.checkbox_vacay_siren)).setChecked(sensorNotificationSetting.isSirenWhenVacay());
				((CheckBox)rootView.findViewById(R.id.checkbox_vacay_text)).setChecked(sensorNotificationSetting.isSmsWhenVacay());
				((CheckBox)rootView.findViewById(R.id.checkbox_vacay_email)).setChecked(sensorNotificationSetting.isEmailWhenVacay());
				
				// setChecked does not fire the click listeners, so the delay rows are shown here
				// directly. This code only shows a row and fills its value. A category with all
				// boxes off keeps its row as it was, and its field keeps its current text, which
				// is 0 at first.
				if (((CheckBox)rootView.findViewById(R.id.checkbox_night_siren)).isChecked() || ((CheckBox)rootView.findViewById(R.id.checkbox_night_text)).isChecked() || ((CheckBox)rootView.findViewById(R.id.checkbox_night_email)).isChecked()) {
					((TextView)rootView.findViewById(R.id.textview_delay_night)).setVisibility(View.VISIBLE);
					((LinearLayout)rootView.findViewById(R.id.layout_delay_night)).setVisibility(View.VISIBLE);
					((EditText)rootView.findViewById(R.id.edittext_delay_night)).setText(Integer.toString(sensorNotificationSetting.getNightDelay()));
				}
	
				if (((CheckBox)rootView.findViewById(R.id.checkbox_away_siren)).isChecked() || ((CheckBox)rootView.findViewById(R.id.checkbox_away_text)).isChecked() || ((CheckBox)rootView.findViewById(R.id.checkbox_away_email)).isChecked()) {
					((TextView)rootView.findViewById(R.id.textview_delay_away)).setVisibility(View.VISIBLE);
					((LinearLayout)rootView.findViewById(R.id.layout_delay_away)).setVisibility(View.VISIBLE);
					((EditText)rootView.findViewById(R.id.edittext_delay_away)).setText(Integer.toString(sensorNotificationSetting.getAwayDelay()));
				}
				
				if (((CheckBox)rootView.findViewById(R.id.checkbox_vacay_siren)).isChecked() || ((CheckBox)rootView.findViewById(R.id.checkbox_vacay_text)).isChecked() || ((CheckBox)rootView.findViewById(R.id.checkbox_vacay_email)).isChecked()) {
					((TextView)rootView.findViewById(R.id.textview_delay_vacay)).setVisibility(View.VISIBLE);
					((LinearLayout)rootView.findViewById(R.id.layout_delay_vacay)).setVisibility(View.VISIBLE);
					((EditText)rootView.findViewById(R.id.edittext_delay_vacay)).setText(Integer.toString(sensorNotificationSetting.getVacayDelay()));
				}
			}
		}
	}
	
	/**
	 * The list is chosen by the provider ID of selectedAddress: -1 means email, and any other
	 * value means SMS. The entry is removed by its notification ID, then the confirm dialog passed
	 * in is closed. selectedAddress must still be the contact that was deleted.
	 */
	public void removeAddressComplete(AlertDialog dialog) {
		if (selectedAddress.getProviderID() == -1) {
			((EmailAddressAdapter)listViewEmail.getAdapter()).removeAddress(selectedAddress.getNotificationID());
			Toast.makeText(getActivity(), "Email address successfully removed.", Toast.LENGTH_LONG).show();
		} else {
			((SMSAddressAdapter)listViewSMS.getAdapter()).removeAddress(selectedAddress.getNotificationID());
			Toast.makeText(getActivity(), "SMS Number successfully removed.", Toast.LENGTH_LONG).show();
		}
		
		dialog.dismiss();
	}
	
	/**
	 * A providerID of -1 goes to the email adapter and any other value to the SMS adapter. When
	 * editing, the existing ID from selectedAddress is used; for a new entry selectedAddress is
	 * null and the notificationID passed in is used. Example: adding an SMS contact with provider
	 * 11 gives updateAddress the new ID, the address and 11.
	 */
	public void saveAddressComplete (String notificationID, String address, int providerID, AlertDialog dialog) {
		if (providerID == -1) {
			((EmailAddressAdapter)listViewEmail.getAdapter()).updateAddress((selectedAddress != null) ? selectedAddress.getNotificationID() : notificationID, address);
		} else {
			((SMSAddressAdapter)listViewSMS.getAdapter()).updateAddress((selectedAddress != null) ? selectedAddress.getNotificationID() : notificationID, address, providerID);						
		}
		
		dialog.dismiss();
		
		Toast.makeText(getActivity(), "Address successfully updated.", Toast.LENGTH_LONG).show();
	}
	
	/**
	 * The confirmation cannot be closed by back or an outside tap, so only its two buttons close
	 * it. The menu it came from is dismissed right after this dialog is shown, so Cancel returns
	 * to the list, not to the menu.
	 */
	private void showConfirmDeleteDialog(AlertDialog parentDialog) {
		
		final LayoutInflater factory = getActivity().getLayoutInflater();
		final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		
		final View view = factory.inflate(R.layout.contact_address_remove_dialog, null);
		
		builder.setTitle("Remove " + ((selectedAddress.getProviderID() != -1) ? "SMS Address" : "Email Address"));
		builder.setCancelable(false);
		builder.setView(view);
		
		final AlertDialog dialog = builder.create();		
		
		final Button buttonCancel = (Button)view.findViewById(R.id.btn_contact_address_remove_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		final Button buttonOk = (Button)view.findViewById(R.id.btn_contact_address_remove_ok);
		buttonOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The confirm dialog is passed to the task so removeAddressComplete can close it
				// later; this button leaves it open.
				new ContactAddressTask(fragment, ContactAddressTask.MODE_REMOVE, selectedAddress, dialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
			}
		});
		
		dialog.show();
		
		parentDialog.dismiss();
	}
	
	/**
	 * Menu for one email contact, titled with its address. Edit opens the editor while
	 * selectedAddress is still set, so it opens in edit mode, and then closes the menu. Remove
	 * passes the menu to the confirm dialog, which closes it.
	 */
	private void showEmailMenuDialog() {
		
		final LayoutInflater factory = getActivity().getLayoutInflater();
		final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		
		final View view = factory.inflate(R.layout.notification_menu_dialog, null);
		
		builder.setTitle(selectedAddress.getAddress());
		builder.setCancelable(false);
		builder.setView(view);
		
		final AlertDialog dialog = builder.create();
		
		final TextView textViewEdit = (TextView)view.findViewById(R.id.dialog_textview_notification_edit);
		textViewEdit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				showEmailEditDialog();
				
				dialog.dismiss();
			}
		});
		
		final TextView textViewRemove = (TextView)view.findViewById(R.id.dialog_textview_notification_remove);
		textViewRemove.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				showConfirmDeleteDialog(dialog);			
			}
		});
		
		final Button buttonCancel = (Button)view.findViewById(R.id.btn_notificationmenu_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Serves both adding and editing. A null selectedAddress gives the New title and an empty box;
	 * otherwise the box starts with the current address.
	 */
	private void showEmailEditDialog() {
		
		final LayoutInflater factory = getActivity().getLayoutInflater();
		final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		
		final View view = factory.inflate(R.layout.notification_email_edit_dialog, null);
		
		builder.setTitle((selectedAddress == null) ? "New Email Address" : "Edit Email Address");
		builder.setCancelable(false);
		builder.setView(view);
		
		final AlertDialog dialog = builder.create();
		
		final EditText textBoxEmail = (EditText)view.findViewById(R.id.dialog_txt_editemail);
		textBoxEmail.setText((selectedAddress == null) ? "" : selectedAddress.getAddress());
		
		final Button buttonCancel = (Button)view.findViewById(R.id.btn_editemail_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		final Button buttonSave = (Button)view.findViewById(R.id.btn_editemail_save);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Utilities utils = new Utilities();
				
				// Only a non-empty address that passes the Utilities check is sent, and the
				// provider ID -1 marks it as email. This handler does not close the dialog, so
				// after the alert the entry can be corrected in place.
				if(textBoxEmail.getText().toString().length() > 0 && utils.isValidEmailAddress(textBoxEmail.getText().toString())) {						
					new ContactAddressTask(fragment, ContactAddressTask.MODE_EDIT, selectedAddress, textBoxEmail.getText().toString(), -1, dialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);					
				} else {
					utils.alert(fragment.getActivity(), "Invalid email address entered.");
				}
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Same menu layout as the email one; only the Edit action differs, opening the SMS editor.
	 */
	private void showSMSMenuDialog() {
		
		final LayoutInflater factory = getActivity().getLayoutInflater();
		final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		
		final View view = factory.inflate(R.layout.notification_menu_dialog, null);
		
		builder.setTitle(selectedAddress.getAddress());
		builder.setCancelable(false);
		builder.setView(view);
		
		final AlertDialog dialog = builder.create();
		
		final TextView textViewEdit = (TextView)view.findViewById(R.id.dialog_textview_notification_edit);
		textViewEdit.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				showSMSEditDialog();
				
				dialog.dismiss();
			}
		});
		
		final TextView textViewRemove = (TextView)view.findViewById(R.id.dialog_textview_notification_remove);
		textViewRemove.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {				
				showConfirmDeleteDialog(dialog);			
			}
		});
		
		final Button buttonCancel = (Button)view.findViewById(R.id.btn_notificationmenu_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Serves both adding and editing, like the email editor, and also lets the user choose a
	 * provider from a spinner.
	 */
	private void showSMSEditDialog() {
		
		final LayoutInflater factory = getActivity().getLayoutInflater();
		final AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
		
		final View view = factory.inflate(R.layout.notification_sms_edit_dialog, null);
		
		builder.setTitle((selectedAddress == null) ? "New SMS Number" : "Edit SMS Number");
		builder.setCancelable(false);
		builder.setView(view);
		
		final AlertDialog dialog = builder.create();
		
		final EditText textBoxSMS = (EditText)view.findViewById(R.id.dialog_txt_editsms);
		// Formatting characters are stripped so the box holds only the digits, for example "(12)
		// 3-4" becomes "1234".
		textBoxSMS.setText( (selectedAddress == null) ? "" : selectedAddress.getAddress().replace("(", "").replace(")", "").replace("-", "").replace(" ", "").trim() );
		
		// Display order of the providers. The ID sent with a number is assigned later by matching
		// the label, not by this position.
		final ArrayList<String> providers = new ArrayList<String>();
		providers.add("Alltel");
		providers.add("AT&T Wireless");
		providers.add("AT&T Mobility");
		providers.add("Boost Mobile");
		providers.add("Cricket");
		providers.add("Metro PCS");
		providers.add("Sprint PCS");
		providers.add("Sprint (Nextel)");
		providers.add("Straight Talk");
		providers.add("T-Mobile");
		providers.add("U.S. Cellular");
		providers.add("Verizon Wireless");
		providers.add("Virgin Mobile");

		final Spinner drpdwn_sms_provider = (Spinner) view.findViewById(R.id.drpdwn_sms_provider);
		final ArrayAdapter<String> providers_adapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, providers);
		providers_adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		
		drpdwn_sms_provider.setAdapter(providers_adapter);
		
		// Preselects the entry whose label equals the stored provider name. With no match, or for
		// a new number, the spinner keeps its first entry.
		if (selectedAddress != null) {
			for (int i = 0; i < providers_adapter.getCount(); i++) {
				if (providers_adapter.getItem(i).equals(selectedAddress.getProviderName())) {
					drpdwn_sms_provider.setSelection(i);
					break;
				}
			}
		}
		
		final Button buttonCancel = (Button)view.findViewById(R.id.btn_editsms_cancel);
		buttonCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		
		final Button buttonSave = (Button)view.findViewById(R.id.btn_editsms_save);
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
				Utilities utils = new Utilities();
				
				if(textBoxSMS.getText().toString().length() > 0 && utils.isValidSmsNumber(textBoxSMS.getText().toString())) {
					// -1 means no label matched. Each label maps to a fixed ID that does not
					// follow list order: list position 0 gives 1, position 11 gives 2 and position
					// 1 gives 3. The labels compared here must stay identical to those added
					// above.
					int providerID = -1;
					
					if(drpdwn_sms_provider.getSelectedItem().toString().equals("Alltel")) {
						providerID = 1;
					}
							
					if(drpdwn_sms_provider.getSelectedItem().toString().equals("Verizon Wireless")) {
						providerID = 2;
					}
					
					if(drpdwn_sms_provider.getSelectedItem().toString().equals("AT&T Wireless")) {
						providerID = 3;
					}
					
					if(drpdwn_sms_provider.getSelectedItem().toString().equals("AT&T Mobility")) {
						providerID = 4;
					}
					
					if(drpdwn_sms_provider.getSelectedItem().toString().equals("Boost Mobile")) {
						providerID = 5;
					}
					
					if(drpdwn_sms_provider.getSelectedItem().toString().equals("Cricket")) {
						providerID = 6;
					}
					
					if(drpdwn_sms_provider.getSelectedItem().toString().equals("Metro PCS")) {
						providerID = 7;
					}
					
					if(drpdwn_sms_provider.getSelectedItem().toString().equals("Sprint PCS")) {
						providerID = 8;
					}
					
					if(drpdwn_sms_provider.getSelectedItem().toString().equals("Sprint (Nextel)")) {
						providerID = 9;
					}
					
					if(drpdwn_sms_provider.getSelectedItem().toString().equals("Straight Talk")) {
						providerID = 10;
					}
					
					if(drpdwn_sms_provider.getSelectedItem().toString().equals("T-Mobile")) {
						providerID = 11;
					}
					
					if(drpdwn_sms_provider.getSelectedItem().toString().equals("U.S. Cellular")) {
						providerID = 12;
					}
					
					if(drpdwn_sms_provider.getSelectedItem().toString().equals("Virgin Mobile")) {
						providerID = 13;
					}
					
					// The alert appears only when the selected label matches none of the
					// comparisons. Otherwise the number, the ID and the still-open dialog go to
					// the edit task.
					if (providerID == -1) {
						utils.alert(fragment.getActivity(), "Please select a service provider.");
					} else {
						new ContactAddressTask(fragment, ContactAddressTask.MODE_EDIT, selectedAddress, textBoxSMS.getText().toString(), providerID, dialog).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
					}					
				} else {
					utils.alert(fragment.getActivity(), "Invalid SMS number entered.");
				}
			}
		});
		
		dialog.show();
	}
	
	/**
	 * Rebuilds both contact lists from one string. Entries are separated by ";" and each holds an
	 * ID, an address and a provider ID separated by "~". Blank entries, and entries without
	 * exactly three parts, are skipped. A third part of -1 puts the entry in the email list
	 * without setting its provider ID; any other value is parsed as an int and the entry goes to
	 * the SMS list. Example: "a~x~-1;b~y~4;" gives one email entry and one SMS entry with provider
	 * 4, and the empty tail is ignored.
	 */
	public void updateEmailList(String addresses) {
		ArrayList<ContactAddress> emailList = new ArrayList<ContactAddress>();
		ArrayList<ContactAddress> smsList = new ArrayList<ContactAddress>();
		
		String[] addressParts = addresses.split(";");
		
		for (String address : addressParts) {
			if (address.trim().length() > 0) {
				String[] parts = address.split("~");
				
				if (parts.length == 3) {
					ContactAddress contactAddress = new ContactAddress();
					contactAddress.setNotificationID(parts[0].trim());
					contactAddress.setAddress(parts[1].trim());
					
					if (parts[2].trim().equals("-1")) {
						emailList.add(contactAddress);
					} else {
						contactAddress.setProviderID(Integer.parseInt(parts[2].trim()));
						
						smsList.add(contactAddress);
					}
				}
			}
		}
		
		// A new adapter replaces the old one on each call, so entries do not pile up across
		// reloads. The casts in the completion callbacks depend on these adapter types.
		EmailAddressAdapter emailAddressAdapter = new EmailAddressAdapter(fragment, emailList);
		listViewEmail.setAdapter(emailAddressAdapter);
		if (emailAddressAdapter != null) { emailAddressAdapter.notifyDataSetChanged(); }
		
		SMSAddressAdapter smsAddressAdapter = new SMSAddressAdapter(fragment, smsList);
		listViewSMS.setAdapter(smsAddressAdapter);
		if (smsAddressAdapter != null) { smsAddressAdapter.notifyDataSetChanged(); }		
	}
}
