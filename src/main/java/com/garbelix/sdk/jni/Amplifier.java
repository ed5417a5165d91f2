/*
 * Wraps the native "fish" library: the Java helpers pick one of three fixed byte tables as the
 * first argument to the native magnify call and turn their string inputs into UTF-8 bytes for the
 * other arguments.
 */
package com.garbelix.sdk.jni;

import java.io.UnsupportedEncodingException;

public class Amplifier {
    public static byte[] CGI_SIGN_V2 = new byte[]{-100, -104, -106, -96, -116, -106, -104, -111, -96, -119, -51};
    public static byte[] STEGANOGRAPHY = new byte[]{-116, -117, -102, -104, -98, -111, -112, -104, -115, -98, -113, -105, -122};
    public static byte[] CONTROLBLOCK_ENCRYPT = new byte[]{-100, -112, -111, -117, -115, -112, -109, -99, -109, -112, -100, -108, -96, -102, -111};
    /**
     * Builds a small JSON object and passes it as the fourth native argument, with data third and
     * the second null; e.g. sprite 3 and param "a" give {"sprit":3,"param":"a"}.
     */
    public static String fishSpriteCtxCalc(int sprite, String param, byte[] data) throws UnsupportedEncodingException {
        String json = "{\"sprit\":" + sprite + ",\"param\":\"" + param + "\"}";
        return magnify(CONTROLBLOCK_ENCRYPT, null, data, json.getBytes("UTF-8"));
    }

    public static native int spriteCtxS(int p0, String p1, String p2);

    /**
     * Must run before any native method here is called, or those calls throw UnsatisfiedLinkError.
     */
    public static void loadFish() {
        System.loadLibrary("fish");
    }

    public static native String magnify(byte[] p0, byte[] p1, byte[] p2, byte[] p3);

    /**
     * Sends the input bytes as the second argument and leaves the last two null.
     */
    public static String magnify(String input) throws UnsupportedEncodingException {
        return magnify(CGI_SIGN_V2, input.getBytes("UTF-8"), null, null);
    }
}
