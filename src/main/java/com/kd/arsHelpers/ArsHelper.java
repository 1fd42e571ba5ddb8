/*
 * Converts records of one AR System form between the server API's `Entry` objects and the
 * `SimpleEntry`/`SimpleEntryItems` types, whose values are mostly strings. Field metadata is
 * looked up first in a `FormCache` (the instance's local cache, else the static global one), and
 * otherwise in two static maps keyed by form name that `buildFieldInfo` fills from the server on
 * first need. Reads parse a qualification on the server and list the matching entry ids. Each
 * entry is then fetched with the current field-id list and turned into a `SimpleEntry`. Writes go
 * the other way, and `saveEntry` creates or updates depending on whether the entry id is
 * non-empty.
 */
package com.kd.arsHelpers;

import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.CoreFieldId;
import com.bmc.arsys.api.CurrencyValue;
import com.bmc.arsys.api.DataType;
import com.bmc.arsys.api.DateInfo;
import com.bmc.arsys.api.DiaryListValue;
import com.bmc.arsys.api.Entry;
import com.bmc.arsys.api.EntryListFieldInfo;
import com.bmc.arsys.api.EntryListInfo;
import com.bmc.arsys.api.EnumItem;
import com.bmc.arsys.api.Field;
import com.bmc.arsys.api.FieldCriteria;
import com.bmc.arsys.api.Keyword;
import com.bmc.arsys.api.QualifierInfo;
import com.bmc.arsys.api.SelectionFieldLimit;
import com.bmc.arsys.api.SortInfo;
import com.bmc.arsys.api.Time;
import com.bmc.arsys.api.Timestamp;
import com.bmc.arsys.api.Value;
import com.kd.arsHelpers.caching.Form;
import com.kd.arsHelpers.caching.FormCache;
import com.kd.arsHelpers.utils.Utils;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.GregorianCalendar;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

/**
 * Each instance is bound to one form name and one `HelperContext`. The date format, record limit
 * and status-history switch are per instance, while the field metadata maps and `globalCache` are
 * shared by every instance in the JVM.
 */
public class ArsHelper {

    /**
     * Shared by all instances, but `getCache` only consults it when an instance has no
     * `localCache`.
     */
    public static FormCache globalCache = null;
    /**
     * Takes precedence over `globalCache` for this instance only.
     */
    public FormCache localCache = null;

    private static final Logger logger = Logger.getLogger("com.kd.kineticSurvey");
    /**
     * The pattern `TIME` fields are rendered with when read and parsed with when written, unless
     * `setSimpleDateFormat` replaces it.
     */
    public static final String DEFAULT_SIMPLE_DATE_FORMAT = "MM/dd/yyyy HH:mm:ss";

    /**
     * Maps a form name to a `Field[]` in the order the server returned the fields. A later
     * `buildFieldInfo` for the same form replaces the array.
     */
    private static Map schemaFieldList = new ConcurrentHashMap();
    /**
     * Maps a form name to a `Hashtable` from the field id as a decimal string to its `Field`,
     * filled alongside `schemaFieldList`.
     */
    private static Map schemaFieldMap = new ConcurrentHashMap();

    private String formName = null;

    private String simpleDateFormat = DEFAULT_SIMPLE_DATE_FORMAT;
    private HelperContext helperContext;
    private boolean includeStatusHistory = false;
    /**
     * Passed unchanged to `getListEntry` as its maximum-entries argument by `doGetEntries`.
     */
    private int maxRecords = 0;
    /**
     * Sort direction applied by the two shorter `doGetSimpleEntryList` overloads, and by
     * `buildSortInfo` to every sort field after the first.
     */
    private int defaultOrder = 1;

    /**
     * None of the constructors contacts the server; field metadata is loaded lazily on the first
     * lookup.
     */
    public ArsHelper(HelperContext helperContext, String formName) throws ARException {
        this.helperContext = helperContext;
        this.formName = formName;
    }

    /**
     * Builds its own `HelperContext` from credentials instead of sharing one supplied by the
     * caller.
     */
    public ArsHelper(String user, String pwd, String serverName, String formName) throws ARException {
        helperContext = new HelperContext(user, pwd, serverName, 0, 0);
        this.formName = formName;
    }

    /**
     * Wraps an existing server session in a new `HelperContext`.
     */
    public ArsHelper(ARServerUser context, String formName) throws ARException {
        helperContext = new HelperContext(context);
        this.formName = formName;
    }

