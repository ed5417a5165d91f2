package com.garbelix.sdk.utils.common;

/**
 * A setup error the game must fix (e.g. a missing library); it is thrown back to the caller of
 * initialize instead of being reported to a listener.
 */
public class GPCThrowException extends RuntimeException {

    /**
     * Unchecked, so callers of initialize need not declare or catch it.
     */
    public GPCThrowException(String message) {
        super(message);
    }

    /**
     * Keeps the underlying failure as the cause.
     */
    public GPCThrowException(String message, Throwable cause) {
        super(message, cause);
    }
}
