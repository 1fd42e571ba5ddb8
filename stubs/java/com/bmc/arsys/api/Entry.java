// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

import java.util.TreeMap;

/** An entry: its id and a Value per field id. */
public class Entry extends TreeMap<Integer, Value> {
    private String entryId;

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }
}