    //build the schema field info: a hashtable with field id as key, and a field array
    public void buildFieldInfo() throws ARException {
        // fetch all fields for this object and place into an hashtable
        FieldCriteria criteria = new FieldCriteria();
        // Asks for every field property except the change diary and help text.
        criteria.setPropertiesToRetrieve(~FieldCriteria.CHANGE_DIARY & ~FieldCriteria.HELP_TEXT);
        // One server round trip returns the field objects for the current form name. Any
        // `ARException` propagates to the caller of the lookup that triggered the build.
        List<Field> fields = helperContext.getContext().getListFieldObjects(formName, 1, 0, criteria);

        //the ArsField map, with field id as key
        Hashtable fieldMap = new Hashtable();

        // The array keeps the server order, while the map below keys each field by its id as text;
        // for example, id 8 is stored under "8". That is the form the transform methods look
        // fields up by.
        Field[] fieldList = new Field[fields.size()];
        for (int i = 0; i < fields.size(); i++) {
            Field field = fields.get(i);
            fieldMap.put(String.valueOf(field.getFieldID()), field);
            fieldList[i] = field;
        }

        // Both maps are keyed by `getFormName()` at build time, so after `setFormName` the new
        // form gets its own entries on its next lookup.
        schemaFieldMap.put(getFormName(), fieldMap);
        schemaFieldList.put(getFormName(), fieldList);
    }

    // get field hash for this schema
    private Map<String,Field> getFieldHash() throws ARException {
        Map<String,Field> result = null;

        FormCache formCache = getCache();
        if (formCache != null) {
            Form form = formCache.getForm(formName);
            if (form != null) {
                result = form.getFieldMap();
            }
        }

        if (result == null) {
            result = (Hashtable)schemaFieldMap.get(getFormName());
            if (result == null) {
                buildFieldInfo();
                result = (Hashtable)schemaFieldMap.get(getFormName());
            }
        }
        return result;
    }

    // get field list for this schema
    public Field[] getFieldList() throws Exception {
        ArrayList<Field> results = null;

        FormCache formCache = getCache();
        if (formCache != null) {
            Form form = formCache.getForm(formName);
            if (form != null) {
                results = new ArrayList<Field>();
                Collection<Field> fields = form.getFieldMap().values();
                for (Field field: fields) {
                    // `CoreFieldId.StatusHistory` is compared as a string, so the numeric field id
                    // is converted first.
                    if (!includeStatusHistory && CoreFieldId.StatusHistory.equals(String.valueOf(field.getFieldID()))) {
                        continue;
                    }
                    results.add(field);
                }
            }
        }

        // `results` stays null only when no cached form exists; an empty cached map still yields
        // an empty list rather than falling through.
        if (results == null) {
            // if fields have not been loaded for this schema then do so
            Field[] fields = (Field[]) schemaFieldList.get(getFormName());
            // The static list is built from the server on the first use of this form name.
            if (fields == null) {
                buildFieldInfo();
                fields = (Field[]) schemaFieldList.get(getFormName());
            }

            results = new ArrayList<Field>();
            for (Field field: fields) {
                if (!includeStatusHistory && CoreFieldId.StatusHistory.equals(String.valueOf(field.getFieldID()))) {
                    continue;
                }
                results.add(field);
            }
        }

        return results.toArray(new Field[0]);
    }

    public HelperContext getHelperContext() {
        return helperContext;
    }

    public void setHelperContext(HelperContext hc) {
        helperContext = hc;
    }

    /**
     * Parses the qualification text against this form on the server, fetches the matching entries
     * sorted by the given field ids, and converts them. Returns null rather than an empty list
     * when nothing matches.
     */
    public List doGetSimpleEntryList(String qualifier, String[] sortByFields, int order) throws Exception {
        setTimezoneOffset(getHelperContext().getTimezoneOffset());
        Entry[] entries = null;

        try {
            // Failures are printed to stderr and rethrown, so a bad qualifier or server error
            // reaches the caller.
            entries = doGetEntries(buildQualifier(qualifier), sortByFields, order);
        } catch (ARException are) {
            are.printStackTrace(System.err);
            throw are;
        } catch (Exception e) {
            e.printStackTrace(System.err);
            throw e;
        }

        // A null here means no matching entries.
        if (entries != null) {
            return transformToSimpleEntries(entries);
        }

        return null;
    }

    /**
     * Uses `defaultOrder` as the direction for the first sort field.
     */
    public List doGetSimpleEntryList(String qualifier, String[] sortByFields) throws Exception {
        return doGetSimpleEntryList(qualifier, sortByFields, defaultOrder);
    }

    /**
     * A null sort list leaves the ordering to the server.
     */
    public List doGetSimpleEntryList(String qualifier) throws Exception {
        return doGetSimpleEntryList(qualifier, null);
    }

