package com.syledex.content;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syledex.R;
import com.syledex.adapters.SensorHistoryExpandableListAdapter;
import com.syledex.objects.SensorHistorySection;
import com.syledex.support.ExpandableListFragment;
import com.syledex.tasks.SecuritySensorHistoryTask;
import com.syledex.utilities.Utilities;

import java.util.ArrayList;

/**
 * The sensor history, grouped by date. The arguments are "sensorID" (one sensor, or "" for all)
 * and "title". It loads when the view is created and on pull-to-refresh.
 */
public class SecuritySensorsHistoryFragment extends ExpandableListFragment implements SwipeRefreshLayout.OnRefreshListener {

    private View rootView = null;
    /**
     * Never changed in this class, so the history is always grouped by date.
     */
    private int grouping = 0;//0=by date 1=by sensor 2=by room

    public SecuritySensorsHistoryFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // The arguments must be set; a fragment made without them throws here.
        getActivity().setTitle(getArguments().getString("title"));

        rootView = inflater.inflate(R.layout.security_sensors_history, container, false);

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loads only after the view exists, since updateAdapter needs the list in the fragment's
        // view.
        retrieveHistory();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Lets stopRefreshing tell that the view is gone.
        rootView = null;
    }

    @Override
    public void onRefresh() {
        retrieveHistory();
    }

    /**
     * Called by the history task with the sections it built.
     */
    public void updateAdapter(ArrayList<SensorHistorySection> sections) {

        // The task may finish after the view is gone.
        if (getExpandableListView() == null)
            return;

        // The adapter gets the same grouping the task used to build the sections.
        SensorHistoryExpandableListAdapter adapter = new SensorHistoryExpandableListAdapter(sections, grouping);
        adapter.setInflater(getActivity().getLayoutInflater());
        getExpandableListView().setAdapter(adapter);
    }

    public void stopRefreshing() {

        // Called by the history task, which may finish after the view is gone.
        if (rootView != null) {
            ((SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container)).setRefreshing(false);
        }
    }

    private void retrieveHistory() {
        // A refresh while a load runs starts a second task; the last one to finish sets the list.
        new SecuritySensorHistoryTask(this, grouping, new Utilities().getAccountID(getActivity()), getArguments().getString("sensorID")).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}
