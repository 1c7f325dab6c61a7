/*
 * Installs downloaded firmware onto a USB-attached board. doInBackground extracts the three known
 * image files from the archive into an extract folder beside it and copies the app's avrdude
 * assets into the files directory. It then picks an image by the selected board name, binds
 * UploadService and takes the outcome from a ServiceUploadListener. A failed unzip or asset copy
 * stops the run before any upload starts. The error text, empty on success, is returned and passed
 * with isError to installComplete after the progress dialog closes.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.hardware.usb.UsbDevice;
import android.os.AsyncTask;

import com.syledex.boards.Mega;
import com.syledex.content.FirmwareUpdateFragment;
import com.syledex.firmwareupload.ServiceUploadListener;
import com.syledex.firmwareupload.UploadService;
import com.syledex.firmwareupload.UploadServiceConnection;
import com.syledex.firmwareupload.UserSketch;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
*	Class to install firmware.
*/
public class FirmwareInstallTask extends AsyncTask<String,String,String> {
    private FirmwareUpdateFragment fragment = null;
    private ProgressDialog myPd_ring = null;
    private boolean isError = false;
    private UsbDevice usbAttachedDevice = null;
    /**
     * Matched by substring in doInBackground: "Expanded slave board" and "Keypad" pick their own
     * images, and any other name gets the main image.
     */
    private String selectedBoard = "";
    private String selectedAddress = "";
    /**
     * The archive to install. Its folder also holds the extract directory.
     */
    private File firmwareFile = null;

    public FirmwareInstallTask(FirmwareUpdateFragment mainActivity, UsbDevice usbAttachedDevice, File firmwareFile, String selectedBoard, String selectedAddress){
        fragment = mainActivity;
        this.usbAttachedDevice = usbAttachedDevice;
        this.firmwareFile = firmwareFile;
        this.selectedBoard = selectedBoard;
        this.selectedAddress = selectedAddress;
    }

    //show the progress dialog before installing.
    @Override
    protected void onPreExecute(){
        myPd_ring = new ProgressDialog(fragment.getActivity());
        myPd_ring.setCanceledOnTouchOutside(false);
        myPd_ring.setMessage("Installing firmware file. Do not disconnect the cable or reset the system. Please wait.");
        myPd_ring.show();
    }

    //attempt the upload of firmware in the background
    @Override
    protected String doInBackground(String... data){
        isError = false;
        String errorDetails = "";

        try{
            String myFilesDirectory = fragment.getActivity().getFilesDir().getAbsolutePath();
            String outputPath = "";

            // Strips the file name from the absolute path and appends "extract/", e.g.
            // ".../cache/fw.zip" becomes ".../cache/extract/".
            outputPath = firmwareFile.getAbsolutePath().replace(firmwareFile.getName(), "") + "extract/";

            if (unzipFirmware(outputPath)) {
                // copyAssets returns an empty string only when the asset listing worked, no copy
                // threw, and at least two avrdude assets were found.
                errorDetails = copyAssets(myFilesDirectory);

                if (!errorDetails.equals("")) {
                    isError = true;
                }

                if (!isError) {
                    String file = outputPath;

                    // The slave-board check comes first, so a name containing both phrases gets
                    // I2CSlave.cpp.hex.
                    if (selectedBoard.contains("Expanded slave board")){
                        file += "I2CSlave.cpp.hex";
                    }else if (selectedBoard.contains("Keypad")){
                        file += "Keypad.cpp.hex";
                    }else{
                        file += "SecuritySystem.cpp.bin";
                    }

                    String comPort = usbAttachedDevice.getDeviceName();

                    Mega board = new Mega();
                    UserSketch sketch = new UserSketch();
                    sketch.setFile(new File(file));

                    ServiceUploadListener listener = new ServiceUploadListener();
                    UploadServiceConnection connection = new UploadServiceConnection(listener);

                    // The connection receives the image file, USB device and board before any bind
                    // is requested.
                    connection.initialize(sketch.getFile(), usbAttachedDevice, board);

                    boolean isServiceBound = false;
                    // Binding happens only when the messenger is not ready. If it already is,
                    // isServiceBound stays false and the run ends flagged as an error.
                    if (!connection.isMessengerReady()) {
                        Intent intent = new Intent(fragment.getActivity(), UploadService.class);

                        isServiceBound = fragment.getActivity().getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
                    }

                    //the upload reports its outcome to the listener; wait for it, then let the service go
                    if (isServiceBound) {
                        // The service is unbound once the outcome text has arrived. An empty
                        // outcome counts as success below.
                        errorDetails = listener.waitForOutcome();
                        fragment.getActivity().getApplicationContext().unbindService(connection);
                    }
                    // The run is an error unless the service was bound and the outcome text is
                    // empty.
                    isError = !isServiceBound || !errorDetails.equals("");
                }
            }else{
                isError = true;
                errorDetails = "Error unzipping firmware file. Error code 199201.";
            }
        }catch (Exception e){
            isError = true;
            // Any exception in the steps above becomes the message text returned to the fragment.
            errorDetails = "ERROR: " + e.getMessage();
            e.printStackTrace();
        }

        return errorDetails;
    }

