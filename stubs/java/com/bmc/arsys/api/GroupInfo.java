// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

import java.util.List;

public class GroupInfo {
    private final int id;
    private final List<String> names;

    GroupInfo(int id, List<String> names) {
        this.id = id;
        this.names = names;
    }

    public int getId() {
        return id;
    }

    /** The first of the group's names. */
    public String getName() {
        return names.get(0);
    }

    public List<String> getGroupNames() {
        return names;
    }
}
