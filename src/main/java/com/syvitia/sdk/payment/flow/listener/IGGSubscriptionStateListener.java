/*
 * Callback interface reporting whether a subscription is active, together with an error value.
 */
package com.syvitia.sdk.payment.flow.listener;

import com.syvitia.sdk.error.IGGException;

/**
 * Subscription state Listener
 */
public interface IGGSubscriptionStateListener {

	void onGetSubscriptionState(IGGException error, boolean isActive);
}
