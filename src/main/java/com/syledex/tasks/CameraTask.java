package com.syledex.tasks;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.util.Base64;

import com.syledex.adapters.CameraListAdapter;
import com.syledex.content.CameraSettingsFragment;
import com.syledex.objects.SecurityCamera;
import com.syledex.utilities.CameraUtils;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Persistence;
import com.syledex.utilities.SingleMediaScanner;
import com.syledex.utilities.Utilities;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

/**
 * Runs one of three modes off the UI thread: snapshot capture, saving camera settings, or deleting
 * the camera. The snapshot constructor supplies adapter and useCameraLocal; update and delete
 * supply a dialog, newValue and updateItem.
 */
public class CameraTask extends AsyncTask<String, String, String> {
	
	//public mode fields
	public static final int MODE_SNAPSHOT = 1;
	public static final int MODE_UPDATE_CAMERA = 10;
	public static final int MODE_DELETE_CAMERA = 11;
	
	/**
	 * UPDATE_* values are a separate set from the MODE_* values. UPDATE_ALL equals
	 * MODE_UPDATE_CAMERA (10) and UPDATE_CHANNEL equals MODE_DELETE_CAMERA (11), so never compare
	 * across the two sets.
	 */
	public static final int UPDATE_TITLE = 1;
	public static final int UPDATE_LOCAL_HOST = 2;
	public static final int UPDATE_REMOTE_HOST = 3;
	public static final int UPDATE_PORT = 4;
	public static final int UPDATE_USERNAME = 5;
	public static final int UPDATE_PASSWORD = 6;
	public static final int UPDATE_SSL_LOCAL = 7;
	public static final int UPDATE_SSL_REMOTE = 8;
	public static final int UPDATE_MODEL = 9;
	public static final int UPDATE_ALL = 10;
	public static final int UPDATE_CHANNEL = 11;
	
	
	//local fields
	private boolean isError = false;
	private ProgressDialog myPd_ring = null;
	
	//mode private fields
	private int cameraMode;
	
	//display fields
	private SecurityCamera camera;
	private Fragment fragment;
	private CameraListAdapter adapter;
	private AlertDialog dialog;
	private DialogInterface dialogI;
	
	//update fields
	private String newValue;
	private int updateItem;
	
	
	
	public CameraTask(int cameraMode, SecurityCamera camera, Fragment fragment, AlertDialog dialog, String newValue, int updateItem) {
		this.cameraMode = cameraMode;
		this.camera = camera;
		this.fragment = fragment;
		this.dialog = dialog;
		this.newValue = newValue;
		this.updateItem = updateItem;
	}
	
	public CameraTask(int cameraMode, SecurityCamera camera, Fragment fragment, DialogInterface dialogI, String newValue, int updateItem) {
		this.cameraMode = cameraMode;
		this.camera = camera;
		this.fragment = fragment;
		this.dialogI = dialogI;
		this.newValue = newValue;
		this.updateItem = updateItem;
	}
	
	/**
	 * Set only by the snapshot constructor. Other modes leave it false, which selects the remote
	 * address and protocol.
	 */
	private boolean useCameraLocal;
	
	
	public CameraTask(int cameraMode, SecurityCamera camera, Fragment fragment, CameraListAdapter adapter, boolean useCameraLocal) {
		this.cameraMode = cameraMode;
		this.camera = camera;
		this.fragment = fragment;
		this.adapter = adapter;
		this.useCameraLocal = useCameraLocal;
	}

	@Override
	protected String doInBackground(String... params) {
		isError = false;
		String returnData = "";
		
		// Snapshot mode needs params[0]. "Y" records a thumbnail to private storage; anything else
		// saves to public Pictures. Calling with no argument throws in the background.
		if (cameraMode == MODE_SNAPSHOT)
			returnData = captureSnapshot(params[0].equals("Y"));

		if (cameraMode == MODE_UPDATE_CAMERA)
			returnData = saveCamera();

		if (cameraMode == MODE_DELETE_CAMERA)
			returnData = deleteCamera();
		
		return returnData;
	}
	

	@Override
	protected void onPreExecute() {
		if (cameraMode == MODE_UPDATE_CAMERA || cameraMode == MODE_DELETE_CAMERA) {
		
			//display the wait message
			myPd_ring = new ProgressDialog(fragment.getActivity());
			myPd_ring.setCanceledOnTouchOutside(false);
			myPd_ring.setMessage("Please wait...");
			myPd_ring.show();
		}
	}

