/*
 * Lets the user create a new siren record or edit an existing one through a form of tappable rows
 * for description, pin, board address and relay trigger. Each row opens a modal dialog whose Save
 * button writes the choice into the shared siren field and updates that row's label at once.
 * onCreateView reads a "siren" parcelable and a "sirens" string array from the fragment arguments,
 * and parses the array into the sirens list. The Save button checks the fields in a fixed order
 * and only then hands the siren, the list and this fragment to SirenSaveTask. updateComplete and
 * Cancel both leave by popping the back stack.
 */
package com.syledex.content;

import android.app.AlertDialog;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.adapters.AddressSpinnerAdapter;
import com.syledex.adapters.PinSpinnerAdapter;
import com.syledex.adapters.SirenHltSpinnerAdapter;
import com.syledex.objects.Siren;
import com.syledex.tasks.SirenSaveTask;
import com.syledex.utilities.Utilities;

import java.util.ArrayList;

public class SirenEditFragment extends Fragment {
	private static final int MODE_NEW = 1;
	private static final int MODE_EDIT = 2;
	private static final int HELP_PIN = 1;
	private static final int HELP_ADDRESS = 2;
	private static final int HELP_TRIGGER = 3;
	/**
	 * Record being edited. The instance is retained and onCreateView assigns this only while it is
	 * null, so edits made in the dialogs survive view recreation instead of being reset from the
	 * arguments.
	 */
	private Siren siren;
	/**
	 * Rebuilt from the arguments on every onCreateView and passed to SirenSaveTask along with the
	 * edited siren.
	 */
	private ArrayList<Siren> sirens;
	/**
	 * Keeps a reference to this fragment because inside the anonymous listeners "this" is the
	 * listener, and SirenSaveTask needs the fragment.
	 */
	private SirenEditFragment fragment;
	
