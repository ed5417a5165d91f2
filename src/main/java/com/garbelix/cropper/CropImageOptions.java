package com.garbelix.cropper;

/**
 * What CropImageActivity produces: the output size (0 keeps the crop window's size in image
 * pixels), the window shape and whether the border image is drawn into the result.
 */
public class CropImageOptions {

    public int outputRequestWidth = 0;

    public int outputRequestHeight = 0;

    /**
     * When true, the output is PNG even for a rectangle.
     */
    public boolean useBorderImage = false;

    /**
     * Copied to the view after initCropImageOption, so set the shape here rather than on the view.
     */
    public CropImageView.CropShape cropShape = CropImageView.CropShape.RECTANGLE;

    /**
     * PNG keeps the transparent corners of an oval crop; JPEG is used for rectangles.
     */
    public int outputCompressQuality = 90;
}
