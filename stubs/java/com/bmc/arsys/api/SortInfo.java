// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

public class SortInfo {
    final int fieldId;
    final int order;

    /** order: 1 ascending, 2 descending. */
    public SortInfo(int fieldId, int order) {
        this.fieldId = fieldId;
        this.order = order;
    }
}
