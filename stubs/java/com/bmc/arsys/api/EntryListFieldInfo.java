// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

public class EntryListFieldInfo {
    private final int fieldId;

    public EntryListFieldInfo(int fieldId) {
        this.fieldId = fieldId;
    }
}
