package com.garbelix.operations.utils;

/**
 * Shared numbers of the Operations SDK screens.
 */
public class Constant {

    public static class ACTIVITY_RESULT_CODE {
        /**
         * Request code of PhotoCropController, told apart from the picker's own codes.
         */
        public static final int PHOTO_SELECT_CROP = 19075;
    }

    public static class PhotoUpload {
        /**
         * Most files one resource upload may pick.
         */
        public static final int LIMIT_COUNT = 9;
    }

    /**
     * File errors an upload reports before anything is sent, with the message the page receives.
     */
    public static class Error {
        /**
         * BaseUploadTask reports this when neither the path nor the uri can be read.
         */
        public static final String FILE_NOT_FOUND = "100501";
        /**
         * Also what HTTPRequest reports for an image that stays over the limit at any quality.
         */
        public static final String FILE_TOO_LARGE = "37926";
        public static final String FILE_READ_FAILED = "100503";

        /**
         * Any other key, null included, gives "unknown error". Matching is exact, so a key with
         * extra spaces is unknown.
         */
        public static String getKey(String errorKey) {
            if (FILE_NOT_FOUND.equals(errorKey)) {
                return "file not found";
            }
            if (FILE_TOO_LARGE.equals(errorKey)) {
                return "file too large";
            }
            if (FILE_READ_FAILED.equals(errorKey)) {
                return "file read failed";
            }
            return "unknown error";
        }
    }
}