	@Override
	protected void onPostExecute(String result) {
		
		//dismiss the dialog if showing
		if(myPd_ring != null && myPd_ring.isShowing()){ 
			myPd_ring.dismiss();				
		}
		
		if (cameraMode == MODE_SNAPSHOT && adapter != null)
			adapter.notifyDataSetChanged();
		
		// isError is tested first: after a failed post result may be null, and short-circuiting
		// keeps contains() off it.
		if (cameraMode == MODE_UPDATE_CAMERA) {
		
			//no error
			if (!isError && result.contains("ok")) {
				
				// The local camera object changes only after the server confirms, so a failed save
				// leaves it as it was.
				if (updateItem == UPDATE_TITLE)
					camera.setDescription(newValue);

				// The scheme is stripped to match what saveCamera sent; http or https comes from
				// the protocol setting instead.
				if (updateItem == UPDATE_LOCAL_HOST)
					camera.setLocalAddress(newValue.replace("http://", "").replace("https://", ""));

				if (updateItem == UPDATE_REMOTE_HOST)
					camera.setRemoteAddress(newValue.replace("http://", "").replace("https://", ""));

				if (updateItem == UPDATE_PORT)
					camera.setCameraPort(Integer.parseInt(newValue));

				if (updateItem == UPDATE_USERNAME)
					camera.setUsername(newValue);

				if (updateItem == UPDATE_PASSWORD)
					camera.setPassword(newValue);

				// Protocol 2 makes getSnapshotUrl use https and 1 plain http; "Y" selects 2.
				if (updateItem == UPDATE_SSL_LOCAL)
					camera.setLocalProtocol(newValue.equals("Y") ? 2 : 1);
				
				if (updateItem == UPDATE_SSL_REMOTE)
					camera.setRemoteProtocol(newValue.equals("Y") ? 2 : 1);

				if (updateItem == UPDATE_CHANNEL)
					camera.setChannel(Integer.parseInt(newValue));
				
				// newValue must be "manufacturerId:modelId:manufacturerName:modelName", e.g.
				// "3:17:MakerA:ModelB" gives ids 3 and 17. Fewer than four parts throws here on
				// the UI thread.
				if (updateItem == UPDATE_MODEL) {
					camera.setManufacturerId(Integer.parseInt(newValue.split(":")[0]));
					camera.setModelId(Integer.parseInt(newValue.split(":")[1]));
					camera.setManufacturerName(newValue.split(":")[2]);
					camera.setModelName(newValue.split(":")[3]);
					
					//update the camera settings for the new manufacturer and model selection
					CameraUtils utils = new CameraUtils();
					// A failure here is ignored; whatever getCameraType() returns afterwards is
					// still persisted below.
					try {
						utils.setCameraAttrributes(camera, fragment.getActivity());
					} catch (Exception e) {
						//do nothing with the error
					}
					
					//save the new model in the persistent store
					Persistence persist = new Persistence();
					// Stored under "cameraType_" plus the camera id; a null type is saved as "".
					persist.save("cameraType_" + camera.getCameraId(), camera.getCameraType() != null ? (String.valueOf(camera.getCameraType())) : "", fragment.getActivity());
				}

				displayMessage("Camera saved.");
				
				//update the settings menu
				CameraSettingsFragment cameraSettings = (CameraSettingsFragment)fragment;
				
				// UPDATE_ALL leaves the settings screen, so it pops the back stack instead of
				// refreshing the menu.
				if (updateItem == UPDATE_ALL) {
					//need to set the camera type here
					Persistence persist = new Persistence();
					persist.save("cameraType_" + camera.getCameraId(), camera.getCameraType() != null ? (String.valueOf(camera.getCameraType())) : "", fragment.getActivity());

					//go back to previous screen
					fragment.getActivity().getSupportFragmentManager().popBackStackImmediate();
				} else
					cameraSettings.updateSettingsMenu(camera);
				
				// Which dialog field is set depends on the constructor used. Dialogs close only on
				// success, so a failed save keeps the entry open.
				if (dialog != null)
					dialog.dismiss();
				
				if (dialogI != null)
					dialogI.dismiss();
				
			} else 
				displayMessage("An error occurred. Please try your request again.");
		}
		
		if (cameraMode == MODE_DELETE_CAMERA) {
				
				//no error
				if (!isError && result.contains("ok")) {
	
					//now go onto finish deleting the camera
					CameraSettingsFragment fragmentCameraSettings = (CameraSettingsFragment)fragment;
					// Only the AlertDialog field is passed on; with the DialogInterface
					// constructor it is null.
					fragmentCameraSettings.finalizeDelete(camera.getCameraId(), dialog);
	
				} else 
					displayMessage("There was an error removing the selected camera from your system. Please try your request again.");
		}
}
	
