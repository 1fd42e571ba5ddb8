package com.kd.arsHelpers;

import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.Entry;
import com.bmc.arsys.api.Field;
import com.bmc.arsys.api.FieldCriteria;
import com.bmc.arsys.api.OutputInteger;
import com.bmc.arsys.api.QualifierInfo;
import com.bmc.arsys.api.SortInfo;
import com.bmc.arsys.api.StatisticsResultInfo;
import com.kd.arsHelpers.caching.Form;
import com.kd.arsHelpers.caching.FormCache;
import com.kd.arsHelpers.utils.ArrayUtils;
import com.kd.arsHelpers.utils.Utils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * The ArsPrecisionHelper class is used to retrieve records synchronously out of
 * BMC Remedy Action Request System. The difference between this class and the
 * ArsHelper class are 1)this class only has methods for retrieving data 2) this
 * class provides an "object" interface for working with data AND a "simple"
 * interface for working with data. The "object" interface is the set of base
 * class methods that return ARSystem API objects. These methods typically have
 * the word "Entry" in the name. The "simple" interface is a set of methods that
 * hide some of the complexity of the ARSystem API behind a simple interface
 * where appropriate to make scripting with this library as easy as possible.
 *
 * See each method for additional details on how to effectively use the
 * ArsPrecisionHelper.
 */
public class ArsPrecisionHelper {

    /**
     * A model of a BMC Remedy form. Includes forms, fields and views.
     */
    public static FormCache globalCache = null;

    /**
     * A model of a BMC Remedy form. Includes forms, fields and views.
     */
    public FormCache localCache = null;

    /**
     * This is the date format that will be used for any date or datetime
     * conversion that occurs in this helper. The value defaults to
     * "MM/dd/yyyy HH:mm:ss";
     */
    private String simpleDateFormat = ArsHelper.DEFAULT_SIMPLE_DATE_FORMAT;
    private HelperContext helperContext = null;

    private static final Logger logger = Logger.getLogger("com.kd.kineticSurvey");
    /**
     * Creates a new ArsPrecisionHelper for the default TCP and RPC port of the
     * server.
     *
     * @param username The BMC Remedy username to connect to the server with
     * @param password The BMC Remedy password to connect to the server with
     * @param server The BMC Remedy server to connect to
     * @throws ARException Indicates an error with ARSystem
     */
    public ArsPrecisionHelper(String username, String password, String server) throws ARException {
        helperContext = new HelperContext(username, password, server, 0, 0);
    }

    /**
     * Creates a new ArsPrecisionHelper for the supplied TCP and RPC port of the
     * server.
     *
     * @param username The BMC Remedy username to connect to the server with
     * @param password The BMC Remedy password to connect to the server with
     * @param server The BMC Remedy server to connect to
     * @param tcpPort The TCP port to connect to
     * @param rpcNum The RPC port to connect to
     * @throws ARException Indicates an error with ARSystem
     */
    public ArsPrecisionHelper(String username, String password, String server, int tcpPort, int rpcNum) throws ARException {
        helperContext = new HelperContext(username, password, server, tcpPort, rpcNum);
    }

    /**
     * Creates a new ArsPrecisionHelper using an existing BMC Remedy context.
     *
     * @param context The ARServerUser object of a current BMC Remedy connection
     * @throws ARException Indicates an error with ARSystem
     */
    public ArsPrecisionHelper(ARServerUser context) throws ARException {
        helperContext = new HelperContext(context);
    }

    /**
     * Creates a new ArsPrecisionHelper for an existing HelperContext.
     *
     * @param hc The HelperContext to use
     * @throws ARException Indicates an error with ARSystem
     */
    public ArsPrecisionHelper(HelperContext hc) throws ARException {
        helperContext = hc;
    }

    /**
     * The global cache is static and shared by every instance; getCache falls back to it only when
     * no local cache is set.
     */
    public static FormCache getGlobalFormCache() {
        return globalCache;
    }

    public static void setGlobalFormCache(FormCache globalCache) {
        ArsPrecisionHelper.globalCache = globalCache;
    }

    /**
     * Returns the form cache object represented by a Form object below.
     *
     * @return Form model for the form cache.
     */
    public FormCache getCache() {
        // The local cache wins over the global one. The result is null when neither is set, and
        // callers then go to the server instead.
        FormCache cache = null;
        if (localCache != null) {
            cache = localCache;
        } else if (globalCache != null) {
            cache = globalCache;
        }
        return cache;
    }

    /**
     * Gets the current BMC Remedy connection.
     *
     * @return The current BMC Remedy connection
     */
    public HelperContext getHelperContext() {
        return helperContext;
    }

    /**
     * Set the BMS Remedy connection for this Ars Helper.
     *
     * @param helperContext
     */
    public void setHelperContext(HelperContext helperContext) {
        this.helperContext = helperContext;
    }

    /**
     * Returns the local form cache object represented by a Form object below.
     *
     * @return Form model for the form cache.
     */
    public FormCache getLocalCache() {
        return localCache;
    }

    /**
     * Sets the local form cache object represented by a Form object below.
     *
     * @param localCache The form cache object to use locally in this request.
     */
    public void setLocalCache(FormCache localCache) {
        this.localCache = localCache;
    }

    /**
     * Returns the simple date format that is currently in use.
     *
     * @return the simple date format that is currently in use
     */
    public String getSimpleDateFormat() {
        return simpleDateFormat;
    }

