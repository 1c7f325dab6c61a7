package com.syledex.support;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ExpandableListView;

/**
 * The ExpandableListView counterpart of the support ListFragment. The subclass supplies the
 * layout, which holds an ExpandableListView with the id @android:id/list.
 */
public class ExpandableListFragment extends Fragment {

    public ExpandableListFragment() {
    }

    /**
     * Looks the list up in the fragment's view on every call, so it also works from a subclass's
     * onViewCreated. Returns null while the fragment has no view.
     */
    public ExpandableListView getExpandableListView() {
        View root = getView();

        if (root == null)
            return null;

        // Null when no view has this id. The cast throws if the view with this id is not an
        // ExpandableListView.
        return (ExpandableListView) root.findViewById(android.R.id.list);
    }
}
