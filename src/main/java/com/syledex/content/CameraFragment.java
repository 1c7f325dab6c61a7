package com.syledex.content;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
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
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.adapters.CameraIpCamViewerAdapter;
import com.syledex.adapters.CameraListAdapter;
import com.syledex.objects.IpCamViewerVersion;
import com.syledex.objects.SecurityCamera;
import com.syledex.tasks.CameraListTask;
import com.syledex.tasks.CameraTask;
import com.syledex.utilities.Persistence;
import com.syledex.utilities.Utilities;

import java.util.ArrayList;

/**
 * The camera grid. The list is loaded from the security system when the view is created and on
 * pull-to-refresh; the menu adds a camera. When no live-view app is installed, the viewer apps
 * are offered above the grid.
 */
public class CameraFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private View rootView = null;
    private GridView gridViewCameras;
    private TextView textViewNoCamerasFound;

    public CameraFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        // Lets the screen follow the device again, whatever orientation another screen requested.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getActivity().setTitle("Security Cameras");

        rootView = inflater.inflate(R.layout.cameras_home, container, false);
        // Without this, onCreateOptionsMenu is never called, and the add and snapshot actions do
        // not appear.
        setHasOptionsMenu(true);

        gridViewCameras = (GridView) rootView.findViewById(R.id.gridViewCameras);
        textViewNoCamerasFound = (TextView) rootView.findViewById(R.id.textViewNoCamerasFound);

        // Must run after the grid is found; it sets the columns for the orientation at creation.
        setNumColumns(getResources().getConfiguration());

        SwipeRefreshLayout swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeRefreshLayout.setOnRefreshListener(this);

        // The live view opens in the viewer app (CameraListAdapter), so its editions are offered
        // while neither is installed.
        Utilities utilities = new Utilities();

        if (!utilities.isPackageInstalled("com.alexvas.dvr", getActivity()) && !utilities.isPackageInstalled("com.alexvas.dvr.pro", getActivity())) {
            ArrayList<IpCamViewerVersion> apps = new ArrayList<IpCamViewerVersion>();
            apps.add(new IpCamViewerVersion("IP Cam Viewer", "com.alexvas.dvr", 0, R.drawable.cameraicon));
            apps.add(new IpCamViewerVersion("IP Cam Viewer Pro", "com.alexvas.dvr.pro", 3.99, R.drawable.cameraicon));

            ListView listViewViewerApps = (ListView) rootView.findViewById(R.id.listViewViewerApps);
            listViewViewerApps.setAdapter(new CameraIpCamViewerAdapter(this, R.layout.cameras_viewer_app_row, apps));
            rootView.findViewById(R.id.layoutViewerApps).setVisibility(View.VISIBLE);
        }

        return rootView;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // MainActivity handles rotation itself, so the view stays and only the columns change.
        setNumColumns(newConfig);
    }

    /**
     * The load starts only once the view exists, so the grid and empty text the task gets are set.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        retrieveCameras();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Null until an adapter has been set on the grid, e.g. when the view goes before any load
        // finishes.
        if (gridViewCameras.getAdapter() != null)
            ((CameraListAdapter) gridViewCameras.getAdapter()).dispose();

        // Marks the view as gone, so a late stopRefreshing does nothing.
        rootView = null;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.cameras_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_cameras_add) {
            addCamera();
            return true;
        }

        if (item.getItemId() == R.id.action_cameras_snapshot) {
            saveSnapshots();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onRefresh() {
        retrieveCameras();
    }

    public void stopRefreshing() {

        // Called by the list task, which may finish after the view is gone.
        if (rootView != null) {
            ((SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container)).setRefreshing(false);
        }
    }

    /**
     * The list adapter sizes each still for one column in portrait and two in landscape.
     */
    private void setNumColumns(Configuration configuration) {
        gridViewCameras.setNumColumns(configuration.orientation == Configuration.ORIENTATION_LANDSCAPE ? 2 : 1);
    }

    private void retrieveCameras() {
        // Each call starts a new task on the shared pool, so a refresh during a load runs two at
        // once.
        new CameraListTask(this, gridViewCameras, textViewNoCamerasFound).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Saves a still of each online camera to the pictures folder, where the media scanner picks
     * it up.
     */
    private void saveSnapshots() {
        CameraListAdapter adapter = (CameraListAdapter) gridViewCameras.getAdapter();

        if (adapter == null)
            return;

        // Read once for the whole batch, so every snapshot here uses the same address choice.
        boolean useCameraLocal = "Y".equals(new Persistence().getSavedValue("isLocalAuthenticated", getActivity()));

        for (SecurityCamera camera : adapter.getItems()) {
            // Only cameras marked online (status 1, as CameraStatusTask sets it) are captured; all
            // others are skipped.
            if (camera.getStatus() == 1)
                new CameraTask(CameraTask.MODE_SNAPSHOT, camera, this, adapter, useCameraLocal).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "N");
        }
    }

    /**
     * Opens the camera settings with no camera, which adds a new one. The entry is named
     * "camera_list", the entry the settings screen pops when it is done.
     */
    private void addCamera() {
        CameraSettingsFragment cameraSettingsFragment = new CameraSettingsFragment();
        cameraSettingsFragment.setArguments(new Bundle());

        FragmentTransaction fragmentTransaction = getActivity().getSupportFragmentManager().beginTransaction();

        // Uses the detail container when the activity has one, as ItemDetailActivity's layout
        // does.
        if (getActivity().findViewById(R.id.item_detail_container) != null) {
            fragmentTransaction.replace(R.id.item_detail_container, cameraSettingsFragment);
        } else {
            fragmentTransaction.replace(R.id.content_frame, cameraSettingsFragment);
        }

        fragmentTransaction.addToBackStack("camera_list");
        fragmentTransaction.commit();
    }
}
