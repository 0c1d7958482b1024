/*
 * null is treated as an empty list throughout, so callers can skip their own null checks.
 */
package com.solrinia.t2333.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Null-safe list helpers.
 */
public class ListUtils {

    public static int size(Collection<?> list) {
        return list == null ? 0 : list.size();
    }

    public static boolean isEmpty(Collection<?> list) {
        return list == null || list.isEmpty();
    }

    /**
     * A new mutable list with the same items; empty for null.
     */
    public static <T> List<T> cloneList(List<T> list) {
        // The copy is shallow: items are shared with the source, but adding to or removing from
        // the copy leaves the source alone.
        return list == null ? new ArrayList<T>() : new ArrayList<T>(list);
    }

}
