/*
 * Wraps a local battle-record file and keeps its file name as the base name; the upload name adds
 * a "br_" prefix, so "match.gz" becomes "br_match.gz".
 */
package com.syvitia.sdk.battle;

import java.io.File;

public class IGGBattleRecord {
    private String baseName;
    private File localFile;

    public IGGBattleRecord(File file){
        this.baseName = file.getName();
        this.localFile = file;
    }

    public String uniqueName(){
        return "br_" + baseName;
    }

    public String getBaseName() {
        return baseName;
    }

    public File getLocalFile() {
        return localFile;
    }
}
