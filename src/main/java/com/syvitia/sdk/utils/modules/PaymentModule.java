/*
 * Registers under the module target name PaymentModule and implements every Module lifecycle and
 * id-change hook with an empty body, so it does nothing when ModulesManager drives it.
 */
package com.syvitia.sdk.utils.modules;

import android.content.Context;

import com.syvitia.sdk.utils.modules.annotation.ModuleTarget;

@ModuleTarget("PaymentModule")
public class PaymentModule implements Module {

    @Override
    public void onPreInit(Context context) {

    }

    @Override
    public void onAsyncInit() {

    }

    @Override
    public void onInitFinish() {

    }

    @Override
    public void onDestroy() {

    }

	@Override
	public void onGameIdChange(String oldGameId, String newGameId) {
		
	}

	@Override
	public void onIGGIdChange(String oldIggId, String newIggId) {
		
	}
}