    /**
     * Sets the simple date format that should be in use.
     *
     * @param simpleDateFormat the simple date format that should be in use.
     */
    public void setSimpleDateFormat(String simpleDateFormat) {
        // A null format is ignored and the previous format stays in use.
        if (simpleDateFormat != null) {
            this.simpleDateFormat = simpleDateFormat;
        }
    }

    /**
     * Returns the current timezone offset.
     *
     * @return the current timezone offset
     */
    public int getTimezoneOffset() {
        return helperContext.getTimezoneOffset();
    }

    /**
     * Sets the timezone offset for transforming to and from timestamps.
     *
     * @param tzOffset the timezone offset to use when converting timestamps to
     * and from.
     */
    public void setTimezoneOffset(int tzOffset) {
        helperContext.setTimezoneOffset(tzOffset);
    }

    /**
     * <p>
     * Retrieves a count of the number of entries in a specified BMC Remedy form
     * that match a specified query.
     * </p>
     *
     * @param formName The name of the form to query in BMC Remedy.
     * @param qualification The BMC Remedy query to run.
     * @return Integer count of entries matching the specified qualification. If
     * no records match the method will return 0.
     * @throws ARException Indicates an error with ARSystem API from BMC Remedy.
     */
    public Integer getEntryCount(String formName, String qualification) throws ARException {
        ARServerUser user = this.helperContext.getContext();
        // Only the first result is read, so the call must return at least one row; an empty list
        // throws IndexOutOfBoundsException.
        List<StatisticsResultInfo> countInfos = user.getEntryStatistics(formName, user.parseQualification(formName, qualification), null, 1, new int[0]);

        return countInfos.get(0).getResult().getIntValue();
    }

    /**
     * Retrieves a single Simple Entry in the named BMC Remedy Server form that
     * matches the supplied query. All data fields defined on the form will be
     * returned in the simple entry.
     *
     * @param formName The Name of the form to retrieve the data from on the BMC
     * Remedy Server.
     * @param qualification The BMC Remedy server qualification. This is what
     * determines the Entry being selected. If multiple Entries match an Exception
     * is thrown.
     *
     * @return The Simple Entry that was retrieved or null if none were found
     *
     * @throws com.bmc.arsys.api.ARException Indicates an error with ARSystem
     * API from BMC Remedy.
     * @throws com.kd.arsHelpers.MultipleResultsException Indicates multiple
     * matches were found for a qualification that was expected to find a single
     * match.
     */
    public SimpleEntry getSingleSimpleEntry(String formName, String qualification) throws ARException, MultipleResultsException {
        return getSingleSimpleEntry(formName, qualification, null);
    }

    /**
     * Retrieves a single Simple Entry in the named BMC Remedy Server form that
     * matches the supplied query.
     *
     * @param formName The Name of the form to retrieve the data from on the BMC
     * Remedy Server.
     * @param qualification The BMC Remedy server qualification. This is what
     * determines the Entry being selected. If multiple Entries match an Exception
     * is thrown.
     * @param includeFields The IDs of fields to include in the SimpleEntry
     * retrieved
     *
     * @return The Simple Entry that was retrieved or null if none were found
     *
     * @throws com.bmc.arsys.api.ARException Indicates an error with ARSystem
     * API from BMC Remedy.
     * @throws com.kd.arsHelpers.MultipleResultsException Indicates multiple
     * matches were found for a qualification that was expected to find a single
     * match.
     */
    public SimpleEntry getSingleSimpleEntry(String formName, String qualification, String[] includeFields) throws ARException, MultipleResultsException {
        SimpleEntry result = null;
        // Null means every data field from getDataFieldIdsFor. An empty array is not replaced and
        // is passed through as given.
        if (includeFields == null) {
            includeFields = getDataFieldIdsFor(formName);
        }

        Entry entry = getSingleEntry(formName, qualification, includeFields);

        if (entry != null) {
            // Keep the Request ID only if no fields or field "1" were requested
            boolean includeRequestId = includeFields.length == 0 || ArrayUtils.contains(includeFields, "1");
            // The Request ID item is removed after conversion, so the conversion itself always
            // sees every returned field.
            result = convertEntryToSimpleEntry(formName, entry, includeRequestId);
        }

        return result;
    }

    /**
     * Retrieves a Simple Entry in the named BMC Remedy Server form that matches
     * the supplied query. This method is much like the GetSingleSimpleEntry
     * method, except it will return the first Entry that Remedy returns that
     * matches the provided query. The Entry to return will be dependent on the
     * form and any custom sort orders that have been defined. If no
     * SortOrder/Indexed Field has been added to the BMC Remedy form in advance
     * of this call, you will most likely get Entries out in the order they
     * were added to the form.
     *
     * This method is best used in cases where a single Entry if found for the
     * qualification provided. If multiple results match the query an exception
     * will not be thrown. If multiple results match the query, but you want to
     * guarantee exactly one result then use the
     * GetSingleSimpleEntry(formName,qualification) method instead.
     *
     * @param formName The Name of the form to retrieve the data from on the BMC
     * Remedy Server.
     * @param qualification The BMC Remedy server qualification. This is what
     * determines the Entry being selected. If multiple Entries match only the
     * first one will be returned.
     *
     * @return The Simple Entry that was retrieved or null if none were found
     *
     * @throws com.bmc.arsys.api.ARException Indicates an error with ARSystem
     * API from BMC Remedy.
     */
    public SimpleEntry getFirstSimpleEntry(String formName, String qualification) throws ARException {
        return getFirstSimpleEntry(formName, qualification, null);
    }

