/*
 * Holds one camera's connection details, login, display state and a large set of request URLs,
 * each paired with a plain getter and setter and no logic beyond a few int and boolean
 * conversions. Instances move between Android components through the Parcelable path:
 * writeToParcel flattens the fields in a fixed sequence, and CREATOR rebuilds an instance through
 * the Parcel constructor, which reads that same sequence back. Java serialization is also
 * declared, and it covers every instance field, including ones the parcel path skips. The
 * three-argument constructor sets only the addresses and description, and every other field keeps
 * its declared default until a setter runs.
 */
package com.syledex.objects;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * The class has two independent wire forms: the hand-written parcel sequence below, and Java's
 * default field-by-field serialization. A new field reaches the second automatically, but it
 * reaches the first only when it is added to both writeToParcel and the Parcel constructor at the
 * same position.
 */
public class SecurityCamera implements Parcelable, Serializable {

    /**
     * The version stamp Java serialization checks on read. Changing it makes previously serialized
     * instances fail to deserialize with an InvalidClassException, so it should only change when
     * old stored forms are meant to be rejected.
     */
    private static final long serialVersionUID = 1L;

    /**
     * These start null unless set. The three-argument constructor fills description, remoteAddress
     * and localAddress, and the Parcel constructor overwrites every field it reads.
     */
    private String description = null;
    private String remoteAddress = null;
    private String localAddress = null;
    /**
     * Starts null, but writeToParcel sends null as 0, so after a parcel round trip a port of 0 may
     * mean either "never set" or a real 0.
     */
    private Integer cameraPort = null;
    private Integer modelId = null;
    private Integer manufacturerId = null;
    /**
     * A String, unlike the numeric modelId and manufacturerId, and carried through the parcel with
     * writeString, so null survives the round trip here.
     */
    private String cameraId = null;
    /**
     * Username and password are held as plain strings and are written into the parcel and into
     * Java serialization like every other field.
     */
    private String username = null;
    private String password = null;
    private String thumbnail = null;
    /**
     * Defaults to 0, not null, so getSortOrder returns 0 for a camera that never had an order set.
     */
    private Integer sortOrder = 0;
    /**
     * Never written by writeToParcel or read by the Parcel constructor, so a copy rebuilt from a
     * parcel always has null here, while Java serialization keeps it.
     */
    private String newThumbnail = null;

    /**
     * Parcelled after sortOrder in manufacturerName-then-modelName order, the reverse of the
     * declaration order here. The parcel methods, not the declarations, fix the layout.
     */
    private String modelName = null;
    private String manufacturerName = null;

    /**
     * Starts at 1, so a camera built with the three-argument constructor reports channel 1 until
     * setChannel is called.
     */
    private Integer channel = 1;// default
    /**
     * Starts at -1 and is parcelled as is, so -1 survives a round trip. If setStatus stores null,
     * getStatus throws a NullPointerException when it unboxes, and writeToParcel writes 0 instead.
     */
    private Integer status = -1;
    /**
     * Kept as an Integer flag rather than a boolean. setStatusVerified only ever stores 1 or 0,
     * but a parcel can bring in any int, and isStatusVerified treats every value other than
     * exactly 1 as false.
     */
    private Integer statusVerified = 0;
    /**
     * Both protocol fields start at 1 and are kept as opaque integers. No code here interprets
     * them.
     */
    private Integer remoteProtocol = 1;
    private Integer localProtocol = 1;

    /**
     * Every URL field starts null. Parcel.writeString and readString carry null through, so an
     * unset URL stays null after a round trip, unlike the Integer fields.
     */
    private String snapUrl = null;
    private String snap2Url = null;
    private String pushUrl = null;
    private String push2Url = null;
    private String rTSP_Url = null;
    private String rTSP2_Url = null;
    private String motionDetectUrl = null;
    private String audReceiveUrl = null;
    private String audSendUrl = null;
    /**
     * Declared on-then-off, but both parcel methods move relayOffUrl first and relayOnUrl second.
     * Swapping either side alone would exchange the two URLs in the rebuilt copy.
     */
    private String relayOnUrl = null;
    private String relayOffUrl = null;
    private String loginUrl = null;
    private String jpegUrl = null;
    private String jpeg2Url = null;
    private String mjpegUrl = null;
    private String mjpeg2Url = null;

    /**
     * Each adjustment group is a URL followed by min, max and step, parcelled in exactly that
     * order. The three bounds start null and come back as 0 after a parcel round trip if they were
     * never set.
     */
    private String saturationUrl = null;
    private Integer saturationMin = null;
    private Integer saturationMax = null;
    private Integer saturationStep = null;

    private String brightnessUrl = null;
    private Integer brightnessMin = null;
    private Integer brightnessMax = null;
    private Integer brightnessStep = null;

    private String sharpnessUrl = null;
    private Integer sharpnessMin = null;
    private Integer sharpnessMax = null;
    private Integer sharpnessStep = null;

    private String contrastUrl = null;
    private Integer contrastMin = null;
    private Integer contrastMax = null;
    private Integer contrastStep = null;

    private String hueUrl = null;
    private Integer hueMin = null;
    private Integer hueMax = null;
    private Integer hueStep = null;

    private String exposureUrl = null;
    private Integer exposureMin = null;
    private Integer exposureMax = null;
    private Integer exposureStep = null;

    private String compressionUrl = null;
    private Integer compressionMin = null;
    private Integer compressionMax = null;
    private Integer compressionStep = null;

    private String frameRateUrl = null;
    private Integer frameRateMin = null;
    private Integer frameRateMax = null;
    private Integer frameRateStep = null;

