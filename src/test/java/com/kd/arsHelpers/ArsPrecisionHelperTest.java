/*
 * Checks ArsPrecisionHelper's form-and-qualifier queries on the KD:AllTypes data: counts, single
 * and first entries, which fields come back, and sorted, paged lists with a total. Each test uses
 * a fresh helper on the Demo context. Errors from a missing form or a bad qualifier must surface
 * as ARException.
 */
package com.kd.arsHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bmc.arsys.api.ARException;
import com.bmc.arsys.api.Entry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;

public class ArsPrecisionHelperTest extends StubServerTestCase {
    private static final String FORM = "KD:AllTypes";
    private static final String JANE = "'Submitter' = \"Jane\"";
    private static final String THIRD = "'Short Description' = \"Third\"";

    @Test
    public void countMatchingEntries() throws Exception {
        ArsPrecisionHelper helper = new ArsPrecisionHelper(demo());
        assertEquals(Integer.valueOf(2), helper.getEntryCount(FORM, JANE));
        // Count > 4 holds for entries 1 (Count 5) and 3 (Count 9), so NOT keeps 2 and 4; the third
        // match comes through the Status arm, since entry 1 is New.
        assertEquals(Integer.valueOf(3), helper.getEntryCount(FORM, "'Status' = \"Assigned\" OR NOT ('Count' > 4)"));
    }

    @Test
    public void unknownFormAndBadQualifierAreErrors() throws Exception {
        ArsPrecisionHelper helper = new ArsPrecisionHelper(demo());
        // A missing form, an unfinished qualifier and an unknown field name are all ARException.
        for (String[] query : new String[][] {{"KD:Missing", ""}, {FORM, "'Count' >"}, {FORM, "'Nope' = 1"}}) {
            try {
                helper.getEntryCount(query[0], query[1]);
                fail("counted " + query[0] + " " + query[1]);
            } catch (ARException expected) {
            }
        }
    }

    @Test
    public void singleAndFirstEntry() throws Exception {
        ArsPrecisionHelper helper = new ArsPrecisionHelper(demo());
        // Single requires exactly one match: two matches throw MultipleResultsException, and none
        // gives null.
        SimpleEntry third = helper.getSingleSimpleEntry(FORM, THIRD);
        assertEquals("000000000000003", third.getEntryId());
        assertEquals("9", third.getEntryFieldValue("536870913"));
        // With no fields asked, field 1 holds the request id as well.
        assertEquals("000000000000003", third.getEntryFieldValue("1"));
        assertEquals("9", helper.getSimpleFieldValue(FORM, THIRD, "536870913"));
        // First takes the first of Jane's two matches instead of failing as the single form does.
        assertEquals("000000000000002", helper.getFirstSimpleEntry(FORM, JANE).getEntryId());
        assertEquals("000000000000002", helper.getFirstEntry(FORM, JANE).getEntryId());
        Entry entry = helper.getSingleEntry(FORM, THIRD, new String[] {"8"});
        assertEquals("Third", entry.get(8).toString());
        try {
            helper.getSingleSimpleEntry(FORM, JANE);
            fail("one entry for two matches");
        } catch (MultipleResultsException expected) {
        }
        assertNull(helper.getSingleSimpleEntry(FORM, "'Count' > 100"));
        assertNull(helper.getFirstSimpleEntry(FORM, "'Count' > 100"));
    }

    @Test
    public void requestIdIsKeptOnlyWhenNoFieldsOrFieldOneAreAsked() throws Exception {
        ArsPrecisionHelper helper = new ArsPrecisionHelper(demo());
        // Field 1 is present only when it is asked or when no fields are asked, as the empty array
        // shows.
        assertFalse(helper.getSingleSimpleEntry(FORM, THIRD, new String[] {"8"}).getEntryItems().containsKey("1"));
        assertTrue(helper.getSingleSimpleEntry(FORM, THIRD, new String[] {"8", "1"}).getEntryItems().containsKey("1"));
        assertTrue(helper.getFirstSimpleEntry(FORM, THIRD, new String[0]).getEntryItems().containsKey("1"));
    }

    @Test
    public void entryListsSortPageAndCount() throws Exception {
        ArsPrecisionHelper helper = new ArsPrecisionHelper(demo());
        LinkedHashMap<String, String> sortFields = new LinkedHashMap<>();
        sortFields.put("7", "DESC");
        sortFields.put("536870913", "ASC");
        RecordCount count = new RecordCount();
        // Sorts by Status descending and then Count ascending, so entry 2 (Count 3) precedes entry
        // 3 (Count 9), both being Assigned. The page holds two of the matches, and count receives
        // all four, taken before paging.
        SimpleEntry[] page = helper.getSimpleEntryList(FORM, "", new String[] {"8"}, sortFields, 2, 1, count);
        assertEquals(List.of("000000000000002", "000000000000003"), ids(Arrays.asList(page)));
        assertEquals("Second", page[0].getEntryFieldValue("8"));
        assertEquals(4, count.getValue());

        // The array form takes the sort fields and then a single order, 2 meaning DESC; the zeros
        // return every entry.
        Entry[] entries = helper.getEntryList(FORM, "", new String[] {"536870913"}, new String[] {"536870913"}, 0, 0, 2);
        List<String> counts = new ArrayList<>();
        for (Entry entry : entries) {
            counts.add(entry.get(536870913).toString());
        }
        assertEquals(List.of("9", "5", "3", "1"), counts);
        // With null fields and no paging arguments every entry comes back.
        assertEquals(4, helper.getSimpleEntryList(FORM, "", null, sortFields).length);
    }
}
