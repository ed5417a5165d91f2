/*
 * Adapts an RxJava subscription of a BaseModel to an ApiCallBack. Each envelope is unpacked into
 * code, message and payload, and errors are logged and then passed to the callback's onError. A
 * null callback makes both paths do nothing beyond logging.
 */
package com.syvitia.android.core.net;

import com.syvitia.android.core.ErrorCode;
import com.syvitia.android.core.model.BaseModel;
import com.syvitia.android.util.MLog;

import rx.Subscriber;

/**
 * 把请求结果交给ApiCallBack
 */
public class WgSubscriber<T> extends Subscriber<BaseModel<T>> {
    private static final String TAG = "WgSubscriber";
    private final ApiCallBack<T> callBack;

    public WgSubscriber(ApiCallBack<T> callBack) {
        this.callBack = callBack;
    }

    /**
     * Nothing to report on completion, because the result was already passed on in onNext.
     */
    @Override
    public void onCompleted() {
    }

    @Override
    public void onError(Throwable e) {
        MLog.e(TAG, "request failed " + e);
        if (callBack != null) {
            callBack.onError(e);
        }
    }

    @Override
    public void onNext(BaseModel<T> model) {
        if (callBack == null) {
            return;
        }
        // A null envelope is reported as ERR_COMMON with the message empty result.
        if (model == null) {
            callBack.onResult(ErrorCode.ERR_COMMON, "empty result", null);
            return;
        }
        callBack.onResult(model.getCode(), model.getMsg(), model.getObj());
    }
}
