/*
 * Finds the newest cached thumbnail file for a camera and deletes older copies, and fills a
 * SecurityCamera's endpoint URLs and image-setting ranges from the raw XML resource R.raw.cameras.
 * setCameraAttrributes first clears every field. It then scans the XML for the model whose ID
 * matches the camera's model ID and passes each element inside that model to parseCameraXml, which
 * writes a value only into a field that is still null. After that it follows the BasedOnID chain
 * so base models fill the remaining gaps, picks the streaming type from the saved preference or
 * the available URLs, and sets the PTZ flag.
 */
package com.syledex.utilities;

import android.app.Activity;
import android.content.Context;

import com.syledex.R;
import com.syledex.objects.SecurityCamera;

import java.io.File;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Comparator;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Collection of standard utilities for dealing with camera objects
 */
public class CameraUtils {

    /**
     * Finds the newest thumbnail of a camera in the temp folder and deletes all but the three newest thumbnails
     * of that camera to save disk space.
     * @return String file name of the newest thumbnail of the camera, or null if there is none
     */
    public String getCameraThumbnail(String cameraId, Activity parentAct) {
        // Stays null unless a matching file is found, so an empty or missing temp folder yields
        // null.
        String retVal = null;
        // Thumbnails for all cameras share the temp subfolder of the app's internal files
        // directory; only the name filter below separates them per camera.
        String cacheFolder = parentAct.getFilesDir().getPath() + "/temp";

        File dir = new File(cacheFolder);
        // File.listFiles returns null when the folder does not exist or cannot be read, and the
        // check below turns that into a null result rather than an exception.
        File[] matchingThumbnails = dir.listFiles();
        if (matchingThumbnails != null) {
            // Sorting newest first lets the loop treat the first match as the newest thumbnail and
            // every match after the third as an older copy.
            Arrays.sort(matchingThumbnails, new Comparator<File>() {
                public int compare(File a, File b) {
                    // The arguments are swapped, b before a, to get descending order by
                    // modification time; times 300, 100, 200 end up as 300, 200, 100.
                    return Long.valueOf(b.lastModified()).compareTo(a.lastModified());
                }
            });

            // Counts only matching thumbnails, so files of other cameras in the same folder do not
            // use up the three kept slots.
            int counter = 0;
            for (File thumbnail : matchingThumbnails) {
                // The trailing underscore keeps IDs apart: for cameraId 1 the pattern IMG_1_ does
                // not match a name containing IMG_11_, because the character after IMG_1 there is
                // a digit.
                if (thumbnail.getName().contains("IMG_" + cameraId + "_")) {
                    // Because of the descending sort, the first match is the newest, and later
                    // matches never overwrite it.
                    if (retVal == null) {
                        retVal = thumbnail.getName();
                    }
                    // Counter values 0, 1 and 2 are kept. With five matches, the fourth and fifth
                    // (counter 3 and 4) are deleted, while the newest file's name is still
                    // returned.
                    if (counter > 2) {
                        thumbnail.delete();
                    }
                    counter++;
                }
            }
        }

        // Returns only the file name, without the temp folder path.
        return retVal;
    }

