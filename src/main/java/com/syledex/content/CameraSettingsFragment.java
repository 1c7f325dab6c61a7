/*
 * Lets the user create a security camera or change the settings of an existing one. Each settings
 * row opens its own dialog. While adding a camera, a confirmed value is written straight into the
 * in-memory camera and the rows are redrawn through updateSettingsMenu. While editing, the value
 * is handed to a CameraTask on the thread-pool executor, together with this fragment and usually
 * the open dialog. A new camera is only sent once the Save button's checks all pass, as a single
 * CameraTask. An existing camera instead gets a Delete row, whose confirmation starts a delete
 * task. The public methods finalizeDelete and updateSettingsMenu close a finished delete and
 * redraw the rows from a camera object.
 */
package com.syledex.content;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.syledex.R;
import com.syledex.adapters.CameraChannelAdapter;
import com.syledex.adapters.CameraManufacturerSpinnerAdapter;
import com.syledex.adapters.CameraModelSpinnerAdapter;
import com.syledex.objects.CameraManufacturer;
import com.syledex.objects.CameraModel;
import com.syledex.objects.SecurityCamera;
import com.syledex.tasks.CameraTask;
import com.syledex.utilities.Persistence;
import com.syledex.utilities.Utilities;

import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Keeps one SecurityCamera in `camera`, which every row and dialog reads and which
 * updateSettingsMenu replaces. `mode` decides whether a confirmed dialog edits that object
 * directly or starts a CameraTask.
 */
