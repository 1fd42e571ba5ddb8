// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

import java.util.ArrayList;

/** The items of a diary field; text set with setAppendedText is added as a new item on save. */
public class DiaryListValue extends ArrayList<DiaryItem> {
    private String appendedText;

    public DiaryListValue() {
    }

    public void setAppendedText(String appendedText) {
        this.appendedText = appendedText;
    }

    String getAppendedText() {
        return appendedText;
    }
}
