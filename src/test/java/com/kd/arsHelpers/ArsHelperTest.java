/*
 * Exercises ArsHelper against the stub server data for two forms. KD:AllTypes is read to check
 * decoding of each field type, listing and field metadata. KD:Saves is written to by create,
 * update and rejected saves. Each test builds its own helper on the Demo context, and the global
 * form cache is static, so it is reset after every test.
 */
package com.kd.arsHelpers;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.Field;
import com.kd.arsHelpers.caching.Form;
import com.kd.arsHelpers.caching.FormCache;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

import org.junit.After;
import org.junit.Test;

public class ArsHelperTest extends StubServerTestCase {
    private static final String FORM = "KD:AllTypes";

    @After
    public void dropCaches() {
        ArsHelper.setGlobalFormCache(null);
    }

    @Test
    public void readOneEntryDecodesEveryFieldType() throws Exception {
        ArsHelper helper = new ArsHelper(demo(), FORM);
        // An offset of 300 minutes means five hours behind UTC, as formatTzOffset(300) gives
        // -05:00; the pattern set next governs the date-time field 536870916 only, while the date,
        // time and diary lines keep their own formats.
        helper.setTimezoneOffset(300);
        helper.setSimpleDateFormat("yyyy-MM-dd HH:mm");
        SimpleEntry entry = helper.doGetSimpleEntry("000000000000001");

        assertEquals("000000000000001", entry.getEntryId());
        assertEquals(FORM, entry.getFormName());
        assertEquals("2024-02-29", entry.getEntryFieldValue("536870915"));
        assertEquals("2023-11-14 17:13", entry.getEntryFieldValue("536870916"));
        assertEquals("08:30:00", entry.getEntryFieldValue("536870917"));
        // Each diary item becomes a "date -- user" line and a text line, in stored order.
        assertEquals("11/14/2023 22:13:20 -- Demo\nOpened\n11/14/2023 23:13:20 -- Jane\nFollowed up\n",
                entry.getEntryFieldValue("536870918"));
        assertEquals("New", entry.getEntryFieldValue("7"));
        // A currency value shows as its amount with two decimals and its currency code.
        assertEquals("12.50 USD", entry.getEntryFieldValue("536870914"));
        // An attachment reads back as its file name, while its type is reported as ATTACHMENT.
        assertEquals("notes.txt", entry.getEntryFieldValue("536870919"));
        assertEquals("ATTACHMENT", entry.getEntryFieldType("536870919"));
        assertEquals("5", entry.getEntryFieldValue("536870913"));
        assertEquals("0.5", entry.getEntryFieldValue("536870920"));
        assertEquals("First", entry.getEntryFieldValue("8"));
        // A field with no stored value reads as an empty string, not null.
        assertEquals("", entry.getEntryFieldValue("15"));

        SimpleEntry sparse = helper.doGetSimpleEntry("000000000000002");
        // A date before year 1 keeps a leading minus sign and a four-digit year.
        assertEquals("-0004-03-01", sparse.getEntryFieldValue("536870915"));
        assertEquals("", sparse.getEntryFieldValue("536870914"));
        assertEquals("Assigned", sparse.getEntryFieldValue("7"));
        // An id that is not on the form gives null rather than an error.
        assertNull(helper.doGetSimpleEntry("000000000000099"));
    }

    @Test
    public void queryEntriesSortsLimitsAndGivesNullOnNoMatch() throws Exception {
        ArsHelper helper = new ArsHelper(demo(), FORM);
        // The third argument is the sort order, 2 being DESC: entry 1 is New and drops out, and
        // the rest sort by Count as 9 (entry 3), 3 (entry 2) and 1 (entry 4).
        List<SimpleEntry> entries = helper.doGetSimpleEntryList("'Status' != \"New\"", new String[] {"536870913"}, 2);
        assertEquals(List.of("000000000000003", "000000000000002", "000000000000004"), ids(entries));

        // The limit stays on the helper for the calls below; with 1 only the first match is
        // returned.
        helper.setMaxRecords(1);
        assertEquals(List.of("000000000000001"), ids(helper.doGetSimpleEntryList("'Submitter' = \"Demo\"")));

        // No match gives null, not an empty list, so callers must check before iterating.
        assertNull(helper.doGetSimpleEntryList("'Submitter' = \"Nobody\""));
        try {
            // A field name unknown to the form is an ARException, not a null result.
            helper.doGetSimpleEntryList("'No Such Field' = 1");
            fail("a bad qualifier gave a result");
        } catch (ARException expected) {
        }
    }

