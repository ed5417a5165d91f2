/*
 * Splits a server text message into an integer command and its data text, using org.json and
 * logging text that does not parse.
 */
package com.garbelix.operations.helper;

import com.garbelix.util.LogUtils;

import org.json.JSONObject;

/**
 * A long-link message from the server, e.g. {"cmd":1,"data":{...}}. Text that is not JSON gives
 * cmd 0.
 */
public class ServerMessagePayload {

    private static final String TAG = "ServerMessagePayload";

    private int cmd;
    private String data;

    public static ServerMessagePayload parse(String payload) {
        ServerMessagePayload message = new ServerMessagePayload();
        try {
            JSONObject json = new JSONObject(payload);
            // A missing cmd gives 0, and a missing data gives the empty string from optString.
            message.cmd = json.optInt("cmd");
            message.data = json.optString("data");
        } catch (Exception e) {
            // After a parse failure, cmd stays 0 and data stays null.
            LogUtils.e(TAG, "payload is not json: " + payload);
        }
        return message;
    }

    public int getCmd() {
        return cmd;
    }

    public String getData() {
        return data;
    }
}
