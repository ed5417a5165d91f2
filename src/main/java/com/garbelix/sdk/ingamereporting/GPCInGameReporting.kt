/*
 * Sends an in-game rule-violation report through a ComplaintReporter built for each call, using
 * the game id and user id from a replaceable compat proxy and the character name and server id
 * from the shared configuration's game delegate. setCompatProxy changes which proxy later reports
 * read from.
 */
package com.garbelix.sdk.ingamereporting

import com.garbelix.sdk.GPCConfigurationManager
import com.garbelix.sdk.ingamereporting.bean.GPCRuleViolation
import com.garbelix.sdk.ingamereporting.listener.GPCInGameReportingListener
import com.garbelix.sdk.misc.ComplaintReporter

/**
 * 游戏内举报的类。处理举报兼容逻辑，并封装 [GPCInGameReportingCompatProxy] 和 [ComplaintReporter]，向业务层提供游戏内举报能力。
 *
 * @property compatProxy 举报兼容性代理，默认是默认兼容实现类：[GPCInGameReportingDefaultCompatProxy]
 */
class GPCInGameReporting {
    private var compatProxy: GPCInGameReportingCompatProxy = GPCInGameReportingDefaultCompatProxy()

    /**
     * 上报玩家内容违规
     *
     * @param violation 违规游戏内实时举报的举报信息
     * @param listener 此方法的回调监听
     */
    fun report(violation: GPCRuleViolation, listener: GPCInGameReportingListener) {
        // Reading the field once means one report uses a single proxy even if setCompatProxy runs
        // partway through.
        val compatProxy = compatProxy
        // The `!!` throws NullPointerException when the proxy has no game id, and the same applies
        // to userId below.
        val complaintReporter = ComplaintReporter(compatProxy.gameId!!)
        val gameInfo = GPCConfigurationManager.sharedInstance().configuration().gameDelegate.serverInfo
        complaintReporter.report(
                compatProxy.userId!!,
                GPCConfigurationManager.sharedInstance().configuration().gameDelegate.character.charName,
                gameInfo.serverId, violation, listener)
    }

    fun setCompatProxy(proxy: GPCInGameReportingCompatProxy) {
        compatProxy = proxy
    }

}
