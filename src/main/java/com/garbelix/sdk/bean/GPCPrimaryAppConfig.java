/*
 * Extends GPCAppConfig with primary app data: metadata, announcements, maintenance info, game
 * flags and two string switches, all exposed as plain getter and setter pairs with no checks.
 */
package com.garbelix.sdk.bean;

public class GPCPrimaryAppConfig extends GPCAppConfig {

    private String metaData;

    private GPCGameAnnouncements announcements;

    private GPCGameMaintenance maintenance;

    /**
     * Boxed and null by default, so callers must null-check before unboxing; assigning
     * getGameFlags() to an int while it is unset throws NullPointerException.
     */
    private Integer gameFlags = null;

    /**
     * Defaults differ by field: informType starts empty while appRatingStatus starts null, so an
     * unset value looks different in each.
     */
    private String informType = "";

    private String appRatingStatus = null;

    /**
     * Both switches are strings defaulting to "1", and their setters store any string, including
     * null, as given.
     */
    private String pgsAutoLoginSwitch = "1";

    private String pgsAutoBindSwitch = "1";

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public GPCGameAnnouncements getAnnouncements() {
        return announcements;
    }

    public void setAnnouncements(GPCGameAnnouncements announcements) {
        this.announcements = announcements;
    }

    public GPCGameMaintenance getMaintenance() {
        return this.maintenance;
    }

    public void setMaintenance(GPCGameMaintenance maintenance) {
        this.maintenance = maintenance;
    }

    public Integer getGameFlags() {
        return gameFlags;
    }

    public void setGameFlags(Integer gameFlags) {
        this.gameFlags = gameFlags;
    }

    public String getInformType() {
        return informType;
    }

    public void setInformType(String informType) {
        this.informType = informType;
    }

    public String getAppRatingStatus() {
        return appRatingStatus;
    }

    public void setAppRatingStatus(String appRatingStatus) {
        this.appRatingStatus = appRatingStatus;
    }

    public String getPGSAutoLoginSwitch() {
        return pgsAutoLoginSwitch;
    }

    public void setPGSAutoLoginSwitch(String pgsAutoLoginSwitch) {
        this.pgsAutoLoginSwitch = pgsAutoLoginSwitch;
    }

    public String getPGSAutoBindSwitch() {
        return pgsAutoBindSwitch;
    }

    public void setPGSAutoBindSwitch(String pgsAutoBindSwitch) {
        this.pgsAutoBindSwitch = pgsAutoBindSwitch;
    }
}
