package com.garbelix.sdk.account.friends.model;

/**
 * Paging state of a friends or friend requests loader; pages count from 1.
 */
public class GPCFriendsPaging {
    private int pageSize;
    private int current;
    private int pageAmount;
    private int friendsAmount;

    /**
     * All fields start at 0, so current is 0 until a page has loaded.
     */
    public GPCFriendsPaging() {
    }

    /**
     * A snapshot, so later loads do not change a copy already handed out.
     */
    public GPCFriendsPaging(GPCFriendsPaging paging) {
        // Copies every field. A null argument throws NullPointerException.
        this.pageSize = paging.pageSize;
        this.current = paging.current;
        this.pageAmount = paging.pageAmount;
        this.friendsAmount = paging.friendsAmount;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getPageAmount() {
        return pageAmount;
    }

    public void setPageAmount(int pageAmount) {
        this.pageAmount = pageAmount;
    }

    public int getFriendsAmount() {
        return friendsAmount;
    }

    public void setFriendsAmount(int friendsAmount) {
        this.friendsAmount = friendsAmount;
    }
}
