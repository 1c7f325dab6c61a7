/*
 * Shows the weather radio's status and lets the user scan, switch the radio on or off, and mute
 * it. While the fragment is resumed, a Timer starts an NwsStatusTask every two seconds. That task
 * is handed the status views, the buttons and the current progress dialog. Pausing cancels the
 * timer and dismisses the dialog, and resuming starts a fresh cycle through beginThread. The
 * options menu can restart polling or switch to the alert settings screen; both cancel the timer
 * first.
 */
package com.syledex.content;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.tasks.NwsMuteTask;
import com.syledex.tasks.NwsOnOffTask;
import com.syledex.tasks.NwsScanTask;
import com.syledex.tasks.NwsStatusTask;

import java.util.Timer;
import java.util.TimerTask;

public class WeatherFragment extends Fragment {

	/**
	 * Set in onCreate so the click listeners and the timer task can pass this fragment to the
	 * tasks.
	 */
	private WeatherFragment fragment;
	private TextView textViewRadioStatus,textViewSameAlert,textViewFrequency,textViewRssi,textViewSnr, textViewAlerts;
	private ImageView imageSystemStatus,imageNwsAlerts;
	private Button btnRadioScan,btnRadioToggle,btnRadioMute;
	private LinearLayout view_buttonBar;
	private ListView listViewAlerts;

	/**
	 * Null means no polling is running; beginThread only creates a timer when this is null, so
	 * callers cancel and null it first to restart.
	 */
	private Timer timer;
	private ProgressDialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragment = this;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((AppCompatActivity) getActivity()).getSupportActionBar().show();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		getActivity().setTitle("Weather Alerts");

		View rootView = inflater.inflate(R.layout.weather_home, container, false);

		setHasOptionsMenu(true);
        // Keeps this fragment instance across configuration changes instead of recreating it.
        setRetainInstance(true);

		textViewRadioStatus = (TextView) rootView.findViewById(R.id.textViewRadioStatus);
		imageSystemStatus = (ImageView) rootView.findViewById(R.id.imageSystemStatus);
		textViewSameAlert = (TextView) rootView.findViewById(R.id.textViewSameAlert);
		textViewFrequency = (TextView) rootView.findViewById(R.id.textViewFrequency);
		textViewRssi = (TextView) rootView.findViewById(R.id.textViewRssi);
		textViewSnr = (TextView) rootView.findViewById(R.id.textViewSnr);
		listViewAlerts = (ListView) rootView.findViewById(R.id.listViewAlerts);
		imageNwsAlerts = (ImageView) rootView.findViewById(R.id.imageNwsAlerts);
		textViewAlerts = (TextView) rootView.findViewById(R.id.textViewAlerts);
		view_buttonBar = (LinearLayout) rootView.findViewById(R.id.view_buttonBar);

		btnRadioScan = (Button) rootView.findViewById(R.id.btnRadioScan);
		btnRadioScan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				new NwsScanTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		btnRadioToggle = (Button) rootView.findViewById(R.id.btnRadioToggle);
		btnRadioToggle.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The button label decides the request: "Turn On" sends 1, and any other label
				// sends 0.
				int setting = 0;
				if (btnRadioToggle.getText().equals("Turn On"))
					setting = 1;
				new NwsOnOffTask(fragment,setting).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

		btnRadioMute = (Button) rootView.findViewById(R.id.btnRadioMute);
		btnRadioMute.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The label "Mute" sends 1, and any other label sends 0.
				int setting = 0;
				if (btnRadioMute.getText().equals("Mute"))
					setting = 1;
				new NwsMuteTask(fragment,setting).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});

        // Posted so it runs after layout, when the button bar has been measured; its height
        // becomes the list's bottom padding.
        listViewAlerts.post(new Runnable() {
            @Override
            public void run() {
                listViewAlerts.setPadding(listViewAlerts.getPaddingLeft(), listViewAlerts.getPaddingTop(), listViewAlerts.getPaddingRight(), view_buttonBar.getHeight());
            }
        });

		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.weather_home, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int id = item.getItemId();
		if (id == R.id.action_refresh) {
			// Cancelled first so beginThread builds a new timer, since it skips creating one while
			// the field is set.
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			beginThread();
			return true;
		}

		if (id == R.id.action_weather_alerts) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
	        // Create new fragment and transaction
			Bundle arguments = new Bundle();
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
	        Fragment newFragment = new WeatherAlertSettingFragment();
	        newFragment.setArguments(arguments);

	        // Uses the detail container when the activity's layout has one, and the main content
	        // frame otherwise. Adding to the back stack lets back or popBack return here.
	        if (getActivity().findViewById(R.id.item_detail_container) != null)
				transaction.replace(R.id.item_detail_container, newFragment);
	        else
	        	transaction.replace(R.id.content_frame, newFragment);

			transaction.addToBackStack(null);
	        transaction.commit();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops polling and drops the dialog while the fragment is not visible; onResume starts
		// both again.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		beginThread();
	}

	/**
	 * Dismisses any earlier dialog and shows a new "Loading..." one. The first status task runs
	 * after 2000 ms and another follows every 2000 ms. Each task gets myPd_ring, the dialog made
	 * by this call, not the field, which onPause may reset to null.
	 */
	public void beginThread() {
		if (progressDialog != null)
			progressDialog.dismiss();
		final ProgressDialog myPd_ring = new ProgressDialog(getActivity());
		progressDialog = myPd_ring;
		myPd_ring.setMessage("Loading...");
		myPd_ring.show();
		if (timer == null) {
			timer = new Timer();
			timer.schedule(new TimerTask(){
	            @Override
	            public void run() {
					// TimerTask.run executes on the Timer's own thread, and each tick hands a new
					// status task to the shared thread pool.
					new NwsStatusTask(fragment,textViewRadioStatus,imageSystemStatus,imageNwsAlerts,textViewSameAlert,
							textViewFrequency,textViewRssi,textViewSnr,listViewAlerts,textViewAlerts,
							btnRadioScan,btnRadioToggle,btnRadioMute,myPd_ring).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }}, 2000, 2000);
		}
	}

}
