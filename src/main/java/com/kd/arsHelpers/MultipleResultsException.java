package com.kd.arsHelpers;

/**
 * Thrown when a qualification that is expected to match a single entry matches more than one.
 */
public class MultipleResultsException extends Exception {

    /**
     * Zero matches give null rather than this exception.
     */
    public MultipleResultsException(String message) {
        super(message);
    }
}
