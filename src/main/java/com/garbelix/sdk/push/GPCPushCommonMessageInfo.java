package com.garbelix.sdk.push;

/**
 * A received push message as the message center hands it to listeners.
 */
public class GPCPushCommonMessageInfo {
    /**
     * Plain holder filled from the broadcast extras. Any field whose extra was absent stays null,
     * so readers must allow for null.
     */
    private String message;
    private String mqId;
    private String display;
    private String messageState;

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMqId() {
        return mqId;
    }

    public void setMqId(String mqId) {
        this.mqId = mqId;
    }

    public String getDisplay() {
        return display;
    }

    public void setDisplay(String display) {
        this.display = display;
    }

    /**
     * The app state when the push arrived (foreground, background or stopped).
     */
    public String getMessageState() {
        return messageState;
    }

    public void setMessageState(String messageState) {
        this.messageState = messageState;
    }
}
