/*
 * Purchase limits: a cap for one purchase and a cap for the monthly total, plus display text. Both
 * caps start at UNLIMITED.
 */
package com.syvitia.sdk.payment.bean;

import java.io.Serializable;

public class IGGPurchaseRestriction implements Serializable {
    /**
     * Sentinel limit values: 0 means unlimited and -1 means disabled, so any other value is a real
     * cap.
     */
    public static final double UNLIMITED = 0;
    public static final double DISABLE = -1;

    private double single = UNLIMITED;  //單次購買限制
    private double monthly = UNLIMITED; //月購買金額總和限制
    private IGGPurchaseRestrictionText text;

    public double getSingle() {
        return single;
    }

    public void setSingle(double single) {
        this.single = single;
    }

    public double getMonthly() {
        return monthly;
    }

    public void setMonthly(double monthly) {
        this.monthly = monthly;
    }

    public IGGPurchaseRestrictionText getText() {
        return text;
    }

    public void setText(IGGPurchaseRestrictionText text) {
        this.text = text;
    }
}
