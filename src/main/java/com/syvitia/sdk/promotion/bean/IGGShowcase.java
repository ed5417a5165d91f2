package com.syvitia.sdk.promotion.bean;

/**
 * Encapsulates a showcase: an app promoted to the player, with the reward for installing it.
 */
public class IGGShowcase {
	/** The showcase identifier, sent back when the showcase is dismissed. */
	private int id;
	/**
	 * All fields start as null or 0 and nothing set here is checked.
	 */
	private String title;
	private String content;
	/** The URL of the banner image. */
	private String bannerImageURL;
	/**
	 * Null until setReward is called; this class never creates one.
	 */
	private IGGPromotionReward reward;
	/** The sign (package) of the promoted app. */
	private String targetApp;
	/** The URL opened when the showcase is clicked. */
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
