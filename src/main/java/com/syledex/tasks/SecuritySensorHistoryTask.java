/*
 * Loads an account's sensor-trigger history in the background, turns each returned row into a
 * SensorHistoryItem and groups the items into sections for the history fragment. onPreExecute
 * shows a blocking progress dialog. doInBackground fetches tilde-separated rows, attaches
 * thumbnails through a per-run cache and fills arraySections by day, sensor or room. onPostExecute
 * then either hands the sections to the fragment or shows an alert. The isError flag and
 * arraySections are written on the worker thread and read only after it finishes, which
 * AsyncTask's phase ordering guarantees.
 */
package com.syledex.tasks;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.syledex.content.SecuritySensorsHistoryFragment;
import com.syledex.objects.SensorHistoryItem;
import com.syledex.objects.SensorHistorySection;
import com.syledex.objects.Thumbnail;
import com.syledex.utilities.NetworkUtils;
import com.syledex.utilities.Utilities;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.TimeZone;

public class SecuritySensorHistoryTask extends AsyncTask<String, String, String> {

    private SecuritySensorsHistoryFragment fragment;
    private boolean isError=false;
    private ProgressDialog myPd_ring=null;
    private int grouping=0;//0=by date 1=by sensor 2=by room
    private String sensorID=null;
    private String accountID=null;
    /**
     * Created anew in each doInBackground run and left null on an early return; onPostExecute
     * reads it only when isError is false.
     */
    private ArrayList<SensorHistorySection> arraySections;

    /**
     * A null sensorID requests the whole account's history. A grouping other than 0, 1 or 2
     * matches none of the grouping branches, so no sections are produced.
     */
    public SecuritySensorHistoryTask(SecuritySensorsHistoryFragment fragment,int grouping,String accountID,String sensorID){
        this.fragment=fragment;
        this.grouping=grouping;
        this.sensorID=sensorID;
        this.accountID=accountID;
    }

    /**
     * Runs on the UI thread before doInBackground, so myPd_ring is always set by the time
     * onPostExecute checks it.
     */
    protected void onPreExecute(){
        myPd_ring = new ProgressDialog(this.fragment.getActivity());
        myPd_ring.setCanceledOnTouchOutside(false);
        myPd_ring.setMessage("Loading...");
        myPd_ring.show();
    }
    protected void onPostExecute(String result){
        if (!isError) {
            fragment.updateAdapter(arraySections);
        }else{
            Utilities utils=new Utilities();
            utils.alert(this.fragment.getActivity(),"There was an error communicating with your security network. Please check all connections and try again.");
        }
        if (myPd_ring.isShowing())
            myPd_ring.dismiss();

        // Called on both the success and the error path, so the fragment's refresh indicator
        // always ends.
        fragment.stopRefreshing();
    }

