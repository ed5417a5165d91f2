/*
 * Default IGG ID source for IGGRepayment, read from the current session of the shared session
 * manager.
 */
package com.syvitia.sdk.payment;

import com.syvitia.sdk.account.IGGSessionManager;

public class IGGRepaymentDefaultCompatProxy implements IGGRepaymentCompatProxy {


    @Override
    public String getIGGID() {
        return IGGSessionManager.sharedInstance().currentSession().getIGGId();
    }
}
