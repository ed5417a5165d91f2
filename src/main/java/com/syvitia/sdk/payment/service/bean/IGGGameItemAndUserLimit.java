/*
 * Bundles subscription items, in-app items and an integer purchase limit. The constructor keeps
 * the list references it is given, and the getters return those same lists, so any change to a
 * list is seen by everyone holding it.
 */
package com.syvitia.sdk.payment.service.bean;

import com.syvitia.sdk.payment.bean.IGGGameItem;

import java.util.List;

/**
 * @Description IGGID对应的一些游戏信息由IGGItem和限制购买等级组成
 */
public class IGGGameItemAndUserLimit {

    private List<IGGGameItem> gameSubsItems;
    private List<IGGGameItem> gameInAppItems;
    private int purchaseLimit;

    public IGGGameItemAndUserLimit(List<IGGGameItem> gameSubsItems, List<IGGGameItem> gameInAppItems, int purchaseLimit) {
        this.gameSubsItems = gameSubsItems;
        this.gameInAppItems = gameInAppItems;
        this.purchaseLimit = purchaseLimit;
    }


    public List<IGGGameItem> getIGGGameSubItems() {
        return gameSubsItems;
    }

    /**
     * Returns only the in-app list, not both kinds of items together.
     */
    public List<IGGGameItem> getIGGGameItems() {
        return gameInAppItems;
    }

    public int getPurchaseLimit() {
        return purchaseLimit;
    }
}
