/*
 * Describes one upload and derives its CDN URL. The constructor picks the URL strategy once from
 * shelfTime. A null shelfTime selects the protracted path, while any other value selects a path
 * carrying its day count. Both strategies format the timestamp in a fixed GMT-5 zone with the US
 * locale, so the path does not depend on the device's zone. url() rebuilds the string from the
 * fields on every call.
 */
package com.syvitia.sdk.storage.bean;

import com.syvitia.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class IGGStorageUpload {

    private static final String TAG = "IGGStorageUpload";

    private String uniqueName;
    private String gameId;
    /**
     * Epoch milliseconds, passed to Date to produce the date and hour segments of the URL.
     */
    private long timestamp;
    private IGGStorageShelfTime shelfTime;
    private String filePath;

    private UrlBuilder urlBuilder;

    public String getFilePath() {
        return filePath;
    }

    public IGGStorageUpload(String filePath, String uniqueName, String gameId, long timestamp, IGGStorageShelfTime shelfTime) {
        this.filePath = filePath;
        this.uniqueName = uniqueName;
        this.gameId = gameId;
        this.timestamp = timestamp;
        this.shelfTime = shelfTime;

        // shelfTime is never reassigned after this, so the chosen builder always matches it.
        if (shelfTime == null) {
            this.urlBuilder = new ProtractedUrlBuilder();
        } else {
            this.urlBuilder = new ShelfTimeUrlBuilder();
        }
    }

    public String url() {
        return urlBuilder.buildUrl(this);
    }

    public String getUniqueName() {
        return uniqueName;
    }

    public String getGameId() {
        return gameId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public IGGStorageShelfTime getShelfTime() {
        return shelfTime;
    }

    /**
     * A stateless strategy; nested static subclasses read the outer instance's private fields
     * directly.
     */
    private static abstract class UrlBuilder {
        abstract String buildUrl(IGGStorageUpload storageUpload);
    }

    private static class ShelfTimeUrlBuilder extends UrlBuilder{
        @Override
        String buildUrl(IGGStorageUpload storageUpload) {
            // Address: /data_{days}days/{yyyyMMdd}/{HH}/{gameId}.{uniqueName}
            Date now = new Date(storageUpload.timestamp);
            // For timestamp 0, GMT-5 gives 1969-12-31 19:00. With THREE_DAYS, gameId "g" and
            // uniqueName "u", the result ends in "/data_3days/19691231/19/g.u".
            TimeZone timeZone = TimeZone.getTimeZone("GMT-5:00");

            SimpleDateFormat fullTimeFM = new SimpleDateFormat("yyyyMMdd", Locale.US);
            fullTimeFM.setTimeZone(timeZone);
            String ymd = fullTimeFM.format(now);

            SimpleDateFormat hourFM = new SimpleDateFormat("HH", Locale.US);
            hourFM.setTimeZone(timeZone);
            String hour = hourFM.format(now);

            String url=  String.format(Locale.US,"https://statics.cdn-host.example/storage/data_%sdays/%s/%s/%s.%s",storageUpload.shelfTime.getDays() +"",ymd,hour,storageUpload.gameId,storageUpload.uniqueName);
            LogUtils.i(TAG,url);
            return url;
        }
    }

    private static  class ProtractedUrlBuilder extends UrlBuilder{
        @Override
        String buildUrl(IGGStorageUpload storageUpload) {
            // Address: /protracted/{first 4 chars of gameId}/{gameId}/{yyyy}/{MMdd}/{HH}/{uniqueName}
            Date now = new Date(storageUpload.timestamp);
            // The same zone is used as in the shelf-time path, so both layouts bucket an upload
            // under the same day and hour.
            TimeZone timeZone = TimeZone.getTimeZone("GMT-5:00");

            SimpleDateFormat hourFM = new SimpleDateFormat("HH", Locale.US);
            hourFM.setTimeZone(timeZone);
            String hour = hourFM.format(now);

            SimpleDateFormat yearFM = new SimpleDateFormat("yyyy", Locale.US);
            yearFM.setTimeZone(timeZone);
            String year = yearFM.format(now);

            SimpleDateFormat monthDayFM = new SimpleDateFormat("MMdd", Locale.US);
            monthDayFM.setTimeZone(timeZone);
            String monthDay = monthDayFM.format(now);

            // gameId must have at least four characters or substring throws. For gameId
            // "12340101", uniqueName "u" and timestamp 0, the result ends in
            // "/protracted/1234/12340101/1969/1231/19/u".
            String url= String.format(Locale.US,"https://statics.cdn-host.example/storage/protracted/%s/%s/%s/%s/%s/%s",storageUpload.gameId.substring(0,4),storageUpload.gameId,year,monthDay,hour,storageUpload.uniqueName);
            LogUtils.i(TAG,url);
            return url;
        }
    }
}
