/*
 * Reads the attached USB devices from UsbManager off the UI thread, then passes one device, or
 * null, to the fragment's processUsbDevice on the UI thread.
 */
package com.syledex.tasks;

import android.content.Context;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.AsyncTask;

import com.syledex.content.FirmwareUpdateFragment;

import java.util.HashMap;

/**
 * Looks for an attached USB device and hands the last one found to the fragment.
 */
public class UsbDeviceDetectorTask extends AsyncTask<String, String, UsbDevice> {

  private FirmwareUpdateFragment fragment;

  public UsbDeviceDetectorTask(final FirmwareUpdateFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  protected UsbDevice doInBackground(String... arg0) {
    UsbDevice device = null;
    try {
      UsbManager manager = (UsbManager) fragment.getActivity().getSystemService(Context.USB_SERVICE);
      HashMap<String, UsbDevice> deviceList = manager.getDeviceList();
      // Each pass overwrites device, so with several devices attached the result is whichever
      // comes last in HashMap iteration order.
      for(UsbDevice d : deviceList.values()) {
        device = d;
      }
    } catch(Exception ex) {
      // do nothing
    }
    // Null when nothing is attached or the lookup threw.
    return device;
  }

  @Override
  protected void onPostExecute(final UsbDevice device) {
   fragment.processUsbDevice(device);
  }
}
