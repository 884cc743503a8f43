/*
 * Null-safe emptiness checks for lists, where a null list counts as empty.
 */
package com.obvono.loan.tools;

import java.util.List;

public class ListHelper {

    public static boolean isEmpty(List list) {
        return list == null || list.size() == 0;
    }

    public static boolean isNotEmpty(List list) {
        return !isEmpty(list);
    }

}
