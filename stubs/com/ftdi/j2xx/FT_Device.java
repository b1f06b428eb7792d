/*
 * Stand-in for FTDI's D2XX driver (com.ftdi.j2xx), a vendor jar that no reachable registry serves.
 * Only the members the app calls, plus an "instrument side" (takeWritten, hand and the kept link
 * settings) for the other end of the cable. No canned replies: read() returns only what was handed.
 */
package com.ftdi.j2xx;

import java.io.ByteArrayOutputStream;

public class FT_Device {
    /** Instrument side: the link settings the app gave, and whether it is open. */
    public int baudRate;
    public byte dataBits, stopBits, parity;
    public short flowControl;
    public boolean open;

    private final ByteArrayOutputStream written = new ByteArrayOutputStream();
    private final ByteArrayOutputStream toRead = new ByteArrayOutputStream();

    public boolean setBaudRate(int baudRate) {
        this.baudRate = baudRate;
        return true;
    }

    public boolean setDataCharacteristics(byte dataBits, byte stopBits, byte parity) {
        this.dataBits = dataBits;
        this.stopBits = stopBits;
        this.parity = parity;
        return true;
    }

    public boolean setFlowControl(short flowControl, byte xon, byte xoff) {
        this.flowControl = flowControl;
        return true;
    }

    public int write(byte[] data) {
        return write(data, data.length);
    }

    public int write(byte[] data, int length) {
        written.write(data, 0, length);
        return length;
    }

    public int getQueueStatus() {
        return toRead.size();
    }

    public int read(byte[] data, int length) {
        byte[] all = toRead.toByteArray();
        int n = Math.min(length, all.length);
        System.arraycopy(all, 0, data, 0, n);
        toRead.reset();
        toRead.write(all, n, all.length - n);
        return n;
    }

    public void close() {
        open = false;
    }

    /** Instrument side: returns what the app has written since the last call. */
    public byte[] takeWritten() {
        byte[] b = written.toByteArray();
        written.reset();
        return b;
    }

    /** Instrument side: bytes the instrument sends; read() returns them. */
    public void hand(byte[] data) {
        toRead.write(data, 0, data.length);
    }
}
