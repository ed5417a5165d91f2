/*
 * Defines the payment SDK's error codes as six-digit strings, grouped into regions by their first
 * four digits: 1201 product requests, 1204 Amazon product requests, 1203 payment flow, 1207
 * repayment (补单), 1205 and 1206 gateway subscription notify and availability, and 1209 Samsung
 * payment. No two constants share a value, so a caller can map a received code back to one cause
 * by comparing strings with equals rather than ==. The fields are compile-time constants, so
 * callers compile the value into their own code, and changing a value means recompiling every user
 * of it. Within the request groups the last two digits follow one scheme: 01 unknown, 02 network,
 * 03 remote data, 04 business.
 */
package com.syvitia.sdk.payment.error;

/**
 * Fields declared in an interface are implicitly public, static and final, so the explicit
 * modifiers below change nothing. Implementing this interface only brings the names into scope and
 * adds no behaviour. Inside each region the source order does not follow the numbers: in the
 * Samsung region, 120901 is declared after 120908.
 */
public interface IGGPaymentErrorCode {

    //region          商户信息请求
    /**
     * IGG支付服务的产品请求网络错误
     */
    public static final String GET_PRODUCTS_ERROR_FOR_REQUEST_SERVER_NETWORK = "120102";

    /**
     * IGG支付服务的产品请求非网络异常错误
     */
    public static final String GET_PRODUCTS_ERROR_FOR_UNKNOW = "120101";

    /**
     * IGG支付服务的产品请求远端系统错误
     */
    public static final String GET_PRODUCTS_ERROR_FOR_REMOTE_DATA = "120103";

    /**
     * IGG支付服务的产品请求业务错误
     */
    public static final String GET_PRODUCTS_ERROR_FOR_BUSINESS = "120104";

    /**
     * IGG账号为空错误
     */
    public static final String GET_PRODUCTS_ERROR_FOR_IGGID_EMPTY = "120105";
    //endregion 商户信息请求

    //region          商户信息请求(Amazon)

    /**
     * 亚马逊商户信息请求非网络异常错误
     */
    public static final String GET_AMAZON_PRODUCTS_ERROR_FOR_UNKNOW             = "120401";

    /**
     * 亚马逊商户信息请求网络错误
     */
    public static final String GET_AMAZON_PRODUCTS_ERROR_FOR_REQUEST_SERVER_NETWORK = "120402";

    /**
     * 亚马逊商户信息请求远端系统错误
     */
    public static final String GET_AMAZON_PRODUCTS_ERROR_FOR_REMOTE_DATA        = "120403";

    /**
     * 亚马逊商户信息请求返回的数据错误
     */
    public static final String GET_AMAZON_PRODUCTS_ERROR_FOR_INVALID_PRODUCT_DATA = "120404";

    /**
     * 亚马逊商户信息请求返回的产品数据错误
     */
    public static final String GET_AMAZON_PRODUCTS_ERROR_FOR_ERROR_PRODUCT_DATA = "120405";

    //endregion 商户信息请求(Amazon)

    //region          IGGPaymentService 支付逻辑错误
    /**
     * IGG支付Payment非网络异常错误
     */
    public static final String PAYMENT_ERROR_FOR_IABHELPER_UNKNOWN_ERROR = "120301";
    /**
     * IGG支付Payment服务的服务网络异常错误和业务异常
     */
    public static final String PAYMENT_ERROR_FOR_IABHELPER_BUSINESS = "120302";
    /**
     * IGG支付Payment的Google服务不支持的当前国家和地区错误
     */
    public static final String PAYMENT_ERROR_FOR_PAYMENT_NOT_AVAILABLE = "120303";
    /**
     * IGG支付Payment的上次的未完成的任务
     */
    public static final String PAYMENT_ERROR_FOR_LAST_TASK_UNCOMPLETE = "120304";
    /**
     * 用户已订阅相同的Google商品
     */
    public static final String PAYMENT_ERROR_FOR_HAS_SUBSCRIBED_BY_IGGID = "120305";
    /**
     * IGG支付Payment服务发生了异常
     */
    public static final String PAYMENT_ERROR_FOR_PURCHASEFLOW_EXCEPTION = "120306";
    /**
     * IGG支付Payment服务发生了订单错误
     */
    public static final String PAYMENT_ERROR_FOR_PURCHASEFLOW_RESULT_FAILURE = "120307";

    /**
     * 消耗支付Payment完成后，服务器返回了空的订单
     */
    public static final String PAYMENT_ERROR_FOR_CONSUME_NULL_PURCHASE = "120308";

    /**
     * 支付Payment消耗订单时，正在注销IGGPaymentService
     */
    public static final String PAYMENT_ERROR_FOR_INIT_BUT_DESTORYING = "120309";

    /**
     * 检查用户是否已订阅相同的Google商品时出错
     */
    public static final String PAYMENT_ERROR_FOR_CHECK_HAS_SUBSCRIBED_BY_IGGID = "120310";

    /**
     * 华为 IAP 服务：华为帐号未登录（操作：登录华为帐号）
     */
    public static final String PAYMENT_ERROR_FOR_HUAWEI_ACCOUNT_IS_NOT_LOGGED = "120311";

    /**
     * 华为 IAP 服务不支持当前国家/地区
     */
    public static final String PAYMENT_ERROR_FOR_HUAWEI_SERVICE_DOES_NOT_SUPPORT_CURRENT_LOCALE = "120312";
    //endregion

    //region          IGGPaymentService 补单逻辑错误
    /**
     * 补单服务不可用
     */
    public static final String REPAYMENT_ERROR_FOR_UNAVAILABLE = "120701";
    /**
     * 补单过程中，远端系统错误
     */
    public static final String REPAYMENT_ERROR_FOR_GATEWAY = "120702";