    /**
     * Fetches a single entry by id with the same field-id list used for searches, so status
     * history is left out unless enabled. Returns null if the server gives back no entry.
     */
    public SimpleEntry doGetSimpleEntry(String entryID) throws Exception {
        SimpleEntry result = null;

        ARServerUser user = helperContext.getContext();
        if (logger.isTraceEnabled()) {
            if (helperContext.isImpersonating()) {
                logger.trace("ArsHelper#doGetSimpleEntry: retrieve entry [" + entryID + "] from [" + getFormName()
                          + "] as user [" + user.getUser() + "] impersonating [" + helperContext.getImpersonatedUser() + "]");
            } else {
                logger.trace("ArsHelper#doGetSimpleEntry: retrieve entry [" + entryID + "] from [" + getFormName()
                          + "] as user [" + user.getUser() + "]");
            }
        }
        // Built from `getFieldList`, which may trigger a metadata load from the server.
        int[] fieldIds = buildFieldIdArray();
        Entry entry = user.getEntry(getFormName(), entryID, fieldIds);
        if (entry != null) {
            result = transformToSimpleEntry(entry);
        }
        return result;
    }

    /**
     * Always returns true when it returns at all; every failure surfaces as an exception.
     */
    public boolean doSetSimpleEntry(SimpleEntry entry) throws Exception {
        // Field metadata for the conversion comes from this helper's form, while the save below
        // targets the form named in the `SimpleEntry` itself.
        Entry arsEntry = transformToArsEntry(entry, getContext());
        saveEntry(arsEntry, entry.getFormName());

        return true;
    }

    /**
     * Returns the new id on create, or the id the entry already had on update.
     */
    public String doSetSimpleEntry(SimpleEntry entry, boolean returnEntryID) throws Exception {
        Entry arsEntry = transformToArsEntry(entry, getContext());

        return saveEntry(arsEntry, entry.getFormName());
    }

    /**
     * Create or update the given entry on the given form.
     */
    private String saveEntry(Entry arsEntry, String formName) throws Exception {
        // A null or empty entry id means create; any other value means update of that id.
        String entryID = arsEntry.getEntryId();
        if (entryID != null && entryID.length() != 0) {
            return updateEntry(arsEntry, formName);
        } else {
            return createEntry(arsEntry, formName);
        }
    }

    /**
     * Creates the entry and returns the server's new id. When a cached `Form` is available and its
     * type is below 3, an empty id is treated as a silent failure: the create is retried once and
     * then an exception is raised.
     */
    private String createEntry(Entry arsEntry, String formName) throws Exception {
        ARServerUser user = helperContext.getContext();
        if (logger.isTraceEnabled()) {
            if (helperContext.isImpersonating()) {
                logger.trace("ArsHelper#saveEntry: create entry on [" + formName
                          + "] as user [" + user.getUser() + "] impersonating ["
                          + helperContext.getImpersonatedUser() + "]");
            } else {
                logger.trace("ArsHelper#saveEntry: create entry on [" + formName
                          + "] as user [" + user.getUser() + "]");
            }
        }

        // createEntry with the given entry and retrieve the new entry ID
        String entryId = user.createEntry(formName, arsEntry);

        // Without a cache, or with the form missing from it, an empty id is returned to the caller
        // unchecked.
        FormCache formCache = getCache();
        Form form = formCache == null ? null : formCache.getForm(formName);
        if (form != null) {
            // for form types below 3 an entryId is expected to be returned
            if (form.getFormType() < 3 && (entryId == null || entryId.length() == 0)) {
                // no entryId came back and no ARException was thrown,
                // try it one more time to see if we can either get an entryId or an exception
                if (logger.isTraceEnabled()) {
                    logger.trace("ArsHelper#saveEntry: create entry on [" + formName + "] "
                        + "failed to create the record without any error or message from "
                        + "the Remedy API, retry creating the record.");
                }

                // Sends the same `Entry` object a second time, so a create that did succeed the
                // first time without reporting an id could yield two records.
                entryId = user.createEntry(formName, arsEntry);

                if (form.getFormType() < 3 && (entryId == null || entryId.length() == 0)) {
                    String exceptionMessage = "ArsHelper#saveEntry: create entry on [" + formName + "] "
                        + "failed a second time to create the record without any error or message from "
                        + "the Remedy API.";
                    if (logger.isTraceEnabled()) {
                        logger.trace(exceptionMessage);
                    }

                    // Raised only after both attempts returned a null or empty id with no
                    // `ARException`.
                    throw new Exception(exceptionMessage);
                }
            }
        }

        return entryId;
    }

