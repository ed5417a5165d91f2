package report.agent.core.event;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * An event of the report agent. A report line is a head ("uin=..;version=..;os=android;", which
 * the event may change in addOtherHeadData) followed by the event's own body.
 */
public abstract class BaseEvent {

    /**
     * Returning null skips the event: buildReport returns null and the poster reports it as
     * failed.
     */
    protected abstract String getBody(Context context);

    /**
     * Asked only once the poster has a context. True sends the whole queue at once.
     */
    protected abstract boolean isReportImmediately(Context context);

    protected abstract void addOtherHeadData(StringBuilder sb);

    protected abstract void success(Context context);

    public abstract void failed(Context context, String failedMsg);

    /**
     * @return the report line, or null when the event has no body
     */
    public final String buildReport(Context context, String uin) {
        // The body is built first: events keep the context it is given for addOtherHeadData.
        String body = getBody(context);
        if (body == null) {
            return null;
        }
        StringBuilder head = new StringBuilder();
        head.append("uin=").append(uin).append(";")
                .append("version=").append(getVersionCode(context)).append(";")
                .append("os=android;");
        addOtherHeadData(head);
        // For example, uin "42", version 7 and no extra head give "uin=42;version=7;os=android;"
        // followed by the body.
        return head.append(body).toString();
    }

    public final boolean reportImmediately(Context context) {
        return isReportImmediately(context);
    }

    public final void onReported(Context context, boolean isSuccess, String failedMsg) {
        if (isSuccess) {
            success(context);
        } else {
            failed(context, failedMsg);
        }
    }

    private static int getVersionCode(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // A package that cannot be found reports version 0 instead of failing the report.
            return 0;
        }
    }
}
