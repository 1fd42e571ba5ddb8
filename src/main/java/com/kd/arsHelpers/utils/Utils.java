/*
 * Static helpers that convert AR System codes and values to display strings and back. They cover
 * sort order codes 1/2 and ASC/DESC, data type codes and their names, epoch-second timestamps as
 * formatted text, diary lists as plain text, and $KEYWORD$ strings as Keyword constants. The
 * string decodeTime overloads chain together: the one-argument form supplies a default format, the
 * two-argument form supplies a zero offset, and the three-argument form does the work. decodeDiary
 * depends on that chain. parseKeyword combines keywordPattern with the supportedKeywords lookup.
 * The shared static enumFieldInfo map is only exposed here and is never read or written by this
 * class.
 */
package com.kd.arsHelpers.utils;

import com.bmc.arsys.api.ARServerUser;
import com.bmc.arsys.api.DiaryItem;
import com.bmc.arsys.api.DiaryListValue;
import com.bmc.arsys.api.Keyword;
import com.bmc.arsys.api.Value;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class Utils {


    /**
     * Only 1 and 2 are accepted; any other number throws a RuntimeException, and a null order
     * throws NullPointerException when it is unboxed.
     */
    public static String decodeSortOrder(Integer order) {
        String result = null;
        if (order.intValue() == 1) {
            result = "ASC";
        } else if (order.intValue() == 2) {
            result = "DESC";
        } else {
            throw new RuntimeException("Unexpected sort order specified (should be 1 or 2: " + order);
        }
        return result;
    }

    /**
     * Matching ignores case, so "Ascending" gives 1 and "desc" gives 2. A null order matches
     * nothing because equalsIgnoreCase(null) is false, so it reaches the throw. For 1 and 2,
     * encodeSortOrder(decodeSortOrder(x)) returns x.
     */
    public static Integer encodeSortOrder(String order) {
        Integer result = null;
        if ("asc".equalsIgnoreCase(order) || "ascending".equalsIgnoreCase(order)) {
            result = 1;
        } else if ("desc".equalsIgnoreCase(order) || "descending".equalsIgnoreCase(order)) {
            result = 2;
        } else {
            throw new RuntimeException("Unexpected sort order specified (should be one of 'ASC', 'ASCENDING', 'DESC', or 'DESCENDING'): "
                    + order);
        }
        return result;
    }

    /**
     * Map used for caching enum field info
     */
    public static Map enumFieldInfo = new ConcurrentHashMap();

    /**
     * @return enumFieldInfo
     */
    public static Map getEnumFieldInfo() {
        return enumFieldInfo;
    }

    /**
     * Returns a human-readable time string
     *
     * @param time
     * @return
     */
    public static String decodeTime(long time) {
        // This overload takes milliseconds, while the String overloads take seconds. Date.toString
        // renders the instant in the JVM's default time zone.
        Date dateTime = new Date(time);
        return dateTime.toString();
    }

    /**
     * Returns a human-readable time string
     *
     * @param time
     * @param dateFormat
     * @param tzOffset
     * @return
     */
    public static String decodeTime(String time, String dateFormat, int tzOffset) {
        // The string must hold whole seconds since the epoch; it is scaled to milliseconds, and
        // non-numeric input throws NumberFormatException.
        Date dateTime = new Date(Long.parseLong(time) * 1000);
        SimpleDateFormat df = new SimpleDateFormat(dateFormat);
        // The formatter uses UTC, so the printed wall-clock time is that of the shifted instant,
        // independent of the JVM's default zone.
        df.setTimeZone(TimeZone.getTimeZone("UTC"));
        Calendar utc = Calendar.getInstance();
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        utc.setTime(dateTime);
        // tzOffset is in minutes and is subtracted, using the same sign convention as
        // formatTzOffset, where positive means behind UTC. Example: time "0" with tzOffset 300
        // moves 1970-01-01 00:00 UTC back five hours, and the default format prints 12/31/1969
        // 19:00:00.
        utc.add(Calendar.MINUTE, tzOffset * -1);
        return df.format(utc.getTime());
    }

    /**
     * Decodes into a UTC date, using the given date format
     *
     * @param time
     * @param dateFormat
     * @return
     */
    public static String decodeTime(String time, String dateFormat) {
        // With a zero offset the result is the plain UTC rendering of the timestamp.
        return Utils.decodeTime(time, dateFormat, 0);
    }

    /**
     * Returns a human-readable time string
     *
     * @param time
     * @return
     */
    public static String decodeTime(String time) {
        // Example: "86400" gives 01/02/1970 00:00:00.
        return Utils.decodeTime(time, "MM/dd/yyyy HH:mm:ss");
    }

    /**
     * Status history decoding is not implemented; always returns an empty string.
     *
     * @return
     * @throws Exception
     */
    public String decodeStatusHistory() throws Exception {
        // Unlike the other members this is an instance method, so calling it requires an instance
        // of a subclass of this abstract class.
        return "";
    }

    /**
     * Returns a human-readable Diary value
     *
     * @param value
     * @return
     */
    public static String decodeDiary(DiaryListValue value) {
        // Items are written in the list's iteration order, and an empty diary yields an empty
        // string.
        StringBuilder diaryString = new StringBuilder();
        for (DiaryItem item : value) {
            // The timestamp value goes through the String overload, so it is read as epoch seconds
            // and printed in UTC as MM/dd/yyyy HH:mm:ss.
            diaryString.append(Utils.decodeTime(String.valueOf(item.getTimestamp().getValue())));
            diaryString.append(" -- ");
            diaryString.append(item.getUser().toString());
            // Each entry has a header line of the form "timestamp -- user", followed by the entry
            // text on its own line.
            diaryString.append("\n");
            diaryString.append(item.getText());
            diaryString.append("\n");
        }
        return diaryString.toString();
    }

    /**
     * Returns a human-readable Diary value
     *
     * @param value
     * @param context
     * @return
     * @throws Exception
     */
    @Deprecated
    public static String decodeDiary(Value value, ARServerUser context) throws Exception {
        // The value's payload must be a DiaryListValue; any other payload makes the cast throw
        // ClassCastException.
        return decodeDiary((DiaryListValue) value.getValue());
    }

    /**
     * Returns the name of the given data type code
     *
     * @param dataType
     * @return
     */
    public static String decodeDataType(int dataType) {
        String dataTypeString = "";

        // Codes 1–14, 30–36 and 40–41 have names; every other code, including 0, falls to the
        // default. The branches mirror encodeDataType, so encodeDataType(decodeDataType(n))
        // returns n for each named code.
        switch (dataType) {
            case 1:
                dataTypeString = "KEYWORD";
                break;
            case 2:
                dataTypeString = "INTEGER";
                break;
            case 3:
                dataTypeString = "REAL";
                break;
            case 4:
                dataTypeString = "CHAR";
                break;
            case 5:
                dataTypeString = "DIARY";
                break;
            case 6:
                dataTypeString = "ENUM";
                break;
            case 7:
                dataTypeString = "TIME";
                break;
            case 8:
                dataTypeString = "BITMASK";
                break;
            case 9:
                dataTypeString = "BYTES";
                break;
            case 10:
                dataTypeString = "DECIMAL";
                break;
            case 11:
                dataTypeString = "ATTACHMENT";
                break;
            case 12:
                dataTypeString = "CURRENCY";
                break;
            case 13:
                dataTypeString = "DATE";
                break;
            case 14:
                dataTypeString = "TIME_OF_DAY";
                break;
            case 30:
                dataTypeString = "JOIN";
                break;
            case 31:
                dataTypeString = "TRIM";
                break;
            case 32:
                dataTypeString = "CONTROL";
                break;
            case 33:
                dataTypeString = "TABLE";
                break;
            case 34:
                dataTypeString = "COLUMN";
                break;
            case 35:
                dataTypeString = "PAGE";
                break;
            case 36:
                dataTypeString = "PAGE_HOLDER";
                break;
            case 40:
                dataTypeString = "ULONG";
                break;
            case 41:
                dataTypeString = "COORDS";
                break;
            default:
                // This text is returned for any unlisted code, and encodeDataType turns it back
                // into 0.
                dataTypeString = "UnKnown Type";
        }
        return dataTypeString;
    }

    /**
     * Returns the data type code for the given name, or 0 if unknown
     *
     * @param dataType
     * @return
     */
    public static int encodeDataType(String dataType) {
        int dataTypeInt;

        // Matching is exact and case-sensitive, so "char" gives 0, not 4. A null argument throws
        // NullPointerException at the first equals call.
        if (dataType.equals("KEYWORD")) {
            dataTypeInt = 1;
        } else if (dataType.equals("INTEGER")) {
            dataTypeInt = 2;
        } else if (dataType.equals("REAL")) {
            dataTypeInt = 3;
        } else if (dataType.equals("CHAR")) {
            dataTypeInt = 4;
        } else if (dataType.equals("DIARY")) {
            dataTypeInt = 5;
        } else if (dataType.equals("ENUM")) {
            dataTypeInt = 6;
        } else if (dataType.equals("TIME")) {
            dataTypeInt = 7;
        } else if (dataType.equals("BITMASK")) {
            dataTypeInt = 8;
        } else if (dataType.equals("BYTES")) {
            dataTypeInt = 9;
        } else if (dataType.equals("DECIMAL")) {
            dataTypeInt = 10;
        } else if (dataType.equals("ATTACHMENT")) {
            dataTypeInt = 11;
        } else if (dataType.equals("CURRENCY")) {
            dataTypeInt = 12;
        } else if (dataType.equals("DATE")) {
            dataTypeInt = 13;
        } else if (dataType.equals("TIME_OF_DAY")) {
            dataTypeInt = 14;
        } else if (dataType.equals("JOIN")) {
            dataTypeInt = 30;
        } else if (dataType.equals("TRIM")) {
            dataTypeInt = 31;
        } else if (dataType.equals("CONTROL")) {
            dataTypeInt = 32;
        } else if (dataType.equals("TABLE")) {
            dataTypeInt = 33;
        } else if (dataType.equals("COLUMN")) {
            dataTypeInt = 34;
        } else if (dataType.equals("PAGE")) {
            dataTypeInt = 35;
        } else if (dataType.equals("PAGE_HOLDER")) {
            dataTypeInt = 36;
        } else if (dataType.equals("ULONG")) {
            dataTypeInt = 40;
        } else if (dataType.equals("COORDS")) {
            dataTypeInt = 41;
        } else {
            // 0 is not a named code, so decodeDataType maps it to "UnKnown Type".
            dataTypeInt = 0;
        }
        return dataTypeInt;
    }

    /**
     * Returns a formatted time zone offset (+HH:MM or -HH:MM); positive minutes give a "-" sign
     *
     * @param offsetMinutes
     * @return
     */
    public static String formatTzOffset(int offsetMinutes) {
        // Zero counts as "+". Examples: 300 gives "-05:00", -330 gives "+05:30", and 0 gives
        // "+00:00".
        String sign = offsetMinutes <= 0 ? "+" : "-";
        // Integer division and remainder truncate toward zero, so taking abs afterwards still
        // works for negatives. For -330, the division gives -5 and the remainder gives -30, which
        // become "05" and "30".
        String hr = padZeros(Math.abs(offsetMinutes / 60), 2);
        String mn = padZeros(Math.abs(offsetMinutes % 60), 2);
        return sign + hr + ":" + mn;
    }

    /**
     * Pad zeros to convert an integer to a string.
     *
     * @param val
     * @param digits
     * @return
     */
    public static String padZeros(int val, int digits) {
        String pad = "";
        String str = String.valueOf(val);
        // Values already at least digits long are returned unchanged, never truncated. For
        // example, padZeros(5, 2) gives "05" and padZeros(123, 2) gives "123".
        if (digits > str.length()) {
            for (int i = 0; i < digits - str.length(); i++) {
                pad += "0";
            }
        }
        return pad + str;
    }

    /**
     * Returns the supported Keyword matching a $KEYWORD$ value, or null.
     *
     * @param value
     * @return
     */
    public static Keyword parseKeyword(Value value) {
        // A null Value or a null payload returns null without reaching the pattern.
        Keyword keyword = null;
        if (value != null && value.getValue() != null) {
            Matcher keywordMatcher = keywordPattern.matcher(value.getValue().toString());
            // The whole string must match, optionally with a backslash after the first dollar
            // sign. Both "$USER$" and "$\USER$" capture "USER".
            if (keywordMatcher.matches()) {
                // The pattern accepts lowercase letters, but this lookup is case-sensitive. So
                // "$user$" matches the pattern yet returns null, as does any name missing from the
                // map.
                keyword = supportedKeywords.get(keywordMatcher.group(1));
            }
        }
        return keyword;
    }

    /**
     * Maintains a map of all supported keyword -> Keyword enum mappings.
     */
    private static final Map<String, Keyword> supportedKeywords = new HashMap<String, Keyword>() {
        {
            // Keys must be uppercase to be found, and they may contain hyphens because
            // keywordPattern's character class allows letters and hyphens. A key with digits or
            // underscores could never be reached through parseKeyword.
            put("APPLICATION", Keyword.AR_KEYWORD_APPLICATION);
            put("BROWSER", Keyword.AR_KEYWORD_BROWSER);
            put("CLIENT-TYPE", Keyword.AR_KEYWORD_CLIENT_TYPE);
            put("DATABASE", Keyword.AR_KEYWORD_DATABASE);
            put("DATE", Keyword.AR_KEYWORD_DATE_ONLY);
            put("DEFAULT", Keyword.AR_KEYWORD_DEFAULT);
            put("GROUPIDS", Keyword.AR_KEYWORD_GROUPIDS);
            put("GROUPS", Keyword.AR_KEYWORD_GROUPS);
            put("HARDWARE", Keyword.AR_KEYWORD_HARDWARE);
            put("LASTCOUNT", Keyword.AR_KEYWORD_LASTCOUNT);
            put("LASTID", Keyword.AR_KEYWORD_LASTID);
            put("LOCALE", Keyword.AR_KEYWORD_LOCALE);
            put("OPERATION", Keyword.AR_KEYWORD_OPERATION);
            put("OS", Keyword.AR_KEYWORD_OS);
            put("ROLES", Keyword.AR_KEYWORD_ROLES);
            put("SCHEMA", Keyword.AR_KEYWORD_SCHEMA);
            put("SCHEMA-ALIAS", Keyword.AR_KEYWORD_SCHEMA_ALIAS);
            put("SERVER", Keyword.AR_KEYWORD_SERVER);
            put("SERVER-TIMESTAMP", Keyword.AR_KEYWORD_SERVERTIMESTAMP);
            put("TCPPORT", Keyword.AR_KEYWORD_TCPPORT);
            put("TIME", Keyword.AR_KEYWORD_TIME_ONLY);
            put("TIMESTAMP", Keyword.AR_KEYWORD_TIMESTAMP);
            put("USER", Keyword.AR_KEYWORD_USER);
            put("VERSION", Keyword.AR_KEYWORD_VERSION);
            put("WEEKDAY", Keyword.AR_KEYWORD_WEEKDAY);
        }
    };

    /**
     * Keyword pattern -- matches $KEYWORD$ and $\KEYWORD$, where KEYWORD consists of letters and hyphens.
     */
    private static final Pattern keywordPattern = Pattern.compile("^\\$\\\\?([a-zA-Z\\-]+)\\$$");
}
