/*
 * Shows a static locks screen: it reveals the action bar, lets the system choose the orientation,
 * sets the title to "Locks" and inflates the locks_home layout, with no listeners or data loading.
 */
package com.syledex.content;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.syledex.R;

public class LocksFragment extends Fragment{
    private View rootView = null;

    public LocksFragment(){
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ActionBar actionBar = ((AppCompatActivity)getActivity()).getSupportActionBar();
        actionBar.show();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getActivity().setTitle("Locks");

        rootView = inflater.inflate(R.layout.locks_home, container, false);

         return rootView;
    }
}
