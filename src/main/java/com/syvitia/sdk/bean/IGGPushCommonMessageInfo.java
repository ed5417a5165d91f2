package com.syvitia.sdk.bean;

/**
 * A push message as IGGNotificationMessageCenter hands it to the game's listener: the text and
 * the message's queue id, display flag and state from the push payload.
 */
public class IGGPushCommonMessageInfo {
    /**
     * All fields are null until the message center sets them.
     */
    private String message;
    private String mqId;
    /**
     * The display flag and the state keep the payload's strings; nothing is parsed or checked
     * here.
     */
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

    public String getMessageState() {
        return messageState;
    }

    public void setMessageState(String messageState) {
        this.messageState = messageState;
    }
}
