package com.garbelix.noticehub.bean;

import com.garbelix.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Unread counts per web app, as the backend sends them:
 * {"notices":[{"web_app":"prime","notice":2},{"web_app":"livechat","notice":0}]}.
 */
public class GPCUserNoticeResult {

    private static final String TAG = "GPCUserNoticeResult";

    public static final String WEB_APP_PRIME_MEMBERSHIP = "prime";

    private final List<Notice> notices = new ArrayList<>();

    /**
     * Null when the text is not such an object.
     */
    public static GPCUserNoticeResult parseJson(String json) {
        try {
            JSONArray array = new JSONObject(json).getJSONArray("notices");
            GPCUserNoticeResult result = new GPCUserNoticeResult();
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                result.notices.add(new Notice(item.getString("web_app"), item.optInt("notice")));
            }
            return result;
        } catch (Exception e) {
            LogUtils.e(TAG, "parseJson: " + json, e);
            return null;
        }
    }

    public String toJson() {
        JSONArray array = new JSONArray();
        try {
            for (Notice notice : notices) {
                array.put(new JSONObject().put("web_app", notice.webAppId).put("notice", notice.notice));
            }
            return new JSONObject().put("notices", array).toString();
        } catch (Exception e) {
            LogUtils.e(TAG, "toJson", e);
            return "{}";
        }
    }

    public List<Notice> getNotices() {
        return notices;
    }

    /**
     * Null when the backend sent no entry for the web app.
     */
    public Notice getNoticeByWebAppId(String webAppId) {
        for (Notice notice : notices) {
            if (notice.webAppId.equals(webAppId)) {
                return notice;
            }
        }
        return null;
    }

    public Notice getPrimeMembershipNotice() {
        return getNoticeByWebAppId(WEB_APP_PRIME_MEMBERSHIP);
    }

    /**
     * Sets the web app's count, adding an entry for a web app not listed yet.
     */
    public void updateNoticeByWebAppId(String webAppId, int count) {
        Notice notice = getNoticeByWebAppId(webAppId);
        if (notice == null) {
            notices.add(new Notice(webAppId, count));
        } else {
            notice.setNotice(count);
        }
    }

    /**
     * All unread counts added up.
     */
    public int getTotal() {
        int total = 0;
        for (Notice notice : notices) {
            total += notice.notice;
        }
        return total;
    }

    public static class Notice {
        private final String webAppId;
        private int notice;

        public Notice(String webAppId, int notice) {
            this.webAppId = webAppId;
            this.notice = notice;
        }

        public String getWebAppId() {
            return webAppId;
        }

        public int getNotice() {
            return notice;
        }

        public void setNotice(int notice) {
            this.notice = notice;
        }
    }
}