    /**
     * Retrieves a Simple Entry in the named BMC Remedy Server form that matches
     * the supplied query. This method is much like the GetSingleSimpleEntry
     * method, except it will return the first Entry that Remedy returns that
     * matches the provided query. The Entry to return will be dependent on the
     * form and any custom sort orders that have been defined. If no
     * SortOrder/Indexed Field has been added to the BMC Remedy form in advance
     * of this call, you will most likely get Entries out in the order they
     * were added to the form.
     *
     * This method is best used in cases where a single Entry if found for the
     * qualification provided. If multiple results match the query an exception
     * will not be thrown. If multiple results match the query, but you want to
     * guarantee exactly one result then use the
     * GetSingleSimpleEntry(formName,qualification) method instead.
     *
     * @param formName The Name of the form to retrieve the data from on the BMC
     * Remedy Server.
     * @param qualification The BMC Remedy server qualification. This is what
     * determines the Entry being selected. If multiple Entries match only the
     * first one will be returned.
     * @param includeFields The IDs of fields to include in the SimpleEntry
     * retrieved
     *
     * @return The Simple Entry that was retrieved or null if none were found
     *
     * @throws com.bmc.arsys.api.ARException Indicates an error with ARSystem
     * API from BMC Remedy.
     */
    public SimpleEntry getFirstSimpleEntry(String formName, String qualification, String[] includeFields) throws ARException {
        SimpleEntry result = null;
        // Same rule as getSingleSimpleEntry: null expands to all data fields, and an empty array
        // is kept.
        if (includeFields == null) {
            includeFields = getDataFieldIdsFor(formName);
        }

        Entry entry = getFirstEntry(formName, qualification, includeFields);

        if (entry != null) {
            // Keep the Request ID only if no fields or field "1" were requested
            boolean includeRequestId = includeFields.length == 0 || ArrayUtils.contains(includeFields, "1");
            result = convertEntryToSimpleEntry(formName, entry, includeRequestId);
        }

        return result;
    }

    /**
     * Retrieves all matching Simple Entries in the named BMC Remedy Server form
     * that match the supplied qualification. If any of the field names do not
     * exist on the form to retrieve or are invalid an Exception will be thrown.
     * Optionally you can call the overloaded method with the version that
     * accepts a parameter for specifying the fields retrieved.
     *
     * @param formName The name of the form to retrieve Simple Entries from
     *
     * @param qualification the qualification to search for Entries against. To
     * retrieve all Entries use an empty String as the qualification.
     *
     * @return list of SimpleEntry objects for matching entries.
     *
     * @throws com.bmc.arsys.api.ARException if any of the parameters are
     * invalid or improperly formed.
     */
    public SimpleEntry[] getSimpleEntryList(String formName, String qualification) throws ARException {
        // Delegates with no field list, no sort fields, maxReturn 0, index 0 and order 1.
        return getSimpleEntryList(formName, qualification, null, new String[0], 0, 0l, 1);
    }

    /**
     * Retrieves all matching Entries in the named BMC Remedy Server form that
     * match the supplied qualification. If any of the field IDs requested to be
     * returned are not valid an Exception will be thrown.
     *
     * @param formName The name of the form to retrieve data on
     *
     * @param qualification the qualification to search for Entries against. To
     * retrieve all Entries use an empty String as the qualification.
     *
     * @param includeFields The list of field IDs to include in the resulting
     * SimpleEntries
     *
     * @return list of SimpleEntry objects for matching entries.
     *
     * @throws ARException if any of the parameters are invalid or improperly
     * formed.
     */
    public SimpleEntry[] getSimpleEntryList(String formName, String qualification, String[] includeFields) throws ARException {
        return getSimpleEntryList(formName, qualification, includeFields, new String[0], 0, 0l, 1);
    }

    /**
     * Retrieves all matching Entries in the named BMC Remedy Server form that
     * match the supplied qualification. If any of the names of the fields
     * requested to be returned are not valid an Exception will be thrown.
     *
     * @param formName The name of the form to retrieve data on
     *
     * @param qualification the qualification to search for Entries against. To
     * retrieve all Entries use an empty String as the qualification.
     *
     * @param includeFields The list of field IDs to include in the resulting
     * SimpleEntries
     *
     * @param sortFieldIds the IDs of the fields to sort by
     *
     * @return list of SimpleEntry objects for matching entries.
     *
     * @throws ARException if any of the parameters are invalid or improperly
     * formed.
     */
    public SimpleEntry[] getSimpleEntryList(String formName, String qualification, String[] includeFields, String[] sortFieldIds) throws ARException {
        return getSimpleEntryList(formName, qualification, includeFields, sortFieldIds, 0, 0l, 1);
    }

    /**
     * <p>
     * Retrieves all matching Entries in the named BMC Remedy Server form that
     * match the supplied qualification. If any of the names of the fields
     * requested to be returned are not valid an Exception will be thrown.
     * </p>
     *
     * @param formName The name of the form to retrieve data on
     *
     * @param qualification the qualification to search for Entries against. To
     * retrieve all Entries use an empty String as the qualification.
     *
     * @param includeFields The list of field IDs to include in the resulting
     * SimpleEntries
     *
     * @param sortFields LinkedHashMap of sort fields by field ID Key and sort
     * orders values ("ASC" or "DESC")
     *
     * @return list of SimpleEntry objects for matching entries.
     *
     * @throws ARException if any of the parameters are invalid or improperly
     * formed.
     */
    public SimpleEntry[] getSimpleEntryList(String formName, String qualification, String[] includeFields, LinkedHashMap<String, String> sortFields) throws ARException {
        // The map overload takes no order code; it goes straight to the final overload with no
        // match count holder.
        return getSimpleEntryList(formName, qualification, includeFields, sortFields, 0, 0l, null);
    }

