package com.syvitia.sdk.account.transfer;

/**
 * Source of the IGG id and access key of the player taking part in a transfer.
 */
public interface IGGAccountTransferCompatProxy {

    /**
     * Both values must describe the same account, the player taking part in the transfer.
     */
    String getIGGId();

    String getAccessKey();
}