    /**
     * Writes the given field values onto the existing entry and returns the id it was given.
     * Server errors propagate as `ARException`.
     */
    private String updateEntry(Entry arsEntry, String formName) throws ARException {
        String entryId = arsEntry.getEntryId();

        ARServerUser user = helperContext.getContext();
        if (logger.isTraceEnabled()) {
            if (helperContext.isImpersonating()) {
                logger.trace("ArsHelper#saveEntry: update entry [" + entryId + "] on [" + formName
                          + "] as user [" + user.getUser() + "] impersonating ["
                          + helperContext.getImpersonatedUser() + "]");
            } else {
                logger.trace("ArsHelper#saveEntry: update entry [" + entryId + "] on [" + formName
                          + "] as user [" + user.getUser() + "]");
            }
        }
        user.setEntry(formName, entryId, arsEntry, new Timestamp(), 0);

        return entryId;
    }

    /**
     * Parsing happens on the server against this helper's form, so an unknown field or bad syntax
     * comes back as an `ARException`.
     */
    private QualifierInfo buildQualifier(String qualifier) throws Exception {
        ARServerUser user = helperContext.getContext();
        return user.parseQualification(getFormName(), qualifier);
    }

    /**
     * Works in two phases: `getListEntry` returns up to `maxRecords` matching entry ids, then each
     * entry is fetched individually, one round trip per match. Entries the server returns as null
     * are logged and skipped, so the result can be shorter than the id list.
     */
    private Entry[] doGetEntries(QualifierInfo qualifier, String[] sortByFields, int order) throws Exception {
        List<SortInfo> sortList = null;
        if (sortByFields != null) {
            // Sorting is only requested when the caller passed sort fields.
            sortList = buildSortInfo(sortByFields, order);
        }
        // Both lists come from `getFieldList`, each call building its own copy.
        List<EntryListFieldInfo> entryListFields = buildEntryListFieldInfo();
        int[] fieldIds = buildFieldIdArray();

        ARServerUser user = helperContext.getContext();
        if (logger.isTraceEnabled()) {
            if (helperContext.isImpersonating()) {
                logger.trace("ArsHelper#doGetEntries: get entries on form [" + getFormName()
                          + "] as user [" + user.getUser() + "] impersonating ["
                          + helperContext.getImpersonatedUser() + "]");
            } else {
                logger.trace("ArsHelper#doGetEntries: get entries on form [" + getFormName()
                          + "] as user [" + user.getUser() + "]");
            }
        }

        // Retrieval starts at the first match (offset 0) and is capped by `getMaxRecords()`.
        List<EntryListInfo> entryInfos = user.getListEntry(
                getFormName(), qualifier, 0, getMaxRecords(), sortList, entryListFields, false, null);
        if (logger.isTraceEnabled()) {
            logger.trace("ArsHelper#doGetEntries: retrieved " + entryInfos.size()
                      + " entry ids as user [" + user.getUser() + "]");
        }

        List<Entry> entryList = new ArrayList<Entry>();
        for (EntryListInfo entryInfo: entryInfos) {
            String entryId = entryInfo.getEntryID();
            if (logger.isTraceEnabled()) {
                logger.trace("ArsHelper#doGetEntries: retrieving entry id " + entryId
                          + " as user [" + user.getUser() + "]");
            }

            Entry entry = user.getEntry(getFormName(), entryId, fieldIds);
            if (entry != null) {
                if (logger.isTraceEnabled()) {
                    logger.trace("ArsHelper#doGetEntries: retrieved the entry for entry id " + entryId
                              + " as user [" + user.getUser() + "]");
                }
                entryList.add(entry);
            } else {
                logger.warn("ArsHelper#doGetEntries: the entry could not be retrieved on form "
                            + getFormName() + " for entry id" + entryId + " as user [" + user.getUser() + "]");
            }
        }
        if (logger.isTraceEnabled()) {
            logger.trace("ArsHelper#doGetEntries: retrieved " + entryList.size() + " entries from form ["
                  + getFormName() + "]");
        }

        Entry[] entries = null;
        // Zero entries gives null instead of an empty array; `doGetSimpleEntryList` relies on that
        // to return null.
        if (entryList.size() > 0) {
            entries = entryList.toArray(new Entry[entryList.size()]);
        }
        return entries;
    }

    /**
     * Maps `getFieldList` to raw field ids, keeping its order and its status-history filtering.
     */
    private int[] buildFieldIdArray() throws Exception {
        Field[] fields = getFieldList();
        int[] fieldIds = new int[fields.length];
        for (int i = 0; i < fields.length; i++) {
            fieldIds[i] = fields[i].getFieldID();
        }

        return fieldIds;
    }

    /**
     * Only the first field gets the requested order; the loop resets `order` to `defaultOrder` for
     * the rest. For example, `["3","1"]` with order 2 gives `SortInfo(3,2)` then `SortInfo(1,1)`.
     * A non-numeric id throws `NumberFormatException`.
     */
    private List<SortInfo> buildSortInfo(String[] sortByFields, int order) {
        List<SortInfo> sortInfos = new ArrayList<SortInfo>();
        for (String fieldId: sortByFields) {
            sortInfos.add(new SortInfo(Integer.valueOf(fieldId).intValue(), order));
            order = defaultOrder;
        }
        return sortInfos;
    }

