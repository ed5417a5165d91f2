/*
 * String error codes for battle-record operations. Codes starting 2301 cover uploads and codes
 * starting 2302 cover downloads.
 */
package com.syvitia.sdk.battlerecordstoring.error;

public interface IGGBattleRecordErrorCode {
    String BATTLE_RECORD_UPLOAD_FILENAME_ILLEGAL = "230101";
    String BATTLE_RECORD_UPLOAD_FILE_NOT_SUPPORT = "230102";
    String BATTLE_RECORD_UPLOAD_FILE_NOT_EXIT = "230103";
    String BATTLE_RECORD_UPLOAD_FILE_TOO_LARGE = "230104";
    String BATTLE_RECORD_UPLOAD_REMOTE_FAILED = "230105";
    String BATTLE_RECORD_UPLOAD_NETWORK_ERROR = "230106";

    String BATTLE_RECORD_DOWNLOAD_FILENAME_ILLEGAL = "230201";
    /**
     * Upload also reports this code when the file is outside the cache directory or lacks storage
     * permissions.
     */
    String BATTLE_RECORD_DOWNLOAD_FILE_NO_WRITE_PERMISSION = "230202";
    String BATTLE_RECORD_DOWNLOAD_PARAM_ILLEGAL = "230203";
    String BATTLE_RECORD_DOWNLOAD_REMOTE_FAILED = "230204";
    String BATTLE_RECORD_DOWNLOAD_WRITE_FAILED = "230205";
    String BATTLE_RECORD_DOWNLOAD_NETWORK_FAILED = "230206";
}
