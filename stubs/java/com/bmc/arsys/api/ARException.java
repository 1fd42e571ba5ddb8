// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

public class ARException extends Exception {
    public ARException(String message) {
        super(message);
    }
}
