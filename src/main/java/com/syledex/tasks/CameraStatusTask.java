package com.syledex.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Base64;

import com.syledex.adapters.CameraListAdapter;
import com.syledex.content.CameraFragment;
import com.syledex.objects.SecurityCamera;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Persistence;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Checks whether one camera answers at its snapshot URL, on the local or the remote address as
 * the last connection was. The camera is marked online (status 1) or offline (0), verified, and
 * the grid redrawn; an online camera then gets a new thumbnail.
 */
public class CameraStatusTask extends AsyncTask<Void, Void, Integer> {

	private SecurityCamera camera;
	private CameraListAdapter adapter;
	private CameraFragment fragment;
	private Context context;
	private boolean useCameraLocal;

	public CameraStatusTask(SecurityCamera camera, CameraListAdapter adapter, CameraFragment fragment) {
		this.camera = camera;
		this.adapter = adapter;
		this.fragment = fragment;
	}

	@Override
	protected void onPreExecute() {
		// Read on the main thread before the background work; doInBackground uses this context.
		context = fragment.getActivity();
		// The same rule NetworkUtils uses for the system: local only when the last check said so.
		useCameraLocal = "Y".equals(new Persistence().getSavedValue("isLocalAuthenticated", context));
	}

	@Override
	protected Integer doInBackground(Void... params) {
		int status = 0;
		HttpURLConnection connection = null;

		try {
			// The same timeout bounds the connect and the read, so a silent camera takes up to
			// about twice this.
			int timeout = new NetworkUtils().getHttpConnectionTimeout(context, useCameraLocal);

			connection = (HttpURLConnection) new URL(CameraTask.getSnapshotUrl(camera, useCameraLocal, true)).openConnection();
			connection.setConnectTimeout(timeout);
			connection.setReadTimeout(timeout);
			connection.setUseCaches(false);

			// Credentials are sent only when both the user name and the password are non-blank.
			if (camera.getUsername() != null && camera.getUsername().trim().length() > 0
					&& camera.getPassword() != null && camera.getPassword().trim().length() > 0) {
				String creds = camera.getUsername() + ":" + camera.getPassword();
				// NO_WRAP keeps the encoded value on one line, because a line break would split
				// the header.
				connection.setRequestProperty("Authorization", "Basic " + new String(Base64.encode(creds.getBytes(), Base64.NO_WRAP)));
			}

			// Any code other than 200 counts as offline.
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
				status = 1;
		} catch (Exception e) {
			//no answer: the camera is offline
		} finally {
			if (connection != null)
				connection.disconnect();
		}

		return status;
	}

	@Override
	protected void onPostExecute(Integer status) {
		// Runs on the main thread, where the adapter may be changed.
		camera.setStatus(status);
		camera.setStatusVerified(true);
		adapter.updateCameraList();

		// Skips the thumbnail once the fragment is no longer attached to an activity.
		if (status == 1 && fragment.getActivity() != null)
			new CameraTask(CameraTask.MODE_SNAPSHOT, camera, fragment, adapter, useCameraLocal).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "Y");
	}
}
