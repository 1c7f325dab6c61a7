/*
 * Lists the configured sirens and hands each add, edit, delete or test request to a task or to the
 * edit screen. Loading goes through SirenListTask, which receives this fragment, and
 * updateSirenList redraws the screen from a list and a failure flag. The list is reloaded on
 * resume, on swipe-down and from the refresh menu item. A tap or long press stores the chosen row
 * in selectedSiren, which the edit, delete and test paths then read. The last loaded list is kept
 * in sirens so that editSiren can pass every siren, serialized, to SirenEditFragment.
 */
package com.syledex.content;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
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
import com.syledex.adapters.SirenListAdapter;
import com.syledex.objects.Siren;
import com.syledex.tasks.SirenListTask;
import com.syledex.tasks.SirenSaveTask;
import com.syledex.tasks.SirenTestTask;

import java.util.ArrayList;

public class SirenSetupFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
	private View rootView = null;
	/**
	 * Set on every tap or long press and cleared by retrieveSirens and the add button, so it
	 * always refers to the currently loaded list or is null.
	 */
	private Siren selectedSiren = null;
	private ListView listView = null;
	private TextView sirens_loading = null;
	private TextView sirens_none_found = null;
	private TextView sirens_err_loading = null;
	private SwipeRefreshLayout refreshLayout = null;
	private FloatingActionButton fab_siren_add = null;
	/**
	 * Replaced only by a successful load; a failed load leaves the previous list in place.
	 */
	private ArrayList<Siren> sirens = null;
	/**
	 * Self-reference handed to tasks and used by editSiren; it is assigned in onViewCreated, so
	 * editSiren relies on that callback having run.
	 */
	private SirenSetupFragment fragment = null;
	
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((AppCompatActivity)getActivity()).getSupportActionBar().show();
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		getActivity().setTitle("Siren Setup");
		
		rootView = inflater.inflate(R.layout.siren_setup, container, false);
		
		setHasOptionsMenu(true);
		
		listView = (ListView)rootView.findViewById(R.id.siren_list);
		listView.setDividerHeight(2);
		listView.setClickable(true);
        listView.setLongClickable(true);
        listView.setFocusable(false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		  public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
			  // The adapter's item is cast straight to Siren and remembered before opening the
			  // editor.
			  selectedSiren = (Siren)listView.getItemAtPosition(position);
			  editSiren(selectedSiren);
		  }
		});
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() { 
			public boolean onItemLongClick(AdapterView<?> parent, final View view, int position, long id) {
			   // Returning true consumes the long press, so the ordinary click listener does not
			   // also open the editor.
			   selectedSiren = (Siren)listView.getItemAtPosition(position);
			   showDialog();
			   return true;
			}
		});
		   
		sirens_loading = (TextView)rootView.findViewById(R.id.sirens_loading);
		sirens_none_found = (TextView)rootView.findViewById(R.id.sirens_none_found);
		sirens_err_loading = (TextView)rootView.findViewById(R.id.sirens_err_loading);
		
		refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
		
		fab_siren_add = (FloatingActionButton)rootView.findViewById(R.id.fab_siren_add);
		fab_siren_add.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				selectedSiren = null;
				// A null siren is put into the bundle, which marks the edit screen as adding a new
				// siren.
				editSiren(null);
			}
		});

		refreshLayout.setOnRefreshListener(this);
		
		// Keep this fragment instance across configuration changes
		setRetainInstance(true);
		
		return rootView;
	}
	
	public void onViewCreated(View view, Bundle savedInstanceState) {
		this.fragment = this;
		final ListView lv = (ListView)rootView.findViewById(R.id.siren_list);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
		         @Override
		         public void onScrollStateChanged(AbsListView view, int scrollState) { }

		         @Override
		         public void onScroll(AbsListView view, int firstVisibleItem,
		       	      int visibleItemCount, int totalItemCount) {
		           boolean enable = false;
		           // The refresh gesture is enabled only while the list sits at its very top; for
		           // example, first visible position 0 with the first row's top at -5 px leaves it
		           // disabled, so a downward drag scrolls the list instead of reloading.
		           if(lv != null && lv.getChildCount() > 0){
		           
		               boolean firstItemVisible = lv.getFirstVisiblePosition() == 0;
		               boolean topOfFirstItemVisible = lv.getChildAt(0).getTop() == 0;
		               enable = firstItemVisible && topOfFirstItemVisible;
		           }
		           SwipeRefreshLayout refresh = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
		           refresh.setEnabled(enable);
		         }
		 });
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
	    inflater.inflate(R.menu.sirens, menu);
	    super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
	    if (id == R.id.action_siren_refresh) {
	    	retrieveSirens();
	        return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	
	public void onResume() {
		super.onResume();
		// Reloading here also refreshes the list when the user comes back from the edit screen
		// through the back stack.
		retrieveSirens();
	}
	
	public void onRefresh() {
		retrieveSirens();
	}
	
	private void editSiren(Siren siren) {
		Bundle bundle = new Bundle();
		// The edit screen receives the selected siren plus every loaded siren as strings, so it
		// can compare against the others.
		bundle.putParcelable("siren", siren);
		bundle.putStringArray("sirens", serializeSirens());
		
		FragmentTransaction transaction = this.fragment.getActivity().getSupportFragmentManager().beginTransaction();
		SirenEditFragment fragment = new SirenEditFragment();
		fragment.setArguments(bundle);
		
		// If we are on a phone screen, use content_frame, otherwise it's a tablet so use item_detail_container
		if (this.fragment.getActivity().findViewById(R.id.item_detail_container) != null) {
			transaction.replace(R.id.item_detail_container, fragment);
		} else {
			transaction.replace(R.id.content_frame, fragment);
		}
		
		// Adding to the back stack lets the back button return to this list, which onResume then
		// reloads.
		transaction.addToBackStack("siren_list");
		transaction.commit(); 
	}
	
	private void popDeleteWarning() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		final View deleteview = inflater.inflate(R.layout.siren_delete_dialog, null);

		builder.setTitle("Delete Siren");
		builder.setCancelable(false);		
		builder.setView(deleteview);
		final AlertDialog dialog = builder.create();
		
		Button cancel = (Button)deleteview.findViewById(R.id.btn_siren_remove_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button ok = (Button)deleteview.findViewById(R.id.btn_siren_remove_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The dialog is passed to the task rather than dismissed here, along with the full
				// list and this fragment.
				new SirenSaveTask(selectedSiren, sirens, dialog, fragment, true).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		
		dialog.show();
	}
	
	private void popTestWarning() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		final View testview = inflater.inflate(R.layout.siren_test_dialog, null);

		builder.setTitle("Test Siren");
		builder.setCancelable(false);
		builder.setView(testview);
		final AlertDialog dialog = builder.create();
		
		Button cancel = (Button)testview.findViewById(R.id.btn_siren_test_cancel);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		Button ok = (Button)testview.findViewById(R.id.btn_siren_test_ok);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new SirenTestTask(selectedSiren, getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		
		dialog.show();
	}
	
	public void retrieveSirens() {
		// Clearing the selection first stops a row from the old list being acted on once the new
		// list arrives.
		selectedSiren = null;
		new SirenListTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}
	
	private String[] serializeSirens() {
		ArrayList list = new ArrayList();
		// Each siren becomes one "~"-separated string of description, pin, original pin, address,
		// original address and trigger; a null field becomes a single space. For example,
		// description "Front", pin 4, no original pin, address 12, original address 12 and trigger
		// 1 give "Front~4~ ~12~12~1".
		for (Siren s : this.sirens) {
			String serialized = "";
			
			serialized += s.getDescription() != null ? s.getDescription() : " ";
			serialized += "~";
			serialized += s.getPin() != null ? Integer.toString(s.getPin()) : " ";
			serialized += "~";
			serialized += s.getOriginalPin() != null ? Integer.toString(s.getOriginalPin()) : " ";
			serialized += "~";
			serialized += s.getAddress() != null ? Integer.toString(s.getAddress()) : " ";
			serialized += "~";
			serialized += s.getOriginalAddress() != null ? Integer.toString(s.getOriginalAddress()) : " ";
			serialized += "~";
			serialized += Integer.toString(s.getHighLowTrigger());
			
			list.add(serialized);
		}
		
		return (String[])list.toArray(new String[list.size()]);
	}
	
	private void showDialog() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		
		final View menuview = inflater.inflate(R.layout.siren_menu_dialog, null);

		// The long-pressed siren's description becomes the title of a menu offering edit, delete,
		// test and cancel.
		builder.setTitle(selectedSiren.getDescription());
		builder.setCancelable(false);
		builder.setView(menuview);
		final AlertDialog d = builder.create();
		// This call on the built dialog overrides the builder's earlier setting, so back press can
		// close this menu, while the delete and test dialogs stay non-cancelable.
		d.setCancelable(true);
		
		TextView edit = (TextView)menuview.findViewById(R.id.dialog_textview_siren_edit);
		TextView delete = (TextView)menuview.findViewById(R.id.dialog_textview_siren_delete);
		TextView test = (TextView)menuview.findViewById(R.id.dialog_textview_siren_test);
		Button cancel = (Button)menuview.findViewById(R.id.btn_sirenmenu_cancel);
		
		edit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				editSiren(selectedSiren);
			}
		});
		
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				popDeleteWarning();
			}
		});
		
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
			}
		});
		
		test.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				d.dismiss();
				popTestWarning();
			}
		});
		
		d.show();
	}
	
	public void updateSirenList(ArrayList<Siren> sirens, boolean failed) {
		// Every state view is hidden first and then exactly one is shown: the error text, the list
		// or the empty message.
		sirens_loading.setVisibility(View.GONE);
		sirens_err_loading.setVisibility(View.GONE);
		sirens_none_found.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
		
		fab_siren_add.setVisibility(View.GONE);
		
		if (failed == true) {
			sirens_err_loading.setVisibility(View.VISIBLE);
		}
		else {
			// With two sirens the list and add button appear, with three only the list, and with
			// zero the empty message and add button; a failure shows only the error text and no
			// add button.
			this.sirens = sirens;
			if (sirens.size() > 0) {
				listView.setVisibility(View.VISIBLE);
				SirenListAdapter adapter = new SirenListAdapter(this, sirens);
				listView.setAdapter(adapter);
				if (adapter != null)
					adapter.notifyDataSetChanged();
			}
			else {
				sirens_none_found.setVisibility(View.VISIBLE);
			}
			
			// Only show the add button when there are fewer than 3 sirens
			if (sirens.size() < 3) {
				fab_siren_add.setVisibility(View.VISIBLE);
			}
		}
		
		// The swipe spinner is stopped on both success and failure.
		refreshLayout.setRefreshing(false);
	}
}
