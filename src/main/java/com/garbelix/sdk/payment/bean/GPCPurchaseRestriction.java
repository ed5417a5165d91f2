package com.garbelix.sdk.payment.bean;

import java.io.Serializable;

/**
 * Purchase caps of a restricted (compliance) user: a limit of 0 means no limit, -1 means buying is
 * disabled, any positive value is a cap on one purchase, a day's or a month's total.
 */
public class GPCPurchaseRestriction implements Serializable {
    /**
     * Compare caps against these constants, because 0 here means no cap at all, not a cap of zero.
     */
    public static final double UNLIMITED = 0;
    public static final double DISABLE = -1;

    /**
     * All three start unlimited, so a restriction whose setters were never called allows every
     * purchase; text stays null.
     */
    private double single = UNLIMITED;
    private double daily = UNLIMITED;
    private double monthly = UNLIMITED;
    private GPCPurchaseRestrictionText text;

    public double getSingle() {
        return single;
    }

    public void setSingle(double single) {
        this.single = single;
    }

    public double getDaily() {
        return daily;
    }

    public void setDaily(double daily) {
        this.daily = daily;
    }

    public double getMonthly() {
        return monthly;
    }

    public void setMonthly(double monthly) {
        this.monthly = monthly;
    }

    public GPCPurchaseRestrictionText getText() {
        return text;
    }

    public void setText(GPCPurchaseRestrictionText text) {
        this.text = text;
    }
}