    private String qualityUrl = null;
    private Integer qualityMin = null;
    private Integer qualityMax = null;
    private Integer qualityStep = null;

    /**
     * Four fixed resolution URLs, parcelled right after the quality group and before the zoom
     * URLs.
     */
    private String resolutionSet320x240Url = null;
    private String resolutionSet640x480Url = null;
    private String resolutionSet1280x720Url = null;
    private String resolutionSet1280x800Url = null;

    // PTZ Urls
    private String ptzZoomInUrl = null;
    private String ptzZoomOutUrl = null;
    private String ptzZoomStopUrl = null;

    /**
     * The home URL and the eight relative-move URLs are parcelled in this declaration order: home,
     * left, right, up, down, then the four diagonals.
     */
    private String ptzMoveHomeUrl = null;
    private String ptzMoveRelLeftUrl = null;
    private String ptzMoveRelRightUrl = null;
    private String ptzMoveRelUpUrl = null;
    private String ptzMoveRelDownUrl = null;
    private String ptzMoveRelUpLeftUrl = null;
    private String ptzMoveRelUpRightUrl = null;
    private String ptzMoveRelDownLeftUrl = null;
    private String ptzMoveRelDownRightUrl = null;

    private String ptzGotoPresetUrl = null;
    private String ptzSetPresetUrl = null;

    private String ptzFocusFarUrl = null;
    private String ptzFocusNearUrl = null;
    private String ptzFocusStopUrl = null;
    private String ptzFocusAutoUrl = null;

    private String ptzIrisOpenUrl = null;
    private String ptzIrisCloseUrl = null;
    private String ptzIrisStopUrl = null;

    /**
     * Declared off, auto, on, and parcelled in the same off, auto, on order, which differs from
     * the on, off, auto order of the getters and setters below.
     */
    private String ledOffUrl = null;
    private String ledAutoUrl = null;
    private String ledOnUrl = null;

    /**
     * The last value in the parcel layout. It starts null and is read back as 0 when it was null
     * at write time.
     */
    private Integer apiBasedOnID = null;

    /**
     * cameraType starts at 0. ptz is a primitive boolean, so it can never be null; it is parcelled
     * as 1 or 0.
     */
    private Integer cameraType = 0;
    private boolean ptz = false;

    /**
     * Three fixed codes 1, 2 and 3. They are instance fields, neither static nor final, and
     * neither parcel method carries them. A rebuilt copy gets them from these initializers, while
     * Java serialization stores whatever values they hold.
     */
    public int RTSP = 1;
    public int PUSH = 2;
    public int SNAP = 3;

