/*
 * Serializable holder for one app-rating mode, fixed when the object is constructed.
 */
package com.syvitia.sdk.bean;

import java.io.Serializable;

public class IGGAppRatingStatus implements Serializable {

	private IGGAppRatingMode mode;

	public IGGAppRatingStatus(IGGAppRatingMode mode) {
		this.mode = mode;
	}

	public IGGAppRatingMode getMode() {
		return mode;
	}
}
