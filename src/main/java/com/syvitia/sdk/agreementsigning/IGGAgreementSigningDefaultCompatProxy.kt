package com.syvitia.sdk.agreementsigning

import com.syvitia.sdk.IGGConfigurationManager
import com.syvitia.sdk.account.IGGSessionManager

/**
 * 用户协议签署的兼容代理（默认实现）。
 * User agreement signing compatibility proxy (default implementation).
 */

class IGGAgreementSigningDefaultCompatProxy : IGGAgreementSigningCompatProxy {

    /**
     * 获取密钥
     * Gets key
     */

    override fun getSecretKey(): String? {
        // Read from the shared configuration on every call, so configuration changes show up
        // without recreating the proxy.
        return IGGConfigurationManager.sharedInstance().configuration().secretKey
    }

    /**
     * 获取游戏ID
     * Get game ID
     */

    override fun getGameId(): String {
        return IGGConfigurationManager.sharedInstance().configuration().gameId
    }

    /**
     * 获取ACCESSKEY
     * Get the ACCESSKEY
     */

    override fun getAccessKey(): String? {
        // Null when there is no current session; the access key is passed on as null in that case.
        return IGGSessionManager.sharedInstance().currentSession()?.getAccesskey()
    }

    /**
     * 获取IGGID
     * Get IGGID
     */

    override fun getIGGID(): String? {
        // Null without a session, which makes the timestamp key end in "null".
        return IGGSessionManager.sharedInstance().currentSession()?.getIGGId()
    }

}
