/*
 * Uploads an image file to a fixed web service as a multipart/form-data POST. If the service reply
 * contains "SUCCESS", it then registers the file name for the sensor with the controller through
 * downloadData. Both steps run in doInBackground and share the isError flag. Each step first sets
 * the flag to true and clears it only when that step succeeds. onPostExecute reads the flag to
 * either delete the temp pictures and notify the fragment or show an alert. retVal holds the last
 * reply or an "Excp:" message, but onPostExecute does not use it.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.SecuritySensorsFragment;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.HashMap;
import java.util.Map;

/**
 * Uploads a sensor thumbnail to the web service and then registers it with the arduino
 */
public class ThumbnailUploadTask extends AsyncTask<String, String, String> {

  private static final String URL = "http://uploads.example/syledex/services/Upload.asmx/UploadThumbnail";
  private SecuritySensorsFragment fragment;
  private String sensorID;
  private File file;
  private ProgressDialog myPd_ring = null;
  /**
   * Written in doInBackground and read in onPostExecute; AsyncTask runs those two in order, so the
   * final value is visible to the UI thread.
   */
  private boolean isError = false;
  private boolean isSecuritySensor = false;

  public ThumbnailUploadTask(final SecuritySensorsFragment fragment,
      final File file, final String sensorID, final boolean isSecuritySensor) {
    this.fragment = fragment;
    this.file = file;
    this.sensorID = sensorID;
    this.isSecuritySensor = isSecuritySensor;
  }

