package com.syledex.firmwareupload;

/**
 * Progress callbacks from the protocol, invoked on the thread that runs the upload.
 */
public interface UploadProgressListener {

    /**
     * Fired by the protocol at the start of the upload.
     */
    public void onStarted();

    /**
     * Fired by the protocol to indicate progress during the upload.
     *
     * @param progressParts    the number of parts completed so far.
     * @param totalParts       the total number of parts.
     */
    public void onProgressParts(int progressParts, int totalParts);

    /**
     * Fired by the protocol to indicate progress during the upload.
     *
     * @param progressBytes     the number of bytes uploaded so far.
     * @param totalBytes        the total number of bytes to upload.
     */
    public void onProgressBytes(int progressBytes, int totalBytes);

    /**
     * Fired by the protocol at the end of the upload.
     */
    public void onFinished();
}
