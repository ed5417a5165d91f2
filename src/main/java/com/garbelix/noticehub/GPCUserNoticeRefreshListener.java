package com.garbelix.noticehub;

import com.garbelix.noticehub.bean.GPCUserNoticeResult;
import com.garbelix.sdk.error.GPCException;

public interface GPCUserNoticeRefreshListener {

    /**
     * @param exception none on success, also when the result came from the cache
     * @param result    true when a result (fresh or cached) is given
     */
    void onResult(GPCException exception, boolean result, GPCUserNoticeResult userNoticeResult);
}
