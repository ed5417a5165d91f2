/*
 * Serializable price label: display text, original-price text and a discount flag.
 */
package com.syvitia.sdk.payment.bean;

import java.io.Serializable;

public interface IGGGameItemPriceTag extends Serializable {
    boolean isDiscounted();

    String getText();

    String getOriginalPriceText();
}
