/*
 * Callback that receives an IGGException describing how a preparation step ended.
 */
package com.syvitia.sdk.kit.listener;

import com.syvitia.sdk.error.IGGException;

public interface IGGOnPreparedListener {
	void onPrepared(IGGException iggException);
}