    /**
     * Rebuilds an instance by reading values in exactly the order writeToParcel wrote them. One
     * read out of place shifts every later value into the wrong field, or reads a string as an
     * int. Field initializers run before this body, so newThumbnail stays null and RTSP, PUSH and
     * SNAP keep 1, 2 and 3.
     */
    public SecurityCamera(Parcel _parcel) {
        this.description = _parcel.readString();
        this.remoteAddress = _parcel.readString();
        this.localAddress = _parcel.readString();
        // readInt never yields null, so after this point every Integer field read here is
        // non-null. A null written earlier arrives as 0.
        this.cameraPort = _parcel.readInt();
        this.modelId = _parcel.readInt();
        this.manufacturerId = _parcel.readInt();
        this.cameraId = _parcel.readString();
        this.username = _parcel.readString();
        this.password = _parcel.readString();
        this.cameraType = _parcel.readInt();
        this.thumbnail = _parcel.readString();
        // Read as a plain int, so a default status of -1 comes back as -1, while a null status
        // comes back as 0.
        this.status = _parcel.readInt();
        this.statusVerified = _parcel.readInt();
        this.remoteProtocol = _parcel.readInt();
        this.localProtocol = _parcel.readInt();
        // Any int other than 1 becomes false. For example, writeToParcel sends true as 1, and 1 ==
        // 1 restores true.
        this.ptz = (_parcel.readInt() == 1);
        this.channel = _parcel.readInt();
        this.sortOrder = _parcel.readInt();
        // manufacturerName is read before modelName, matching the write side and not the
        // declaration order.
        this.manufacturerName = _parcel.readString();
        this.modelName = _parcel.readString();
        this.snapUrl = _parcel.readString();
        this.snap2Url = _parcel.readString();
        this.pushUrl = _parcel.readString();
        this.push2Url = _parcel.readString();
        this.rTSP_Url = _parcel.readString();
        this.rTSP2_Url = _parcel.readString();
        this.motionDetectUrl = _parcel.readString();
        this.audReceiveUrl = _parcel.readString();
        this.audSendUrl = _parcel.readString();
        // Off before on, mirroring writeToParcel.
        this.relayOffUrl = _parcel.readString();
        this.relayOnUrl = _parcel.readString();
        this.loginUrl = _parcel.readString();
        this.jpegUrl = _parcel.readString();
        this.jpeg2Url = _parcel.readString();
        this.mjpegUrl = _parcel.readString();
        this.mjpeg2Url = _parcel.readString();
        // The nine adjustment groups follow, each one a readString for the URL and then three
        // readInt calls for min, max and step, in the same group order as the write side.
        this.saturationUrl = _parcel.readString();
        this.saturationMin = _parcel.readInt();
        this.saturationMax = _parcel.readInt();
        this.saturationStep = _parcel.readInt();
        this.brightnessUrl = _parcel.readString();
        this.brightnessMin = _parcel.readInt();
        this.brightnessMax = _parcel.readInt();
        this.brightnessStep = _parcel.readInt();
        this.sharpnessUrl = _parcel.readString();
        this.sharpnessMin = _parcel.readInt();
        this.sharpnessMax = _parcel.readInt();
        this.sharpnessStep = _parcel.readInt();
        this.contrastUrl = _parcel.readString();
        this.contrastMin = _parcel.readInt();
        this.contrastMax = _parcel.readInt();
        this.contrastStep = _parcel.readInt();
        this.hueUrl = _parcel.readString();
        this.hueMin = _parcel.readInt();
        this.hueMax = _parcel.readInt();
        this.hueStep = _parcel.readInt();
        this.exposureUrl = _parcel.readString();
        this.exposureMin = _parcel.readInt();
        this.exposureMax = _parcel.readInt();
        this.exposureStep = _parcel.readInt();
        this.compressionUrl = _parcel.readString();
        this.compressionMin = _parcel.readInt();
        this.compressionMax = _parcel.readInt();
        this.compressionStep = _parcel.readInt();
        this.frameRateUrl = _parcel.readString();
        this.frameRateMin = _parcel.readInt();
        this.frameRateMax = _parcel.readInt();
        this.frameRateStep = _parcel.readInt();
        this.qualityUrl = _parcel.readString();
        this.qualityMin = _parcel.readInt();
        this.qualityMax = _parcel.readInt();
        this.qualityStep = _parcel.readInt();
        // The resolution, zoom, move, preset, focus, iris and LED URLs are all strings read back
        // to back, so a swap among them leaves the types valid but assigns the wrong URLs, with no
        // error raised.
        this.resolutionSet320x240Url = _parcel.readString();
        this.resolutionSet640x480Url = _parcel.readString();
        this.resolutionSet1280x720Url = _parcel.readString();
        this.resolutionSet1280x800Url = _parcel.readString();

        this.ptzZoomInUrl = _parcel.readString();
        this.ptzZoomOutUrl = _parcel.readString();
        this.ptzZoomStopUrl = _parcel.readString();

        this.ptzMoveHomeUrl = _parcel.readString();

        this.ptzMoveRelLeftUrl = _parcel.readString();
        this.ptzMoveRelRightUrl = _parcel.readString();
        this.ptzMoveRelUpUrl = _parcel.readString();
        this.ptzMoveRelDownUrl = _parcel.readString();

        this.ptzMoveRelUpLeftUrl = _parcel.readString();
        this.ptzMoveRelUpRightUrl = _parcel.readString();
        this.ptzMoveRelDownLeftUrl = _parcel.readString();
        this.ptzMoveRelDownRightUrl = _parcel.readString();

        this.ptzGotoPresetUrl = _parcel.readString();
        this.ptzSetPresetUrl = _parcel.readString();

        this.ptzFocusFarUrl = _parcel.readString();
        this.ptzFocusNearUrl = _parcel.readString();
        this.ptzFocusStopUrl = _parcel.readString();
        this.ptzFocusAutoUrl = _parcel.readString();

        this.ptzIrisOpenUrl = _parcel.readString();
        this.ptzIrisCloseUrl = _parcel.readString();
        this.ptzIrisStopUrl = _parcel.readString();

        // LED URLs in off, auto, on order, matching the write side.
        this.ledOffUrl = _parcel.readString();
        this.ledAutoUrl = _parcel.readString();
        this.ledOnUrl = _parcel.readString();

        // The final read. Anything appended to writeToParcel must be read after this line, in the
        // same order.
        this.apiBasedOnID = _parcel.readInt();
    }

    /**
     * Sets only these three fields. Every other field keeps its declared default: null for most
     * fields, 0 for sortOrder and cameraType, 1 for channel and both protocols, -1 for status, and
     * false for ptz.
     */
    public SecurityCamera(String _remoteAddress, String _localAddress, String _description) {
        this.remoteAddress = _remoteAddress;
        this.localAddress = _localAddress;
        this.description = _description;
    }

    /**
     * Read from memory only. It never reflects a value that came through a parcel, because neither
     * parcel method carries newThumbnail.
     */
    public String getNewThumbnail() {
        return this.newThumbnail;
    }

    public void setNewThumbnail(String _newThumbnail) {
        this.newThumbnail = _newThumbnail;
    }

    /**
     * Reads audReceiveUrl. The accessor names spell out "Audio" while the fields use the shorter
     * prefix.
     */
    public String getAudioReceiveUrl() {
        return this.audReceiveUrl;
    }

    public String getAudioSendUrl() {
        return this.audSendUrl;
    }

    public String getCameraId() {
        return this.cameraId;
    }

    /**
     * Returns null on a camera built with the three-argument constructor until setCameraPort runs.
     * A parcelled copy returns 0 instead.
     */
    public Integer getCameraPort() {
        return this.cameraPort;
    }

    public Integer getCameraType() {
        return this.cameraType;
    }

    /**
     * Returns 1 unless setChannel stored another value, including null.
     */
    public Integer getChannel() {
        return this.channel;
    }

    public String getDescription() {
        return this.description;
    }

    public String getPushUrl() {
        return this.pushUrl;
    }

    public String getPush2Url() {
        return this.push2Url;
    }

    public String getRemoteAddress() {
        return this.remoteAddress;
    }

    public String getRelayOffUrl() {
        return this.relayOffUrl;
    }

    public String getRelayOnUrl() {
        return this.relayOnUrl;
    }

    public String getLocalAddress() {
        return this.localAddress;
    }

    public String getLoginUrl() {
        return loginUrl;
    }

    public Integer getManufacturerId() {
        return this.manufacturerId;
    }

    public String getManufacturerName() {
        return this.manufacturerName;
    }

    public Integer getModelId() {
        return this.modelId;
    }

    public String getModelName() {
        return this.modelName;
    }

    public String getMotionDetectUrl() {
        return this.motionDetectUrl;
    }

