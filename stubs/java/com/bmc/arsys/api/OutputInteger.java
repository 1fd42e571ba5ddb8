// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

public class OutputInteger {
    private int value;

    public OutputInteger() {
    }

    void setValue(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }
}
