/*
 * Stand-in for the BuildConfig of the RuStore SDK (ru.rustore.sdk, served from RuStore's own repository, not Maven Central)
 * billing client: the version of the library this stand-in follows.
 */
package ru.rustore.sdk.billingclient;

public final class BuildConfig {
    public static final String VERSION_NAME = "6.1.0";
}
