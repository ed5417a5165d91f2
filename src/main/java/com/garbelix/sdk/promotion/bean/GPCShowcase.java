/*
 * Carries one showcase as handed to GPCShowcaseLoadingListener, which receives it non-null only on
 * success. Every field has a plain getter and setter with no checks; id starts at 0 and the rest
 * at null until set.
 */
package com.garbelix.sdk.promotion.bean;

import com.syvitia.sdk.promotion.bean.IGGPromotionReward;

/**
 * A promoted app: its texts and banner, the reward for installing it, and where the install
 * goes (target app and click URL).
 */
public class GPCShowcase {
    private int id;
    private String title;
    private String content;
    private String bannerImageURL;
    /**
     * The reward is kept by reference, so changes made to that object elsewhere show through
     * getReward.
     */
    private IGGPromotionReward reward;
    /**
     * Nothing ties targetApp to targetURL: either may be set while the other stays null.
     */
    private String targetApp;
    private String targetURL;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getBannerImageURL() {
        return bannerImageURL;
    }

    public void setBannerImageURL(String bannerImageURL) {
        this.bannerImageURL = bannerImageURL;
    }

    public IGGPromotionReward getReward() {
        return reward;
    }

    public void setReward(IGGPromotionReward reward) {
        this.reward = reward;
    }

    public String getTargetApp() {
        return targetApp;
    }

    public void setTargetApp(String targetApp) {
        this.targetApp = targetApp;
    }

    public String getTargetURL() {
        return targetURL;
    }

    public void setTargetURL(String targetURL) {
        this.targetURL = targetURL;
    }
}
