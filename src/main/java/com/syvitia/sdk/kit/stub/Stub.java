/*
 * Lifecycle hooks for a stub: creation with patch tools and a context, start-up with a
 * configuration provider, and destruction.
 */
package com.syvitia.sdk.kit.stub;

import android.content.Context;

import com.syvitia.sdk.IGGConfigurationProvider;

public interface Stub
{
	void onCreate(PatchTools patchTools, Context context);


	void onStartUp(IGGConfigurationProvider configurationProvider);

	void onDestroy();
}