    @Test
    public void saveEntryCreatesAndUpdates() throws Exception {
        ArsHelper helper = new ArsHelper(demo(), "KD:Saves");
        // Date-time text is parsed in the JVM's zone and shown shifted by the context's offset.
        helper.setTimezoneOffset(-TimeZone.getDefault().getOffset(1704164645000L) / 60000);
        SimpleEntry entry = new SimpleEntry("KD:Saves", null);
        // $USER$ is sent as the user keyword, which the server replaces with the acting user,
        // Demo.
        entry.setEntryFieldValue("2", "$USER$");
        entry.setEntryFieldValue("7", "Assigned");
        entry.setEntryFieldValue("8", "Created");
        entry.setEntryFieldValue("536870914", "7.25 EUR");
        // Date-time text is given as MM/dd/yyyy HH:mm:ss; with the offset above it reads back
        // unchanged.
        entry.setEntryFieldValue("536870916", "01/02/2024 03:04:05");
        entry.setEntryFieldValue("536870918", "first note");
        String entryId = helper.doSetSimpleEntry(entry, true);
        // The stub server numbers a new entry one past the highest stored id, keeping the 15-digit
        // zero padding.
        assertEquals("000000000000008", entryId);

        SimpleEntry created = helper.doGetSimpleEntry(entryId);
        assertEquals("Demo", created.getEntryFieldValue("2"));
        assertEquals("Assigned", created.getEntryFieldValue("7"));
        assertEquals("7.25 EUR", created.getEntryFieldValue("536870914"));
        assertEquals("01/02/2024 03:04:05", created.getEntryFieldValue("536870916"));
        assertTrue(created.getEntryFieldValue("536870918").endsWith(" -- Demo\nfirst note\n"));

        SimpleEntry update = new SimpleEntry("KD:Saves", entryId);
        // The selection is given by its number instead of its name; 2 reads back as Closed below.
        update.setEntryFieldValue("7", "2");
        update.setEntryFieldValue("536870918", "second note");
        // Without the second argument the save returns a boolean instead of the id.
        assertTrue(helper.doSetSimpleEntry(update));

        SimpleEntry updated = helper.doGetSimpleEntry(entryId);
        assertEquals("Closed", updated.getEntryFieldValue("7"));
        // Fields not set on the update keep their stored values.
        assertEquals("Created", updated.getEntryFieldValue("8"));
        // Diary text is appended as a new item after the earlier one, not replacing it.
        assertTrue(updated.getEntryFieldValue("536870918").matches("(?s).*first note\n.* -- Demo\nsecond note\n"));
    }

    @Test
    public void saveEntryRejectsUnknownFieldsSelectionNamesAndValuesOfTheWrongType() throws Exception {
        ArsHelper helper = new ArsHelper(demo(), "KD:Saves");
        SimpleEntry stored = helper.doGetSimpleEntry("000000000000007");
        SimpleEntry unknownField = new SimpleEntry("KD:Saves", null);
        unknownField.setEntryFieldValue("999", "x");
        SimpleEntry badSelection = new SimpleEntry("KD:Saves", "000000000000007");
        // Reopened is not among the status field's selection names.
        badSelection.setEntryFieldValue("7", "Reopened");
        SimpleEntry badDateTime = new SimpleEntry("KD:Saves", "000000000000007");
        // A date-only text in another pattern is refused for the date-time field.
        badDateTime.setEntryFieldValue("536870916", "2024-01-02");
        SimpleEntry badNumber = new SimpleEntry("KD:Saves", "000000000000007");
        badNumber.setEntryFieldValue("536870913", "four");
        // Each bad entry must fail in conversion with TransformationException; the reads that
        // follow show nothing was written to entry 7.
        for (SimpleEntry entry : new SimpleEntry[] {unknownField, badSelection, badDateTime, badNumber}) {
            try {
                helper.doSetSimpleEntry(entry);
                fail("saved " + entry.getEntryItems().keySet());
            } catch (TransformationException expected) {
            }
        }
        SimpleEntry unchanged = helper.doGetSimpleEntry("000000000000007");
        assertEquals("New", unchanged.getEntryFieldValue("7"));
        assertEquals(stored.getEntryFieldValue("536870916"), unchanged.getEntryFieldValue("536870916"));
        assertEquals("4", unchanged.getEntryFieldValue("536870913"));
    }

    @Test
    public void fieldMetadataAndFormCache() throws Exception {
        ArsHelper helper = new ArsHelper(demo(), FORM);
        // getFieldList leaves out one of the form's 13 fields unless status history is included,
        // as the next count shows.
        assertEquals(12, helper.getFieldList().length);
        helper.setIncludeStatusHistory(true);
        assertEquals(13, helper.getFieldList().length);

        FormCache global = new FormCache(demo());
        FormCache local = new FormCache(demo());
        // The global cache is static and shared by all helpers; the @After method clears it.
        ArsHelper.setGlobalFormCache(global);
        Form globalForm = global.getForm(FORM);
        assertSame(globalForm, helper.getCache().getForm(FORM));
        // A local cache takes precedence over the global one for this helper.
        helper.setLocalCache(local);
        Form form = helper.getCache().getForm(FORM);
        assertSame(form, local.getForm(FORM));
        assertTrue(form != globalForm);
        local.clear();
        // clear drops the cached forms, so the next lookup loads a new Form object.
        assertTrue(form != local.getForm(FORM));

        assertEquals(1, form.getFormType());
        // The limit is 255 for the character field 8, 0 for the selection field 7 and null for a
        // field not on the form.
        assertEquals(Integer.valueOf(255), form.getFieldLimit("8"));
        assertEquals(Integer.valueOf(0), form.getFieldLimit("7"));
        assertNull(form.getFieldLimit("999"));
        assertEquals(536870914, form.getField("536870914").getFieldID());
        List<String> ids = new ArrayList<>();
        for (Field field : form.getFieldsList()) {
            ids.add(String.valueOf(field.getFieldID()));
        }
        // getFieldIds keeps the order of getFieldsList.
        assertArrayEquals(ids.toArray(), form.getFieldIds());
        assertEquals(13, form.getFields().length);
    }
}
