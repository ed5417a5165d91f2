package com.garbelix.sdk.storage.bean;

/**
 * A file to upload (version 2): where it is, the name it is stored under and a payload returned
 * with the result.
 */
public class GPCStorageFileV2 {
    private final String realFilePath;
    /**
     * The name the file is stored under, which need not match the name in realFilePath.
     */
    private final String uniqueFileName;
    private final String payload;

    /**
     * All fields are final, so a file description cannot change after construction.
     */
    public GPCStorageFileV2(String realFilePath, String uniqueFileName, String payload) {
        this.realFilePath = realFilePath;
        this.uniqueFileName = uniqueFileName;
        this.payload = payload;
    }

    public String getRealFilePath() {
        return realFilePath;
    }

    public String getUniqueFileName() {
        return uniqueFileName;
    }

    public String getPayload() {
        return payload;
    }
}
