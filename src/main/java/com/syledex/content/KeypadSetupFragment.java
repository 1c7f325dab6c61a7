/*
 * Shows the user's keypads in a swipe-to-refresh list and leads from it to an edit screen or a
 * delete confirmation. Loads start on resume, on a swipe and from the refresh menu action, all
 * through retrieveKeypads, which hands this fragment to a background task. updateKeypadList then
 * resets the status views, shows the error text, the list or the empty text, and stores the
 * sensors and siren flag for later edits. A row tap or the add button opens KeypadEditFragment
 * with the keypad (null when adding), the sensor strings and the siren flag as arguments. A long
 * press opens a menu dialog whose entries lead to that same edit path or to a confirmation that
 * starts a delete task, and selectedKeypad carries the chosen row between these steps.
 */
package com.syledex.content;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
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
import com.syledex.adapters.KeypadListAdapter;
import com.syledex.objects.Keypad;
import com.syledex.objects.Sensor;
import com.syledex.tasks.KeypadDeleteTask;
import com.syledex.tasks.KeypadListTask;

import java.util.ArrayList;

public class KeypadSetupFragment extends Fragment  implements SwipeRefreshLayout.OnRefreshListener{

    private View rootView = null;
    private SwipeRefreshLayout refreshLayout;
    private TextView keypads_none_found;
    private TextView keypads_err_loading;
    private TextView keypads_loading;
    /**
     * Set to this in onViewCreated; editKeypad and the delete confirmation read it, so both rely
     * on the view having been created first.
     */
    private KeypadSetupFragment fragment;

    private ListView listView;
    private Keypad selectedKeypad;
    /**
     * Stays false until a successful load sets it, and is passed to the editor as the "sirens"
     * argument.
     */
    private boolean sirensAvailable = false;
    /**
     * Null until a successful load; updateKeypadList clears it at the start of every call, so
     * after a failed load it is null again.
     */
    private ArrayList<Sensor> sensors;
    private FloatingActionButton fab_keypad_add;