    /**
     * One `EntryListFieldInfo` per field in `getFieldList`, so the list mirrors the ids fetched
     * per entry.
     */
    private List<EntryListFieldInfo> buildEntryListFieldInfo() throws Exception {
        List<EntryListFieldInfo> entryListFieldInfo = new ArrayList<EntryListFieldInfo>();
        Field[] fields = getFieldList();
        for (Field field: fields) {
            entryListFieldInfo.add(new EntryListFieldInfo(field.getFieldID()));
        }
        return entryListFieldInfo;
    }


    /**
     * convert a AR Entry into a simple entry
     *
     * @param entry the entry to convert
     * @return SimpleEntry
     * @throws ARException if the transformation to a SimpleEntry fails
     */
    public SimpleEntry transformToSimpleEntry(Entry entry) throws ARException {
        // The one-element array always yields a one-element list, so index 0 is present.
        List simpleEntryList = transformToSimpleEntries(new Entry[] {entry});
        return (SimpleEntry)simpleEntryList.get(0);
    }

    /**
     * convert a AR Entry list into a simple entries list
     *
     * @param entries the array list of entries
     * @return the simple entry list, if nothing found, then empty list is returned
     */
    public List transformToSimpleEntries(Entry[] entries) throws ARException {

        // Holds one `SimpleEntry` per input entry, in input order. A null array gives an empty
        // list.
        List simpleEntryList = new Vector();

        //Parse through the entries returned to place them into an arraylist
        if (entries != null) {
            for (Entry entry: entries) {
                SimpleEntry simpleEntry = new SimpleEntry();
                Hashtable simpleEntryItemList = new Hashtable();

                for (Map.Entry<Integer,Value> pair: entry.entrySet()) {

                    // Item keys are the field id as text, matching the keys of the field map.
                    String fieldId = pair.getKey().toString();
                    Value value = pair.getValue();
                    SimpleEntryItems simpleEntryItem = new SimpleEntryItems();

                    // Ignore entry id
                    if ("0".equals(fieldId)) {
                        continue;
                    }

                    // get the field info
                    Field field = getFieldHash().get(fieldId);
                    if (field == null) {
                        throw new TransformationException("Could not retrieve field '" + fieldId + "' on '"
                                + getFormName() + "'.");
                    }

                    DataType dataType = DataType.toDataType(field.getDataType());

                    //Set the field data about this field
                    simpleEntryItem.setFieldID(fieldId);
                    simpleEntryItem.setFieldType(Utils.decodeDataType(dataType.toInt()));

                    String fieldValueString = null;
                    //Set the Field Value based on the field type.
                    if (value.toString() == null) {
                        simpleEntryItem.setValue(fieldValueString);

                    } else if (dataType.equals(DataType.DATE)) {
                        DateInfo di = (DateInfo)value.getValue();
                        GregorianCalendar gCal = di.GetDate();
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");

                        if ( gCal.get(Calendar.ERA) == GregorianCalendar.BC ) {
                             if ( gCal.get(Calendar.YEAR) == 1 ) {
                                  // BCE 1 = CE 0, though the Calendar.YEAR value
                                  // is still 1, "0" will be inserted to the
                                  // field of year
                                  fieldValueString = "0000" + formatter.format(gCal.getTime()).substring(4);
                              } else {
                                  // set the field of year 1 year later cause when
                                  // the Calendar.YEAR field is set to be XX BCE, it
                                  // is actually set to be XX-1 CE, we also want a "-"
                                  // to be added in front of the date
                                  gCal.add(Calendar.YEAR,1);
                                  fieldValueString = "-" + formatter.format(gCal.getTime());
                              }

                        } else {
                             fieldValueString = formatter.format(gCal.getTime());
                        }

                        simpleEntryItem.setValue(fieldValueString);

                    } else if (dataType.equals(DataType.TIME)) {
                        Timestamp timestamp = (Timestamp)value.getValue();
                        // The server timestamp is rendered with this helper's date pattern and the
                        // context's timezone offset.
                        fieldValueString = Utils.decodeTime(String.valueOf(timestamp.getValue()), getSimpleDateFormat(), getHelperContext().getTimezoneOffset());
                        simpleEntryItem.setValue(fieldValueString);

                    } else if (dataType.equals(DataType.TIME_OF_DAY)) {
                        Time time = (Time)value.getValue();
                        // Time-of-day values are seconds since midnight, rendered as `HH:mm:ss`.
                        String secondsSinceMidnight = String.valueOf(time.getValue());
                        fieldValueString = Utils.decodeTime(secondsSinceMidnight, "HH:mm:ss");
                        simpleEntryItem.setValue(fieldValueString);

                    } else if (dataType.equals(DataType.DIARY)) {
                        // The whole diary list is flattened into one string by
                        // `Utils.decodeDiary`.
                        fieldValueString = Utils.decodeDiary((DiaryListValue)value.getValue());
                        simpleEntryItem.setValue(fieldValueString);

                    } else if (dataType.equals(DataType.ENUM)) { // the field is enum so it is displayed as enumName
                        // Stores the selection's name, not its number. A number with no matching
                        // item leaves "", and if two items share a number the last one in the list
                        // wins. Non-numeric stored text would throw `NumberFormatException`.
                        fieldValueString = "";
                        SelectionFieldLimit fieldLimit = (SelectionFieldLimit)field.getFieldLimit();
                        int enumNumber = Integer.parseInt(value.getValue().toString());
                        List<EnumItem> enumItems = fieldLimit.getValues();
                        for (EnumItem enumItem: enumItems) {
                            if (enumItem.getEnumItemNumber() == enumNumber) {
                                fieldValueString = enumItem.getEnumItemName();
                            }
                        }
                        simpleEntryItem.setValue(fieldValueString);

                    } else if (CoreFieldId.StatusHistory.equals(fieldId)) { //special handler for Status History
                        fieldValueString = "";
                        simpleEntryItem.setValue(fieldValueString);

                    } else if (dataType.equals(DataType.CURRENCY)) { //Special handler for currency fields
                        CurrencyValue currencyValue = (CurrencyValue)value.getValue();
                        // Written as value text, a space, then the currency code, for example
                        // "12.50 USD".
                        fieldValueString = currencyValue.getValueString() + " " + currencyValue.getCurrencyCode();
                        simpleEntryItem.setValue(fieldValueString);

                    } else if (dataType.equals(DataType.ATTACHMENT)) { //special handler for attachment field
                        //pass the attachment value through unchanged
                        simpleEntryItem.setValue(value);

                    } else {
                        // The field is a standard type (char, int, etc.)
                        fieldValueString = value.toString();
                        // Any other type uses the value's own text form.
                        simpleEntryItem.setValue(fieldValueString);
                    }

                    //save the item into the hash table based on the fieldid
                    simpleEntryItemList.put(simpleEntryItem.getFieldID(), simpleEntryItem);

                }

                //save the list of simple entry items into the simple entry
                simpleEntry.setEntryItems(simpleEntryItemList);
                // Carrying the entry id over lets a later `doSetSimpleEntry` update this record
                // instead of creating a new one.
                simpleEntry.setEntryId(entry.getEntryId());
                // Records this helper's form name, which `doSetSimpleEntry` later uses as the save
                // target.
                simpleEntry.setFormName(getFormName());

                //add the simple entry to the entry list
                simpleEntryList.add(simpleEntry);
            }
        }

        return simpleEntryList;
    }