    /**
     * 补单过程中，补单商品失败消耗商品件失败
     */
    public static final String REPAYMENT_ERROR_FOR_IAB = "120703";
    /**
     * 补单过程中，补单商品消耗商品被取消
     */
    public static final String REPAYMENT_ERROR_FOR_IAB_CANCEL = "120704";

    //endregion 补单逻辑错误

    //region          网关订阅逻辑错误
    /**
     * 通知订阅时的错误
     */
    public static final String GATEWAY_NOTIFY_SUBSCRIPTION_ERROR_FOR_UNKNOW = "120501";

    /**
     * Following the shared suffix scheme, 02 marks a network failure, here for the request that
     * notifies the gateway of a subscription, just as 120102 does for product requests.
     */
    public static final String GATEWAY_NOTIFY_SUBSCRIPTION_ERROR_FOR_REQUEST_SERVER_NETWORK = "120502";

    /**
     * Suffix 03 marks bad data from the remote system, matching 120103 and 120403.
     */
    public static final String GATEWAY_NOTIFY_SUBSCRIPTION_ERROR_FOR_REMOTE_DATA = "120503";

    /**
     * Suffix 04 marks a business-level rejection, matching 120104. This group stops at 04 and has
     * no counterpart to 120105, the empty IGG ID code.
     */
    public static final String GATEWAY_NOTIFY_SUBSCRIPTION_ERROR_FOR_BUSINESS = "120504";

    /**
     * 查询订阅是否可用时的错误
     */
    public static final String GATEWAY_IS_SUBSCRIPTION_AVAILABLE_ERROR_FOR_UNKNOW = "120601";

    /**
     * The 1206 group repeats the 1205 suffixes for the query asking whether a subscription is
     * available, so 120602 is its network failure.
     */
    public static final String GATEWAY_IS_SUBSCRIPTION_AVAILABLE_ERROR_FOR_REQUEST_SERVER_NETWORK = "120602";

    /**
     * Remote-data failure of the availability query, parallel to 120503.
     */
    public static final String GATEWAY_IS_SUBSCRIPTION_AVAILABLE_ERROR_FOR_REMOTE_DATA = "120603";

    /**
     * Business-level rejection of the availability query, parallel to 120504.
     */
    public static final String GATEWAY_IS_SUBSCRIPTION_AVAILABLE_ERROR_FOR_BUSINESS = "120604";

    //endregion

    //region          IGGPaymentService 支付逻辑错误(Samsung)
    /**
     * IGG支付Payment 服务发生了非法处理
     */
    public static final String SAMSUNG_PAYMENT_ERROR_FOR_REQUEST_PRODUCT_NULL_PURCHASE = "120902";
    /**
     * IGG支付Payment 服务发生了非法处理
     */
    public static final String SAMSUNG_PAYMENT_ERROR_FOR_OWNED_PRODUCT_NULL_PURCHASE = "120903";

    /**
     * IGG支付Payment 服务发生了非法处理
     */
    public static final String SAMSUNG_PAYMENT_ERROR_FOR_ORDER_NUMBER_NULL_PURCHASE = "120904";

    /**
     * IGG支付Payment 服务发生了非法处理
     */
    public static final String SAMSUNG_PAYMENT_ERROR_FOR_ORDER_SIGN_NULL_PURCHASE = "120905";

    /**
     * IGG支付Payment 服务发生了非法处理
     */
    public static final String SAMSUNG_PAYMENT_ERROR_FOR_CONSUME_NULL_PURCHASE = "120906";
    /**
     * IGG支付Payment服务发生了异常
     */
    public static final String SAMSUNG_PAYMENT_ERROR_FOR_PURCHASEFLOW_EXCEPTION = "120907";
    /**
     * IGG支付Payment服务丢失了开发者数据
     */
    public static final String SAMSUNG_PAYMENT_ERROR_FOR_PURCHASEFLOW_PASSTHROUGH_VALUE_LOST = "120908";
    /**
     * IGG IabHelper非网络异常错误
     */
    public static final String SAMSUNG_PAYMENT_ERROR_FOR_IABHELPER_UNKNOWN_ERROR = "120901";
    /**
     * IGG IabHelper消耗时因为正在运行其他任务导致消耗失败。
     */
    public static final String SAMSUNG_PAYMENT_ERROR_FOR_CONSUME_BUT_ANOTHER_OPERATION_RUNNING = "120909";

    /**
     * IGG IabHelper获取玩家所有付款项目时因为正在运行其他任务导致获取失败。
     */
    public static final String SAMSUNG_PAYMENT_ERROR_FOR_GET_OWNED_PRODUCT_BUT_ANOTHER_OPERATION_RUNNING = "120910";

    /**
     * IGG IabHelper获取产品详细资料因为正在运行其他任务而导致获取失败。
     */
    public static final String SAMSUNG_PAYMENT_ERROR_FOR_GET_PRODUCTS_DETAILS_BUT_ANOTHER_OPERATION_RUNNING = "120911";

    /**
     * IGG IabHelper无法消耗任何更多的商品
     */
    public static final String SAMSUNG_PAYMENT_ERROR_FOR_NO_CONSUME = "120912";
    /**
     * IGG IabHelper购买时因为正在运行其他任务导致购买失败。
     */
    public static final String SAMSUNG_PAYMENT_ERROR_FOR_PAY_BUT_ANOTHER_OPERATION_RUNNING = "120913";

    //endregion 支付逻辑错误(Samsung)
}
