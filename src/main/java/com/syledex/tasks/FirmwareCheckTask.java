/*
 * Compares the firmware version reported by the attached board with the latest version published
 * by the server. The constructor picks one of two modes. With a FirmwareUpdateFragment, a progress
 * dialog is shown and both versions plus the error flag go to that fragment. With a MainActivity,
 * nothing is shown and showFirmwareWarning is called only when an update is due. doInBackground
 * asks the board first, then the server, and returns either the board's version, the marker text
 * UPDATE REQUIRED!, or null when the board did not answer.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;

import com.syledex.MainActivity;
import com.syledex.content.FirmwareUpdateFragment;
import com.syledex.utilities.NetworkUtils;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.regex.Pattern;

/**
*	Class to check if we are using the latest version.
*/
public class FirmwareCheckTask extends AsyncTask<String,String,String> {
    /**
     * Only one of activity and fragment is set, depending on the constructor used. When fragment
     * is set, it decides the context and the reporting path.
     */
    private MainActivity activity = null;
    private FirmwareUpdateFragment fragment = null;
    private ProgressDialog myPd_ring = null;
    private boolean isError = false;

    /**
     * These fields hold the raw board version and the cleaned server version for onPostExecute.
     * currentVersion stays empty unless the server text contains a dot.
     */
    private String installedVersion = "";
    private String currentVersion = "";

    public FirmwareCheckTask(MainActivity activity){
        this.activity = activity;
    }

    public FirmwareCheckTask(FirmwareUpdateFragment fragment){
        this.fragment = fragment;
    }

    //before we even process the download
    @Override
    protected void onPreExecute(){

        // The dialog exists only in fragment mode, and onPostExecute touches it only in that mode.
        if (fragment != null){
            myPd_ring = new ProgressDialog(getActivity());
            myPd_ring.setCanceledOnTouchOutside(false);
            myPd_ring.setMessage("Checking for latest firmware. Please wait.");
            myPd_ring.show();
        }
    }

    //check the current version and check the old version
    @Override
    protected String doInBackground(String... data){
        isError = false;

        // This local shadows the field. It becomes the return value and may be replaced by the
        // marker, while the field keeps the raw version.
        String installedVersion = downloadArduinoData("/getVersion", null);

        if (installedVersion == null){
            //network error
            isError = true;
        }else{
            this.installedVersion = installedVersion;


            if (installedVersion.contains(".")) {
                // Expects at least "major.minor" with integer parts, e.g. "2.15" gives 2 and 15.
                int sensorMajorVersion = Integer.parseInt(installedVersion.split(Pattern.quote("."))[0]);
                int sensorMinorVersion = Integer.parseInt(installedVersion.split(Pattern.quote("."))[1]);

                String currentVersion = "";

                try{
                    currentVersion = downloadData(new URL("https://www.service-host.example/syledex/services/system.asmx/getFirmwareVersion"), null);
                    if (currentVersion == null) {
                        //network error
                        isError = true;
                    } else {
                        //strip the markup out to actually just get the value of the current version.
                        if (currentVersion.contains(">")) {
                            // Cuts the text through its first '>' character, at most twice, then
                            // trims the rest to leave the version value.
                            currentVersion = currentVersion.substring(currentVersion.indexOf(">") + 1, currentVersion.length());
                        }

                        if (currentVersion.contains(">")) {
                            currentVersion = currentVersion.substring(currentVersion.indexOf(">") + 1, currentVersion.length());
                        }

                        currentVersion = currentVersion.trim();

                        if (currentVersion.contains(".")) {
                            this.currentVersion = currentVersion;
                        }
                    }

                    // If the server call failed, the field is still empty, so the run is flagged
                    // as an error here.
                    if (this.currentVersion.contains(".")) {
                        int remoteMajorVersion = Integer.parseInt(this.currentVersion.split(Pattern.quote("."))[0]);
                        int remoteMinorVersion = Integer.parseInt(this.currentVersion.split(Pattern.quote("."))[1]);

                        // Versions are compared as major*1000+minor. For example, board 2.15 gives
                        // 2015 and server 2.16 gives 2016, so an update is reported.
                        if (remoteMajorVersion * 1000 + remoteMinorVersion > sensorMajorVersion * 1000 + sensorMinorVersion) {
                            installedVersion = "UPDATE REQUIRED!";
                        }

                        //remove it if the remote and local versions match up.
                        if (installedVersion.equals("UPDATE REQUIRED!") && this.installedVersion.equals(this.currentVersion)) {
                            installedVersion = "";
                        }
                    } else {
                        isError = true;
                    }
                }catch (MalformedURLException e){
                    System.out.println("MalformedURLException: " + e.getMessage());
                }
            }else{
                //invalid version
                isError = true;
            }
        }

        return installedVersion;
    }

    @Override
    protected void onPostExecute(String result){
        if (fragment != null){
            if (myPd_ring.isShowing()){
                myPd_ring.dismiss();
            }

            // The fragment receives the field values, not the returned marker.
            fragment.firmwareCheckResults(installedVersion, currentVersion, isError);
        }else{
            if (!isError){
                // Activity mode warns only on an error-free run whose returned value is the
                // marker.
                if (result.equals("UPDATE REQUIRED!")){
                    activity.showFirmwareWarning(currentVersion, installedVersion);
                }
            }
        }
    }

    private String downloadArduinoData(String url, HashMap<String, String> pairs){
        // Board requests pass a path such as "/getVersion" rather than a full URL.
        return new NetworkUtils().downloadArduinoData(url, getActivity(), pairs);
    }

    private String downloadData(URL url, HashMap<String, String> pairs){
        return new NetworkUtils().downloadData(url, getActivity(), pairs, true);
    }

    /**
     * Returns the fragment's host Activity in fragment mode, otherwise the MainActivity itself.
     */
    private Context getActivity(){
        if (fragment != null)
            return fragment.getActivity();
        else
            return activity;
    }
}