    public KeypadSetupFragment() {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        ActionBar actionBar = ((AppCompatActivity) getActivity()).getSupportActionBar();
        actionBar.show();
        // Unspecified orientation lets the system choose rotation for this screen.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        getActivity().setTitle("Keypad Setup");

        rootView = inflater.inflate(R.layout.keypad_setup, container, false);

        setHasOptionsMenu(true);

        listView = (ListView) rootView.findViewById(R.id.keypad_list);
        listView.setDividerHeight(2);
        listView.setClickable(true);
        listView.setLongClickable(true);
        listView.setFocusable(false);
        listView.setOnItemClickListener(
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // The row is kept in selectedKeypad, from which each dialog takes the
                        // keypad it acts on when it opens.
                        selectedKeypad = (Keypad) listView.getItemAtPosition(position);
                        editKeypad(selectedKeypad);
                    }
                }
        );
        // Returning true marks the long press as consumed, so a normal item click does not also
        // fire and open the editor.
        listView.setOnItemLongClickListener(
                new AdapterView.OnItemLongClickListener() {
                    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                        selectedKeypad = (Keypad) listView.getItemAtPosition(position);
                        showDialog();

                        return true;
                    }
                }
        );

        keypads_loading = (TextView) rootView.findViewById(R.id.keypads_loading);
        keypads_none_found = (TextView) rootView.findViewById(R.id.keypads_none_found);
        keypads_err_loading = (TextView) rootView.findViewById(R.id.keypads_err_loading);
        refreshLayout = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);

        fab_keypad_add = (FloatingActionButton) rootView.findViewById(R.id.fab_keypad_add);

        fab_keypad_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the selection makes the editor receive a null keypad, which is how an
                // add is told apart from an edit.
                selectedKeypad = null;
                editKeypad(null);
            }
        });

        refreshLayout.setOnRefreshListener(this);
        // The instance is kept across configuration changes, so fields such as sensors and
        // sirensAvailable survive a rotation while onCreateView runs again and rebinds the views.
        setRetainInstance(true);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        fragment = this;

        ListView lv = (ListView)rootView.findViewById(R.id.keypad_list);
        lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                // Refresh is enabled only when the list sits at its very top: first visible
                // position 0 with a top offset of 0. At offset -12 it is disabled, so a downward
                // swipe scrolls the list instead. With no child rows, enable stays false.
                boolean enable = false;

                if(lv != null && lv.getChildCount() > 0){
                    // check if the first item of the list is visible
                    boolean firstItemVisible = lv.getFirstVisiblePosition() == 0;
                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = lv.getChildAt(0).getTop() == 0;
                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }

                SwipeRefreshLayout rl = (SwipeRefreshLayout)rootView.findViewById(R.id.swipe_container);
                rl.setEnabled(enable);
            }
        });
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.keypads, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == R.id.action_keypad_refresh) {
            retrieveKeypads();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs every time the fragment becomes active again, including after popping back from the
        // editor, so the list is reloaded each time.
        retrieveKeypads();
    }

    @Override
    public void onRefresh() {
        this.retrieveKeypads();
    }

    /**
     * Requires a prior successful load, since serializeSensors reads sensors. The parameter may be
     * null for a new keypad.
     */
    private void editKeypad(Keypad selectedKeypad){

        Bundle args = new Bundle();
        args.putParcelable("keypad", selectedKeypad);
        args.putStringArray("sensors", serializeSensors());
        args.putBoolean("sirens", this.sirensAvailable);

        FragmentManager SUPfm = fragment.getActivity().getSupportFragmentManager();
        FragmentTransaction ft = SUPfm.beginTransaction();
        // This local shadows the field of the same name, so the activity lookup below must go
        // through this.fragment.
        Fragment fragment = new KeypadEditFragment();
        fragment.setArguments(args);

        // In a two-pane layout the editor replaces the detail pane; otherwise it replaces the main
        // content frame.
        if (this.fragment.getActivity().findViewById(R.id.item_detail_container) != null) {
            ft.replace(R.id.item_detail_container, fragment);
        }else {
            ft.replace(R.id.content_frame, fragment);
        }

        // Adding to the back stack lets the back button return to this list, which then reloads in
        // onResume.
        ft.addToBackStack("keypad_list");
        ft.commit();
    }

    private void popDeleteWarning(){

        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View confirmView = inflater.inflate(R.layout.keypad_delete_dialog, null);
        // Captured when the dialog opens, so a reload that clears selectedKeypad while it is
        // showing still deletes the keypad the user confirmed.
        final Keypad keypad = selectedKeypad;
        builder.setTitle("Delete Keypad");
        // Not cancelable, so only the two buttons close it.
        builder.setCancelable(false);
        builder.setView(confirmView);
        final AlertDialog dialog = builder.create();

        Button cancelBtn = (Button) confirmView.findViewById(R.id.btn_keypad_remove_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                dialog.dismiss();
            }
        });

        Button okBtn = (Button) confirmView.findViewById(R.id.btn_keypad_remove_ok);
        okBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {

                // The dialog and this fragment are handed to the task instead of the dialog being
                // dismissed here.
                new KeypadDeleteTask(keypad, dialog, fragment).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

            }
        });

        dialog.show();
    }

    public void retrieveKeypads(){
        // The selection is cleared on a reload. Open dialogs keep the keypad they were opened for.
        this.selectedKeypad = null;
        new KeypadListTask(this).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Each sensor becomes "id~type~title", e.g. id 7, type door, title Front gives "7~door~Front",
     * in the list's order. An empty list gives an empty array.
     */
    private String[] serializeSensors() {
        ArrayList<String> sensorStrings = new ArrayList();
        for (Sensor sensor : this.sensors) {
            sensorStrings.add(sensor.getId() + "~" + sensor.getSensorType() + "~" +sensor.getTitle());
        }

        String[] holder = new String[sensorStrings.size()];
        return sensorStrings.toArray(holder);
    }

    /**
     * The builder is set non-cancelable, but the later d.setCancelable(true) on the built dialog
     * wins, so back or an outside tap closes this menu.
     */
    private void showDialog(){

        LayoutInflater inflater = getActivity().getLayoutInflater();
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        final View confirmView = inflater.inflate(R.layout.keypad_menu_dialog, null);
        final Keypad keypad = selectedKeypad;
        builder.setTitle(selectedKeypad.getDescription());
        builder.setCancelable(false);
        builder.setView(confirmView);
        final AlertDialog d = builder.create();
        d.setCancelable(true);

        TextView editTextView = (TextView) confirmView.findViewById(R.id.dialog_textview_keypad_edit);
        TextView deleteTextView = (TextView) confirmView.findViewById(R.id.dialog_textview_keypad_delete);
        Button cancelBtn = (Button) confirmView.findViewById(R.id.btn_keypadmenu_cancel);

        editTextView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                d.dismiss();
                editKeypad(keypad);
            }
        });

        deleteTextView.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                // Restores the selection in case a reload cleared it after the menu opened. The
                // menu stays open beneath the confirmation.
                selectedKeypad = keypad;
                popDeleteWarning();
            }
        });

        cancelBtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                d.dismiss();
            }
        });

        d.show();
    }

    /**
     * keypadList must be non-null when err is false. On an error sirensAvailable keeps its
     * previous value while sensors becomes null.
     */
    public void updateKeypadList(ArrayList<Keypad> keypadList, ArrayList<Sensor> sensors,
                                            boolean sirens,
                                            boolean err) {

        // Everything is hidden first so that only the view matching the outcome ends up visible.
        keypads_loading.setVisibility(View.GONE);
        keypads_err_loading.setVisibility(View.GONE);
        keypads_none_found.setVisibility(View.GONE);
        this.listView.setVisibility(View.GONE);
        this.fab_keypad_add.setVisibility(View.GONE);
        this.sensors = null;

        if (err) {
            keypads_err_loading.setVisibility(View.VISIBLE);
        }else{
            this.sirensAvailable = sirens;
            this.sensors = sensors;

            if (keypadList.size() > 0) {
                this.listView.setVisibility(View.VISIBLE);
                KeypadListAdapter adapter = new KeypadListAdapter(this, keypadList);
                this.listView.setAdapter(adapter);

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else {
                keypads_none_found.setVisibility(View.VISIBLE);
            }

            // The add button appears after any successful load, including an empty one, and stays
            // hidden after an error.
            fab_keypad_add.setVisibility(View.VISIBLE);
        }

        // Stops the refresh spinner whatever the outcome, whether the load came from a swipe or
        // not.
        refreshLayout.setRefreshing(false);
    }

}
