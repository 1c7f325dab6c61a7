/*
 * Shows a screen of checkboxes that choose, for each weather alert code, whether it triggers a
 * siren, an SMS or an email. It loads and saves those choices through background tasks. A load can
 * start on view creation, on pull-to-refresh or from the refresh menu item. saveAlerts packs the
 * checked boxes into one string, and updateAlerts reads a string of the same shape back into the
 * boxes. A record looks like "CODE:s,m,e", records end with "~", and each checkbox is looked up by
 * a resource name built from the lowercased code and the channel.
 */
package com.syledex.content;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.syledex.R;
import com.syledex.tasks.WeatherAlertRetrieveTask;
import com.syledex.tasks.WeatherAlertSaveTask;

import java.util.Locale;

public class WeatherAlertSettingFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

	/**
	 * Holds this instance so the listeners and the task constructors can pass the fragment; set in
	 * onCreateView.
	 */
	private WeatherAlertSettingFragment fragment;
	/**
	 * Used by getCheckBox to resolve checkbox ids by name, so it must be set before any save or
	 * update.
	 */
	private String packageName;
	private View rootView = null;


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
	public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
		((AppCompatActivity) getActivity()).getSupportActionBar().show();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// Inflate the layout for this fragment
		rootView = inflater.inflate(R.layout.weather_alert_settings, container, false);
		setHasOptionsMenu(true);
		// Set before the retrieve task starts below, because that task is constructed with this
		// field.
		fragment = this;
		getActivity().setTitle("Weather Alerts");
		packageName = fragment.getActivity().getPackageName();

		// Setup refresh listener which triggers new data loading
		SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
		swipeContainer.setOnRefreshListener(this);
		
		Button btnCancel = (Button) rootView.findViewById(R.id.btn_weather_cancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStackImmediate();
			}
		});

        Button btnSave = (Button) rootView.findViewById(R.id.btn_weather_save);
        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                saveAlerts();
            }
        });

        final LinearLayout view_buttonBar = (LinearLayout) rootView.findViewById(R.id.view_buttonBar);
        final ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.weather_alert_scrollview);

        // Allows a swipe refresh only when the scroll view is at its top, so a downward drag in
        // the middle of the list scrolls instead of reloading.
        scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                SwipeRefreshLayout swipeContainer = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
                swipeContainer.setEnabled(scrollView.getScrollY() == 0);
            }
        });

        // Posted so it runs after layout, when the button bar has a real height; the bottom
        // padding equal to that height lets the last rows scroll above the bar.
        scrollView.post(new Runnable() {

            @Override
            public void run() {
                scrollView.setPadding(scrollView.getPaddingLeft(), scrollView.getPaddingTop(), scrollView.getPaddingRight(), view_buttonBar.getHeight());
            }
        });

		new WeatherAlertRetrieveTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

		// Keeps this fragment instance across configuration changes instead of recreating it.
		setRetainInstance(true);
		return rootView;
	}

	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
	  }

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.weather_alert_settings, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.weather_settings_refresh) {
			new WeatherAlertRetrieveTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRefresh() {
		new WeatherAlertRetrieveTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	public void popBack() {
		getActivity().getSupportFragmentManager().popBackStackImmediate();
	}

	/**
	 * Maps a name such as "weather_tor_sms" to its view id at runtime, so the code list alone
	 * decides which boxes are read or set.
	 */
	private CheckBox getCheckBox(String namedId) {
		return (CheckBox) rootView.findViewById(getResources().getIdentifier(namedId, "id", packageName));
	}

	/**
	 * Adds a record only for codes with at least one box checked, so unchecked codes are absent
	 * rather than sent as "0,0,0". For example, AVA with siren and email checked adds
	 * "AVA:1,0,1~". If nothing is checked, an empty string is saved.
	 */
	private void saveAlerts() {
    	// Each code here needs a matching siren, SMS and email checkbox in the layout.
    	String alertCodes = "AVA,AVW,BZW,EQW,EVI,FFA,FFW,FLA,FLW,FRW,FSW,FZW,HUA,HUW,HWA,HWW,LAE,LEW,NUW,RHW,RWT,SVA,SVR,TOA,TOR,TRA,TRW,TSA,TSW,VOW,WSA,WSW";
    	String alertOut = "";
    	String[] codes = alertCodes.split(",");
    	for (String code : codes) {
    		CheckBox cbSiren = getCheckBox("weather_"+code.toLowerCase(Locale.ENGLISH)+ "_siren");
    		CheckBox cbSMS   = getCheckBox("weather_"+code.toLowerCase(Locale.ENGLISH)+ "_sms");
    		CheckBox cbEmail = getCheckBox("weather_"+code.toLowerCase(Locale.ENGLISH)+ "_email");
    		if (cbSiren.isChecked() || cbSMS.isChecked() || cbEmail.isChecked())
    			alertOut += code + ":" + (cbSiren.isChecked()?"1":"0") + "," + (cbSMS.isChecked()?"1":"0") + "," + (cbEmail.isChecked()?"1":"0") + "~";
    	}
    	new WeatherAlertSaveTask(fragment, alertOut).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

	public void saveComplete() {
		Toast.makeText(getActivity(), "Weather Settings Successfully Saved", Toast.LENGTH_LONG).show();
		getActivity().getSupportFragmentManager().popBackStackImmediate();
	}

	/**
	 * rootView is null until onCreateView runs, so the guard skips the call before then.
	 */
	public void stopRefreshing() {
		if (rootView != null)
			((SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container)).setRefreshing(false);
	}

	/**
	 * Does nothing unless the text contains "~", and blank pieces are skipped. For example,
	 * "TOR:1,1,0\r" gives the code "tor" and the items ["1","1","0"], so siren and SMS are checked
	 * and email is cleared. Codes missing from the result keep their current state.
	 */
	public void updateAlerts(String result) {
		if (result.contains("~")) {
			String[] alerts = result.split("~");
			for (String alert: alerts) {
				if (alert.trim().length() > 0) {
					// Takes the code from the first three characters, so each record must start
					// with a three-letter code.
					String code = alert.substring(0, 3).toLowerCase(Locale.ENGLISH);
					// Removes the "CODE:" prefix and any carriage returns, leaving only the
					// comma-separated flags.
					alert = alert.replace(code.toUpperCase(Locale.ENGLISH)+":", "").replace("\r", "");
					String[] items = alert.split(",");
					boolean siren = items[0].equals("1");
					boolean sms = items[1].equals("1");
					boolean email = items[2].equals("1");
					CheckBox cbSiren = getCheckBox("weather_"+code+ "_siren");
					CheckBox cbSMS   = getCheckBox("weather_"+code+ "_sms");
					CheckBox cbEmail = getCheckBox("weather_"+code+ "_email");
					cbSiren.setChecked(siren);
					cbSMS.setChecked(sms);
					cbEmail.setChecked(email);
				}
			}
		}
	}

}
