package com.syvitia.sdk.service;

import com.syvitia.sdk.payment.bean.IGGPurchaseRestriction;
import com.syvitia.sdk.payment.service.listener.ApprovalAppNotifyListener;
import com.syvitia.sdk.service.listener.IGGPaymentLimitStateListener;
import com.syvitia.sdk.service.listener.PaymentAdvanceOrderDataListener;
import com.syvitia.sdk.service.listener.PaymentItemsAndUserLimitListener;
import com.syvitia.sdk.service.listener.PaymentItemsOrdersSerialListener;
import com.syvitia.sdk.service.listener.PaymentLimitStateWithPriorityListener;
import com.syvitia.sdk.service.listener.PaymentOrdersNoListener;

/**
 * 用于购买道具(游戏币、礼包等)的付款服务提供者。
 * <p/>
 * 要通过中国支付方式支付, 参考 {@link #getAlipayOrder(String, String, String, String, String, String, String, PaymentOrdersNoListener)} or
 * {@link #getWeChatOrder(String, String, String, String, String, String, PaymentAdvanceOrderDataListener)}.
 */
public interface PaymentService {

    /**
     * 获取微信预支付订单的详细信息。
     * <p/>
     * 开发者需要通过此方法把订单详细传递给微信APP。
     *
     * @param openId    用户标识.
     * @param token     用户令牌.
     * @param itemId    游戏道具Id
     * @param itemTitle 道具的名称。
     * @param price     单位:元.
     * @param extras    游戏方保留字段，支付结果回调中原样返回
     * @param listener  调用接口的监听者.
     */
    void getWeChatOrder(final String openId, final String token, final String itemId, final String itemTitle,
                        final String price, final String extras, PaymentAdvanceOrderDataListener listener);

    /**
     * 获取支付宝APP支付请求参数字符串。
     * <p/>
     * 取回的结果参数字符串可以直接交给支付宝APP。
     *
     * @param openId    用户标识.
     * @param token     用户令牌.
     * @param itemId    游戏道具Id
     * @param itemTitle 道具名称。
     * @param price     单位:元.
     * @param extras    游戏方保留字段，支付结果回调中原样返回
     * @param listener  调用接口的监听者.
     */
    void getAlipayOrder(final String openId, final String token, final String itemId, final String itemTitle,
                        final String price, final String currency, final String extras, PaymentOrdersNoListener listener);

    /**
     * 获取三星支付订单序列号
     *
     * @param openId   用户标识.
     * @param token    用户令牌.
     * @param itemId   游戏道具Id
     * @param listener 调用接口的监听者.
     */
    void getSamsungOrdersSerialNumber(final String openId, final String token, final String itemId, PaymentItemsOrdersSerialListener listener);


    /**
     * 请求审批应用通知。
     * @param openId  用户标识.
     * @param token 用户令牌.
     * @param currency 货币
     * @param price 金额
     * @param listener 结果
     */
    void getApprovalAppNotify(String openId,String token,String itemId,String price,String currency,String extras,ApprovalAppNotifyListener listener);

    /**
     * Loads the item list together with the user's purchase limits. The result arrives only
     * through the listener, since the method returns nothing. The refresh flag lets a caller
     * choose whether to reload, and language is passed along as given.
     */
    void loadItemsAndUserLimit(String openId, String token, String language, boolean refresh, PaymentItemsAndUserLimitListener listener);

    /**
     * Checks the purchase limit for a single scene from a quantity and a price. Unlike the order
     * methods, which take the price as a String, this takes it as a float, so callers must convert
     * the value themselves.
     */
    void requestLimitState(String openId, String token, int sceneId, int quantity, float price, IGGPaymentLimitStateListener listener);

    /**
     * Overload that takes the whole IGGPurchaseRestriction instead of separate quantity and price.
     * It reports through a different listener type, and the argument types alone decide which
     * overload is called.
     */
    void requestLimitState(String openId, String token, int sceneId, IGGPurchaseRestriction purchaseInfo, PaymentLimitStateWithPriorityListener listener);
}
