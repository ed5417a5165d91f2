/*
 * Consumes one purchase at a time through an IabHelper from IGGIabHelperFactory, created lazily on
 * the first consume. The consuming flag admits a single request. setupDone records a successful
 * helper setup, so later requests go straight to consumeAsync; after a failed setup it stays
 * false, and the next request builds a fresh helper. Every path (success, failure or exception)
 * ends in notifyConsumed, which calls the listener and then frees the flag.
 */
package com.syvitia.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.util.LogUtils;

import java.util.concurrent.atomic.AtomicBoolean;

public class IGGPurchaseConsumer {

  private static final String TAG = "PurchaseConsumer";

  /**
   * Null until the first consume; destroy does nothing before then.
   */
  private IabHelper helper = null;

  private AtomicBoolean setupDone = new AtomicBoolean(false);

  private AtomicBoolean consuming = new AtomicBoolean(false);

  private Context context;

  private IGGSDKConstant.PaymentType paymentType;

  /**
   * Manage at most 1 transaction only.
   * @param context Context object
   */
  public IGGPurchaseConsumer(Context context, IGGSDKConstant.PaymentType paymentType) {
    this.context = context;
    this.paymentType = paymentType;
  }

  /**
   * Consume the purchase.
   * @param purchase
   * @param listener
   */
  public void consume(final Purchase purchase, final IGGConsumePurchaseListener listener) {
    // A call while another consume runs only logs, and its listener is never called.
    if (consuming.compareAndSet(false, true)) {
      if (setupDone.get()) {
        consumeAsync(purchase, listener);
        return ;
      }

      initHelperAndConsume(purchase, listener);

    } else {
      LogUtils.w(TAG, "Repet consume");
    }
  }

  public void destroy() {
    if (helper != null) {
      helper.disposeWhenFinished();
    }
  }

  private void consumeAsync(final Purchase purchase, final IGGConsumePurchaseListener listener) {
    try {
      // A null purchase is reported as a failed consume without touching the helper.
      if (null != purchase) {
        helper.consumeAsync(purchase, new IabHelper.OnConsumeFinishedListener() {
          @Override
          public void onConsumeFinished(Purchase purchase, IabResult result) {
            // A null result counts as failure.
            notifyConsumed(purchase, null != result && result.isSuccess(), listener);
          }
        });
      } else {
        notifyConsumed(purchase, false, listener);
      }

    } catch (Exception e) {
      LogUtils.e(TAG, "consumeAsync!", e);
      notifyConsumed(purchase, false, listener);
    }
  }

  private void initHelperAndConsume(final Purchase purchase,
      final IGGConsumePurchaseListener listener) {
    try {
      // A new helper replaces any earlier one left by a failed setup.
      helper = IGGIabHelperFactory.create(context, paymentType);
      helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
          if (null == result || !result.isSuccess()) {
            LogUtils.i(TAG, "init IabHelper fail and retry for next request. ");
            notifyConsumed(purchase, false, listener);
            return ;
          }

          setupDone.set(true);
          consumeAsync(purchase, listener);
        }
      });

    } catch (Exception e) {
      LogUtils.e(TAG, "initIabHelper!", e);
      notifyConsumed(purchase, false, listener);
    }
  }

  private void notifyConsumed(Purchase purchase, boolean isSuccess,
      IGGConsumePurchaseListener listener) {
    if (null != listener) {
      listener.onConsumeFinished(purchase, isSuccess);
    }

    // Freed only after the listener returns, so a consume started from inside the listener is
    // refused.
    consuming.compareAndSet(true, false);
  }

  public interface IGGConsumePurchaseListener {
    void onConsumeFinished(Purchase purchase, boolean isSuccess);
  }
}