    /**
     * Retrieves all matching Simple Entries in the named BMC Remedy Server form
     * that match the supplied qualification. If any of the field names do not
     * exist on the form to retrieve or are invalid an Exception will be thrown.
     * The results are limited to only the number specified in the maxReturn
     * parameter.
     *
     * @param formName The name of the form to retrieve Simple Entries from
     *
     * @param qualification the qualification to search for Entries against. To
     * retrieve all Entries use an empty String as the qualification.
     *
     * @param sortFieldIds the IDs of the fields to sort by
     *
     * @param maxReturn the maximum number of Simple Entries to return. The
     * maximum number of Entries that can be returned for each method call is
     * determined by the BMC Remedy server setting for MaxEntriesToReturn.
     *
     * @return list of SimpleEntry objects for matching entries.
     *
     * @throws ARException if any of the parameters are invalid or improperly
     * formed.
     */
    public SimpleEntry[] getSimpleEntryList(String formName, String qualification, String[] includeFields, String[] sortFieldIds, int maxReturn) throws ARException {
        return getSimpleEntryList(formName, qualification, includeFields, sortFieldIds, maxReturn, 0l, 1);
    }

    /**
     * <p>
     * Retrieves all matching Entries in the named BMC Remedy Server form that
     * match the supplied qualification. If any of the names of the fields
     * requested to be returned are not valid an Exception will be thrown.
     * </p>
     *
     * @param formName The name of the form to retrieve data on
     *
     * @param qualification the qualification to search for Entries against. To
     * retrieve all Entries use an empty String as the qualification.
     *
     * @param includeFields The list of field IDs to include in the resulting
     * SimpleEntries
     *
     * @param sortFields LinkedHashMap of sort fields by field ID Key and sort
     * orders values ("ASC" or "DESC")
     *
     * @param maxReturn the maximum number of Entries to return. The maximum
     * number of Simple Entries that can be returned for each method call is
     * determined by the BMC Remedy server setting for MaxEntriesToReturn.
     *
     * @return list of SimpleEntry objects for matching entries.
     *
     * @throws ARException if any of the parameters are invalid or improperly
     * formed.
     */
    public SimpleEntry[] getSimpleEntryList(String formName, String qualification, String[] includeFields, LinkedHashMap<String, String> sortFields, int maxReturn) throws ARException {
        return getSimpleEntryList(formName, qualification, includeFields, sortFields, maxReturn, 0l, null);
    }

    /**
     * <p>
     * Retrieves all matching Entries in the named BMC Remedy Server form that
     * match the supplied qualification. If any of the names of the fields
     * requested to be returned are not valid an Exception will be thrown. The
     * results are limited to only the number specified in the maxReturn
     * parameter.
     * </p>
     *
     * @param formName The name of the form to retrieve data on
     *
     * @param qualification the qualification to search for Entries against. To
     * retrieve all Entries use an empty String as the qualification.
     *
     * @param sortFieldIds the IDs of the fields to sort by
     *
     * @param maxReturn the maximum number of Simple Entries to return. The
     * maximum number of Entries that can be returned for each method call is
     * determined by the BMC Remedy server setting for MaxEntriesToReturn.
     *
     * @param index The offset to the first row from the matching culled list.
     *
     * @return list of SimpleEntry objects for matching entries.
     *
     * @throws ARException if any of the parameters are invalid or improperly
     * formed.
     */
    public SimpleEntry[] getSimpleEntryList(String formName, String qualification, String[] includeFields, String[] sortFieldIds, int maxReturn, long index) throws ARException {
        return getSimpleEntryList(formName, qualification, includeFields, sortFieldIds, maxReturn, index, 1);
    }

    /**
     * <p>
     * Retrieves all matching Entries in the named BMC Remedy Server form that
     * match the supplied qualification. If any of the names of the fields
     * requested to be returned are not valid an Exception will be thrown. The
     * results are limited to only the number specified in the maxReturn
     * parameter.
     * </p>
     *
     * @param formName The name of the form to retrieve data on
     *
     * @param qualification the qualification to search for Entries against. To
     * retrieve all Entries use an empty String as the qualification.
     *
     * @param includeFields The list of field IDs to include in the resulting
     * SimpleEntries
     *
     * @param sortFieldIds the IDs of the fields to sort by
     *
     * @param maxReturn the maximum number of Simple Entries to return. The
     * maximum number of Entries that can be returned for each method call is
     * determined by the BMC Remedy server setting for MaxEntriesToReturn.
     *
     * @param index The offset to the first row from the matching culled list.
     *
     * @param order The sort order applied to every sort field.
     *
     * @return list of SimpleEntry objects for matching entries.
     *
     * @throws ARException if any of the parameters are invalid or improperly
     * formed.
     */
    public SimpleEntry[] getSimpleEntryList(String formName, String qualification, String[] includeFields, String[] sortFieldIds, int maxReturn, long index, int order) throws ARException {
        // Every sort field gets the same order string. For example, {"8","3"} with one order sorts
        // by 8 first, then by 3, in that order.
        String orderString = Utils.decodeSortOrder(order);

        LinkedHashMap<String, String> sortFields = new LinkedHashMap<String, String>();
        // sortFieldIds must not be null, or this loop throws NullPointerException. A duplicate ID
        // overwrites its value but keeps its first position in the LinkedHashMap.
        for (String sortField : sortFieldIds) {
            sortFields.put(sortField, orderString);
        }

        // Passing null means no total match count is requested from the server.
        return getSimpleEntryList(formName, qualification, includeFields, sortFields, maxReturn, index, null);
    }

