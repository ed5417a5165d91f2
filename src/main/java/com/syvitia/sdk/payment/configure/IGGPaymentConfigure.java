/*
 * Holds a single process-wide flag telling payment code whether to fetch prices from the
 * third-party platform. It lives on the lazily created singleton from sharedInstance and stays
 * false until setGetThirdPlatormPrice changes it.
 */
package com.syvitia.sdk.payment.configure;

/**
 * 获取支付配置类
 */
public class IGGPaymentConfigure {
    private static final String TAG = IGGPaymentConfigure.class.getSimpleName();

    private static IGGPaymentConfigure instance;
    private boolean thirdPlatormPrice;//是否获取第三方平台价格

    private IGGPaymentConfigure() {
    }

    /**
     * 返回IGGPaymentConfigure的共享实例。
     *
     * @return 支付配置单例
     */
    public synchronized static IGGPaymentConfigure sharedInstance() {
        // The method is synchronized, so concurrent first calls still create only one instance.
        if (instance == null) {
            instance = new IGGPaymentConfigure();
        }
        return instance;
    }

    /**
     * 是否获取第三方平台价格
     */
    public boolean isGetThirdPlatormPrice() {
        return thirdPlatormPrice;
    }

    public void setGetThirdPlatormPrice(boolean thirdPlatormPrice) {
        this.thirdPlatormPrice = thirdPlatormPrice;
    }

}
