/*
 * Payment history screen. Once its view exists it starts a BillingHistoryTask on the thread pool,
 * and the refresh menu action starts another. processResults takes a payment list and an error
 * flag and leaves exactly one of the error text, the empty text or the payment list visible.
 */
package com.syledex.content;

import android.content.pm.ActivityInfo;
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
import android.widget.ListView;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.adapters.BillingHistoryAdapter;
import com.syledex.objects.Payment;
import com.syledex.tasks.BillingHistoryTask;

import java.util.ArrayList;

public class BillingHistoryFragment extends Fragment {
	
	/**
	 * Set to this in onCreateView and handed to the task and the adapter, so
	 * retrieveBillingHistory needs onCreateView to have run first.
	 */
	private BillingHistoryFragment fragment;
	
	private TextView billing_history_loading;
	private TextView billing_history_none_found;
	private TextView billing_history_err_loading;
	private ListView billing_history_list;
	
	@Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
	
	@Override
	public void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public View onCreateView (LayoutInflater inflator, ViewGroup container, Bundle savedInstanceState) {
		fragment = this;
		
		// Clears any fixed orientation so the system chooses it for this screen.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		
		getActivity().setTitle("Billing History");
		((AppCompatActivity) getActivity()).getSupportActionBar().show();
		// Needed for onCreateOptionsMenu to be called, so the refresh action appears.
		this.setHasOptionsMenu(true);
		// Keeps this fragment instance across configuration changes such as rotation.
		this.setRetainInstance(true);
		
		View rootView = inflator.inflate(R.layout.billing_history, container, false);
		
		billing_history_loading = (TextView) rootView.findViewById(R.id.billing_history_loading);
		billing_history_none_found = (TextView) rootView.findViewById(R.id.billing_history_none_found);
		billing_history_err_loading = (TextView) rootView.findViewById(R.id.billing_history_err_loading);
		billing_history_list = (ListView) rootView.findViewById(R.id.billing_history_list);
		
		return rootView;
	}
	
	@Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
		// Runs after onCreateView, so the views and the fragment field are set before the task
		// starts.
		retrieveBillingHistory();
	}
	
	@Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.billing_history, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }
	
	@Override
    public boolean onOptionsItemSelected(MenuItem item) {
        
        switch (item.getItemId()) {
             
            case R.id.action_billing_history_refresh:
                retrieveBillingHistory();
                return true;
 
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
	
	public void processResults(ArrayList<Payment> payments, boolean error) {

		// Hides all four views first, so only the one chosen below stays visible.
		billing_history_loading.setVisibility(View.GONE);
		billing_history_none_found.setVisibility(View.GONE);
		billing_history_err_loading.setVisibility(View.GONE);
		billing_history_list.setVisibility(View.GONE);
		
		// An error wins even when payments were also passed. A non-empty list is shown; an empty
		// one shows the none-found text instead.
		if (error) {
			billing_history_err_loading.setVisibility(View.VISIBLE);
		}
		else if (payments.size() > 0 ) {
			billing_history_list.setVisibility(View.VISIBLE);
			
			BillingHistoryAdapter adapter = new BillingHistoryAdapter(payments, this.fragment);
			billing_history_list.setAdapter(adapter);
			if (adapter != null) adapter.notifyDataSetChanged();
			
		} else {
			billing_history_none_found.setVisibility(View.VISIBLE);
		}
	}
	
	private void retrieveBillingHistory() {
		BillingHistoryTask task = new BillingHistoryTask(this.fragment);
		// Runs on the shared thread pool rather than the default serial executor, with an empty
		// parameter array.
		task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
	}

}
