/*
 * isEmpty treats a null array the same as one of length zero.
 */
package com.miui.zeus.utils;

public class CollectionUtils {

    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
