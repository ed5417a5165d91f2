package com.syvitia.sdk.payment.service;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.payment.service.listener.IGGSubscriptionAvailableListener;
import com.syvitia.sdk.payment.service.listener.IGGSubscriptionNotifiedListener;

/**
 * 订阅商品的网关服务
 */
public interface SubscriptionService {

    /**
     * 通知游戏购买订阅商品的结果给服务器
     */
    void notifySubscription(IGGSDKConstant.PaymentType paymentType, String iggId, String gameId, String signedData,
                            String signature, String transactionId, String payload,
                            IGGSubscriptionNotifiedListener listener);

    /**
     * 查询用户的购买订阅是否可用
     */
    void isSubscriptionAvailable(String iggId, String gameId, String productId,
                                 IGGSubscriptionAvailableListener listener);
}
