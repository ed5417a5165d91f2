package com.garbelix.operations;

/**
 * Icons of the system notifications the Operations SDK posts for push payloads.
 */
public class OperationsSDKNotificationConfig {

    private int smallIcon;
    private int largeIcon;

    public int getSmallIcon() {
        return smallIcon;
    }

    public void setSmallIcon(int smallIcon) {
        this.smallIcon = smallIcon;
    }

    public int getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(int largeIcon) {
        this.largeIcon = largeIcon;
    }
}