	/**
	 * The URL of the camera's still: its address and port, the model's snapshot (or JPEG) path,
	 * and the login unless the path holds it. The thumbnail takes the second stream's path first.
	 */
	public static String getSnapshotUrl(SecurityCamera camera, boolean useCameraLocal, boolean recordThumb) {
		//get the camera URL we are searching for
		String imgUrl = "";

		// With recordThumb, the order is snap2, snap, jpeg2, then jpeg; without it, snap then
		// jpeg. If none is set, the path is empty and only host, port and credentials remain.
		if (recordThumb && camera.getSnap2Url() != null)
			imgUrl = camera.getSnap2Url();
		else
			if (camera.getSnapUrl() != null)
				imgUrl = camera.getSnapUrl();
			else {
				//check for the jpeg urls if we don't have a snap shot
				if (recordThumb && camera.getJpeg2Url() != null)
					imgUrl = camera.getJpeg2Url();
				else
					if (camera.getJpegUrl() != null)
						imgUrl = camera.getJpegUrl();
			}

		//check to see if we already have username and pwd in the url attached
		boolean hasUser = imgUrl.contains("%USERNAME%");
		// Both markers are checked before substitution, because the replace calls below remove
		// them.
		boolean hasPassword = imgUrl.contains("%PASSWORD%");

		//construct the url
		String connectstr = "http" + (
				(useCameraLocal && camera.getLocalProtocol() == 2) ||
				(!useCameraLocal && camera.getRemoteProtocol() == 2) ? "s" : "") + 
				"://" + (useCameraLocal ? camera.getLocalAddress() : camera.getRemoteAddress()) + 
				":" + camera.getCameraPort() +
				imgUrl.replace("%USERNAME%", camera.getUsername())
				.replace("%PASSWORD%", camera.getPassword())
				.replace("%CAMERANO%", Integer.toString(camera.getChannel()))
				.replace("%CAMERANO-1%", Integer.toString(camera.getChannel()-1));

		//add the username and password as get parameters unless both user and pwd were found in the url
		if (!(hasUser && hasPassword)) {
			// Joins with "?" or "&" depending on whether a query exists. Each credential goes
			// under two names: user=u&usr=u&pwd=p&password=p.
			connectstr += !connectstr.contains("?") ? "?" : "&";
			connectstr += "user=" + camera.getUsername();
			connectstr += "&usr=" + camera.getUsername();
			connectstr += "&pwd=" + camera.getPassword();
			connectstr += "&password=" + camera.getPassword();
		}

		return connectstr;
	}

	/******************************************************************
	 * 
	 *      PRIVATE METHODS
	 * 
	 ******************************************************************/

