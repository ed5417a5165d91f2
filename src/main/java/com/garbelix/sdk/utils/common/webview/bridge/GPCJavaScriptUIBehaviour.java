package com.garbelix.sdk.utils.common.webview.bridge;

/**
 * Web behaviours interface.
 */
public interface GPCJavaScriptUIBehaviour {
    /**
     * Close current webapp.
     */
    void closeView();

    /**
     * Show error page.
     */
    void showWebErrorPage();

    /**
     * Clear page history.
     */
    void clearHistory();

    /**
     * Go to previous page in current web-view's history records.
     */
    void goBack();

    /**
     * Set whether or not the webapp can use the native close button to close.
     *
     * @param isAllowed true indicates allowed, false indicates not allowed.
     */
    void setCloseButtonDefaultBehaviour(boolean isAllowed);

    /**
     * Set SDK webapp top bar's title.
     *
     * @param title top bar's title.
     */
    void setTitle(String title);

    /**
     * Set the color of top bar title.
     *
     * @param color hexadecimal color value. Example: #FFFFFF
     */
    void setTitleColor(String color);

    /**
     * Set the color of the top bar button(back button & close button).
     *
     * @param color hexadecimal color value. Example: #FFFFFF
     */
    void setNavBarButtonColor(String color);

    /**
     * Set the style of the top bar buttons.
     *
     * @param style button style.
     */
    void setNavBarButtonStyle(String style);

    /**
     * Set the background color of the top bar.
     *
     * @param color hexadecimal color value. Example: #FFFFFF
     */
    void setNavBarBackground(String color);

    /**
     * Set ripple color of back and close buttons.
     *
     * @param color hexadecimal color value. Example: #FFFFFF
     */
    void setRippleColor(String color);

    /**
     * Set the visibility of top bar.
     *
     * @param isVisible true indicates top bar is visible; false indicates top bar is not visible.
     */
    void setNavBarVisible(boolean isVisible);

    /**
     * Set the visibility of top bar close button.
     *
     * @param isVisible true indicates top bar close button is visible; false indicates top bar close button is not visible.
     */
    void setNavBarCloseButton(boolean isVisible);

    /**
     * Set the visibility of top bar back button.
     *
     * @param isVisible true indicates top bar back button is visible; false indicates top bar back button is not visible.
     */
    void setNavBarBackButton(boolean isVisible);

    /**
     * Set whether the home page is hidden.
     *
     * @param hidden true indicates hidden; false indicates not hidden.
     */
    void setHomePageHidden(boolean hidden);
}
