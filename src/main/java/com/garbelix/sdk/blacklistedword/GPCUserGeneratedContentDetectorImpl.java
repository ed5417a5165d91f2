/*
 * Sends text to a content detection service one request at a time. detect checks the text, asks
 * the cache helper for the scene policy, and lets the optional tactics listener override that
 * policy. A policy of None answers at once with a Pass result; any other policy queues the
 * request. sendNextRequest drains the queue in order and starts the next send only from the
 * previous request's callback, while the isSending flag keeps a single chain running. Each
 * caller's listener gets either the service's error and result, or the default result.
 */
package com.garbelix.sdk.blacklistedword;

import android.text.TextUtils;

import com.garbelix.sdk.blacklistedword.internal.UserGeneratedContentCacheHelper;
import com.garbelix.sdk.blacklistedword.listener.GPCDetectGameTacticsListener;
import com.garbelix.sdk.blacklistedword.listener.GPCDetectResultListener;
import com.garbelix.sdk.blacklistedword.listener.GPCUserGeneratedContentDetector;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.sdk.misc.UgcDetectRequest;
import com.garbelix.sdk.misc.UserGeneratedContentService;
import com.garbelix.util.LogUtils;

import java.util.LinkedList;
import java.util.Queue;
import java.util.concurrent.atomic.AtomicBoolean;

public class GPCUserGeneratedContentDetectorImpl implements GPCUserGeneratedContentDetector {
    public static final String TAG = "GPCUserGeneratedContentDetectorImpl";
    public final UserGeneratedContentService detectRequestSender;
    /**
     * Pending requests; every access locks on this queue, since LinkedList is unsynchronized.
     */
    public final Queue<UgcDetectRequest> requestQueue = new LinkedList<>();
    /**
     * True while a send chain is running; compareAndSet in the detect callback sets it, and
     * sendNextRequest clears it when the queue is empty.
     */
    public final AtomicBoolean isSending = new AtomicBoolean(false);
    public String appId;
    public String gameId;
    public GPCDetectGameTacticsListener tacticsListener;
    public UserGeneratedContentCacheHelper cacheHelper;

    /**
     * The tactics listener may be null, and then the fetched policy is used as is.
     */
    public GPCUserGeneratedContentDetectorImpl(String appId, String gameId, GPCDetectGameTacticsListener listener) {
        this.appId = appId;
        this.gameId = gameId;
        this.tacticsListener = listener;
        this.detectRequestSender = new UserGeneratedContentService();
        this.cacheHelper = new UserGeneratedContentCacheHelper();
    }

    /**
     * Detect the given content
     *
     * @param content  Text content to detect
     * @param listener Detection result callback
     */
    @Override
    public void detect(String content, GPCDetectResultListener listener) {
        this.detect(content, null, listener);
    }

    /**
     * Detect the given content with a payload
     *
     * @param content  Text content to detect
     * @param payload  Payload, passed on with the request
     * @param listener Detection result callback
     */
    @Override
    public void detect(String content, String payload, GPCDetectResultListener listener) {
        // All overloads end in the five-argument form, with any missing values passed as null.
        this.detect(content, null, null, payload, listener);
    }

    /**
     * Detect the given content, with dataId, dataType and payload
     *
     * @param content  Content text to detect
     * @param dataId   ContentId, returned in the callback parameters
     * @param dataType ContentType, returned in the callback parameters
     * @param payload  Payload, returned in the callback parameters
     * @param listener Detection result callback
     */
    @Override
    public void detect(String content, String dataId, String dataType, String payload, GPCDetectResultListener listener) {
        LogUtils.d(TAG, "Detect content: " + content + ", dataId: " + dataId + ", dataType: " + dataType + ", payload: " + payload);
        // Null or empty content fails at once with error code 381206 and a null result, and no
        // policy is fetched.
        if (TextUtils.isEmpty(content)) {
            LogUtils.e(TAG, "Detect content is null or empty");
            if(listener != null) listener.onComplete(GPCException.exception("381206"), null);
            return;
        }

        // Built before the policy fetch so that the callback can either send it or turn it into a
        // default result.
        UgcDetectRequest request = new UgcDetectRequest(appId, gameId, content, dataId, dataType, payload, listener);
        // Everything below runs inside the policy callback, so a request is queued only once its
        // policy is known, and send order follows the order of these callbacks.
        cacheHelper.fetchScenePolicy(appId, (type) -> {
            LogUtils.d(TAG, "getUserPolicyForDetector inner result: type: " + String.valueOf(type));
            GPCUserGeneratedContentConst.GPCUserGeneratedContentPolicyType finalType = type;
            if (tacticsListener != null) {
                // The tactics listener's return value replaces the fetched type, so the game can
                // force None or another policy.
                finalType = tacticsListener.onComplete(type);
                LogUtils.d(TAG, "getUserPolicyForDetector tacticsListener result: final type: " + String.valueOf(finalType));
            }

            // None skips the service: the listener gets the none exception together with a Pass
            // result that echoes the request fields.
            if (finalType == GPCUserGeneratedContentConst.GPCUserGeneratedContentPolicyType.None) {
                LogUtils.d(TAG, "getUserPolicyForDetector finalType is None, return default result");
                GPCUserGeneratedContentDetectResult result = buildDefaultResult(request);
                if (listener != null) {
                    listener.onComplete(GPCException.noneException(), result);
                }
                return;
            }

            synchronized (requestQueue) {
                requestQueue.add(request);
            }
            // Only the caller that flips the flag from false to true starts the chain; any other
            // caller relies on the running chain to poll its request.
            if (isSending.compareAndSet(false, true)) {
                sendNextRequest();
            }
        });
    }

    /**
     * Copies the request's fields and sets the suggestion to Pass, with no details and no raw
     * data.
     */
    public final GPCUserGeneratedContentDetectResult buildDefaultResult(UgcDetectRequest request) {
        GPCUserGeneratedContentDetectResult result = new GPCUserGeneratedContentDetectResult();
        result.setScenario(request.getScenario());
        result.setQueueTag(request.getQueueTag());
        result.setContent(request.getContent());
        result.setPayload(request.getPayload());
        result.setDataId(request.getDataId());
        result.setDataType(request.getDataType());
        result.setSuggestion(GPCUserGeneratedContentConst.GPCUserGeneratedContentDetectSuggestion.Pass);
        return result;
    }

    /**
     * Polls one request. An empty queue clears isSending and ends the chain. Access to the LinkedList
     * is guarded by locking on requestQueue.
     */
    public final void sendNextRequest() {
        UgcDetectRequest requestInfo;
        synchronized (requestQueue) {
            LogUtils.d(TAG, "SendDetectRequest" + " requestQueue.size() = " + requestQueue.size());
            // Polling and clearing the flag under the same lock means an added request either
            // lands before this poll and is sent, or arrives after the flag is false, so its
            // compareAndSet starts a new chain.
            requestInfo = requestQueue.poll();
            if (requestInfo == null) {
                isSending.set(false);
            }
        }
        if (requestInfo == null) {
            LogUtils.d(TAG, "SendDetectRequest" + " completed, requestQueue is empty or requestInfo is null");

            return;
        }

        // The next poll happens only from this callback, so a new request is sent only after the
        // previous one has called back, and that request's listener is called first.
        detectRequestSender.detectContent(requestInfo, (error, result) -> {
            if (requestInfo.getListener() != null) {
                requestInfo.getListener().onComplete(error, result);
            }
            sendNextRequest();
        });
    }
}
