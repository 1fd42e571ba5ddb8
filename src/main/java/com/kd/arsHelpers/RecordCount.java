package com.kd.arsHelpers;

/**
 * Receives the number of entries that matched a query, before paging.
 */
public class RecordCount {

    /**
     * Stays 0 until a list call sets it.
     */
    private int value = 0;

    public int getValue() {
        return value;
    }

    public void setValue(int value) {
        this.value = value;
    }
}