    /**
     * Preserves list order; the first item that fails to convert aborts the whole array.
     */
    public Entry[] transformToArsEntryArray(List simpleEntryList, ARServerUser context) throws ARException {
        Entry[] entries = new Entry[simpleEntryList.size()];
        Iterator itr = simpleEntryList.iterator();
        int idx = 0;

        while (itr.hasNext()) {
            SimpleEntry simpleEntry = (SimpleEntry) itr.next();
            entries[idx++] = transformToArsEntry(simpleEntry, context);
        }
        return entries;
    }

    /**
     * Builds an `Entry` from each item whose field id is known on this helper's form, converting
     * text back to typed values. It writes parsed `TIME` values back into the caller's
     * `SimpleEntryItems`. An unknown field triggers one `buildFieldInfo` refresh before a
     * `TransformationException` is thrown.
     */
    public Entry transformToArsEntry(SimpleEntry simpleEntry, ARServerUser context) throws ARException {
        Entry entry = new Entry();

        for (Object o: simpleEntry.getEntryItems().values()) {

            SimpleEntryItems simpleEntryItem = (SimpleEntryItems) o;

            String fieldId = simpleEntryItem.getFieldID();

            // handler for null field ID
            if (simpleEntryItem.getFieldID() == null) {
                // Items without a field id are dropped silently.
                continue;
            }

            // get the field info
            Field field = getFieldHash().get(simpleEntryItem.getFieldID());
            if (field == null) {
                // Reloads the static field maps once, in case the form gained fields since they
                // were built.
                buildFieldInfo();
                field = getFieldHash().get(simpleEntryItem.getFieldID());
            }
            if (field == null) {
                throw new TransformationException("Field [" + simpleEntryItem.getFieldID()
                    + "] does not exist on form [" + simpleEntry.getFormName() + "]");
            }

            // The branches below compare this raw int against `DataType.toInt()` values.
            int dataType = field.getDataType();

            //convert datetime from string into seconds since epoch
            if ((dataType == DataType.TIME.toInt()) && (simpleEntryItem.getValue() != null)) {
                SimpleDateFormat sdf = new SimpleDateFormat(getSimpleDateFormat());
                try {
                    Keyword keyword = Utils.parseKeyword(simpleEntryItem.getValue());
                    if (keyword != null) {
                        simpleEntryItem.setValue(new Value(keyword));
                    } else {
                        // A string that does not parse makes sdf.parse return null, and the
                        // NullPointerException that follows is turned into an empty value when
                        // the text is empty, and refused otherwise.
                        simpleEntryItem.setValue(
                            Long.toString(
                                new Timestamp(sdf.parse(simpleEntryItem.getValue().toString(), new ParsePosition(0))).getValue()));
                    }

                } catch (NullPointerException npe) {
                    String text = simpleEntryItem.getValue().toString();
                    if (text != null && !"".equals(text)) {
                        throw new TransformationException("Date-time value [" + text + "] does not match ["
                                                          + getSimpleDateFormat() + "] for FieldID:" + fieldId);
                    }
                    //Convert to a null value
                    simpleEntryItem.setValue(new Value().toString());
                }
            }

            // Writes appended text rather than the whole diary, so saving adds to the existing
            // history. A null item clears the value.
            if (dataType == DataType.DIARY.toInt()) { // it is a diary so correct the data stream
                Integer id = Integer.valueOf(fieldId);

                if (simpleEntryItem.getValue() == null) {
                    entry.put(id, new Value());
                } else {
                    // modify the entry, set appended text not set the whole value
                    DiaryListValue diaryListValue = new DiaryListValue();
                    diaryListValue.setAppendedText(simpleEntryItem.getValue().toString());
                    entry.put(id, new Value(diaryListValue));
                }

            } else if (dataType == DataType.CURRENCY.toInt()) {  //Special handler for currency fields
                // Empty or null text becomes an empty `Value`; other text is handed to the
                // currency `Value` conversion.
                Value currencyValue = simpleEntryItem.getValue();
                if (currencyValue == null || "".equals(currencyValue.toString())) {
                    entry.put(Integer.valueOf(fieldId), new Value());
                } else {
                    entry.put(Integer.valueOf(fieldId), new Value(currencyValue.toString(), DataType.toDataType(dataType)));
                }

            } else if (dataType == DataType.ENUM.toInt())  {//special handler for selection (enum) fields
                // Accepts either the selection number or its name. For example, if the field lists
                // name "High" as number 1, "High" becomes "1". Numeric text such as "7" is
                // accepted without checking it against the field's list.
                String enumVal = null;

                if (simpleEntryItem.getValue() != null && !"".equals(simpleEntryItem.getValue().toString())) {
                    try {
                        // A null inner value makes the chained call throw, and that case is
                        // treated as empty.
                        enumVal = simpleEntryItem.getValue().getValue().toString();
                    } catch (NullPointerException npe) {
                        enumVal = "";
                    }

                    boolean enumResolved = false;
                    //Resolve if we are given a name or a number
                    try {
                        // An item equal to an empty `Value` counts as resolved.
                        if (simpleEntryItem.getValue().equals(new Value())) {
                            enumResolved = true;
                        } else {
                            // The parse result is discarded; it only tests whether the text is a
                            // number.
                            Integer.parseInt(enumVal);
                            enumResolved = true;
                        }
                    } catch (NumberFormatException ne) {
                        //We have a string, need to resolve it to it's index value.
                        SelectionFieldLimit selectionFieldLimit = (SelectionFieldLimit)field.getFieldLimit();
                        List<EnumItem> enumItems = selectionFieldLimit.getValues();
                        // The first item whose name matches exactly (case-sensitive) supplies the
                        // number.
                        for (EnumItem enumItem: enumItems) {
                            if (enumItem.getEnumItemName().equals(enumVal)) {
                                enumVal = String.valueOf(enumItem.getEnumItemNumber());
                                enumResolved = true;
                                break;
                            }
                        }
                        if (!enumResolved) {
                            //Throw exception stating why, return field id
                            throw new TransformationException("Selection value [" + enumVal +
                                                              "] is not valid for FieldID:" +
                                                              simpleEntryItem.getFieldID());
                        }
                    }
                }

                // Null or empty text, including a value that resolved as empty, is written as an
                // empty `Value`.
                if (enumVal == null || "".equals(enumVal)) {
                    entry.put(Integer.valueOf(fieldId), new Value());
                } else {
                    entry.put(Integer.valueOf(fieldId), new Value(enumVal, DataType.toDataType(dataType)));
                }
            } else if (dataType == DataType.ATTACHMENT.toInt()) { //Special handler for attachment fields
                //pass the attachment value through unchanged
                entry.put(Integer.valueOf(fieldId), simpleEntryItem.getValue() == null ? new Value() : simpleEntryItem.getValue());

            } else {
                // skip if the field is status history type
                if (!CoreFieldId.StatusHistory.equals(simpleEntryItem.getFieldID())) {

                    // Null becomes an empty `Value`, and a keyword becomes a keyword `Value`.
                    // Other text is converted to the field's type, and a failure there surfaces as
                    // `IllegalArgumentException` (which includes `NumberFormatException`).
                    try {
                        Value v;
                        if (simpleEntryItem.getValue() == null) {
                            v = new Value();
                        } else {
                            Keyword keyword = Utils.parseKeyword(simpleEntryItem.getValue());
                            if (keyword != null) {
                                v = new Value(keyword);
                            } else {
                                v = new Value(simpleEntryItem.getValue().toString(), DataType.toDataType(dataType));
                            }
                        }
                        // On a conversion failure with empty text, this put is never reached, so
                        // the field is left out of the `Entry` instead of being cleared.
                        entry.put(Integer.valueOf(fieldId), v);

                    } catch (IllegalArgumentException ei) {
                        // empty text that cannot be converted is skipped; other text is refused
                        String text = simpleEntryItem.getValue().toString();
                        if (text != null && !"".equals(text)) {
                            throw new TransformationException("Value [" + text + "] is not valid for FieldID:" + fieldId);
                        }
                    }
                }
            }
       }

       // set the entry id when one is present
       if (simpleEntry.getEntryId() != null) {
           // With an id set, `saveEntry` routes to update; without one, it routes to create.
           entry.setEntryId(simpleEntry.getEntryId());
       }
       return entry;
    }

