/*
 * Sends a rule-violation report: report reads credentials and the user id through the swappable
 * compat proxy, builds a new gateway service on every call, and adds the nickname from the
 * configured game delegate's character.
 */
package com.syvitia.sdk.ingamereporting

import com.syvitia.sdk.IGGConfigurationManager
import com.syvitia.sdk.ingamereporting.bean.IGGRuleViolation
import com.syvitia.sdk.ingamereporting.listener.IGGInGameReportingListener
import com.syvitia.sdk.ingamereporting.service.IGGInGameReportingServiceAGImpl

class IGGInGameReporting {

    private var compatProxy: IGGInGameReportingCompatProxy = IGGInGameReportingDefaultCompatProxy()

    fun setCompatProxy(proxy: IGGInGameReportingCompatProxy) {
        compatProxy = proxy
    }

    fun report(violation: IGGRuleViolation, listener: IGGInGameReportingListener) {
        // A null from the proxy throws here, before any request is made, and the listener is never
        // called.
        val gameId = compatProxy.gameId!!
        val secretKey = compatProxy.secretKey!!
        val service = IGGInGameReportingServiceAGImpl(gameId, secretKey)
        val iggId = compatProxy.IGGID!!
        val character = IGGConfigurationManager.sharedInstance().configuration().gameDelegate.character
        val nickname = character.charName
        service.report(iggId, nickname, violation, listener)
    }

}
