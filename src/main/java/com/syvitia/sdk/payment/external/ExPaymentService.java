package com.syvitia.sdk.payment.external;

import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.service.listener.IGGPaymentLimitStateListener;
import com.syvitia.sdk.service.listener.PaymentAdvanceOrderDataListener;
import com.syvitia.sdk.service.listener.PaymentItemsAndUserLimitListener;
import com.syvitia.sdk.service.listener.PaymentLimitStateWithPriorityListener;
import com.syvitia.sdk.service.listener.PaymentOrdersNoListener;
import com.syvitia.sdk.payment.service.listener.ApprovalAppNotifyListener;

/**
 * Payment calls exposed to outside callers. Results arrive only through the listener passed to
 * each method. The two requestLimitState overloads differ only in how the purchase is described,
 * either as a restriction object or as a quantity and price, and each has its own listener type.
 */
public interface ExPaymentService {
    /**
     * 查询商品的限制情况
     * @param userAccessToken IGG ID用户认证信息
     * @param country     国家代码
     * @param itemId      商品 ID
     * @param restriction 购买限制条件
     * @param listener    回调函数
     */
    void requestLimitState(String userAccessToken, String country, int itemId,
                           IGGPurchaseRestriction restriction, PaymentLimitStateWithPriorityListener listener);

    /**
     * 查询商品的限制情况
     * @param userAccessToken IGG ID用户认证信息
     * @param country   国家代码
     * @param itemId    商品 ID
     * @param quantity  数量
     * @param price     价格
     * @param listener  回调函数
     */
    void requestLimitState(String userAccessToken, String country, int itemId, int quantity, float price,
                           IGGPaymentLimitStateListener listener);

    /**
     * 查询当前用户购买商品时的限制条件以及商品列表
     *
     * @param userAccessToken IGG ID用户认证信息
     * @param country         国家代码
     * @param shopIndex       商店索引值
     * @param checkLimitation 是否需要用户限制购买
     * @param listener        回调函数
     */
    void loadItemsAndUserLimit(final String userAccessToken, final String country, String shopIndex,
                               boolean checkLimitation
            , PaymentItemsAndUserLimitListener listener);

    /**
     * 请求微信下单接口，获取预支付订单信息
     *
     * @param iggId          IGG ID
     * @param accessToken    IGG ID用户认证信息
     * @param productId      商品 ID
     * @param currency       货币代码
     * @param country        国家代码
     * @param appGoodsDetail 其它的App商品扩展字段内容
     * @param listener       回调函数
     */
    void getWeChatOrder(String iggId, String accessToken, String productId, String currency, String country,
                        String appGoodsDetail, PaymentAdvanceOrderDataListener listener);

    /**
     * 请求支付宝下单接口，获取预支付订单信息
     *
     * @param iggId       IGG ID
     * @param accessToken IGG ID用户认证信息
     * @param productId   商品 ID
     * @param currency    货币代码
     * @param country     国家代码
     * @param language    语种代码
     * @param goodsDetail 商品扩展字段内容
     * @param listener    回调函数
     */
    public void getAlipayOrder(String iggId, String accessToken, String productId, String currency, String country,
                               String language, String goodsDetail, PaymentOrdersNoListener listener);
    /**
     * Sends the Google purchase details (pay id, product id, purchase token and purchase status)
     * together with the IGG ID and access token, and reports the outcome to the listener.
     */
    public void getApprovalAppNotify(final String googlePayId, final String iggId, final String accessToken,
                                     final String googleProductId, final String purchaseToken, final String purchaseGoogleStatus, final ApprovalAppNotifyListener listener);
}
