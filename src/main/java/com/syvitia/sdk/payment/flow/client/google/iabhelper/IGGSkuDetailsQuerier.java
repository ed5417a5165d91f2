/*
 * Loads SKU details for in-app and subscription ids through a lazily created IabHelper, one
 * request at a time. compose admits a request only while the composing flag is free and sets the
 * helper up until one setup succeeds. querySkuDetails then copies the two id lists and asks the
 * helper for details. Every outcome, including a failed setup or a thrown exception, goes to
 * notifyComposed, which passes the listener a none exception with the details list (null on
 * failure) and then clears the flag.
 */
package com.syvitia.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.SkuDetails;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class IGGSkuDetailsQuerier {
  private static final String TAG = "IGGSkuDetailsQuerier";

  private IabHelper helper = null;

  private AtomicBoolean setupDone = new AtomicBoolean(false);

  private AtomicBoolean composing = new AtomicBoolean(false);

  private Context context;

  private IGGSDKConstant.PaymentType paymentType;

  public IGGSkuDetailsQuerier(Context context, IGGSDKConstant.PaymentType paymentType) {
    this.context = context;
    this.paymentType = paymentType;
  }

  /**
   * compose takes the subscription list first but forwards the in-app list first to
   * querySkuDetails and initHelper, whose parameters are ordered that way.
   */
  public void compose(final List<String> subsSkuList, final List<String> skuList,
      final IGGPaymentCardsComposedListener listener) {
    // A concurrent call only logs, and its listener is not called.
    if (composing.compareAndSet(false, true)) {
      if (setupDone.get()) {
        querySkuDetails(skuList, subsSkuList, listener);
        return ;
      }

      initHelper(skuList, subsSkuList, listener);
    } else {
      LogUtils.w(TAG, "Repet compose");
    }
  }

  private void initHelper(final List<String> skuList, final List<String> subSkuList,
      final IGGPaymentCardsComposedListener listener) {
    try {
      helper = IGGIabHelperFactory.create(context, paymentType);
      helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
          if (null == result || !result.isSuccess()) {
            LogUtils.i(TAG, "init IabHelper fail and retry for next request. ");
            notifyComposed(IGGException.noneException(), listener, null);
            return ;
          }

          setupDone.set(true);
          querySkuDetails(skuList, subSkuList, listener);
        }
      });

    } catch (Exception e) {
      LogUtils.e(TAG, "initIabHelper!", e);
      notifyComposed(IGGException.noneException(), listener, null);
    }
  }

  private void querySkuDetails(List<String> skuList, List<String> subsSkuList,
      final IGGPaymentCardsComposedListener listener) {
    // Copying into fresh lists turns null inputs into empty lists and keeps the caller's lists out
    // of the helper.
    final ArrayList<String> skus = new ArrayList<String>();
    final ArrayList<String> subSkus = new ArrayList<String>();

    if (null != skuList) {
      skus.addAll(skuList);
    }

    if (null != subsSkuList) {
      subSkus.addAll(subsSkuList);
    }

    try {
      // Subscriptions go first, as in compose.
      helper.getSkuDetails(subSkus, skus, new IabHelper.QuerySkuDetailsFinishedListener() {
        @Override
        public void onQuerySkuDetailsFinished(IabResult result, List<SkuDetails> cardList) {
          // The result's success is not checked; the helper's list goes to the listener as it is.
          notifyComposed(IGGException.noneException(), listener, cardList);
        }
      });
    } catch (Exception e) {
      LogUtils.e(TAG, "getSkuDetails!", e);
      notifyComposed(IGGException.noneException(), listener, null);
    }
  }

  private void notifyComposed(IGGException exception,
      IGGPaymentCardsComposedListener listener, List<SkuDetails> cardList) {
    if (null != listener) {
      listener.onPaymentCardsComposed(exception, cardList);
    }

    // Cleared only after the listener returns, so a compose issued from within it is refused.
    composing.compareAndSet(true, false);
  }

  public void destroy() {
    if (helper != null) {
      helper.disposeWhenFinished();
    }
  }

  public interface IGGPaymentCardsComposedListener {
    void onPaymentCardsComposed(IGGException exception, List<SkuDetails> cardList);
  }
}
