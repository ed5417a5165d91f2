package com.garbelix.util;

/**
 * Edge-to-edge helpers shared with the photo selector's {@link com.garbelix.photoselector.util.InsetsHelper}.
 */
public class InsetsHelper extends com.garbelix.photoselector.util.InsetsHelper {
}
