/*
 * Stand-in for FTDI's D2XX driver (com.ftdi.j2xx), a vendor jar that no reachable registry serves.
 * Only the members the app calls. There is no USB here: a device is "plugged in" once the
 * instrument side has attached it with attach(); the app then lists and opens it as usual.
 */
package com.ftdi.j2xx;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class D2xxManager {
    public static final byte FT_DATA_BITS_7 = 7;
    public static final byte FT_DATA_BITS_8 = 8;
    public static final byte FT_STOP_BITS_1 = 0;
    public static final byte FT_STOP_BITS_2 = 2;
    public static final byte FT_PARITY_NONE = 0;
    public static final byte FT_PARITY_ODD = 1;
    public static final byte FT_PARITY_EVEN = 2;
    public static final short FT_FLOW_NONE = 0x0000;
    public static final short FT_FLOW_RTS_CTS = 0x0100;
    public static final short FT_FLOW_DTR_DSR = 0x0200;
    public static final short FT_FLOW_XON_XOFF = 0x0400;

    private static final D2xxManager instance = new D2xxManager();
    private static final List<FT_Device> devices = new ArrayList<>();

    public static D2xxManager getInstance(Context context) {
        return instance;
    }

    public int createDeviceInfoList(Context context) {
        return devices.size();
    }

    public FT_Device openByIndex(Context context, int index) {
        if (index < 0 || index >= devices.size()) return null;
        FT_Device dev = devices.get(index);
        dev.open = true;
        return dev;
    }

    /** Instrument side: plugs in a new device and returns it. */
    public static FT_Device attach() {
        FT_Device dev = new FT_Device();
        devices.add(dev);
        return dev;
    }

    /** Instrument side: unplugs every device. */
    public static void detachAll() {
        devices.clear();
    }
}
