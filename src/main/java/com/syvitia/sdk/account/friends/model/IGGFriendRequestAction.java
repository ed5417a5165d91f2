/*
 * Three request responses, each carrying a fixed integer code read back through getAction.
 */
package com.syvitia.sdk.account.friends.model;

public enum IGGFriendRequestAction {
    CONFIRM(2),
    DECLINE(3),
    IGNORE(4);
    
    private int action;
    
    IGGFriendRequestAction(int action) {
        this.action = action;
    }
    
    public int getAction() {
        return action;
    }
}