    /**
     * <p>
     * Retrieves all matching Entries in the named BMC Remedy Server form that
     * match the supplied qualification. If any of the names of the fields
     * requested to be returned are not valid an Exception will be thrown.
     * </p>
     *
     * @param formName The name of the form to retrieve data on
     *
     * @param qualification the qualification to search for Entries against. To
     * retrieve all Entries use an empty String as the qualification.
     *
     * @param includeFields The list of field IDs to include in the resulting
     * SimpleEntries
     *
     * @param sortFields LinkedHashMap of sort fields by field ID Key and sort
     * orders values ("ASC" or "DESC")
     *
     * @param totalMatchCount RecordCount object to store the count of matching
     * results.
     *
     * @return list of SimpleEntry objects for matching entries.
     *
     * @throws ARException if any of the parameters are invalid or improperly
     * formed.
     */
    public SimpleEntry[] getSimpleEntryList(String formName, String qualification, String[] includeFields, LinkedHashMap<String, String> sortFields, int maxReturn, long index, RecordCount totalMatchCount) throws ARException {

        // The field list is resolved here as well as in getEntryList, so includeRequestId is
        // decided on the list actually requested.
        if (includeFields == null) {
            includeFields = getDataFieldIdsFor(formName);
        }

        Entry[] entries = getEntryList(formName, qualification, includeFields, sortFields, maxReturn, index, totalMatchCount);
        // Example: includeFields {"8","1"} keeps item "1"; {"8"} drops it from every returned
        // entry.
        boolean includeRequestId = includeFields.length == 0 || ArrayUtils.contains(includeFields, "1");
        return convertEntriesToSimpleEntries(formName, entries, includeRequestId);

    }

    /**
     * <p>
     * Retrieves a single field value from a single record matching a specified
     * query. If no records match the query, or no fields match the field name
     * of the field to return the method will return null. If multiple entries
     * match the query, the method will throw a MultipleResultsException.
     * </p>
     *
     * @param formName The Name of the form to retrieve the data from on the BMC
     * Remedy Server.
     * @param qualification The BMC Remedy server qualification. This is what
     * determines the Entry being selected. If multiple Entries match an
     * Exception is thrown.
     * @param fieldId The name of the field to retrieve
     * @return result the value of the field in the SimpleEntry that matches the
     * qualification.
     *
     * @throws com.bmc.arsys.api.ARException Indicates an error with ARSystem
     * API from BMC Remedy.
     * @throws com.kd.arsHelpers.MultipleResultsException Indicates multiple
     * matches were found for a qualification that was expected to find a single
     * match.
     */
    public String getSimpleFieldValue(String formName, String qualification, String fieldId) throws ARException, MultipleResultsException {
        String result = null;
        
        // Only the one field is requested, so the Request ID item is dropped unless fieldId is
        // "1".
        SimpleEntry entry = getSingleSimpleEntry(formName, qualification, new String[]{fieldId});
        
        if (entry != null) {
            // The value is read from the converted SimpleEntry, so it is formatted with this
            // helper's date format.
            result = entry.getEntryFieldValue(fieldId);
        }
        
        return result;
    }

    /**
     * Retrieves a single Entry in the named BMC Remedy Server form that matches
     * the supplied query. This method is much like the getSingleEntry() method,
     * except it will return the first entry that Remedy returns that matches
     * the provided query. The Entry that is returned will be dependent on the
     * form and any custom sort orders that have been defined. If no
     * SortOrder/Indexed Field has been added to the BMC Remedy form in advance
     * of this call, you will most likely get Entries out in the order they
     * were added to the form.
     *
     * This method is best used in cases where a single Entry if found for the
     * qual provided. If multiple results match the query an exception will not
     * be thrown.
     *
     * @param formName The Name of the form to retrieve the data from on the BMC
     * Remedy Server.
     * @param qualification The BMC Remedy server qualification. This is what
     * determines the Entry being selected. If multiple Entries match only the
     * first one will be returned.
     *
     * @return The Entry that was retrieved or null if none were found
     *
     * @throws com.bmc.arsys.api.ARException Indicates an error with ARSystem
     * API from BMC Remedy.
     */
    public Entry getFirstEntry(String formName, String qualification) throws ARException {
        return getFirstEntry(formName, qualification, null);
    }

    /**
     * Retrieves a single Entry in the named BMC Remedy Server form that matches
     * the supplied query. This method is much like the GetSingleEntry method,
     * except it will return the first Entry that Remedy returns that matches
     * the provided query. The Entry to return will be dependent on the form
     * and any custom sort orders that have been defined. If no
     * SortOrder/Indexed Field has been added to the BMC Remedy form in advance
     * of this call, you will most likely get Entries out in the order they
     * were added to the form.
     *
     * This method is best used in cases where a single Entry if found for the
     * qualification provided. If multiple results match the query an exception
     * will not be thrown. If multiple results match the query, but you want to
     * guarantee exactly one result then use the GetSingleEntry(formName,qual)
     * method instead.
     *
     * @param formName The Name of the form to retrieve the data from on the BMC
     * Remedy Server.
     * @param qualification The BMC Remedy server qualification. This is what
     * determines the Entry being selected. If multiple Entries match only the
     * first one will be returned.
     * @param includeFields The IDs of fields to inlcude in the entry retrieved
     *
     * @return The Entry that was retrieved or null if none were found
     *
     * @throws com.bmc.arsys.api.ARException Indicates an error with ARSystem
     * API from BMC Remedy.
     */
    public Entry getFirstEntry(String formName, String qualification, String[] includeFields) throws ARException {
        Entry entry = null;

        // Asks for at most one entry at offset 0 with no sort fields, so "first" means the
        // server's default order for the form.
        Entry[] entries = getEntryList(formName, qualification, includeFields, new String[0], 1, 0, 1);

        if (entries != null && entries.length > 0) {
            entry = entries[0];
        }

        return entry;
    }

