/*
 * Loads the camera list from the security system for one of two screens, and for the sensor
 * snapshot screen also loads one sensor's snapshot settings. doInBackground sends q=camera_list
 * and parses the reply, split on tildes and then commas, into SecurityCamera objects. It then
 * orders them by a saved custom order for CameraFragment, or alphabetically otherwise. For
 * SecuritySensorsSnapshotFragment it next fetches the sensor's snapshot settings from a web
 * service. onPostExecute either fills the grid and starts a status check per camera, or passes
 * cameras and snapshots to the snapshot fragment; the screen is chosen by comparing the fragment's
 * exact class name.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.syledex.R;
import com.syledex.adapters.CameraListAdapter;
import com.syledex.comparators.SecurityCameraComparator;
import com.syledex.content.CameraFragment;
import com.syledex.content.SecuritySensorsSnapshotFragment;
import com.syledex.objects.SecurityCamera;
import com.syledex.objects.SnapshotSensorSettings;
import com.syledex.utilities.CameraUtils;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Persistence;
import com.syledex.utilities.Utilities;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

public class CameraListTask extends AsyncTask<String, String, String> 
{
	private Fragment fragment;
	private ArrayList<SecurityCamera> cameras;
	private ProgressDialog myPd_ring = null;
	private GridView gridViewCameras;
	private TextView textViewNoCamerasFound;
	private ArrayList<SnapshotSensorSettings> snapshots;
	
	private boolean isError = false;
	private boolean isCameraFound = false;
	private String sensorID;
	
	/**
	 * Camera screen: onPostExecute drives the grid and the no-cameras label directly, and sensorID
	 * stays null.
	 */
	public CameraListTask(CameraFragment fragment, GridView gridViewCameras, TextView textViewNoCamerasFound)
	{
		this.fragment = fragment;
		this.gridViewCameras = gridViewCameras;
		this.textViewNoCamerasFound = textViewNoCamerasFound;
	}
    
	/**
	 * Snapshot screen: sensorID selects whose snapshot settings are fetched; the view fields stay
	 * null and are not touched on this path.
	 */
	public CameraListTask(SecuritySensorsSnapshotFragment fragment, String sensorID)
	{
		this.fragment = fragment;
		this.sensorID = sensorID;
	}

    @Override
    protected String doInBackground(String... arg0) 
    {
    	// Failure is assumed until a camera list reply arrives.
    	isError = true;
    	
    	cameras = new ArrayList<SecurityCamera>();
    	CameraUtils cameraUtils = new CameraUtils();
    	String accountId = new Utilities().getAccountID(fragment.getActivity());
    	URL url = null;
    	
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("q", "camera_list");
    	
    	String response = downloadArduinoData("", params);
    	
    	if(response != null) 
		{
    		isError = false;
			
			try
			{
				// A reply without any comma yields no cameras but no error, which onPostExecute
				// reports as no cameras found.
				if(response.contains(","))
				{
					String[] cameraEntries = response.split("~");
					String[] tokens;
					
					for(String cameraEntry : cameraEntries)
					{
						tokens = cameraEntry.trim().split(",");
						
						// Only entries with exactly 12 fields are used, in this order: id, name,
						// IP, path, port, make, model, username, password, remote protocol, local
						// protocol, channel. Entries whose id contains a dollar sign are skipped.
						if(tokens.length == 12)
						{	
							if(!tokens[0].trim().contains("$"))
							{
								isCameraFound = true;
								
								String cameraID = tokens[0].trim();
								String cameraName = tokens[1].trim();
								String cameraIP = tokens[2].trim();
								String cameraPath = tokens[3].trim();
								String cameraPort = tokens[4].trim();

								// A blank make or model stays null, while below a blank protocol
								// or channel defaults to 1 and a blank port to 80.
								Integer make = null;
								Integer model = null;
								
								if(tokens[5].trim().length() > 0)
									make = Integer.parseInt(tokens[5].trim());									

								if(tokens[6].trim().length() > 0)
									model = Integer.parseInt(tokens[6].trim());
								
								String username = tokens[7].trim();
								String pw = tokens[8].trim();
								
								Integer remoteProtocol = 1;
								Integer localProtocol = 1;
								Integer channel = 1;
								
								if(tokens[9].trim().length() > 0)
									remoteProtocol = Integer.parseInt(tokens[9].trim());									
								
								if(tokens[10].trim().length() > 0)
									localProtocol = Integer.parseInt(tokens[10].trim());									

								if(tokens[11].trim().length() > 0)
									channel = Integer.parseInt(tokens[11].trim());									
								
								String thumbnailFile = cameraUtils.getCameraThumbnail(cameraID, fragment.getActivity());
								
								SecurityCamera camera = new SecurityCamera(cameraIP, cameraPath, cameraName);
								
								// -1 marks a camera the custom-order pass has not yet placed.
								camera.setSortOrder(-1);
								camera.setStatusVerified(false);
								camera.setCameraId(cameraID);
								
								if(cameraPort.length() > 0)
									camera.setCameraPort(Integer.parseInt(cameraPort));
								else
									camera.setCameraPort(80);
								
								camera.setManufacturerId(make);
								camera.setModelId(model);
								camera.setUsername(username);
								camera.setPassword(pw);
								camera.setRemoteProtocol(remoteProtocol);
								camera.setLocalProtocol(localProtocol);
								camera.setChannel(channel);
								camera.setThumbnail(thumbnailFile);
								
								cameraUtils.setCameraAttrributes(camera, fragment.getActivity());
								
								cameras.add(camera);
							}
						}
					}
				}
	    		
	    		if((cameras != null) && (cameras.size() > 0) && !isError)
	    		{
					// This is an exact class-name comparison, so a subclass of CameraFragment
					// would take the alphabetical branch.
					if(fragment.getClass().getName().equals(CameraFragment.class.getName()))
					{		
			    		// The saved order is a comma-separated list of camera IDs. For example, a
			    		// saved "B,A" with cameras A, B, C in reply order gives B=1 and A=2, then
			    		// the loop below gives the unlisted C=3.
			    		String customOrder = new Persistence().getSavedValue("cameraListOrder", fragment.getActivity());
			    		String[] customOrderValues;
			    		int customOrderNumber = 1;
			    		
			    		if((customOrder != null) && (customOrder.length() > 0))
			    		{
			    			customOrderValues = customOrder.split(",");
			    			
			    			for(String item : customOrderValues)
			    			{
			    				// Entries that are not exactly 36 characters long, and IDs that
			    				// match no camera, are ignored and use up no order number.
			    				if(item.length() == 36)
			    				{
				    				for(int j = 0; j < cameras.size(); j++)
				    				{
				    					if(item.equals(cameras.get(j).getCameraId()))
				    					{
				    						cameras.get(j).setSortOrder(customOrderNumber);
				    						customOrderNumber++;
				    						break;
				    					}				    						
				    				}			    					
			    				}
			    			}
			    		}
			    		
			    		// Cameras not named in the saved order are numbered after the listed ones,
			    		// keeping their reply order.
			    		for(int i = 0; i < cameras.size(); i++)
			    		{    			
			    			if(cameras.get(i).getSortOrder() == -1)
			    			{
			    				cameras.get(i).setSortOrder(customOrderNumber);
			    				customOrderNumber++;
			    			}
			    		}  	
			    		
						Collections.sort(cameras, new SecurityCameraComparator(SecurityCameraComparator.SORT_CUSTOMER_ORDER));				
					}
					else
					{
						Collections.sort(cameras, new SecurityCameraComparator(SecurityCameraComparator.SORT_ALPHA));
					}					
				}
			}
			catch(Exception ex)
			{
				// Any exception while parsing or sorting, such as a non-numeric port, marks the
				// whole load as failed even though the cameras parsed so far stay in the list.
				isError = true;
			}
		}
		else
		{
			isError = true;
		}
		
		// Snapshot settings are fetched only for the snapshot screen and only when the camera list
		// loaded; the account ID and sensor ID identify them.
		if(!isError && fragment.getClass().getName().equals(SecuritySensorsSnapshotFragment.class.getName()))
		{			
			HashMap<String,String> snapshotParams = new HashMap<String,String>();
			
		    snapshotParams.put("aid", accountId);
		    snapshotParams.put("sid", sensorID); 
			
	    	try
	    	{
				url = new URL("https://www.alarmhub.example/syledex/services/notification.asmx/GetSensorSnapshotSettings");
				
				response = downloadData(url, snapshotParams);	
				
				if(response != null) 
				{
					// The reply must contain "ok:" to be parsed; otherwise snapshots stays null
					// while isError stays false, so fillSnapshots receives null.
					if(response.contains("ok:"))
					{
						snapshots = new ArrayList<SnapshotSensorSettings>();
						
						isError = false;
						response = response.replace("ok:", "");
						
						// Settings are separated by semicolons and each is an id,delay pair. For
						// example, "ok:A,5;B,0" gives A with delay 5 and sequence 1, then B with
						// delay 0 and sequence 2, and a piece without exactly two fields is
						// skipped without using up a sequence number.
						String[] settings = response.split(";");
						String[] tokens;
						
						int sequenceNumber = 1;
						
						for(String setting : settings)
						{
							tokens = setting.split(",");
							
							if(tokens.length == 2)
							{
								String id = tokens[0].trim();
								int delay = Integer.parseInt(tokens[1].trim());
								
								SnapshotSensorSettings selectedSnapshot = new SnapshotSensorSettings(id);
								selectedSnapshot.setDelay(delay);
								selectedSnapshot.setSequenceNumber(sequenceNumber);
								
				    			snapshots.add(selectedSnapshot);
				    			
				    			sequenceNumber++;
							}
						}
					}
				}
				
				if(response == null)
				{
					isError = true;
				}
			}
	    	catch(MalformedURLException ex)
	    	{ }
		}
		
    	// onPostExecute ignores this value; for the snapshot screen it is the snapshot reply,
    	// otherwise the camera list reply.
    	return response;
    }
    
    @Override
    protected void onPreExecute() 
    {
		myPd_ring = new ProgressDialog(fragment.getActivity());
		myPd_ring.setCanceledOnTouchOutside(false);
		
		if(fragment.getClass().getName().equals(CameraFragment.class.getName()))
			myPd_ring.setMessage("Loading camera list...");
		else
			myPd_ring.setMessage("Loading... Please wait...");
		
		myPd_ring.show();
    }
    
    @Override
    protected void onPostExecute(String results) 
    {		
    	NetworkUtils networkUtils = new NetworkUtils();
    	
    	if(fragment.getClass().getName().equals(CameraFragment.class.getName()))
    	{    	
	    	if(isError)
	    	{
	    		textViewNoCamerasFound.setText("There was an error communicating with your security system.");
	    		textViewNoCamerasFound.setVisibility(View.VISIBLE);
	    		gridViewCameras.setVisibility(View.GONE);	    		
	    	}
	    	else if(!isCameraFound || (cameras == null))
			{
				// The message also shows the isCameraFound flag and whether the camera list is
				// null.
				textViewNoCamerasFound.setText("No security cameras were found or configured in your system. isCameraFound: " + isCameraFound + ". cameras " + (cameras == null ? "NULL" : "OK") + ".");
				textViewNoCamerasFound.setVisibility(View.VISIBLE);
				gridViewCameras.setVisibility(View.GONE);			
			}
			else
			{
				textViewNoCamerasFound.setVisibility(View.GONE);
				gridViewCameras.setVisibility(View.VISIBLE);					
				
				// The adapter and the status tasks started below share the same camera objects.
				CameraListAdapter cameraListAdapter = new CameraListAdapter(((CameraFragment)fragment), R.layout.cameras_griditem, cameras);
				gridViewCameras.setAdapter(cameraListAdapter);				
				
				// Status checks are skipped when the device has no network connection, but the
				// grid still shows the cameras.
				if(networkUtils.isNetworkConnected(fragment.getActivity()))
				{
					for(int i = 0; i < cameras.size(); i++)
		    		{    							
				        CameraStatusTask cameraStatusTask = new CameraStatusTask(cameras.get(i), cameraListAdapter, ((CameraFragment)fragment));
				        
				    	// The thread pool executor lets the status checks run in parallel instead
				    	// of one after another on AsyncTask's default serial executor.
				    	cameraStatusTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}		    		
				}
			}
	    	
			((CameraFragment)fragment).stopRefreshing();			
    	}
    	else
    	{
    		if(isError)
	    	{
	            new Utilities().alert(fragment.getActivity(), "There was an error communicating with your security network. Please check all connections and try again.", "Error Communicating with Network");    		        		
	    	}
    		else
    		{
    			((SecuritySensorsSnapshotFragment)fragment).updateCameraList(cameras);
    			((SecuritySensorsSnapshotFragment)fragment).fillSnapshots(snapshots);
    		}
    	}

		// The progress dialog is dismissed last, after the fragment has been updated.
		if (myPd_ring.isShowing()) 
		{
			myPd_ring.dismiss();
		}	
    }  
    
    private String downloadArduinoData(String command, HashMap<String,String> params)
    {
    	// The command is empty here, so q=camera_list is the only thing that identifies the
    	// request.
    	return new NetworkUtils().downloadArduinoData(command, fragment.getActivity(), params);
    }

    private String downloadData(URL url, HashMap<String,String> params)
    {
    	return new NetworkUtils().downloadData(url, fragment.getActivity(), params, true);
    }
}
