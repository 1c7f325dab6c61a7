/*
 * Fills each row of a camera list with the camera's title, a still sized to the free width, an
 * online or offline status, and a spinner shown until the status is verified. The still is decoded
 * from the app's files/temp folder, using the camera's pending new thumbnail, else its current
 * one, else a name from CameraUtils; failing that, the newest large IMG_<cameraId>_ file there is
 * used, else a stock icon. Long-pressing a row starts a drag, and dropping it on another row swaps
 * the two cameras in the shared list, redraws it and saves the id order. Tapping a row opens an
 * external live viewer or the settings screen, depending on status.
 */
package com.syledex.adapters;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ComponentName;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnDragListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.content.CameraFragment;
import com.syledex.content.CameraSettingsFragment;
import com.syledex.objects.SecurityCamera;
import com.syledex.utilities.CameraUtils;
import com.syledex.utilities.Persistence;
import com.syledex.utilities.Utilities;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class CameraListAdapter extends ArrayAdapter<SecurityCamera> {
	/**
	 * The same list given to the ArrayAdapter superclass, so swapping entries here in place
	 * changes what the adapter shows.
	 */
	private ArrayList<SecurityCamera> cameras;
    private int layoutResourceId;
    private CameraFragment fragment;
        
    /**
     * The fragment must be attached to an activity, since that activity supplies the context here
     * and the inflater, metrics and files folder in getView.
     */
    public CameraListAdapter(CameraFragment fragment, int layoutResourceId, ArrayList<SecurityCamera> cameras) {
       super(fragment.getActivity(), layoutResourceId, cameras);
       this.fragment = fragment;
       this.layoutResourceId = layoutResourceId;
       this.cameras = cameras; 
    }
    
    public ArrayList<SecurityCamera> getItems() {
    	return this.cameras;
    }
    	
	@SuppressWarnings("deprecation")
	@Override
	public @NonNull View getView(int position, View convertView, @NonNull ViewGroup parent) {
        View row = convertView;
        
        final SecurityCamera camera = (SecurityCamera) cameras.get(position);
        
        // A new row is inflated only when none is recycled; a recycled row keeps listeners from
        // its earlier camera, so every branch below sets or clears each listener.
        if(row == null) {
        	LayoutInflater inflater = fragment.getActivity().getLayoutInflater();
            row = inflater.inflate(layoutResourceId, parent, false);
        }
        
        TextView title = (TextView) row.findViewById(R.id.textViewCameraTitle);
        title.setText(camera.getDescription());
        
        final RelativeLayout imgCameraStill = (RelativeLayout) row.findViewById(R.id.viewCameraStill);
        final LinearLayout linearLayoutCamera = (LinearLayout) row.findViewById(R.id.linearLayoutCamera);
        ImageView imgCamera = (ImageView) row.findViewById(R.id.imageViewCameraStill);
        TextView cameraStatusText = (TextView) row.findViewById(R.id.textViewCameraStatus);
        ImageView cameraStatusImage = (ImageView) row.findViewById(R.id.imageViewCameraStatus);
        
        /* formatting */
        DisplayMetrics displaymetrics = new DisplayMetrics();
        fragment.getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        int displayWidth = displaymetrics.widthPixels;
        
        // A detail container means a two-pane layout, and the list pane's width is subtracted; a
        // 1280 px display with a 400 px list leaves 880.
        if(fragment.getActivity().findViewById(R.id.item_detail_container) != null) {
        	int listWidth = fragment.getActivity().findViewById(R.id.item_list).getWidth();
        	displayWidth = displayWidth - listWidth;
        }
        
        if(fragment.getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
        	// Both adjustments stack, so in landscape 880 becomes 880 / 2 - 6 = 434.
        	displayWidth = (displayWidth / 2) - 6;
        }

        // keep the still at a 16:9 aspect ratio
        imgCameraStill.getLayoutParams().width = displayWidth;
        // Integer division: a width of 434 gives 3906 / 16 = 244.
        imgCameraStill.getLayoutParams().height = (displayWidth * 9) / 16;
        
        /* thumbnails for cameras */
        CameraUtils utils = new CameraUtils();
        // Looked up on every call, though it is used only when the camera has neither a new nor a
        // current thumbnail.
        String cameraStill = utils.getCameraThumbnail(camera.getCameraId(), fragment.getActivity());
        
		// A pending new thumbnail replaces the current one; otherwise an existing thumbnail is
		// kept, and the looked-up name only fills a null.
		if(camera.getNewThumbnail() != null) {
			camera.setThumbnail(camera.getNewThumbnail());
		} else {
			if(camera.getThumbnail() == null) {
				camera.setThumbnail(cameraStill);
			}
		}
		
		if(camera.getThumbnail() != null) {
			String fName = fragment.getActivity().getFilesDir().getPath() + "/temp/" + camera.getThumbnail();
			BitmapFactory.Options options = new BitmapFactory.Options();
		    options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			// decodeFile gives null for a missing or undecodable file, which leads to the folder
			// scan below.
			Bitmap thumb = BitmapFactory.decodeFile(fName, options);
			
			if(thumb != null) {
				imgCamera.setImageBitmap(thumb);
		        imgCamera.setScaleType(ScaleType.FIT_XY);
			} else {
				// fall back to the newest sufficiently large still saved for this camera
				final String path = fragment.getActivity().getFilesDir().getPath() + "/temp";
				final File file = new File(path);
				// listFiles returns null when the folder is absent or unreadable, hence the check
				// before looping.
				File[] listFiles = file.listFiles();
			    boolean foundNewer = false;
			    String latestFile = null;
			    long latestFileAge = 0;
			    
			    if(listFiles != null) {
				    for(File listFile : listFiles) {
				    	// Only names containing IMG_<cameraId>_ and larger than 5000 bytes count,
				    	// and the latest lastModified wins; starting at 0 lets any file with a
				    	// positive timestamp qualify.
				    	if(listFile.getName().contains("IMG_" + camera.getCameraId() + "_")) {
				    		if(listFile.getAbsoluteFile().length() > 5000) {
						    	if(listFile.lastModified() > latestFileAge) {
						    		foundNewer = true;
						    		latestFile = listFile.getName();
						    		latestFileAge = listFile.lastModified();
						    	}
				    		}
				    	}
				    }
			    }
			    
				// When nothing matched, or the newest match will not decode, the stock icon is
				// shown centred rather than stretched.
				if(foundNewer && latestFile != null) {
					Bitmap latestFileBitmap = BitmapFactory.decodeFile(path + "/" + latestFile, options);
					
					if(latestFileBitmap != null) {
						imgCamera.setImageBitmap(latestFileBitmap); 
		    	        imgCamera.setScaleType(ScaleType.FIT_XY);
					} else {
						imgCamera.setImageResource(R.drawable.cameraicon);
		    	        imgCamera.setScaleType(ScaleType.CENTER);
					}
				} else {
			        imgCamera.setImageResource(R.drawable.cameraicon);
			        imgCamera.setScaleType(ScaleType.CENTER);
				}
			}
		} else {
	        imgCamera.setImageResource(R.drawable.cameraicon);
	        imgCamera.setScaleType(ScaleType.CENTER);
		}
		
		// Clearing the pending thumbnail means it is applied on one draw only; later draws use the
		// stored thumbnail.
		camera.setNewThumbnail(null);
		
		
		/* drag & drop for reordering camera view */
		linearLayoutCamera.setTag(camera.getCameraId());
		linearLayoutCamera.setOnLongClickListener(new OnLongClickListener() {
			
					@Override
					public boolean onLongClick(View view) {
						String thisCameraId = camera.getCameraId();
						ClipData.Item item = new ClipData.Item(thisCameraId);
						String[] clipDescription = { ClipDescription.MIMETYPE_TEXT_PLAIN };

						ClipData dragData = new ClipData(
														 thisCameraId,
														 clipDescription,
														 item);

						View.DragShadowBuilder myShadow = new View.DragShadowBuilder(linearLayoutCamera);
						
						// The row itself goes in as local state, so the drop target can read its
						// tag; local state is only delivered within the same activity.
						linearLayoutCamera.startDrag(dragData,  //data to be dragged
								myShadow,  //drag shadow
								linearLayoutCamera,  //local data
								0          //flags (not currently used, set to 0)
						  		);

						return true;
					}
		});
		
		// respond to dragging events
		// both view and container listeners are combined into one here
		linearLayoutCamera.setOnDragListener(new OnDragListener() {
			  
			@Override
			public boolean onDrag(View v, DragEvent event) {
				
			    // Returning true for every action, DRAG_STARTED included, keeps each row
			    // registered for the rest of the drag, including the drop.
			    int action = event.getAction();
			    switch(action) {
			    	case DragEvent.ACTION_DRAG_STARTED:
			    		break;
			    		
			        case DragEvent.ACTION_DRAG_ENTERED:
			        	break;
			        
			        case DragEvent.ACTION_DRAG_EXITED:
			        	break;

			        case DragEvent.ACTION_DROP:
			        	String dragCameraId = ((LinearLayout)event.getLocalState()).getTag().toString();
			        	String dropCameraId = ((LinearLayout)v).getTag().toString();
			        	
			        	int dragIndex = 0;
			        	int dropIndex = 0;
			        	
			        	// Both positions are found by id; an id not in the list leaves its index
			        	// at 0.
			        	for(int i=0; i<cameras.size(); i++) {
			        		if(cameras.get(i).getCameraId().equals(dragCameraId)) {
			        			dragIndex = i;
			        		}
			        		if(cameras.get(i).getCameraId().equals(dropCameraId)) {
			        			dropIndex = i;
			        		}
			        	}

			        	// This is a swap, not a move: with A,B,C,D, dropping C on A gives C,B,A,D.
			        	Collections.swap(cameras, dragIndex, dropIndex);
			        	notifyDataSetChanged();
			        	
			        	String order = "";
			        	
			        	// Joins ids with commas and no trailing comma, for example "3,2,1,4".
			        	for(int i=0; i<cameras.size(); i++) {
			        		if(!order.equals("")) {
			        			order = order + ",";
			        		}
			        		order = order + cameras.get(i).getCameraId();
			        	}

			        	// The new order is handed to Persistence under cameraListOrder after every
			        	// drop.
			        	new Persistence().save("cameraListOrder", order, fragment.getActivity());
			        	
			            break;
			            
			        case DragEvent.ACTION_DRAG_ENDED:
			            break;
			            
			        default:
			            break;
			    }
			    
			    return true;
			}
		});
		
		ImageView settingsPopUp = (ImageView) row.findViewById(R.id.imageViewCameraSetting);
		settingsPopUp.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popSettingsMenu(camera);
				
			}
		});

		
		// Only status 1 counts as online; every other value shows as offline.
		if(camera.getStatus() == 1) {
			cameraStatusText.setText("Online");
			cameraStatusImage.setImageResource(R.drawable.dot_green);
			final LinearLayout linearLayoutCamera2 = linearLayoutCamera;
			
			linearLayoutCamera2.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// A failed launch, such as when neither viewer package is present, is caught
					// and printed, so the tap has no visible effect.
					try {
						Utilities utils = new Utilities();
						
						Intent i = new Intent(Intent.ACTION_MAIN);
						
						// open the live view in the pro viewer when installed, otherwise the free one
						if(utils.isPackageInstalled("com.alexvas.dvr.pro", fragment.getActivity())) {
							i.setComponent(new ComponentName("com.alexvas.dvr.pro", "com.alexvas.dvr.activity.LiveViewActivity"));
						} else {
							i.setComponent(new ComponentName("com.alexvas.dvr", "com.alexvas.dvr.activity.LiveViewActivity"));
						}

						i.putExtra("com.alexvas.dvr.intent.extra.shortcut.NAME", camera.getDescription());
						fragment.startActivity(i);
					} catch(Exception e) {
						e.printStackTrace();
					}
				}
			});
		} else {
			cameraStatusText.setText("Offline");
			cameraStatusImage.setImageResource(R.drawable.dot_red);
			
			// An offline row opens settings only once its status is verified; an unverified row
			// has its click listener cleared, which also removes one left on a recycled row.
			if(camera.isStatusVerified()) {
				linearLayoutCamera.setOnClickListener(new OnClickListener() {
	
					@Override
					public void onClick(View v) {
						popSettingsMenu(camera);
						
					}
					
				});
			} else {
				try {
					linearLayoutCamera.setOnClickListener(null);
				} catch(Exception e) { }
			}
		}
		
		// The spinner stays visible while the status is unverified and is hidden once it is.
		if(camera.isStatusVerified()) {
			ProgressBar progCamera = (ProgressBar) row.findViewById(R.id.spinnerCamera);
			progCamera.setVisibility(View.GONE);
		} else {
			ProgressBar progCamera = (ProgressBar) row.findViewById(R.id.spinnerCamera);
			progCamera.setVisibility(View.VISIBLE);
		}
		
        return row;
    }
	
	/**
	 * Drops the list reference; getView, getItems and the drop handler all read cameras, so this
	 * belongs after the list stops being shown.
	 */
	public void dispose() {
		cameras = null;
	}
	
	/**
	 * The camera goes in as a parcelable argument; settings replace the detail pane in a two-pane
	 * layout, else the main content frame, and the back stack entry lets Back return to the list.
	 */
	private void popSettingsMenu(SecurityCamera camera) {
		Bundle bundle = new Bundle();
		bundle.putParcelable("camera", camera);
		
		FragmentTransaction fragmentTransaction = fragment.getActivity().getSupportFragmentManager().beginTransaction();
		CameraSettingsFragment cameraSettingsFragment = new CameraSettingsFragment();
		cameraSettingsFragment.setArguments(bundle);
		
		if(fragment.getActivity().findViewById(R.id.item_detail_container) != null) {
			fragmentTransaction.replace(R.id.item_detail_container, cameraSettingsFragment);
		} else {
			fragmentTransaction.replace(R.id.content_frame, cameraSettingsFragment);
		}
		
		fragmentTransaction.addToBackStack("camera_list");
		fragmentTransaction.commit();
		
	}
	
	/**
	 * Redraws the visible rows from the current list, for example after camera objects were
	 * changed in place.
	 */
	public void updateCameraList() {
		this.notifyDataSetChanged();
	}
}
