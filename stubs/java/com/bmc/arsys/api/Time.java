// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

/** A time of day, in seconds since midnight. */
public class Time {
    private final long value;

    Time(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
