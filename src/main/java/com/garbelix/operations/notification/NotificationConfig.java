package com.garbelix.operations.notification;

/**
 * One system notification for a push payload: its texts and icons, and the web app (with its
 * payload) a tap opens.
 */
public class NotificationConfig {

    private String title;
    private String content;
    /**
     * Drawable resource ids, with 0 meaning unset. The small icon then falls back to the app's
     * icon, and no large icon is shown.
     */
    private int smallIcon;
    private int largeIcon;
    private String webAppId;
    /**
     * Passed to the page only when non-empty.
     */
    private String webAppPayload;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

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

    public String getWebAppId() {
        return webAppId;
    }

    public void setWebAppId(String webAppId) {
        this.webAppId = webAppId;
    }

    public String getWebAppPayload() {
        return webAppPayload;
    }

    public void setWebAppPayload(String webAppPayload) {
        this.webAppPayload = webAppPayload;
    }
}
