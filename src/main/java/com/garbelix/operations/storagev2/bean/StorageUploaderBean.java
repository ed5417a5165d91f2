package com.garbelix.operations.storagev2.bean;

/**
 * One file to store: where it is, its name, its usage scene and the caller's payload (JSON text).
 */
public class StorageUploaderBean {

    /**
     * All fields stay null until set, and nothing here checks them.
     */
    private String filePath;
    private String fileName;
    private String scene;
    /**
     * JSON text per the class doc; this class does not parse it.
     */
    private String payload;

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getScene() {
        return scene;
    }

    public void setScene(String scene) {
        this.scene = scene;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
