package com.kd.arsHelpers;

import com.bmc.arsys.api.AttachmentValue;
import com.bmc.arsys.api.DataType;
import com.bmc.arsys.api.Value;

/**
 * One field's item of a SimpleEntry: the field id, the name of its data type and its value.
 */
public class SimpleEntryItems {

    private String fieldID;
    private String fieldType;
    private Value value;

    public SimpleEntryItems() {
    }

    /**
     * Type and value stay null until set.
     */
    public SimpleEntryItems(String fieldID) {
        this.setFieldID(fieldID);
    }

    public String getFieldID() {
        return fieldID;
    }

    public void setFieldID(String fieldID) {
        this.fieldID = fieldID;
    }

    /**
     * The data type name, as given by Utils.decodeDataType.
     */
    public String getFieldType() {
        return fieldType;
    }

    public void setFieldType(String fieldType) {
        this.fieldType = fieldType;
    }

    public Value getValue() {
        return value;
    }

    public void setValue(Value value) {
        this.value = value;
    }

    /**
     * Stores the text as a character value; a null text leaves no value.
     */
    public void setValue(String value) {
        this.value = value == null ? null : new Value(value, DataType.CHAR);
    }

    /**
     * Returns the attachment this item holds, or null when it holds none.
     */
    public AttachmentValue getAttachmentValue() {
        // Any other kind of value, or none, gives null.
        if (value != null && value.getValue() instanceof AttachmentValue) {
            return (AttachmentValue) value.getValue();
        }
        return null;
    }

    /**
     * The value's text; for an attachment, its name.
     */
    public String toString() {
        // Checked first, so an attachment prints its name, for example change-plan.pdf.
        AttachmentValue attachment = getAttachmentValue();
        if (attachment != null) {
            return attachment.getName();
        }
        // A missing value gives null here, not an empty string.
        return value == null ? null : value.toString();
    }
}