    public String getPassword() {
        return this.password;
    }

    public Integer getRemoteProtocol() {
        return this.remoteProtocol;
    }

    /**
     * Backed by rTSP_Url. getRtsp2Url below is backed by rTSP2_Url.
     */
    public String getRtspUrl() {
        return this.rTSP_Url;
    }

    public String getRtsp2Url() {
        return this.rTSP2_Url;
    }

    public Integer getLocalProtocol() {
        return this.localProtocol;
    }

    public String getSnapUrl() {
        return this.snapUrl;
    }

    public String getSnap2Url() {
        return this.snap2Url;
    }

    /**
     * Returns a primitive int, so the stored Integer is unboxed here. After setStatus(null) this
     * call throws a NullPointerException rather than returning a default.
     */
    public int getStatus() { return this.status; }

    public String getThumbnail() {
        return this.thumbnail;
    }

    public String getUsername() {
        return this.username;
    }

    /**
     * Returns 0 by default, because the field is initialized to 0, not null.
     */
    public Integer getSortOrder() {
        return this.sortOrder;
    }

    public String getJpegUrl() {
        return jpegUrl;
    }

    public String getJpeg2Url() {
        return jpeg2Url;
    }

    public String getMjpegUrl() {
        return mjpegUrl;
    }

    public String getMjpeg2Url() {
        return mjpeg2Url;
    }

    public String getSaturationUrl() {
        return saturationUrl;
    }

    /**
     * Null on a camera whose bounds were never set. A parcelled copy of that camera returns 0, so
     * callers that test for null see different results for the original and the copy.
     */
    public Integer getSaturationMin() {
        return saturationMin;
    }

    public Integer getSaturationMax() {
        return saturationMax;
    }

    public Integer getSaturationStep() {
        return saturationStep;
    }

    public String getBrightnessUrl() {
        return brightnessUrl;
    }

    public Integer getBrightnessMin() {
        return brightnessMin;
    }

    public Integer getBrightnessMax() {
        return brightnessMax;
    }

    public Integer getBrightnessStep() {
        return brightnessStep;
    }

    public String getSharpnessUrl() {
        return sharpnessUrl;
    }

    public Integer getSharpnessMin() {
        return sharpnessMin;
    }

    public Integer getSharpnessMax() {
        return sharpnessMax;
    }

    public Integer getSharpnessStep() {
        return sharpnessStep;
    }

    public String getContrastUrl() {
        return contrastUrl;
    }

    public Integer getContrastMin() {
        return contrastMin;
    }

    public Integer getContrastMax() {
        return contrastMax;
    }

    public Integer getContrastStep() {
        return contrastStep;
    }

    public String getHueUrl() {
        return hueUrl;
    }

    public Integer getHueMin() {
        return hueMin;
    }

    public Integer getHueMax() {
        return hueMax;
    }

    public Integer getHueStep() {
        return hueStep;
    }

    public String getExposureUrl() {
        return exposureUrl;
    }

    public Integer getExposureMin() {
        return exposureMin;
    }

    public Integer getExposureMax() {
        return exposureMax;
    }

    public Integer getExposureStep() {
        return exposureStep;
    }

    public String getCompressionUrl() {
        return compressionUrl;
    }

    public Integer getCompressionMin() {
        return compressionMin;
    }

    public Integer getCompressionMax() {
        return compressionMax;
    }

    public Integer getCompressionStep() {
        return compressionStep;
    }

    public String getFrameRateUrl() {
        return frameRateUrl;
    }

    public Integer getFrameRateMin() {
        return frameRateMin;
    }

    public Integer getFrameRateMax() {
        return frameRateMax;
    }

    public Integer getFrameRateStep() {
        return frameRateStep;
    }

    public String getQualityUrl() {
        return qualityUrl;
    }

    public Integer getQualityMin() {
        return qualityMin;
    }

    public Integer getQualityMax() {
        return qualityMax;
    }

    public Integer getQualityStep() {
        return qualityStep;
    }

    public String getResolutionSet320x240Url() {
        return resolutionSet320x240Url;
    }

    public String getResolutionSet640x480Url() {
        return resolutionSet640x480Url;
    }

    public String getResolutionSet1280x720Url() {
        return resolutionSet1280x720Url;
    }

    public String getResolutionSet1280x800Url() {
        return resolutionSet1280x800Url;
    }

    public String getPtzZoomInUrl() {
        return ptzZoomInUrl;
    }

    public String getPtzZoomOutUrl() {
        return ptzZoomOutUrl;
    }

    public String getPtzZoomStopUrl() {
        return ptzZoomStopUrl;
    }

    public String getPtzMoveHomeUrl() {
        return ptzMoveHomeUrl;
    }

    public String getPtzMoveRelLeftUrl() {
        return ptzMoveRelLeftUrl;
    }

    public String getPtzMoveRelRightUrl() {
        return ptzMoveRelRightUrl;
    }

    public String getPtzMoveRelUpUrl() {
        return ptzMoveRelUpUrl;
    }

    public String getPtzMoveRelDownUrl() {
        return ptzMoveRelDownUrl;
    }

    public String getPtzMoveRelUpLeftUrl() {
        return ptzMoveRelUpLeftUrl;
    }

    public String getPtzMoveRelUpRightUrl() {
        return ptzMoveRelUpRightUrl;
    }

    public String getPtzMoveRelDownLeftUrl() {
        return ptzMoveRelDownLeftUrl;
    }

    public String getPtzMoveRelDownRightUrl() {
        return ptzMoveRelDownRightUrl;
    }

    public String getPtzGotoPresetUrl() {
        return ptzGotoPresetUrl;
    }

