/*
 * Downloads the firmware archive for one version from the server and writes it to a temporary file
 * in the app's cache directory. A progress dialog covers the download. The fragment then receives
 * the File, or null, together with an error flag through firmwareDownloadComplete.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.os.AsyncTask;

import com.syledex.content.FirmwareUpdateFragment;
import com.syledex.utilities.NetworkUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

/**
*	Class to download firmware binary.
*/
public class FirmwareDownloadTask extends AsyncTask<String,String,File> {
    private FirmwareUpdateFragment fragment = null;
    private ProgressDialog myPd_ring = null;
    private boolean isError = false;

    /**
     * Sent to the server as the "v" parameter to choose which firmware to fetch.
     */
    private String version = "";

    public FirmwareDownloadTask(FirmwareUpdateFragment mainActivity, String version){
        fragment = mainActivity;
        this.version = version;
    }

    //prepare to download data
    @Override
    protected void onPreExecute(){
        myPd_ring = new ProgressDialog(fragment.getActivity());
        myPd_ring.setCanceledOnTouchOutside(false);
        myPd_ring.setMessage("Downloading firmware. Please wait.");
        myPd_ring.show();
    }

    //download the firmware into a temporary file
    @Override
    protected File doInBackground(String... data){
        isError = false;
        File firmwareFile = null;
        HashMap<String, String> pairs = new HashMap<String, String>();
        pairs.put("v", version);

        try{
            byte[] binary = downloadData(new URL("https://www.service-host.example/syledex/services/system.asmx/downloadSystemFirmware"), pairs);

            if (binary != null){
                // createTempFile inserts a unique part between the prefix and the suffix, so each
                // download gets its own file whose name starts with "syledex" and ends with
                // "firmware.zip".
                firmwareFile = File.createTempFile("syledex", "firmware.zip", fragment.getActivity().getCacheDir());

                // If writing throws, the file object created above is still returned with isError
                // set, so the receiver must check the flag before using it.
                FileOutputStream fos = new FileOutputStream(firmwareFile);
                fos.write(binary);
                fos.close();
            }else{
                //error
                isError = true;
            }
        }catch (MalformedURLException e){
            isError = true;
        }catch (IOException e){
            //error writing temp file
            isError = true;
        }

        return firmwareFile;
    }

    //report the downloaded file
    @Override
    protected void onPostExecute(File result){
        if (myPd_ring.isShowing()){
            myPd_ring.dismiss();
        }

        // result is null when the server returned no data or the URL was rejected.
        fragment.firmwareDownloadComplete(result, isError);
    }

    //download the firmware binary.
    private byte[] downloadData(URL url, HashMap<String, String> pairs){
        // Fetches the reply as raw bytes rather than text, since the archive is binary.
        return new NetworkUtils().downloadBinaryData(url, fragment.getActivity(), pairs, false);
    }
}
