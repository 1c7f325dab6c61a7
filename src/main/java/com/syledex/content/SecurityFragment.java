/*
 * Shows the security system's status screen: it inflates a portrait or landscape layout, rebinds
 * its views through setupElements, and lets the user type a PIN of up to 4 digits on a keypad,
 * then arm or disarm, pick a mode, or open the sensor and history screens. Status is read by
 * SecuritySystemTask, which starts once in onResume and on Refresh, then every 2 seconds from a
 * Timer that only updateSystemStatus creates. The timer, isThreadActive, pin and systemMode are
 * shared between the UI callbacks, the timer thread and the tasks, which get this fragment passed
 * in.
 */
package com.syledex.content;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.tasks.ModeUpdateTask;
import com.syledex.tasks.SecurityArmDisarmTask;
import com.syledex.tasks.SecuritySystemTask;
import com.syledex.utilities.Persistence;
import com.syledex.utilities.Utilities;

import java.util.Timer;
import java.util.TimerTask;

public class SecurityFragment extends Fragment
{	
	/**
	 * Polling timer, non-null only between updateSystemStatus and the next cancel; every path that
	 * cancels it also sets it to null so a new one can be created.
	 */
	private Timer timer;
	/**
	 * Holds this fragment for the anonymous listeners and the TimerTask, where plain this would be
	 * the inner object.
	 */
	private SecurityFragment fragment;
	
	private Button btnArmDisarm;
	private ImageView imageViewStatus;
	private TextView textViewStatus, textViewPassword;
	private Button btnKeyPad1, btnKeyPad2, btnKeyPad3;
	private Button btnKeyPad4, btnKeyPad5, btnKeyPad6;
	private Button btnKeyPad7, btnKeyPad8, btnKeyPad9;
	private Button btnKeyPadClear, btnKeyPad0, btnKeyPadBack;
	
	private View rootView = null;
	private boolean isError = false;
	
