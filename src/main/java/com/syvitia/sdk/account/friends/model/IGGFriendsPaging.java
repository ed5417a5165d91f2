package com.syvitia.sdk.account.friends.model;

/**
 * Page position of a friends or friend-requests loader. Pages count from 1; the page amount
 * starts at 1 so that paging before the first load asks for the first page.
 */
public class IGGFriendsPaging {

    /**
     * Stays 0 until a page is loaded, since pages count from 1.
     */
    private int current;
    private int pageSize;
    private int pageAmount = 1;
    private int friendsAmount;

    /**
     * Leaves current, pageSize and friendsAmount at 0, and pageAmount at 1.
     */
    public IGGFriendsPaging() {
    }

    /**
     * Copies the given paging, so the copy handed to a callback does not change with later loads.
     */
    public IGGFriendsPaging(IGGFriendsPaging paging) {
        // Copies field by field; a null paging throws NullPointerException.
        this.current = paging.current;
        this.pageSize = paging.pageSize;
        this.pageAmount = paging.pageAmount;
        this.friendsAmount = paging.friendsAmount;
    }

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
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
