/*
 * One-method contract through which every PGS process is started.
 */
package com.garbelix.sdk.account.pgs.process;

public interface IGPCPGSProcess {

    void invoke();

}
