// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

/** The limits of a field; every field has one, whatever its data type. */
public class FieldLimit {
    private final int dataType;

    FieldLimit(int dataType) {
        this.dataType = dataType;
    }

    public int getDataType() {
        return dataType;
    }
}