    //after installation completes
    @Override
    protected void onPostExecute(String result){
        if (myPd_ring.isShowing()){
            myPd_ring.dismiss();
        }

        // result is the error text built in doInBackground, empty when the install succeeded.
        fragment.installComplete(isError, result);
    }

    //copy the avrdude assets into the given folder
    private String copyAssets(String outputPath) {
        // Copies every top-level asset whose name contains "avrdude" into outputPath under the
        // same name, and returns the last error text or an empty string.
        AssetManager assetManager = fragment.getActivity().getAssets();
        String[] files = null;
        String lastError = "";
        int assetCount = 0;

        //list all the assets.
        try {
            files = assetManager.list("");
        } catch (IOException e) {
            files = null;
            // A failed listing leaves files null, which leads to the no-assets message below.
            lastError = "Error (119222): " + e.getMessage();
        }

        //load the assets via a for loop and iterate through them.
        if (files != null){
            for(String filename : files) {
                if (filename.contains("avrdude")){
                    assetCount++;
                    InputStream in = null;
                    OutputStream out = null;
                    File outFile = null;
                    try {
                        in = assetManager.open(filename);

                        outFile = new File(outputPath, filename);

                        out = new FileOutputStream(outFile);
                        copyFile(in, out);
                    }catch(IOException e) {
                        // A failed copy records its message and moves on to the next asset, so
                        // only the last failure's text survives.
                        lastError = "Error (110299): " + e.getMessage() + "; filename=" + filename;
                    }finally {
                        if (in != null) {
                            try {
                                in.close();
                            } catch (IOException e) {
                                //error
                            }
                            in = null;
                        }
                        if (out != null) {
                            try {
                                out.close();
                            } catch (IOException e) {
                                //error
                            }
                            out = null;
                        }
                    }
                }
            }
        }else{
            lastError = "Error (998112): no assets copied.";
        }

        // Fewer than two matching assets overrides any earlier message, even when the copies
        // themselves worked.
        if (assetCount < 2){
            lastError = "Error (123312): no assets copied.";
        }

        return lastError;
    }

    //copy one stream into the other
    private void copyFile(InputStream in, OutputStream out) throws IOException {
        // Copies in 1 KB chunks until read returns -1. Only the bytes actually read are written,
        // so the last partial chunk is not padded.
        byte[] buffer = new byte[1024];
        int read;
        while((read = in.read(buffer)) != -1){
            out.write(buffer, 0, read);
        }
    }

    //list the commands of a process builder, one per line
    private String getCommandList(ProcessBuilder processBuilder){
        // Each command is followed by CRLF, the last one included.
        StringBuilder output = new StringBuilder("");

        List<String> commands = processBuilder.command();

        for (String command: commands){
            output.append(command);
            output.append("\r\n");
        }

        return output.toString();
    }

    //extract the firmware files from the downloaded zip
    private boolean unzipFirmware(String outputPath){
        // Becomes true once the whole entry loop finishes without an exception. An archive holding
        // none of the three names still counts as success.
        boolean isSuccess = false;

        try{
            //create the output directory if it does not exist.
            File directory = new File(outputPath);
            if (!directory.isDirectory()){
                directory.mkdirs();
            }

            ZipFile zipFile = new ZipFile(firmwareFile);
            ZipInputStream zipInputStream = new ZipInputStream(new FileInputStream(firmwareFile.getAbsolutePath()));

            Enumeration<? extends ZipEntry> zipEntries = zipFile.entries();

            //extract only the known firmware files.
            while (zipEntries.hasMoreElements()){
                ZipEntry entry = zipEntries.nextElement();

                boolean addFile = false;
                // Names are compared in lower case against the full entry name, so an entry inside
                // a folder does not match. Matching entries are written under their original name
                // and case.
                if (entry.getName().toLowerCase().equals("i2cslave.cpp.hex")) addFile = true;
                if (entry.getName().toLowerCase().equals("keypad.cpp.hex")) addFile = true;
                if (entry.getName().toLowerCase().equals("securitysystem.cpp.bin")) addFile = true;

                if (addFile){
                    // Any earlier extracted copy is deleted, and the stream below also opens
                    // without append.
                    File outputFile = new File(outputPath + entry.getName());
                    if (outputFile.exists()){
                        outputFile.delete();
                    }

                    InputStream entryStream = zipFile.getInputStream(entry);
                    FileOutputStream fout = new FileOutputStream(outputPath + entry.getName(), false);

                    try{
                        int i;
                        // Copies the entry one byte at a time until read returns -1.
                        while((i = entryStream.read()) != -1){
                            fout.write(i);
                        }

                        zipInputStream.closeEntry();
                    }finally {
                        // The finally block closes both streams even when a read or a write
                        // throws, before the exception reaches the outer catch.
                        fout.close();
                        entryStream.close();
                    }
                }
            }
            isSuccess = true;
        }catch (Exception e){
            //error
        }

        return isSuccess;
    }
}
