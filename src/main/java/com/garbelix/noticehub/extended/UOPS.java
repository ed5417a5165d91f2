package com.garbelix.noticehub.extended;

/**
 * Process-wide holder through which the other Operations SDK modules reach the notice hub module.
 */
public class UOPS {

    private static UOPS sInstance;

    private NoticeHubModule noticeHubModule;

    public static synchronized UOPS sharedInstance() {
        if (sInstance == null) {
            sInstance = new UOPS();
        }
        return sInstance;
    }

    /**
     * Null until OperationsSDK has been built.
     */
    public NoticeHubModule getNoticeHubModule() {
        return noticeHubModule;
    }

    public void setNoticeHubModule(NoticeHubModule noticeHubModule) {
        this.noticeHubModule = noticeHubModule;
    }
}