    public String getPtzSetPresetUrl() {
        return ptzSetPresetUrl;
    }

    public String getPtzFocusFarUrl() {
        return ptzFocusFarUrl;
    }

    public String getPtzFocusNearUrl() {
        return ptzFocusNearUrl;
    }

    public String getPtzFocusStopUrl() {
        return ptzFocusStopUrl;
    }

    public String getPtzFocusAutoUrl() {
        return ptzFocusAutoUrl;
    }

    public String getPtzIrisOpenUrl() {
        return ptzIrisOpenUrl;
    }

    public String getPtzIrisCloseUrl() {
        return ptzIrisCloseUrl;
    }

    public String getPtzIrisStopUrl() {
        return ptzIrisStopUrl;
    }

    public String getLedOffUrl() {
        return ledOffUrl;
    }

    public String getLedOnUrl() {
        return ledOnUrl;
    }

    public String getLedAutoUrl() {
        return ledAutoUrl;
    }

    /**
     * Null until set on a constructed instance, and 0 instead of null on a parcelled copy.
     */
    public Integer getApiBasedOnID() {
        return this.apiBasedOnID;
    }

    /**
     * Reflects setPtz, or the parcelled 1 or 0, and defaults to false.
     */
    public boolean isPtz() {
        return this.ptz;
    }

    /**
     * Compares the stored flag with 1. For example, setStatusVerified(true) stores 1, so this
     * returns true, while a parcelled value of 2 returns false.
     */
    public boolean isStatusVerified() {
        return this.statusVerified == 1;
    }

    public void setAudioReceiveUrl(String _audReceiveUrl) {
        this.audReceiveUrl = _audReceiveUrl;
    }

    public void setAudioSendUrl(String _audSendUrl) {
        this.audSendUrl = _audSendUrl;
    }

    public void setCameraId(String _cameraId) {
        this.cameraId = _cameraId;
    }

    /**
     * Accepts null. writeToParcel then sends 0, so a rebuilt copy reports type 0.
     */
    public void setCameraType(Integer _cameraType) {
        this.cameraType = _cameraType;
    }

    public void setChannel(Integer _channel) {
        this.channel = _channel;
    }

    public void setDescription(String _description) {
        this.description = _description;
    }

    public void setPushUrl(String _pushUrl) {
        this.pushUrl = _pushUrl;
    }

    public void setPush2Url(String _pushUrl) {
        this.push2Url = _pushUrl;
    }

    public void setRemoteAddress(String _address) {
        this.remoteAddress = _address;
    }

    public void setLocalAddress(String _address) {
        this.localAddress = _address;
    }

    public void setLoginUrl(String _loginUrl) {
        this.loginUrl = _loginUrl;
    }

    public void setCameraPort(Integer _cameraPort) {
        this.cameraPort = _cameraPort;
    }

    /**
     * Takes a primitive int, so this setter cannot clear manufacturerId back to null, unlike
     * setModelId, which accepts an Integer.
     */
    public void setManufacturerId(int _manufacturerId) {
        this.manufacturerId = _manufacturerId;
    }

    public void setManufacturerName(String _manufacturerName) {
        this.manufacturerName = _manufacturerName;
    }

    public void setModelId(Integer _modelId) {
        this.modelId = _modelId;
    }

    public void setModelName(String _modelName) {
        this.modelName = _modelName;
    }

    public void setMotionDetectUrl(String _motionDetectUrl) {
        this.motionDetectUrl = _motionDetectUrl;
    }

    public void setPassword(String _password) {
        this.password = _password;
    }

    public void setRelayOffUrl(String _relayOffUrl) {
        this.relayOffUrl = _relayOffUrl;
    }

    public void setRelayOnUrl(String _relayOnUrl) {
        this.relayOnUrl = _relayOnUrl;
    }

    /**
     * Any Integer is stored as is, with no check against a known set of values.
     */
    public void setRemoteProtocol(Integer _protocol) {
        this.remoteProtocol = _protocol;
    }

    public void setRtspUrl(String _rtspUrl) {
        this.rTSP_Url = _rtspUrl;
    }

    public void setRtsp2Url(String _rtspUrl) {
        this.rTSP2_Url = _rtspUrl;
    }

    public void setLocalProtocol(Integer _protocol) {
        this.localProtocol = _protocol;
    }

    public void setPtz(boolean _ptz) {
        this.ptz = _ptz;
    }

    public void setSnapUrl(String _snapUrl) {
        this.snapUrl = _snapUrl;
    }

    public void setSnap2Url(String _snapUrl) {
        this.snap2Url = _snapUrl;
    }

    /**
     * Accepts null. getStatus then throws when it unboxes, and writeToParcel sends 0.
     */
    public void setStatus(Integer _status) {
        this.status = _status;
    }

    /**
     * Maps true to 1 and false to 0, the only two values this setter ever stores.
     */
    public void setStatusVerified(boolean _statusVerified) {
        this.statusVerified = (_statusVerified ? 1 : 0);
    }

    public void setThumbnail(String _thumbnail) {
        this.thumbnail = _thumbnail;
    }

    public void setUsername(String _username) {
        this.username = _username;
    }

    /**
     * Stored without validation. Null is sent as 0 through the parcel.
     */
    public void setSortOrder(Integer _sortOrder) {
        this.sortOrder = _sortOrder;
    }

    public void setJpegUrl(String jpegUrl) {
        this.jpegUrl = jpegUrl;
    }

    public void setJpeg2Url(String jpeg2Url) {
        this.jpeg2Url = jpeg2Url;
    }

    public void setMjpegUrl(String mjpegUrl) {
        this.mjpegUrl = mjpegUrl;
    }

