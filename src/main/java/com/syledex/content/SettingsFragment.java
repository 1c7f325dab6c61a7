/*
 * Shows a fixed list of settings labels and opens the matching screen on a tap. Each screen is
 * created fresh, gets its label as the "title" argument, and is swapped into whichever container
 * the activity has, with a back-stack entry. The last entry runs the reset task instead of opening
 * a screen.
 */
package com.syledex.content;

import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.syledex.R;
import com.syledex.tasks.SystemResetTask;

/**
 * The Settings screen: a list that opens each settings screen, and the system reset.
 */
public class SettingsFragment extends Fragment {

    // The labels are the titles of the screens they open, in this order.
    private static final String[] settings = {"Display Options", "Network Settings", "Connection Timeouts",
            "Account Profile", "Billing History", "Siren Setup", "Keypad Setup", "Firmware Update", "Locks",
            "System Reset"};

    public SettingsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ((AppCompatActivity) getActivity()).getSupportActionBar().show();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getActivity().setTitle("Settings");

        View rootView = inflater.inflate(R.layout.settings_home, container, false);

        ListView listView = (ListView) rootView.findViewById(R.id.settings_list);
        // The list shows the same array that the click handler indexes, so position 0 is Display
        // Options and position 9 is System Reset.
        listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, settings));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cases follow the array order. If a label is added or moved, its case must
                // move too, or a tap opens the wrong screen under the wrong title.
                switch (position) {
                    case 0: openSetting(new SettingsGeneralFragment(), settings[position]); break;
                    case 1: openSetting(new SettingsNetworkFragment(), settings[position]); break;
                    case 2: openSetting(new SettingsTimeoutFragment(), settings[position]); break;
                    case 3: openSetting(new UserProfileFragment(), settings[position]); break;
                    case 4: openSetting(new BillingHistoryFragment(), settings[position]); break;
                    case 5: openSetting(new SirenSetupFragment(), settings[position]); break;
                    case 6: openSetting(new KeypadSetupFragment(), settings[position]); break;
                    case 7: openSetting(new FirmwareUpdateFragment(), settings[position]); break;
                    case 8: openSetting(new LocksFragment(), settings[position]); break;
                    // Only position 9 reaches the default, because the list has ten entries. It
                    // starts the reset task with the activity rather than opening a screen.
                    default: new SystemResetTask(getActivity()).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR); break;
                }
            }
        });

        return rootView;
    }

    /**
     * Opens the screen in the detail pane when it exists, otherwise in the content frame. Back
     * returns here.
     */
    private void openSetting(Fragment fragment, String title) {
        // A new bundle on each call keeps the screens from sharing one arguments object.
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);

        FragmentTransaction transaction = getActivity().getSupportFragmentManager().beginTransaction();

        // When the current activity has the detail container, as ItemDetailActivity's layout does,
        // the screen replaces the settings list there; otherwise it goes into content_frame.
        if (getActivity().findViewById(R.id.item_detail_container) != null) {
            transaction.replace(R.id.item_detail_container, fragment);
        } else {
            transaction.replace(R.id.content_frame, fragment);
        }

        // The entry has no name, unlike CameraFragment's "camera_list", so it cannot be popped by
        // name.
        transaction.addToBackStack(null);
        transaction.commit();
    }
}
