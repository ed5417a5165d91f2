/*
 * Parses the server's anti-addiction answer into restriction flags, used quota and remaining
 * quota, each read from its own top-level key by its nested class. A nested parser returns null
 * when its key is missing, JSON null or unreadable, so a non-null result can still have null
 * parts. A field missing inside a section is only logged as a warning and keeps its default: false
 * for flags, 0.0 for amounts. parseFromJson itself returns null only when an exception escapes,
 * such as text that is not a JSON object.
 */
package com.syvitia.sdk.payment.bean;

import com.syvitia.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Anti addiction verification results
 *
 */
public class IGGAntiAddictionResult {

    private static final String TAG = "IGGAntiAddictionResult";
    /**
     * Null when "restriction" was missing or unreadable; the same holds for the two quota fields
     * below.
     */
    private Restriction restriction;
    private UsedQuota usedQuota;
    private RemainingQuota remainingQuota;

    public Restriction getRestriction() {
        return restriction;
    }

    public void setRestriction(Restriction restriction) {
        this.restriction = restriction;
    }

    public UsedQuota getUsedQuota() {
        return usedQuota;
    }

    public void setUsedQuota(UsedQuota usedQuota) {
        this.usedQuota = usedQuota;
    }

    public RemainingQuota getRemainingQuota() {
        return remainingQuota;
    }

    public void setRemainingQuota(RemainingQuota remainingQuota) {
        this.remainingQuota = remainingQuota;
    }

    @Override
    public String toString() {
        return "IGGAntiAddictionResult{" +
                "restriction=" + restriction +
                ", usedQuota=" + usedQuota +
                ", remainingQuota=" + remainingQuota +
                '}';
    }

    /**
     * Parses the anti addiction restriction and quota information returned by the server
     *
     * @param jsonStr JSON returned by the server
     * @return the parsed anti addiction information, or null on error
     */
    public static IGGAntiAddictionResult parseFromJson(String jsonStr) {
        try {
            IGGAntiAddictionResult iggAntiAddiction = new IGGAntiAddictionResult();

            // Text that is not a JSON object throws here, and the catch below makes the method
            // return null.
            JSONObject jsonObject = new JSONObject(jsonStr);
            // The nested parsers catch their own JSON errors, so a broken section leaves only that
            // part null. E.g.
            // {"restriction":{"single":true},"used_quota":{"daily":10},"remaining_quota":null}
            // gives single true with daily and monthly false, used daily 10.0 with monthly 0.0,
            // and a null remaining quota.
            iggAntiAddiction.setRestriction(Restriction.parseFromJson(jsonObject));
            iggAntiAddiction.setUsedQuota(UsedQuota.parseFromJson(jsonObject));
            iggAntiAddiction.setRemainingQuota(RemainingQuota.parseFromJson(jsonObject));

            // RemainingQuota has no toString of its own, so it prints here in Object's default
            // form.
            LogUtils.d(TAG, iggAntiAddiction.toString());
            return iggAntiAddiction;
        } catch (Exception e) {
            LogUtils.e(TAG, "parseFromJson AntiAddiction is error.", e);
        }
        return null;
    }

    /**
     * Restriction flags read from "restriction"; each flag the server leaves out stays false.
     */
    public static class Restriction {
        private boolean single;
        private boolean daily;
        private boolean monthly;

        public boolean isSingle() {
            return single;
        }

        public void setSingle(boolean single) {
            this.single = single;
        }

        public boolean isDaily() {
            return daily;
        }

        public void setDaily(boolean daily) {
            this.daily = daily;
        }

        public boolean isMonthly() {
            return monthly;
        }

        public void setMonthly(boolean monthly) {
            this.monthly = monthly;
        }

        @Override
        public String toString() {
            return "Restriction{" +
                    "single=" + single +
                    ", daily=" + daily +
                    ", monthly=" + monthly +
                    '}';
        }