    public void setMjpeg2Url(String mjpeg2Url) {
        this.mjpeg2Url = mjpeg2Url;
    }

    public void setSaturationUrl(String saturationUrl) {
        this.saturationUrl = saturationUrl;
    }

    /**
     * Each bound is stored on its own, with no cross-check against max or step, so any ordering
     * rule between min, max and step is left to callers.
     */
    public void setSaturationMin(Integer saturationMin) {
        this.saturationMin = saturationMin;
    }

    public void setSaturationMax(Integer saturationMax) {
        this.saturationMax = saturationMax;
    }

    public void setSaturationStep(Integer saturationStep) {
        this.saturationStep = saturationStep;
    }

    public void setBrightnessUrl(String brightnessUrl) {
        this.brightnessUrl = brightnessUrl;
    }

    public void setBrightnessMin(Integer brightnessMin) {
        this.brightnessMin = brightnessMin;
    }

    public void setBrightnessMax(Integer brightnessMax) {
        this.brightnessMax = brightnessMax;
    }

    public void setBrightnessStep(Integer brightnessStep) {
        this.brightnessStep = brightnessStep;
    }

    public void setSharpnessUrl(String sharpnessUrl) {
        this.sharpnessUrl = sharpnessUrl;
    }

    public void setSharpnessMin(Integer sharpnessMin) {
        this.sharpnessMin = sharpnessMin;
    }

    public void setSharpnessMax(Integer sharpnessMax) {
        this.sharpnessMax = sharpnessMax;
    }

    public void setSharpnessStep(Integer sharpnessStep) {
        this.sharpnessStep = sharpnessStep;
    }

    public void setContrastUrl(String contrastUrl) {
        this.contrastUrl = contrastUrl;
    }

    public void setContrastMin(Integer contrastMin) {
        this.contrastMin = contrastMin;
    }

    public void setContrastMax(Integer contrastMax) {
        this.contrastMax = contrastMax;
    }

    public void setContrastStep(Integer contrastStep) {
        this.contrastStep = contrastStep;
    }

    public void setHueUrl(String hueUrl) {
        this.hueUrl = hueUrl;
    }

    public void setHueMin(Integer hueMin) {
        this.hueMin = hueMin;
    }

    public void setHueMax(Integer hueMax) {
        this.hueMax = hueMax;
    }

    public void setHueStep(Integer hueStep) {
        this.hueStep = hueStep;
    }

    public void setExposureUrl(String exposureUrl) {
        this.exposureUrl = exposureUrl;
    }

    public void setExposureMin(Integer exposureMin) {
        this.exposureMin = exposureMin;
    }

    public void setExposureMax(Integer exposureMax) {
        this.exposureMax = exposureMax;
    }

    public void setExposureStep(Integer exposureStep) {
        this.exposureStep = exposureStep;
    }

    public void setCompressionUrl(String compressionUrl) {
        this.compressionUrl = compressionUrl;
    }

    public void setCompressionMin(Integer compressionMin) {
        this.compressionMin = compressionMin;
    }

    public void setCompressionMax(Integer compressionMax) {
        this.compressionMax = compressionMax;
    }

    public void setCompressionStep(Integer compressionStep) {
        this.compressionStep = compressionStep;
    }

    public void setFrameRateUrl(String frameRateUrl) {
        this.frameRateUrl = frameRateUrl;
    }

    public void setFrameRateMin(Integer frameRateMin) {
        this.frameRateMin = frameRateMin;
    }

    public void setFrameRateMax(Integer frameRateMax) {
        this.frameRateMax = frameRateMax;
    }

    public void setFrameRateStep(Integer frameRateStep) {
        this.frameRateStep = frameRateStep;
    }

    public void setQualityUrl(String qualityUrl) {
        this.qualityUrl = qualityUrl;
    }

    public void setQualityMin(Integer qualityMin) {
        this.qualityMin = qualityMin;
    }

    public void setQualityMax(Integer qualityMax) {
        this.qualityMax = qualityMax;
    }

    public void setQualityStep(Integer qualityStep) {
        this.qualityStep = qualityStep;
    }

    public void setResolutionSet320x240Url(String resolutionSet320x240Url) {
        this.resolutionSet320x240Url = resolutionSet320x240Url;
    }

    public void setResolutionSet640x480Url(String resolutionSet640x480Url) {
        this.resolutionSet640x480Url = resolutionSet640x480Url;
    }

    public void setResolutionSet1280x720Url(String resolutionSet1280x720Url) {
        this.resolutionSet1280x720Url = resolutionSet1280x720Url;
    }

    public void setResolutionSet1280x800Url(String resolutionSet1280x800Url) {
        this.resolutionSet1280x800Url = resolutionSet1280x800Url;
    }

    public void setPtzZoomInUrl(String ptzZoomInUrl) {
        this.ptzZoomInUrl = ptzZoomInUrl;
    }

    public void setPtzZoomOutUrl(String ptzZoomOutUrl) {
        this.ptzZoomOutUrl = ptzZoomOutUrl;
    }

    public void setPtzZoomStopUrl(String ptzZoomStopUrl) {
        this.ptzZoomStopUrl = ptzZoomStopUrl;
    }

    public void setPtzMoveHomeUrl(String ptzMoveHomeUrl) {
        this.ptzMoveHomeUrl = ptzMoveHomeUrl;
    }

    public void setPtzMoveRelLeftUrl(String ptzMoveRelLeftUrl) {
        this.ptzMoveRelLeftUrl = ptzMoveRelLeftUrl;
    }

    public void setPtzMoveRelRightUrl(String ptzMoveRelRightUrl) {
        this.ptzMoveRelRightUrl = ptzMoveRelRightUrl;
    }

