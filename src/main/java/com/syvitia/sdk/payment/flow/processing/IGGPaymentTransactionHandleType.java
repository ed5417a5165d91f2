/*
 * Identifies which handler reported a transaction's commit or consume result.
 */
package com.syvitia.sdk.payment.flow.processing;

public enum IGGPaymentTransactionHandleType {
	Processor,
	Scheduler,
	Unspecified
}