  @Override
  protected String doInBackground(String... arg0) {
    String retVal = "";
    String charset = "UTF-8";
    // Built from the current millisecond count, so each request gets its own delimiter for
    // separating the form parts.
    String boundary = "===" + System.currentTimeMillis() + "===";
    Utilities utilities = new Utilities();
    String accountID = utilities.getAccountID(fragment.getActivity());
    String fileName = file.getName();
    OutputStream outputStream = null;
    PrintWriter writer = null;
    BufferedReader bufferedReader = null;
    InputStream inputStream = null;
    FileInputStream inputFileStream = null;
    HttpURLConnection connection = null;

    try {
      // Starts as a failure, so any exception or non-200 reply leaves it true.
      isError = true;
      NetworkUtils networkUtils = new NetworkUtils();
      Map<String, String> keyValuePairs = new HashMap<>();
      keyValuePairs.put("accountID", accountID);
      keyValuePairs.put("sensorID", sensorID);
      keyValuePairs.put("isSecuritySensor", isSecuritySensor ? "Y" : "N");
      keyValuePairs.put("enc", networkUtils.getEncryptedTimestamp());

      URL url = new URL(URL);
      // This is a process-wide system property, so it also affects later HttpURLConnections made
      // anywhere in the app.
      System.setProperty("http.keepAlive", "false");
      connection = (HttpURLConnection) url.openConnection();
      connection.setDoOutput(true);
      connection.setUseCaches(false);
      connection.setRequestMethod("POST");
      connection.setRequestProperty("Connection", "Keep-Alive");
      connection.setRequestProperty("Cache-Control", "no-cache");
      connection.setRequestProperty("Content-type", "multipart/form-data; boundary=" + boundary);

      outputStream = connection.getOutputStream();
      // Autoflush is on. The writer and the raw outputStream feed the same connection stream, so
      // text must be flushed before raw bytes are written or the parts would arrive out of order.
      writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);

      // Do the POST params first
      for (Map.Entry<String, String> pair : keyValuePairs.entrySet()) {
        // Each text part is a boundary line, a Content-Disposition naming the field, a content
        // type, a blank line, the value and a CRLF. Fields come out in HashMap iteration order, so
        // their order is not fixed.
        writer.append("--").append(boundary).append("\r\n")
              .append("Content-Disposition: form-data; name=\"").append(pair.getKey())
              .append("\"").append("\r\n")
              .append("Content-Type: text/plain; charset=").append(charset).append("\r\n")
              .append("\r\n")
              .append(pair.getValue())
              .append("\r\n");
        writer.flush();
      }

      // Send actual file info
      String binField = "file";
      // The file part header carries the field name "file", the original file name, a content type
      // guessed from the file's extension and a binary transfer encoding, ending with a blank
      // line.
      writer.append("--").append(boundary).append("\r\n")
            .append("Content-Disposition: form-data; name=\"")
            .append(binField).append("\"; filename=\"").append(fileName).append("\"").append("\r\n")
            .append("Content-Type: ")
            .append(URLConnection.guessContentTypeFromName(fileName)).append("\r\n")
            .append("Content-Transfer-Encoding: binary").append("\r\n")
            .append("\r\n");
      // The header text must be flushed before switching to the raw stream, or buffered header
      // text could follow the file bytes.
      writer.flush();

      // Do the file upload
      inputFileStream = new FileInputStream(file);
      byte[] buffer = new byte[4096];
      int bytesRead;
      // Copies the file in 4096-byte chunks; read returns -1 at the end, and the last chunk may be
      // short, so only bytesRead bytes are written each time.
      while ((bytesRead = inputFileStream.read(buffer)) != -1) {
        outputStream.write(buffer, 0, bytesRead);
      }
      outputStream.flush();
      inputFileStream.close();

      // A CRLF ends the file part before the closing delimiter.
      writer.append("\r\n");
      writer.flush();

      // Finish Multipart form
      writer.append("\r\n").flush();
      // The closing delimiter is the boundary followed by "--". Closing the writer ends the
      // request body so the response can be read.
      writer.append("--").append(boundary).append("--").append("\r\n");
      writer.close();

      // Get response data
      if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
        inputStream = connection.getInputStream();
        bufferedReader = new BufferedReader(new InputStreamReader(inputStream));

        String str;
        while ((str = bufferedReader.readLine()) != null) {
          retVal = retVal + str;
        }

        // Strips upper-case HTML wrapper tags, then success means "SUCCESS" appears anywhere in
        // the remaining text.
        retVal = retVal.replace("<HTML>", "").replace("</HTML>", "")
            .replace("<BODY>", "").replace("</BODY>", "")
            .replace("<HEAD>", "").replace("</HEAD>", "").trim();

        if(retVal.contains("SUCCESS")) {
          isError = false;
        } else {
          isError = true;
        }
      } else {
        retVal = "NOT OK!";
      }
    } catch (Exception ex) {
      // Covers URL, connection and file I/O failures in the upload step; the message is kept in
      // retVal.
      retVal = "Excp: " + ex.getMessage();
      isError = true;
    } finally {
      if (bufferedReader != null) {
        try {
          bufferedReader.close();
        } catch (Exception ignored) {}
      }
      // Setting connection to null lets the second finally block skip disconnecting it again.
      if (connection != null) {
        connection.disconnect();
        connection = null;
      }
    }

    // If upload was OK, register the new thumbnail with the arduino
    try {
      // Registration runs only after a successful upload. It resets isError to true and clears it
      // whenever downloadData returns non-null, whatever the reply text is.
      if(!isError) {
        isError = true;
        HashMap<String, String> parms = new HashMap<>();
        parms.clear();
        parms.put("id", sensorID);
        parms.put("filename", fileName);
        parms.put("security", isSecuritySensor ? "Y" : "N");
        // Replaces the web service reply with the controller's reply.
        retVal = downloadData("/updatethumb", parms);
        if(retVal != null) {
          isError = false;
        }
      }
    } catch (Exception ex) {
      retVal = "Excp: " + ex.getMessage();
      isError = true;
    } finally {
      // Repeated cleanup; closing an already closed BufferedReader has no effect, and connection
      // is already null here.
      if (bufferedReader != null) {
        try {
          bufferedReader.close();
        } catch (Exception ignored) {}
      }
      if (connection != null) {
        connection.disconnect();
      }
    }
    return retVal;
  }

  @Override
  protected void onPreExecute() {
    myPd_ring = new ProgressDialog(fragment.getActivity());
    myPd_ring.setCanceledOnTouchOutside(false);
    myPd_ring.setMessage("Loading...");
    myPd_ring.show();
  }

  @Override
  protected void onPostExecute(final String result) {
    // The progress dialog is closed first so it never sits over the result alert.
    if (myPd_ring.isShowing()) {
      myPd_ring.dismiss();
    }
    if(!isError) {
      if (fragment != null) {
        // On success, the temp image files are removed and the fragment refreshes through
        // onPostReRoomSensor.
        fragment.deleteTempPictures(file);
        fragment.onPostReRoomSensor();
      }
    } else {
      Utilities util = new Utilities();
      // One generic message covers upload, service-reply and registration failures alike.
      util.alert(fragment.getActivity(), "An unknown error has occured. Error code 996451.");
    }
  }

  private String downloadData(final String url, final HashMap<String, String> params) {
    NetworkUtils networkUtils = new NetworkUtils();
    return networkUtils.downloadArduinoData(url, fragment.getActivity(), params);
  }
}
