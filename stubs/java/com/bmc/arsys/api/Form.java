// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;

/** A form; the stand-in server also keeps the form's fields and entries here. */
public class Form {
    private final int formType;
    private final Timestamp lastUpdateTime = new Timestamp();
    final Map<Integer, Field> fields = new LinkedHashMap<>();
    final TreeMap<String, Entry> entries = new TreeMap<>();

    Form(int formType) {
        this.formType = formType;
    }

    public int getFormType() {
        return formType;
    }

    public Timestamp getLastUpdateTime() {
        return lastUpdateTime;
    }
}