    protected String doInBackground(String... urls) {
        String output = "";
        // Starts true and is cleared only after the whole response has been parsed. Every early
        // return therefore leaves it true, and the user sees the alert.
        isError = true;
        try {
            if (accountID==null){return "";}
            // An account id that is null, or not exactly 36 characters long, is rejected before
            // any request is made.
            if (accountID.length()!=36){return "";}

            HashMap<String,String> args=new HashMap<String,String>();
            args.put("aid",accountID);
            // The id key is sent only for a single-sensor query.
            if (sensorID!=null) {
                args.put("id",sensorID);
            }
            URL url = new URL("https://www.sensor-portal.example/syledex/services/sensorhistory.asmx/GetSensorHistory");
            output=downloadData(url,args);
            // A null download returns null with isError still true.
            if (output==null){return output;}
            // Each strip drops everything up to and including the first '>', so a response such as
            // "<a><b>rows" becomes "rows" after the two steps.
            if (output.contains(">")) {
                output = output.substring(output.indexOf(">") + 1, output.length());
            }

            if (output.contains(">")) {
                output=output.substring(output.indexOf(">") + 1, output.length());
            }

            //Date sorting...
            TimeZone tz = Calendar.getInstance().getTimeZone();
            // The English weekday, month, day and year text serves only as a key for comparing
            // days, and is never parsed back.
            SimpleDateFormat df = new SimpleDateFormat("EEE, MMM dd, yyyy", Locale.ENGLISH);
            df.setTimeZone(tz);

            //create sections
            arraySections = new ArrayList<SensorHistorySection>();
            String dateNow = "";
            SensorHistorySection section = null;
            //storedImages
            ArrayList<Thumbnail> storedImages = new ArrayList<Thumbnail>();


            // Rows are processed in response order, which sets both the section order and the item
            // order within each section.
            for (String line : output.split("\n")) {

                if (line.trim().length() > 0) {

                    //time~sensor~room~type
                    SensorHistoryItem item = null;
                    // A row is time~sensor~room~type with an optional fifth image-name column;
                    // fewer than four columns, or a type that isn't a number, is caught by the
                    // inner try and the row is skipped.
                    try {
                        String[] columns = line.trim().split("~");
                        String date = columns[0];
                        String[] dates = date.split(" ");
                        String sensorName = columns[1];
                        String room = columns[2];
                        int type = Integer.parseInt(columns[3]);

                        //Check for Image Name
                        String imageName = null;
                        if (columns.length >= 5) {
                            imageName = columns[4];
                        }
                        item = new SensorHistoryItem();
                        item.setSensorTitle(sensorName);
                        item.setRoom(room);
                        item.setSensorTypeID(type);
                        //check for thumbnail
                        if (imageName != null) {
                            if (imageName.length() > 0) {
                                boolean alreadyHasImage = false;
                                //look for image
                                for (int x = 0; x < storedImages.size(); x++) {
                                    if (storedImages.get(x).getImageName().equals(imageName)) {
                                        item.setThumbnail(storedImages.get(x).getBitmap());
                                        alreadyHasImage = true;
                                        break;
                                    }
                                }
                                if (!alreadyHasImage) {
                                    NetworkUtils netUtils = new NetworkUtils();
                                    // With no connection, the row is kept but has no thumbnail.
                                    if (netUtils.isInternetConnected(this.fragment.getActivity())) {
                                        String fileImagePath = "https://www.sensor-portal.example/images/thumbnails/" + imageName.trim();
                                        try {
                                            Bitmap bitmap = getThumbnailImage(fileImagePath);
                                            item.setThumbnail(bitmap);
                                            // Only downloads that don't throw are cached, so a
                                            // failed name is tried again on its next row. A bitmap
                                            // that BitmapFactory could not decode is stored as
                                            // null.
                                            storedImages.add(new Thumbnail(bitmap, imageName));
                                        } catch (IOException e) {
                                            // item is shown without a thumbnail
                                        }
                                    }
                                }
                            }
                        }


                        String desc = "Sensor triggered ";
                        // Builds "Sensor triggered at " when grouping by date and "Sensor
                        // triggered on " otherwise.
                        desc = desc + ((this.grouping == 0) ? "at" : "on") + " ";
                        item.setSensorDescription(desc);
                        // The first column holds six space-separated numbers: month (1-based,
                        // hence the -1), day, year, hour of day, minute and second. Fewer fields
                        // or a non-number throw and skip the row, even if a thumbnail was already
                        // cached for it.
                        item.setTriggerDate(new GregorianCalendar(Integer.parseInt(dates[2].trim()), Integer.parseInt(dates[0].trim()) - 1, Integer.parseInt(dates[1].trim()), Integer.parseInt(dates[3].trim()), Integer.parseInt(dates[4].trim()), Integer.parseInt(dates[5].trim())));

                        // Section = Date
                        if (this.grouping == 0) {
                            Calendar calender = new GregorianCalendar(Integer.parseInt(dates[2].trim()), Integer.parseInt(dates[0].trim()) - 1, Integer.parseInt(dates[1].trim()), Integer.parseInt(dates[3].trim()), Integer.parseInt(dates[4].trim()), Integer.parseInt(dates[5].trim()));
                            // The time is computed before the zone is set, so the fields stay as
                            // the local wall-clock time and are only formatted through df with the
                            // device zone; a day section therefore changes only when the formatted
                            // day text changes.
                            calender.getTimeInMillis();
                            calender.setTimeZone(TimeZone.getTimeZone("UTC"));
                            String finalDate = df.format(calender.getTime());
                            // A new section starts whenever the day label differs from the
                            // previous row's. Two rows with the same day that are separated by
                            // another day's row end up in two separate sections. The finished
                            // section is added only when the next one starts.
                            if (!finalDate.equals(dateNow)) {
                                if (section != null) {
                                    arraySections.add(section);
                                }
                                section = new SensorHistorySection(this.grouping);
                            }
                            section.addHistoryItem(item);
                            // Overwritten on every added item, so the section keeps the trigger
                            // date of its last item.
                            section.setDate(item.getTriggerDate());
                            dateNow = finalDate;
                        }
                        //Section = Sensor
                        if (this.grouping == 1) {
                            boolean locatedSection = false;
                            // Linear search by title. Matching is exact and case-sensitive, and
                            // new sections are appended in order of first appearance.
                            for (int x = 0; x < arraySections.size(); x++) {
                                if (arraySections.get(x).getTitle().equals(item.getSensorTitle())) {
                                    arraySections.get(x).addHistoryItem(item);
                                    locatedSection = true;
                                    break;
                                }
                            }
                            // Sensor sections are added to the list as soon as they are created,
                            // unlike date sections.
                            if (!locatedSection) {
                                section = new SensorHistorySection(this.grouping);
                                section.setTitle(item.getSensorTitle());
                                section.addHistoryItem(item);
                                arraySections.add(section);
                            }
                        }
                        //Section = Room
                        if (this.grouping == 2) {
                            boolean locatedSection = false;
                            for (int x = 0; x < arraySections.size(); x++) {
                                if (arraySections.get(x).getTitle().equals(item.getRoom())) {
                                    arraySections.get(x).addHistoryItem(item);
                                    locatedSection = true;
                                    break;
                                }
                            }
                            if (!locatedSection) {
                                section = new SensorHistorySection(this.grouping);
                                section.setTitle(item.getRoom());
                                section.addHistoryItem(item);
                                arraySections.add(section);
                            }
                        }
                    } catch (NumberFormatException e) {
                        System.out.println("NumberFormatException" + e.getMessage());
                    } catch (ArrayIndexOutOfBoundsException e) {
                        System.out.println("ArrayIndexOutOfBoundsException" + e.getMessage());
                    }
                }
            }
            // The last date section is never followed by a day change, so it has to be added here.
            // Without this step the final day would be lost.
            if (this.grouping==0) {
                if (section != null) {
                    arraySections.add(section);
                }
            }

            isError=false;
        } catch (MalformedURLException e) {
            System.out.println("MalformedURLException: "+e.getMessage());
        }

        // The returned text reaches onPostExecute as result, where it is not used.
        return output;
    }
    private static Bitmap getThumbnailImage(String fileImagePath) throws IOException {

        HttpURLConnection connection = null;
        try {
            // Sets a process-wide system property, so it also affects later HTTP connections in
            // the app.
            System.setProperty("http.keepAlive", "false");
            URL url = new URL(fileImagePath);

            connection = (HttpURLConnection) url.openConnection();
            connection.setUseCaches(false);
            connection.connect();

            InputStream is = connection.getInputStream();
            // The bitmap is decoded in full before the finally block disconnects, so closing the
            // connection cannot cut the read short.
            return  BitmapFactory.decodeStream(is);

        } finally {
            if(connection != null) {
                connection.disconnect();
            }
        }

    }
    private String downloadData(URL url,HashMap<String,String> keyValues){
        // Delegates to NetworkUtils with the fragment's activity and the posted key/value
        // arguments.
        return new NetworkUtils().downloadData(url,this.fragment.getActivity(),keyValues,true,"\n");
    }
}
