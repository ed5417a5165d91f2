/*
 * Polls for purchases of one payment type on a repeating java.util.Timer and forwards each result
 * to a listener while the scheduler is running. start creates the TransactionQuerier, a QueryTask
 * and a Timer, and each timer tick calls queryPurchases with this object as its callback;
 * onQueriedFinish then relays the outcome. reschedule swaps in a new task and timer on a new
 * interval but keeps the querier and listener. stop cancels everything and lets a later start
 * begin afresh. The running flag blocks a repeat start and gates the relayed callbacks.
 */
package com.garbelix.tsh.pay.flow.purchase;

import android.app.Activity;

import com.garbelix.operations.migrate.error.GPCException;
import com.garbelix.operations.utils.LogUtils;
import com.garbelix.ops.PaymentStorage;
import com.garbelix.tsh.pay.bean.GPCPaymentClientPurchase;
import com.garbelix.tsh.pay.bean.PaymentType;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * querying inventory scheduler
 */
public class QueryPurchasesScheduler implements TransactionQuerier.GPCQueryTransactionListener {
    public static final String TAG = "QueryPurchasesSchedule";
    public PaymentType paymentType;
    public GPCQueryPurchasesScheduleResultListener resultListener;

    public Activity activity;

    public Timer timer;
    public TimerTask queryTask;
    public TransactionQuerier querier;
    public PaymentStorage intervalConfig;
    public AtomicBoolean running = new AtomicBoolean(false);

    public interface GPCQueryPurchasesScheduleResultListener{
        /**
         * query purchases result callback
         * @param e GPCException
         * @param purchases purchases
         */
        void onQueryPurchasesScheduleResult(GPCException e, List<GPCPaymentClientPurchase> purchases);
    }

    public QueryPurchasesScheduler(Activity activity, PaymentType paymentType) {
        intervalConfig = new PaymentStorage(activity);
        this.activity = activity;
        this.paymentType = paymentType;
    }

    @Override
    public void onQueriedFinish(GPCException e, List<GPCPaymentClientPurchase> purchases) {
        // Results that arrive after stop, when running is false, are dropped rather than
        // delivered.
        if(resultListener != null && running.get()){
            resultListener.onQueryPurchasesScheduleResult(e, purchases);
        }
    }

    /**
     * start querying task
     * @param resultListener
     */
    public void start(GPCQueryPurchasesScheduleResultListener resultListener){
        // Only the first start after construction or after stop proceeds; a second call while
        // running returns without touching the listener.
        if(!running.compareAndSet(false, true)){
            return;
        }
        int retryInterval = intervalConfig.getRetryInterval();
        // A stored interval of 0 falls back to 30 seconds, so the first query runs at once and
        // then repeats every 30000 ms.
        if (retryInterval == 0) {
            retryInterval = 30;
        }
        this.resultListener = resultListener;
        querier = new TransactionQuerier(activity, paymentType);
        queryTask = new QueryTask();
        timer = new Timer();
        timer.schedule(queryTask, 0, retryInterval * 1000);
    }

    /**
     * reschedule and begin task return result by onQueryPurchasesScheduleResult
     * @param retryInterval retry interval
     */
    public void reschedule(int retryInterval){
        // Does nothing before start or after stop, since both references are then null.
        if(queryTask == null || timer == null){
            return;
        }
        queryTask.cancel();
        // A cancelled java.util.Timer cannot take new tasks, so a new Timer is built below.
        timer.cancel();

        LogUtils.i(TAG, "retryInterval:" + retryInterval);

        queryTask = new QueryTask();
        timer = new Timer();
        // Unlike start, the first run waits a full interval: with 10 it fires after 10000 ms and
        // then every 10000 ms.
        timer.schedule(queryTask, retryInterval * 1000, retryInterval * 1000);
    }

    /**
     * stop querying task
     */
    public void stop(){
        running.set(false);
        if(queryTask != null){
            queryTask.cancel();
        }
        if(timer != null){
            timer.cancel();
        }
        queryTask = null;
        timer = null;
        if(querier != null){
             querier.stop();
             querier = null;
        }
    }

    public class QueryTask extends TimerTask {
        @Override
        public void run() {
            try {
                LogUtils.d(TAG, "QueryInventory");
                querier.queryPurchases(QueryPurchasesScheduler.this);
            }catch (Exception e){
                LogUtils.d(TAG, "occur exception when QueryInventory!");
                LogUtils.e(TAG, "", e);
            }
        }
    }
}
