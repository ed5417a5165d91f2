/*
 * Describes one storage upload and derives its public file URL from the upload's own fields. The
 * constructor picks a URL strategy once: a null shelf time selects the protracted layout, and any
 * other shelf time selects the day-bucketed data layout. Both are rooted at the "statics-global"
 * statics URL. url() hands the object to that strategy, which reads the timestamp, game id, unique
 * name and shelf time back from it. The fields are public, so changing shelfTime later does not
 * switch the strategy that was already chosen.
 */
package com.garbelix.sdk.storage.bean;

import com.garbelix.sdk.utils.modules.ModulesManager;
import com.garbelix.sdk.utils.modules.matcher.IURLMatcher;
import com.garbelix.util.LogUtils;
import com.syvitia.sdk.storage.bean.IGGStorageShelfTime;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class GPCStorageUpload {

    public String uniqueName;
    public String gameId;
    public long timestamp;
    public String filePath;
    public IGGStorageShelfTime shelfTime;
    /**
     * signature string
     */
    public String sign;

    /**
     * Set only in the constructors; url() depends on it being non-null.
     */
    public UrlBuilder urlBuilder;

    public String getFilePath() {
        return filePath;
    }

    public String getGameId() {
        return gameId;
    }

    public IGGStorageShelfTime getShelfTime() {
        return shelfTime;
    }

    public String getSign() {
        return sign;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String url() {
        return urlBuilder.buildUrl(this);
    }

    /**
     * Class constructor specifying file path, unique name, signature, game id, timestamp, and shelf time.
     */
    public GPCStorageUpload(String filePath, String uniqueName, String sign, String gameId,
            long timestamp, IGGStorageShelfTime shelfTime) {
        this.filePath = filePath;
        this.uniqueName = uniqueName;
        this.sign = sign;
        this.gameId = gameId;
        this.timestamp = timestamp;
        this.shelfTime = shelfTime;

        // A null shelf time means no expiry bucket, so the protracted path, which has no days
        // segment, is used.
        if (shelfTime == null) {
            urlBuilder = new ProtractedUrlBuilder(
                    ModulesManager.getLocalConfigManager().getStaticsUrl("statics-global"));
        } else {
            urlBuilder = new DataUrlBuilder(
                    ModulesManager.getLocalConfigManager().getStaticsUrl("statics-global"));
        }
    }

    /**
     * Leaves sign null, and otherwise chooses the URL builder by the same rule as the main
     * constructor.
     */
    @Deprecated
    public GPCStorageUpload(String filePath, String uniqueName, String gameId, long timestamp,
            IGGStorageShelfTime shelfTime) {
        this.filePath = filePath;
        this.uniqueName = uniqueName;
        this.gameId = gameId;
        this.timestamp = timestamp;
        this.shelfTime = shelfTime;

        if (shelfTime == null) {
            urlBuilder = new ProtractedUrlBuilder(
                    ModulesManager.getLocalConfigManager().getStaticsUrl("statics-global"));
        } else {
            urlBuilder = new DataUrlBuilder(
                    ModulesManager.getLocalConfigManager().getStaticsUrl("statics-global"));
        }
    }

    /**
     * Strategy that turns an upload into a URL under the matcher's base URL. Apart from the
     * matcher, subclasses hold no state and read everything from the upload passed in.
     */
    public static abstract class UrlBuilder {

        public IURLMatcher matcher;

        public UrlBuilder(IURLMatcher matcher) {
            this.matcher = matcher;
        }

        public abstract String buildUrl(GPCStorageUpload self);
    }

    public static class ProtractedUrlBuilder extends UrlBuilder {

        public ProtractedUrlBuilder(IURLMatcher matcher) {
            super(matcher);
        }

        @Override
        public String buildUrl(GPCStorageUpload self) {
            // timestamp is read as epoch milliseconds. Every date part uses the fixed GMT-5 zone,
            // so the path does not depend on the device zone; for example, timestamp 0 yields year
            // 1969, day 1231 and hour 19.
            Date date = new Date(self.timestamp);
            TimeZone zone = TimeZone.getTimeZone("GMT-5:00");

            /* get the hour */
            SimpleDateFormat hoursdf = new SimpleDateFormat("HH", Locale.US);
            hoursdf.setTimeZone(zone);
            String hours = hoursdf.format(date);

            /* get the date */
            SimpleDateFormat yearSdf = new SimpleDateFormat("yyyy", Locale.US);
            yearSdf.setTimeZone(zone);
            String year = yearSdf.format(date);

            SimpleDateFormat dateSdf = new SimpleDateFormat("MMdd", Locale.US);
            dateSdf.setTimeZone(zone);
            String day = dateSdf.format(date);

            // Builds base/storage/protracted/<first four chars of
            // gameId>/<gameId>/<yyyy>/<MMdd>/<HH>/<uniqueName>. gameId needs at least four
            // characters, or substring throws.
            String url = String.format(Locale.US, matcher.URL() + "/storage/protracted/%s/%s/%s/%s/%s/%s",
                    self.gameId.substring(0, 4), self.gameId, year, day, hours, self.uniqueName);

            LogUtils.i(TAG, url);
            return url;
        }
    }

    public static class DataUrlBuilder extends UrlBuilder {

        public DataUrlBuilder(IURLMatcher matcher) {
            super(matcher);
        }

        @Override
        public String buildUrl(GPCStorageUpload self) {
            // Same millisecond timestamp and GMT-5 zone as the protracted builder, so both layouts
            // bucket an upload into the same hour.
            Date date = new Date(self.timestamp);
            TimeZone zone = TimeZone.getTimeZone("GMT-5:00");

            /* get the date */
            SimpleDateFormat dateSdf = new SimpleDateFormat("yyyyMMdd", Locale.US);
            dateSdf.setTimeZone(zone);
            String day = dateSdf.format(date);

            SimpleDateFormat hoursdf = new SimpleDateFormat("HH", Locale.US);
            hoursdf.setTimeZone(zone);
            String hours = hoursdf.format(date);

            // Builds base/storage/data_<days>days/<yyyyMMdd>/<HH>/<gameId>.<uniqueName>, so a
            // shelf time whose getDays is 3 gives a data_3days prefix. shelfTime must be non-null
            // here, which the constructor's choice of builder ensures.
            String url = String.format(Locale.US, matcher.URL() + "/storage/data_%sdays/%s/%s/%s.%s",
                    "" + self.shelfTime.getDays(), day, hours, self.gameId, self.uniqueName);

            LogUtils.i(TAG, url);
            return url;
        }
    }

    /**
     * Static accessors that return the raw fields of the given upload without any checks.
     */
    public static long timestampOf(GPCStorageUpload self) {
        return self.timestamp;
    }

    public static String gameIdOf(GPCStorageUpload self) {
        return self.gameId;
    }

    public static String uniqueNameOf(GPCStorageUpload self) {
        return self.uniqueName;
    }

    public static IGGStorageShelfTime shelfTimeOf(GPCStorageUpload self) {
        return self.shelfTime;
    }

    public static final String TAG = "GPCStorageUpload";
}
