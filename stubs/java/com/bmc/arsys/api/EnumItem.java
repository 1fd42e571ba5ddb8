// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

public class EnumItem {
    private final int number;
    private final String name;

    EnumItem(int number, String name) {
        this.number = number;
        this.name = name;
    }

    public int getEnumItemNumber() {
        return number;
    }

    public String getEnumItemName() {
        return name;
    }
}
