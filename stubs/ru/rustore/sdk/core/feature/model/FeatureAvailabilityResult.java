/*
 * Stand-in for FeatureAvailabilityResult of the RuStore SDK (ru.rustore.sdk, served from RuStore's own repository, not Maven Central): whether
 * payments are available, and why not.
 */
package ru.rustore.sdk.core.feature.model;

public abstract class FeatureAvailabilityResult {

    public static final class Available extends FeatureAvailabilityResult {
    }

    public static final class Unavailable extends FeatureAvailabilityResult {
        private final Throwable mCause;

        public Unavailable(Throwable cause) {
            mCause = cause;
        }

        public Throwable getCause() {
            return mCause;
        }
    }
}
