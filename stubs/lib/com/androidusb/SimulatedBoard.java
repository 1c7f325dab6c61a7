/*
 * Simulated board behind the com.androidusb stand-in: an STK500v1 bootloader as the upload code
 * speaks it. It answers each complete frame with 14 10 (in sync, ok), or with 15 10 once a test
 * has set failing, and keeps in its flash the pages it was sent.
 */
package com.androidusb;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

public class SimulatedBoard {

    /**
     * The board on the cable. A test may put a fresh one here, read its flash and set failing.
     */
    public static SimulatedBoard attached = new SimulatedBoard();

    public final byte[] flash = new byte[256 * 1024];
    public boolean failing;

    private final ByteArrayOutputStream received = new ByteArrayOutputStream();
    private final ByteArrayOutputStream replies = new ByteArrayOutputStream();
    private int wordAddress;

    public SimulatedBoard() {
        Arrays.fill(flash, (byte) 0xFF);
    }

    /**
     * Frames come split over several writes, so bytes wait until their frame is complete.
     */
    synchronized void receive(byte[] bytes) {
        received.write(bytes, 0, bytes.length);
        byte[] in = received.toByteArray();
        int start = 0;
        int length;
        while ((length = frameLength(in, start)) > 0 && start + length <= in.length) {
            answer(in, start, length);
            start += length;
        }
        received.reset();
        received.write(in, start, in.length - start);
    }

    synchronized int send(byte[] dest) {
        byte[] out = replies.toByteArray();
        int count = Math.min(out.length, dest.length);
        System.arraycopy(out, 0, dest, 0, count);
        replies.reset();
        replies.write(out, count, out.length - count);
        return count;
    }

    /**
     * The length of the frame at start, trailer 0x20 included, or 0 while too few bytes have come
     * to tell.
     */
    private static int frameLength(byte[] in, int start) {
        if (start >= in.length) return 0;
        switch (in[start]) {
            case 0x42: return 22;   // set device
            case 0x45: return 7;    // set extended parameters
            case 0x55: return 4;    // load address
            case 0x64:              // program page: big-endian length, memory type, data
                return (start + 2 < in.length) ? 5 + (((in[start + 1] & 0xFF) << 8) | (in[start + 2] & 0xFF)) : 0;
            default: return 2;
        }
    }

    private void answer(byte[] in, int start, int length) {
        if (failing) {
            replies.write(0x15);
            replies.write(0x10);
            return;
        }
        if (in[start] == 0x55) {
            // word address, low byte first
            wordAddress = (in[start + 1] & 0xFF) | ((in[start + 2] & 0xFF) << 8);
        } else if (in[start] == 0x64 && in[start + 3] == 'F') {
            System.arraycopy(in, start + 4, flash, wordAddress * 2, length - 5);
        }
        // Every frame, reads included, gets only 14 10, unlike an STK500v1 bootloader, which puts
        // the signature or parameter value read between those two bytes.
        replies.write(0x14);
        replies.write(0x10);
    }
}
