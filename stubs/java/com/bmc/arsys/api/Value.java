// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

import java.math.BigDecimal;
import java.util.GregorianCalendar;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One field value. Text is parsed for its data type: numbers, date-time as epoch seconds, date as
 * yyyy-MM-dd (year 0 is 1 BC, -1 is 2 BC), time of day as HH:mm:ss, currency as "12.50 USD", an
 * attachment as its file name.
 */
public class Value {
    private static final Pattern DATE = Pattern.compile("(-?\\d{1,4})-(\\d\\d)-(\\d\\d)");
    private static final Pattern TIME_OF_DAY = Pattern.compile("(\\d\\d):(\\d\\d):(\\d\\d)");

    private final Object value;

    public Value() {
        value = null;
    }

    public Value(Keyword keyword) {
        value = keyword;
    }

    public Value(DiaryListValue diary) {
        value = diary;
    }

    public Value(String text, DataType dataType) {
        try {
            value = parse(text, dataType.toInt());
        } catch (RuntimeException e) {
            throw new IllegalArgumentException("Not a value of data type " + dataType.toInt() + ": " + text, e);
        }
    }

    private static Object parse(String text, int dataType) {
        switch (dataType) {
            case 2:
            case 6:
                return Integer.valueOf(text.trim());
            case 3:
                return Double.valueOf(text.trim());
            case 10:
                return new BigDecimal(text.trim());
            case 7:
                return new Timestamp(Long.parseLong(text.trim()));
            case 11:
                return new AttachmentValue(text);
            case 12:
                String[] parts = text.trim().split("\\s+");
                if (parts.length != 2) {
                    throw new IllegalArgumentException("currency needs a value and a code");
                }
                return new CurrencyValue(new BigDecimal(parts[0]), parts[1]);
            case 13:
                Matcher date = matcher(DATE, text);
                int year = Integer.parseInt(date.group(1));
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.clear();
                calendar.setLenient(false);
                calendar.set(GregorianCalendar.ERA, year > 0 ? GregorianCalendar.AD : GregorianCalendar.BC);
                calendar.set(year > 0 ? year : 1 - year, Integer.parseInt(date.group(2)) - 1, Integer.parseInt(date.group(3)));
                calendar.getTime();
                return new DateInfo(calendar);
            case 14:
                Matcher time = matcher(TIME_OF_DAY, text);
                int hours = Integer.parseInt(time.group(1));
                int minutes = Integer.parseInt(time.group(2));
                int seconds = Integer.parseInt(time.group(3));
                if (hours > 23 || minutes > 59 || seconds > 59) {
                    throw new IllegalArgumentException("no such time of day");
                }
                return new Time(hours * 3600L + minutes * 60L + seconds);
            default:
                return text;
        }
    }

    private static Matcher matcher(Pattern pattern, String text) {
        Matcher matcher = pattern.matcher(text.trim());
        if (!matcher.matches()) {
            throw new IllegalArgumentException("expected " + pattern.pattern());
        }
        return matcher;
    }

    public Object getValue() {
        return value;
    }

    public int getIntValue() {
        return ((Number) value).intValue();
    }

    public boolean equals(Object other) {
        return other instanceof Value && Objects.equals(toString(), other.toString());
    }

    public int hashCode() {
        return Objects.hashCode(toString());
    }

    /**
     * The value as text (a date-time or time of day in seconds); null when the value holds nothing.
     */
    public String toString() {
        if (value instanceof Timestamp) {
            return String.valueOf(((Timestamp) value).getValue());
        } else if (value instanceof Time) {
            return String.valueOf(((Time) value).getValue());
        } else if (value instanceof CurrencyValue) {
            return ((CurrencyValue) value).getValueString() + " " + ((CurrencyValue) value).getCurrencyCode();
        } else if (value instanceof AttachmentValue) {
            return ((AttachmentValue) value).getName();
        } else if (value instanceof DateInfo) {
            GregorianCalendar date = ((DateInfo) value).GetDate();
            int year = date.get(GregorianCalendar.YEAR);
            year = date.get(GregorianCalendar.ERA) == GregorianCalendar.BC ? 1 - year : year;
            return String.format("%s%04d-%02d-%02d", year < 0 ? "-" : "", Math.abs(year),
                    date.get(GregorianCalendar.MONTH) + 1, date.get(GregorianCalendar.DAY_OF_MONTH));
        }
        return value == null ? null : value.toString();
    }
}
