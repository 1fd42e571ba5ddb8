// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

public class DiaryItem {
    private final Timestamp timestamp;
    private final String user;
    private final String text;

    DiaryItem(Timestamp timestamp, String user, String text) {
        this.timestamp = timestamp;
        this.user = user;
        this.text = text;
    }

    public Timestamp getTimestamp() {
        return timestamp;
    }

    public String getUser() {
        return user;
    }

    public String getText() {
        return text;
    }
}
