/*
 * Callback interface for loading game items: the cached list is delivered on the UI thread without
 * an error, and the server-queried list comes later on a worker thread with an error value.
 */
package com.syvitia.sdk.payment.flow.listener;

import androidx.annotation.UiThread;
import androidx.annotation.WorkerThread;

import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGGameItem;

import java.util.List;

public interface IIGGLoadItemsListener {
	
	
	@UiThread
	void onLoadCachePaymentItemsFinished(List<IGGGameItem> products);
	
	/**
	 * Item information from server query associated.
	 * @param error
	 * @param products 
	 */
	@WorkerThread
	void onPaymentItemsLoadFinished(IGGException error, List<IGGGameItem> products);
	
}
