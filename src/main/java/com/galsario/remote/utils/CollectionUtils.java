/*
 * Treats a null list and a list without elements alike as empty.
 */
package com.galsario.remote.utils;

import java.util.List;

public class CollectionUtils {

    public static <D> boolean isEmpty(List<D> collection) {
        return collection == null || collection.isEmpty();
    }
}
