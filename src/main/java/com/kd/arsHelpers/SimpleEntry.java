package com.kd.arsHelpers;

import com.bmc.arsys.api.Value;

import java.util.Hashtable;

/**
 * This class implements an entry that has no additional requirements beyond storing 
 * an entryId, schemaName and the data items.
 */
public class SimpleEntry {

    private String entryId;
    private Hashtable entryItems;
    private String formName;

    public SimpleEntry() {
    }

    public SimpleEntry(String entryId) {
    	// formName stays null, and the item table is created lazily on first access.
    	this.setEntryId(entryId);
    }

    public SimpleEntry(String formName, String entryId) {
    	this(formName, entryId, new Hashtable());
    }
    public SimpleEntry(String formName, String entryId, Hashtable simpleEntryItems) {
    	this.setFormName(formName);
    	this.setEntryId(entryId);
    	this.setEntryItems(simpleEntryItems);
    }

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    /**
     * Get the data items for this entry. 
     */
    public Hashtable getEntryItems() {
        // This is created on demand so callers never receive null.
        if (entryItems == null) {
            entryItems = new Hashtable();
        }
        return entryItems;
    }

    public void setEntryItems(Hashtable entryItems) {
        this.entryItems = entryItems;
    }

    /**
     * Sets the name of the form this entry belongs to.
     * @param formName the form name to use
     */
    public void setFormName(String formName) {
        this.formName = formName;
    }

    /**
     * @return The form name
     */
    public String getFormName() {
        return this.formName;
    }

    
    @Deprecated
    public String getSchemaName() {
    	return getFormName();
    }
    @Deprecated
    public void setSchemaName(String schemaName) {
    	setFormName(schemaName);
    }

    /**
     * Retrieve the field value for fieldID out of the simpleEntry..
     */
    public Value getEntryFieldValueObject(String fieldID) {
        // Reading an unknown field adds an empty item for it, so this getter changes the item
        // table.
        SimpleEntryItems sei = (SimpleEntryItems) getEntryItems().get(fieldID);
        if (sei == null) {
        	sei = new SimpleEntryItems(fieldID);
        	getEntryItems().put(fieldID, sei);
        }
        return sei.getValue();
    }
    
    /**
     * Retrieve the field value for fieldID out of the simpleEntry..
     */
    public String getEntryFieldValue(String fieldID) {
        SimpleEntryItems sei = (SimpleEntryItems) getEntryItems().get(fieldID);
        // Returns "" for an unknown field or a null value, and does not add an item.
        if (sei == null || sei.getValue()== null) return "";
        return sei.toString();
    }
    
    /**
     * Retrieve the field type for fieldID out of the simpleEntry..
     */
    public String getEntryFieldType(String fieldID) {
        SimpleEntryItems sei = (SimpleEntryItems) getEntryItems().get(fieldID);
        // An unknown field gives "" without adding an item.
        if (sei == null) return "";
        return sei.getFieldType();
    }

    /**
     * Assign a data item to the fieldID.
     */
    public void setEntryFieldValue(String fieldID, Value value) {
        Hashtable eItems = getEntryItems();
        SimpleEntryItems sei;
        if (eItems.containsKey(fieldID)) {
            sei = (SimpleEntryItems) eItems.get(fieldID);
        } else {
            sei = new SimpleEntryItems(fieldID);
        }
        sei.setValue(value);

        eItems.put(fieldID, sei);
        setEntryItems(eItems);
    }
    
    /**
     * Assign a data item to the fieldID.
     */
    public void setEntryFieldValue(String fieldID, String value) {
        Hashtable eItems = getEntryItems();
        SimpleEntryItems sei;
        if (eItems.containsKey(fieldID)) {
            sei = (SimpleEntryItems) eItems.get(fieldID);
        } else {
            sei = new SimpleEntryItems(fieldID);
        }

        sei.setValue(value);
        eItems.put(fieldID, sei);
        setEntryItems(eItems);
        // Setting field "1" through this String overload also updates entryId. The Value overload
        // does not.
        if(fieldID.equals("1")){
        	setEntryId(value);
        }
    }  
	
}