    public static FormCache getGlobalFormCache() {
        return globalCache;
    }

    /**
     * Affects every instance that has no local cache, including ones already constructed.
     */
    public static void setGlobalFormCache(FormCache globalCache) {
        ArsHelper.globalCache = globalCache;
    }

    /**
     * Returns the local cache if set, else the global cache, else null, in which case all field
     * lookups fall back to the static maps.
     */
    public FormCache getCache() {
        FormCache cache = null;
        if (localCache != null) {
            cache = localCache;
        } else if (globalCache != null) {
            cache = globalCache;
        }
        return cache;
    }

    public int getTimezoneOffset() {
        return getHelperContext().getTimezoneOffset();
    }

    /**
     * Stored on the `HelperContext`, so every helper sharing that context sees the change.
     */
    public void setTimezoneOffset(int tzOffset) {
        getHelperContext().setTimezoneOffset(tzOffset);
    }

    public boolean isIncludeStatusHistory() {
        return includeStatusHistory;
    }

    /**
     * Changes `getFieldList`, and so both the field ids requested on reads and the items returned.
     */
    public void setIncludeStatusHistory(boolean includeStatusHistory) {
        this.includeStatusHistory = includeStatusHistory;
    }

    public FormCache getLocalCache() {
        return localCache;
    }

