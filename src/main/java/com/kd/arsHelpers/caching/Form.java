package com.kd.arsHelpers.caching;

import com.bmc.arsys.api.CharacterFieldLimit;
import com.bmc.arsys.api.DataType;
import com.bmc.arsys.api.Field;
import com.bmc.arsys.api.FieldLimit;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Holds one form's name, its fields keyed by field ID as a decimal string, and its form type.
 */
public class Form {
    private String name;
    private Map<String, Field> fieldMap;
    private int formType;

    /**
     * Form
     *
     * @param name
     * @param fieldMap
     * @param formType
     */
    public Form(String name, Map<String, Field> fieldMap, int formType) {
        this.name = name;
        // Keeps the caller's map reference as given.
        this.fieldMap = fieldMap;
        this.formType = formType;
    }

    /**
     * Returns the specified field, identified by the specified fieldId.
     *
     * @param fieldId
     * @return
     */
    public Field getField(String fieldId) {
        return fieldMap.get(fieldId);
    }

    /**
     * @return the fieldMap
     */
    public Map<String, Field> getFieldMap() {
        // Returns the stored map itself, so changes to it change this Form.
        return fieldMap;
    }

    /**
     * @return the formType
     */
    public int getFormType() {
        return formType;
    }

    /**
     * Returns the maximum length of a character field, 0 for other data types,
     * or null if the field is not on this form.
     *
     * @param fieldId
     * @return
     */
    public Integer getFieldLimit(String fieldId) {
        Integer limit = null;
        if (fieldMap.containsKey(fieldId)) {
            FieldLimit fLimitInfo = fieldMap.get(fieldId).getFieldLimit();
            // Only CHAR fields are cast to CharacterFieldLimit. Every other type reports 0, so
            // callers can tell "no character limit" (0) apart from "not on this form" (null).
            if (fLimitInfo.getDataType() == DataType.CHAR.toInt()) {
                CharacterFieldLimit limitInfo = (CharacterFieldLimit) fLimitInfo;
                limit = limitInfo.getMaxLength();
            } else {
                limit = 0;
            }
        }
        return limit;
    }

    /**
     * Returns the field IDs as an array of strings.
     *
     * @return
     */
    public String[] getFieldIds() {
        Field[] fields = getFields();
        // IDs follow the map's value order, so index i here matches index i of getFields().
        String[] fieldIds = new String[fields.length];
        for (int i = 0; i < fields.length; i++) {
            fieldIds[i] = String.valueOf(fields[i].getFieldID());
        }
        return fieldIds;
    }

    /**
     * Returns the fields as an array.
     *
     * @return
     */
    public Field[] getFields() {
        return fieldMap.values().toArray(new Field[0]);
    }

    /**
     * Returns the fields as a list.
     *
     * @return
     */
    public List<Field> getFieldsList() {
        // Returns a new list; adding or removing entries leaves the form's map unchanged.
        return new ArrayList<>(fieldMap.values());
    }

    /**
     * getName
     *
     * @return
     */
    public String getName() {
        return name;
    }
}
