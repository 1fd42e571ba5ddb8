// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

/** Which form properties to retrieve; the stand-in honours SCHEMA_TYPE (the form type) alone. */
public class FormCriteria {
    public static final int SCHEMA_TYPE = 1 << 1;
    public static final int CHANGE_DIARY = 1 << 5;

    private int propertiesToRetrieve = ~0;

    public FormCriteria() {
    }

    public void setRetrieveAll(boolean retrieveAll) {
        if (retrieveAll) {
            propertiesToRetrieve = ~0;
        }
    }

    public void setPropertiesToRetrieve(int propertiesToRetrieve) {
        this.propertiesToRetrieve = propertiesToRetrieve;
    }

    boolean retrieves(int property) {
        return (propertiesToRetrieve & property) != 0;
    }
}
