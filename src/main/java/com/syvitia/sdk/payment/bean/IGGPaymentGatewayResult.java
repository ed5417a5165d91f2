package com.syvitia.sdk.payment.bean;

import com.syvitia.sdk.payment.service.IGGPaymentDeliveryState;

/**
 * 資料交付服務回傳狀態<br>
 *
 */
public class IGGPaymentGatewayResult {
    /**
     * Every field stays null until a setter is called. The getters do not check for this.
     */
    private IGGPaymentDeliveryState deliveryState;
    private IGGGameItem item;
    private String iggId;

    /**
     * 設定訂單交易資料交貨狀態<br>
     *
     * @param state 交付狀態
     */
    public void setDeliveryState(IGGPaymentDeliveryState state) {
        this.deliveryState = state;
    }

    /**
     * 設置IGGGameItem資料<br>
     *
     * @param item
     */
    public void setItem(IGGGameItem item) {
        this.item = item;
    }

    /**
     * 透過 enum 取得訂單資料交付結果狀態<br>
     *
     * @return 訂單資料交付結果
     * @see IGGPaymentDeliveryState
     */
    public IGGPaymentDeliveryState deliveryState() {
        return deliveryState;
    }

    /**
     * 取得IGGGameItem物件<br>
     *
     * @return item
     */
    public IGGGameItem getItem() {
        return item;
    }

    /**
     * 取得使用者帳號<br>
     *
     * @return 使用者帳號Id
     */
    public String getIGGID() {
        return iggId;
    }

    /**
     * 設定使用者帳號<br>
     *
     * @param id 玩家的 IGG ID
     */
    public void setIGGID(final String id) {
        iggId = id;
    }
}