public class CameraSettingsFragment extends Fragment {
	/**
	 * The two values `mode` takes once onCreateView has read the arguments.
	 */
	private static final int MODE_NEW = 1;
	private static final int MODE_EDIT = 2;
	private SecurityCamera camera;
	/**
	 * Zero means the arguments have not been read yet. Because the instance is retained, a later
	 * onCreateView sees a non-zero mode and keeps the camera already being edited instead of
	 * reloading it from the arguments.
	 */
	private int mode = 0;
	/**
	 * Self-reference for the anonymous listeners, where `this` would be the listener. It is set at
	 * the start of onCreateView, so dialogs and tasks built afterwards always see it set.
	 */
	private CameraSettingsFragment fragment;
	/**
	 * View references are reassigned on every onCreateView. updateSettingsMenu checks each of them
	 * for null before writing, because it may run before a view has been built.
	 */
	private TextView textview_protocol;
	private TextView textview_stream_channel;
	private TextView textview_camera_name;
	private TextView textview_camera_host_local;
	private TextView textview_camera_host_remote;
	private TextView textview_camera_port;
	private TextView textview_camera_username;
	private TextView textview_camera_password;
	private TextView textview_camera_model;
	private CheckBox checkbox_camera_host_local_ssl;
	private CheckBox checkbox_camera_host_remote_ssl;
	/**
	 * Row index last picked in the protocol choice dialog, with -1 meaning no pick yet. It maps
	 * back to a camera type only through the row numbers that popProtocolSetting records.
	 */
	private int tempCameraType = -1;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	/**
	 * Builds the settings screen from `camera`, fills each row with its current value and wires
	 * each row to its dialog. It then shows either the Save/Cancel bar for a new camera or the
	 * Delete row for an existing one.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		//setup new fragment object instance.
		fragment = this;
		//get the passed camera object parcel
		if(mode==0) {
			// getArguments() must return a bundle here, or this line throws. A bundle without a
			// "camera" parcelable leads to the new-camera path.
			camera = (SecurityCamera)getArguments().getParcelable("camera");
			if(camera==null) {
				// A blank camera whose fields start out null. That is why every display line below
				// tests for null before showing a value.
				camera = new SecurityCamera(null,null,null);
				mode = MODE_NEW;
			} else {
				mode = MODE_EDIT;
			}
		}
 		//show the action bar and setup the fragment.
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		//set caption.
		getActivity().setTitle((mode==MODE_NEW)?"Add Camera":camera.getDescription());
		((AppCompatActivity)getActivity()).getSupportActionBar().show();
		setHasOptionsMenu(true);
		// Keeps the fragment instance, together with `camera` and `mode`, across configuration
		// changes, so values typed into a new camera survive a rotation.
		setRetainInstance(true);
		//inflate the view
		View view = inflater.inflate(R.layout.camera_settings, container, false);
		//track ui objects
		textview_protocol = (TextView)view.findViewById(R.id.textview_protocol);
		textview_stream_channel = (TextView)view.findViewById(R.id.textview_stream_channel);
		textview_camera_name = (TextView)view.findViewById(R.id.textview_camera_name);
		textview_camera_host_local = (TextView)view.findViewById(R.id.textview_camera_host_local);
		textview_camera_host_remote = (TextView)view.findViewById(R.id.textview_camera_host_remote);
		textview_camera_port = (TextView)view.findViewById(R.id.textview_camera_port);
		textview_camera_username = (TextView)view.findViewById(R.id.textview_camera_username);
		textview_camera_password = (TextView)view.findViewById(R.id.textview_camera_password);
		textview_camera_model = (TextView)view.findViewById(R.id.textview_camera_model);
		checkbox_camera_host_local_ssl = (CheckBox)view.findViewById(R.id.checkbox_camera_host_local_ssl);
		checkbox_camera_host_remote_ssl = (CheckBox)view.findViewById(R.id.checkbox_camera_host_remote_ssl);
		//layouts for settings
		LinearLayout protocol_layout = (LinearLayout)view.findViewById(R.id.view_protocol);
		LinearLayout stream_channel_layout = (LinearLayout)view.findViewById(R.id.view_stream_channel);
		LinearLayout camera_name_layout = (LinearLayout)view.findViewById(R.id.view_camera_name);
		LinearLayout camera_host_local = (LinearLayout)view.findViewById(R.id.view_camera_host_local);
		LinearLayout camera_host_remote = (LinearLayout)view.findViewById(R.id.view_camera_host_remote);
		LinearLayout camera_host_port = (LinearLayout)view.findViewById(R.id.view_camera_port);
		LinearLayout camera_username = (LinearLayout)view.findViewById(R.id.view_camera_username);
		LinearLayout camera_password = (LinearLayout)view.findViewById(R.id.view_camera_password);
		LinearLayout camera_model = (LinearLayout)view.findViewById(R.id.view_camera_model);
		LinearLayout button_bar = (LinearLayout)view.findViewById(R.id.view_buttonBar);
		LinearLayout view_stream_delete = (LinearLayout)view.findViewById(R.id.view_stream_delete);
		//layout separators
		View view_protocol_seperator = (View)view.findViewById(R.id.view_protocol_seperator);
		View view_stream_delete_seperator = (View)view.findViewById(R.id.view_stream_delete_seperator);
		//setup camera settings for update
		textview_camera_name.setText((camera.getDescription()!=null)?camera.getDescription():"");
		camera_name_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popCameraNameSetting();
			}
		});
		// A new camera shows nothing here until a model is saved in the model dialog, which then
		// fills this row through updateSettingsMenu.
		textview_camera_model.setText((mode==MODE_EDIT)?camera.getManufacturerName()+" "+camera.getModelName():"");
		camera_model.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popModelSetting();
			}
		});
		textview_camera_host_local.setText((camera.getLocalAddress()!=null)?camera.getLocalAddress().replace("https://", "").replace("http://", ""):"");
		camera_host_local.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popCameraHost(1);
			}
		});
		// The box starts checked only when editing and the local protocol is 2. The click handler
		// below pairs a checked box with 2 and an unchecked box with 1.
		checkbox_camera_host_local_ssl.setChecked(mode==MODE_EDIT && camera.getLocalProtocol()==2);
		checkbox_camera_host_local_ssl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// When adding a camera, the protocol number is stored on the object and the rows
				// are redrawn. When editing, only "Y" or "N" goes to the task, and the camera
				// object is not changed here.
				if(mode==MODE_NEW) {
					camera.setLocalProtocol((checkbox_camera_host_local_ssl.isChecked())?2:1);
					updateSettingsMenu(camera);
				} else {
					CameraTask task = new CameraTask(CameraTask.MODE_UPDATE_CAMERA, camera, fragment, null, (checkbox_camera_host_local_ssl.isChecked())?"Y":"N", CameraTask.UPDATE_SSL_LOCAL);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
		// The remote address is shown the same way as the local one, without its URL scheme.
		textview_camera_host_remote.setText((camera.getRemoteAddress()!=null)?camera.getRemoteAddress().replace("https://", "").replace("http://", ""):"");
		camera_host_remote.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popCameraHost(2);
			}
		});
		// Same rule as the local checkbox: checked only when editing and the remote protocol is 2.
		checkbox_camera_host_remote_ssl.setChecked(mode==MODE_EDIT && camera.getRemoteProtocol()==2);
		checkbox_camera_host_remote_ssl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The same split as for the local checkbox, but with UPDATE_SSL_REMOTE for an
				// existing camera.
				if(mode==MODE_NEW) {
					camera.setRemoteProtocol((checkbox_camera_host_remote_ssl.isChecked())?2:1);
					updateSettingsMenu(camera);
				} else {
					CameraTask task = new CameraTask(CameraTask.MODE_UPDATE_CAMERA, camera, fragment, null, (checkbox_camera_host_remote_ssl.isChecked())?"Y":"N", CameraTask.UPDATE_SSL_REMOTE);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
		// The port is an Integer, so a new camera shows an empty row until a port is saved.
		textview_camera_port.setText((camera.getCameraPort()!=null)?Integer.toString(camera.getCameraPort()):"");
		camera_host_port.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popPortSetting();
			}
		});
		textview_camera_username.setText((camera.getUsername()!=null)?camera.getUsername():"");
		camera_username.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popUsernameSetting();
			}
		});
		// The password is masked with one asterisk per character, so "abc1" shows as "****". With
		// no password, the row keeps whatever text the layout gives it.
		if(camera.getPassword()!=null) {
			String hiddenPassword = "";
			for(int i=0; i<camera.getPassword().length(); i++) {
				hiddenPassword+="*";
			}
			textview_camera_password.setText(hiddenPassword);
		}
		camera_password.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popPasswordSetting();
			}
		});
		// The label is chosen only when the stored camera type matches a family and that family
		// has at least one URL set. For example, type SNAP with only an RTSP URL leaves the row
		// empty.
		String cType = "";
		if(camera.getCameraType()!=null) {
			if((camera.getSnapUrl()!=null||camera.getSnap2Url()!=null||camera.getJpegUrl()!=null||camera.getJpeg2Url()!=null)&&camera.getCameraType().compareTo(camera.SNAP)==0)
				cType = "Snapshot (JPEG)";
			if((camera.getPushUrl()!=null||camera.getPush2Url()!=null||camera.getMjpegUrl()!=null||camera.getMjpeg2Url()!=null)&&camera.getCameraType().compareTo(camera.PUSH)==0)
				cType = "Server push (MJPEG)";
			if((camera.getRtspUrl()!=null||camera.getRtsp2Url()!=null)&&camera.getCameraType().compareTo(camera.RTSP)==0)
				cType = "RTSP (MPEG/H264/H265)";
		}
		// Empty when the type is null or no family check matched.
		textview_protocol.setText(cType);
		//bind listeners to the protocol layout
		protocol_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popProtocolSetting();
			}
		});
		// A camera without a channel is shown as "Channel 1", the same default the channel dialog
		// preselects.
		textview_stream_channel.setText("Channel "+((camera.getChannel()==null)?"1":Integer.toString(camera.getChannel()) ));
		stream_channel_layout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				popChannelSetting();
			}
		});
		//alter ui based on mode.
		if(mode==MODE_NEW) {
			// While adding a camera, the protocol row and the delete row are hidden and the
			// Save/Cancel bar is shown. The protocol can therefore only be chosen for an existing
			// camera.
			protocol_layout.setVisibility(View.GONE);
			view_protocol_seperator.setVisibility(View.GONE);
			button_bar.setVisibility(View.VISIBLE);
			view_stream_delete_seperator.setVisibility(View.GONE);
			view_stream_delete.setVisibility(View.GONE);
			Button cancel_button = (Button)view.findViewById(R.id.btn_newcamera_cancel);
			cancel_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Cancel leaves the screen immediately. The in-memory new camera is simply
					// dropped, since nothing was sent.
					getActivity().getSupportFragmentManager().popBackStackImmediate();
				}
			});
			Button save_button = (Button)view.findViewById(R.id.btn_newcamera_save);
			save_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Checks run in a fixed order: name, remote host, local host, port, model,
					// username, then password. The first failure shows one alert and stops. Only
					// when every check passes is the whole camera sent with UPDATE_ALL, with no
					// dialog and no extra data.
					Utilities u = new Utilities();
					if(camera.getDescription()==null||camera.getDescription().trim().length()==0) {
						u.alert(getActivity(), "Please enter a name/description for this camera.");
					} else {
						if(isInvalidCharacter(camera.getDescription())) {
							u.alert(getActivity(), "Invalid character entered in the name/description field. The following characters are not allowed: & , ~ ? _");
						} else {
							if(camera.getRemoteAddress()==null||camera.getRemoteAddress().trim().length()==0) {
								u.alert(getActivity(), "The remote camera host/address is required.");
							} else {
								if(isInvalidCharacter(camera.getRemoteAddress())) {
									u.alert(getActivity(), "Invalid characters in remote address. The following characters are not allowed: & , ~ ? _");
								} else {
									if(camera.getLocalAddress()==null||camera.getLocalAddress().trim().length()==0) {
										u.alert(getActivity(), "The local camera host/address is required.");
									} else {
										if(isInvalidCharacter(camera.getLocalAddress())) {
											u.alert(getActivity(), "Invalid characters in local address. The following characters are not allowed: & , ~ ? _");
										} else {
											if(camera.getCameraPort()==null) {
												u.alert(getActivity(), "The camera port is required.");
											} else {
												// Both ids must be set and must not be -1, which is
												// the id the model dialog treats as "nothing
												// selected".
												if(camera.getManufacturerId()==null||camera.getManufacturerId()==-1||camera.getModelId()==null||camera.getModelId()==-1) {
													u.alert(getActivity(), "Please select the camera model.");
												} else {
													if(camera.getUsername()==null||camera.getUsername().trim().length()==0) {
														u.alert(getActivity(), "Please enter a login username for this camera.");
													} else {
														if(isInvalidCharacter(camera.getUsername())) {
															u.alert(getActivity(), "Invalid character in username. The following characters are not allowed: & , ~ ? _");
														} else {
															if(camera.getPassword()==null||camera.getPassword().trim().length()==0) {
																u.alert(getActivity(), "Please enter a login password for this camera.");
															} else {
																if(isInvalidCharacter(camera.getPassword())) {
																	u.alert(getActivity(), "Invalid character in password. The following characters are not allowed: & , ~ ? _");
																} else {
																	// The task gets a null dialog because no dialog is
																	// open while the Save button is pressed.
																	new CameraTask(CameraTask.MODE_UPDATE_CAMERA, camera, fragment, null, null, CameraTask.UPDATE_ALL).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
																}
															}
														}
													}
												}
											}
										}
									}
								}
							}
						}
					}
				}
			});
		} else {
			//enable the delete button for an existing camera.
			view_stream_delete_seperator.setVisibility(View.VISIBLE);
			// An existing camera gets the Delete row in place of the Save/Cancel bar.
			view_stream_delete.setVisibility(View.VISIBLE);
			view_stream_delete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					popDeleteWarning();
				}
			});
		}
		return view;
	}	
	/**
	 * Closes the delete confirmation dialog, reports success, and pops the back stack up to and
	 * including the entry named "camera_list". This leaves both this screen and that entry.
	 */
	public void finalizeDelete(String type, AlertDialog dialog) {
		dialog.dismiss();
		Toast.makeText(getActivity(), "Camera successfully deleted.", Toast.LENGTH_LONG).show();
		getActivity().getSupportFragmentManager().popBackStackImmediate("camera_list",getActivity().getSupportFragmentManager().POP_BACK_STACK_INCLUSIVE);
	}
	/**
	 * Returns true as soon as any character is one of & , ~ ? or _. For example, "front_door"
	 * stops at '_' and returns true, and an empty string returns false. Callers check for null
	 * first, since input.length() would throw on null.
	 */
	private boolean isInvalidCharacter(String input) {
		char[] illegal = {'&',',','~','?','_'};
		boolean found = false;
		for(int i=0; i<input.length(); i++) {
			for(char c:illegal) {
				// Each one-character substring is compared with each illegal character as a
				// String. This is a plain per-character equality test.
				if(input.substring(i, i+1).equals(Character.toString(c))) {
					found = true;
					break;
				}
			}
			// Ends the outer loop too once a match is found, because the inner break leaves only
			// the inner loop.
			if(found)
				break;
		}
		return found;
	}
	/**
	 * Asks for confirmation before deleting. OK starts a delete task and passes this dialog to it,
	 * while this method itself leaves the dialog open.
	 */
	private void popDeleteWarning() {
		LayoutInflater inflater = getActivity().getLayoutInflater();
		AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		View dialog_layout = inflater.inflate(R.layout.camera_delete_dialog, null);
		dialogBuilder.setTitle("Delete Camera");
		// Not cancelable, so the back key and touches outside the dialog do not close it. Only its
		// buttons or the task can close it.
		dialogBuilder.setCancelable(false);
		dialogBuilder.setView(dialog_layout);
		final AlertDialog dialog = dialogBuilder.create();
		Button cancel_button = (Button)dialog_layout.findViewById(R.id.btn_camera_remove_cancel);
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button save_button = (Button)dialog_layout.findViewById(R.id.btn_camera_remove_ok);
		save_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A delete needs no extra data, so it passes null data and a zero update kind.
				new CameraTask(CameraTask.MODE_DELETE_CAMERA, camera, fragment, dialog, null, 0).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			}
		});
		dialog.show();
	}
	/**
	 * Reads the raw XML resource into a flat list of models. Each model start tag takes the ID and
	 * Name of the most recent vendor start tag. For example, vendor ID "3" followed by model ID
	 * "7" gives a model with manufacturer 3 and model 7. Any exception ends the parse and returns
	 * the models collected so far. The result is never null, though it may be empty.
	 */
	private ArrayList<CameraModel> getCameraModels() {
		ArrayList<CameraModel> arr_model = new ArrayList<CameraModel>();
		InputStream is = null;
		try {
			//setup the xml pull parser.
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser parser = factory.newPullParser();
			//get the resource data.
			is = fragment.getActivity().getResources().openRawResource(R.raw.cameras);
			//init the xml pull parser
			parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
			parser.setInput(is, null);
			//start traversing the xml
			int eventType = parser.getEventType();
			Integer manufacturerId = null;
			String manufacturerName = null;
			while (eventType!=XmlPullParser.END_DOCUMENT){
				if(eventType==XmlPullParser.START_TAG) {
					if(parser.getName().equals("vendor")) {
						// A missing or non-numeric ID makes parseInt throw. The catch then ends
						// the parse, and every later entry is lost.
						manufacturerId = Integer.parseInt(parser.getAttributeValue("", "ID"));
						manufacturerName = parser.getAttributeValue("", "Name");
					}
					if(parser.getName().equals("model")) {
						Integer modelId = Integer.parseInt(parser.getAttributeValue("", "ID"));
						String modelName = parser.getAttributeValue("", "Name");
						CameraModel model = new CameraModel();
						model.setManufacturerID(manufacturerId);
						model.setManufacturerName(manufacturerName);
						model.setModelID(modelId);
						model.setModelName(modelName);
						arr_model.add(model);
					}
				}
				// Moves to the next event. The loop stops at END_DOCUMENT or on the first
				// exception.
				eventType=parser.next();
			}
		} catch (Exception e) { } finally {
			// The stream is closed in finally, so it is released whether parsing ends normally or
			// by an exception.
			try { if(is!=null) is.close(); } catch (Exception e1) { }
		}
		return arr_model;
	}
	/**
	 * Shows two linked spinners. The manufacturer list is derived from the parsed models, and each
	 * manufacturer selection rebuilds the model list. In both lists, a placeholder entry comes
	 * first.
	 */
	private void popModelSetting() {
		//get an instance of the layout inflater
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		//instantiate a new alert dialog
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		//inflate the dialog layout.
		View dialog_layout = inflater.inflate(R.layout.camera_model_dialog, null);
		//layout settings
		dialogBuilder.setTitle("Camera Model");
		dialogBuilder.setCancelable(false);
		dialogBuilder.setView(dialog_layout);
		//create the dialog
		final AlertDialog dialog = dialogBuilder.create();
		//get the list of camera models.
		final ArrayList<CameraModel> models = getCameraModels();
		// getCameraModels never returns null, so this branch always runs. An empty model list
		// leaves only the placeholder manufacturer.
		if(models!=null) {
			final Spinner drpdwn_camera_manufacturers =  (Spinner)dialog_layout.findViewById(R.id.drpdwn_camera_manufacturers);
			final Spinner drpdwn_camera_models = (Spinner)dialog_layout.findViewById(R.id.drpdwn_camera_models);
			//generate an array of manufacturers based on the list of models.
			ArrayList<CameraManufacturer> manufacturers = new ArrayList<CameraManufacturer>();
			// Placeholder entry at index 0, whose id is the -1 that the listener and the Save
			// button test for.
			manufacturers.add(new CameraManufacturer());
			// Keeps the first model of each manufacturer id, in file order. For example, models
			// with manufacturer ids 3, 3, 5 give [placeholder, 3, 5].
			for(int i=0; i<models.size(); i++) {
				boolean found = false;
				for(int j=0; j<manufacturers.size(); j++) {
					if(manufacturers.get(j).getManufacturerID()==models.get(i).getManufacturerID()) {
						found = true;
						break;
					}
				}
				if(!found) {
					CameraManufacturer manufacturer = new CameraManufacturer();
					manufacturer.setManufacturerID(models.get(i).getManufacturerID());
					manufacturer.setManufacturerName(models.get(i).getManufacturerName());
					manufacturers.add(manufacturer);
				}
			}
			//init the adapter and assign the manufacturer dropdown menu.
			CameraManufacturerSpinnerAdapter adapter = new CameraManufacturerSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, manufacturers);
			drpdwn_camera_manufacturers.setAdapter(adapter);
			//select the manufacturer if one is set.
			int selected=0;
			if(camera.getManufacturerId()!=null) {
				selected = -1;
				for(int i=0; i<manufacturers.size(); i++) {
					if(manufacturers.get(i).getManufacturerID()==camera.getManufacturerId()) {
						selected = i;
						break;
					}
				}
			}
			drpdwn_camera_manufacturers.setSelection(selected);
			//setup a listener that will react after a manufacturer is selected
			drpdwn_camera_manufacturers.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
					ArrayList<CameraModel> arr_model = new ArrayList<CameraModel>();
					// Each rebuilt model list also starts with a placeholder. When the placeholder
					// manufacturer is selected, the list holds only that placeholder.
					arr_model.add(new CameraModel());
					for(int i=0; i<models.size(); i++) {
						if(((CameraManufacturer)drpdwn_camera_manufacturers.getSelectedItem()).getManufacturerID()!=-1) {
							if(models.get(i).getManufacturerID()==((CameraManufacturer)drpdwn_camera_manufacturers.getSelectedItem()).getManufacturerID()) {
								CameraModel model = new CameraModel();
								model.setManufacturerID(models.get(i).getManufacturerID());
								model.setManufacturerName(models.get(i).getManufacturerName());
								model.setModelID(models.get(i).getModelID());
								model.setModelName(models.get(i).getModelName());
								arr_model.add(model);
							}
						}
					}
					CameraModelSpinnerAdapter adapter = new CameraModelSpinnerAdapter(getActivity(), android.R.layout.simple_spinner_item, arr_model);
					drpdwn_camera_models.setAdapter(adapter);
					// Preselects the camera's current model in the rebuilt list, using the same
					// rule as the manufacturer spinner: 0 when no model is set, and -1 when the
					// model is not found.
					int selected = 0;
					if(camera.getModelId()!=null) {
						selected = -1;
						for(int i=0; i<arr_model.size(); i++) {
							if(arr_model.get(i).getModelID()==camera.getModelId()) {
								selected = i;
								break;
							}
						}
					}
					drpdwn_camera_models.setSelection(selected);
				}
				@Override
				public void onNothingSelected(AdapterView<?> arg0) { }
			});
			Button save_button = (Button)dialog_layout.findViewById(R.id.btn_camera_model_save);
			save_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Both spinners must be on a real entry. The manufacturer is checked first, so
					// its alert wins when both are still on the placeholder.
					if(((CameraManufacturer)drpdwn_camera_manufacturers.getSelectedItem()).getManufacturerID()==-1) {
						Utilities u = new Utilities();
						u.alert(getActivity(), "Please select the manufacturer.");
					} else {
						if(((CameraModel)drpdwn_camera_models.getSelectedItem()).getModelID()==-1) {
							Utilities u = new Utilities();
							u.alert(getActivity(), "Please select the camera model.");
						} else {
							// When adding a camera, the ids and names are copied onto the camera
							// and the rows are redrawn. Both names come from the model entry,
							// which carries its manufacturer's name.
							if(mode==MODE_NEW) {
								camera.setManufacturerId(((CameraManufacturer)drpdwn_camera_manufacturers.getSelectedItem()).getManufacturerID());
								camera.setModelId(((CameraModel)drpdwn_camera_models.getSelectedItem()).getModelID());
								camera.setManufacturerName(((CameraModel)drpdwn_camera_models.getSelectedItem()).getManufacturerName());
								camera.setModelName(((CameraModel)drpdwn_camera_models.getSelectedItem()).getModelName());
								updateSettingsMenu(camera);
								dialog.dismiss();
							} else {
								//send the update through a camera task
								String data = "";
								data+=Integer.toString(((CameraManufacturer)drpdwn_camera_manufacturers.getSelectedItem()).getManufacturerID())+":";
								data+=Integer.toString(((CameraModel)drpdwn_camera_models.getSelectedItem()).getModelID())+":";
								data+=((CameraModel)drpdwn_camera_models.getSelectedItem()).getManufacturerName()+":";
								data+=((CameraModel)drpdwn_camera_models.getSelectedItem()).getModelName();
								CameraTask task = new CameraTask(CameraTask.MODE_UPDATE_CAMERA, camera, fragment, dialog, data, CameraTask.UPDATE_MODEL);
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						}
					}
				}
			});
		}
		// Cancel is wired outside the models branch, so it always works.
		Button cancel_button = (Button)dialog_layout.findViewById(R.id.btn_camera_model_cancel);
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		//finally display the composed dialog
		dialog.show();
	}
	/**
	 * Edits the port. An empty or blank field is refused with an alert.
	 */
	private void popPortSetting() {
		//get an instance of the layout inflater
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		//instantiate a new alert dialog
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		//inflate the dialog layout.
		View dialog_layout = inflater.inflate(R.layout.camera_port_dialog, null);
		//layout settings
		dialogBuilder.setTitle("Camera Web Port");
		dialogBuilder.setCancelable(false);
		dialogBuilder.setView(dialog_layout);
		//create the dialog
		final AlertDialog dialog = dialogBuilder.create();
		//layout ui object
		final EditText textview_dialog_camera_port = (EditText)dialog_layout.findViewById(R.id.textview_dialog_port);
		textview_dialog_camera_port.setText((camera.getCameraPort()!=null)?Integer.toString(camera.getCameraPort()):"");
		Button cancel_button = (Button)dialog_layout.findViewById(R.id.btn_camera_port_cancel);
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button save_button = (Button)dialog_layout.findViewById(R.id.btn_camera_port_save);
		save_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(textview_dialog_camera_port.getText().toString().trim().length()==0) {
					Utilities u = new Utilities();
					u.alert(getActivity(), "Please enter a port.");
				} else {
					if(mode==MODE_NEW) {
						// When adding a camera, the trimmed text is parsed into the Integer port,
						// and then the rows are redrawn.
						camera.setCameraPort(Integer.parseInt(textview_dialog_camera_port.getText().toString().trim()));
						dialog.dismiss();
						updateSettingsMenu(camera);
					} else {
						// When editing, the raw field text goes to the task, which receives it
						// unparsed.
						CameraTask task = new CameraTask(CameraTask.MODE_UPDATE_CAMERA, camera, fragment, dialog, textview_dialog_camera_port.getText().toString(), CameraTask.UPDATE_PORT);
						task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
					}
				}
			}
		});
		//finally display the composed dialog
		dialog.show();
	}
	/**
	 * Edits the login username. The field is prefilled with the stored name.
	 */
	private void popUsernameSetting() {
		//get an instance of the layout inflater
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		//instantiate a new alert dialog
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		//inflate the dialog layout.
		View dialog_layout = inflater.inflate(R.layout.camera_username_dialog, null);
		//layout settings
		dialogBuilder.setTitle("Camera Username");
		dialogBuilder.setCancelable(false);
		dialogBuilder.setView(dialog_layout);
		//create the dialog
		final AlertDialog dialog = dialogBuilder.create();
		//layout ui object
		final EditText textview_dialog_camera_username = (EditText)dialog_layout.findViewById(R.id.textview_dialog_username);
		textview_dialog_camera_username.setText((camera.getUsername()!=null)?camera.getUsername():"");
		Button cancel_button = (Button)dialog_layout.findViewById(R.id.btn_camera_username_cancel);
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button save_button = (Button)dialog_layout.findViewById(R.id.btn_camera_username_save);
		save_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(textview_dialog_camera_username.getText().toString().trim().length()==0) {
					Utilities u = new Utilities();
					u.alert(getActivity(), "Please enter a username.");
				} else {
					// The illegal-character test runs on the untrimmed text, while the saved value
					// is trimmed.
					if(isInvalidCharacter(textview_dialog_camera_username.getText().toString())) {
						Utilities u = new Utilities();
						u.alert(getActivity(), "Invalid character entered.");
					} else {
						if(mode==MODE_NEW) {
							camera.setUsername(textview_dialog_camera_username.getText().toString().trim());
							dialog.dismiss();
							updateSettingsMenu(camera);
						} else {
							CameraTask task = new CameraTask(CameraTask.MODE_UPDATE_CAMERA, camera, fragment, dialog, textview_dialog_camera_username.getText().toString().trim(), CameraTask.UPDATE_USERNAME);
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				}
			}
		});
		//finally display the composed dialog
		dialog.show();
	}
	/**
	 * Edits the password. The field opens empty, so the stored password is never shown, and an
	 * empty entry is refused.
	 */
	private void popPasswordSetting() {
			//get an instance of the layout inflater
			final LayoutInflater inflater = getActivity().getLayoutInflater();
			//instantiate a new alert dialog
			final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
			//inflate the dialog layout.
			View dialog_layout = inflater.inflate(R.layout.camera_password_dialog, null);
			//layout settings
			dialogBuilder.setTitle("Camera Password");
			dialogBuilder.setCancelable(false);
			dialogBuilder.setView(dialog_layout);
			//create the dialog
			final AlertDialog dialog = dialogBuilder.create();
			//layout ui object
			final EditText textview_dialog_camera_password = (EditText)dialog_layout.findViewById(R.id.textview_dialog_password);
			textview_dialog_camera_password.setText("");
			Button cancel_button = (Button)dialog_layout.findViewById(R.id.btn_camera_password_cancel);
			cancel_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});
			Button save_button = (Button)dialog_layout.findViewById(R.id.btn_camera_password_save);
			save_button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(textview_dialog_camera_password.getText().toString().trim().length()==0) {
						Utilities u = new Utilities();
						u.alert(getActivity(), "Please enter a password.");
					} else {
						if(isInvalidCharacter(textview_dialog_camera_password.getText().toString())) {
							Utilities u = new Utilities();
							u.alert(getActivity(), "Invalid character entered.");
						} else {
							// The same split as the other dialogs: when adding a camera, the
							// trimmed password is stored and the rows are redrawn; when editing,
							// it goes to a task with UPDATE_PASSWORD.
							if(mode==MODE_NEW) {
								camera.setPassword(textview_dialog_camera_password.getText().toString().trim());
								dialog.dismiss();
								updateSettingsMenu(camera);
							} else {
								CameraTask task = new CameraTask(CameraTask.MODE_UPDATE_CAMERA, camera, fragment, dialog, textview_dialog_camera_password.getText().toString().trim(), CameraTask.UPDATE_PASSWORD);
								task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
							}
						}
					}
				}
			});
			//finally display the composed dialog
			dialog.show();
	}
	/**
	 * camera_type 1 edits the local host, and any other value edits the remote host. The same
	 * value picks the title, the prefill and the task's update kind.
	 */
	private void popCameraHost(final int camera_type) {
		//get an instance of the layout inflater
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		//instantiate a new alert dialog
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		//inflate the dialog layout.
		View dialog_layout = inflater.inflate(R.layout.camera_host_dialog, null);
		//layout settings
		dialogBuilder.setTitle(((camera_type==1)?"Local ":"Remote ")+" Camera Host");
		dialogBuilder.setCancelable(false);
		dialogBuilder.setView(dialog_layout);
		//create the dialog
		final AlertDialog dialog = dialogBuilder.create();
		//layout ui object
		final EditText textview_dialog_camera_host = (EditText)dialog_layout.findViewById(R.id.textview_dialog_camera_host);
		// Prefilled with the stored address as it is, including a scheme if one was stored.
		textview_dialog_camera_host.setText((camera_type==1)?camera.getLocalAddress():camera.getRemoteAddress());
		Button cancel_button = (Button)dialog_layout.findViewById(R.id.btn_camera_host_cancel);
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button save_button = (Button)dialog_layout.findViewById(R.id.btn_camera_host_save);
		save_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(textview_dialog_camera_host.getText().toString().trim().length()==0) {
					Utilities u = new Utilities();
					u.alert(getActivity(), "Please enter a camera host.");
				} else {
					if(isInvalidCharacter(textview_dialog_camera_host.getText().toString())) {
						Utilities u = new Utilities();
						u.alert(getActivity(), "Invalid character entered.");
					} else {
						if(mode==MODE_NEW) {
							if(camera_type==1) {
								camera.setLocalAddress(textview_dialog_camera_host.getText().toString().trim().replace("http://","").replace("https://",""));
							} else {
								camera.setRemoteAddress(textview_dialog_camera_host.getText().toString().trim().replace("http://","").replace("https://",""));
							}
							updateSettingsMenu(camera);
							dialog.dismiss();
						} else {
							// When editing, the untrimmed text goes to the task, with the scheme
							// still in it if one was typed.
							CameraTask task = new CameraTask(CameraTask.MODE_UPDATE_CAMERA, camera, fragment, dialog, textview_dialog_camera_host.getText().toString(), (camera_type==1)?CameraTask.UPDATE_LOCAL_HOST:CameraTask.UPDATE_REMOTE_HOST);
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				}
			}
		});
		//finally display the composed dialog
		dialog.show();
	}
	/**
	 * Edits the camera's name. The same emptiness and character checks apply as in the Save
	 * button.
	 */
	private void popCameraNameSetting() {
		//get an instance of the layout inflater
		final LayoutInflater inflater = getActivity().getLayoutInflater();
		//instantiate a new alert dialog
		final AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(getActivity());
		//inflate the dialog layout.
		View dialog_layout = inflater.inflate(R.layout.camera_name_dialog, null);
		//layout settings
		dialogBuilder.setTitle("Camera Name");
		dialogBuilder.setCancelable(false);
		dialogBuilder.setView(dialog_layout);
		//create the dialog
		final AlertDialog dialog = dialogBuilder.create();
		//layout ui object
		final EditText textview_dialog_camera_name = (EditText)dialog_layout.findViewById(R.id.textview_dialog_camera_name);
		textview_dialog_camera_name.setText(camera.getDescription());
		Button cancel_button = (Button)dialog_layout.findViewById(R.id.btn_camera_name_cancel);
		cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		Button save_button = (Button)dialog_layout.findViewById(R.id.btn_camera_name_save);
		save_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(textview_dialog_camera_name.getText().toString().trim().length()==0) {
					Utilities u = new Utilities();
					u.alert(getActivity(), "Please enter a camera name.");
				} else {
					if(isInvalidCharacter(textview_dialog_camera_name.getText().toString())) {
						Utilities u = new Utilities();
						u.alert(getActivity(), "Invalid character entered.");
					} else {
						if(mode==MODE_NEW) {
							camera.setDescription(textview_dialog_camera_name.getText().toString().trim());
							dialog.dismiss();
							updateSettingsMenu(camera);
						} else {
							// The name goes to the task as UPDATE_TITLE. The action-bar title was
							// taken from the description in onCreateView.
							CameraTask task = new CameraTask(CameraTask.MODE_UPDATE_CAMERA, camera, fragment, dialog, textview_dialog_camera_name.getText().toString().trim(), CameraTask.UPDATE_TITLE);
							task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
						}
					}
				}
			}
		});
		//finally display the composed dialog
		dialog.show();
	}
	/**
	 * Offers only the stream families that have at least one URL set, and assigns rows in the
	 * order snapshot, push, RTSP. For example, a camera with only push and RTSP URLs gets push =
	 * 0, RTSP = 1 and snapshot = -1. With no URLs at all, no dialog is shown.
	 */
	private void popProtocolSetting() {
		int selected = -1;
		Integer snapshot_id = -1;
		Integer push_id = -1;
		Integer rtsp_id = -1; 
		ArrayList<String> arr_protocols = new ArrayList<String>();
		int index = 0;
		if(camera.getSnapUrl()!=null||camera.getSnap2Url()!=null||camera.getJpegUrl()!=null||camera.getJpeg2Url()!=null) {
			arr_protocols.add("Snapshot (JPEG)");
			snapshot_id = index;
			index++;
		}
		if(camera.getPushUrl()!=null||camera.getPush2Url()!=null||camera.getMjpegUrl()!=null||camera.getMjpeg2Url()!=null) {
			arr_protocols.add("Server push (MJPEG)");
			push_id = index;
			index++;
		}
		if(camera.getRtspUrl()!=null||camera.getRtsp2Url()!=null) {
			arr_protocols.add("RTSP (MPEG/H264/H265)");
			rtsp_id = index;
		}
		// The current type is preselected only when its family is offered. Otherwise `selected`
		// stays -1 and no row starts checked.
		if(arr_protocols.size()>0) {
			if(camera.getCameraType()!=null) {
				if(camera.getCameraType().compareTo(camera.SNAP)==0&&snapshot_id!=-1)
					selected = snapshot_id;
				if(camera.getCameraType().compareTo(camera.PUSH)==0&&push_id!=-1)
					selected = push_id;
				if(camera.getCameraType().compareTo(camera.RTSP)==0&&rtsp_id!=-1)
					selected = rtsp_id;
			}
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setTitle("Select Protocol");
			// A row tap only records its index. Nothing changes on the camera until OK is pressed.
			builder.setSingleChoiceItems(arr_protocols.toArray(new String[arr_protocols.size()]), selected, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					tempCameraType = which;
				}
			});
			// Final copies of the recorded rows, so the OK listener can compare the picked index
			// with them.
			final int snapshot_row = snapshot_id, push_row = push_id, rtsp_row = rtsp_id;
			//OK button clicked
			builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// OK with no pick (-1) leaves the camera type unchanged. The picked row is
					// mapped to SNAP, PUSH or RTSP through the rows recorded above.
					if(tempCameraType!=-1) {
						if(tempCameraType==snapshot_row)
							camera.setCameraType(camera.SNAP); //Snapshot (JPEG)
						if(tempCameraType==push_row)
							camera.setCameraType(camera.PUSH); //Server push (MJPEG)
						if(tempCameraType==rtsp_row)
							camera.setCameraType(camera.RTSP); //RTSP (MPEG/H264/H265)
						updateSettingsMenu(camera);
						// For an existing camera, the type is saved locally under "cameraType_"
						// plus the camera id through Persistence, and not through a CameraTask.
						if(mode!=MODE_NEW) {
							//save local reference if in edit mode.
							Persistence p = new Persistence();
							p.save("cameraType_"+camera.getCameraId(), String.valueOf(camera.getCameraType()), fragment.getActivity());
							dialog.dismiss();
						}
					}
				}
			});
			// Cancel adds no action of its own, so the camera type stays unchanged.
			builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) { }
			});
			AlertDialog alertDialog = builder.create();
			alertDialog.show();
		}
	}
	/**
	 * Picks a channel from a fixed list of "1" to "12" in a spinner inside a plain dialog. When
	 * adding a camera, the camera is set directly; when editing, the chosen string goes to a task.
	 */
	private void popChannelSetting() {
		//setup the spinner based on the number of channels supported.
		final ArrayList<String> arr_channels = new ArrayList<String>();
		//the channel count is fixed at 12.
		for(int i=1; i<=12; i++) { arr_channels.add(Integer.toString(i)); }
		//setup and create the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Select Camera Channel");
		//create spinner.
		final CameraChannelAdapter spinnerAdapter = new CameraChannelAdapter(fragment.getActivity(), android.R.layout.simple_spinner_item, arr_channels);
		final Spinner sp = new Spinner(getActivity());
		sp.setBackgroundResource(android.R.drawable.btn_dropdown);
		sp.setAdapter(spinnerAdapter);
		//auto select the channel if set.
		int selected = 0;
		if(camera.getChannel()!=null) {
			for(int i=0; i<arr_channels.size(); i++) {
				if(Integer.parseInt(arr_channels.get(i))==camera.getChannel())
					selected = i;
			}
		}
		sp.setSelection(selected);
		//OK button clicked
		builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(mode==MODE_NEW) {
					// When adding a camera, the chosen string is parsed back into the Integer
					// channel.
					camera.setChannel(Integer.parseInt((String)sp.getSelectedItem()));
					dialog.dismiss();
					updateSettingsMenu(camera);
				} else {
					//send the update through a camera task
					CameraTask task = new CameraTask(CameraTask.MODE_UPDATE_CAMERA, camera, fragment, dialog, (String)sp.getSelectedItem(), CameraTask.UPDATE_CHANNEL);
					task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
				}
			}
		});
		builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) { }
		});
		//-------------------------------------------------------------------------------------
		//setup spinner parameters.
		//-------------------------------------------------------------------------------------
		Resources resources = getContext().getResources();
		float screen_xdpi = resources.getDisplayMetrics().xdpi;
		//keep the margin a consistent 28 on mdpi screens.
		int mDpi = 160;
		float margin_in_dp = 28f;
		//adjust for super high res screens
		float ratio = screen_xdpi/mDpi;
		//set the final margin adjusting for the ratio 
		int margin = Math.round(margin_in_dp*ratio);
		//create the parameters object using fill parent x and wrap content height
		LinearLayout.LayoutParams  params = new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		//finally set the margin.
		params.setMargins(margin, margin, margin, margin);
		//set the layout parameters.
		sp.setLayoutParams(params);
		//-------------------------------------------------------------------------------------
		//Add the spinner to the actual layout.
		//-------------------------------------------------------------------------------------
		LinearLayout ll = new LinearLayout (getActivity());
		ll.setOrientation(LinearLayout.VERTICAL);
		ll.addView(sp);
		//set the view
		builder.setView(ll);
		AlertDialog alertDialog = builder.create();
		alertDialog.show();		
	}
	/**
	 * Makes `c` the current camera and rewrites each row whose value and view are both non-null. A
	 * null value leaves that row's old text in place. Host rows show the address as stored,
	 * without removing a scheme.
	 */
	public void updateSettingsMenu(SecurityCamera c) { 
		camera = c;
		if(camera.getDescription()!=null&&textview_camera_name!=null)
			textview_camera_name.setText(camera.getDescription());
		if(camera.getLocalAddress()!=null&&textview_camera_host_local!=null)
			textview_camera_host_local.setText(camera.getLocalAddress());
		if(camera.getChannel()!=null&&textview_stream_channel!=null)
			textview_stream_channel.setText("Channel "+Integer.toString(camera.getChannel()));
		if(camera.getRemoteAddress()!=null&&textview_camera_host_remote!=null)
			textview_camera_host_remote.setText(camera.getRemoteAddress());
		if(camera.getCameraPort()!=null&&textview_camera_port!=null)
			textview_camera_port.setText(Integer.toString(camera.getCameraPort()));
		if(camera.getUsername()!=null&&textview_camera_username!=null)
			textview_camera_username.setText(camera.getUsername());
		// The password is masked the same way as in onCreateView, with one asterisk per character.
		if(textview_camera_password!=null) {
			if(camera.getPassword()!=null) {
				String hiddenPassword = "";
				for(int i=0; i<camera.getPassword().length(); i++) {
					hiddenPassword+="*";
				}
				textview_camera_password.setText(hiddenPassword);
			}
		}
		// A null protocol counts as unchecked. Only a protocol equal to 2 checks the box.
		if(checkbox_camera_host_local_ssl!=null)
			checkbox_camera_host_local_ssl.setChecked((camera.getLocalProtocol()!=null&&camera.getLocalProtocol().compareTo(2)==0));
		if(checkbox_camera_host_remote_ssl!=null)
			checkbox_camera_host_remote_ssl.setChecked((camera.getRemoteProtocol()!=null&&camera.getRemoteProtocol().compareTo(2)==0));
		if(textview_camera_model!=null&&camera.getManufacturerName()!=null&&camera.getModelName()!=null)
			textview_camera_model.setText(camera.getManufacturerName()+" "+camera.getModelName());
		// The label is set from the type alone here, without the URL checks that onCreateView
		// uses. A null type clears the row.
		if(textview_protocol!=null&&camera.getCameraType()!=null) {
			if(camera.getCameraType().compareTo(camera.SNAP)==0)
				textview_protocol.setText(("Snapshot (JPEG)"));
			if(camera.getCameraType().compareTo(camera.PUSH)==0)
				textview_protocol.setText(("Server push (MJPEG)"));
			if(camera.getCameraType().compareTo(camera.RTSP)==0)
				textview_protocol.setText(("RTSP (MPEG/H264/H265)"));
		} else {
			textview_protocol.setText("");
		}
	}
}
