package com.garbelix.noticehub;

import java.util.Map;

/**
 * Unread counts of the user's notices (OperationsSDK.getNoticeHub()). Results reach the listener
 * registered with initUserNoticeRefreshListener.
 */
public interface GPCNoticeHub {

    void initUserNoticeRefreshListener(GPCUserNoticeRefreshListener listener);

    /**
     * Extra values sent with every refresh request.
     */
    void setUserNoticeRefreshPayload(Map<String, String> payload);

    /**
     * Asks the backend for fresh counts; ignored while a refresh is running.
     */
    void triggerUserNoticeRefresh();
}
