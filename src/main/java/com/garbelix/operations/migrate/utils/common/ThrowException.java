package com.garbelix.operations.migrate.utils.common;

/**
 * A failure a module raises on purpose during init; ModulesManager lets it through instead of
 * logging it.
 */
public class ThrowException extends RuntimeException {

    /**
     * Unchecked, so lifecycle methods can throw it without declaring it.
     */
    public ThrowException(String message) {
        super(message);
    }

    public ThrowException(String message, Throwable cause) {
        super(message, cause);
    }
}
