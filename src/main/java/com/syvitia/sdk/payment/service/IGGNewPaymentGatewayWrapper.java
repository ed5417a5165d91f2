/*
 * Wraps IGGNewPaymentGateway subscription calls in listeners that can repeat a failed request once
 * after a delay. Each public method creates a fresh retry listener that holds every request
 * argument plus the caller's listener, and passes that listener to the gateway. On a retryable
 * failure, the listener posts the same call to the main thread, passing itself again, so its retry
 * counters carry over between attempts. The caller's listener gets exactly one result: the first
 * result that is not retried, or the result once the retry budget is spent.
 */
package com.syvitia.sdk.payment.service;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

@Deprecated
public class IGGNewPaymentGatewayWrapper {

    private static final String TAG = "PaymentGatewayWrapper";
    /**
     * One gateway instance is shared by the first call and every retry that the listeners made by
     * this wrapper post.
     */
    private IGGNewPaymentGateway newPaymentGateway;

    public IGGNewPaymentGatewayWrapper(String gameId, String gameSecret) {
        newPaymentGateway = new IGGNewPaymentGateway();
    }

    public void notifySubscription(IGGSDKConstant.PaymentType paymentType, String iggId, String gameId, String gameSecretKey, String signedData, String signature, String transactionId, String payload, IGGNewPaymentGateway.IGGSubscriptionNotifiedListener listener) {
        // The arguments are stored in the listener in the same order they are passed to the
        // gateway, so a retry sends an identical request. The wrapper's gameId lands in the
        // listener's name field and gameSecretKey lands in its gameId field.
        IGGNewPaymentGateway.IGGSubscriptionNotifiedListener notifiedListener = new NotifyRetryListener(paymentType, iggId, gameId, gameSecretKey, signedData, signature, transactionId, payload, newPaymentGateway, listener);
        newPaymentGateway.notifySubscription(paymentType, iggId, gameId, gameSecretKey, signedData, signature, transactionId, payload, notifiedListener);
    }

    public void isSubscriptionAvailable(String iggId, String gameId, String productId, IGGNewPaymentGateway.IGGSubscriptionAvailableListener listener) {

        // The retry listener is passed as the gateway callback, so the caller's listener is
        // reached only through AvailabilityRetryListener.onResult.
        IGGNewPaymentGateway.IGGSubscriptionAvailableListener availabilityListener = new AvailabilityRetryListener(iggId, gameId, productId, newPaymentGateway, listener);
        newPaymentGateway.isSubscriptionAvailable(iggId, gameId, productId, availabilityListener);

    }

    /**
     * Keeps the request arguments and a retry counter for one availability query. The counter
     * starts equal to maxRetries (1), so a query is sent at most twice.
     */
    private static class AvailabilityRetryListener implements IGGNewPaymentGateway.IGGSubscriptionAvailableListener{

        private String iggId;
        private String gameId;
        private String productId;
        private IGGNewPaymentGateway.IGGSubscriptionAvailableListener listener;
        private IGGNewPaymentGateway newPaymentGateway;
        private Handler handler;
        /**
         * The counter equals maxRetries until the first retryable failure. Any smaller value marks
         * a retry cycle in progress, and the checks in onResult rely on this.
         */
        private int remainingRetries;
        private int maxRetries = 1;
        private IGGNewPaymentGateway.IGGRequestRetryProfile retryProfile;

        public AvailabilityRetryListener(String iggId, String gameId, String productId, IGGNewPaymentGateway paymentGateway, IGGNewPaymentGateway.IGGSubscriptionAvailableListener listener){
            this.iggId = iggId;
            this.gameId = gameId;
            this.productId = productId;
            this.newPaymentGateway = paymentGateway;
            this.listener = listener;
            this.handler = new Handler(Looper.getMainLooper());
            remainingRetries = maxRetries;
        }

        /**
         * Also resets the remaining count, so calling this during a retry cycle restarts the
         * budget and makes the next failure look like a first failure.
         */
        public void setMaxRetries(int max){
            this.maxRetries = max;
            this.remainingRetries = this.maxRetries;
        }