        public static Restriction parseFromJson(JSONObject jsonObject) {
            // isNull is true both for an absent key and for an explicit JSON null.
            if (jsonObject.isNull("restriction")) {
                LogUtils.e(TAG, "restriction is null.");
                return null;
            }
            Restriction restriction = new Restriction();
            try {
                // A "restriction" value that is not an object throws here, is logged, and yields
                // null.
                JSONObject restrictionObject = jsonObject.getJSONObject("restriction");
                if (restrictionObject.isNull("single")) {
                    LogUtils.w(TAG, "restriction.single is null.");
                } else {
                    // A value that cannot be read as a boolean throws and discards the whole
                    // Restriction, including flags already set.
                    restriction.setSingle(restrictionObject.getBoolean("single"));
                }
                if (restrictionObject.isNull("daily")) {
                    LogUtils.w(TAG, "restriction.daily is null.");
                } else {
                    restriction.setDaily(restrictionObject.getBoolean("daily"));
                }
                if (restrictionObject.isNull("monthly")) {
                    LogUtils.w(TAG, "restriction.monthly is null.");
                } else {
                    restriction.setMonthly(restrictionObject.getBoolean("monthly"));
                }
                return restriction;
            } catch (JSONException e) {
                LogUtils.e(TAG, "parseFromJson restriction is error.", e);
            }
            return null;
        }
    }

    /**
     * Amounts already used, read from "used_quota"; an absent amount stays 0.0, so 0.0 cannot tell
     * an absent field from a real zero.
     */
    public static class UsedQuota {
        private double daily;
        private double monthly;

        public double getDaily() {
            return daily;
        }

        public void setDaily(double daily) {
            this.daily = daily;
        }

        public double getMonthly() {
            return monthly;
        }

        public void setMonthly(double monthly) {
            this.monthly = monthly;
        }

        @Override
        public String toString() {
            return "UsedQuota{" +
                    "daily=" + daily +
                    ", monthly=" + monthly +
                    '}';
        }

        public static UsedQuota parseFromJson(JSONObject jsonObject) {
            if (jsonObject.isNull("used_quota")) {
                LogUtils.e(TAG, "used_quota is null.");
                return null;
            }
            UsedQuota usedQuota = new UsedQuota();
            try {
                // A non-object "used_quota" throws here, and the catch returns null.
                JSONObject usedQuotaObject = jsonObject.getJSONObject("used_quota");
                if (usedQuotaObject.isNull("daily")) {
                    LogUtils.w(TAG, "used_quota.daily is null.");
                } else {
                    usedQuota.setDaily(usedQuotaObject.getDouble("daily"));
                }
                if (usedQuotaObject.isNull("monthly")) {
                    LogUtils.w(TAG, "used_quota.monthly is null.");
                } else {
                    // A value that cannot be read as a number throws, and the whole UsedQuota
                    // becomes null even though daily was already set.
                    usedQuota.setMonthly(usedQuotaObject.getDouble("monthly"));
                }
                return usedQuota;
            } catch (JSONException e) {
                LogUtils.e(TAG, "parseFromJson used_quota is error.", e);
            }
            return null;
        }
    }

    /**
     * Amounts left, read from "remaining_quota" under the same rules as UsedQuota.
     */
    public static class RemainingQuota {
        private double daily;
        private double monthly;

        public double getDaily() {
            return daily;
        }

        public void setDaily(double daily) {
            this.daily = daily;
        }

        public double getMonthly() {
            return monthly;
        }

        public void setMonthly(double monthly) {
            this.monthly = monthly;
        }

        public static RemainingQuota parseFromJson(JSONObject jsonObject) {
            if (jsonObject.isNull("remaining_quota")) {
                LogUtils.e(TAG, "remaining_quota is null.");
                return null;
            }
            RemainingQuota remainingQuota = new RemainingQuota();
            try {
                // A non-object "remaining_quota" throws here, and the catch returns null.
                JSONObject remainingQuotaObject = jsonObject.getJSONObject("remaining_quota");

                if (remainingQuotaObject.isNull("daily")) {
                    LogUtils.w(TAG, "remaining_quota.daily is null.");
                } else {
                    remainingQuota.setDaily(remainingQuotaObject.getDouble("daily"));
                }
                if (remainingQuotaObject.isNull("monthly")) {
                    LogUtils.w(TAG, "remaining_quota.monthly is null.");
                } else {
                    remainingQuota.setMonthly(remainingQuotaObject.getDouble("monthly"));
                }
                return remainingQuota;
            } catch (JSONException e) {
                LogUtils.e(TAG, "parseFromJson remaining_quota is error.", e);
            }
            return null;
        }
    }
}
