/*
 * Fetches the user's owned purchases through a lazily set up IabHelper, one query at a time. The
 * querying flag blocks overlapping calls until notifyQueried clears it. A failed setup leaves
 * setupDone false, so the next query retries setup. Every outcome is reported with a none
 * exception, and a failure shows up only as a null list.
 */
package com.garbelix.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Inventory;
import com.android.trivialdrives.util.Purchase;
import com.garbelix.sdk.GPCSDKConstant;
import com.garbelix.sdk.error.GPCException;
import com.garbelix.util.LogUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class GPCPurchasesQuerier {

  private static final String TAG = "InventoryQuerier";

  private IabHelper helper = null;

  private AtomicBoolean setupDone = new AtomicBoolean(false);

  private AtomicBoolean querying = new AtomicBoolean(false);

  private Context context;

  private GPCSDKConstant.PaymentType paymentType;

  /**
   * Manage at most 1 transaction only.
   * @param context Context object
   */
  public GPCPurchasesQuerier(Context context, GPCSDKConstant.PaymentType paymentType) {
    this.context = context;
    this.paymentType = paymentType;
  }

  /**
   * Query the purchase.
   * @param listener
   */
  public void query(final GPCQueryTransactionListener listener) {
    // Overlapping calls are logged and dropped, and their listener gets no answer.
    if (querying.compareAndSet(false, true)) {
      if (setupDone.get()) {
        queryInventory(listener);
        return ;
      }

      initHelperAndQuery(listener);
    } else {
      LogUtils.w(TAG, "Repet query");
    }
  }

  public void destroy() {
    if (helper != null) {
      helper.disposeWhenFinished();
    }
  }

  private void queryInventory(final GPCQueryTransactionListener listener) {
    try {
      helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
          List<Purchase> purList = null;
          // The inventory is read only on success; otherwise the list stays null.
          if (null != result && result.isSuccess()) {
            purList = inv.getAllPurchases();
          }
          notifyQueried(purList, listener);
        }
      });

    } catch (Exception e) {
      LogUtils.e(TAG, "queryAsync!", e);
      notifyQueried(null, listener);
    }
  }

  private void initHelperAndQuery(final GPCQueryTransactionListener listener) {
    try {
      helper = GPCIabHelperFactory.createIabHelper(context, paymentType);
      helper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        @Override
        public void onIabSetupFinished(IabResult result) {
          if (null == result || !result.isSuccess()) {
            LogUtils.i(TAG, "init IabHelper fail and retry for next request. ");
            notifyQueried(null, listener);
            return ;
          }

          setupDone.set(true);
          queryInventory(listener);
        }
      });

    } catch (Exception e) {
      LogUtils.e(TAG, "initIabHelper!", e);
      notifyQueried(null, listener);
    }
  }

  /**
   * The exception passed on is always none, even on failure, so callers must treat a null list as
   * the error.
   */
  private void notifyQueried(List<Purchase> purList, GPCQueryTransactionListener listener) {
    if (null != listener) {
      listener.onQueriedFinish(GPCException.noneException(), purList);
    }

    // Reset after the listener call, so a query started from inside onQueriedFinish is rejected as
    // a repeat.
    querying.compareAndSet(true, false);
  }

  public interface GPCQueryTransactionListener {
    void onQueriedFinish(GPCException exception, List<Purchase> purList);
  }
}
