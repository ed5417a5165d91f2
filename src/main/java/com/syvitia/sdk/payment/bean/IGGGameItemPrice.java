/*
 * Serializable price view giving current and original amount plus currency.
 */
package com.syvitia.sdk.payment.bean;

import java.io.Serializable;

public interface IGGGameItemPrice extends Serializable {

    double UNDEFINED_PRICE = -1;

    double getAmount();

    double getOriginalAmount();

    String getCurrency();
}
