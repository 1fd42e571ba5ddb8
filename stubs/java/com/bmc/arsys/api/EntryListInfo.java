// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

public class EntryListInfo {
    private final String entryId;

    EntryListInfo(String entryId) {
        this.entryId = entryId;
    }

    public String getEntryID() {
        return entryId;
    }
}
