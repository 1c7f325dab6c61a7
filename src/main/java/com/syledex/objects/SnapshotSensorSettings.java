/*
 * Stores a delay and a sequence number for one camera ID; both ints start at 0, and the camera ID
 * can be set only through the constructor.
 */
package com.syledex.objects;

public class SnapshotSensorSettings 
{
	public SnapshotSensorSettings(String cameraID)
	{
		this.cameraID = cameraID;
	}
	
	private String cameraID;
	private int delay;
	private int seqNmbr;
	
	public int getDelay() {
		return delay;
	}
	public String getCameraID() {
		return cameraID;
	}
	public int getSequenceNumber() {
		return seqNmbr;
	}
	public void setDelay(int delay) {
		this.delay = delay;
	}
	public void setSequenceNumber(int seqNmbr) {
		this.seqNmbr = seqNmbr;
	}
}
