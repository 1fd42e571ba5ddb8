package com.kd.arsHelpers.utils;

public class ArrayUtils {

    /**
     * contains
     *
     * @param array
     * @param value
     * @return
     */
    public static boolean contains(Object[] array, Object value) {
        // if value is null, also return true if an element in the array is null
        for (Object object : array) {
            if (object == null && value == null) {
                return true;
            }
            // equals is called on the array element, so the element's class decides equality. A
            // null array throws NullPointerException.
            if (object != null && value != null) {
                if (object.equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }
}
