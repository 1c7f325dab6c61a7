/*
 * Lets an admin search customer accounts and switch into one. The search button starts a
 * background lookup with the trimmed search text. The task reports back through searchComplete,
 * which fills the list or shows an error. A tap on a row hands that account's connection details
 * to the hosting MainActivity.
 */
package com.syledex.content;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.syledex.MainActivity;
import com.syledex.R;
import com.syledex.adapters.CustomerListAdapter;
import com.syledex.objects.Account;
import com.syledex.tasks.CustomerLookupRetrieveTask;
import com.syledex.utilities.Utilities;

import java.util.ArrayList;

/**
 * Admin screen: searches the customers, and a tap on one emulates that customer's system.
 */
public class CustomerLookupFragment extends Fragment {

    /**
     * These are bound in onCreateView. searchComplete uses customerList and noneFound, so it must
     * not run before the view exists.
     */
    private EditText customerSearch;
    private ListView customerList;
    private TextView noneFound;

    public CustomerLookupFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getActivity().setTitle("Customer Lookup");

        View rootView = inflater.inflate(R.layout.customer_lookup, container, false);

        customerSearch = (EditText) rootView.findViewById(R.id.customer_lookup_search);
        customerList = (ListView) rootView.findViewById(R.id.customer_lookup_list);
        noneFound = (TextView) rootView.findViewById(R.id.customer_lookup_none_found);

        Button btnSearch = (Button) rootView.findViewById(R.id.btn_customer_lookup_search);
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap starts a new task on the thread pool, so repeated taps can run several
                // lookups side by side.
                new CustomerLookupRetrieveTask(CustomerLookupFragment.this, customerSearch.getText().toString().trim()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });

        customerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter set in searchComplete holds Account rows, so the row object is cast
                // to Account. The host activity must be a MainActivity for this cast to work.
                Account account = (Account) customerList.getItemAtPosition(position);
                ((MainActivity) getActivity()).emulateUser(account.getAccountID(), account.getLanIpAddress(), account.getDDNS(), account.getPort(), account.getAppInstallID());
            }
        });

        return rootView;
    }

    /**
     * Called by the lookup task: shows the customers found (or that none were), or the error.
     */
    public void searchComplete(ArrayList<Account> customers, boolean isError) {
        // On error, the list and the none-found text keep their previous state.
        if (isError) {
            new Utilities().alert(getActivity(), "There was an error communicating with your security network. Please check all connections and try again.");
        } else {
            customerList.setAdapter(new CustomerListAdapter(this, customers));
            // An empty result shows the none-found text, and a later non-empty result hides it
            // again.
            noneFound.setVisibility(customers.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }
}
