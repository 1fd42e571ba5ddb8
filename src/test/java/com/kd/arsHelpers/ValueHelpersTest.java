/*
 * Checks the static helpers of Utils and ArrayUtils and the field accessors of SimpleEntry without
 * a server. It covers time decoding with offsets, data type and sort order codes, keyword parsing,
 * and how reading a missing field can add an item.
 */
package com.kd.arsHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.bmc.arsys.api.DataType;
import com.bmc.arsys.api.Keyword;
import com.bmc.arsys.api.Value;
import com.kd.arsHelpers.utils.ArrayUtils;
import com.kd.arsHelpers.utils.Utils;

import java.util.Date;

import org.junit.Test;

public class ValueHelpersTest {

    @Test
    public void valueHelpers() {
        // Time 0 shifted 300 minutes west is five hours before the epoch, 19:00 on the last day of
        // 1969.
        assertEquals("12/31/1969 19:00:00", Utils.decodeTime("0", "MM/dd/yyyy HH:mm:ss", 300));
        assertEquals("-05:00", Utils.formatTzOffset(300));
        assertEquals("07", Utils.padZeros(7, 2));
        assertEquals("CURRENCY", Utils.decodeDataType(12));
        // Type names map to their codes, TIME being 7; an unknown or lower-case name gives 0.
        assertEquals(7, Utils.encodeDataType("TIME"));
        assertEquals("DESC", Utils.decodeSortOrder(2));
        // Sort order names are matched ignoring case; ascending is 1.
        assertEquals(Integer.valueOf(1), Utils.encodeSortOrder("ascending"));
        assertEquals(Keyword.AR_KEYWORD_USER, Utils.parseKeyword(new Value("$USER$", DataType.CHAR)));
        assertTrue(ArrayUtils.contains(new String[] {"8", "1"}, "1"));

        SimpleEntry entry = new SimpleEntry();
        entry.setEntryFieldValue("1", "000000000000005");
        entry.setEntryFieldValue("8", "text");
        // Setting field 1 as text on an entry with no id sets the entry id.
        assertEquals("000000000000005", entry.getEntryId());
        assertEquals("text", entry.getEntryFieldValue("8"));
    }

    @Test
    public void decodeTimeForms() {
        // The long form takes milliseconds and prints Date.toString in the JVM zone. The string
        // form takes seconds, so 86400 is one day after the epoch and, with no offset given,
        // prints as 01/02/1970 00:00:00.
        assertEquals(new Date(86400000L).toString(), Utils.decodeTime(86400000L));
        assertEquals("01/02/1970 00:00:00", Utils.decodeTime("86400"));
        assertEquals("01:00", Utils.decodeTime("3600", "HH:mm"));
        // A negative offset is east of UTC: -330 gives +05:30.
        assertEquals("+05:30", Utils.formatTzOffset(-330));
        // Padding never shortens a longer number.
        assertEquals("123", Utils.padZeros(123, 2));
    }

    @Test
    public void unknownTypesAndSortOrders() {
        // An unknown code gives this fixed text, not an exception.
        assertEquals("UnKnown Type", Utils.decodeDataType(99));
        assertEquals(0, Utils.encodeDataType("time"));
        assertEquals(Integer.valueOf(2), Utils.encodeSortOrder("Desc"));
        // Unknown sort orders throw a RuntimeException in both directions.
        for (Runnable call : new Runnable[] {() -> Utils.decodeSortOrder(3), () -> Utils.encodeSortOrder("up")}) {
            try {
                call.run();
                fail("accepted an unknown sort order");
            } catch (RuntimeException expected) {
            }
        }
    }

    @Test
    public void keywordsMustMatchWholeAndUpperCase() {
        // The keyword text is matched whole and in upper case, and the backslash form of TIMESTAMP
        // is accepted.
        assertEquals(Keyword.AR_KEYWORD_TIMESTAMP, Utils.parseKeyword(new Value("$\\TIMESTAMP$", DataType.CHAR)));
        assertNull(Utils.parseKeyword(new Value("x$USER$", DataType.CHAR)));
        assertNull(Utils.parseKeyword(new Value("$user$", DataType.CHAR)));
        // A Value with no data gives null.
        assertNull(Utils.parseKeyword(new Value()));
    }

    @Test
    public void arrayContainsNullAndEqualElements() {
        // contains compares with null-safe equality, so a null element matches a null key.
        assertTrue(ArrayUtils.contains(new Object[] {"a", null}, null));
        assertFalse(ArrayUtils.contains(new Object[] {"a"}, null));
        assertFalse(ArrayUtils.contains(new Object[] {"a"}, "b"));
    }

    @Test
    public void simpleEntryItemsOnlyChangeWhereMeant() {
        SimpleEntry entry = new SimpleEntry("KD:Saves", "000000000000007");
        // Setting field 1 as a Value does not change the id given to the constructor.
        entry.setEntryFieldValue("1", new Value("000000000000009", DataType.CHAR));
        assertEquals("000000000000007", entry.getEntryId());
        // Reading a missing field as text gives an empty string and adds no item.
        assertEquals("", entry.getEntryFieldValue("8"));
        assertFalse(entry.getEntryItems().containsKey("8"));
        // Reading it as an object gives null but adds an item for the field, which the next assert
        // shows.
        assertNull(entry.getEntryFieldValueObject("8"));
        assertTrue(entry.getEntryItems().containsKey("8"));
        assertEquals("", entry.getEntryFieldValue("8"));
        assertEquals("", entry.getEntryFieldType("9"));
        // A null text stores no value, so the object read stays null.
        entry.setEntryFieldValue("8", (String) null);
        assertNull(entry.getEntryFieldValueObject("8"));
    }
}
