package com.garbelix.sdk.payment.bean;

import com.syvitia.sdk.payment.bean.IGGPurchaseRestrictionText;

/**
 * The text shown when a purchase is restricted; the bean is com.syvitia's, under this tree's name.
 */
public class GPCPurchaseRestrictionText extends IGGPurchaseRestrictionText {
    /**
     * Hands the text to the com.syvitia bean as it is and adds nothing of its own.
     */
    public GPCPurchaseRestrictionText(String text) {
        super(text);
    }
}