	@Override
  public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
  }

	@Override
  public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
		fragment = this;
		// The arguments bundle must exist; a missing "siren" entry selects new mode, and a present
		// one selects edit mode.
		Siren argument = getArguments().getParcelable("siren");
		// The "sirens" array must be non-null, because the for-each in parseSirenList would throw
		// on null.
		parseSirenList(getArguments().getStringArray("sirens"));
		int mode = 0;
		if(argument == null){
			// Only the first creation takes the argument or a blank Siren; later calls on the
			// retained instance keep the in-progress object.
			if(siren == null){
				siren = new Siren();
			}
			mode = MODE_NEW;
		}else{
			if(siren == null){
				siren = argument;
			}
			mode = MODE_EDIT;
		}
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// In edit mode the title is the siren's current description, taken before any change the
		// user makes here.
		getActivity().setTitle(mode == MODE_NEW ? "Add Siren" : siren.getDescription());
		((AppCompatActivity)getActivity()).getSupportActionBar().show();
		
		setHasOptionsMenu(true);
		// Retaining the instance is what lets the siren and sirens fields outlive a configuration
		// change such as rotation.
		setRetainInstance(true);
		
		View view = inflater.inflate(R.layout.siren_edit, container, false);
		
		((Button)view.findViewById(R.id.siren_save)).setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View arg0) {
				Utilities u = new Utilities();
				// Checks run in order, and the first failing one shows an alert and stops; the
				// save task starts only when every check passes.
				if(siren.getDescription() == null || siren.getDescription().trim().length() == 0){
					u.alert(getActivity(), "Please enter a description for this siren.");
				}else if(siren.getDescription().contains(",") || siren.getDescription().contains("~") || siren.getDescription().contains("?") || siren.getDescription().contains("&") || siren.getDescription().contains("_") || siren.getDescription().contains("^")){
					u.alert(getActivity(), "Invalid character(s) entered in the siren description.");
				}else if(siren.getPin() == null || siren.getPin() == 0){
					u.alert(getActivity(), "Please select a pin for this siren.");
				}else if(siren.getAddress() == null){
					u.alert(getActivity(), "Please select a system board.");
				}else if(siren.getAddress() == 0 && (siren.getPin() == 2 || siren.getPin() == 3 || siren.getPin() == 4 || siren.getPin() == 10 || siren.getPin() == 12 || siren.getPin() == 20 || siren.getPin() == 21 || siren.getPin() >= 50)){
					u.alert(getActivity(), "Error: Pins 2, 3, 4, 10, 12, 20, 21, 50, 51, 52 and 53 are reserved on the master board.");
				}else{
					// THREAD_POOL_EXECUTOR runs the task on the shared pool rather than the
					// default serial executor.
					new SirenSaveTask(siren, sirens, fragment, false).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
	    }
	  });
		
		((Button)view.findViewById(R.id.siren_cancel)).setOnClickListener(new OnClickListener(){
			public void onClick(View arg0) {
				// Leaves without saving; the edited siren goes away with this fragment.
				getActivity().getSupportFragmentManager().popBackStackImmediate();
	    }
	  });
		
		final TextView textview_siren_description = (TextView)view.findViewById(R.id.textview_siren_description);
		textview_siren_description.setText(siren.getDescription() != null ? siren.getDescription() : "");
		((LinearLayout)view.findViewById(R.id.layout_siren_description)).setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				popSirenDescription(textview_siren_description);
			}
		});
		
		final TextView textview_siren_pin = (TextView)view.findViewById(R.id.textview_siren_pin);
		textview_siren_pin.setText(siren.getPin() != null ? Integer.toString(siren.getPin()) : "");
		((RelativeLayout)view.findViewById(R.id.layout_siren_pin)).setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				popSirenPin(textview_siren_pin);
			}
		});
		
		final TextView textview_siren_address = (TextView)view.findViewById(R.id.textview_siren_address);
		// Same labelling as the address dialog's Save: null shows blank, 0 shows "Master Board",
		// and 3 shows "Slave Address 3".
		textview_siren_address.setText(siren.getAddress() != null ? (siren.getAddress() == 0 ? "Master Board" : "Slave Address " + Integer.toString(siren.getAddress())) : "");
		((RelativeLayout)view.findViewById(R.id.layout_siren_address)).setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				popSirenAddress(textview_siren_address);
			}
		});
		
		final TextView textview_siren_hlt = (TextView)view.findViewById(R.id.textview_siren_hlt);
		// Only a trigger value of 1 is shown as high; every other value reads as low.
		textview_siren_hlt.setText(siren.getHighLowTrigger() == 1 ? "High Triggered" : "Low Triggered");
		((RelativeLayout)view.findViewById(R.id.layout_siren_hlt)).setOnClickListener(new OnClickListener(){
			public void onClick(View view) {
				popSirenHLT(textview_siren_hlt);
			}
		});
		
    view.findViewById(R.id.imageview_help_siren_pin).setOnClickListener(new OnClickListener() {
    	public void onClick(View v) {
    		popHelpDialog(HELP_PIN);
    	}
    });
    
    view.findViewById(R.id.imageview_help_siren_address).setOnClickListener(new OnClickListener() {
    	public void onClick(View v) {
    		popHelpDialog(HELP_ADDRESS);
    	}
    });
    
    view.findViewById(R.id.imageview_help_siren_hlt).setOnClickListener(new OnClickListener() {
    	public void onClick(View v) {
    		popHelpDialog(HELP_TRIGGER);
    	}
    });
		
		return view;
	}
	
	/**
	 * Shows a help dialog for one of the HELP_ constants; any other value builds nothing and shows
	 * nothing. The setCancelable(false) below is overridden to true in each known case.
	 */
	private void popHelpDialog(int type){
		LayoutInflater inflater = getActivity().getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		View view;
		
  	builder.setCancelable(false);
  	
  	switch(type){
  	case HELP_PIN:
  		view = inflater.inflate(R.layout.help_pin, null);
  		builder.setCancelable(true);
  		builder.setView(view);
  		builder.setTitle("Pin");
  		// The pin and trigger topics share the help_pin layout: the pin case hides the trigger
  		// section, and the trigger case hides the pin section.
  		view.findViewById(R.id.layout_pin_hlt_help).setVisibility(View.GONE);
  		builder.create().show();
  		break;
  	case HELP_ADDRESS:
  		view = inflater.inflate(R.layout.help_address, null);
  		builder.setCancelable(true);
  		builder.setView(view);
  		builder.setTitle("System board address");
  		builder.create().show();
  		break;
  	case HELP_TRIGGER:
  		view = inflater.inflate(R.layout.help_pin, null);
  		builder.setCancelable(true);
  		builder.setView(view);
  		builder.setTitle("Siren relay trigger");
  		// Replaces textview_hlt_para1's layout params with wrap_content and zero margins,
  		// discarding whatever margins and sizes the layout file gave it.
  		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
  		params.setMargins(0, 0, 0, 0);
  		view.findViewById(R.id.layout_pin_help).setVisibility(View.GONE);
  		view.findViewById(R.id.textview_hlt_para1).setLayoutParams(params);
  		builder.create().show();
  		break;
  	}
	}
	
	/**
	 * Each entry is a "~"-separated row of six fields: description, pin, original pin, address,
	 * original address, trigger. Blank numeric fields become null, except the trigger, which must
	 * be a number. For example, "Porch ~ 5 ~ 5 ~ 0 ~ 0 ~ 1" gives description "Porch", pins 5 and
	 * 5, addresses 0 and 0, and trigger 1.
	 */
	private void parseSirenList(String[] sirenList){
		sirens = new ArrayList<Siren>();
		for(String item : sirenList){
			// String.split drops trailing empty fields, but because the last field, the trigger,
			// must be non-blank, a valid row always yields all six parts.
			String[] row = item.split("~");
			Siren s = new Siren();
			s.setDescription(row[0].trim());
			s.setPin(row[1].trim().length() == 0 ? null : Integer.parseInt(row[1].trim()));
			s.setOriginalPin(row[2].trim().length() == 0 ? null : Integer.parseInt(row[2].trim()));
			s.setAddress(row[3].trim().length() == 0 ? null : Integer.parseInt(row[3].trim()));
			s.setOriginalAddress(row[4].trim().length() == 0 ? null : Integer.parseInt(row[4].trim()));
			s.setHighLowTrigger(Integer.parseInt(row[5].trim()));
			sirens.add(s);
		}
	}
	
  /**
   * Opens the board-address picker preselected to the siren's current address. Its Save button
   * stores the selected address and relabels the form row.
   */
  private void popSirenAddress(final TextView view){
  	LayoutInflater inflater = getActivity().getLayoutInflater();
  	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
  	View dialogView = null;
  	dialogView = inflater.inflate(R.layout.siren_address_dialog, null);
  	builder.setTitle("Siren Controller Board");
  	// Not cancelable, so the dialog closes only through its own Cancel or Save buttons.
  	builder.setCancelable(false);
  	builder.setView(dialogView);
  	final AlertDialog dialog = builder.create();
  	final Spinner drpdwn_siren_address = (Spinner)dialogView.findViewById(R.id.drpdwn_siren_address);
  	final AddressSpinnerAdapter addressSpinnerAdapter = new AddressSpinnerAdapter(getActivity());
  	drpdwn_siren_address.setAdapter(addressSpinnerAdapter);
  	// Stays -1 when the siren has no address or the adapter holds no matching entry.
  	int index = -1;
  	if(siren.getAddress() != null){
	  	for(int i = 0; i < addressSpinnerAdapter.getCount(); i++){
	  		// intValue compares the numbers; comparing the Integer objects with == would test
	  		// identity instead.
	  		if(addressSpinnerAdapter.getItem(i).intValue() == siren.getAddress().intValue()){
	  			index = i;
	  			break;
	  		}
	  	}
  	}
  	drpdwn_siren_address.setSelection(index);
  	((Button)dialogView.findViewById(R.id.btn_siren_address_cancel)).setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
          dialog.dismiss();
      }
    });
  	((Button)dialogView.findViewById(R.id.btn_siren_address_save)).setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
      	// A null selection clears the address and blanks the label. Save then rejects the siren
      	// with the "select a system board" alert.
      	Integer address = (Integer)drpdwn_siren_address.getSelectedItem();
      	String addressDescription = address == null ? "" : (address == 0 ? "Master Board" : "Slave Address " + Integer.toString(address));
      	siren.setAddress(address);
      	view.setText(addressDescription);
      	dialog.dismiss();  
      }
    });
  	dialog.show();
  }
  
  /**
   * Pops Siren Description dialog box.
   */
  private void popSirenDescription(final TextView view){
  	LayoutInflater inflater = getActivity().getLayoutInflater();
  	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
  	View dialogView = null;
  	dialogView = inflater.inflate(R.layout.siren_description_dialog, null);
  	builder.setTitle("Siren Description");
  	builder.setCancelable(false);
  	builder.setView(dialogView);
  	final AlertDialog dialog = builder.create();
  	EditText edittext_siren_description = (EditText)dialogView.findViewById(R.id.edittext_siren_description);
  	edittext_siren_description.setText(siren.getDescription() != null ? siren.getDescription() : "");
  	final EditText edittext_siren_description_final = edittext_siren_description;
  	((Button)dialogView.findViewById(R.id.btn_siren_description_cancel)).setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
          dialog.dismiss();
      }
    });
  	((Button)dialogView.findViewById(R.id.btn_siren_description_save)).setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
      	// The text is stored untrimmed; only the save-time emptiness check trims it.
      	siren.setDescription(edittext_siren_description_final.getText().toString());
      	view.setText(edittext_siren_description_final.getText().toString());
      	dialog.dismiss();  
      }
    });
  	dialog.show();
  }
  
  /**
   * Pop Siren High Low Trigger
   */
  private void popSirenHLT(final TextView view){
  	LayoutInflater inflater = getActivity().getLayoutInflater();
  	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
  	View dialogView = null;
  	dialogView = inflater.inflate(R.layout.siren_hlt_dialog, null);
  	builder.setTitle("Siren Relay Trigger");
  	builder.setCancelable(false);
  	builder.setView(dialogView);
  	final AlertDialog dialog = builder.create();
  	final Spinner drpdwn_siren_hlt = (Spinner)dialogView.findViewById(R.id.drpdwn_siren_hlt);
  	SirenHltSpinnerAdapter hltAdapter = new SirenHltSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item);
  	drpdwn_siren_hlt.setAdapter(hltAdapter);
  	// Finds the adapter position whose item equals the siren's trigger value so the spinner opens
  	// on it; the index stays -1 when nothing matches.
  	int index = -1;
  	for(int i = 0; i < hltAdapter.getCount(); i++){
  		if(hltAdapter.getItem(i) == siren.getHighLowTrigger()){
  			index = i;
  			break;
  		}
  	}
  	drpdwn_siren_hlt.setSelection(index);
  	((Button)dialogView.findViewById(R.id.btn_siren_hlt_cancel)).setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
          dialog.dismiss();
      }
    });
  	((Button)dialogView.findViewById(R.id.btn_siren_hlt_save)).setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
      	// The selected item is unboxed to int; 1 is labelled high and every other value low,
      	// matching the form row.
      	int hlt = (Integer)drpdwn_siren_hlt.getSelectedItem();
      	String hltDescription = hlt == 1 ? "High Triggered" : "Low Triggered";
      	siren.setHighLowTrigger(hlt);
      	view.setText(hltDescription);
      	dialog.dismiss();  
      }
    });
  	dialog.show();
  }
  
  /**
   * Pops Siren Pin selection dialog box.
   */
  private void popSirenPin(final TextView view){
  	LayoutInflater inflater = getActivity().getLayoutInflater();
  	AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
  	View dialogView = null;
  	dialogView = inflater.inflate(R.layout.siren_pin_dialog, null);
  	builder.setTitle("Siren Pin");
  	builder.setCancelable(false);
  	builder.setView(dialogView);
  	final AlertDialog dialog = builder.create();
  	final Spinner drpdwn_siren_pin = (Spinner)dialogView.findViewById(R.id.drpdwn_siren_pin);
  	final PinSpinnerAdapter pinSpinnerAdapter = new PinSpinnerAdapter(getActivity());
  	drpdwn_siren_pin.setAdapter(pinSpinnerAdapter);
  	int index = -1;
  	// A null or zero pin counts as unset, so the search is skipped and the index stays -1.
  	if(siren.getPin() != null && siren.getPin() > 0){
	  	for(int i = 0; i < pinSpinnerAdapter.getCount(); i++){
	  		if(pinSpinnerAdapter.getItem(i).intValue() == siren.getPin().intValue()){
	  			index = i;
	  			break;
	  		}
	  	}
  	}
  	drpdwn_siren_pin.setSelection(index);
  	((Button)dialogView.findViewById(R.id.btn_siren_pin_cancel)).setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
          dialog.dismiss();
      }
    });
  	((Button)dialogView.findViewById(R.id.btn_siren_pin_save)).setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
      	Integer pin = (Integer)drpdwn_siren_pin.getSelectedItem();
      	// A null selection clears the pin and blanks the label, which the Save check then rejects.
      	String pinDescription = pin == null ? "" : Integer.toString(pin);
      	siren.setPin(pin);
      	view.setText(pinDescription);
      	dialog.dismiss();  
      }
    });
  	dialog.show();
  }
  
  /**
   * Pops this fragment off the back stack, the same exit Cancel uses. It is public so that holders
   * of the fragment, such as the SirenSaveTask it is handed to, can end the edit.
   */
  public void updateComplete(){
  	getActivity().getSupportFragmentManager().popBackStackImmediate();
  }
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
