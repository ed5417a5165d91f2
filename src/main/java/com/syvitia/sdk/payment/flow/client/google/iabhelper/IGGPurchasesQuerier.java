/*
 * Fetches the owned purchases through an IabHelper built by IGGIabHelperFactory on first use and
 * hands back the inventory's purchase list. The querying flag allows one query at a time.
 * setupDone lets later queries reuse a helper whose setup succeeded; after a failed setup the next
 * query creates a new helper. Each path ends in notifyQueried, which calls the listener and then
 * clears the flag.
 */
package com.syvitia.sdk.payment.flow.client.google.iabhelper;

import android.content.Context;

import com.android.trivialdrives.util.IabHelper;
import com.android.trivialdrives.util.IabResult;
import com.android.trivialdrives.util.Inventory;
import com.android.trivialdrives.util.Purchase;
import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.util.LogUtils;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class IGGPurchasesQuerier {

  private static final String TAG = "InventoryQuerier";

  /**
   * Created lazily in initHelperAndQuery; destroy does nothing before that.
   */
  private IabHelper helper = null;

  private AtomicBoolean setupDone = new AtomicBoolean(false);

  private AtomicBoolean querying = new AtomicBoolean(false);

  private Context context;

  private IGGSDKConstant.PaymentType paymentType;

  /**
   * Manage at most 1 transaction only.
   * @param context Context object
   */
  public IGGPurchasesQuerier(Context context, IGGSDKConstant.PaymentType paymentType) {
    this.context = context;
    this.paymentType = paymentType;
  }

  /**
   * Query the purchase.
   * @param listener
   */
  public void query(final IGGQueryTransactionListener listener) {
    // While a query is running, a further call only logs, and its listener is never called.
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

  private void queryInventory(final IGGQueryTransactionListener listener) {
    try {
      helper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
          List<Purchase> purList = null;
          if (null != result && result.isSuccess()) {
            // The inventory is read only on a successful result; otherwise the list stays null.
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

  private void initHelperAndQuery(final IGGQueryTransactionListener listener) {
    try {
      helper = IGGIabHelperFactory.create(context, paymentType);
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

  private void notifyQueried(List<Purchase> purList, IGGQueryTransactionListener listener) {
    if (null != listener) {
      // The exception is always none: a failed setup, a failed query or a thrown exception is told
      // apart from success only by the null purchase list.
      listener.onQueriedFinish(IGGException.noneException(), purList);
    }

    // Cleared only after the listener returns, so a query started from within it is refused.
    querying.compareAndSet(true, false);
  }

  public interface IGGQueryTransactionListener {
    void onQueriedFinish(IGGException exception, List<Purchase> purList);
  }
}
