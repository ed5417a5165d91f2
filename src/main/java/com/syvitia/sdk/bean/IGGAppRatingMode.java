/*
 * App rating modes, each with an integer code of 0, 1 or 2.
 */
package com.syvitia.sdk.bean;

public enum IGGAppRatingMode {
	Disable(0), Standard(1), Minimized(2);

	private int value = 0;

	private IGGAppRatingMode(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}

	/**
	 * Any value other than 0 or 1, such as -1 or 5, maps to Minimized.
	 */
	public static IGGAppRatingMode getByValue(int value) {
		if (value == 0) {
			return Disable;
		} else if (value == 1) {
			return Standard;
		} else {
			return Minimized;
		}
	}
}
