package com.garbelix.util;

import com.syvitia.util.IGGURLEncoder;

/**
 * Same percent-encoding as {@link IGGURLEncoder}.
 */
public class URLEncoder extends IGGURLEncoder {
}