	private String captureSnapshot(boolean recordThumb) {
		
		//check for network connectivity
		NetworkUtils network = new NetworkUtils();
		String returnVal = "";

		if (network.isNetworkConnected(fragment.getActivity())) {
		
			//run the snapshot if we have a camera url
			if  (camera.getSnapUrl() != null || camera.getSnap2Url() != null || camera.getJpegUrl() != null || camera.getJpeg2Url() != null) {
			
				// Thumbnails go to the app's files/temp folder and carry the camera id; manual
				// snapshots go to public Pictures/Syledex.
				String saveLocation = recordThumb ? (fragment.getActivity().getFilesDir().getPath() + "/temp") : Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getPath() + "/Syledex";
				String fileName = recordThumb ? ("IMG_" + camera.getCameraId() + "_" + System.currentTimeMillis() + "_.jpg") : ("IMG_" + System.currentTimeMillis() + "_.jpg");
				
				HttpURLConnection connection = null;
	    		InputStream instream = null;
		    	
		    	try {
					String connectstr = getSnapshotUrl(camera, useCameraLocal, recordThumb);

					URL url = new URL(connectstr);

		    		//set connection params
		    		System.setProperty("http.keepAlive", "false");
		    		connection = (HttpURLConnection)url.openConnection();
		    		connection.setUseCaches(false);
		    		
		    		//check of we need to set a password
		    		if (camera.getUsername() != null && camera.getUsername().trim().length() > 0 
		    		&& camera.getPassword() != null && camera.getPassword().trim().length() > 0) {
		    			String creds = camera.getUsername() + ":" + camera.getPassword();
		    			connection.setRequestProperty("Authorization", "Basic " + new String(Base64.encode(creds.getBytes(), Base64.NO_WRAP)));
		    		}
		    		
		    		connection.connect();

		    		//get the stream and file store location where we will save the snapshot
		    		instream = connection.getInputStream();
		    		BitmapFactory.Options options=new BitmapFactory.Options();
		    		// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, which JPEG does
		    		// not keep anyway.
		    		options.inPreferredConfig = Bitmap.Config.RGB_565;
		    		Bitmap capturedImg = BitmapFactory.decodeStream(instream,null,options);
		    		
		    		//save the file to the media store
	    			File saveLoc = new File(saveLocation);
	    			  
	                if(!saveLoc.exists())
	                	saveLoc.mkdirs();
	                
	                File file = new File(saveLoc, fileName);
	                FileOutputStream out = new FileOutputStream(file);

	                //write file to local store
	                capturedImg.compress(Bitmap.CompressFormat.JPEG, 100, out);
					out.flush();
					out.close();
					
					//broadcast the file scan to add it via the MediaScanner
					if (!recordThumb) {
		                //broadcast a notification the image has been saved to the sdcard to the media scanner
		                File gallery = new File(saveLocation);
		                        
		                // Every file in the folder is rescanned, not just the new one.
		                for (File f : gallery.listFiles())
		                	new SingleMediaScanner(fragment.getActivity(), f);
		            } else 
		            	camera.setNewThumbnail(fileName); //update the camera object with new thumbnail name
		    		
	    			
	    		} catch (Exception e) {
	    			//do nothing
	    		} finally {
	    		
	    			//close the stream
					try {
						if (instream != null)
							instream.close();
					} catch (Exception e) {
						//do nothing
					}
					
					//disconnect from server
					if (connection != null)
						connection.disconnect();
	    		}
	    	}
		} else
			returnVal = "Error establishing a connection.";
		
		return returnVal;
	}
	
	
	private String deleteCamera() {
		// The error flag starts true and clears only on a reply containing "ok", so a null or
		// failed reply reports an error.
		isError = true;
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("id", camera.getCameraId());

		//post the data and return the value
		String returnVal = downloadData("/removeCamera", data);
		if (returnVal != null && returnVal.contains("ok")) {
			isError = false;
		}
		
		return returnVal;
	}
	
	
	private void displayMessage(String msg) {
		Utilities utilities = new Utilities();
		// isError picks the alert title, so call this after the flag is final.
		utilities.alert(fragment.getActivity(), msg, isError ? "Error" : "Success");
	}

	
	/**
	 * Every field is sent each time: newValue replaces the one chosen by updateItem, and the rest
	 * come from the stored camera. Stored text fields must be non-null.
	 */
	private String saveCamera() {
		isError = true;
		HashMap<String, String> data = new HashMap<String, String>();
		
		//camera id
		data.put("i", camera.getCameraId());
		
		//title
		String value = updateItem == UPDATE_TITLE ? newValue : camera.getDescription();
		// Spaces become underscores, e.g. "Front Door" is sent as "Front_Door".
		value = value.replace(" ", "_");
		data.put("d", value);
		
		//remote host
		value = updateItem == UPDATE_REMOTE_HOST ? newValue : camera.getRemoteAddress();
		value = value.replace(" ", "_");
		value = value.replace("http://", "");
		value = value.replace("https://", "");
		data.put("a", value);
		
		//local host
		value = updateItem == UPDATE_LOCAL_HOST ? newValue : camera.getLocalAddress();
		value = value.replace(" ", "_");
		value = value.replace("http://", "");
		value = value.replace("https://", "");
		data.put("b", value);
		
		//port
		value = Integer.toString(updateItem == UPDATE_PORT ? Integer.parseInt(newValue) : camera.getCameraPort());
		data.put("p", value);
		
		//ssl
		value = Integer.toString(updateItem == UPDATE_SSL_REMOTE ? (newValue.equals("Y") ? 2 : 1) : camera.getRemoteProtocol());
		data.put("l", value);
		value = Integer.toString(updateItem == UPDATE_SSL_LOCAL ? (newValue.equals("Y") ? 2 : 1) : camera.getLocalProtocol());
		data.put("z", value);

		//model
		value = updateItem == UPDATE_MODEL ? newValue.split(":")[0] : Integer.toString(camera.getManufacturerId());
		data.put("c", value);
		value = updateItem == UPDATE_MODEL ? newValue.split(":")[1] : Integer.toString(camera.getModelId());
		data.put("m", value);
		
		//username
		value = updateItem == UPDATE_USERNAME ? newValue : camera.getUsername();
		value = value.replace(" ", "_");
		data.put("u", value);

		//password
		value = updateItem == UPDATE_PASSWORD ? newValue : camera.getPassword();
		value = value.replace(" ", "_");
		data.put("x", value);
		
		//channel
		value = updateItem == UPDATE_CHANNEL ? newValue : Integer.toString(camera.getChannel());
		data.put("ch", value);

		//post the data and return the value
		String returnVal = downloadData("/savecam", data);
		if (returnVal != null && returnVal.contains("ok")) {
			isError = false;
		}
		
		return returnVal;
	}
	
	
	private String downloadData(String path, HashMap<String, String> params) {
		NetworkUtils network = new NetworkUtils();
		return network.downloadArduinoData(path, fragment.getActivity(), params);
	}

}
