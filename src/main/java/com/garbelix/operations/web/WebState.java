package com.garbelix.operations.web;

/**
 * Load state of a web panel: the spinner, the page or the error view is shown.
 */
public enum WebState {
    /**
     * Exactly one state holds at a time, so exactly one view shows.
     */
    LOADING,
    SUCCESS,
    ERROR
}