    /**
     * <p>
     * Retrieves a single Entry in the named BMC Remedy Server form that matches
     * the supplied query. This method will throw a MultipleResultsException if
     * more than one Entry is returned for the specified query.
     * </p>
     *
     * @param formName The Name of the form to retrieve the data from on the BMC
     * Remedy Server.
     * @param qualification The BMC Remedy server qualification. This is what
     * determines the Entry being selected. If multiple Entries match an
     * Exception is thrown.
     *
     * @return The Entry that was retrieved or null if none were found
     *
     * @throws com.bmc.arsys.api.ARException Indicates an error with ARSystem
     * API from BMC Remedy.
     * @throws com.kd.arsHelpers.MultipleResultsException Indicates multiple
     * matches were found for a qualification that was expected to find a single
     * match.
     */
    public Entry getSingleEntry(String formName, String qualification) throws ARException, MultipleResultsException {
        return getSingleEntry(formName, qualification, null);
    }

    /**
     * <p>
     * Retrieves a single Entry in the named BMC Remedy Server form that matches
     * the supplied query. This method will throw a MultipleResultsException if
     * more than one Entry is returned for the specified query.
     * </p>
     *
     * @param formName The Name of the form to retrieve the data from on the BMC
     * Remedy Server.
     * @param qualification The BMC Remedy server qualification. This is what
     * determines the Entry being selected. If multiple Entries match an
     * Exception is thrown.
     * @param includeFields The IDs of fields to include in the entry retrieved
     *
     * @return The Entry that was retrieved or null if none were found
     *
     * @throws com.bmc.arsys.api.ARException Indicates an error with ARSystem
     * API from BMC Remedy.
     * @throws com.kd.arsHelpers.MultipleResultsException Indicates multiple
     * matches were found for a qualification that was expected to find a single
     * match.
     */
    public Entry getSingleEntry(String formName, String qualification, String[] includeFields) throws ARException, MultipleResultsException {
        Entry entry = null;

        RecordCount totalMatchCount = new RecordCount();
        // Only one entry is fetched, but the total match count is still requested. That lets more
        // than one match be detected without transferring the extra entries.
        Entry[] entries = getEntryList(formName, qualification, includeFields, new String[0], 1, 0, 1, totalMatchCount);

        // Zero matches leave the count at 0 and return null rather than throwing.
        if (totalMatchCount.getValue() > 1) {
            throw new MultipleResultsException("Multiple results matched an expected single match query of " + formName + ": " + qualification);
        }

        if (entries != null && entries.length > 0) {
            entry = entries[0];
        }

        return entry;
    }

    /**
     * <p>
     * Retrieves all matching Entries in the named BMC Remedy Server form that
     * match the supplied qual. If any of the names of the fields requested to
     * be returned are not valid an Exception will be thrown.
     * </p>
     *
     * @param formName The name of the form to retrieve data on
     * @param qualification the qualification to search for Entries against. To
     * retrieve all Entries use an empty String as the qualification.
     * @param includeFields The IDs of fields to include in the entry list
     * retrieved
     * @return list of entries
     *
     * @throws com.bmc.arsys.api.ARException Indicates an error with ARSystem
     * API from BMC Remedy.
     */
    public Entry[] getEntryList(String formName, String qualification, String[] includeFields) throws ARException {
        // With maxReturn 0, how many entries come back is left to the server's limit.
        return getEntryList(formName, qualification, includeFields, new String[0], 0, 0, 1);
    }

    /**
     * <p>
     * Retrieves all matching Entries in the named BMC Remedy Server form that
     * match the supplied qualification. If any of the names of the fields
     * requested to be returned are not valid an Exception will be thrown.
     * </p>
     *
     * @param formName The name of the form to retrieve data on
     *
     * @param qualification the qualification to search for Entries against. To
     * retrieve all Entries use an empty String as the qualification.
     *
     * @param includeFields The IDs of fields to include in the entry list
     * retrieved
     *
     * @param sortFieldIds the IDs of the fields to sort by
     *
     * @return list of entries
     *
     * @throws com.bmc.arsys.api.ARException Indicates an error with ARSystem
     * API from BMC Remedy.
     */
    public Entry[] getEntryList(String formName, String qualification, String[] includeFields, String[] sortFieldIds) throws ARException {
        return getEntryList(formName, qualification, includeFields, sortFieldIds, 0, 0, 1);
    }

    /**
     * <p>
     * Retrieves all matching Entries in the named BMC Remedy Server form that
     * match the supplied qualification. If any of the names of the fields
     * requested to be returned are not valid an Exception will be thrown. The
     * results are limited to only the number specified in the maxReturn
     * parameter.
     * </p>
     *
     * @param formName The name of the form to retrieve data on
     *
     * @param qualification the qualification to search for Entries against. To
     * retrieve all Entries use an empty String as the qualification.
     *
     * @param includeFields The IDs of fields to include in the entry list
     * retrieved
     *
     * @param sortFieldIds the IDs of the fields to sort by
     *
     * @param maxReturn the maximum number of Simple Entries to return. The
     * maximum number of Entries that can be returned for each method call is
     * determined by the BMC Remedy server setting for MaxEntriesToReturn.
     *
     * @return list of entries
     *
     * @throws com.bmc.arsys.api.ARException Indicates an error with ARSystem
     * API from BMC Remedy.
     */
    public Entry[] getEntryList(String formName, String qualification, String[] includeFields, String[] sortFieldIds, int maxReturn) throws ARException {
        return getEntryList(formName, qualification, includeFields, sortFieldIds, maxReturn, 0, 1);
    }

