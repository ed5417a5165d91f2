/*
 * A lazily created singleton queues events in mPending under its own monitor and hands batches to
 * one background thread. Both init and post reach flush. flush copies and empties the queue and
 * captures the context, URL and uin, so each queued event is sent once. The worker builds each
 * event's report, POSTs it, and tells the event the outcome through onReported.
 */
package report.agent.core;

import android.content.Context;
import android.util.Log;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import report.agent.core.event.BaseEvent;

/**
 * Report agent: posts event reports to the report address it is started with. Events that need
 * not be reported at once wait for the next one that does; events posted before the start wait
 * for it.
 */
public class EventPoster {
    private static final String TAG = "EventPoster";
    private static volatile EventPoster sInstance;

    /**
     * One thread sends batches in the order they were flushed and never runs two requests at once.
     */
    private final ExecutorService mExecutor = Executors.newSingleThreadExecutor();
    private final List<BaseEvent> mPending = new ArrayList<>();
    private Context mContext;
    private String mReportUrl;
    /**
     * Until postUin is called, reports are built with an empty "uin=;" head.
     */
    private String mUin = "";

    public static EventPoster getInstance() {
        if (sInstance == null) {
            synchronized (EventPoster.class) {
                if (sInstance == null) {
                    sInstance = new EventPoster();
                }
            }
        }
        return sInstance;
    }

    public synchronized void init(Context context, String reportUrl) {
        // Keeps the application context where there is one, so the singleton does not hold an
        // activity.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        mReportUrl = reportUrl;
        // Events posted before init go out now, including ones that did not ask to be reported at
        // once.
        if (!mPending.isEmpty()) {
            flush();
        }
    }

    public void postUin(String uin) {
        // null becomes "" so the head never reads "uin=null".
        mUin = uin == null ? "" : uin;
    }

    public synchronized void post(BaseEvent event) {
        if (event == null) {
            return;
        }
        mPending.add(event);
        // Before init the event only waits. After init a deferred event waits too, while an
        // immediate one sends the whole queue: three deferred events followed by one immediate
        // event go out as one batch of four.
        if (mContext != null && event.reportImmediately(mContext)) {
            flush();
        }
    }

    private void flush() {
        final List<BaseEvent> events = new ArrayList<>(mPending);
        mPending.clear();
        final Context context = mContext;
        // The URL and uin are captured at flush time, so a later postUin does not change batches
        // already handed to the worker.
        final String reportUrl = mReportUrl;
        final String uin = mUin;
        mExecutor.execute(new Runnable() {
            @Override
            public void run() {
                for (BaseEvent event : events) {
                    report(context, reportUrl, uin, event);
                }
            }
        });
    }

    private static void report(Context context, String reportUrl, String uin, BaseEvent event) {
        String report = event.buildReport(context, uin);
        if (report == null) {
            // An event without a report is told it failed, and no connection is opened.
            event.onReported(context, false, "empty report");
            return;
        }
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(reportUrl).openConnection();
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            connection.setRequestProperty("Content-Type", "text/plain; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            out.write(report.getBytes("UTF-8"));
            out.close();
            int code = connection.getResponseCode();
            // Any 2xx counts as success: 204 / 100 is 2, while 302 / 100 is 3 and is reported as a
            // failure with "http 302".
            event.onReported(context, code / 100 == 2, "http " + code);
        } catch (Exception e) {
            Log.e(TAG, "report failed " + e);
            // String.valueOf passes "null" rather than a null message when the exception has none.
            event.onReported(context, false, String.valueOf(e.getMessage()));
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