    public void setPtzMoveRelUpUrl(String ptzMoveRelUpUrl) {
        this.ptzMoveRelUpUrl = ptzMoveRelUpUrl;
    }

    public void setPtzMoveRelDownUrl(String ptzMoveRelDownUrl) {
        this.ptzMoveRelDownUrl = ptzMoveRelDownUrl;
    }

    public void setPtzMoveRelUpLeftUrl(String ptzMoveRelUpLeftUrl) {
        this.ptzMoveRelUpLeftUrl = ptzMoveRelUpLeftUrl;
    }

    public void setPtzMoveRelUpRightUrl(String ptzMoveRelUpRightUrl) {
        this.ptzMoveRelUpRightUrl = ptzMoveRelUpRightUrl;
    }

    public void setPtzMoveRelDownLeftUrl(String ptzMoveRelDownLeftUrl) {
        this.ptzMoveRelDownLeftUrl = ptzMoveRelDownLeftUrl;
    }

    public void setPtzMoveRelDownRightUrl(String ptzMoveRelDownRightUrl) {
        this.ptzMoveRelDownRightUrl = ptzMoveRelDownRightUrl;
    }

    public void setPtzGotoPresetUrl(String ptzGotoPresetUrl) {
        this.ptzGotoPresetUrl = ptzGotoPresetUrl;
    }

    public void setPtzSetPresetUrl(String ptzSetPresetUrl) {
        this.ptzSetPresetUrl = ptzSetPresetUrl;
    }

    public void setPtzFocusFarUrl(String ptzFocusFarUrl) {
        this.ptzFocusFarUrl = ptzFocusFarUrl;
    }

    public void setPtzFocusNearUrl(String ptzFocusNearUrl) {
        this.ptzFocusNearUrl = ptzFocusNearUrl;
    }

    public void setPtzFocusStopUrl(String ptzFocusStopUrl) {
        this.ptzFocusStopUrl = ptzFocusStopUrl;
    }

    public void setPtzFocusAutoUrl(String ptzFocusAutoUrl) {
        this.ptzFocusAutoUrl = ptzFocusAutoUrl;
    }

    public void setPtzIrisOpenUrl(String ptzIrisOpenUrl) {
        this.ptzIrisOpenUrl = ptzIrisOpenUrl;
    }

    public void setPtzIrisCloseUrl(String ptzIrisCloseUrl) {
        this.ptzIrisCloseUrl = ptzIrisCloseUrl;
    }

    public void setPtzIrisStopUrl(String ptzIrisStopUrl) {
        this.ptzIrisStopUrl = ptzIrisStopUrl;
    }

    public void setLedOffUrl(String ledOffUrl) {
        this.ledOffUrl = ledOffUrl;
    }

    public void setLedOnUrl(String ledOnUrl) {
        this.ledOnUrl = ledOnUrl;
    }

    public void setLedAutoUrl(String ledAutoUrl) {
        this.ledAutoUrl = ledAutoUrl;
    }

    /**
     * Null is allowed here, and it is written as 0, the last int in the parcel.
     */
    public void setApiBasedOnID(Integer apiBasedOnID) {
        this.apiBasedOnID = apiBasedOnID;
    }

    @Override
    public int describeContents() {
        // Returns 0 because the parcel holds only strings and ints, with no file descriptors.
        return 0;
    }

