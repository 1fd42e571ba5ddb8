// Stand-in for the AR server Java API, written for this project from its callers; not the real API.
package com.bmc.arsys.api;

/** A field data type, by the codes that Utils.decodeDataType names. */
public class DataType {
    public static final DataType CHAR = new DataType(4);
    public static final DataType DIARY = new DataType(5);
    public static final DataType ENUM = new DataType(6);
    public static final DataType TIME = new DataType(7);
    public static final DataType ATTACHMENT = new DataType(11);
    public static final DataType CURRENCY = new DataType(12);
    public static final DataType DATE = new DataType(13);
    public static final DataType TIME_OF_DAY = new DataType(14);

    private final int code;

    private DataType(int code) {
        this.code = code;
    }

    public static DataType toDataType(int code) {
        return new DataType(code);
    }

    public int toInt() {
        return code;
    }

    public boolean equals(Object other) {
        return other instanceof DataType && ((DataType) other).code == code;
    }

    public int hashCode() {
        return code;
    }
}
