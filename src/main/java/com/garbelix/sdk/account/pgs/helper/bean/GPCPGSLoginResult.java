/*
 * Plain holder carrying the GPCSession produced by a Play Games login.
 */
package com.garbelix.sdk.account.pgs.helper.bean;

import com.garbelix.sdk.account.GPCSession;

public class GPCPGSLoginResult {
    public GPCSession session;

}
