/*
 * Lazily creates and hands out one PaymentItemsCache per payment type. The map lives as long as
 * this module instance, and no lifecycle callback touches it, so the caches outlast
 * re-initialization and destroy.
 */
package com.garbelix.sdk.utils.modules;

import android.content.Context;

import com.garbelix.sdk.GPCConfiguration;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.payment.PaymentItemsCache;
import com.syvitia.sdk.utils.modules.annotation.ModuleTarget;

import java.util.HashMap;
import java.util.Map;

/**
 * Loaded by DynamicModule by name. Keeps one payment items cache per payment type, so payments
 * of the same type share loaded items.
 */
@ModuleTarget("PaymentModule")
public class PaymentModule implements Module {

    private Map<GPCSDKConstant.PaymentType, PaymentItemsCache> itemsCaches = new HashMap<>();

    /**
     * Synchronized so that two threads asking for the same new type get one shared cache rather
     * than two. The first call for a type creates and stores its cache, and every later call for
     * that type returns the same object.
     */
    public synchronized PaymentItemsCache getPaymentItemsCacheManager(GPCSDKConstant.PaymentType paymentType) {
        PaymentItemsCache cache = itemsCaches.get(paymentType);
        if (cache == null) {
            cache = new PaymentItemsCache();
            itemsCaches.put(paymentType, cache);
        }
        return cache;
    }

    @Override
    public void onPreInit(Context context, GPCConfiguration configuration) {
    }

    @Override
    public void onAsyncInit() {
    }

    @Override
    public void onDelayedInit() {
    }

    @Override
    public void onInitFinish() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onGameIdChange(String oldValue, String newValue) {
    }

    @Override
    public void onUserIdChange(String oldValue, String newValue) {
    }

    @Override
    public void onSessionIdChange(String oldValue, String newValue) {
    }
}