        /**
         * Java precedence reads the condition as (profile non-null and retryable) or (cycle in
         * progress). The result is passed straight through on success, or on a failure that is
         * neither retryable nor part of a cycle. Trace with maxRetries 1: a retryable failure
         * drops remaining from 1 to 0 and schedules a retry. If the retry also fails, remaining
         * drops to -1 and that failure is delivered. If the retry succeeds, isNone delivers it at
         * once.
         */
        @Override
        public void onResult(IGGException e, boolean isSubscriptionAvailable, IGGNewPaymentGateway.IGGRequestRetryProfile retryProfile) {
            if(e.isNone() || !(retryProfile != null && retryProfile.isRetryable || maxRetries != remainingRetries)){ /* 不再重试，直接回调 */
                this.listener.onResult(e, isSubscriptionAvailable, retryProfile);
            }else{
                        /* 如果是第一次, 则记录一下重试配置 */
                        if(maxRetries == remainingRetries)
                            this.retryProfile = retryProfile;
                        // The profile is stored only on the first failure, so every retry delay
                        // uses the first response's interval. That profile is known to be non-null
                        // and retryable, because that is the only way the first failure reaches
                        // this branch.
                        remainingRetries--;
                        if(remainingRetries < 0){ /* 重试次数完毕 */
                            this.listener.onResult(e, isSubscriptionAvailable, retryProfile);
                        }else{
                            // Runs on the main looper after retryInterval times 1000 milliseconds,
                            // so an interval of 3 waits 3000 ms. The retry reuses this listener
                            // instance.
                            this.handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    newPaymentGateway.isSubscriptionAvailable(iggId, gameId, productId, AvailabilityRetryListener.this);
                                }
                            }, this.retryProfile.retryInterval * 1000);
                        }
                    }


        }
    }


    /**
     * Same retry scheme as AvailabilityRetryListener, applied to subscription notifications and
     * holding every argument that notifySubscription needs.
     */
    private static class NotifyRetryListener implements IGGNewPaymentGateway.IGGSubscriptionNotifiedListener{
        private IGGSDKConstant.PaymentType paymentType;
        private String iggId;
        /**
         * Receives the wrapper's gameId argument and is passed back to the gateway in that same
         * position on a retry.
         */
        private String name;
        private String gameId;
        private String signedData;
        private String signature;
        private String transactionId;
        private String payload;
        private IGGNewPaymentGateway.IGGSubscriptionNotifiedListener listener;
        private IGGNewPaymentGateway newPaymentGateway;
        private int remainingRetries;
        private int maxRetries = 1;
        private IGGNewPaymentGateway.IGGRequestRetryProfile retryProfile;
        private Handler handler;
        public NotifyRetryListener(IGGSDKConstant.PaymentType paymentType, String iggId, String name, String gameId, String signedData, String signature, String transactionId, String payload, IGGNewPaymentGateway newPaymentGateway, IGGNewPaymentGateway.IGGSubscriptionNotifiedListener listener){
            this.paymentType = paymentType;
            this.iggId = iggId;
            this.name = name;
            this.gameId = gameId;
            this.signedData = signedData;
            this.signature = signature;
            this.transactionId = transactionId;
            this.payload = payload;
            this.newPaymentGateway = newPaymentGateway;
            this.listener = listener;
            this.handler = new Handler(Looper.getMainLooper());
            remainingRetries = maxRetries;
        }

        public void setMaxRetries(int max){
            this.maxRetries = max;
            this.remainingRetries = this.maxRetries;
        }

        /**
         * A retry is attempted only when all three checks pass: the result is an error, its base
         * error code is not "120413" (the code the comment marks as an order already paid), and
         * the failure is retryable or part of a cycle. Anything else, including success and
         * 120413, goes straight to the caller's listener. With the default budget of 1, a second
         * retryable failure takes remaining to -1 and is delivered.
         */
        @Override
        public void onResult(IGGException e, IGGNewPaymentGateway.IGGNotifySubscriptionResult subscriptionResult, IGGNewPaymentGateway.IGGRequestRetryProfile retryProfile) {

            /* 如果:
            * 1.有异常
            * 2.已经付过的订单
            * 3.不需要重试且不在重试周期内     则，不继续重试. */
            if( !e.isNone()                                                    /* 有异常 */
                    && !TextUtils.equals(e.getBaseErrorCode(), "120413")       /* 已经付过的订单 */
                    && (retryProfile != null && retryProfile.isRetryable || maxRetries != remainingRetries)   /* 需要重试或在重试周期内 */
                    ){

                /* 如果是第一次, 则记录一下重试配置 */
                if(maxRetries == remainingRetries)
                    this.retryProfile = retryProfile;
                remainingRetries--;
                if(remainingRetries < 0){ /* 重试次数完毕 */
                    this.listener.onResult(e, subscriptionResult, retryProfile);
                }else{
                    // this.retryProfile is the stored first-failure profile, not the current
                    // argument, so this logs the interval used for every retry in the cycle.
                    LogUtils.i(TAG, "retryInterval:" + this.retryProfile.retryInterval);
                    this.handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Repeats the call with the stored arguments and this listener, so the
                            // counters continue across the retry.
                            newPaymentGateway.notifySubscription(paymentType, iggId, name, gameId, signedData, signature, transactionId, payload, NotifyRetryListener.this);
                        }
                    }, this.retryProfile.retryInterval * 1000);
                }


            }else{ /* 不再重试，直接回调 */
                this.listener.onResult(e, subscriptionResult, retryProfile);
            }



        }
    }

}
