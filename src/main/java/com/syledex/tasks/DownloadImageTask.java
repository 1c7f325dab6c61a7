/*
 * Downloads a sensor's thumbnail from its URL on a background thread and saves a full-quality JPEG
 * copy in a temp folder under the app's files directory. On the UI thread it then stores the
 * decoded bitmap on the sensor. Any exception is only printed, and the sensor receives whatever
 * bitmap was decoded before the failure, possibly null.
 */
package com.syledex.tasks;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.syledex.objects.Sensor;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;

/**
*	Class to download the thumbnail image of a sensor.
*	The image is also stored in the app's temp folder.
*/
public class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
    private Sensor sensor = null;
    private Context context = null;

    public DownloadImageTask(Sensor sensor, Context context){
        this.sensor = sensor;
        this.context = context;
    }

    //download the thumbnail and save a copy of it.
    @Override
    protected Bitmap doInBackground(String... paths){
        Bitmap bitmap = null;
        try{
            String fName = "";

            // The file name is the trimmed text after the last slash, e.g. "a/b/cam1.jpg" gives
            // "cam1.jpg". Without a slash, fName stays empty.
            if (sensor.getThumbnailUrl().contains("/")){
                String[] array = sensor.getThumbnailUrl().split("/");

                if (array.length > 0) fName = array[array.length - 1].trim();
            }

            URL url = new URL(sensor.getThumbnailUrl());
            // decodeStream returns null when the data cannot be decoded. compress then throws, the
            // catch prints it, and null is returned.
            bitmap = BitmapFactory.decodeStream(url.openStream());



            //store the image on the android device.
            String dirPath = context.getFilesDir().getPath() + "/temp";

            File directory = new File(dirPath);
            if (!directory.exists()) {
                directory.mkdirs();
            }

            File file = new File(dirPath + "/" + fName);
            // Removes any earlier copy with the same name before the new image is written.
            if (file.exists()){
                file.delete();
            }

            File myFile = new File(directory, fName);
            FileOutputStream outputStream = new FileOutputStream(myFile);
            // Re-encodes as JPEG at quality 100 whatever format was downloaded.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        }catch (Exception e){
            e.printStackTrace();
        }

        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result){
        // Runs on the UI thread. The result may be null.
        sensor.setThumbnail(result);
    }
}
