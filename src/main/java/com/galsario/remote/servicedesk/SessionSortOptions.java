/*
 * Observable holder of the session list's sort key and direction, read by
 * ServiceDeskUtils.sortSessions; the defaults are SORT_BY_2, ascending.
 */
package com.galsario.remote.servicedesk;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.util.Observable;

public class SessionSortOptions extends Observable {

    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    public @interface SortByDef {}

    public static final int SORT_BY_0 = 0;
    public static final int SORT_BY_1 = 1;
    public static final int SORT_BY_2 = 2;
    public static final int SORT_BY_3 = 3;


    @Retention(RetentionPolicy.SOURCE)
    @Target({ElementType.FIELD, ElementType.PARAMETER, ElementType.METHOD})
    public @interface SortOrderDef {}
    /**
     * Any value other than SORT_ORDER_DESC sorts ascending, since sortSessions negates the
     * comparison only for DESC.
     */
    public static final int SORT_ORDER_ASC = 0;
    public static final int SORT_ORDER_DESC = 1;

    private int sortBy = SessionSortOptions.SORT_BY_2;
    private int sortOrder = SessionSortOptions.SORT_ORDER_ASC;

    public int getSortBy() {
        return sortBy;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    /**
     * Observers are notified only on a real change. setChanged must come before notifyObservers,
     * or Observable sends nothing.
     */
    public void setSortBy(@SortByDef int sortBy) {
        if (sortBy != this.sortBy) {
            this.sortBy = sortBy;
            setChanged();
            notifyObservers();
        }
    }

    public void setSortOrder(@SortOrderDef int sortOrder) {
        if (sortOrder != this.sortOrder) {
            this.sortOrder = sortOrder;
            setChanged();
            notifyObservers();
        }
    }
}
