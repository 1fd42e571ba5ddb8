// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

/** Ids of the core fields, as the decimal strings that entries are keyed by. */
public class CoreFieldId {
    public static final String StatusHistory = "15";
}
