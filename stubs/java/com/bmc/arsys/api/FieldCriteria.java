// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

/** Which field properties to retrieve; ignored: the stand-in always returns them all. */
public class FieldCriteria {
    public static final int HELP_TEXT = 1 << 4;
    public static final int CHANGE_DIARY = 1 << 5;

    public FieldCriteria() {
    }

    public void setPropertiesToRetrieve(int propertiesToRetrieve) {
    }
}
