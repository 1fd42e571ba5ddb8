// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

public class Field {
    private final int fieldId;
    final String name;
    private final int dataType;
    private final int fieldOption;
    private final FieldLimit fieldLimit;

    Field(int fieldId, String name, int dataType, int fieldOption, FieldLimit fieldLimit) {
        this.fieldId = fieldId;
        this.name = name;
        this.dataType = dataType;
        this.fieldOption = fieldOption;
        this.fieldLimit = fieldLimit;
    }

    public int getFieldID() {
        return fieldId;
    }

    public int getDataType() {
        return dataType;
    }

    public FieldLimit getFieldLimit() {
        return fieldLimit;
    }

    public int getFieldOption() {
        return fieldOption;
    }
}
