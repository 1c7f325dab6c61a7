/*
 * Adapts sensor data to a two-level expandable list, where each group is either a room or a sensor
 * type and each child row is one sensor. Which grouping is used is fixed by the constructor:
 * exactly one of the rooms and sensorTypes lists is set, and every lookup checks rooms first.
 * Child rows show the sensor's status text, a coloured status dot, any timer, the last trigger
 * date and a thumbnail. The thumbnail is loaded from disk or downloaded in the background. Status
 * dots on toggle or pulse sensors send commands through background tasks, and dropping a dragged
 * row on another passes both sensor ids to the fragment. setInflater must be called before the
 * list asks for any view.
 */
package com.syledex.adapters;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.comparators.RoomComparator;
import com.syledex.comparators.SensorTypeComparator;
import com.syledex.content.SecuritySensorsFragment;
import com.syledex.objects.Room;
import com.syledex.objects.Sensor;
import com.syledex.objects.SensorType;
import com.syledex.tasks.DownloadImageTask;
import com.syledex.tasks.SecuritySensorSendTask;
import com.syledex.tasks.ToggleTask;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TimeZone;

public class SensorExpandableListAdapter extends BaseExpandableListAdapter {

	/**
	 * Group source when the list is grouped by sensor type; null when grouped by room.
	 */
	private ArrayList<SensorType> sensorTypes;
	/**
	 * Group source when the list is grouped by room; when non-null it takes precedence in every
	 * lookup.
	 */
	private ArrayList<Room> rooms;
	
    private LayoutInflater inflater;
    
    private SecuritySensorsFragment fragment;
    
	/**
	 * Reassigned to the current group's sensors on every getChildView call, so it only holds valid
	 * data while one row is being built; the click listeners look the sensor up again through
	 * getChild instead.
	 */
	private ArrayList<Sensor> sensorList;

	/**
	 * Collections.sort reorders the caller's list in place, so the rooms list passed in is left in
	 * RoomComparator order.
	 */
	public SensorExpandableListAdapter(SecuritySensorsFragment activityFragment, ArrayList<Room> rooms) {
		
		Collections.sort(rooms, new RoomComparator());
		
		this.fragment = activityFragment;
		
		this.sensorTypes = null;
		this.rooms = rooms;
	}
	
	/**
	 * Sorts the caller's list in place with SensorTypeComparator and leaves rooms null, which
	 * switches every lookup into sensor-type mode.
	 */
	public SensorExpandableListAdapter(SecuritySensorsFragment activityFragment, ArrayList<SensorType> sensorTypes, boolean isSortedBySensorType) {

		Collections.sort(sensorTypes, new SensorTypeComparator());
		
		this.fragment = activityFragment;
		
		this.rooms = null;
		this.sensorTypes = sensorTypes;
	}
    
