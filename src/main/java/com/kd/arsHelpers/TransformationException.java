package com.kd.arsHelpers;

import com.bmc.arsys.api.ARException;

/**
 * Thrown when a SimpleEntry and a server entry cannot be converted into each other, for example
 * for a field that is not on the form or a selection name that the field does not offer.
 */
public class TransformationException extends ARException {

    /**
     * Extends ARException, so any catch of ARException also catches this.
     */
    public TransformationException(String message) {
        super(message);
    }
}
