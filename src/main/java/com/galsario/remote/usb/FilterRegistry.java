package com.galsario.remote.usb;

import app.selrimex.SelriMex;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FilterRegistry {
    private final Logger log = LoggerFactory.getLogger("ST-USB");

    /**
     * One filter per client id; putting again for the same id replaces the earlier filter. This is
     * a plain HashMap with no locking.
     */
    private final Map<Long/*clientId*/, SelriMex> filters = new HashMap<>();


    /**
     * A null filter is ignored and any earlier filter for that client stays in place. Use
     * removeFilter() to drop it.
     */
    public FilterRegistry putFilter(final long clientId, SelriMex filter) {
        if (filter == null) {
            return this;
        }
        filters.put(clientId, filter);
        return this;
    }

    public FilterRegistry removeFilter(final long clientId) {
        filters.remove(clientId);
        return this;
    }

    public SelriMex getFilter(final long clientId) {
        return filters.get(clientId);
    }

    /**
     * Combines every client's classes, push modes and vid/pid masks into a new SelriMex. With no
     * filters registered the result is an empty SelriMex. Null lists inside a filter are skipped.
     */
    public SelriMex mergeAll() {
        SelriMex merged = new SelriMex();
        for (Map.Entry<Long, SelriMex> entry : filters.entrySet()) {
            SelriMex filter = entry.getValue();
            if (filter == null) {
                continue;
            }
            List<Integer> classes = filter.getClasses();
            if (classes != null) {
                for (int classBit : classes) {
                    merged.addClass(classBit);
                }
            }
            List<SelriMex.PushMode> pushModes = filter.getPushModes();
            if (pushModes != null) {
                for (SelriMex.PushMode push : pushModes) {
                    merged.addPushMode(push);
                }
            }
            List<Integer> vidPids = filter.getVidPids();
            if (vidPids != null) {
                for (int mask : vidPids) {
                    merged.addVidPid(mask);
                }
            }
        }
        return merged;
    }
}
