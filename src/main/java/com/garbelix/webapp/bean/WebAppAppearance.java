package com.garbelix.webapp.bean;

import com.garbelix.operations.base.BaseAppearance;

/**
 * Header look of a web app page opened through GPCWebApp.
 */
public class WebAppAppearance extends BaseAppearance {
}
