/*
 * Turns the app config's rating-mode integer into one of the three modes, and getValue turns it
 * back.
 */
package com.garbelix.sdk.apprating.bean;

public enum GPCAppRatingMode {
    /**
     * 不显示应用评分页
     */
    Disable(0),
    /**
     * 显示一般应用评分弹框
     */
    Standard(1),
    /**
     * 显示最小化应用评分icon
     */
    Minimized(2);

    private int value;

    GPCAppRatingMode(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    // 0 和 1 以外的值均视为 Minimized
    public static GPCAppRatingMode getByValue(int value) {
        // For each of the three constants, getByValue(getValue()) returns that same constant.
        if (value == 0) {
            return Disable;
        }
        if (value == 1) {
            return Standard;
        }
        return Minimized;
    }
}
