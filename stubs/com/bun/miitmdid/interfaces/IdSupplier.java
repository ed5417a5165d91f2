/*
 * Stand-in for the MSA OAID SDK's IdSupplier (com.bun.miitmdid; not Maven Central): the ids
 * that the phone maker's service supplies. Only the member this project calls.
 */
package com.bun.miitmdid.interfaces;

public interface IdSupplier {
    String getOAID();
}