	/**
	 * Public and only ever cleared in this file; while true, timer ticks skip starting another
	 * status task.
	 */
	public boolean isThreadActive = false;
	/**
	 * Index into the mode dialog's list: 0 Night, 1 Away, 2 Vacation.
	 */
	public int systemMode = 0;
	/**
	 * Digits typed so far, 0 to 4 characters, kept separate from the masked text shown on screen.
	 */
	public String pin = "";
	private int tempSystemMode;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		
		fragment = this;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{		
		ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
		
		actionBar.show();
		
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			rootView = inflater.inflate(R.layout.security_home_portrait, container, false);
		else
			rootView = inflater.inflate(R.layout.security_home_landscape, container, false);
		
		// Retaining the instance keeps the old view fields alive across activity recreation, which
		// setupElements relies on to copy their state into new views.
		setRetainInstance(true);
		setHasOptionsMenu(true);
		setupElements();		
		getActivity().setTitle("System Status");
		
		return rootView;
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) 
	{
		super.onConfigurationChanged(newConfig);
		
		// With attachToRoot set to true, inflate returns the parent, so rootView becomes the
		// fragment's own root view holding the new layout.
		LayoutInflater inflater = LayoutInflater.from(getActivity());
		
		((ViewGroup) getView()).removeAllViewsInLayout();
		
		if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
			rootView = inflater.inflate(R.layout.security_home_portrait, (ViewGroup) getView(), true);
		else
			rootView = inflater.inflate(R.layout.security_home_landscape, (ViewGroup) getView(), true);
		
		LinearLayout containerLayout = (LinearLayout) rootView.findViewById(R.id.security_container);
		
		// Only the top padding is changed, to 0; the other sides keep the values from the layout.
		containerLayout.setPadding(containerLayout.getPaddingLeft(), 0, containerLayout.getPaddingRight(), containerLayout.getPaddingBottom());
		setupElements();
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) 
	{
		inflater.inflate(R.menu.securityhome, menu);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		int id = item.getItemId();
		
		if (id == R.id.action_securityhome_refresh) 
		{
			// Stops polling before the manual refresh so a timer tick can't start a second task
			// alongside it.
			if (timer != null)
			{
				timer.cancel();
				timer = null;
				isThreadActive = false;
			}
			
			new SecuritySystemTask(fragment, btnArmDisarm, textViewStatus, imageViewStatus, btnKeyPad1, btnKeyPad2, btnKeyPad3, btnKeyPad4, btnKeyPad5, btnKeyPad6, btnKeyPad7, btnKeyPad8, btnKeyPad9, btnKeyPad0, btnKeyPadClear, btnKeyPadBack, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			
			return true;
		}
		
		return super.onOptionsItemSelected(item);
	}
	
	@Override
	public void onPause()
	{
		super.onPause();
		
		if (timer != null)
		{
			timer.cancel();
			timer = null;
			isThreadActive = false;
		}
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		
		// Cancels any leftover timer, then runs one status task at once; the repeating timer only
		// starts again later, through updateSystemStatus.
		if (timer != null)
		{
			timer.cancel();
			timer = null;
			isThreadActive = false;
		}
		
		new SecuritySystemTask(fragment, btnArmDisarm, textViewStatus, imageViewStatus, btnKeyPad1, btnKeyPad2, btnKeyPad3, btnKeyPad4, btnKeyPad5, btnKeyPad6, btnKeyPad7, btnKeyPad8, btnKeyPad9, btnKeyPad0, btnKeyPadClear, btnKeyPadBack, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	/**
	 * Unlike the other cancel paths, this clears isThreadActive even when no timer exists.
	 */
	public void cancelTimer()
	{
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		
		isThreadActive = false;
	}
	
	private boolean isNetworkError()
	{
		return isError;
	}
	
	/**
	 * Once set to true, updateSystemStatus stops creating polling timers until it is cleared
	 * again.
	 */
	public void setNetworkError(boolean b)
	{
		isError = b;
	}
	
	/**
	 * Finds every view in the current rootView, carrying state over from the previous views when
	 * they exist. On the first call the fields are null, so views are only looked up. After
	 * re-inflation, the old arm button text, status text and keypad visibility are copied onto the
	 * new views so the screen looks the same.
	 */
	private void setupElements()
	{
		String saved;
		
		if (btnArmDisarm != null)
		{
			saved = btnArmDisarm.getText().toString();			
			btnArmDisarm = (Button) rootView.findViewById(R.id.btnArmDisarm);
			imageViewStatus = (ImageView) rootView.findViewById(R.id.imageViewStatus);
			
			// Background and dot colors are worked out from the saved text alone: "Arm" gives a
			// red button and a green dot, any other text a green button and a red dot.
			if (saved.equals("Arm"))
			{
				btnArmDisarm.setBackgroundResource(R.drawable.button_arm_red);
				imageViewStatus.setImageResource(R.drawable.dot_green);
			}
			else
			{
				btnArmDisarm.setBackgroundResource(R.drawable.button_arm_green);
				imageViewStatus.setImageResource(R.drawable.dot_red);
			}
			
			btnArmDisarm.setText(saved);
		}
		else
		{
			btnArmDisarm = (Button) rootView.findViewById(R.id.btnArmDisarm);
			imageViewStatus = (ImageView) rootView.findViewById(R.id.imageViewStatus);
		}
		
		if (textViewStatus != null)
		{
			saved = textViewStatus.getText().toString();			
			textViewStatus = (TextView) rootView.findViewById(R.id.textViewStatus);
			
			textViewStatus.setText(saved);
		}
		else
			textViewStatus = (TextView) rootView.findViewById(R.id.textViewStatus);
				
		textViewPassword = (TextView) rootView.findViewById(R.id.textViewPassword);		
		
		Button btnSensors = (Button) rootView.findViewById(R.id.btnSecuritySensors);
		Button btnHistory = (Button) rootView.findViewById(R.id.btnSecurityHistory);
		Button btnMode = (Button) rootView.findViewById(R.id.btnSecurityMode);
				
		// Keypad starts hidden on the first setup; later setups use the visibility of the old
		// first key, and all twelve keys take that one value.
		int origVisibilityValue = View.GONE;
		
		if (btnKeyPad1 != null)
		{
			origVisibilityValue = btnKeyPad1.getVisibility();			
			btnKeyPad1 = (Button) rootView.findViewById(R.id.btnKeyPad1);
			btnKeyPad1.setVisibility(origVisibilityValue);
		}
		else
			btnKeyPad1 = (Button) rootView.findViewById(R.id.btnKeyPad1);
		
		btnKeyPad2 = (Button) rootView.findViewById(R.id.btnKeyPad2);
		btnKeyPad3 = (Button) rootView.findViewById(R.id.btnKeyPad3);
		btnKeyPad4 = (Button) rootView.findViewById(R.id.btnKeyPad4);
		btnKeyPad5 = (Button) rootView.findViewById(R.id.btnKeyPad5);
		btnKeyPad6 = (Button) rootView.findViewById(R.id.btnKeyPad6);
		btnKeyPad7 = (Button) rootView.findViewById(R.id.btnKeyPad7);
		btnKeyPad8 = (Button) rootView.findViewById(R.id.btnKeyPad8);
		btnKeyPad9 = (Button) rootView.findViewById(R.id.btnKeyPad9);
		btnKeyPad0 = (Button) rootView.findViewById(R.id.btnKeyPad0);
		btnKeyPadClear = (Button) rootView.findViewById(R.id.btnKeyPadClear);
		btnKeyPadBack = (Button) rootView.findViewById(R.id.btnKeyPadBack);
		
		btnKeyPad2.setVisibility(origVisibilityValue);
		btnKeyPad3.setVisibility(origVisibilityValue);
		btnKeyPad4.setVisibility(origVisibilityValue);
		btnKeyPad5.setVisibility(origVisibilityValue);
		btnKeyPad6.setVisibility(origVisibilityValue);
		btnKeyPad7.setVisibility(origVisibilityValue);
		btnKeyPad8.setVisibility(origVisibilityValue);
		btnKeyPad9.setVisibility(origVisibilityValue);
		btnKeyPad0.setVisibility(origVisibilityValue);
		btnKeyPadClear.setVisibility(origVisibilityValue);
		btnKeyPadBack.setVisibility(origVisibilityValue);
								
		btnSensors.setOnClickListener(btnSecuritySensorsOnClickListener);
		btnHistory.setOnClickListener(btnSecurityHistoryOnClickListener);
		btnMode.setOnClickListener(btnSecurityModeOnClickListener);
		btnArmDisarm.setOnClickListener(btnArmDisarmOnClickListener);
		btnKeyPad1.setOnClickListener(btnKeyPadOnClickListener);
		btnKeyPad2.setOnClickListener(btnKeyPadOnClickListener);
		btnKeyPad3.setOnClickListener(btnKeyPadOnClickListener);
		btnKeyPad4.setOnClickListener(btnKeyPadOnClickListener);
		btnKeyPad5.setOnClickListener(btnKeyPadOnClickListener);
		btnKeyPad6.setOnClickListener(btnKeyPadOnClickListener);
		btnKeyPad7.setOnClickListener(btnKeyPadOnClickListener);
		btnKeyPad8.setOnClickListener(btnKeyPadOnClickListener);
		btnKeyPad9.setOnClickListener(btnKeyPadOnClickListener);
		btnKeyPad0.setOnClickListener(btnKeyPadOnClickListener);
		btnKeyPadClear.setOnClickListener(btnKeyPadOnClickListener);
		btnKeyPadBack.setOnClickListener(btnKeyPadOnClickListener);
	}
	
	OnClickListener btnArmDisarmOnClickListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			boolean b;
			Persistence p = new Persistence();
			String value = p.getSavedValue("reqPinToArm", fragment.getActivity());
			
			// contains is case sensitive, so "Disarmed" does not match "Armed".
			b = textViewStatus.getText().toString().contains("Armed") ? true : false;
						
			// A 4 digit PIN is always accepted. A shorter one is rejected when the status says
			// Armed, when reqPinToArm is null or empty, or when it is "1" while disarmed. Example:
			// disarmed, setting "0", empty pin, so no error and the task gets 1.
			if ((b && pin.trim().length() != 4) || ((value == null || value.equals("")) && pin.trim().length() != 4) || !b && pin.trim().length() != 4 && value != null && value.equals("1"))
			{
				Utilities u = new Utilities();
				
				u.alert(fragment.getActivity(), "Error: PIN must be 4 digits.", "Invalid PIN");
			}
			else
			{
				// Passes 0 when the status text contains Armed, otherwise 1, along with the typed
				// PIN.
				new SecurityArmDisarmTask(fragment, b ? 0 : 1, fragment.pin).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		}
	};
	
	OnClickListener btnSecuritySensorsOnClickListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
	        SecuritySensorsFragment fragment = new SecuritySensorsFragment();
	        
	        // A detail container exists only in the two-pane layout; otherwise the single content
	        // frame is replaced.
	        if (getActivity().findViewById(R.id.item_detail_container) != null)
	        {
	            transaction.replace(R.id.item_detail_container, fragment);
	        }
	        else
	        {
	        	transaction.replace(R.id.content_frame, fragment);
	        }
	        
	        // Adding to the back stack lets Back return to this screen.
	        transaction.addToBackStack(null);
	        transaction.commit();
		}
	};
	
