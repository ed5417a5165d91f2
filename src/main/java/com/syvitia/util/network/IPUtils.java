package com.syvitia.util.network;

public class IPUtils {

    /**
     * Turns an IPv4 address held as a long (first octet in the highest byte) into dotted form,
     * e.g. 3232235777 gives "192.168.1.1".
     */
    public static String longToIP(long longIp) {
        // Only the low 32 bits count, so a negative int widened to long still gives the right
        // address.
        return ((longIp >>> 24) & 0xFF) + "."
                + ((longIp >>> 16) & 0xFF) + "."
                + ((longIp >>> 8) & 0xFF) + "."
                + (longIp & 0xFF);
    }
}
