package com.kd.arsHelpers.caching;

import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.Field;
import com.bmc.arsys.api.FieldCriteria;
import com.bmc.arsys.api.FormCriteria;
import com.kd.arsHelpers.HelperContext;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;

public class FormCache {
    private static ConcurrentHashMap<String, FormCache> cacheMap = new ConcurrentHashMap<>();

    private HelperContext helper;
    /**
     * Keyed by the form name exactly as passed, so names that differ only in case are fetched and
     * cached separately.
     */
    private ConcurrentHashMap<String, Form> formMap = new ConcurrentHashMap<>();

    private static final Logger logger = Logger.getLogger("com.kd.kineticSurvey");

    private FormCache() {
    }

    public FormCache(HelperContext helper) {
        this.helper = helper;
    }

    /**
     * Clears the cached form map.
     */
    public void clear() {
        formMap.clear();
    }

    /**
     * Clears the cached form.
     *
     * @param formName
     */
    public void clear(String formName) {
        formMap.remove(formName);
    }

    /**
     * Returns the cached form, retrieving and caching it if it is not cached yet.
     *
     * @param formName
     * @return
     * @throws ARException
     */
    public Form getForm(String formName) throws ARException {
        // On a miss the form is fetched from the server; a null result is returned but never
        // stored.
        Form form = formMap.get(formName);
        if (form == null) {
            form = retrieveForm(formName);
            if (form != null) {
                formMap.put(formName, form);
            }
        }
        // isExpired always returns false, so this refresh branch is not taken. If it were, a null
        // refetch would evict the entry instead of keeping the stale form.
        if (isExpired(form)) {
            form = retrieveForm(formName);
            if (form == null) {
                formMap.remove(formName);
            } else {
                formMap.put(formName, form);
            }
        }
        return form;
    }

    /**
     * Expiration is not implemented; cached forms never expire.
     *
     * @param form
     * @return
     */
    private boolean isExpired(Form form) throws ARException {
        return false;
    }

    /**
     * Retrieves the last update time of a form, or null if the server returned no form.
     *
     * @param formName
     * @return
     * @throws ARException
     */
    private Long retrieveFormTimestamp(String formName) throws ARException {
        Long result = null;
        FormCriteria formCriteria = new FormCriteria();
        formCriteria.setRetrieveAll(true);
        ARServerUser context = helper.getContextCopy();
        if (logger.isTraceEnabled()) {
            logger.trace("FormCache#retrieveFormTimestamp: retrieving the last modified time for form [" + formName
                    + "] as user [" + context.getUser() + "]");
        }
        com.bmc.arsys.api.Form form = context.getForm(formName, formCriteria);
        if (form != null) {
            // Null only when the server returns no form; otherwise this is the form's last update
            // time value.
            result = form.getLastUpdateTime().getValue();
        }
        return result;
    }

    /**
     * Retrieves a form's data fields and form type from the server.
     *
     * @param formName
     * @return
     * @throws ARException
     */
    public Form retrieveForm(String formName) throws ARException {
        FieldCriteria criteria = new FieldCriteria();
        // Starts from an all-ones mask and clears the change diary and help text bits, so every
        // other field property is retrieved.
        criteria.setPropertiesToRetrieve(~FieldCriteria.CHANGE_DIARY & ~FieldCriteria.HELP_TEXT);
        // Each retrieval runs on a copy of the helper's context, and the traced user is the user
        // of that copy.
        ARServerUser context = helper.getContextCopy();
        if (logger.isTraceEnabled()) {
            logger.trace("FormCache#retrieveForm: retrieving the fields for form [" + formName + "] as user ["
                    + context.getUser() + "]");
        }
        // field type 1: data fields
        List<Field> fields = context.getListFieldObjects(formName, 1, 0L, criteria);
        // LinkedHashMap keeps the order of the fields in the returned list, and Form.getFields and
        // getFieldIds return them in that order.
        Map<String, Field> fieldMap = new LinkedHashMap<>();
        for (Field field : fields) {
            fieldMap.put(String.valueOf(field.getFieldID()), field);
        }
        FormCriteria formCriteria = new FormCriteria();
        formCriteria.setPropertiesToRetrieve(~FormCriteria.CHANGE_DIARY);
        // This is a second server call, made after the fields are fetched. An ARException from
        // either call propagates, and getForm then caches nothing.
        int formType = context.getForm(formName, formCriteria).getFormType();
        return new Form(formName, fieldMap, formType);
    }
}