    public void setLocalCache(FormCache formCache) {
        localCache = formCache;
    }

    public String getFormName() {
        return formName;
    }

    public void setFormName(String formName) {
        this.formName = formName;
    }

    public String getSimpleDateFormat() {
        return simpleDateFormat;
    }

    /**
     * Applies to both rendering `TIME` values on read and parsing them on write.
     */
    public void setSimpleDateFormat(String simpleDateFormat) {
        this.simpleDateFormat = simpleDateFormat;
    }

    public int getMaxRecords() {
        return maxRecords;
    }

    /**
     * Read by `doGetEntries` on each search.
     */
    public void setMaxRecords(int maxRecords) {
        this.maxRecords = maxRecords;
    }

    // Deprecated interfaces

    @Deprecated
    public String getSchemaName() {
        return getFormName();
    }

    @Deprecated
    public void setSchemaName(String schemaName) {
        setFormName(schemaName);
    }

    @Deprecated
    public void login() throws Exception {
        // Logs in through the underlying server user obtained from the helper context.
        getContext().login();
    }

    @Deprecated
    public void logout() throws Exception {
        // Logs out through the `HelperContext`, unlike `login`, which goes straight to the server
        // user.
        getHelperContext().logout();
    }

    @Deprecated
    public ARServerUser getContext() {
        // Returns the server session used for every call in this class.
        return getHelperContext().getContext();
    }
}