    /**
     * <p>
     * Retrieves all matching Entries in the named BMC Remedy Server form that
     * match the supplied qualification. If any of the names of the fields
     * requested to be returned are not valid an Exception will be thrown. The
     * results are limited to only the number specified in the maxReturn
     * parameter.
     * </p>
     *
     * @param formName The name of the form to retrieve data on
     *
     * @param qualification the qualification to search for Entries against. To
     * retrieve all Entries use an empty String as the qualification.
     *
     * @param includeFields The IDs of fields to include in the entry list
     * retrieved
     *
     * @param sortFieldIds the IDs of the fields to sort by
     *
     * @param maxReturn the maximum number of Simple Entries to return. The
     * maximum number of Entries that can be returned for each method call is
     * determined by the BMC Remedy server setting for MaxEntriesToReturn.
     *
     * @param index The offset to the first row from the matching culled list.
     *
     * @return list of entries
     *
     * @throws com.bmc.arsys.api.ARException Indicates an error with ARSystem
     * API from BMC Remedy.
     */
    public Entry[] getEntryList(String formName, String qualification, String[] includeFields, String[] sortFieldIds, int maxReturn, long index) throws ARException {
        return getEntryList(formName, qualification, includeFields, sortFieldIds, maxReturn, index, 1);
    }

    /**
     * <p>
     * Retrieves all matching Entries in the named BMC Remedy Server form that
     * match the supplied qualification. If any of the names of the fields
     * requested to be returned are not valid an Exception will be thrown. The
     * results are limited to only the number specified in the maxReturn
     * parameter.
     * </p>
     *
     * @param formName The name of the form to retrieve data on
     *
     * @param qualification the qualification to search for Entries against. To
     * retrieve all Entries use an empty String as the qualification.
     *
     * @param includeFields The IDs of fields to include in the entry list
     * retrieved
     *
     * @param sortFieldIds the IDs of the fields to sort by
     *
     * @param maxReturn the maximum number of Simple Entries to return. The
     * maximum number of Entries that can be returned for each method call is
     * determined by the BMC Remedy server setting for MaxEntriesToReturn.
     *
     * @param index The offset to the first row from the matching culled list.
     *
     * @param order The sort order applied to every sort field.
     *
     * @return list of entries
     *
     * @throws com.bmc.arsys.api.ARException Indicates an error with ARSystem
     * API from BMC Remedy.
     */
    public Entry[] getEntryList(String formName, String qualification, String[] includeFields, String[] sortFieldIds, int maxReturn, long index, int order) throws ARException {
    	return getEntryList(formName, qualification, includeFields, sortFieldIds, maxReturn, index, order, null);
    }

    /**
     * <p>
     * Retrieves all matching Entries in the named BMC Remedy Server form that
     * match the supplied qualification. If any of the names of the fields
     * requested to be returned are not valid an Exception will be thrown. The
     * results are limited to only the number specified in the maxReturn
     * parameter.
     * </p>
     *
     * @param formName The name of the form to retrieve data on
     *
     * @param qualification the qualification to search for Entries against. To
     * retrieve all Entries use an empty String as the qualification.
     *
     * @param includeFields The IDs of fields to include in the entry list
     * retrieved
     *
     * @param sortFieldIds the IDs of the fields to sort by
     *
     * @param maxReturn the maximum number of Simple Entries to return. The
     * maximum number of Entries that can be returned for each method call is
     * determined by the BMC Remedy server setting for MaxEntriesToReturn.
     *
     * @param index The offset to the first row from the matching culled list.
     *
     * @param order The sort order applied to every sort field.
     *
     * @param totalMatchCount RecordCount object to store the count of matching
     * results.
     *
     * @return list of entries
     *
     * @throws com.bmc.arsys.api.ARException Indicates an error with ARSystem
     * API from BMC Remedy.
     */
    public Entry[] getEntryList(String formName, String qualification, String[] includeFields, String[] sortFieldIds, int maxReturn, long index, int order, RecordCount totalMatchCount) throws ARException {
    	String orderString = Utils.decodeSortOrder(order);

        LinkedHashMap<String, String> sortFields = new LinkedHashMap<String, String>();
        // As in the SimpleEntry variant, a null sortFieldIds throws NullPointerException here.
        for (String sortField : sortFieldIds) {
            sortFields.put(sortField, orderString);
        }

        return getEntryList(formName, qualification, includeFields, sortFields, maxReturn, index, totalMatchCount);
    }

