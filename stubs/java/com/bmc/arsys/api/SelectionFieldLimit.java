// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

import java.util.List;

public class SelectionFieldLimit extends FieldLimit {
    private final List<EnumItem> values;

    SelectionFieldLimit(List<EnumItem> values) {
        super(6);
        this.values = values;
    }

    public List<EnumItem> getValues() {
        return values;
    }
}