    /**
     * Sets attributes for camera that are read in from a static xml file, within the local resources. The xml describes
     * all the url endpoints for various camera makes and models.
     */
    public void setCameraAttrributes(SecurityCamera camera, Context parentAct) throws Exception {
        // Every field is cleared first because parseCameraXml only writes a field that is still
        // null; without this reset, values left from an earlier call would block the ones read
        // from the XML.
        camera.setAudioReceiveUrl(null);
        camera.setAudioSendUrl(null);
        camera.setCameraType(null);
        camera.setPushUrl(null);
        camera.setPush2Url(null);
        camera.setLoginUrl(null);
        camera.setManufacturerName(null);
        camera.setModelName(null);
        camera.setMotionDetectUrl(null);
        camera.setRelayOffUrl(null);
        camera.setRelayOnUrl(null);
        camera.setRtspUrl(null);
        camera.setRtsp2Url(null);
        // PTZ starts false and is switched on at the end only if at least one PTZ URL was found,
        // either on the model itself or inherited from a base.
        camera.setPtz(false);
        camera.setSnapUrl(null);
        camera.setSnap2Url(null);
        camera.setJpegUrl(null);
        camera.setJpeg2Url(null);
        camera.setMjpegUrl(null);
        camera.setMjpeg2Url(null);

        // Each image-setting control is a URL plus integer Min, Max and Step values; all are
        // cleared so that a model lacking a control ends with nulls for it.
        camera.setSaturationUrl(null);
        camera.setSaturationMin(null);
        camera.setSaturationMax(null);
        camera.setSaturationStep(null);
        camera.setBrightnessUrl(null);
        camera.setBrightnessMin(null);
        camera.setBrightnessMax(null);
        camera.setBrightnessStep(null);
        camera.setSharpnessUrl(null);
        camera.setSharpnessMin(null);
        camera.setSharpnessMax(null);
        camera.setSharpnessStep(null);
        camera.setContrastUrl(null);
        camera.setContrastMin(null);
        camera.setContrastMax(null);
        camera.setContrastStep(null);
        camera.setHueUrl(null);
        camera.setHueMin(null);
        camera.setHueMax(null);
        camera.setHueStep(null);
        camera.setExposureUrl(null);
        camera.setExposureMin(null);
        camera.setExposureMax(null);
        camera.setExposureStep(null);
        camera.setCompressionUrl(null);
        camera.setCompressionMin(null);
        camera.setCompressionMax(null);
        camera.setCompressionStep(null);
        camera.setFrameRateUrl(null);
        camera.setFrameRateMin(null);
        camera.setFrameRateMax(null);
        camera.setFrameRateStep(null);
        camera.setQualityUrl(null);
        camera.setQualityMin(null);
        camera.setQualityMax(null);
        camera.setQualityStep(null);
        // Each resolution URL is filled only if the model or one of its bases defines that exact
        // resolution element.
        camera.setResolutionSet320x240Url(null);
        camera.setResolutionSet640x480Url(null);
        camera.setResolutionSet1280x720Url(null);
        camera.setResolutionSet1280x800Url(null);
        camera.setPtzZoomInUrl(null);
        camera.setPtzZoomOutUrl(null);
        camera.setPtzZoomStopUrl(null);
        camera.setPtzMoveHomeUrl(null);
        camera.setPtzMoveRelLeftUrl(null);
        camera.setPtzMoveRelRightUrl(null);
        camera.setPtzMoveRelUpUrl(null);
        camera.setPtzMoveRelDownUrl(null);
        camera.setPtzMoveRelUpLeftUrl(null);
        camera.setPtzMoveRelUpRightUrl(null);
        camera.setPtzMoveRelDownLeftUrl(null);
        camera.setPtzMoveRelDownRightUrl(null);
        camera.setPtzGotoPresetUrl(null);
        camera.setPtzSetPresetUrl(null);
        camera.setPtzFocusFarUrl(null);
        camera.setPtzFocusNearUrl(null);
        camera.setPtzFocusStopUrl(null);
        camera.setPtzFocusAutoUrl(null);
        camera.setPtzIrisOpenUrl(null);
        camera.setPtzIrisCloseUrl(null);
        camera.setPtzIrisStopUrl(null);
        camera.setLedOffUrl(null);
        camera.setLedOnUrl(null);
        camera.setLedAutoUrl(null);

        // Resetting ApiBasedOnID means a model without BasedOnID leaves it null, which also keeps
        // the inheritance loop below from running.
        camera.setApiBasedOnID(null);

        // Persistence is used only to read the user's saved camera type further down.
        Persistence persistence = new Persistence();

        // A pull parser reads the XML forward one event at a time, which is why the loop below
        // tracks the current vendor and model in local variables.
        XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
        XmlPullParser xpp = factory.newPullParser();

        // The camera table is a raw resource bundled with the app; this stream is closed once the
        // first scan ends.
        InputStream inputStream = parentAct.getResources().openRawResource(R.raw.cameras);
        // Namespace processing is off, so element and attribute names are matched by their plain
        // text, and attributes are read with an empty namespace string.
        xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
        // A null encoding lets the parser detect the encoding from the document itself.
        xpp.setInput(inputStream, null);

        // True while the parser is inside the model element whose ID equals the camera's model ID;
        // while it is set, every start tag is passed to parseCameraXml.
        boolean correctModel = false;
        int eventType = xpp.getEventType();
        // Vendor values are kept from the last vendor start tag seen, so a model picks up the
        // vendor that encloses it in document order.
        String manufacturerName = null;
        Integer manufacturerId = null;
        Integer basedOnID = null;
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_TAG) {
                if (xpp.getName().equals("vendor")) {
                    // Integer.parseInt throws NumberFormatException when ID is missing or not
                    // numeric, and because this method declares throws Exception, that ends the
                    // whole lookup.
                    manufacturerId = Integer.parseInt(xpp.getAttributeValue("", "ID"));
                    manufacturerName = xpp.getAttributeValue("", "Name");
                }
                if (xpp.getName().equals("model")) {
                    // Every model element is checked, not only the wanted one, so each must carry
                    // a numeric ID.
                    int cameraId = Integer.parseInt(xpp.getAttributeValue("", "ID"));
                    String modelName = xpp.getAttributeValue("", "Name");

                    // An absent or empty BasedOnID means the model defines all its values itself.
                    // The variable is set for every model so that one model's base is never
                    // carried over to the next.
                    if (xpp.getAttributeValue("", "BasedOnID") != null && xpp.getAttributeValue("", "BasedOnID").length() > 0) {
                        basedOnID = Integer.parseInt(xpp.getAttributeValue("", "BasedOnID"));
                    } else {
                        basedOnID = null;
                    } // else

                    // On a match, the vendor and model names are copied to the camera before the
                    // child elements are parsed.
                    if (cameraId == camera.getModelId()) {
                        correctModel = true;
                        camera.setManufacturerName(manufacturerName);
                        camera.setManufacturerId(manufacturerId);
                        camera.setModelName(modelName);
                        camera.setApiBasedOnID(basedOnID);
                    } else {
                        // A model that does not match clears the flag, so its children are
                        // skipped.
                        correctModel = false;
                    } // else
                } // if

                // The model start tag itself also reaches parseCameraXml, which has no block for
                // an element named model and so does nothing with it.
                if (correctModel) {
                    parseCameraXml(xpp, camera);
                } // if correctModel
            } else if (eventType == XmlPullParser.END_TAG) {
                // Stops at the end of the matching model because only one model is wanted. If no
                // model matches, the loop runs to END_DOCUMENT and the URL fields stay null.
                if (xpp.getName().equals("model") && correctModel) {
                    break;
                }
            } // else
            // After parseCameraXml has read an element's text, the parser sits on that element's
            // end tag, so next() moves past it to the following element.
            eventType = xpp.next();
        } // while

        // Closed here because the inheritance loop reopens the resource for each step.
        inputStream.close();

        // follow the BasedOnID chain, filling in only the values the camera does not have yet
        basedOnID = camera.getApiBasedOnID();
        // Each pass finds the base model by ID and lets parseCameraXml fill only fields still
        // null, so the camera's own model wins over its base and a nearer base wins over a farther
        // one. For model 10 based on 5, with 5 based on 2, the passes read 5 and then 2, and stop
        // once 2 has no BasedOnID.
        while (basedOnID != null) {
            // A fresh parser and stream are needed on every pass because a pull parser cannot
            // rewind to the start of the document.
            factory = XmlPullParserFactory.newInstance();
            xpp = factory.newPullParser();

            inputStream = parentAct.getResources().openRawResource(R.raw.cameras);
            xpp.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, false);
            xpp.setInput(inputStream, null);
            eventType = xpp.getEventType();

            // Unlike the first scan, vendor elements are ignored here, so the manufacturer stays
            // that of the camera's own model.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    if (xpp.getName().equals("model")) {
                        // The base model is matched by ID alone, across all vendors. The next
                        // BasedOnID is read from this element before its children are parsed, so
                        // it is ready when the pass ends.
                        if (Integer.parseInt(xpp.getAttributeValue("", "ID")) == basedOnID) {
                            correctModel = true;

                            if (xpp.getAttributeValue("", "BasedOnID") != null && xpp.getAttributeValue("", "BasedOnID").length() > 0) {
                                basedOnID = Integer.parseInt(xpp.getAttributeValue("", "BasedOnID"));
                            } else {
                                basedOnID = null;
                            }
                        } else {
                            correctModel = false;
                        } // else
                    } // if

                    if (correctModel) {
                        parseCameraXml(xpp, camera);
                    } // if correctModel
                } else if (eventType == XmlPullParser.END_TAG) {
                    // Leaving the base model ends this pass; the outer loop then continues with
                    // the BasedOnID just read.
                    if (xpp.getName().equals("model") && correctModel) {
                        break;
                    }
                } // else
                eventType = xpp.next();
            } // while

            inputStream.close();
        } // while

        // first lets check to see if there is a saved/user defined camera type for the current camera. if there is then
        // we make that the current camera type
        boolean existingTypeAcceptable = false;

        // The saved choice is stored per camera under the key cameraType_ plus the camera's ID; a
        // null or blank value means no choice was saved.
        String cameraType = persistence.getSavedValue("cameraType_" + camera.getCameraId(), parentAct);
        // SNAP is the default when neither a saved type nor an RTSP or push URL decides otherwise.
        Integer retVal = camera.SNAP;
        if (cameraType != null && cameraType.trim().length() > 0) {
            existingTypeAcceptable = true;
            // A saved type is rejected when the camera has no URL for it: RTSP needs RtspUrl or
            // Rtsp2Url, PUSH needs one of the push or MJPEG URLs, and SNAP needs one of the snap
            // or JPEG URLs. A saved value other than these three is accepted as it is, and a value
            // that is not an integer makes parseInt throw.
            if ((Integer.parseInt(cameraType) == camera.RTSP && camera.getRtspUrl() == null && camera.getRtsp2Url() == null) ||
                    (Integer.parseInt(cameraType) == camera.PUSH && camera.getPushUrl() == null && camera.getPush2Url() == null && camera.getMjpegUrl() == null && camera.getMjpeg2Url() == null) ||
                    (Integer.parseInt(cameraType) == camera.SNAP && camera.getSnapUrl() == null && camera.getSnap2Url() == null && camera.getJpegUrl() == null && camera.getJpeg2Url() == null)) {
                existingTypeAcceptable = false;
            } else {
                // An accepted saved type takes precedence over the automatic choice below.
                retVal = Integer.parseInt(cameraType);
            }
        } // if

        // the camera type has not been set by the user, or it has been set but is no longer
        // the right way to access the camera
        if (!existingTypeAcceptable || !existingTypeAcceptable) {
            // The automatic choice prefers RTSP, then PUSH, and otherwise keeps SNAP. For example,
            // a saved RTSP type on a model that defines only MjpegUrl is rejected above and ends
            // here as PUSH.
            if (camera.getRtspUrl() != null || camera.getRtsp2Url() != null) {
                retVal = camera.RTSP;
                // the camera has Push (MJPEG) capabilities
            } else if (camera.getPushUrl() != null || camera.getPush2Url() != null || camera.getMjpegUrl() != null || camera.getMjpeg2Url() != null) {
                retVal = camera.PUSH;
            } // else
        }

        // this is a checkup routine that makes sure that if we set the camera type to snap (iterative JPEG), that it has been
        // assigned a URL.
        if (retVal.intValue() == camera.SNAP && (camera.getSnapUrl() == null && camera.getSnap2Url() == null && camera.getJpegUrl() == null && camera.getJpeg2Url() == null)) {
            // SNAP can only reach this point without snap or JPEG URLs when the camera also lacks
            // RTSP and push URLs, so no stream URL of any kind exists and the type becomes null.
            retVal = null;
        } // if

        // The type is stored only after all URLs, including inherited ones, are known, because the
        // checks above depend on them.
        camera.setCameraType(retVal);

        // perform test that will see if we should set PTZ flag which allows the UI to decide if it needs to display the PTZ controls
        if (camera.getPtzZoomInUrl() != null || camera.getPtzZoomOutUrl() != null || camera.getPtzZoomStopUrl() != null ||
                camera.getPtzMoveHomeUrl() != null ||
                camera.getPtzMoveRelLeftUrl() != null || camera.getPtzMoveRelRightUrl() != null || camera.getPtzMoveRelUpUrl() != null ||
                camera.getPtzMoveRelDownUrl() != null || camera.getPtzMoveRelUpLeftUrl() != null || camera.getPtzMoveRelUpRightUrl() != null ||
                camera.getPtzMoveRelDownLeftUrl() != null || camera.getPtzMoveRelDownRightUrl() != null || camera.getPtzGotoPresetUrl() != null ||
                camera.getPtzSetPresetUrl() != null || camera.getPtzFocusFarUrl() != null || camera.getPtzFocusNearUrl() != null ||
                camera.getPtzFocusStopUrl() != null || camera.getPtzFocusAutoUrl() != null || camera.getPtzIrisOpenUrl() != null ||
                camera.getPtzIrisCloseUrl() != null || camera.getPtzIrisStopUrl() != null) {
            camera.setPtz(true);
        } // if
    }

    /**
     * Helper method of setCameraAttrributes
     */
    private void parseCameraXml(XmlPullParser xpp, SecurityCamera camera) {
        // Called while the parser sits on a start tag. Each block compares the tag name with one
        // element name; nextText returns the text up to the matching end tag and leaves the parser
        // on that end tag, whose name is the same, so no later block can match again in the same
        // call.
        try {
            if (xpp.getName().equals("SnapUrl")) {
                // The text is trimmed, so content made only of whitespace counts as empty and
                // leaves the field untouched.
                String retrievedValue = xpp.nextText().trim();
                // The null check on the field keeps the first value seen: the camera's own model
                // first, then its bases, and within one model the first occurrence of a repeated
                // element.
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getSnapUrl() == null) {
                    camera.setSnapUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("Snap2Url")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getSnap2Url() == null) {
                    camera.setSnap2Url(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("PushUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getPushUrl() == null) {
                    camera.setPushUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("Push2Url")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getPush2Url() == null) {
                    camera.setPush2Url(retrievedValue);
                }
            } // if
            // RTSP and push URLs feed the stream-type choice in setCameraAttrributes, which runs
            // after all parsing is done.
            if (xpp.getName().equals("RTSP_Url")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getRtspUrl() == null) {
                    camera.setRtspUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("RTSP2_Url")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getRtsp2Url() == null) {
                    camera.setRtsp2Url(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("MotionDetectUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getMotionDetectUrl() == null) {
                    camera.setMotionDetectUrl(retrievedValue);
                }
            } // if
            // Audio, relay and login URLs are only stored; nothing in this class reads them back.
            if (xpp.getName().equals("AudReceiveUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getAudioReceiveUrl() == null) {
                    camera.setAudioReceiveUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("AudSendUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getAudioSendUrl() == null) {
                    camera.setAudioSendUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("RelayOnUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getRelayOnUrl() == null) {
                    camera.setRelayOnUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("RelayOffUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getRelayOffUrl() == null) {
                    camera.setRelayOffUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("LoginUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getLoginUrl() == null) {
                    camera.setLoginUrl(retrievedValue);
                }
            } // if
            // JPEG URLs count as snapshot sources, together with SnapUrl and Snap2Url, when the
            // camera type is chosen.
            if (xpp.getName().equals("JpegUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getJpegUrl() == null) {
                    camera.setJpegUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("Jpeg2Url")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getJpeg2Url() == null) {
                    camera.setJpeg2Url(retrievedValue);
                }
            } // if
            // MJPEG URLs count as push sources in the camera-type checks.
            if (xpp.getName().equals("MjpegUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getMjpegUrl() == null) {
                    camera.setMjpegUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("Mjpeg2Url")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getMjpeg2Url() == null) {
                    camera.setMjpeg2Url(retrievedValue);
                }
            } // if
            // Each image setting has four elements, a URL and integer Min, Max and Step limits,
            // and each is filled on its own, so a base model can supply a range while the model
            // itself supplies only the URL.
            if (xpp.getName().equals("SaturationUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getSaturationUrl() == null) {
                    camera.setSaturationUrl(retrievedValue);
                }
            } // if
            // Numeric elements go through Integer.parseInt. Text such as 10.5 throws
            // NumberFormatException, which the catch below logs, and the field stays null unless a
            // base model supplies it later.
            if (xpp.getName().equals("SaturationMin")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getSaturationMin() == null) {
                    camera.setSaturationMin(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("SaturationMax")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getSaturationMax() == null) {
                    camera.setSaturationMax(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("SaturationStep")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getSaturationStep() == null) {
                    camera.setSaturationStep(Integer.parseInt(retrievedValue));
                }
            } // if
            // Brightness, sharpness, contrast, hue, exposure, compression, frame rate and quality
            // follow the same URL, Min, Max and Step pattern as saturation.
            if (xpp.getName().equals("BrightnessUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getBrightnessUrl() == null) {
                    camera.setBrightnessUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("BrightnessMin")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getBrightnessMin() == null) {
                    camera.setBrightnessMin(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("BrightnessMax")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getBrightnessMax() == null) {
                    camera.setBrightnessMax(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("BrightnessStep")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getBrightnessStep() == null) {
                    camera.setBrightnessStep(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("SharpnessUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getSharpnessUrl() == null) {
                    camera.setSharpnessUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("SharpnessMin")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getSharpnessMin() == null) {
                    camera.setSharpnessMin(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("SharpnessMax")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getSharpnessMax() == null) {
                    camera.setSharpnessMax(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("SharpnessStep")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getSharpnessStep() == null) {
                    camera.setSharpnessStep(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("ContrastUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getContrastUrl() == null) {
                    camera.setContrastUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("ContrastMin")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getContrastMin() == null) {
                    camera.setContrastMin(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("ContrastMax")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getContrastMax() == null) {
                    camera.setContrastMax(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("ContrastStep")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getContrastStep() == null) {
                    camera.setContrastStep(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("HueUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getHueUrl() == null) {
                    camera.setHueUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("HueMin")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getHueMin() == null) {
                    camera.setHueMin(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("HueMax")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getHueMax() == null) {
                    camera.setHueMax(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("HueStep")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getHueStep() == null) {
                    camera.setHueStep(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("ExposureUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getExposureUrl() == null) {
                    camera.setExposureUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("ExposureMin")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getExposureMin() == null) {
                    camera.setExposureMin(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("ExposureMax")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getExposureMax() == null) {
                    camera.setExposureMax(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("ExposureStep")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getExposureStep() == null) {
                    camera.setExposureStep(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("CompressionUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getCompressionUrl() == null) {
                    camera.setCompressionUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("CompressionMin")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getCompressionMin() == null) {
                    camera.setCompressionMin(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("CompressionMax")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getCompressionMax() == null) {
                    camera.setCompressionMax(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("CompressionStep")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getCompressionStep() == null) {
                    camera.setCompressionStep(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("FrameRateUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getFrameRateUrl() == null) {
                    camera.setFrameRateUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("FrameRateMin")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getFrameRateMin() == null) {
                    camera.setFrameRateMin(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("FrameRateMax")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getFrameRateMax() == null) {
                    camera.setFrameRateMax(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("FrameRateStep")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getFrameRateStep() == null) {
                    camera.setFrameRateStep(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("QualityUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getQualityUrl() == null) {
                    camera.setQualityUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("QualityMin")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getQualityMin() == null) {
                    camera.setQualityMin(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("QualityMax")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getQualityMax() == null) {
                    camera.setQualityMax(Integer.parseInt(retrievedValue));
                }
            } // if
            if (xpp.getName().equals("QualityStep")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getQualityStep() == null) {
                    camera.setQualityStep(Integer.parseInt(retrievedValue));
                }
            } // if
            // There is one URL per fixed resolution; an element for any other resolution name
            // matches no block and is ignored.
            if (xpp.getName().equals("ResolutionSet320x240Url")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getResolutionSet320x240Url() == null) {
                    camera.setResolutionSet320x240Url(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("ResolutionSet640x480Url")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getResolutionSet640x480Url() == null) {
                    camera.setResolutionSet640x480Url(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("ResolutionSet1280x720Url")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getResolutionSet1280x720Url() == null) {
                    camera.setResolutionSet1280x720Url(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("ResolutionSet1280x800Url")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getResolutionSet1280x800Url() == null) {
                    camera.setResolutionSet1280x800Url(retrievedValue);
                }
            } // if
            // Any PTZ element stored here makes setCameraAttrributes turn on the PTZ flag
            // afterwards.
            if (xpp.getName().equals("PtzZoomInUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getPtzZoomInUrl() == null) {
                    camera.setPtzZoomInUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("PtzZoomOutUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getPtzZoomOutUrl() == null) {
                    camera.setPtzZoomOutUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("PtzZoomStopUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getPtzZoomStopUrl() == null) {
                    camera.setPtzZoomStopUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("PtzMoveHomeUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getPtzMoveHomeUrl() == null) {
                    camera.setPtzMoveHomeUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("PtzMoveRelLeftUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getPtzMoveRelLeftUrl() == null) {
                    camera.setPtzMoveRelLeftUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("PtzMoveRelRightUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getPtzMoveRelRightUrl() == null) {
                    camera.setPtzMoveRelRightUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("PtzMoveRelUpUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getPtzMoveRelUpUrl() == null) {
                    camera.setPtzMoveRelUpUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("PtzMoveRelDownUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getPtzMoveRelDownUrl() == null) {
                    camera.setPtzMoveRelDownUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("PtzMoveRelUpLeftUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getPtzMoveRelUpLeftUrl() == null) {
                    camera.setPtzMoveRelUpLeftUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("PtzMoveRelUpRightUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getPtzMoveRelUpRightUrl() == null) {
                    camera.setPtzMoveRelUpRightUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("PtzMoveRelDownLeftUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getPtzMoveRelDownLeftUrl() == null) {
                    camera.setPtzMoveRelDownLeftUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("PtzMoveRelDownRightUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getPtzMoveRelDownRightUrl() == null) {
                    camera.setPtzMoveRelDownRightUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("PtzGotoPresetUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getPtzGotoPresetUrl() == null) {
                    camera.setPtzGotoPresetUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("PtzSetPresetUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getPtzSetPresetUrl() == null) {
                    camera.setPtzSetPresetUrl(retrievedValue);
                }
            } // if
            // Focus URLs are PTZ URLs as well and count toward the PTZ flag.
            if (xpp.getName().equals("PtzFocusFarUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getPtzFocusFarUrl() == null) {
                    camera.setPtzFocusFarUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("PtzFocusNearUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getPtzFocusNearUrl() == null) {
                    camera.setPtzFocusNearUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("PtzFocusStopUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getPtzFocusStopUrl() == null) {
                    camera.setPtzFocusStopUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("PtzFocusAutoUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getPtzFocusAutoUrl() == null) {
                    camera.setPtzFocusAutoUrl(retrievedValue);
                }
            } // if
            // Iris URLs also count toward the PTZ flag.
            if (xpp.getName().equals("PtzIrisOpenUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getPtzIrisOpenUrl() == null) {
                    camera.setPtzIrisOpenUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("PtzIrisCloseUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getPtzIrisCloseUrl() == null) {
                    camera.setPtzIrisCloseUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("PtzIrisStopUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getPtzIrisStopUrl() == null) {
                    camera.setPtzIrisStopUrl(retrievedValue);
                }
            } // if
            // The three LED URLs are checked in the order off, auto, on; the order has no effect,
            // since only one name can match per call.
            if (xpp.getName().equals("LedOffUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getLedOffUrl() == null) {
                    camera.setLedOffUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("LedAutoUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getLedAutoUrl() == null) {
                    camera.setLedAutoUrl(retrievedValue);
                }
            } // if
            if (xpp.getName().equals("LedOnUrl")) {
                String retrievedValue = xpp.nextText().trim();
                if (retrievedValue != null && retrievedValue.trim().length() > 0 && camera.getLedOnUrl() == null) {
                    camera.setLedOnUrl(retrievedValue);
                }
            } // if
        } catch (Exception e) {
            // Any failure is printed and swallowed, so a bad number in one element does not abort
            // setCameraAttrributes; the affected field stays null and may still be filled by a
            // base model in a later pass.
            e.printStackTrace();
        }
    }

}
