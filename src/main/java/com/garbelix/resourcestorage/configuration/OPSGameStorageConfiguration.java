/*
 * Process-wide avatar-upload settings held in public static, non-final fields, so every caller
 * shares and can reassign one copy. PHOTO_SIZE starts at 256 and the scale at 1.0f; every other
 * int option starts at -1.
 */
package com.garbelix.resourcestorage.configuration;

public class OPSGameStorageConfiguration {

    public static class AvatarUploadConfiguration {
        /**
         * Stays null until some caller assigns it, so readers must handle null.
         */
        public static byte[] BORDER_IMAGE_BYTE_DATA = null;

        public static String BORDER_IMAGE_NAME = "";

        public static int PHOTO_SIZE = 256;

        public static int CROP_SHAPE = -1;

        public static int BORDER_IMAGE_ID = -1;

        public static float BORDER_IMAGE_SCALE = 1.0f;

        public static int BORDER_IMAGE_OFFSET = -1;

        public static int USE_BORDER_IMAGE = -1;

        public static int SHOW_BACKGROUND = -1;

        public static int VERTICAL_FLIP = -1;

        public static int HORIZONTAL_FLIP = -1;

        public static int ROTATED_DEGREES = -1;

        public static int AUTO_ZOOM_ENABLE = -1;

        public static int MAX_ZOOM = -1;

        public static int MULTI_TOUCH_ENABLED = -1;

        public static int ENABLE_CORNERS = -1;

        public static int SNAP_RADIUS = -1;

        public static int SHOW_CROP_OVER_LAY = -1;
    }
}
