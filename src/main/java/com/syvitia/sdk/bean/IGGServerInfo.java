package com.syvitia.sdk.bean;

/**
 * The game server the player is on, as the game hands it through IGGGameDelegate.
 */
public class IGGServerInfo {
    private int serverId;

    /**
     * Leaves serverId at 0, which cannot be told apart from a real server id 0.
     */
    public IGGServerInfo() {
    }

    public IGGServerInfo(int serverId) {
        this.serverId = serverId;
    }

    public int getServerId() {
        return serverId;
    }

    public void setServerId(int serverId) {
        this.serverId = serverId;
    }
}