    /**
     * <p>
     * Retrieves all matching Entries in the named BMC Remedy Server form that
     * match the supplied qualification. If any of the names of the fields
     * requested to be returned are not valid an Exception will be thrown. The
     * results are limited to only the number specified in the maxReturn
     * parameter.
     * </p>
     *
     * @param formName The name of the form to retrieve data on
     *
     * @param qualification the qualification to search for Entries against. To
     * retrieve all Entries use an empty String as the qualification.
     *
     * @param includeFields The IDs of fields to include in the entry list
     * retrieved
     *
     * @param sortFields LinkedHashMap of sort fields by field ID Key and sort
     * orders values ("ASC" or "DESC")
     *
     * @param maxReturn the maximum number of Simple Entries to return. The
     * maximum number of Entries that can be returned for each method call is
     * determined by the BMC Remedy server setting for MaxEntriesToReturn.
     *
     * @param index The offset to the first row from the matching culled list.
     *
     * @param totalMatchCount RecordCount object to store the count of matching
     * results.
     *
     * @return list of entries
     *
     * @throws com.bmc.arsys.api.ARException Indicates an error with ARSystem
     * API from BMC Remedy.
     */
    public Entry[] getEntryList(String formName, String qualification, String[] includeFields, LinkedHashMap<String, String> sortFields, int maxReturn, long index, RecordCount totalMatchCount) throws ARException {
        ARServerUser user = helperContext.getContext();
        // Null expands to the form's data fields, which may cost a server call when no cache is
        // set.
        if (includeFields == null) {
            includeFields = getDataFieldIdsFor(formName);
        }

        QualifierInfo qualifier = user.parseQualification(formName, qualification);

        List<SortInfo> sortInfos = new ArrayList<SortInfo>();
        if (sortFields != null) {
            for (Map.Entry<String, String> entry : sortFields.entrySet()) {
                // Sort keys must be decimal field IDs, or parseInt throws NumberFormatException.
                // Utils.encodeSortOrder turns each order string into the API sort constant.
                Integer fieldId = Integer.parseInt(entry.getKey());
                Integer sortOrder = Utils.encodeSortOrder(entry.getValue());
                sortInfos.add(new SortInfo(fieldId, sortOrder));
            }
        }

        int[] fieldIds = new int[includeFields.length];
        for (int i = 0; i < includeFields.length; i++) {
            // Every include field must be a decimal ID string; anything else throws
            // NumberFormatException before the query runs.
            fieldIds[i] = Integer.valueOf(includeFields[i]);
        }

        // The count holder is created only when the caller asked for a count, so countOut is null
        // exactly when totalMatchCount is null.
        OutputInteger countOut = (totalMatchCount == null) ? null : new OutputInteger();
        // The long index is cast to int, so offsets beyond the int range wrap.
        List<Entry> entries = user.getListEntryObjects(formName, qualifier, (int)index, maxReturn, sortInfos, fieldIds, false, countOut);
        if (totalMatchCount != null) {
            // The caller's RecordCount is filled in place; this is how getSingleEntry learns how
            // many entries matched.
            totalMatchCount.setValue(countOut.intValue());
        }

        return entries.toArray(new Entry[entries.size()]);
    }

    /* Private Methods -------------------------------------------------------------------------- */
    private SimpleEntry convertEntryToSimpleEntry(String formName, Entry entry, boolean includeRequestId) throws ARException {
    	
    	// A new ArsHelper is built on the same connection, and this helper's date format is copied
    	// over so date values convert with the same pattern.
    	ArsHelper helper = new ArsHelper(getHelperContext(), formName);
        helper.setSimpleDateFormat(getSimpleDateFormat());
    	SimpleEntry simpleEntry = helper.transformToSimpleEntry(entry);
        // The item is removed from the converted entry's map after conversion, not from the
        // request.
        if (!includeRequestId) {
            simpleEntry.getEntryItems().remove("1");
        }

        return simpleEntry;
    }

    private SimpleEntry[] convertEntriesToSimpleEntries(String formName, Entry[] entries, boolean includeRequestId) throws ARException {
    	// One ArsHelper is shared by every entry in the batch, so all of them use the same date
    	// format.
    	ArsHelper helper = new ArsHelper(getHelperContext(), formName);
        helper.setSimpleDateFormat(getSimpleDateFormat());
    	List<SimpleEntry> simpleEntries = helper.transformToSimpleEntries(entries);
        
        for (SimpleEntry simpleEntry : simpleEntries) {
            // The flag is the same for every entry; it is computed once by the caller from the
            // requested field list.
            if (!includeRequestId) {
                simpleEntry.getEntryItems().remove("1");
            }
        }

        return simpleEntries.toArray(new SimpleEntry[simpleEntries.size()]);
    }

    private String[] getDataFieldIdsFor(String formName) throws ARException {

        ARServerUser user = helperContext.getContext();
        List<Field> fields;
        // A cached form supplies its fields without a server call. A form missing from the cache
        // yields no fields, so the list becomes empty.
        if (this.getCache() != null) {
            Form form = this.getCache().getForm(formName);
            if (form != null) {
                fields = form.getFieldsList();
            } else {
                fields = new ArrayList<Field>();
            }
        } else {
            // Get list of fields
            FieldCriteria fc = new FieldCriteria();
            // Requests every field property except the change diary and help text, which this
            // method never reads.
            fc.setPropertiesToRetrieve(~FieldCriteria.CHANGE_DIARY & ~FieldCriteria.HELP_TEXT);
            fields = user.getListFieldObjects(formName, 1, 0, fc);
        }

        List<String> fieldIds = new ArrayList<String>();
        for (Field field : fields) {
            // Skip field 15 and fields whose field option is 4
            if (field.getFieldID() != 15 && field.getFieldOption() != 4) {
                fieldIds.add(String.valueOf(field.getFieldID()));
            }
        }

        // The IDs keep the order the fields were listed in, as decimal strings ready for
        // Integer.valueOf in getEntryList.
        return fieldIds.toArray(new String[fieldIds.size()]);

    }
}
