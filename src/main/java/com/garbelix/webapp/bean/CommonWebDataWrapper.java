/*
 * Carries the settings for one web app page across an Intent as a Parcelable: names, URLs, request
 * headers, payload, URL flags, open source, button resource ids and header colour. A Parcel is
 * positional, so the Parcel constructor and writeToParcel must handle the fields in the same
 * order, and a new field must go at the same spot in both. The two maps pass through writeMap and
 * readMap, which keep null apart from empty. Setters store the references they are given, so a map
 * passed in stays shared with the caller until the wrapper is parceled.
 */
package com.garbelix.webapp.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

/**
 * Everything CommonWebAppController needs to show a web app page, passed as the "data_wrapper"
 * extra. flags: bit 1 appends the game id, bit 2 the SSO token; -1 appends neither.
 */
public class CommonWebDataWrapper implements Parcelable {

    /**
     * openSource of a page opened by tapping a push notification.
     */
    public static final String SOURCE_NOTIFICATION = "notification";

    private String appName;
    private String url;
    private String homeUrl;
    private Map<String, String> headers;
    private Map<String, String> payload;
    /**
     * Starts at -1, so a wrapper with no flags set appends neither the game id nor the SSO token.
     */
    private int flags = -1;
    private String openSource;
    /**
     * Both button ids default to 0, which Android uses as the null resource id.
     */
    private int backBtnResourceId;
    private int closeBtnResourceId;
    private String headerBarBackgroundColor;

    public CommonWebDataWrapper() {
    }

    /**
     * Reads in exactly the order writeToParcel writes, so the two must change together.
     */
    protected CommonWebDataWrapper(Parcel in) {
        appName = in.readString();
        url = in.readString();
        homeUrl = in.readString();
        headers = readMap(in);
        payload = readMap(in);
        flags = in.readInt();
        openSource = in.readString();
        backBtnResourceId = in.readInt();
        closeBtnResourceId = in.readInt();
        headerBarBackgroundColor = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flagsOfWrite) {
        dest.writeString(appName);
        dest.writeString(url);
        dest.writeString(homeUrl);
        writeMap(dest, headers);
        writeMap(dest, payload);
        dest.writeInt(flags);
        dest.writeString(openSource);
        dest.writeInt(backBtnResourceId);
        dest.writeInt(closeBtnResourceId);
        dest.writeString(headerBarBackgroundColor);
    }

    /**
     * A null map is written as size -1 and read back as null.
     */
    private static void writeMap(Parcel dest, Map<String, String> map) {
        // Writing -1 lets readMap return null rather than an empty map. An empty map writes size 0
        // and comes back empty.
        if (map == null) {
            dest.writeInt(-1);
            return;
        }
        dest.writeInt(map.size());
        // Entries are written as alternating key and value strings, and null keys or values come
        // back as null.
        for (Map.Entry<String, String> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    private static Map<String, String> readMap(Parcel in) {
        int size = in.readInt();
        // Any negative size is read as a null map.
        if (size < 0) {
            return null;
        }
        // The map is always rebuilt as a HashMap, so the source map's type and order, such as a
        // LinkedHashMap's insertion order, are lost after unparceling.
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < size; i++) {
            // Java evaluates arguments left to right, so the first readString is the key and the
            // second the value, matching writeMap.
            map.put(in.readString(), in.readString());
        }
        return map;
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so this returns 0.
        return 0;
    }

    /**
     * Parcelable needs this public static CREATOR field to rebuild instances from a Parcel.
     */
    public static final Creator<CommonWebDataWrapper> CREATOR = new Creator<CommonWebDataWrapper>() {
        @Override
        public CommonWebDataWrapper createFromParcel(Parcel in) {
            return new CommonWebDataWrapper(in);
        }

        @Override
        public CommonWebDataWrapper[] newArray(int size) {
            return new CommonWebDataWrapper[size];
        }
    };

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getHomeUrl() {
        return homeUrl;
    }

    public void setHomeUrl(String homeUrl) {
        this.homeUrl = homeUrl;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public Map<String, String> getPayload() {
        return payload;
    }

    public void setPayload(Map<String, String> payload) {
        this.payload = payload;
    }

    public int getFlags() {
        return flags;
    }

    public void setFlags(int flags) {
        this.flags = flags;
    }

    public String getOpenSource() {
        return openSource;
    }

    public void setOpenSource(String openSource) {
        this.openSource = openSource;
    }

    public int getBackBtnResourceId() {
        return backBtnResourceId;
    }

    public void setBackBtnResourceId(int backBtnResourceId) {
        this.backBtnResourceId = backBtnResourceId;
    }

    public int getCloseBtnResourceId() {
        return closeBtnResourceId;
    }

    public void setCloseBtnResourceId(int closeBtnResourceId) {
        this.closeBtnResourceId = closeBtnResourceId;
    }

    public String getHeaderBarBackgroundColor() {
        return headerBarBackgroundColor;
    }

    public void setHeaderBarBackgroundColor(String headerBarBackgroundColor) {
        this.headerBarBackgroundColor = headerBarBackgroundColor;
    }

    @Override
    public String toString() {
        // Leaves out headers, payload, button ids and colour.
        return "CommonWebDataWrapper{appName='" + appName + "', url='" + url + "', homeUrl='" + homeUrl
                + "', flags=" + flags + ", openSource='" + openSource + "'}";
    }
}
