// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

public class AttachmentValue {
    private final String name;

    AttachmentValue(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
