/*
 * Periodically queries outstanding purchases on a java.util.Timer and forwards each result to a
 * listener while the scheduler is running. start is guarded by an atomic flag, so repeated calls
 * are ignored; it creates the querier, the task and the timer, and fires the first query at once.
 * reset swaps in a new task and timer with a new period. stop clears the flag, cancels both, and
 * destroys the querier. Results come back through onQueriedFinish and are dropped once stopped.
 */
package com.syvitia.sdk.payment.flow.purchase;

import android.app.Activity;

import com.syvitia.sdk.IGGSDKConstant;
import com.syvitia.sdk.error.IGGException;
import com.syvitia.sdk.payment.bean.IGGPaymentClientPurchase;
import com.syvitia.sdk.payment.helper.PaymentHelper;
import com.syvitia.util.LogUtils;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

public class IGGQueryPurchasesScheduler implements IGGTransactionQuerier.IGGQueryTransactionListener{

    private static final String TAG = "QueryPurchasesSchedule";

    private PaymentHelper paymentClient;
    private TimerTask queryTask;
    private Timer timer;
    private IGGTransactionQuerier querier;
    private IGGQueryPurchasesScheduleResultListener resultListener;
    /**
     * Set by start and cleared by stop; it gates both a second start and the delivery of results.
     */
    private AtomicBoolean running = new AtomicBoolean(false);
    private Activity activity;
    private IGGSDKConstant.PaymentType paymentType;

    public IGGQueryPurchasesScheduler(Activity activity,IGGSDKConstant.PaymentType paymentType){
        this.paymentClient = new PaymentHelper(activity);
        this.activity = activity;
        this.paymentType = paymentType;
    }

    public void start(IGGQueryPurchasesScheduleResultListener spsrl){
        if(!running.compareAndSet(false,true)) {
            return ;
        }

        // Seconds between queries; 0 means not configured
        int queryInterval = paymentClient.getQueryInterval();
        // Example: a configured 0 becomes 30, so the task repeats every 30000 ms.
        if(queryInterval == 0) {
            queryInterval = 30;
        }

        this.resultListener = spsrl;
        this.querier = new IGGTransactionQuerier(activity,paymentType);
        this.queryTask = new QueryTask();
        this.timer = new Timer();
        // A delay of 0 runs the first query immediately on the timer's background thread; the
        // period is given in milliseconds.
        this.timer.schedule(queryTask,0,queryInterval * 1000);
    }

    public void reset(int retryInterval){
        // Does nothing until start has created the task and timer.
        if(this.queryTask == null || this.timer == null ){
            return;
        }
        this.queryTask.cancel();
        // A cancelled Timer cannot schedule again, so a fresh Timer and task replace the old ones.
        this.timer.cancel();
        LogUtils.i(TAG,"retryInterval:"+retryInterval);
        this.queryTask = new QueryTask();
        this.timer = new Timer();
        // Example: retryInterval 10 waits 10000 ms before the first query, then repeats every
        // 10000 ms. Unlike start there is no zero fallback, and a period of 0 or less makes
        // Timer.schedule throw IllegalArgumentException.
        this.timer.schedule(queryTask,retryInterval * 1000,retryInterval * 1000);
    }

    public void stop(){
        running.set(false);
        if (queryTask != null) queryTask.cancel();
        if (timer != null) timer.cancel();

        queryTask = null;
        timer = null;
        querier.destroy();
    }

    @Override
    public void onQueriedFinish(IGGException error, List<IGGPaymentClientPurchase> inventory) {
        // Results that arrive after stop are discarded because running is false.
        if(this.resultListener != null && running.get()){
            resultListener.onQueryPurchasesScheduleResult(error,inventory);
        }
    }


    private class QueryTask extends TimerTask {
        @Override
        public void run() {
            // Exceptions are caught and logged because an uncaught exception would end the Timer
            // thread and cancel all later runs.
            try {
                LogUtils.d(TAG, "QueryInventory");
                querier.queryTransactions(IGGQueryPurchasesScheduler.this);
            } catch (Exception e) {
                LogUtils.d(TAG, "occur exception when QueryInventory!");
                LogUtils.e(TAG, "", e);
            }
        }
    }

    public interface IGGQueryPurchasesScheduleResultListener {
        void onQueryPurchasesScheduleResult(IGGException error, List<IGGPaymentClientPurchase> result);
    }
}
