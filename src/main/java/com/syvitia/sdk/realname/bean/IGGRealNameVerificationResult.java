/*
 * Plain holder for a real-name verification outcome: a state, minor and holiday flags, a juvenile
 * level, a duration and an expiry time. All of these are set through setters and printed by
 * toString. Its one piece of logic decides whether the player still has to submit identity
 * details.
 */
package com.syvitia.sdk.realname.bean;

/**
 * Real-name verification results
 * 
 */
public class IGGRealNameVerificationResult {

    private IGGRealNameVerificationState state;

    private boolean isMinor;
    
    private boolean isHoliday;
    
    private int juvenilesLevel;
    
    private long duration;

    private long expiresAt;

    public IGGRealNameVerificationState getState() {
        return state;
    }

    public void setState(IGGRealNameVerificationState state) {
        this.state = state;
    }

    public boolean isMinor() {
        return isMinor;
    }

    public void setMinor(boolean minor) {
        isMinor = minor;
    }

    public int getJuvenilesLevel() {
        return juvenilesLevel;
    }

    public void setJuvenilesLevel(int juvenilesLevel) {
        this.juvenilesLevel = juvenilesLevel;
    }

    public boolean isHoliday() {
        return isHoliday;
    }

    public void setHoliday(boolean holiday) {
        isHoliday = holiday;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getExpiresAt() {
        return expiresAt;
    }

    public void setExpiresAt(long expiresAt) {
        this.expiresAt = expiresAt;
    }

    /**
     * Whether identity information should still be committed (neither authorized nor submitted)
     */
    public boolean shouldCommitIdentity () {
        // True when the state is null, Denied, Unauthorized or Unknow, and false only for
        // Authorized and Submitted. For example, a Denied result still asks for identity while a
        // Submitted one does not.
        return state == null
                || (IGGRealNameVerificationState.IGGRealNameVerificationAuthorized != state
                && IGGRealNameVerificationState.IGGRealNameVerificationSumbitted != state);
    }
    
    @Override
    public String toString () {

        return "IGGRealNameVerificationResult{" +
                "state=" + state +
                ", isMinor=" + isMinor +
                ", juvenilesLevel=" + juvenilesLevel +
                ", isHoliday=" + isHoliday +
                ", duration=" + duration +
                ", expiresAt=" + expiresAt +
                '}';
    }
}