	OnClickListener btnSecurityHistoryOnClickListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			Bundle arguments = new Bundle();
			
		    // Empty sensorID and the title are passed as arguments to the history screen.
		    arguments.putString("sensorID", "");
		    arguments.putString("title", "7 Day History");
		    
		    FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();
	        SecuritySensorsHistoryFragment fragment = new SecuritySensorsHistoryFragment();
	        
	        fragment.setArguments(arguments);
	       
	        if (getActivity().findViewById(R.id.item_detail_container) != null)
	        {
	            transaction.replace(R.id.item_detail_container, fragment);
	        }
	        else
	        {
	        	transaction.replace(R.id.content_frame, fragment);
	        }
	        
	        transaction.addToBackStack(null);
	        transaction.commit();
		}
	};
	
	OnClickListener btnSecurityModeOnClickListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			String[] items = new String[] {"Night Mode", "Away Mode", "Vacation Mode"};
			AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getActivity());
			
			// -1 means no new choice was made in this dialog
			tempSystemMode = -1;
			
			builder.setTitle("Security Mode");
			// The current systemMode is shown checked; tapping an item only records it until OK is
			// pressed.
			builder.setSingleChoiceItems(items, systemMode, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					tempSystemMode = which;
				}
			}).setPositiveButton("OK", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) 
				{
					// OK without a new tap leaves the mode as it is and sends nothing. Example:
					// tapping Vacation then OK sets systemMode to 2 and sends "2".
					if (tempSystemMode != -1 )
					{
						systemMode = tempSystemMode;
						new ModeUpdateTask(fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, Integer.toString(systemMode));
					}
				}
			}).setNegativeButton("Cancel", new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which) 
				{
				}
			});
			
			AlertDialog alert = builder.create();
			
			alert.show();
		}
	};
	
	OnClickListener btnKeyPadOnClickListener = new OnClickListener() 
	{
		@Override
		public void onClick(View v) 
		{
			String what = "";
			
			// Keys are matched by object identity with the current fields, so these must point at
			// the views in the current layout; a view matching none leaves what empty and pin
			// unchanged.
			if (v == btnKeyPad1) what = "1";
			if (v == btnKeyPad2) what = "2";
			if (v == btnKeyPad3) what = "3";
			if (v == btnKeyPad4) what = "4";
			if (v == btnKeyPad5) what = "5";
			if (v == btnKeyPad6) what = "6";
			if (v == btnKeyPad7) what = "7";
			if (v == btnKeyPad8) what = "8";
			if (v == btnKeyPad9) what = "9";
			if (v == btnKeyPad0) what = "0";
			if (v == btnKeyPadBack) what = "BACK";
			if (v == btnKeyPadClear) what = "CLEAR";
			
			if (what.equals("CLEAR"))
			{
				pin = "";
				textViewPassword.setText(pin);
			}
			else if (what.equals("BACK"))
			{
				if (pin.length() > 0)
					pin = pin.substring(0, pin.length() - 1);
			}
			else
			{
				// Digits past the fourth are ignored.
				if (pin.length() < 4)
					pin += what;
			}
			
			String displayValue = "";
			
			// One masked star per digit, spaced and trimmed: 3 digits give "* * *", an empty pin
			// gives "".
			for (int i = 0; i < pin.length(); i++)
				displayValue += "* ";
			
			displayValue = displayValue.trim();
			
			textViewPassword.setText(displayValue);
		}
	};
	
	/**
	 * Empties both the typed PIN and its masked display, whatever the argument.
	 */
	public void clearPin(boolean clear)
	{
		textViewPassword.setText("");
		pin = "";
		return;
	}
	
	public void updateSystemStatus()
	{
		// Clears the flag first so the next tick may start a task.
		isThreadActive = false;
		
		// At most one polling timer exists, because it is only created while timer is null.
		// Polling also stops being started once a network error has been flagged, before any
		// view has been inflated, or while the fragment is not resumed (onResume starts it again).
		if (rootView != null && !isNetworkError() && timer == null && isResumed())
		{
			timer = new Timer();
			// First run comes 2000 ms after scheduling, then every 2000 ms on the timer's own
			// thread, each run starting a status task only while no other one is marked active.
			timer.schedule(new TimerTask() 
			{
				@Override
				public void run() 
				{
					if (!isThreadActive)
					{
						new SecuritySystemTask(fragment, btnArmDisarm, textViewStatus, imageViewStatus, btnKeyPad1, btnKeyPad2, btnKeyPad3, btnKeyPad4, btnKeyPad5, btnKeyPad6, btnKeyPad7, btnKeyPad8, btnKeyPad9, btnKeyPad0, btnKeyPadClear, btnKeyPadBack, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			}, 2000, 2000);
		}
	}
}
