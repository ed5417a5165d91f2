/*
 * Holds the outcome of a real-name verification: state, minor and holiday flags, level, times and
 * identity fields. All fields are public and also exposed through getters and setters.
 * shouldCommitIdentity turns the state into a yes/no on whether identity still has to be
 * submitted, and toString prints every field, including name, idcard and pi.
 */
package com.garbelix.sdk.realname.bean;

public class GPCRealNameVerificationResult {
    public GPCRealNameVerificationState state;
    /**
     * 是否未成年
     */
    public boolean isMinor;
    public int juvenilesLevel;
    /**
     * 是否节假日
     */
    public boolean isHoliday;
    public long duration;
    public long expiresAt;
    public String name;
    public String idcard;
    public String pi;
    public GPCRealNameVerificationState getState() {
        return state;
    }
    public boolean isMinor() {
        return isMinor;
    }

    public int getJuvenilesLevel() {
        return juvenilesLevel;
    }

    public boolean isHoliday() {
        return isHoliday;
    }

    public long getDuration() {
        return duration;
    }
    public long getExpiresAt() {
        return expiresAt;
    }

    public String getName() {
        return name;
    }
    public String getIdcard() {
        return idcard;
    }
    public String getPi() {
        return pi;
    }
    public void setState(GPCRealNameVerificationState state) {
        this.state = state;
    }

    public void setMinor(boolean minor) {
        isMinor = minor;
    }

    public void setJuvenilesLevel(int juvenilesLevel) {
        this.juvenilesLevel = juvenilesLevel;
    }

    public void setHoliday(boolean holiday) {
        isHoliday = holiday;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }
    /**
     * Returns true when state is null or anything other than Authorized, Sumbitted or Exempted;
     * for example, null gives true and GPCRealNameVerificationAuthorized gives false.
     */
    public boolean shouldCommitIdentity() {
        return null == state || ((GPCRealNameVerificationState.GPCRealNameVerificationAuthorized != state) && (GPCRealNameVerificationState.GPCRealNameVerificationSumbitted != state) && (GPCRealNameVerificationState.GPCRealNameVerificationExempted != state));
    }

    @Override
    public String toString() {
        return "GPCRealNameVerificationResult{" +
                "state=" + state +
                ", isMinor=" + isMinor +
                ", juvenilesLevel=" + juvenilesLevel +
                ", isHoliday=" + isHoliday +
                ", duration=" + duration +
                ", expiresAt=" + expiresAt +
                ", name='" + name + '\'' +
                ", idcard='" + idcard + '\'' +
                ", pi='" + pi + '\'' +
                '}';
    }
}
