// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

import java.util.Date;

/** A point in time, in seconds since the epoch. */
public class Timestamp {
    private final long value;

    public Timestamp() {
        this(new Date());
    }

    public Timestamp(Date date) {
        this(date.getTime() / 1000);
    }

    Timestamp(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
