// Stand-in for MediaTek's Elian smart connection (native radio protocol to a device): start and stop are accepted.
package com.mediatek.elian;

public class ElianNative {

    /** There is no native library to load, so loading always succeeds. */
    public static boolean LoadLib() {
        return true;
    }

    public int InitSmartConnection(String target, int sendV1, int sendV4) {
        return 0;
    }

    public int StartSmartConnection(String ssid, String password, String custom, byte authMode) {
        return 0;
    }

    public int StopSmartConnection() {
        return 0;
    }
}
