/*
 * Stand-in for Instacart's TrueTime (com.instacart.library.truetime, truetime-android; not served
 * from Maven Central). Only the members this project calls: initialize(host) asks the host for
 * the time with one SNTP request over UDP (port 123) within the connection timeout, and throws
 * IOException when that fails; now() gives the NTP time moved on by the device's elapsed time
 * since, and throws IllegalStateException before a successful initialize.
 */
package com.instacart.library.truetime;

import android.os.SystemClock;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.Date;

public class TrueTime {

    private static final int NTP_PORT = 123;
    private static final int NTP_PACKET_SIZE = 48;
    private static final int NTP_MODE_CLIENT = 3;
    private static final int NTP_VERSION = 3;
    private static final int INDEX_TRANSMIT_TIME = 40;
    // Seconds from 1900-01-01 (NTP epoch) to 1970-01-01.
    private static final long OFFSET_1900_TO_1970 = ((365L * 70L) + 17L) * 24L * 60L * 60L;

    private static final Object LOCK = new Object();
    private static long sCachedNtpTime = -1;
    private static long sCachedDeviceUptime = -1;

    private int udpSocketTimeoutInMillis = 30_000;

    public synchronized TrueTime withConnectionTimeout(int timeoutInMillis) {
        udpSocketTimeoutInMillis = timeoutInMillis;
        return this;
    }

    public static boolean isInitialized() {
        synchronized (LOCK) {
            return sCachedNtpTime >= 0;
        }
    }

    public static Date now() {
        synchronized (LOCK) {
            if (sCachedNtpTime < 0) {
                throw new IllegalStateException("You need to call init() on TrueTime at least once.");
            }
            return new Date(sCachedNtpTime + (SystemClock.elapsedRealtime() - sCachedDeviceUptime));
        }
    }

    public static void clearCachedInfo() {
        synchronized (LOCK) {
            sCachedNtpTime = -1;
            sCachedDeviceUptime = -1;
        }
    }

    public void initialize(String ntpHost) throws IOException {
        if (isInitialized()) {
            return;
        }
        InetAddress address = InetAddress.getByName(ntpHost);
        byte[] buffer = new byte[NTP_PACKET_SIZE];
        buffer[0] = NTP_MODE_CLIENT | (NTP_VERSION << 3);
        try (DatagramSocket socket = new DatagramSocket()) {
            socket.setSoTimeout(udpSocketTimeoutInMillis);
            long requestTime = System.currentTimeMillis();
            long requestTicks = SystemClock.elapsedRealtime();
            writeTimeStamp(buffer, INDEX_TRANSMIT_TIME, requestTime);
            socket.send(new DatagramPacket(buffer, buffer.length, address, NTP_PORT));
            DatagramPacket response = new DatagramPacket(buffer, buffer.length);
            socket.receive(response);
            long responseTicks = SystemClock.elapsedRealtime();
            // Only the reply's length, mode and a non-zero stratum are checked here, and the time
            // is the server's transmit time plus half the round trip; TrueTime also rejects
            // replies whose root delay, root dispersion or response delay exceed its limits, and
            // it works out a clock offset from the originate, receive and transmit timestamps.
            if (response.getLength() < NTP_PACKET_SIZE || (buffer[0] & 0x7) != 4 || (buffer[1] & 0xff) == 0) {
                throw new IOException("Invalid SNTP response from " + ntpHost);
            }
            long transmitTime = readTimeStamp(buffer, INDEX_TRANSMIT_TIME);
            // Half the round trip is taken as the server's answer travelling back.
            long ntpTime = transmitTime + (responseTicks - requestTicks) / 2;
            synchronized (LOCK) {
                sCachedNtpTime = ntpTime;
                sCachedDeviceUptime = responseTicks;
            }
        }
    }

    private static long readTimeStamp(byte[] buffer, int offset) {
        long seconds = read32(buffer, offset);
        long fraction = read32(buffer, offset + 4);
        return ((seconds - OFFSET_1900_TO_1970) * 1000) + ((fraction * 1000L) / 0x100000000L);
    }

    private static long read32(byte[] buffer, int offset) {
        return ((long) (buffer[offset] & 0xff) << 24) | ((buffer[offset + 1] & 0xff) << 16)
                | ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff);
    }

    private static void writeTimeStamp(byte[] buffer, int offset, long time) {
        long seconds = time / 1000L + OFFSET_1900_TO_1970;
        long fraction = (time % 1000L) * 0x100000000L / 1000L;
        for (int i = 3; i >= 0; i--) {
            buffer[offset + i] = (byte) (seconds & 0xff);
            seconds >>= 8;
            buffer[offset + 4 + i] = (byte) (fraction & 0xff);
            fraction >>= 8;
        }
    }
}