    /**
     * Writes every parcelled field one by one, in the order listed. Unset numbers are written as 0.
     * ptz is converted to 1 or 0 first. The list must stay aligned field for field with the read
     * sequence in the Parcel constructor, and the two must change together.
     */
    @Override
    public void writeToParcel(Parcel _parcel, int flags) {

        // Strings go through writeString unchanged, null included, and readString on the other
        // side restores null.
        _parcel.writeString(this.description);
        _parcel.writeString(this.remoteAddress);
        _parcel.writeString(this.localAddress);
        // Each Integer passes through toInt, because writeInt takes a primitive int and would
        // otherwise throw on a null when it unboxes.
        _parcel.writeInt(toInt(this.cameraPort));
        _parcel.writeInt(toInt(this.modelId));
        _parcel.writeInt(toInt(this.manufacturerId));
        _parcel.writeString(this.cameraId);
        _parcel.writeString(this.username);
        _parcel.writeString(this.password);
        _parcel.writeInt(toInt(this.cameraType));
        _parcel.writeString(this.thumbnail);
        // The default -1 is written as -1. Only a null status becomes 0.
        _parcel.writeInt(toInt(this.status));
        // Written as the stored 1 or 0. isStatusVerified on the copy sees the same value.
        _parcel.writeInt(toInt(this.statusVerified));
        _parcel.writeInt(toInt(this.remoteProtocol));
        _parcel.writeInt(toInt(this.localProtocol));
        _parcel.writeInt(this.ptz?1:0);
        _parcel.writeInt(toInt(this.channel));
        _parcel.writeInt(toInt(this.sortOrder));
        // manufacturerName is written before modelName, the order the constructor expects.
        _parcel.writeString(this.manufacturerName);
        _parcel.writeString(this.modelName);
        _parcel.writeString(this.snapUrl);
        _parcel.writeString(this.snap2Url);
        _parcel.writeString(this.pushUrl);
        _parcel.writeString(this.push2Url);
        _parcel.writeString(this.rTSP_Url);
        _parcel.writeString(this.rTSP2_Url);
        _parcel.writeString(this.motionDetectUrl);
        _parcel.writeString(this.audReceiveUrl);
        _parcel.writeString(this.audSendUrl);
        // Off before on, the order the constructor reads them.
        _parcel.writeString(this.relayOffUrl);
        _parcel.writeString(this.relayOnUrl);
        _parcel.writeString(this.loginUrl);
        _parcel.writeString(this.jpegUrl);
        _parcel.writeString(this.jpeg2Url);
        _parcel.writeString(this.mjpegUrl);
        _parcel.writeString(this.mjpeg2Url);
        // Each adjustment group is written as its URL and then min, max and step. An unset bound
        // is written as 0, and the copy keeps that 0.
        _parcel.writeString(this.saturationUrl);
        _parcel.writeInt(toInt(this.saturationMin));
        _parcel.writeInt(toInt(this.saturationMax));
        _parcel.writeInt(toInt(this.saturationStep));
        _parcel.writeString(this.brightnessUrl);
        _parcel.writeInt(toInt(this.brightnessMin));
        _parcel.writeInt(toInt(this.brightnessMax));
        _parcel.writeInt(toInt(this.brightnessStep));
        _parcel.writeString(this.sharpnessUrl);
        _parcel.writeInt(toInt(this.sharpnessMin));
        _parcel.writeInt(toInt(this.sharpnessMax));
        _parcel.writeInt(toInt(this.sharpnessStep));
        _parcel.writeString(this.contrastUrl);
        _parcel.writeInt(toInt(this.contrastMin));
        _parcel.writeInt(toInt(this.contrastMax));
        _parcel.writeInt(toInt(this.contrastStep));
        _parcel.writeString(this.hueUrl);
        _parcel.writeInt(toInt(this.hueMin));
        _parcel.writeInt(toInt(this.hueMax));
        _parcel.writeInt(toInt(this.hueStep));
        _parcel.writeString(this.exposureUrl);
        _parcel.writeInt(toInt(this.exposureMin));
        _parcel.writeInt(toInt(this.exposureMax));
        _parcel.writeInt(toInt(this.exposureStep));
        _parcel.writeString(this.compressionUrl);
        _parcel.writeInt(toInt(this.compressionMin));
        _parcel.writeInt(toInt(this.compressionMax));
        _parcel.writeInt(toInt(this.compressionStep));
        _parcel.writeString(this.frameRateUrl);
        _parcel.writeInt(toInt(this.frameRateMin));
        _parcel.writeInt(toInt(this.frameRateMax));
        _parcel.writeInt(toInt(this.frameRateStep));
        _parcel.writeString(this.qualityUrl);
        _parcel.writeInt(toInt(this.qualityMin));
        _parcel.writeInt(toInt(this.qualityMax));
        _parcel.writeInt(toInt(this.qualityStep));
        _parcel.writeString(this.resolutionSet320x240Url);
        _parcel.writeString(this.resolutionSet640x480Url);
        _parcel.writeString(this.resolutionSet1280x720Url);
        _parcel.writeString(this.resolutionSet1280x800Url);
        // The zoom, home, move, preset, focus and iris URLs follow as consecutive strings, in the
        // same sequence the constructor reads.
        _parcel.writeString(this.ptzZoomInUrl);
        _parcel.writeString(this.ptzZoomOutUrl);
        _parcel.writeString(this.ptzZoomStopUrl);
        _parcel.writeString(this.ptzMoveHomeUrl);
        _parcel.writeString(this.ptzMoveRelLeftUrl);
        _parcel.writeString(this.ptzMoveRelRightUrl);
        _parcel.writeString(this.ptzMoveRelUpUrl);
        _parcel.writeString(this.ptzMoveRelDownUrl);
        _parcel.writeString(this.ptzMoveRelUpLeftUrl);
        _parcel.writeString(this.ptzMoveRelUpRightUrl);
        _parcel.writeString(this.ptzMoveRelDownLeftUrl);
        _parcel.writeString(this.ptzMoveRelDownRightUrl);
        _parcel.writeString(this.ptzGotoPresetUrl);
        _parcel.writeString(this.ptzSetPresetUrl);
        _parcel.writeString(this.ptzFocusFarUrl);
        _parcel.writeString(this.ptzFocusNearUrl);
        _parcel.writeString(this.ptzFocusStopUrl);
        _parcel.writeString(this.ptzFocusAutoUrl);
        _parcel.writeString(this.ptzIrisOpenUrl);
        _parcel.writeString(this.ptzIrisCloseUrl);
        _parcel.writeString(this.ptzIrisStopUrl);
        // LED URLs in off, auto, on order.
        _parcel.writeString(this.ledOffUrl);
        _parcel.writeString(this.ledAutoUrl);
        _parcel.writeString(this.ledOnUrl);
        // The last value written. newThumbnail and the RTSP, PUSH and SNAP fields are never
        // written, so a copy takes them from field initializers.
        _parcel.writeInt(toInt(this.apiBasedOnID));
    }

    /**
     * Maps null to 0 and passes any other value through unboxed. For example, toInt(null) gives 0
     * and toInt(-1) gives -1, so the Parcel constructor cannot tell a null from a stored 0.
     */
    private static int toInt(Integer _value) {
        return _value == null ? 0 : _value;
    }

    /**
     * Android looks up this static CREATOR field to rebuild parcelled instances, so it must keep
     * this name and remain public static final.
     */
    public static final Parcelable.Creator<SecurityCamera> CREATOR = new Parcelable.Creator<SecurityCamera>() {
        @Override
        public SecurityCamera createFromParcel(Parcel in) {
            // Delegates to the Parcel constructor, which reads the values in writeToParcel's
            // order.
            return new SecurityCamera(in);
        }

        @Override
        public SecurityCamera[] newArray(int size) {
            // Returns an array of the requested size with every slot null. The platform fills the
            // slots itself.
            return new SecurityCamera[size];
        }
    };

}
