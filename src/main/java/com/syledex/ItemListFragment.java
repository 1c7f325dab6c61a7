package com.syledex;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.syledex.content.SectionItems;
import com.syledex.content.SectionItems.SectionItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list fragment representing a list of Items. List items can be given an
 * 'activated' state upon selection.
 * <p/>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class ItemListFragment extends ListFragment {

	/**
	 * The serialization (saved instance state) Bundle key representing the
	 * activated item position.
	 */
	private static final String STATE_ACTIVATED_POSITION = "activated_position";

	/**
	 * The fragment's current callback object, which is notified of list item
	 * clicks.
	 */
	private Callbacks mCallbacks = sDummyCallbacks;

	/**
	 * The current activated item position.
	 */
	private int mActivatedPosition = ListView.INVALID_POSITION;

	/**
	 * A callback interface that all activities containing this fragment must
	 * implement. This mechanism allows activities to be notified of item
	 * selections.
	 */
	public interface Callbacks {
		/**
		 * Callback for when an item has been selected.
		 * @param id 
		 */
		public void onItemSelected(String id);
	}

	/**
	 * A dummy implementation of the {@link Callbacks} interface that does
	 * nothing. Used only when this fragment is not attached to an activity.
	 */
	private static Callbacks sDummyCallbacks = new Callbacks() {
		@Override
		public void onItemSelected(String id) {
		}
	};

	/**
	 * Mandatory empty constructor for the fragment manager to instantiate the
	 * fragment (e.g. upon screen orientation changes).
	 */
	public ItemListFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The adapter starts with an empty list, so no rows appear until setListItems is called.
		List<Map<String, String>> mylist = new ArrayList<Map<String, String>>();
		List<SectionItem> itemList = SectionItems.ITEMS;
		
		// The keys in this array line up by index with the view ids, so the icon value goes to
		// imageDrawerIcon and the text goes to textDrawerItem.
		setListAdapter(new SimpleAdapter(getActivity(),
											mylist,
											R.layout.drawer_list_item,
											new String[] {"imageDrawerIcon", "textDrawerItem"},
											new int[] {R.id.imageDrawerIcon, R.id.textDrawerItem}));
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// Restore the previously serialized activated item position.
		if (savedInstanceState != null
				&& savedInstanceState.containsKey(STATE_ACTIVATED_POSITION)) {
			// The position is restored only when it was saved, which happens only when a row was
			// active.
			setActivatedPosition(savedInstanceState
					.getInt(STATE_ACTIVATED_POSITION));
		}
	}

	@Override
	public void onAttach(Context activity) {
		super.onAttach(activity);

		// Activities containing this fragment must implement its callbacks.
		if (!(activity instanceof Callbacks)) {
			throw new IllegalStateException(
					"Activity must implement fragment's callbacks.");
		}

		// The fragment keeps this activity reference until onDetach swaps the dummy back in.
		mCallbacks = (Callbacks) activity;
	}

	@Override
	public void onDetach() {
		super.onDetach();

		// Reset the active callbacks interface to the dummy implementation.
		mCallbacks = sDummyCallbacks;
	}

	@Override
	public void onListItemClick(ListView listView, View view, int position,
			long id) {
		super.onListItemClick(listView, view, position, id);

		// Notify the active callbacks interface (the activity, if the
		// fragment is attached to one) that an item has been selected.
		mCallbacks.onItemSelected(SectionItems.ITEMS.get(position).id);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// An invalid position is not saved, so on restore the key is absent and nothing gets
		// checked.
		if (mActivatedPosition != ListView.INVALID_POSITION) {
			// Serialize and persist the activated item position.
			outState.putInt(STATE_ACTIVATED_POSITION, mActivatedPosition);
		}
	}

	/**
	 * Turns on activate-on-click mode. When this mode is on, list items will be
	 * given the 'activated' state when touched.
	 */
	public void setActivateOnItemClick(boolean activateOnItemClick) {
		// When setting CHOICE_MODE_SINGLE, ListView will automatically
		// give items the 'activated' state when touched.
		getListView().setChoiceMode(
				activateOnItemClick ? ListView.CHOICE_MODE_SINGLE
						: ListView.CHOICE_MODE_NONE);
	}

	private void setActivatedPosition(int position) {
		if (position == ListView.INVALID_POSITION) {
			// Clearing uses the old stored position, because the position passed in is the invalid
			// marker.
			getListView().setItemChecked(mActivatedPosition, false);
		} else {
			getListView().setItemChecked(position, true);
		}

		mActivatedPosition = position;
	}
	
	/**
	 * Rebuilds the adapter from SectionItems.ITEMS, with one map per item holding its icon
	 * resource id as a string and its text.
	 */
	public void setListItems() {
		List<Map<String, String>> myItems = new ArrayList<Map<String, String>>();
		List<SectionItem> itemList = null;
		itemList = SectionItems.ITEMS;
		for (int i = 0; i < itemList.size(); i++) {
			SectionItem curItem = itemList.get(i);
			Map<String, String> listItem = new HashMap<String, String>();
			listItem.put("imageDrawerIcon",Integer.toString(curItem.imageID));
			listItem.put("textDrawerItem", curItem.content);
			myItems.add(listItem);
		}
		
		setListAdapter(new SimpleAdapter(getActivity(),
				myItems,
				R.layout.drawer_list_item,
				new String[] {"imageDrawerIcon", "textDrawerItem"},
				new int[] {R.id.imageDrawerIcon, R.id.textDrawerItem}));
	}
}
