/*
 * Receives a handler's filled-in responser to send back to the page.
 */
package com.garbelix.operations.web.core.api;

import com.garbelix.operations.web.core.bean.GPCJavaScriptResponser;

public interface GPCJavaScriptHandlerCallback {

    void onResponse(GPCJavaScriptResponser responser);
}
