// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

import java.util.GregorianCalendar;

public class DateInfo {
    private final GregorianCalendar date;

    DateInfo(GregorianCalendar date) {
        this.date = date;
    }

    public GregorianCalendar GetDate() {
        return (GregorianCalendar) date.clone();
    }
}
