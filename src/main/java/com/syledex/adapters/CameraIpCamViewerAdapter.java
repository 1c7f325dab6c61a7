/*
 * Lists viewer apps with name, logo and price, and opens an app's store page when its row is
 * tapped. Rows are inflated from the layout given to the constructor and are reused when passed
 * back. The fragment supplies the inflater and starts the intents, so it must be attached to an
 * activity while rows are built and clicked.
 */
package com.syledex.adapters;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.content.CameraFragment;
import com.syledex.objects.IpCamViewerVersion;

import java.util.ArrayList;
import java.util.Locale;

public class CameraIpCamViewerAdapter extends ArrayAdapter<IpCamViewerVersion> {

	private int layoutResourceId = 0;
	private ArrayList<IpCamViewerVersion> apps = null;
	private CameraFragment fragment = null;
	
	public CameraIpCamViewerAdapter(CameraFragment fragment, int layoutResourceId, ArrayList<IpCamViewerVersion> apps) {
		super(fragment.getActivity(), layoutResourceId, apps);
		this.fragment = fragment;
		this.layoutResourceId = layoutResourceId;
		this.apps = apps;
	}
	
	/**
	 * Returns the same list object passed to the constructor, which also backs the ArrayAdapter.
	 */
	public ArrayList<IpCamViewerVersion> getItems() {
		return this.apps;
	}
	
	/**
	 * Override of the getView method to create the rows of the viewer app list
	 * 
	 * 
	 * @return View - View with the correct elements filled in
	 */
	@Override
	@NonNull
	public View getView(int position, View convertView, @NonNull ViewGroup parent) {
		
		// A price within 0.004 of a whole number prints without decimals: 2.999 gives "3" and 2.5
		// gives "2.50". The width-10 padding is trimmed before display.
		final IpCamViewerVersion app = apps.get(position);
		
		//Determines whether we need to format the price as a float or integer depending on if it's a whole number
		String formattedPrice = Math.abs(Math.round(app.getAppPrice()) - app.getAppPrice()) < .004f ? String.format(Locale.ENGLISH, "%10.0f", app.getAppPrice()) : String.format(Locale.ENGLISH, "%10.2f", app.getAppPrice());
		
		if (convertView == null) {
			convertView = fragment.getActivity().getLayoutInflater().inflate(layoutResourceId, parent, false);
		}
		
		//Storing the controls
		LinearLayout ll = (LinearLayout)convertView.findViewById(R.id.viewIpCamAppContainer);
		TextView appNameTextView = (TextView)convertView.findViewById(R.id.textViewAppTitle);
		TextView priceTextView = (TextView)convertView.findViewById(R.id.textViewPrice);
		ImageView appLogoImageView = (ImageView)convertView.findViewById(R.id.imgApp);
		
		//Accessing the controls
		appNameTextView.setText(app.getVersionName());
		appLogoImageView.setImageResource(app.getLogoResource());
		// Only a price of exactly zero shows FREE; any other price gets a dollar sign.
		priceTextView.setText(app.getAppPrice() == 0 ? "FREE" : "$" + formattedPrice.trim());
		
		// A new listener is set on every bind, so a reused row opens the app now at this position
		// rather than the one it showed before.
		ll.setOnClickListener(
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						// The market: link is tried first; if no activity can handle it, the web
						// store page is opened instead.
						fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + app.getPackageName())));
					} catch (ActivityNotFoundException anfe) {
						fragment.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + app.getPackageName())));
					}
				}
			}
		);
		
		return convertView;
	}
}
