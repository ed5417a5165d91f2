package com.garbelix.operations.web.bridge;

public interface GPCJavaScriptUIBehaviour {
    //关闭当前页面
    void closeView();

    void onRepay(String productId);
    void onQueryProducts();

    void goBack();

    void turnTo(String type, int mode);

    void pickupMedia(int maximum, String itemId, String uploadToken, Long maxSize, String extras);

    void openWebApp(String appId, String startPage, int startMode);

    void updateUnreadCount(int num);

    void clearHistory();

    void setTitle(String title);

    void setHomePageHidden(boolean isHidden);

    void setNavBarVisible(boolean isNavBarVisible);

    void setNavBarBackground(String color);

    void setTitleColor(String color);

    void setRippleColor(String color);

    void setCloseButtonDefaultBehaviour(boolean isCloseButtonDefaultBehaviour);

    void setNavBarCloseButton(boolean isNavCloseButton);

    void setNavBarBackButton(boolean isNavBackButton);

    void setNavBarButtonStyle(String color);

    void setNavBarButtonColor(String color);

    void showWebErrorPage();
}
