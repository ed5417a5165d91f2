/*
 * Wraps a local file for upload and derives its remote name by adding a prefix.
 */
package com.syvitia.sdk.battlerecordstoring.bean;

import java.io.File;

public class IGGBattleRecord {

    private String baseName;
    private File localFile;

    public IGGBattleRecord(File file) {
        baseName = file.getName();
        localFile = file;
    }

    /**
     * Example: a file named replay.gz gives br_replay.gz.
     */
    public String uniqueName() {
        return "br_" + baseName;
    }

    public String getBaseName() {
        return baseName;
    }

    public File getLocalFile() {
        return localFile;
    }
}
