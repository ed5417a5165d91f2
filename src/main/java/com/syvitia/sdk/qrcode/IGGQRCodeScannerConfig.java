package com.syvitia.sdk.qrcode;

import java.io.Serializable;

/**
 * How the scanner screen looks: handed to IGGQRCodeScannerController.present and on to
 * IGGQRCodeScannerActivity as an intent extra. Zero values keep the defaults.
 */
public class IGGQRCodeScannerConfig implements Serializable {

    /**
     * Layout replacing the default operation panel; it should hold tv_close, tv_open_photo_picker
     * and tv_toggle_flash.
     */
    public int layoutId;

    /** Colour of the viewfinder border. */
    public int borderColor;

    /** Margin of the viewfinder border from the view's edges, in pixels. */
    public int borderMargin;

    /** Animations the scanner screen opens with; both must be set. */
    public int activityInAnimationResId;
    /**
     * Fields added here must be serializable too, since the whole config travels as an intent
     * extra.
     */
    public int activityOutAnimationResId;
}
