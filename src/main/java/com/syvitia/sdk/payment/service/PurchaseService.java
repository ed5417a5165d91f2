package com.syvitia.sdk.payment.service;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.service.listener.ApprovalAppNotifyListener;
import com.syvitia.sdk.payment.service.listener.SubmittalAmazonOfPurchaseFinishedListener;
import com.syvitia.sdk.payment.service.listener.SubmittalFinishedListener;

/**
 * 提交商城购买结果到支付网关的服务
 */
public interface PurchaseService {

    /**
     * 提交购买结果到服务器; the store of {@code type} decides the gateway path.
     */
    void submit(IGGSDKConstant.PaymentType type, IGGPaymentClientPurchase purchase, String gameId, String iggId,
                String payload, SubmittalFinishedListener listener);

    /**
     * 提交 Amazon 商城的游戏购买请求
     */
    void submitAmazon(String purchaseToken, String amazonUserId, String gameId, String iggId, String itemId,
                      String payload, SubmittalAmazonOfPurchaseFinishedListener listener);

    /**
     * 通知送审渠道的购买结果
     */
    void getApprovalAppNotify(String receiptCode, String uid, String itemId, String quantity, String currency,
                              String payload, ApprovalAppNotifyListener listener);
}
