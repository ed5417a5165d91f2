package com.garbelix.resourcestorage.bean;

/**
 * What an upload is for; the usage tells the storage. An avatar is cropped before it is sent.
 */
public enum OPSUploadScene {
    AVATAR("avatar"),
    PHOTO("photo"),
    /**
     * The scene given to uploads of a file the game already has.
     */
    BLUEPRINT("blueprint");

    private final String usage;

    OPSUploadScene(String usage) {
        this.usage = usage;
    }

    public String getUsage() {
        return usage;
    }
}
