// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

/** Which form properties to retrieve; ignored: the stand-in always returns them all. */
public class FormCriteria {
    public static final int SCHEMA_TYPE = 1 << 1;
    public static final int CHANGE_DIARY = 1 << 5;

    public FormCriteria() {
    }

    public void setRetrieveAll(boolean retrieveAll) {
    }

    public void setPropertiesToRetrieve(int propertiesToRetrieve) {
    }
}
