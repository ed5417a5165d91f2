package com.garbelix.sdk.jarvis.utils;

/**
 * Jarvis logging; the IGG tree's Jarvis log utility.
 */
public class JLogUtils extends com.syvitia.sdk.jarvis.utils.JLogUtils {
}