    /**
     * Both getChildView and getGroupView inflate with this when they have no recycled view, so it
     * has to be set before the list is shown.
     */
    public void setInflater(LayoutInflater inflater) {
    	this.inflater = inflater;
    }
	
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
            View view, ViewGroup parent) {
		
		// Dates are shown in the device's default time zone with English day and month names, e.g.
		// "Mon, Jan 05, 2015 @ 03:07 PM EST".
		TimeZone cal = Calendar.getInstance().getTimeZone();
		SimpleDateFormat sdf = new SimpleDateFormat("EEE, MMM dd, yyyy @ hh:mm aa zzz", java.util.Locale.ENGLISH);
		sdf.setTimeZone(cal);
		
		if(rooms != null) {
			sensorList = rooms.get(groupPosition).getSensors();
		}else{
			sensorList = sensorTypes.get(groupPosition).getSensors(); 
		}
		
		
		// A recycled row is reused as it is, so every branch below must set the visibility, text
		// and listeners of each view it touches, or values from the earlier sensor stay on screen.
		if (view == null) {
            
            view = inflater.inflate(R.layout.security_sensors_listview, null);
            
		}
		
		TextView sensorTitle = (TextView) view.findViewById(R.id.textViewChild);
		sensorTitle.setText(sensorList.get(childPosition).getTitle());
		// The title is tagged with the sensor id as well as the whole row (set at the end), so
		// either can act as the drag source whose tag is read on drop.
		sensorTitle.setTag(sensorList.get(childPosition).getId());
		
		TextView lastSensorActivityLbl = (TextView) view.findViewById(R.id.textViewLastSensorActivityLbl);
		TextView lastSensorActivityTxt = (TextView) view.findViewById(R.id.textViewLastSensorActivity);
	
		// Toggle ("T") and pulse ("P") sensors show their room and an optional timer instead of a
		// last-activity date.
		if (sensorList.get(childPosition).getSensorType().equals("T") || sensorList.get(childPosition).getSensorType().equals("P")) { // Toggle Sensor
			
			lastSensorActivityLbl.setVisibility(View.GONE);
			lastSensorActivityTxt.setVisibility(View.GONE);
			
			TextView roomTitle = (TextView) view.findViewById(R.id.textViewRoom);
			roomTitle.setVisibility(View.VISIBLE);
			roomTitle.setText(sensorList.get(childPosition).getRoom());
			
			if(sensorList.get(childPosition).isTimerSet()) {
				
				LinearLayout timerLayout = (LinearLayout) view.findViewById(R.id.layoutSensorTimer);
				timerLayout.setVisibility(View.VISIBLE);
				
				// Splits the remaining minutes into hours and minutes: 135 gives 15 minutes and
				// (135 - 15) / 60 = 2 hours.
				int timerLeftTotalMins = sensorList.get(childPosition).getTimerLeftMins();
				int timerLeftMins = timerLeftTotalMins % 60;
				int timerLeftHrs = 0;
				
				if(sensorList.get(childPosition).getTimerLeftMins() >= 60) {
					
					timerLeftHrs = (sensorList.get(childPosition).getTimerLeftMins() - timerLeftMins) / 60;
				}
				
				// Both parts are zero-padded to two digits and pluralised unless exactly 1. For
				// example, 135 minutes becomes "02 hrs 15 mins", 60 becomes "01 hr 00 mins", and
				// 45 becomes "45 mins" with no hours part.
				String hrsLbl = "";
				if(timerLeftHrs > 0)
					hrsLbl = hrsLbl + (timerLeftHrs < 10 ? "0" : "") + timerLeftHrs + " hr" + (timerLeftHrs != 1 ? "s" : "") + " ";
				String minsLbl = hrsLbl + (timerLeftMins < 10 ? "0" : "") + timerLeftMins + " min" + (timerLeftMins != 1 ? "s" : "");
				
				TextView timerTxt = (TextView) view.findViewById(R.id.textViewTimer);
				// A toggle sensor, or a pulse sensor without a pulse-off target, shows the state
				// it will switch to, and state 0 reads "ON". A pulse sensor with a pulse-off IP or
				// pin reads "send command", and any other case falls through to the generic
				// message.
				if(sensorList.get(childPosition).getSensorType().equals("T") || (sensorList.get(childPosition).getSensorType().equals("P") && sensorList.get(childPosition).getPulseOffIP() == null && (sensorList.get(childPosition).getPulseOffPin() == null || sensorList.get(childPosition).getPulseOffPin() == 0) && (sensorList.get(childPosition).getIP() != null || sensorList.get(childPosition).getPulseOffPin() != null))) { // Toggle Sensor
					timerTxt.setText("Set to power " + ((sensorList.get(childPosition).getSensorState() == 0) ? "ON" : "OFF") + " in " + minsLbl);
				}else if(sensorList.get(childPosition).getSensorType().equals("P") && (sensorList.get(childPosition).getPulseOffIP() != null || sensorList.get(childPosition).getPulseOffPin() != null)) {
					timerTxt.setText("Set to send command in " + minsLbl);
				}else
					timerTxt.setText("On/off command set for " + minsLbl);
			}else{
				
				LinearLayout timerLayout = (LinearLayout) view.findViewById(R.id.layoutSensorTimer);
				timerLayout.setVisibility(View.GONE);
			}
			
		}else{
			
			// Sensors that are not toggle or pulse hide the room and timer views and show a label
			// matching their type, followed by the formatted last trigger date, or an empty string
			// when no date is recorded.
			lastSensorActivityLbl.setVisibility(View.VISIBLE);
			lastSensorActivityTxt.setVisibility(View.VISIBLE);
			view.findViewById(R.id.textViewRoom).setVisibility(View.GONE);
			view.findViewById(R.id.layoutSensorTimer).setVisibility(View.GONE);
			
			String lbl = "";
			if(sensorList.get(childPosition).getSensorType().equals("3")) {
				lbl = "Last Motion: ";
			}else if(sensorList.get(childPosition).getSensorType().equals("9")) {
				lbl = "Last outage";
			}else if (sensorList.get(childPosition).getSensorType().equals("5") || sensorList.get(childPosition).getSensorType().equals("7") || sensorList.get(childPosition).getSensorType().equals("8")) {
				lbl = "Last Alert: ";
			}else{
				lbl = "Last opened: ";
			}
			
			lastSensorActivityLbl.setText(lbl);
			
			String lastSensorDate = (sensorList.get(childPosition).getLastTriggerDate() == null ? "" : sdf.format(sensorList.get(childPosition).getLastTriggerDate().getTime()));
			lastSensorActivityTxt.setText(lastSensorDate);
		}
		
		TextView sensorStatus = (TextView) view.findViewById(R.id.textViewChildStatus);
		// Every state other than 1 reads as the "normal" wording. The one exception is the
		// door/garage branch, where state 3 on a garage sensor (type "6") reads "Moving".
		if(sensorList.get(childPosition).getSensorType().equals("3")) { // Motion sensor
			sensorStatus.setText(sensorList.get(childPosition).getSensorState() == 1 ? "Motion Detected" : "No Motion");
		}else if(sensorList.get(childPosition).getSensorType().equals("5")) { // Water sensor
			sensorStatus.setText(sensorList.get(childPosition).getSensorState() == 1 ? "Water Detected" : "No Water");
		}else if(sensorList.get(childPosition).getSensorType().equals("7")) { // Glass Break sensor
			sensorStatus.setText(sensorList.get(childPosition).getSensorState() == 1 ? "Glass Break Alert" : "Normal");
		}else if(sensorList.get(childPosition).getSensorType().equals("9")) { // Power/Outage sensor			
			sensorStatus.setText(sensorList.get(childPosition).getSensorState() == 1 ? "Power Outage" : "Normal");
		}else if(sensorList.get(childPosition).getSensorType().equals("8")) { // Smoke Detector sensor
			sensorStatus.setText(sensorList.get(childPosition).getSensorState() == 1 ? "Fire/Smoke Detected" : "Normal");
		}else if(sensorList.get(childPosition).getSensorType().equals("T") || sensorList.get(childPosition).getSensorType().equals("P")) { // Toggle Sensor
			sensorStatus.setText(sensorList.get(childPosition).getSensorState() == 1 ? "On" : "Off");
		}else{ // Door/Garage
			sensorStatus.setText(sensorList.get(childPosition).getSensorState() == 1 ? "Opened" : ((sensorList.get(childPosition).getSensorState() == 3 && sensorList.get(childPosition).getSensorType().equals("6")) ? "Moving" : "Closed"));
		}
		
		ImageView imageSensorStatus = (ImageView) view.findViewById(R.id.imageSensorStatus);
		
		// A verified sensor with an IP or pin shows both the status text and the dot; a pulse
		// sensor shows the dot even when unverified. Other rows keep whatever visibility the
		// layout or recycled view already has.
		if(sensorList.get(childPosition).isVerified() && (sensorList.get(childPosition).getIP() != null || sensorList.get(childPosition).getPin() != null)) { // Able to connect to Plug
			sensorStatus.setVisibility(View.VISIBLE);
            imageSensorStatus.setVisibility(View.VISIBLE);
		}else if(sensorList.get(childPosition).getSensorType().equals("P")) { // Toggle Sensor
			imageSensorStatus.setVisibility(View.VISIBLE);
		}
		
		int color;
		
		// Picks the dot drawable in priority order. No IP and a null or zero pin gives the green
		// power dot whatever the state. Otherwise state 1 uses the sensor's on colour, a moving
		// garage uses a yellow dot (the power variant when a pulse-on target exists), and anything
		// else uses the off colour.
		if(sensorList.get(childPosition).getIP() == null && (sensorList.get(childPosition).getPin() == null || sensorList.get(childPosition).getPin() == 0)) {
			color = R.drawable.dot_green_power;
		}else if(sensorList.get(childPosition).getSensorState() == 1) {
			color = sensorList.get(childPosition).getColorOn();
		}else if(sensorList.get(childPosition).getSensorState() == 3 && sensorList.get(childPosition).getSensorType().equals("6")){
			if(sensorList.get(childPosition).getPulseOnIP() != null || sensorList.get(childPosition).getPulseOnPin() != null) {
				color = R.drawable.dot_yellow_power;
			}else
				color = R.drawable.dot_yellow;
		}else{
			color = sensorList.get(childPosition).getColorOff();
		}
		
		imageSensorStatus.setImageResource(color);
		
		ImageView imageSensorStatusOff = (ImageView) view.findViewById(R.id.imageSensorStatusOff);
		
        
		// The on-tap action is attached only to toggle, pulse, or pulse-configured sensors. Other
		// rows have any listener left on a recycled view cleared.
		if(sensorList.get(childPosition).getSensorType().equals("T") || sensorList.get(childPosition).getSensorType().equals("P") || sensorList.get(childPosition).getPulseOffIP() != null || sensorList.get(childPosition).getPulseOffPin() != null || sensorList.get(childPosition).getPulseOnIP() != null || sensorList.get(childPosition).getPulseOnPin() != null) {
			
			// groupPosition and childPosition are captured final, and the sensor is fetched
			// through getChild at click time rather than from the shared sensorList field. A
			// toggle sensor runs ToggleTask; every other tappable sensor sends "on".
			imageSensorStatus.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View view) {
					
					Sensor sensor = (Sensor) getChild(groupPosition, childPosition);
					String id = sensor.getId();
					if(sensor.getSensorType().equals("T")) {
						ToggleTask toggleTask = new ToggleTask(fragment,  id, null);
		                // THREAD_POOL_EXECUTOR lets several taps run their tasks in parallel
		                // rather than queuing behind other AsyncTasks on the serial executor.
		                toggleTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}else{
						SecuritySensorSendTask task = new SecuritySensorSendTask(fragment, id, "on", null);
		                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			});
			
			
			
			// Only pulse sensors with a pulse-off IP or pin get the second red dot, which sends
			// "off" for the same sensor.
			if(sensorList.get(childPosition).getSensorType().equals("P") && (sensorList.get(childPosition).getPulseOffIP() != null || sensorList.get(childPosition).getPulseOffPin() != null)) {
				
				imageSensorStatusOff.setVisibility(View.VISIBLE);
				imageSensorStatusOff.setImageResource(R.drawable.dot_red_power);
				
				imageSensorStatusOff.setOnClickListener(new View.OnClickListener() {
				
					@Override
					public void onClick(View view) {

							String id = ((Sensor) getChild(groupPosition, childPosition)).getId();
							SecuritySensorSendTask task = new SecuritySensorSendTask(fragment, id, "off", null);
			                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				});
			}else{
				imageSensorStatusOff.setVisibility(View.GONE);
			}
		}else{
			// Clears the listener and clickability left by a recycled row that belonged to a
			// tappable sensor.
			imageSensorStatus.setOnClickListener(null);
			imageSensorStatus.setClickable(false);
			imageSensorStatusOff.setVisibility(View.GONE);
		}
		
		RelativeLayout progressBar = (RelativeLayout) view.findViewById(R.id.progressBarThumbnail);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageViewSensorThumbnail);
		
		// Rows with a thumbnail URL try the cache first. The isImageCached and isImageDownloaded
		// flags stop the disk check and the download from repeating each time the row is rebuilt.
		if(sensorList.get(childPosition).getThumbnailUrl() != null) {
			if(!(sensorList.get(childPosition).isImageCached() || sensorList.get(childPosition).isImageDownloaded())) {
				
				String filename = "";
				// The file name is the text after the last '/', e.g. ".../img/cam1.jpg" gives
				// "cam1.jpg". A URL without '/' leaves it empty, which skips the disk lookup and
				// goes straight to a download.
				if(sensorList.get(childPosition).getThumbnailUrl().contains("/")) {
					String[] thumbArray = sensorList.get(childPosition).getThumbnailUrl().split("/");
					if(thumbArray.length > 0) {
						filename = thumbArray[thumbArray.length - 1].trim();
					}
				}
				
				boolean foundOnDisk = false;
				
				if(filename.length() > 0) {
					
					// Looks for a saved copy under the app's files directory in "temp". A hit is
					// decoded as ARGB_8888 and stored on the sensor, so it is shown below in this
					// same call.
					String dirPath = fragment.getActivity().getFilesDir().getPath() + "/temp";
					File imageFile = new File(dirPath + "/" + filename);
					if (imageFile.exists()) {
						
						BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			            bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
			        	
						Bitmap icon = BitmapFactory.decodeFile(dirPath + "/" + filename, bitmapOptions);				
						sensorList.get(childPosition).setThumbnail(icon);
						
						foundOnDisk = true;
					}
				}
				
				if(!foundOnDisk) {
					final DownloadImageTask iconTask = new DownloadImageTask(sensorList.get(childPosition), fragment.getActivity());
		  		       iconTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
				
		        // Marked before the download finishes, so later rebuilds of this row show the
		        // progress bar instead of starting another download.
		        sensorList.get(childPosition).setImageDownloaded(true);
			}
	        
	        // Until a bitmap is present, the spinner replaces the thumbnail; once one is shown the
	        // sensor is flagged cached.
	        if(sensorList.get(childPosition).getThumbnail() != null){
	        	imageView.setImageBitmap(sensorList.get(childPosition).getThumbnail());
	        	
	        	sensorList.get(childPosition).setImageCached(true);
	        	
	        	progressBar.setVisibility(View.GONE);
	        	imageView.setVisibility(View.VISIBLE);
	        }else{
	        	progressBar.setVisibility(View.VISIBLE);
	        	imageView.setVisibility(View.GONE);
	        }
	        
		}else{
			// Without a thumbnail URL, a built-in icon is chosen by sensor type, with the door
			// icon as the fallback.
			progressBar.setVisibility(View.GONE);
        	imageView.setVisibility(View.VISIBLE);
        	
        	if(sensorList.get(childPosition).getSensorType().equals("3")) { // Motion sensor
        		imageView.setImageResource(R.drawable.motion);
    		}else if(sensorList.get(childPosition).getSensorType().equals("5")) { // Water sensor
    			imageView.setImageResource(R.drawable.water);
    		}else if(sensorList.get(childPosition).getSensorType().equals("6")) { // Garage sensor
    			imageView.setImageResource(R.drawable.garage);
    		}else if(sensorList.get(childPosition).getSensorType().equals("7")) { // Glass Break sensor
    			imageView.setImageResource(R.drawable.glassbreak);
    		}else if(sensorList.get(childPosition).getSensorType().equals("2")) { // Window sensor
    			imageView.setImageResource(R.drawable.window);
    		}else if(sensorList.get(childPosition).getSensorType().equals("8")) { // Smoke Detector sensor
    			imageView.setImageResource(R.drawable.fire);
    		}else if(sensorList.get(childPosition).getSensorType().equals("9")) { // Power/Outage sensor			
    			imageView.setImageResource(R.drawable.power);
    		}else if(sensorList.get(childPosition).getSensorType().equals("T") || sensorList.get(childPosition).getSensorType().equals("P")) { // Toggle Sensor
    			imageView.setImageResource(R.drawable.toggleicon);
    		}else{
    			imageView.setImageResource(R.drawable.door);
    		}
		}
		
		// Returning true for every drag event, ACTION_DRAG_STARTED included, keeps the row
		// receiving events so that ACTION_DROP arrives. On drop, the dragged view's tag and this
		// row's tag (both sensor ids) are passed to swapItems.
		view.setOnDragListener(new View.OnDragListener() {

            @Override
            public boolean onDrag(final View target, DragEvent event) {
                final int action = event.getAction();
                switch (action) {
                case DragEvent.ACTION_DROP:

                    View selectedObj = (View) event.getLocalState();

                    String fromId = selectedObj.getTag().toString();
                    String toId = target.getTag().toString();
                    
                    fragment.swapItems(fromId, toId);
                    break;
                default:
                    break;
                }
                return true;
            }
        });
		
		view.setLongClickable(false);
		view.setClickable(false);
		
		// This tag is what the drop handler reads from the target row, so it must stay the sensor
		// id.
		view.setTag(sensorList.get(childPosition).getId());
		
		return view;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return 0;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Room mode is chosen whenever rooms is non-null; otherwise sensorTypes is assumed set.
		if(rooms != null) {
			return rooms.get(groupPosition).getSensors().size();
		}else{
			return sensorTypes.get(groupPosition).getSensors().size();
		}
	}

	@Override
	public Object getGroup(int groupPosition) {
		return null;
	}

	@Override
	public int getGroupCount() {
		
		if(rooms != null) {
			return rooms.size();
		}else{
			return sensorTypes.size();
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return 0;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View view,
			ViewGroup parent) {
		
		if (view == null) {
            
			view = inflater.inflate(R.layout.security_sensors_expandablelist, null);
            
		}
		
		// The group header shows the room or sensor-type title, and its checked state mirrors
		// whether the group is expanded.
		if(rooms != null) {
			((CheckedTextView)view.findViewById(R.id.textViewGroupName)).setText(rooms.get(groupPosition).getTitle());
		}else{
			if(sensorTypes != null)
				((CheckedTextView)view.findViewById(R.id.textViewGroupName)).setText(sensorTypes.get(groupPosition).getTitle());
			else
				((CheckedTextView)view.findViewById(R.id.textViewGroupName)).setText(sensorTypes.get(groupPosition).getTitle() + (sensorTypes.get(groupPosition).getTitle().equals("All Sensors") ? "" : " Sensors"));
		}
		((CheckedTextView)view.findViewById(R.id.textViewGroupName)).setChecked(isExpanded);
		
		// The sensor count drives the "N sensor(s) installed" line: 1 gives "1 sensor installed",
		// and 0 or 2 give "sensors".
		int totalSensors = 0;
		
		if(rooms != null) {
			totalSensors = rooms.get(groupPosition).getSensors().size();
		}else{
			totalSensors = sensorTypes.get(groupPosition).getSensors().size();
		}
		
		if (rooms != null || sensorTypes != null) {
			
			// The group dot appears only when every sensor in the group is verified; a single
			// unverified sensor hides it. Among verified sensors, any opened one (state 1) makes
			// it red, which wins over a moving garage (yellow); otherwise it is green. An empty
			// group skips the loop and shows green.
			boolean showDot = true;
			boolean isOpened = false;
			boolean isGarageMoving = false;
			
			if(rooms != null) {
				for (int i = 0; i < rooms.get(groupPosition).getSensors().size(); i++) {
					
					if(!rooms.get(groupPosition).getSensors().get(i).isVerified()) {
						showDot = false;
					}else{
						
						if(rooms.get(groupPosition).getSensors().get(i).getSensorState() == 3 && rooms.get(groupPosition).getSensors().get(i).getSensorType().equals("6")) {
							isGarageMoving = true;
						}else if(rooms.get(groupPosition).getSensors().get(i).getSensorState() == 1) {
							isOpened = true;
						}
					}
				}
			}else{
				for (int i = 0; i < sensorTypes.get(groupPosition).getSensors().size(); i++) {

					if(!sensorTypes.get(groupPosition).getSensors().get(i).isVerified()) {
						showDot = false;
					}else{
						
						if(sensorTypes.get(groupPosition).getSensors().get(i).getSensorState() == 3 && sensorTypes.get(groupPosition).getSensors().get(i).getSensorType().equals("6")) {
							isGarageMoving = true;
						}else if(sensorTypes.get(groupPosition).getSensors().get(i).getSensorState() == 1) {
							isOpened = true;
						}
					}
				}
			}
			
			// The dot is set back to GONE when showDot is false, so a recycled group view does
			// not keep its old dot.
			if(showDot) {
				((ImageView)view.findViewById(R.id.imageGroupStatus)).setVisibility(View.VISIBLE);
				((ImageView)view.findViewById(R.id.imageGroupStatus)).setImageResource(isOpened ? R.drawable.dot_red : (isGarageMoving ? R.drawable.dot_yellow : R.drawable.dot_green));
			}else{
				((ImageView)view.findViewById(R.id.imageGroupStatus)).setVisibility(View.GONE);
			}
		}
		
		((TextView)view.findViewById(R.id.textViewGroupDesc)).setText(Integer.toString(totalSensors) + " sensor" + (Integer.toString(totalSensors).equals("1") ? "" :"s") + " installed");
		
		view.setClickable(false);
		
		return view;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	@Override
    public void onGroupCollapsed(int groupPosition) {
         super.onGroupCollapsed(groupPosition);
    }
	@Override
    public void onGroupExpanded(int groupPosition) {
         super.onGroupExpanded(groupPosition);

    }
	/**
	 * Called by the child-row click listeners at click time, so it returns whatever sensor is at
	 * those positions in the current lists.
	 */
	@Override
	public Object getChild(int groupPosition, int childPosition) {
		if(rooms != null) {
			return rooms.get(groupPosition).getSensors().get(childPosition);
		}else{
			return sensorTypes.get(groupPosition).getSensors().get(childPosition);
		}
	}


	
}
