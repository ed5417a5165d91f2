package com.syvitia.sdk.promotion.bean;

import java.text.NumberFormat;

/**
 * Encapsulates a user reward.
 */
public class IGGPromotionReward {
	/** The number of points awarded. */
	private int pointsAwarded;
	/** The name for the points. */
	private String rewardName;
	
	/**
	 * Gets the formatted value of the number of points awarded. 
	 * 
	 * @return  A formatted value of the number of points awarded.
	 * */
	public String getFormattedPointsAwarded() {
        // NumberFormat.getNumberInstance() follows the device's default locale, so 12345 may show
        // as "12,345" or "12.345"; a new formatter is made on each call.
        NumberFormat formatter = NumberFormat.getNumberInstance();
        return formatter.format(pointsAwarded);
	}
	
	
	/**
	 * Gets the formatted display name with the formatted value of the points awarded and the name for the points. 
	 * 
	 * @return  Returns a formatted display name with the formatted value of the points awarded and the name for the points.
	 * */
	public String getRewardDisplay() {
        // Points and name are joined by one space, e.g. 1500 and "Gems" give "1,500 Gems" in an
        // English locale; a null name gives "1,500 null".
        return String.format("%s %s", this.getFormattedPointsAwarded(), this.getRewardName());
	}
	
	
	/**
	 * Gets the number of points awarded. 
	 * 
	 * @return  Returns the number of points awarded.
	 * */
	public int getPointsAwarded() {
		return pointsAwarded;
	}
	
	/**
	 * Sets the number of points awarded. 
	 * @param 	pointsAwarded	The number of points.
	 */
	public void setPointsAwarded(int pointsAwarded) {
		this.pointsAwarded = pointsAwarded;
	}
	
	
	/**
	 * Gets the name associated with the points.
	 * 
	 * @return  The name associated with the points.
	 * */
	public String getRewardName() {
		return rewardName;
	}
	
	/**
	 * Sets the name associated with the points.
	 * @param	rewardName	The name associated with the points.
	 * */
	public void setRewardName(String rewardName) {
		this.rewardName = rewardName;
	}
}
