// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

/** A field to list; ignored: the stand-in lists entry ids only. */
public class EntryListFieldInfo {
    public EntryListFieldInfo(int fieldId) {
    }
}
