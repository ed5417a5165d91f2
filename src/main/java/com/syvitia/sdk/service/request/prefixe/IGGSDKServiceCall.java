/*
 * Builds the prefix-failover service call from the module context and the game id and secret key
 * read from the shared configuration.
 */
package com.syvitia.sdk.service.request.prefixe;

import com.syvitia.sdk.IGGConfigurationManager;
import com.syvitia.sdk.utils.modules.ModulesManager;

@Deprecated
public class IGGSDKServiceCall
    extends IGGServiceCallImpl {

  public IGGSDKServiceCall() {

    super(ModulesManager.getContext(),
        IGGConfigurationManager.sharedInstance().configuration().getGameId(),
        IGGConfigurationManager.sharedInstance().configuration().getSecretKey());
  }
}
